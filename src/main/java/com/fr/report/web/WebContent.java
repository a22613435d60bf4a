/*
 * Base web settings for a report view: event listeners and an array of tool bar managers, with XML
 * read/write and deep cloning. addListener keeps only listeners whose name appears in
 * supportedEvents, and subclasses extend that list to accept their own events. readXML clears both
 * collections in the attribute pass, then fills them from Listener and ToolBars children. writeXML
 * emits them in the same order.
 */
package com.fr.report.web;

import com.fr.base.ArrayUtils;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.web.event.Listener;

import java.util.ArrayList;
import java.util.List;

/**
 * Web content: listener settings and tool bars.
 */
public abstract class WebContent implements XMLable {
    public static final String EVENT_BEFORE_TO_PDF = "beforetopdf";
    public static final String EVENT_AFTER_TO_PDF = "aftertopdf";

    public static final String EVENT_BEFORE_TO_EXCEL = "beforetoexcel";
    public static final String EVENT_AFTER_TO_EXCEL = "aftertoexcel";

    public static final String EVETN_BEFORE_TO_WORD = "beforetoword";
    public static final String EVENT_AFTER_TO_WORD = "aftertoword";

    public static final String EVENT_BEFORE_PDF_PRINT = "beforepdfprint";
    public static final String EVENT_AFTER_PDF_PRINT = "afterpdfprint";
    public static final String EVENT_BEFORE_FLASH_PRINT = "beforeflashprint";
    public static final String EVENT_AFTER_FLASH_PRINT = "afterflashprint";
    public static final String EVENT_BEFORE_APPLET_PRINT = "beforeappletprint";
    public static final String EVENT_AFTER_APPLET_PRINT = "afterappletprint";

    public static final String EVENT_BEFORE_EMAIL = "beforeemail";
    public static final String EVENT_AFTER_EMAIL = "afteremail";


    /**
     * Created on the first accepted listener; null and empty both mean no listeners.
     */
    protected List listenerList;

    /**
     * Null when no ToolBars element was read; writeXML then writes no ToolBars element.
     */
    protected ToolBarManager[] managers;

    /**
     * Builds a fresh array on each call. EVENT_BEFORE_EMAIL and EVENT_AFTER_EMAIL are not in it,
     * so addListener drops listeners with those names here.
     */
    public String[] supportedEvents(){
        return new String[]{
            "startload",
            "afterload",
            EVENT_BEFORE_TO_PDF,
            EVENT_AFTER_TO_PDF,
            EVENT_BEFORE_TO_EXCEL,
            EVENT_AFTER_TO_EXCEL,
            EVETN_BEFORE_TO_WORD,
            EVENT_AFTER_TO_WORD,
            EVENT_BEFORE_PDF_PRINT,
            EVENT_AFTER_PDF_PRINT,
            EVENT_BEFORE_FLASH_PRINT,
            EVENT_AFTER_FLASH_PRINT,
            EVENT_BEFORE_APPLET_PRINT,
            EVENT_AFTER_APPLET_PRINT
        };
    }

    public int getListenerSize(){
        return this.listenerList==null ? 0 : this.listenerList.size();
    }

    /**
     * The index is not range-checked; an out-of-range index makes List.get throw.
     */
    public Listener getListener(int index){
        return this.listenerList==null ? null : (Listener)this.listenerList.get(index);
    }

    /**
     * A linear search finds the listener's name in the supported events with case-sensitive
     * equals. Only a match (i < len) appends it. A null or unknown name is silently ignored, and
     * duplicates are kept.
     */
    public void addListener(Listener listener){
        if (listener == null) return;

        String[] supportedEvents = supportedEvents();

        if (ArrayUtils.isEmpty(supportedEvents)){
            return;
        }

        int i=0;
        int len = supportedEvents.length;

        for (; i<len; i++){
            if (supportedEvents[i].equals(listener.getName())) break;
        }

        if (i < len){
            if (this.listenerList == null) {
                this.listenerList = new java.util.ArrayList();
            }
            this.listenerList.add(listener);
        }
    }

    /**
     * Empties the list but keeps the list object.
     */
    public void clearListeners(){
        if (this.listenerList != null) this.listenerList.clear();
    }

    /**
     * Returns the internal array itself, so changes to its elements affect this object.
     */
    public ToolBarManager[] getToolBarManagers() {
        return managers;
    }

    public void setToolBarManagers(ToolBarManager[] toolBarManagers) {
        this.managers = toolBarManagers;
    }

    /**
     * Resetting in the attribute pass lets a reused object start clean before children are read.
     * Subclasses call this first and then check their own child tags.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            this.managers = null;
            clearListeners();
        }

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Listener")) {
                Listener listener = new Listener();
                reader.readXMLObject(listener);
                addListener(listener);
            } else if (tagName.equals("ToolBars")) {
                final List managerList = new ArrayList();
                // Only ToolBarManager children inside ToolBars are read; other tags there are
                // skipped.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if ((reader.isChildNode()) && (reader.getTagName().equals(ToolBarManager.XML_TAG))) {
                            ToolBarManager manager = new ToolBarManager();
                            reader.readXMLObject(manager);
                            managerList.add(manager);
                        }
                    }
                });
                // An empty ToolBars element yields a zero-length array, not null, so writeXML
                // writes an empty ToolBars element back.
                this.managers = (ToolBarManager[]) managerList.toArray(new ToolBarManager[managerList.size()]);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        int i, len = getListenerSize();
        for (i=0; i<len; i++){
            getListener(i).writeXML(writer);
        }
        if (this.managers != null) {
            writer.startTAG("ToolBars");
            int count = this.managers == null ? 0 : this.managers.length;
            for (i = 0; i < count; i++) {
                this.managers[i].writeXML(writer);
            }
            writer.end();
        }
    }

    /**
     * Listeners and managers are each cloned into new containers, so the copy shares neither the
     * list nor the array with the original.
     */
    public Object clone() throws CloneNotSupportedException {
        WebContent wpt = (WebContent)super.clone();
        if (this.listenerList != null) {
            wpt.listenerList = new ArrayList();
            for (int i = 0, len = getListenerSize(); i < len; i++) {
                wpt.listenerList.add(getListener(i).clone());
            }
        }
        if (this.managers != null) {
            wpt.managers = new ToolBarManager[this.managers.length];
            for (int i = 0; i < this.managers.length; i++) {
                wpt.managers[i] = (ToolBarManager) this.managers[i].clone();
            }
        }

        return wpt;
    }
}
