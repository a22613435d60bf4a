package com.fr.report;

import com.fr.base.Style;
import com.fr.base.core.ComparatorUtils;

/**
 * A result sheet as posted back by the web editor: its cells carry the values and styles the
 * user changed, to be laid onto the sheet kept in the session.
 */
public class EditResultWorkSheet extends RWorkSheet {
    private static final long serialVersionUID = -1736401859183642218L;

    protected CellElement createDefaultCellElementCase() {
        return new EditCellELement();
    }

    /**
     * A posted cell; it knows whether a value and a style were posted at all.
     */
    public static class EditCellELement extends DefaultCellElement {
        private static final long serialVersionUID = 2907395734286610348L;

        private boolean valuePosted = false;
        private boolean stylePosted = false;

        public EditCellELement() {
        }

        public void setValue(Object value) {
            super.setValue(value);
            valuePosted = true;
        }

        public void setStyle(Style style) {
            super.setStyle(style);
            stylePosted = true;
        }

        /**
         * Lays this cell's posted value and style onto the session's cell at the same place, where
         * they differ; when the session sheet has no cell there, this cell's copy is added.
         *
         * @param cellElement the session sheet's cell at this cell's position, or null
         * @param report the session sheet
         */
        public void checkDirtyValueAndStyle(CellElement cellElement, Report report) {
            if (cellElement == null) {
                if (report == null || (!valuePosted && !stylePosted)) {
                    return;
                }
                DefaultCellElement ce = new DefaultCellElement(getColumn(), getRow(),
                        getColumnSpan(), getRowSpan(), valuePosted ? getValue() : null);
                if (stylePosted) {
                    ce.setStyle(getStyle());
                }
                report.addCellElement(ce);
                return;
            }
            if (valuePosted && !ComparatorUtils.equals(cellElement.getValue(), getValue())) {
                cellElement.setValue(getValue());
            }
            if (stylePosted && !ComparatorUtils.equals(cellElement.getStyle(), getStyle())) {
                cellElement.setStyle(getStyle());
            }
        }
    }
}
