package com.fr.cell.event;

import java.util.EventListener;

/**
 * Listens to the data changes of the report a ReportPane edits.
 */
public interface ReportDataChangeListener extends EventListener {

	void reportDataChanged(ReportDataChangeEvent evt);
}
