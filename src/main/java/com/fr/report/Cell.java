package com.fr.report;

/**
 * A cell as placed on a report page, as given by the page iterators.
 */
public interface Cell extends CellElement {
}
