package com.fr.cell.event;

import java.util.EventObject;

/**
 * Tells that the data of the report a ReportPane (its source) edits has changed.
 */
public class ReportDataChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public ReportDataChangeEvent(Object source) {
		super(source);
	}
}
