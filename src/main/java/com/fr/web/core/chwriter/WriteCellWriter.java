/*
 * Turns one report cell into the HTML td tag used by the writable web view. cell2Tag starts from
 * the parent's tag, then sets attributes on the inherited resTag: an id and a position list built
 * from the slots the element spans, widget or editor configuration, presentation dependencies,
 * formula text, the JSON-encoded value and a short format code. Text, chart output or a background
 * image go into the tag the parent returned. Deleted cells, and cells whose HTML_ID attribute is
 * not a ColumnRow array, return early with only some attributes set.
 */
package com.fr.web.core.chwriter;

import com.fr.base.ArrayUtils;
import com.fr.base.CodeUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.core.DateUtils;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.chart.ChartPainter;
import com.fr.data.core.db.BinaryObject;
import com.fr.data.impl.NameWidget;
import com.fr.report.CellElement;
import com.fr.report.ReportGetter;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.Present;
import com.fr.report.cellElement.TextFormat;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.CellUtils;
import com.fr.report.core.PaintUtils;
import com.fr.report.web.ui.DateEditor;
import com.fr.report.web.ui.Widget;
import com.fr.web.Repository;
import com.fr.web.core.CellBackgroundDimension;
import com.fr.web.core.HTMLWriterUtils;

import java.awt.Image;
import java.awt.Rectangle;
import java.sql.Blob;
import java.sql.Clob;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

/**
 * TD标签Writer
 * 
 */
public class WriteCellWriter extends CellHtmlWriter {
    /**
     * Passes the repository and report index to the parent, which takes them in the opposite
     * order.
     */
    public WriteCellWriter(int reportIndex, Repository repo) {
        super(repo, reportIndex);
    }

