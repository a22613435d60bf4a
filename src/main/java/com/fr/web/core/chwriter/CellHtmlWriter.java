/*
 * Builds the td Tag for one report cell and holds the per-cell state that subclasses read
 * afterwards. cell2Tag sets span attributes and sums the pixel width and height of the cell's area
 * into cellWidth and cellHeight. It then resolves cellGUIAttr and the tooltip and hands off to
 * dealWithHyperlinkGroup, whose returned tag is where subclasses put the cell content while resTag
 * stays the td. resTag, cellWidth, cellHeight and cellGUIAttr are overwritten on every cell2Tag
 * call, so subclasses call it first and read them before the next cell is converted. The Blob and
 * BinaryObject helpers depend on the cellGUIAttr it sets.
 */
package com.fr.web.core.chwriter;

import com.fr.base.ColumnRow;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.core.db.BinaryObject;
import com.fr.report.CellElement;
import com.fr.report.ReportGetter;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.report.web.ui.Widget;
import com.fr.util.Utils;
import com.fr.web.Repository;
import com.fr.web.core.HTMLWriterUtils;

import java.awt.Rectangle;
import java.sql.Blob;
import java.sql.Clob;

/**
 * 单元格转换成HTML时候用的辅助类
 */
public abstract class CellHtmlWriter {
	/**
	 * Supplies hyperlink script output and widget URLs, and the session whose ID goes into widget
	 * configs.
	 */
	protected Repository repo = null;
    protected Tag resTag = null;
    protected int cellWidth, cellHeight;
	protected CellGUIAttr cellGUIAttr;
	protected boolean heavy = false; //是否为繁重模式, 为 true 时适用于分页预览
	protected int reportIndex;

	/**
	 * Last part of the td id that subclasses build as cell-reportIndex-tableID; set through
	 * setTableID.
	 */
	protected int tableID = 0;

    /**
     * Construct.
     */
    public CellHtmlWriter(Repository repo, int reportIndex) {
        this.repo = repo;
        this.reportIndex = reportIndex;
    }

    /**
     * 把CellElement转换成HTML标签
     * @param ce CellElement对象
     * @param rep 报表
     * @param overFlowSize 溢出大小
     * @param newRec 用于计算单元格宽高的区域
     * @return 表标签
     */
    public Tag cell2Tag(CellElement ce, ReportGetter rep, Rectangle overFlowSize, Rectangle newRec) throws JSONException {
        // A fresh td is made on each call, replacing the previous cell's tag in this field.
        resTag = new Tag("td");//tag是单元格

        // Only spans wider than one column get colSpan: an overflow width of 3 writes colSpan 3,
        // and a width of 1 writes nothing.
        if (overFlowSize.width > 1) {
            resTag.attr("colSpan", overFlowSize.width + "");
        }

        if (overFlowSize.height > 1) {
            resTag.attr("rowSpan", overFlowSize.height + "");
        }

        // A zero-width column keeps the td in the row structure but hides it.
        if (rep.getColumnWidth(ce.getColumn()) == 0){
            resTag.css("display", "none");
        }

        cellHeight = 0;

        // Sums row heights over newRec. For example, y=2 and height=3 adds rows 2, 3 and 4. An
        // empty rectangle leaves 0, which subclasses treat as a hidden row.
        for (int i = 0, y = newRec.y; i < newRec.height; i++, y++) {
            cellHeight += rep.getRowHeight(y);
        }

        cellWidth = 0;

        for (int i = 0, x = newRec.x; i < newRec.width; i++, x++) {
            cellWidth += rep.getColumnWidth(x);
        }

	    cellGUIAttr = ce.getCellGUIAttr();
	    // Falls back to the shared default so later code can use cellGUIAttr without null checks.
	    if (cellGUIAttr == null) {
		    cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
	    }

        //把tooltip放到td中, 标明的是整个合并单元格.
        String tooltipText = cellGUIAttr.getTooltipText();

        if (tooltipText != null) {
            resTag.attr("title", tooltipText);
        }

        return dealWithHyperlinkGroup(ce, resTag);
    }

