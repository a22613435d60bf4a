package com.fr.report;

import com.fr.base.XMLable;

/**
 * 这个接口描述了Report数据单元的基本操作。
 */
public interface Report extends ReportGetter, CellElementCase, FloatElementCase, XMLable {

    /**
     * 返回Report所在的Book。
     */
    FineBook getBook();

    /**
     * 设置column列宽度是width
     * @param column int
     * @param width int
     */
    void setColumnWidth(int column, int width);

    /**
     * 设置row行高度是height
     * @param row int
     * @param height int
     */
    void setRowHeight(int row, int height);

    /**
     * 设置表格settings
     * @param settings ReportSettings
     */
    void setReportSettings(ReportSettings settings);

    /**
     * 设置printAttr
     * @param printAttr ReportPageAttr
     */
    void setReportPageAttr(ReportPageAttr printAttr);

    /**
     * 设置第idx个页眉
     * @param idx 页眉索引
     * @param header 页眉
     */
    void setHeader(int idx, ReportHF header);

    /**
     * 设置第idx个页脚
     * @param idx 页脚索引
     * @param footer 页脚
     */
    void setFooter(int idx, ReportHF footer);

    /**
     * 生成报表页集合(PageSet)
     * @param pageSetting 纸张设置
     * @return 页集
     */
    PageSet generateReportPageSet(PaperSetting pageSetting);

}
