/*
 * Converts a report page to HTML exactly as its parent does, except that each conversion gets a
 * new tree-aware writer, which hides the rows and columns a tree marks as collapsed.
 */
package com.fr.web.core;

import com.fr.base.ColumnRow;
import com.fr.base.core.html.Tag;
import com.fr.report.ReportPage;
import com.fr.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;

public class TreeHTMLConverter extends HTMLConverter {
	
	public TreeHTMLConverter(ReportPage reportPage, CellHtmlWriter cellHandler,
			ColumnRow start, Repository repos, Tag table,
			boolean isSelectedSheet) {
		super(reportPage, cellHandler, start, repos, table, isSelectedSheet);
	}
	
	protected HTMLWriter createHTMLWriterCase(){
		return TreeHTMLWriter.getInstance();
	}

}
