/*
 * Static helpers for report input and output. They write a report's cells as separator-delimited
 * text, build CSS font and border declarations, and read a template or result workbook from an XML
 * stream. Both readers follow the same steps: wrap the stream in the given charset, branch on the
 * root tag, and read into a new workbook. They then flush or clear the current thread's state in
 * the Synchronized* helpers and close the reader.
 */
package com.fr.report.io.core;

import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.RWorkBook;
import com.fr.report.Report;
import com.fr.report.TemplateReport;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.core.PaintUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.io.xml.SynchronizedFrozenColumnRow;
import com.fr.report.io.xml.SynchronizedNameWidget;
import com.fr.report.io.xml.SynchronizedReportSettings;
import com.fr.report.io.xml.SynchronizedStyleList;
import com.fr.report.io.xml.SynchronizedVersion;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Font;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

public class IOHelper{

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private IOHelper(){

    }

    /**
     * 报表输出
     * 
     * @param report 报表
     * @param output 输出流
     * @param blank 列间的分隔字符
     * @param charset 使用的编码
     */
    public static void innerExportReport(Report report, OutputStream output, char blank, String charset){
        // An unsupported charset is reported only by a printed stack trace; the writer then falls
        // back to the platform default encoding and no exception reaches the caller.
        PrintWriter pw;
        try{
            pw = new PrintWriter(new OutputStreamWriter(output, charset));
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
            pw = new PrintWriter(output);
        }

        // `buffer` holds the line being built and stays null until a line starts; `row` and
        // `column` remember where the previous cell was placed.
        StringBuffer buffer = null;
        int row = 0;
        int column = 0;

        for(Iterator cit = report.cellIterator(); cit.hasNext();){
            CellElement cell = (CellElement)cit.next();
            Object value = cell.getValue();
            if(value == null){
                // A null value becomes an empty string, so the cell still takes its column
                // position.
                value = "";
            }
            // The cell's style is dereferenced without a check, so a cell whose getStyle returns
            // null ends the export with an exception.
            String text = PaintUtils.valueToText(value, cell.getStyle().getFormat());

            int current_column = cell.getColumn();
            int current_row = cell.getRow();

            // 换行
            if(current_row > row){
                // 一行处理完毕
                if(buffer != null){
                    // The previous line is printed without its line break; the loop below supplies
                    // the breaks.
                    pw.print(buffer.toString());
                }

                // 处理空行
                for(int j = row; j < current_row; j++){
                    // Prints one break per row advanced, ending the previous line and leaving
                    // blank lines for rows without cells, e.g. going from row 2 to row 5 prints
                    // three breaks, which is two blank lines. If the first cell is in row 3, three
                    // leading blank lines appear.
                    pw.println();
                }

                // 生成新行buffer
                buffer = new StringBuffer();

                // 换行
                row = current_row;

                // 补空字符
                for(int i = 0; i < current_column; i++){
                    // A new line starts with one separator per preceding column, e.g. a first cell
                    // in column 2 gets two separators.
                    buffer.append(blank);
                }
                buffer.append(text);

                column = current_column;
            }else{// 替换空格输出
                // 同一行继续追加
                if(buffer == null){
                    buffer = new StringBuffer();
                }
                // Separators fill the gap from the previous cell's column, e.g. column 1 then
                // column 4 adds three. A cell with a lower row or column than the previous one
                // gets none and is appended to the current line, and column spans are ignored.
                for(int i = column; i < current_column; i++){
                    buffer.append(blank);
                }
                buffer.append(text);

                column = current_column;
            }

        }

        // 最后一行输出
        if(buffer != null){
            // The last line is printed without a trailing line break.
            pw.print(buffer.toString());
        }
        pw.flush();
        // Closing the PrintWriter also closes the caller's output stream.
        pw.close();
    }

