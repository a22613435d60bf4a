package com.fr.cell.undo;

import com.fr.base.FRContext;
import com.fr.cell.GridSelection;
import com.fr.cell.ReportPane;
import com.fr.report.TemplateReport;
import com.fr.report.TemplateWorkBook;

import java.util.logging.Level;

/**
 * A snapshot of the report a ReportPane edits, with its selection. applyState puts the snapshot
 * back; ReportPane.undoRecord pairs two states in an UndoStateEdit. A subclass of ReportPane
 * returns one from createUndoState to have undo.
 */
public class UndoState {
	private ReportPane reportPane;
	private int reportIndex = -1;
	private TemplateReport report;
	private GridSelection gridSelection;

	/**
	 * Copies the pane's editing report and selection as they are now.
	 */
	public UndoState(ReportPane reportPane) {
		this.reportPane = reportPane;
		TemplateReport editing = reportPane.getEditingReport();
		try {
			if (editing != null) {
				this.report = (TemplateReport) editing.clone();
				TemplateWorkBook book = reportPane.getTemplate();
				if (book != null) {
					this.reportIndex = book.getReportIndex(editing);
				}
			}
			this.gridSelection = (GridSelection) reportPane.getGridSelection().clone();
		} catch (CloneNotSupportedException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	public ReportPane getReportPane() {
		return reportPane;
	}

	/**
	 * Puts a copy of the snapshot in place of the pane's editing report (also in its template)
	 * and restores the selection; this becomes the pane's current undo state.
	 */
	public void applyState() {
		if (report == null) {
			return;
		}
		try {
			TemplateReport restored = (TemplateReport) report.clone();
			TemplateWorkBook book = reportPane.getTemplate();
			if (book != null && reportIndex >= 0 && reportIndex < book.getReportCount()) {
				book.setReport(reportIndex, restored);
			}
			reportPane.setEditingReport(restored);
			if (gridSelection != null) {
				reportPane.setGridSelection((GridSelection) gridSelection.clone());
			}
		} catch (CloneNotSupportedException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return;
		}
		reportPane.setUndoState(this);
		reportPane.fireGridSelectionChanged();
		reportPane.repaint();
	}
}
