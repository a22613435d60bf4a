package com.fr.web.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONException;
import com.fr.report.FloatElement;
import com.fr.report.ReportPage;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;

import java.util.Iterator;
import java.util.logging.Level;

/**
 * 把一页报表转成HTML, 写进给定的标签里: 有冻结行列时分成四块(HTMLWriter.writeFrozenContent),
 * 否则是一个表格, 再加上绝对定位的悬浮元素.
 */
public class HTMLConverter {
	private ReportPage reportPage;
	private CellHtmlWriter cellHtmlWriter;
	private ColumnRow frozenColumnRow;
	private Repository repository;
	private Tag parentTag;
	private boolean selectedSheet;

	/**
	 * @param reportPage 要转换的页
	 * @param cellHtmlWriter 单元格的写法
	 * @param frozenColumnRow 冻结到的行列, null为不冻结
	 * @param repository 仓库
	 * @param parentTag 转换结果写进这个标签
	 * @param selectedSheet 是否是当前显示的sheet
	 */
	public HTMLConverter(ReportPage reportPage, CellHtmlWriter cellHtmlWriter, ColumnRow frozenColumnRow,
			Repository repository, Tag parentTag, boolean selectedSheet) {
		this.reportPage = reportPage;
		this.cellHtmlWriter = cellHtmlWriter;
		this.frozenColumnRow = frozenColumnRow;
		this.repository = repository;
		this.parentTag = parentTag;
		this.selectedSheet = selectedSheet;
	}

	public boolean isSelectedSheet() {
		return this.selectedSheet;
	}

	/**
	 * 写HTML的方式, 子类可以换.
	 */
	protected HTMLWriter createHTMLWriterCase() {
		return HTMLWriter.getInstance();
	}

	public void convert() {
		if (this.reportPage == null) {
			return;
		}
		HTMLWriter htmlWriter = this.createHTMLWriterCase();
		int index = this.pageIndex();
		if (this.frozenColumnRow != null && (this.frozenColumnRow.getColumn() > 0 || this.frozenColumnRow.getRow() > 0)) {
			htmlWriter.writeFrozenContent(this.parentTag, this.reportPage, this.frozenColumnRow, index,
					this.cellHtmlWriter, this.repository);
			return;
		}
		Tag table = htmlWriter.writeJSReport(this.reportPage, index, this.cellHtmlWriter, this.repository);
		Iterator floatIterator = this.reportPage.floatIterator();
		if (floatIterator == null || !floatIterator.hasNext()) {
			this.parentTag.sub(table);
			return;
		}
		Tag content = new Tag("div").css("position", "relative");
		content.sub(table);
		while (floatIterator.hasNext()) {
			Object next = floatIterator.next();
			if (next instanceof FloatElement) {
				content.sub(this.floatElement2Tag((FloatElement) next));
			}
		}
		this.parentTag.sub(content);
	}

	/**
	 * 页在报表会话中所属报表的序号, 不知道时为0.
	 */
	private int pageIndex() {
		SessionIDInfor sessionIDInfor = this.repository == null ? null : this.repository.getSessionIDInfor();
		if (sessionIDInfor == null) {
			return 0;
		}
		try {
			return Math.max(sessionIDInfor.getPageOwnerIndex(this.reportPage), 0);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private Tag floatElement2Tag(FloatElement fe) {
		int left = fe.getLeftDistance();
		for (int c = 0; c < fe.getColumn(); c++) {
			left += this.reportPage.getColumnWidth(c);
		}
		int top = fe.getTopDistance();
		for (int r = 0; r < fe.getRow(); r++) {
			top += this.reportPage.getRowHeight(r);
		}
		Tag div = new Tag("div").css("position", "absolute").css("overflow", "hidden")
				.css("left", left + "px").css("top", top + "px")
				.css("width", (fe.getSize().width + 1) + "px").css("height", (fe.getSize().height + 1) + "px");
		NameJavaScriptGroup jsGroup = fe.getNameHyperlinkGroup();
		if (jsGroup != null && jsGroup.size() > 0) {
			try {
				div.attr("onclick", "FR.doHyperlink(event||window.event," + HTMLWriterUtils.writeJSLinkContent(jsGroup, this.repository) + ")");
				div.css("cursor", "pointer");
			} catch (JSONException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
		div.sub(fe.toTag(this.repository));
		return div;
	}
}
