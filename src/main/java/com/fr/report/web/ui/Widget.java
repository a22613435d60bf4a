package com.fr.report.web.ui;

import com.fr.base.ArrayUtils;
import com.fr.base.StringUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;
import com.fr.report.web.event.Listener;
import com.fr.web.Repository;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import java.util.ArrayList;
import java.util.List;

/**
 * 网页中的控件: 单元格的编辑器、工具栏按钮、参数界面和表单的组件.
 * 在网页中以JSON配置生成, 数据从WidgetService取.
 */
public abstract class Widget implements XMLable {
	public static final String AFTERINIT = "afterinit";

	protected String widgetName;
	private boolean disabled = false;
	private boolean invisible = false;
	protected List listenerList;

	/**
	 * 客户端控件的类型.
	 */
	public abstract String getXType();

	/**
	 * 是否是编辑器(可以修改单元格的值).
	 */
	public abstract boolean isEditor();

	public String getWidgetName() {
		return this.widgetName;
	}

	public void setWidgetName(String widgetName) {
		this.widgetName = widgetName;
	}

	public boolean isDisabled() {
		return this.disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isInvisible() {
		return this.invisible;
	}

	public void setInvisible(boolean invisible) {
		this.invisible = invisible;
	}

	/**
	 * 可以添加事件的事件名, 子类扩展; addListener丢弃事件名不在其中的事件.
	 */
	public String[] supportedEvents() {
		return new String[]{AFTERINIT};
	}

	/**
	 * 控件数据依赖的其它控件的名字.
	 */
	public String[] dependence() {
		return new String[0];
	}

	public int getListenerSize() {
		return this.listenerList == null ? 0 : this.listenerList.size();
	}

	public Listener getListener(int index) {
		return this.listenerList == null ? null : (Listener) this.listenerList.get(index);
	}

	public void addListener(Listener listener) {
		if (listener == null) {
			return;
		}
		String[] supportedEvents = supportedEvents();
		if (ArrayUtils.isEmpty(supportedEvents)) {
			return;
		}
		for (int i = 0; i < supportedEvents.length; i++) {
			if (supportedEvents[i].equals(listener.getName())) {
				if (this.listenerList == null) {
					this.listenerList = new ArrayList();
				}
				this.listenerList.add(listener);
				return;
			}
		}
	}

	/**
	 * 网页中控件的事件(用户加的事件), 子类可以加上自己生成的事件.
	 */
	public Listener[] createListeners(Repository repository) {
		if (this.listenerList == null) {
			return new Listener[0];
		}
		return (Listener[]) this.listenerList.toArray(new Listener[this.listenerList.size()]);
	}

	public void clearListeners() {
		if (this.listenerList != null) {
			this.listenerList.clear();
		}
	}

	/**
	 * 生成客户端控件的配置.
	 *
	 * @param value 控件的值
	 */
	public JSONObject createJSONConfig(Object value, Repository repository) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("type", this.getXType());
		if (StringUtils.isNotBlank(this.widgetName)) {
			json.put("widgetName", this.widgetName);
		}
		if (this.disabled) {
			json.put("disabled", true);
		}
		if (this.invisible) {
			json.put("invisible", true);
		}
		Listener[] listeners = this.createListeners(repository);
		if (listeners.length > 0) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < listeners.length; i++) {
				if (listeners[i].getAction() != null) {
					array.put(listeners[i].createJSONConfig(repository));
				}
			}
			json.put("listeners", array);
		}
		return json;
	}

	/**
	 * 控件的数据(如下拉框的选项), 由WidgetService按需取.
	 */
	public JSONArray createJSONData(SessionIDInfor sessionIDInfor, Calculator calculator, HttpServletRequest req) throws Exception {
		return new JSONArray();
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			clearListeners();
		}
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("WidgetName".equals(tagName)) {
				String name = reader.getAttr("name");
				this.setWidgetName(name != null ? name : reader.getElementValue());
			} else if ("WidgetAttr".equals(tagName)) {
				this.disabled = Boolean.valueOf(reader.getAttr("disabled")).booleanValue();
				this.invisible = Boolean.valueOf(reader.getAttr("invisible")).booleanValue();
			} else if (Listener.XML_TAG.equals(tagName)) {
				Listener listener = new Listener();
				reader.readXMLObject(listener);
				this.addListener(listener);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (StringUtils.isNotBlank(this.widgetName)) {
			writer.startTAG("WidgetName").attr("name", this.widgetName).end();
		}
		if (this.disabled || this.invisible) {
			writer.startTAG("WidgetAttr");
			if (this.disabled) {
				writer.attr("disabled", true);
			}
			if (this.invisible) {
				writer.attr("invisible", true);
			}
			writer.end();
		}
		for (int i = 0; this.listenerList != null && i < this.listenerList.size(); i++) {
			((Listener) this.listenerList.get(i)).writeXML(writer);
		}
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Widget)) {
			return false;
		}
		Widget other = (Widget) obj;
		return ComparatorUtils.equals(this.widgetName, other.widgetName)
				&& this.disabled == other.disabled && this.invisible == other.invisible
				&& ComparatorUtils.equals(this.listenerList == null ? new ArrayList() : this.listenerList,
						other.listenerList == null ? new ArrayList() : other.listenerList);
	}

	public String toString() {
		return this.widgetName == null ? this.getXType() : this.widgetName;
	}

	public Object clone() throws CloneNotSupportedException {
		Widget cloned = (Widget) super.clone();
		if (this.listenerList != null) {
			cloned.listenerList = new ArrayList();
			for (int i = 0; i < this.listenerList.size(); i++) {
				cloned.listenerList.add(((Listener) this.listenerList.get(i)).clone());
			}
		}
		return cloned;
	}
}
