/*
 * Preview page writer that, unlike its parent, renders tree node toggle buttons as widget configs
 * on the td and records their child indexes.
 */
package com.fr.web.core.chwriter;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.json.JSONException;
import com.fr.report.CellElement;
import com.fr.report.web.ui.impl.form.TreeNodeToogleButton;
import com.fr.web.Repository;

import java.util.logging.Level;

public class ViewCellWriter extends PageCellWriter {

	public ViewCellWriter(Repository repo, int reportIndex) {
		super(repo, reportIndex, false);
	}

	/**
	 * Returns true for any tree toggle button, even if building the config fails, so no text is
	 * written for it. Other cells return false and render normally. fType is passed as null.
	 */
	protected boolean dealWithTreeNodeButton(CellElement ce, Object value) {
		if (ce.getWidget() instanceof TreeNodeToogleButton) {
			try {
				resTag.attr("width", cellWidth + "");
				resTag.attr("height", cellHeight + "");
				resTag.attr("widget", widget2Config(ce.getWidget(), value, ColumnRow.valueOf(ce.getColumn(), ce.getRow()), ce, reportIndex, null));
				 dealWithTreeNodeSonList((TreeNodeToogleButton) ce.getWidget());
			} catch (JSONException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
			return true;
		} else {
			return false;
		}


	}

}
