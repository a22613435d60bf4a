package com.fr.cell.event;

import java.util.EventListener;

/**
 * Listens to the selection changes of a ReportPane.
 */
public interface GridSelectionChangeListener extends EventListener {

	void gridSelectionChanged(GridSelectionChangeEvent evt);
}
