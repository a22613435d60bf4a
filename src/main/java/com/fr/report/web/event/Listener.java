/*
 * Listener ties an event name, an optional target widget, a JavaScript action and a run-once flag
 * into one object. It stores that object as a Listener XML element, with attributes for the simple
 * fields and a JavaScript child for the action. createJSONConfig turns the same fields into a JSON
 * object, in which the action becomes a function taking one parameter e. equals and clone cover
 * all four fields, and clone gives the copy its own cloned action.
 */
package com.fr.report.web.event;

import com.fr.base.Nameable;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONFunction;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.json.JSONVariable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.js.JavaScript;
import com.fr.web.Repository;

import java.io.Serializable;

/**
 * 监听事件
 *
 */
public class Listener implements XMLReadable, Serializable, Nameable, Cloneable {
    public static final String XML_TAG = "Listener";
	private String targetWidget;
    private String eventName;
    /**
     * Defaults to false. writeXML emits the once attribute only when this is true, so an element
     * without that attribute reads back as false.
     */
    private boolean invokeOnce = false;
    private JavaScript action;

    public Listener() {
    }
    
    /**
     * Always false for this class.
     */
    public boolean isDefault() {
    	return false;
    }
    
    public Listener(String eventName) {
        this(eventName, null);
    }

    public Listener(String eventName, JavaScript action) {
        this(eventName, action, false);
    }

    public Listener(String eventName, JavaScript action, boolean invokeOnce) {
        this(null, eventName, action, invokeOnce);
    }

    public Listener(String targetWidget, String eventName, JavaScript action) {
        this(targetWidget, eventName, action, false);
    }

    /**
     * Every other constructor ends here with nulls or false for the omitted values. The event name
     * is stored through setName, so it is also the Nameable name.
     */
    public Listener(String targetWidget, String eventName, JavaScript action, boolean invokeOnce) {
        this.setTargetWidget(targetWidget);
        this.setName(eventName);
        this.setAction(action);
        this.setInvokeOnce(invokeOnce);
    }

    public String getTargetWidget() {
		return targetWidget;
	}

	public void setTargetWidget(String targetWidget) {
		this.targetWidget = targetWidget;
	}

	public String getName() {
        return eventName;
    }

    public void setName(String eventName) {
        this.eventName = eventName;
    }

    public boolean isInvokeOnce() {
        return invokeOnce;
    }

    public void setInvokeOnce(boolean invokeOnce) {
        this.invokeOnce = invokeOnce;
    }

    public JavaScript getAction() {
        return action;
    }

    public void setAction(JavaScript action) {
        this.action = action;
    }

    /**
     * 创建JSON配置
     *
     * @throws JSONException
     *             json 异常
     */
    public JSONObject createJSONConfig(Repository repository) throws JSONException {
        JSONObject json = new JSONObject();

        // The target key is added only for a non-blank target. It is wrapped in JSONVariable,
        // while eventName below goes in as a plain string.
        String targetWidget = this.getTargetWidget();
		if (StringUtils.isNotBlank(targetWidget)) {
        	json.put("target", new JSONVariable(targetWidget));
        }

        json.put("eventName", this.getName());
        json.put("once", this.isInvokeOnce());
        // The action must be set before this call because getAction() is dereferenced without a
        // check. Its createJS output becomes the body of a function with the single parameter e.
        json.put("action",
                new JSONFunction(new String[]{"e"}, this.getAction().createJS(repository)));
        return json;
    }

    /**
     * 读取监听
     *
     * @param reader 读取xml
     */
    public void readXML(XMLableReader reader) {
        // Each attribute is applied only when present, so a missing attribute leaves the current
        // field value in place.
        if (reader.isAttr()) {
        	String target;
            if ((target = reader.getAttr("target")) != null) {
            	this.setTargetWidget(target);
            }
        	
            String event;
            if ((event = reader.getAttr("event")) != null) {
                this.setName(event);
            }

            String invokerOnce;
            if ((invokerOnce = reader.getAttr("once")) != null) {
                // Boolean.valueOf yields true only for "true" in any letter case; any other text
                // sets the flag to false.
                this.setInvokeOnce(Boolean.valueOf(invokerOnce).booleanValue());
            }
        }
        if (reader.isChildNode()) {
            // Only a child element named JavaScript is read; other child elements are ignored.
            if (reader.getTagName().equals("JavaScript")) {
                this.setAction(ReportXMLUtils.readJavaScript(reader));
            }
        }
    }

    /**
     * 输出xml
     *
     * @param writer 输出的xml
     */
    public void writeXML(XMLPrintWriter writer) {
    	// This mirrors readXML. target and event are written only when non-blank, once only when
    	// true, and the action only when non-null, as a JavaScript child element.
    	writer.startTAG(XML_TAG);
    	
    	if (StringUtils.isNotBlank(this.getTargetWidget())) {
    		writer.attr("target", this.getTargetWidget());
    	}
    	
        if (StringUtils.isNotBlank(this.getName())) {
            writer.attr("event", this.getName());
        }

        if (this.isInvokeOnce()) {
            writer.attr("once", this.isInvokeOnce());
        }

        if (this.getAction() != null) {
            ReportXMLUtils.writeXMLable(writer, this.getAction(), "JavaScript");
        }

        writer.end();
    }

    public String toString() {
        // Returns an empty string when there is no action. Otherwise it returns the event name, a
        // colon and the action's class name, so a click listener gives "click:" followed by the
        // fully qualified class name.
        return this.action == null ? "" : new StringBuffer().append(eventName).append(":").append(
                this.action.getClass().getName()).toString();
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Listener)) {
            return false;
        } else {
            // All four fields take part. ComparatorUtils is used so that two null targets, names
            // or actions count as equal.
            return ComparatorUtils.equals(this.getTargetWidget(), ((Listener) obj).getTargetWidget()) 
            		&& ComparatorUtils.equals(this.getName(), ((Listener) obj).getName())
                    && ComparatorUtils.equals(this.getAction(), ((Listener) obj).getAction())
                    && this.isInvokeOnce() == ((Listener) obj).isInvokeOnce();
        }
    }

    /**
     * super.clone copies the fields shallowly, so the strings are shared. The action is cloned so
     * that changing the copy's action does not alter the original.
     */
    public Object clone() throws CloneNotSupportedException {
        Listener listener = (Listener) super.clone();
        if (action != null) {
            listener.action = (JavaScript) action.clone();
        }
        return listener;
    }
}
