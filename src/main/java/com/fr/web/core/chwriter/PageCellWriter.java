/*
 * Renders cells for paged preview and, when isPrint is set, for print output. Printing skips
 * hyperlinks and tree node buttons and honors the print-content and print-zero flags; otherwise it
 * follows the preview path. In heavy mode the content is placed in a div.fx holding a one-cell
 * table sized to the cell. The content and background then go on that inner td, while borders stay
 * on the outer td.
 */
package com.fr.web.core.chwriter;

import com.fr.base.CodeUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import com.fr.base.core.json.JSONException;
import com.fr.data.core.db.BinaryObject;
import com.fr.report.CellElement;
import com.fr.report.ReportGetter;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.PaintUtils;
import com.fr.report.io.core.IOHelper;
import com.fr.util.Utils;
import com.fr.web.Repository;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.ReportBackgroundDimension;

import java.awt.Image;
import java.awt.Rectangle;
import java.sql.Blob;
import java.sql.Clob;
import java.util.logging.Level;

public class PageCellWriter extends TreeCellWriter {

	protected boolean isPrint = false;

	public PageCellWriter(Repository repo, int reportIndex, boolean isPrint) {
		super(repo, reportIndex);
		this.isPrint = isPrint;
	}

	public Tag cell2Tag(CellElement ce, ReportGetter rep, Rectangle overFlowSize, Rectangle newRec){
		//contentTag 是输出内容的标签, resTag 是td标签
		Tag contentTag = null;
		try {
			contentTag = super.cell2Tag(ce, rep, overFlowSize, newRec);
		} catch (JSONException e) {
		    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
	    resTag.attr("id", ColumnRow.valueOf(ce.getColumn(), ce.getRow()) + "-" + reportIndex + "-" + tableID);

		Style te = ce.getStyle();
		// Evaluates as (isPrint and no print content) or zero height, so a hidden row returns the
		// bare td in both preview and print.
		if (isPrint && !cellGUIAttr.isPrintContent() || cellHeight == 0) {  //如果有隐藏的行. 则不输出
			return resTag;
		}
		if(!isPrint && !cellGUIAttr.isPreviewContent()){
			HTMLWriterUtils.style_background2css(te, resTag, cellGUIAttr, new ReportBackgroundDimension(cellWidth, cellHeight), repo);
			return resTag;
		}

		// Height minus half of the top and bottom border widths plus one, using integer division.
		// For example, height 20 with borders 1 and 1 gives 20 - 3/2 = 19.
		int heavyh = cellHeight
						- (IOHelper.getBorderWidth(ce.getStyle().getBorderTop())
							+ IOHelper.getBorderWidth(ce.getStyle().getBorderBottom())
							+ 1) / 2; //调整用

		//比较繁重的模式
		Tag outTag = contentTag;
		if(isHeavy()) {
			 Tag divTag = new Tag("div");
			divTag.cls("fx")
				.css("height", (heavyh > 0 ? heavyh : 0) + "px");

			contentTag.sub(divTag);

			Tag c1Tag = new Tag("td");
			c1Tag.css("height", heavyh + "px")
				.css("width", cellWidth + "px");

			Tag table = new Tag("table");
			Tag tbody = new Tag("tbody");
			Tag tr = new Tag("tr");

			outTag = c1Tag;

			tr.sub(c1Tag);
			tbody.sub(tr);
			table.sub(tbody);
			divTag.sub(table);
		}


		Object v = ce.getValue();
		//处理公式
		if (v instanceof Formula) {
			v = dealWithValue4Formula(v);
		}

		//过滤0值
		if (isPrint && !cellGUIAttr.isPrintZeroValue() && v != null && v.toString().matches("[\\-]?0[\\.]?[0]*")) {
			v = null;
		}

		//把图片内容插入
		if (v instanceof Blob) {
			v = dealWithValue4Blob(v);
		}

		if(v instanceof BinaryObject){
			v = dealBinaryObject(v);
		}

		//把clob内容插入
		if (v instanceof Clob) {
			v = dealClobValue(v);
		}


		// Printing never consults the tree button hook. In preview, a true result means a widget
		// was written, so the text or image output is skipped.
		if (isPrint || !dealWithTreeNodeButton(ce, v)) {

			//判断是否为垂直方向的文字
			if (te.getVerticalText() == 1 || (v instanceof Painter) || v instanceof Image
				|| cellGUIAttr.isShowAsImage()) { //如果是垂直的字, 则输出一个Image
				// Drawn content uses the border-adjusted height heavyh rather than cellHeight.
				HTMLWriterUtils.value2PaintableTag(v, ce.getStyle(), cellWidth, heavyh, outTag, repo, isPrint);	//outTag 输出image 到tag
				te = te.derivePadding(0, 0);
			} else if (v != null) {
				if(cellGUIAttr.isShowAsHTML()){
					outTag.sub(new TextHtml(Utils.objectToString(v)));
				}else{
					String valueStr = PaintUtils.valueToText(v, ce.getStyle().getFormat());
					// The style is replaced by the result of PaintUtils.modCellStyleString for the
					// unencoded text and the box of cellWidth by heavyh.
					te = PaintUtils.modCellStyleString(cellWidth, heavyh, valueStr, te);
					valueStr = CodeUtils.htmlEncode(valueStr);

					outTag.sub(new TextHtml(valueStr));
				}
			}
		}

		if((cellGUIAttr == null) || cellGUIAttr.isPreviewBorder()){
			HTMLWriterUtils.borderStyle2Css(te, resTag);
		}

		// In heavy mode, background CSS goes on the inner td that holds the content; otherwise it
		// goes on the outer td.
		HTMLWriterUtils.style_noBorder_background2css(te, isHeavy() ? outTag : resTag, cellGUIAttr, new ReportBackgroundDimension(cellWidth, cellHeight), repo);
		return resTag;
	}

	//只有在查看报表模式才能处理这种类型的按钮
	protected boolean dealWithTreeNodeButton(CellElement ce, Object value){
		// By default no cell is treated as a tree node button, so content is always rendered.
		return false;
	}

	@Override
	protected Tag dealWithHyperlinkGroup(CellElement ce, Tag resTag) throws JSONException {
		if(!isPrint){
			return super.dealWithHyperlinkGroup(ce, resTag);
		}else{
			return resTag;
		}
	}
}