    /**
     * 创建css字体style。CSS属性有font-family、font-size、font-weight、font-style、
     * color、text-decoration、font-variant。
     * 
     * @param font [in]字体
     * @return CSS属性
     */
    public static String createCSSFont(Font font){
        // A null font yields an empty string, so callers can concatenate the result directly.
        if(font == null){
            return "";
        }
        // Size is written without a unit, e.g. a plain 12-point font named Serif yields
        // "font-family:Serif;font-size:12;".
        StringBuffer csstext = new StringBuffer();
        // font-family
        csstext.append("font-family:").append(font.getName()).append(";");
        // font-size
        csstext.append("font-size:").append(font.getSize()).append(";");

        if(font.isBold()){
            csstext.append("font-weight:bold;");
        }
        if(font.isItalic()){
            csstext.append("font-style:italic;");
        }

        // Colour, decoration and variant are added only for FRFont; a plain AWT Font gets family,
        // size, weight and style only.
        if(font instanceof FRFont){
            FRFont Font = (FRFont)font;
            // font-color
            csstext.append("color:").append(Utils.javaColorToCSSColor(Font.getForeground())).append(";");

            // text-decoration
            csstext.append("text-decoration:");
            // Any non-zero underline value counts as underlined; with both strikethrough and
            // underline the value becomes " line-through  underline".
            if(!Font.isStrikethrough() && Font.getUnderline() == 0){
                csstext.append(" none");
            }else{
                if(Font.isStrikethrough()){
                    csstext.append(" line-through ");
                }
                if(Font.getUnderline() != 0){
                    csstext.append(" underline");
                }
            }
            csstext.append(";");

            // font-variant
            // 这块不确定，先认为是小体大写
            if(Font.isSubscript() || Font.isSuperscript()){
                // Subscript and superscript both map to small-caps.
                csstext.append("font-variant:small-caps;");
            }
        }
        return csstext.toString();
    }

    /**
     * 创建CSS边框属性，CSS属性有border-top-color、border-top-style、border-top-width、
     * border-bottom-color、border-bottom-style、border-bottom-width、border-right-color、
     * border-right-style、border-right-width、border-left-color、border-left-style、
     * border-left-width。
     * 
     * @param direction [in]边框的方向：1上、2左、3下、4右
     * @param style [in]边框的类型，虚线、实线、无线等
     * @param color [in]边框的颜色
     * @return CSS属性
     */
    public static String createCSSBorder(int direction, int style, Color color){
        // Converts the colour with Utils.javaColorToCSSColor and delegates to the String overload.
        return createCSSBorder(direction, style, Utils.javaColorToCSSColor(color));
    }

    /**
     * 创建CSS边框属性，CSS属性有border-top-color、border-top-style、border-top-width、
     * border-bottom-color、border-bottom-style、border-bottom-width、border-right-color、
     * border-right-style、border-right-width、border-left-color、border-left-style、
     * border-left-width。
     * 
     * @param direction [in]边框的方向：1上、2左、3下、4右
     * @param style [in]边框的类型，虚线、实线、无线等
     * @param color [in]边框的颜色
     * @return [in]CSS属性
     */
    public static String createCSSBorder(int direction, int style, String color){
        StringBuffer csstext = new StringBuffer();
        String name = "border";
        // Directions 1 to 4 map to top, left, bottom and right; any other value keeps the bare
        // "border" prefix, giving e.g. "border-color:".
        if(direction == 1){
            name += "-top";
        }else if(direction == 4){
            name += "-right";
        }else if(direction == 3){
            name += "-bottom";
        }else if(direction == 2){
            name += "-left";
        }
        // 边框颜色
        csstext.append(name).append("-color:").append(color).append(";");
        // 边框类型
        if(style == 0){
            // Style 0 is written as a zero-width solid border, not as none. For example, direction
            // 3, style 1 and colour c give
            // "border-bottom-color:c;border-bottom-style:solid;border-bottom-width:1px;".
            csstext.append(name).append("-style:").append("solid").append(";");
            csstext.append(name).append("-width:").append("0px").append(";");
        }else if(style == 1){
            csstext.append(name).append("-style:").append("solid").append(";");
            csstext.append(name).append("-width:").append("1px").append(";");
        }else if(style == 2){
            csstext.append(name).append("-style:").append("solid").append(";");
            csstext.append(name).append("-width:").append("2px").append(";");
        }else if(style == 6){
            csstext.append(name).append("-style:").append("double").append(";");
            csstext.append(name).append("-width:").append("2px").append(";");
        }else if(style == 3 || style == 4 ||
                 style == 14){
            csstext.append(name).append("-style:").append("dashed").append(";");
            csstext.append(name).append("-width:").append("1px").append(";");
        }else if(style == 5){
            csstext.append(name).append("-style:").append("solid").append(";");
            csstext.append(name).append("-width:").append("3px").append(";");
        }else if(style == 7){
            csstext.append(name).append("-style:").append("dotted").append(";");
            csstext.append(name).append("-width:").append("1px").append(";");
        }else if(style == 8 ||
                 style == 10 || style == 12 ||
                 style == 13)
        {
            csstext.append(name).append("-style:").append("dashed").append(";");
            csstext.append(name).append("-width:").append("2px").append(";");
        }else if(style == 9 || style == 11){
            csstext.append(name).append("-style:").append("dotted").append(";");
            csstext.append(name).append("-width:").append("2px").append(";");
        }
        // A style outside the listed values produces only the colour declaration.
        return csstext.toString();
    }

