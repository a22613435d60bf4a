/*
 * Describes a toolbar holding an ordered list of child widgets, a default flag, and an optional
 * background. createJSONConfig sends the disabled state, each child's config in list order under
 * "items", and a "toolbarbg" value only when the toolbar is not default. writeXML emits a ToolBar
 * element with one Widget element per child, plus IsDefault and Background only when the toolbar
 * is not default. readXML clears the list at the attribute stage and then appends each Widget
 * child it meets. clone copies the children and the background one by one.
 */
package com.fr.report.web.ui;

import com.fr.base.background.Background;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.web.Repository;
import com.fr.web.core.HTMLWriterUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 工具栏
 * 
 */
public class ToolBar extends Widget {
	
	/**
	 * Starts as an empty list; the accessors still guard against null.
	 */
	protected List widgets = new ArrayList();
	
	/**
	 * While true, no background is sent or written.
	 */
	private boolean isDefault = true;
	private Background bg = null;
	
	public ToolBar(){
		
	}
	
	public ToolBar(Widget[] widgets){
		// A null array leaves the toolbar empty; otherwise the widgets are added in array order.
		if(widgets != null)
			this.widgets.addAll(Arrays.asList(widgets));
	}
	
	public String getXType() {
		return "toolbar";
	}

    public boolean isEditor() {
        return false;
    }

	public String[] supportedEvents() {
		return new String[] {};
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	
	public Background getBackground() {
    	return bg;
    }
    
    public void setBackground(Background bg) {
    	this.bg = bg;
    }

	public int getWidgetSize() {
		return widgets == null ? 0 : widgets.size();
	}

	public Widget getWidget(int index) {
		// The index is not checked, so an out-of-range index throws from the list.
		return (Widget) widgets.get(index);
	}

	public void addWidget(Widget widget) {
		if (widgets == null) {
			widgets = new ArrayList();
		}
		
		widgets.add(widget);
	}

	public Widget removeWidget(int index) {
		// An index at or beyond the size returns null instead of throwing.
		if (widgets == null || widgets.size() <= index) {
			return null;
		}
		
		return (Widget) widgets.remove(index);
	}

	public void clearWidgets() {
		if (widgets != null) {
			widgets.clear();
		}
	}
	
	public JSONObject createJSONConfig(Repository repo) throws JSONException {
		return createJSONConfig(null, repo);
	}

	public JSONObject createJSONConfig(Object model, Repository repo) throws JSONException {
		JSONObject jsonObject = super.createJSONConfig(model, repo);

        // Sent as the string "true" or "false", not as a JSON boolean.
        jsonObject.put("disabled", isDisabled() ? "true" : "false");

        jsonObject.put("items", createJSONComponents(repo));

        // A non-default toolbar sends the serialized background, or "none" when bg is null.
        if (!isDefault) {
        	if (bg != null) {
        		jsonObject.put("toolbarbg", HTMLWriterUtils.jsonBackground(bg, repo));
        	} else {
        		jsonObject.put("toolbarbg", "none");
        	}
        }
        
        return jsonObject;
	}
	
	private JSONArray createJSONComponents(Repository repo) throws JSONException {
	    JSONArray jsonArray = new JSONArray();

	    // Each child's config is built with a null model, in list order, reading the field
	    // directly.
	    for (int i = 0, len = widgets.size(); i < len; i++) {
	    	Widget wg = (Widget) widgets.get(i);
	        jsonArray.put(wg.createJSONConfig(null, repo));
	    }

	    return jsonArray;
	}	

	/**
	 * Write xml
	 */
	public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ToolBar");
		// Children are written in list order, so readXML rebuilds them in the same order.
		for (int i = 0, len = getWidgetSize(); i < len; i++) {
			ReportXMLUtils.writeXMLable(writer, getWidget(i), "Widget");
		}
		// IsDefault is written only when it is false, so a missing element leaves the flag true on
		// reading.
		if(!isDefault()){
			writer.startTAG("IsDefault").textNode(isDefault + "").end();
			if (bg != null) {
				BaseXMLUtils.writeBackground(writer, bg);
			}
		}
		writer.end();
	}

	/**
	 * Read xml
	 */
	public void readXML(XMLableReader reader) {
	    // Clearing here means the list ends up holding only the Widget children read after the
	    // attributes.
	    if (reader.isAttr()) {
	        clearWidgets();
	    }
	    
	    if (reader.isChildNode()) {
            String tagName = reader.getTagName();
    		if (tagName.equals("Widget")) {
    			addWidget(ReportXMLUtils.readWidget(reader));
    		} else if ("Background".equals(tagName)) {
                setBackground(BaseXMLUtils.readBackground(reader));
    		} else if ("IsDefault".equals(tagName)) {
    			String attrStr = null;
                // Missing text leaves the flag unchanged; any text other than "true", in any case,
                // sets it to false.
                if ((attrStr = reader.getElementValue()) != null) {
    			   setDefault(Boolean.valueOf(attrStr).booleanValue());
    			}
    		}
	    }	
	}

	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof ToolBar)) {
			return false;
		}
		
		ToolBar tool = (ToolBar) obj;
		// The widget lists are compared as lists, so the same children in another order are not
		// equal.
		return super.equals(obj)
		    && ComparatorUtils.equals(this.widgets, tool.widgets) 
			&& this.isDefault == tool.isDefault
			&& ComparatorUtils.equals(bg, tool.bg);
	}

	public Object clone() throws CloneNotSupportedException {
		ToolBar tool = (ToolBar) super.clone();

		if (this.widgets != null) {
			// Each child is cloned into a new list, so changes to the copy's widgets do not reach
			// this toolbar.
			tool.widgets = new ArrayList(this.widgets.size());
			for (int i = 0, size = this.widgets.size(); i < size; i++) {
				tool.widgets.add(((Widget) this.widgets.get(i)).clone());
			}
		}
		
        if(this.bg != null){
            tool.bg = (Background)this.bg.clone();
        }

		return tool;
	}
}
