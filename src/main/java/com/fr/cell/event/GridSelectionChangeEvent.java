package com.fr.cell.event;

import java.util.EventObject;

/**
 * Tells that the selection of a ReportPane (its source) has changed.
 */
public class GridSelectionChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public GridSelectionChangeEvent(Object source) {
		super(source);
	}
}
