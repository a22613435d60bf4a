/*
 * A toolbar button whose click script calls appendReportRC on the report content panel with a
 * configurable count. The button label joins the localized "Add" and "Record" texts, and the count
 * is saved as an optional Count XML child.
 */
package com.fr.report.web.ui.impl.write;

import com.fr.base.Inter;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.web.ui.IconManager;
import com.fr.report.web.ui.ToolBarButton;
import com.fr.report.web.ui.WebContentUtils;
import com.fr.web.Repository;

public class AppendColumnRow extends ToolBarButton {
    /**
     * Number passed to appendReportRC. The default of 1 is left out of the XML, so an object read
     * without a Count tag keeps 1.
     */
    private int count = 1;

    public AppendColumnRow() {

        super(Inter.getLocText("Add") + Inter.getLocText("Record"), IconManager.APPENDCOLUMN.getName());
    }

    public int getCount() {
        return count;
    }

    public void setCount(int c) {
        count = c;
    }

    /**
     * 执行的操作
     */
    protected String clickAction(com.fr.web.Repository repository) {
        // With count 3 this produces the content-panel expression from WebContentUtils followed by
        // .appendReportRC(3).
        return (new StringBuffer()).append(WebContentUtils.getContentPanel(repository)).append(".appendReportRC(").append(count).append(")").toString();
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Only a non-default count is written, which keeps the XML minimal for the common case.
        if (count == 1) {
            return;
        }

        writer.startTAG("Count").textNode(String.valueOf(count)).end();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        String value;
        if (reader.isChildNode()) {
            String childName = reader.getTagName();
            if (childName.equals("Count")) {
                if ((value = reader.getElementValue()) != null) {
                    // A null element value leaves count unchanged. Non-integer text makes
                    // Integer.valueOf throw NumberFormatException.
                    this.setCount(Integer.valueOf(value));
                }
            }
        }
    }

}
