/*
 * Renders a cell for form pages, where a cell with a widget is written as a widget configuration
 * on the td instead of as text. After the base td is built, a hidden row returns only the id, and
 * a cell without preview content gets only style CSS. Otherwise the value is computed, possibly
 * replaced by a session parameter, and then either handed to the widget config or drawn as an
 * image or text. Tree toggle buttons also record their child indexes in the inherited tree sets as
 * a side effect.
 */
package com.fr.web.core.chwriter;

import com.fr.base.CodeUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.StringUtils;
import com.fr.base.Style;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import com.fr.base.core.json.JSONException;
import com.fr.data.core.db.BinaryObject;
import com.fr.report.CellElement;
import com.fr.report.ReportGetter;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.PaintUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.core.parser.UtilEvalError;
import com.fr.report.web.ui.Widget;
import com.fr.report.web.ui.impl.form.TreeNodeToogleButton;
import com.fr.web.Repository;
import com.fr.web.core.CellBackgroundDimension;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.SessionIDInfor;

import java.awt.Image;
import java.awt.Rectangle;
import java.sql.Blob;
import java.sql.Clob;
import java.util.logging.Level;

/**
 * 单元格转换成HTML时候用的辅助类
 */
public class FormCellWriter extends TreeCellWriter {

	/**
	 * Passed through widget2Config to the repository when widget URLs are built; null when the
	 * two-argument constructor is used.
	 */
	private String fType = null;

	/**
	   * Construct.
	   */
	  public FormCellWriter (Repository repo, int reportIndex) {
	      super(repo, reportIndex);

	      this.reportIndex = reportIndex;
	  }

	  public FormCellWriter(Repository repo, int reportIndex, String fType) {
		super(repo, reportIndex);
		this.fType = fType;
	  }

	public String getFType() {
		return fType;
	  }

	public void setFType(String fType) {
		this.fType = fType;
	  }

    /**
     * 把CellElement转换成HTML标签
     * @param ce CellElement对象
     * @param rep 报表
     * @param overFlowSize 溢出大小
     * @param newRec 用于计算单元格宽高的区域
     * @return 表标签
     */
	public Tag cell2Tag(CellElement ce, ReportGetter rep, Rectangle overFlowSize, Rectangle newRec) {
		Tag contentTag = null;
		try {
			contentTag = super.cell2Tag(ce, rep, overFlowSize, newRec);//contentTag 是输出内容的标签, resTag 是td标签
		} catch (JSONException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}

		resTag.attr("id", ColumnRow.valueOf(ce.getColumn(), ce.getRow()) + "-" + reportIndex + "-" + tableID);

		// cellHeight comes from the base cell2Tag; zero means no row in the area has any height.
		if (cellHeight == 0) {  //如果有隐藏的行. 则不输出
			return resTag;
		}

		Style te = ce.getStyle();

		if(!cellGUIAttr.isPreviewContent()){
			HTMLWriterUtils.style_background2css(te, resTag, cellGUIAttr, new CellBackgroundDimension(ce, rep), repo);
			return resTag;
		}
	    boolean isDrawn = false;

	    Object v = ce.getValue();

	    //处理公式
	    if (v instanceof Formula) {
		    // Formulas are re-evaluated against the session's execution parameter map instead of
		    // using a stored result. On an evaluation error, the warning is logged and v stays the
		    // Formula object.
		    Calculator cor = Calculator.createCalculator();
		    cor.pushNameSpace(ParameterMapNameSpace.create(this.repo.getSessionIDInfor().getParameterMap4Execute()));
		    try {
			    v = cor.eval(((Formula)v).getContent().substring(1));
		    } catch (UtilEvalError e1) {
			    FRContext.getLogger().log(Level.WARNING, e1.getMessage(), e1);
		    }
	    }

	    //转换处理Blob类型的
	    if (v instanceof Blob) {
	      v = dealWithValue4Blob(v);
	    }

	    // BinaryObject类型的
	    if (v instanceof BinaryObject) {
	      v = dealBinaryObject(v);
	    }

	    //Clob类型的数据处理
	    if (v instanceof Clob) {
	      v = dealClobValue(v);
	    }

	    Widget widget = ce.getWidget();

	    if (widget != null) {

		    //有同名参数时用参数值
		    String objectName = widget.getWidgetName();

		    // A non-blank widget name that matches a session parameter with a non-null value
		    // replaces the cell value, so the widget shows that parameter's value.
		    if(StringUtils.isNotBlank(objectName)){
			    SessionIDInfor sessionIDInfor= this.repo.getSessionIDInfor();
			    if(sessionIDInfor.getParameterValue(objectName)!=null){
			    	 v=sessionIDInfor.getParameterValue(objectName);
			       }
		    }
		    if(widget instanceof TreeNodeToogleButton) {
			    this.dealWithTreeNodeSonList((TreeNodeToogleButton) widget);
		    }

		    // The widget config carries the td size in width and height attributes. If building
		    // the JSON fails, the cell falls back to the drawn or text output below.
		    try {
			    resTag.attr("width", cellWidth + "");
			    resTag.attr("height", cellHeight + "");
			    resTag.attr("widget", widget2Config(widget, v, ColumnRow.valueOf(ce.getColumn(), ce.getRow()), ce, reportIndex, fType));
			    isDrawn = true;
		    } catch (JSONException e) {
			    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			    isDrawn = false;
		    }
	    }

	    //没有控件时, 判断v是什么画什么
	    if (!isDrawn) {
		    // Vertical text, painters and images are drawn into the content tag. Other non-null
		    // values become HTML-encoded text in the cell's format, and a null value writes
		    // nothing.
		    if(te.getVerticalText() == 1 || v instanceof Painter || v instanceof Image) {

			    HTMLWriterUtils.value2PaintableTag(v, ce.getStyle(), cellWidth, cellHeight, contentTag, repo, false);
			    isDrawn = true;

		    } else if (v != null){  //不是该画图才写字
			    String valueStr = PaintUtils.valueToText(v, ce.getStyle().getFormat());
			    valueStr = CodeUtils.htmlEncode(valueStr);
				contentTag.sub(new TextHtml(valueStr));
		    }
	    }

	    // Drawn output, including widgets, gets zero padding and horizontal alignment 2 before the
	    // style is written as CSS.
	    if (isDrawn) { //如果已经画了, 则设置为0
		    te = te.derivePadding(0, 0).deriveHorizontalAlignment(2);
	    }

	    HTMLWriterUtils.style_background2css(te, resTag, cellGUIAttr, new CellBackgroundDimension(ce, rep), repo);

	    return resTag;
    }
}