    /**
     * CellElement的所有位置
     * 
     * @return
     * 
     */
    public static ColumnRow[] retriveCellElementPositions(CellElement cellElement) {
        // A cell spanning one row and one column covers only its own slot, so a one-element array
        // is returned directly.
        if (cellElement.getColumnSpan() <= 1 && cellElement.getRowSpan() <= 1) {
            return new ColumnRow[] {
                ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow())
            };
        }
        int tmpRowIndex = cellElement.getRow(), tmpColIndex = cellElement.getColumn();
        int rowSpan = cellElement.getRowSpan(), colSpan = cellElement.getColumnSpan();
        List tempList = new ArrayList();
        // Rows are walked outer and columns inner, so the first entry is the top-left slot.
        // Example: column 2, row 3 with colSpan 2 and rowSpan 2 gives (2,3), (3,3), (2,4), (3,4).
        for (int rowIndex = tmpRowIndex; rowIndex < tmpRowIndex + rowSpan; rowIndex++) {
            for (int colIndex = tmpColIndex; colIndex < tmpColIndex + colSpan; colIndex++) {
                tempList.add(ColumnRow.valueOf(colIndex, rowIndex));
            }
        }
        return (ColumnRow[]) tempList.toArray(new ColumnRow[tempList.size()]);
    }

    /**
     * TD上的position属性
     * 
     * @param totalPosition
     * @param reportIndex
     * @return
     * 
     */
    public static String generateTdPositionAttr(ColumnRow[] totalPosition, int reportIndex) {
        // Each slot's text is followed by the report index, and entries are joined by hyphens. So
        // slots p and q in report 0 give "p-0-q-0", and an empty array gives an empty string.
        StringBuffer position = new StringBuffer();
        for (int i = 0; i < totalPosition.length; i++) {
            if (i > 0) {
                position.append('-');
            }
            position.append(totalPosition[i] + "-" + reportIndex);
        }
        return position.toString();
    }

    public Tag cell2Tag(CellElement cellElement, ReportGetter reportGetter, Rectangle lt_widget, Rectangle rb_widget) {
        Tag returnTag = null;

        // A JSONException from the parent is logged at WARNING level and the method carries on.
        try {
            returnTag = super.cell2Tag(cellElement, reportGetter, lt_widget, rb_widget);
        } catch (JSONException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

        ColumnRow[] totalPosition = retriveCellElementPositions(cellElement);
        // A ColumnRow array stored under HTML_ID replaces the computed slots; any other non-null
        // value returns at once, before id and position are set.
        Object htmlID = cellElement.getAttribute(CellElementAttribute.HTML_ID);
        if (htmlID != null) {
            if (htmlID instanceof ColumnRow[]) {
                totalPosition = (ColumnRow[]) htmlID;
            } else {
                return resTag;
            }
        }
        // The id joins the first slot, the report index and tableID with hyphens.
        resTag.attr("id", new StringBuffer().append(totalPosition[0]).append("-").append(reportIndex).append("-").append(tableID).toString());
        resTag.attr("position", generateTdPositionAttr(totalPosition, reportIndex));

        // A deleted cell keeps its id and position but gets class del and no widget, value, format
        // or style output.
        if (Boolean.TRUE.equals(cellElement.getAttribute(CellElementAttribute.DEL))) {
            resTag.cls("del");
            return resTag;
        }

        repo.getCurrentAuthentication();
        Widget widget = cellElement.getWidget();
        if (widget != null) {
            resTag.attr("width", cellWidth + "");
            resTag.attr("height", cellHeight + "");
            try {
                // The configuration is built from the widget as stored on the cell. Only
                // afterwards is a NameWidget swapped for the registered widget, so the editor
                // check, the DateEditor fallback and the text check below all use the registered
                // one.
                String ctrcol = widget2Config(widget, cellElement.getValue(), totalPosition[0], cellElement, reportIndex, null);
                if (widget instanceof NameWidget) {
                    widget = FRContext.getWidgetManager().getWidgetConfig(((NameWidget) widget).getName()).toWidget();
                }
                if (widget.isEditor()) {
                    resTag.attr("editor", ctrcol);
                } else {
                    resTag.attr("widget", ctrcol);
                }
            } catch (JSONException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }

        Style style = cellElement.getStyle();
        Format format = style.getFormat();
        // With no style format, a DateEditor's pattern supplies one, which later becomes the D
        // code in fmt.
        if (format == null && widget instanceof DateEditor) {
            String formatText = ((DateEditor) widget).getFormatText();
            format = new SimpleDateFormat(formatText);
        }
        Present present = cellElement.getPresent();
        if (present != null) {
            resTag.cls("presentable");
            String[] dependence = present.dependence();
            // A non-empty dependence list is sent in presentDep as a JSON array string.
            if (!ArrayUtils.isEmpty(dependence)) {
                try {
                    JSONArray array = new JSONArray(dependence);
                    resTag.attr("presentDep", array.toString());
                } catch (JSONException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }

        Object value = cellElement.getValue();

        if (value instanceof Formula) {
            // fm carries the formula content minus its first character. The value is then replaced
            // by dealWithValue4Formula's result, so later checks see that result.
            resTag.attr("fm", ((Formula) value).getContent().substring(1));
            value = dealWithValue4Formula(value);
        }

        if (value != null) {

            // A Date with no format gets DATEFORMAT1, and a non-empty String gets the shared
            // TextFormat. An empty string keeps a null format and so gets no fmt.
            if (value instanceof java.util.Date && format == null) {
                format = DateUtils.DATEFORMAT1;
            } else {
                if (format == null && value instanceof String && value.toString().length() > 0) {
                    format = TextFormat.getInstance();
                }
            }
            // The Blob, BinaryObject and Clob checks run in order, so a converted value is tested
            // again by the checks after it.
            if (value instanceof Blob) {
                value = dealWithValue4Blob(value);
            }
            if (value instanceof BinaryObject) {
                value = dealBinaryObject(value);
            }
            if (value instanceof Clob) {
                value = dealClobValue(value);
            }

            try {
                // cv is written before any present-value substitution, so it holds the stored
                // value rather than the displayed one.
                resTag.attr("cv", CodeUtils.jsonEncode(CodeUtils.object2JSONable(value)));
            } catch (JSONException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }

            if (cellGUIAttr.isPreviewContent()) {
                if (present != null) {
                    // show the present value instead of the raw value
                    value = cellElement.getAttribute(CellElementAttribute.PRESENT_VALUE);
                }
                // Charts paint into the returned tag, while vertical text, images and painters
                // become a background image. Both switch to a zero-padding style, which the
                // background CSS step receives.
                if (value instanceof ChartPainter) {
                    // chartPainter图表
                    HTMLWriterUtils.value2PaintableTag(value, cellElement.getStyle(), cellWidth, cellHeight, returnTag, repo, false);
                    style = style.derivePadding(0, 0);
                } else if (style.getVerticalText() == 1 || value instanceof Image || value instanceof Painter) {
                    // 竖排文字、java.awt.Image图片或Painter(canvas画布)
                    repo.writeTagBackground(returnTag,
                            CellUtils.value2Image(value, style, cellWidth, cellHeight));
                    style = style.derivePadding(0, 0);
                } else if (cellHeight > 0 && cellWidth > 0) {
                    // Text needs a positive width and height. It is HTML-encoded unless
                    // show-as-HTML is on, and only cells without a widget or with an editor get
                    // it.
                    String _value = PaintUtils.valueToText(value, format);
                    if (!cellGUIAttr.isShowAsHTML()) {
                        _value = CodeUtils.htmlEncode(_value);
                    }
                    if (widget == null || widget.isEditor()) {
                        returnTag.sub(new TextHtml(_value));
                    }
                }
            }
        }

        // Dates give D plus the trimmed pattern, so yyyy-MM-dd gives Dyyyy-MM-dd. A DecimalFormat
        // gives its trimmed pattern, the shared TextFormat instance (compared by identity) gives
        // T, and any other format gives no fmt.
        if (format instanceof SimpleDateFormat) {
            resTag.attr("fmt", new StringBuffer().append("D").append(((SimpleDateFormat) format).toPattern().trim()).toString());
        } else if (format instanceof DecimalFormat) {
            resTag.attr("fmt", ((DecimalFormat) format).toPattern().trim());
        } else if (format == TextFormat.getInstance()) {
            resTag.attr("fmt", "T");
        }

        // Without content preview the cell gets class cehide; with it, background CSS is written
        // only when the row height and column width are both non-zero.
        if (!cellGUIAttr.isPreviewContent()) {
            resTag.cls("cehide");
        } else {
            if (reportGetter.getRowHeight(cellElement.getRow()) != 0
                && reportGetter.getColumnWidth(cellElement.getColumn()) != 0) {
                HTMLWriterUtils.style_background2css(style, resTag, cellGUIAttr,
                        new CellBackgroundDimension(cellElement, reportGetter), repo);
            }
        }

        return resTag;
    }
}