	/**
	 * Returns the tag that should receive the cell content. With hyperlinks and no background or
	 * only a color background, this is a new span inside the td. With hyperlinks and another
	 * background kind, it is the td itself. Without hyperlinks, the td is returned unchanged.
	 */
	protected Tag dealWithHyperlinkGroup(CellElement ce, Tag resTag) throws JSONException {
		NameJavaScriptGroup nameHyperlinkGroup = ce.getNameHyperlinkGroup();

		if (nameHyperlinkGroup != null && nameHyperlinkGroup.size() > 0) {
			Style te = ce.getStyle();
			Tag spanTag = resTag;

			if (te.getBackground() == null || te.getBackground() instanceof ColorBackground) { //没有背景或是颜色背景时, 超链放到新建的span标签中
				spanTag = new Tag("span");
				resTag.sub(spanTag);
			}

			//在onclick中处理超链
			spanTag.css("cursor", "pointer");
			spanTag.attr("onclick", "FR.doHyperlink(event||window.event, "
				+ HTMLWriterUtils.writeJSLinkContent(nameHyperlinkGroup, repo) + ", true)");

			// The td gets celink and the click target gets linkspan; when the target is the td
			// itself, it carries both classes.
			resTag.cls("celink");
			spanTag.cls("linkspan");

			return spanTag;
		}

		return resTag;
	}

    //如果高度为0的话应该直接display:none内容。
    public void dealWithEmptyHeight(Tag ct) {
        ct.css("display", "none");
    }

    /**
     * @param w widget.
     */
    protected String widget2Config(Widget w, Object value, ColumnRow cr, CellElement ce, int fanruan_reportIndex, String fType) throws JSONException {
        // Returns the widget's own JSON config, serialized as a string, after adding the widget
        // URL for this cell, the session ID, the cell location, the report index and, when
        // present, the widget dependence attribute.
        JSONObject jo = w.createJSONConfig(value, repo);

        String widget_FRurl = repo.checkoutWidgetUrl(new JSONObject().put("reportIndex", fanruan_reportIndex).put("column", cr.getColumn()).put("row", cr.getRow()), fType); //wrapped the url
        //增加SessionID信息
        jo.put("widgetUrl", widget_FRurl);
        jo.put("sessionID", repo.getSessionIDInfor().getSessionID());
        jo.put("location", ColumnRow.valueOf(cr.getColumn(), cr.getRow()));
        jo.put("reportIndex", fanruan_reportIndex);

        if(ce.getAttribute(CellElementAttribute.WIDGET_DEPENDENCE) != null){
	        jo.put("dependenceMap", ce.getAttribute(CellElementAttribute.WIDGET_DEPENDENCE));
        }

        return jo.toString();
    }

	/**
	 * 处理公式的值
	 * @param v 公式
	 * @return 结果值
	 */
	protected Object dealWithValue4Formula (Object v) {

		//计算结果
		return (((Formula) v).getResult());
	}

	//处理图片
	protected Object dealWithValue4Blob(Object v) {
		// Whether the Blob becomes an image or another object follows the showAsImage flag set by
		// the last cell2Tag call.
		return (Utils.blob2Object((Blob)v, cellGUIAttr.isShowAsImage()));
	}

	protected Object dealBinaryObject(Object v){
		if(cellGUIAttr.isShowAsImage()){
			return ((BinaryObject)v).getImage();
		} else{
			return ((BinaryObject)v).getValue();
		}
	}

	protected String dealClobValue(Object v) {
		return Utils.clob2String((Clob)v);
	}

	//这个方法是为了在分页预览和查看的时候区别对待。
	public void setHeavy(boolean update) {
		heavy = update;
	}
	public boolean isHeavy() {
		return this.heavy;
	}

	public void setTableID(int id) {
		tableID = id;
	}

	public int getTableID() {
		return tableID;
	}
}
