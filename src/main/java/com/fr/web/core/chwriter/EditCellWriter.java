/*
 * Renders a cell for the editing page. On top of the base td it adds an id of the form
 * cell-reportIndex-tableID with row and col attributes, the formula text in fm, the JSON-encoded
 * value in cv and a format code in fmt, so client code can read and edit the value. Content is
 * written into the tag returned by the base class, which may be a hyperlink span, while attributes
 * and background go on the td. Formulas are replaced by their stored result, and Blob,
 * BinaryObject and Clob values are converted before encoding.
 */
package com.fr.web.core.chwriter;

import com.fr.base.CodeUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.core.DateUtils;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import com.fr.base.core.json.JSONException;
import com.fr.chart.ChartPainter;
import com.fr.data.core.db.BinaryObject;
import com.fr.report.CellElement;
import com.fr.report.ReportGetter;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TextFormat;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.CellUtils;
import com.fr.report.core.PaintUtils;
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
import java.util.Date;
import java.util.logging.Level;

public class EditCellWriter extends  CellHtmlWriter{

	public EditCellWriter(Repository repo, int reportIndex){
		super(repo, reportIndex);
	}

	public Tag cell2Tag(CellElement ce, ReportGetter rep, Rectangle overFlowSize, Rectangle newRec) {
		//contentTag 是输出内容的标签, resTag 是td标签
		Tag contentTag = null;
		try {
			contentTag = super.cell2Tag(ce, rep, overFlowSize, newRec);
		} catch (JSONException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}

		// When HTML_ID is set, it must be a ColumnRow array whose first entry gives the id and
		// coordinates. Any other value returns the bare td with no value, format or background.
		Object cellIdObj = ce.getAttribute(CellElementAttribute.HTML_ID);

		if (cellIdObj != null) {
			if (cellIdObj instanceof ColumnRow[]) {
				ColumnRow[] cellIds = (ColumnRow[]) cellIdObj;
				resTag.attr("id", "" + cellIds[0] + "-" + reportIndex + "-" + tableID)
						.attr("row", "" + cellIds[0].getRow())
						.attr("col", "" + cellIds[0].getColumn());
			} else {
				return resTag;
			}

		} else {
			resTag.attr("id", "" + ColumnRow.valueOf(ce.getColumn(), ce.getRow()) + "-" + reportIndex + "-" + tableID)
					.attr("row", ce.getRow() + "")
					.attr("col", ce.getColumn() + "");
		}

		Style te = ce.getStyle();
		Format sf = te.getFormat();

		Object v = ce.getValue();

		//处理公式
		if (v instanceof Formula) {
			//把formula放到fm属性里去
			resTag.attr("fm", ((Formula) v).getContent().substring(1));

			v = dealWithValue4Formula(v);
		}

		//下面的判断是要预览单元格的内容.
		if (v != null) { //如果有值则输出

			//时间格式的默认把SimpleDateFormat给加上.
			if (v instanceof Date && sf == null) {
				// Unformatted dates get a default date format and non-empty strings get
				// TextFormat; these later produce fmt values of D plus the pattern, and T.
				sf = DateUtils.DATEFORMAT1;
			} else if (sf == null && v instanceof String && v.toString().length() > 0) {
				sf = TextFormat.getInstance();
			}

			//图片
			if (v instanceof Blob) {
				v = dealWithValue4Blob(v);
			}

			if(v instanceof BinaryObject){
				v = dealBinaryObject(v);
			}

			if (v instanceof Clob) {
				v = dealClobValue(v);
			}
			try {
				// cv is written before the preview check, so the value reaches the page even when
				// the content is hidden.
				resTag.attr("cv", CodeUtils.jsonEncode(CodeUtils.object2JSONable(v)));
			} catch (JSONException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}

			if(cellGUIAttr.isPreviewContent()){
			      if(v instanceof ChartPainter) {   //是图表
				    HTMLWriterUtils.value2PaintableTag(v, ce.getStyle(), this.cellWidth, this.cellHeight, contentTag, repo, false);
				    te = te.derivePadding(0, 0);
			      } else if (te.getVerticalText() == 1 || v instanceof Image || v instanceof Painter) { //竖排文字或图片作为背景输出
				    repo.writeTagBackground(contentTag, CellUtils.value2Image(v, te, this.cellWidth, this.cellHeight));
				    te = te.derivePadding(0, 0);
			      } else if (cellHeight > 0 && cellWidth > 0){
				    String valueStr = PaintUtils.valueToText(v, sf);

				    if (!cellGUIAttr.isShowAsHTML()) {
					    valueStr = CodeUtils.htmlEncode(valueStr);
				    }
				    contentTag.sub(new TextHtml(valueStr));
			      }
			}
		}

		// For example, a date pattern yyyy-MM-dd gives fmt Dyyyy-MM-dd, a decimal pattern #,##0.00
		// gives #,##0.00, and TextFormat gives T. Other formats write no fmt.
		if (sf instanceof SimpleDateFormat) {
			resTag.attr("fmt", "D" + ((SimpleDateFormat) sf).toPattern().trim());
		} else if (sf instanceof DecimalFormat) {
			resTag.attr("fmt", ((DecimalFormat) sf).toPattern().trim());
		} else if (sf == TextFormat.getInstance()) {
			resTag.attr("fmt", "T");
		}

		if(cellGUIAttr.isPreviewContent()){
			// Background and style CSS are skipped when the cell's own row or column has zero
			// size. Cells without preview content get the cehide class instead.
			if(rep.getRowHeight(ce.getRow()) != 0 && rep.getColumnWidth(ce.getColumn()) != 0){
				HTMLWriterUtils.style_background2css(te, resTag, cellGUIAttr, new CellBackgroundDimension(ce, rep), repo);
			}
		}else{
			resTag.cls("cehide");
		}

		return resTag;
	}



}
