/*
 * Holds shared report constants: the paper size name table plus integer codes and tag strings for
 * orientation, position, page kinds, move directions, shrink modes and execution modes.
 */
package com.fr.report;

import com.fr.base.Inter;

/**
 * 报表常量类
 *
 */
public class ReportConstants {

    /**
     * A private constructor, so the class is used only for its static fields.
     */
    private ReportConstants() {
    }

    /**
     * Pairs a display name with each PaperSize constant, in listed order. The localized suffixes
     * are looked up once, when the class loads, so the names follow the locale in effect at that
     * time.
     */
    public static final Object[][] PaperSizeNameSizeArray = new Object[][]{
            {"9X11", PaperSize.PAPERSIZE_9X11},
            {"10X11", PaperSize.PAPERSIZE_10X11},
            {"10X14", PaperSize.PAPERSIZE_10X14},
            {"11X17", PaperSize.PAPERSIZE_11X17},
            {"15X11", PaperSize.PAPERSIZE_15x11},
            {"Letter", PaperSize.PAPERSIZE_LETTER},
            {"Note", PaperSize.PAPERSIZE_NOTE},
            {"Legal", PaperSize.PAPERSIZE_LEGAL},
            {"A0", PaperSize.PAPERSIZE_A0},
            {"A1", PaperSize.PAPERSIZE_A1},
            {"A2", PaperSize.PAPERSIZE_A2},
            {"A3", PaperSize.PAPERSIZE_A3},
            {"A3 " + Inter.getLocText("PaperSize_XL"), PaperSize.PAPERSIZE_A3_XL},
            {"A4", PaperSize.PAPERSIZE_A4},
            {"A4 " + Inter.getLocText("PaperSize_XL"), PaperSize.PAPERSIZE_A4_XL},
            {"A4 " + Inter.getLocText("PaperSize_ML"), PaperSize.PAPERSIZE_A4_ML},
            {"A5", PaperSize.PAPERSIZE_A5},
            {"A5 " + Inter.getLocText("PaperSize_XL"), PaperSize.PAPERSIZE_A5_XL},
            {"A6", PaperSize.PAPERSIZE_A6},
            {"A7", PaperSize.PAPERSIZE_A7},
            {"A8", PaperSize.PAPERSIZE_A8},
            {"B0", PaperSize.PAPERSIZE_B0},
            {"B1", PaperSize.PAPERSIZE_B1},
            {"B2", PaperSize.PAPERSIZE_B2},
            {"B3", PaperSize.PAPERSIZE_B3},
            {"B4", PaperSize.PAPERSIZE_B4},
            {"B4(JIS)", PaperSize.PAPERSIZE_B4_JIS},
            {"B5(JIS)", PaperSize.PAPERSIZE_B5_JIS},
            {"B6(JIS)", PaperSize.PAPERSIZE_B6_JIS},
            {"A3 " + Inter.getLocText("PaperSize_Rotate"), PaperSize.PAPERSIZE_A3_ROTATE},
            {"A4 " + Inter.getLocText("PaperSize_Rotate"), PaperSize.PAPERSIZE_A4_ROTATE},
            {"A5 " + Inter.getLocText("PaperSize_Rotate"), PaperSize.PAPERSIZE_A5_ROTATE},
            {"A6 " + Inter.getLocText("PaperSize_Rotate"), PaperSize.PAPERSIZE_A6_ROTATE},
            {"B4(JIS) " + Inter.getLocText("PaperSize_Rotate"), PaperSize.PAPERSIZE_B4_JIS_ROTATE},
            {"B5(JIS) " + Inter.getLocText("PaperSize_Rotate"), PaperSize.PAPERSIZE_B5_JIS_ROTATE},
            {"B6(JIS) " + Inter.getLocText("PaperSize_Rotate"), PaperSize.PAPERSIZE_B6_JIS_ROTATE},
            {"Tabloid", PaperSize.PAPERSIZE_TABLOID},
            {"Ledger", PaperSize.PAPERSIZE_LEDGER},
            {"Halfletter", PaperSize.PAPERSIZE_HALFLETTER},
    };

    /**
     * Page orientation codes.
     */
    public static final int PORTRAIT = 0;
    public static final int LANDSCAPE = 1;

    /**
     * 单元格, 行，列
     */
    public static final int CURRENT_CELLELEMENT = 0;
    /**
     * Codes for the cell, the row or the column as the current target.
     */
    public static final int CURRENT_ROW = 1;
    public static final int CURRENT_COLUMN = 2;

    /**
     * DETAIL_TAG is a prefix of both SUMMARY_TAG and CURRENT, so a startsWith test against a
     * shorter tag also matches the longer ones.
     */
    public static final String LAYER_TAG = "@";
    public static final String DETAIL_TAG = "$";

    public static final String SUMMARY_TAG = "$$";
    public static final String CURRENT = "$$$";

    /**
     * Both keys begin with "$$", the same text as SUMMARY_TAG.
     */
    public static final String GROUP_RESULT_SEQUENCE = "$$group_result_sequence";
    public static final String EXECUTED_SON_RANGE_INDEXLIST = "$$son_range_indexlist";

    /**
     * Codes for which pages something applies to: default, first, last, odd or even.
     */
    public static final int REPORTPAGE_DEFAULT = 0;
    public static final int REPORTPAGE_FIRST = 1;
    public static final int REPORTPAGE_LAST = 2;
    public static final int REPORTPAGE_ODD = 3;
    public static final int REPORTPAGE_EVEN = 4;

    /**
     * Direction codes 0 to 4, where 0 means no move.
     */
    public static final int MOVE_DIRECTION_DEFAULT = 0; // 不调整
    public static final int MOVE_DIRECTION_UP = 1; // 向上
    public static final int MOVE_DIRECTION_LEFT = 2; // 向左
    public static final int MOVE_DIRECTION_DOWN = 3; // 向下
    public static final int MOVE_DIRECTION_RIGHT = 4; // 向右

    /**
     * Shrink-to-fit modes: none is 0, height is 1 and width is 2.
     */
    public static final int AUTO_SHRINK_TO_FIT_NONE = 0;

    public static final int AUTO_SHRINK_TO_FIT_HEIGHT = 1;

    public static final int AUTO_SHRINK_TO_FIT_WIDTH = 2;

    /**
     * 自适应模式
     */
    public static final int AUTO_SHRINK_TO_FIT_DEFAULT = 3;

    /**
     * 执行方式
     */
    public static final int EXECUTE_PAGE = 0;
    /**
     * Execution modes are numbered 0 to 2, with page execution as 0.
     */
    public static final int EXECUTE_WRITE = 1;
    public static final int EXECUTE_FORM = 2;
}