    /**
     * 得到边框的宽度
     * 
     * @param border_type 边框类型
     * @return 宽度
     */
    public static int getBorderWidth(int border_type){
        // For every style listed in createCSSBorder the width agrees with the pixels written
        // there; any unlisted or negative type returns 2.
        if(border_type == 0){
            return 0;
        }else if(border_type == 1){
            return 1;
        }else if(border_type == 3 || border_type == 4 ||
                 border_type == 14 || border_type == 7)
        {
            return 1;
        }else if(border_type == 5){
            return 3;
        }else{
            return 2;
        }
    }

    /**
     * 生成一个模板
     * 
     * @param in 输入流
     * @param charset 使用的编码
     * @return 根据输入流创建的模板
     * @exception Exception 文件不存在、文件不正确、文件解析失败
     */
    public static WorkBook generateTemplate(InputStream in, String charset) throws Exception{

        // A null stream fails at once with the localised missing-template message.
        if(in == null){
            throw new Exception(Inter.getLocText("Cannot_Found_Template_File") + ".");
        }

        // The charset is applied by InputStreamReader; the root tag name then chooses how the
        // content is read.
        XMLableReader reader = XMLableReader.createXMLableReader(new InputStreamReader(in, charset));
        String tag_name = reader.getTagName();

        if(tag_name == null){
            throw new Exception(Inter.getLocText("Error_Template_File") + ".");
        }

        // Stays null for any root tag other than WorkBook or Report, and null is then returned
        // after cleanup.
        WorkBook t_wb = null;

        if(tag_name.equals("WorkBook")){
            t_wb = new WorkBook();
            reader.readXMLObject(t_wb);
        }else if(tag_name.equals("Report")){
            TemplateReport rpt = null;
            String cls = null;
            // The class attribute selects the report implementation by name, and one that is not a
            // TemplateReport is rejected with its class name. Without the attribute a WorkSheet is
            // used.
            if((cls = reader.getAttr("class")) != null){
                Report clickRpt = ReportXMLUtils.readReportFromClassName(cls);
                if(!(clickRpt instanceof TemplateReport)){
                    throw new Exception("Error Report Class (" + clickRpt.getClass().getName() +
                                        ") in Template File.");
                }
                rpt = (TemplateReport)clickRpt;
            }
            if(rpt == null){
                rpt = new WorkSheet();
            }
            t_wb = new WorkBook();
            // The report is added under a placeholder name before it is read and renamed to
            // "sheet1" afterwards.
            t_wb.addReport("Compatible0651WorkSheet", rpt);

            reader.readXMLObject(rpt);

            t_wb.setReportName(0, "sheet1");
        }

        // 模板读完之后，应该进行平台需要的一些初始化
        Thread thread = Thread.currentThread();
        // Once reading finishes, these helpers are flushed or cleared for the current thread; the
        // frozen column and row step also takes the workbook just read.
        SynchronizedReportSettings.flushSynchronizedReportSettings();
        SynchronizedFrozenColumnRow.flushSynchronizedFrozenColumnRow(t_wb);
        SynchronizedStyleList.flush_current_thread_styles();
        SynchronizedStyleList.removeSynchronizedCellStyleList(thread);
        SynchronizedNameWidget.removeCurrent();
        SynchronizedVersion.removeSynchronizedVersion(thread);

        // The reader is closed only after the per-thread cleanup.
        reader.close();

        return t_wb;
    }

    /**
     * 生成一个结果报表
     * 
     * @param in 输入流
     * @param charset 编码
     * @return 结果报表
     * @exception Exception 输入流是null、输入流非法、读取失败
     */
    public static RWorkBook generateResult(InputStream in, String charset) throws Exception{

        if(in == null){
            throw new Exception(Inter.getLocText("Cannot_Found_Template_File") + ".");
        }

        XMLableReader reader = XMLableReader.createXMLableReader(new InputStreamReader(in, charset));
        String tag_name = reader.getTagName();

        if(tag_name == null){
            throw new Exception(Inter.getLocText("Error_Template_File") + ".");
        }

        RWorkBook t_wb = null;
        // Both RWorkBook and WorkBook roots are read into a new RWorkBook; any other tag leaves
        // null to be returned.
        if((tag_name.equals("RWorkBook") || tag_name.equals("WorkBook"))){
            t_wb = new RWorkBook();
            reader.readXMLObject(t_wb);
        }
        // 模板读完之后，应该进行平台需要的一些初始化
        Thread thread = Thread.currentThread();
        // Clears fewer helpers than generateTemplate: report settings and frozen columns and rows
        // are not flushed here.
        SynchronizedStyleList.flush_current_thread_styles();
        SynchronizedStyleList.removeSynchronizedCellStyleList(thread);
        SynchronizedNameWidget.removeCurrent();
        SynchronizedVersion.removeSynchronizedVersion(thread);

        reader.close();

        return t_wb;
    }
}
