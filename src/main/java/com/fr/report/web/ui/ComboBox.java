/*
 * ComboBox is an editable drop-down whose options come from a Dictionary evaluated on each
 * request. The options can be narrowed by a case-insensitive filter taken from the request's
 * filter parameter. createJSONConfig marks the box as remote-mode and adds the editable flag and
 * any dependences. readXML accepts three tag names for the dictionary, while writeXML always
 * writes Dictionary.
 */
package com.fr.report.web.ui;

import com.fr.base.ArrayUtils;
import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.web.Repository;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;
import com.fr.web.core.service.WidgetService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

public class ComboBox extends WriteAbleRepeatEditor {

	private Dictionary mvList;

	/**
	 * 返回xtype，为combo。
	 * 
	 * @return 返回组合框xtype。
	 */
	public String getXType() {
		return "combo";
	}

	/**
	 * 设置Dictionary。
	 * 
	 * @param mvList
	 * 
	 */
	public void setDictionary(Dictionary mvList) {
		this.mvList = mvList;
	}

	/**
	 * 返回Dictionary。
	 * 
	 * @return 组合框Dictionary。
	 */
	public Dictionary getDictionary() {
		return this.mvList;
	}

	/**
	 * 获取依赖。
	 * 
	 * @return 组合框依赖
	 */
	public String[] dependence() {
		// An empty array when there is no dictionary.
		return this.mvList == null ? new String[0] : mvList.getDependence();
	}

	/**
	 * 描述：组织Cell传过来的数据，返回Json。
	 * 
	 * @param sessionIDInfor
	 *            :sessionID。
	 * @param cal
	 *            :计算器。
	 * @param req
	 *            ：request的内容。
	 * @return JSONArray ：组合框中内容。
	 * @throws Exception
	 *             ：抛出的异常。
	 */
	public JSONArray createJSONData(SessionIDInfor sessionIDInfor, Calculator cal, HttpServletRequest req)
			throws Exception {

		JSONArray jsonArray = super.createJSONData(sessionIDInfor, cal, req);

		if (this.mvList == null) {
			return jsonArray;
		}

		// The session parameters and the request's dependence value are pushed onto the caller's
		// calculator before evaluating, and they are not popped afterward.
		cal.pushNameSpace(ParameterMapNameSpace.create(sessionIDInfor.getParameterMap4Execute()));
		cal.pushNameSpace(new WidgetService.DependenceNameSpace(WebUtils.getHTTPRequestParameter(req, "dependence")));
		// A null filter disables filtering, so every entry is considered.
		String option = WebUtils.getHTTPRequestParameter(req, "filter");
		mvList.reset();
		Iterator it = mvList.entrys(cal);
		List history = new ArrayList();
		while (it.hasNext()) {
			Dictionary.MV mv = (Dictionary.MV) it.next();
			String model = WidgetService.toJSONString(mv.getModel(), req);
			String view = WidgetService.toJSONString(mv.getView(), req);

			// An entry is kept when the filter appears, ignoring letter case, in either the model
			// or the view. With filter "ab", model "XAB1" is kept, while model "1" with view "cd"
			// is skipped. Filtering happens before the empty-view check.
			if ((option != null)
					&& ((model.toUpperCase().indexOf(option.toUpperCase()) == -1) && (view.toUpperCase().indexOf(
							option.toUpperCase()) == -1))) {
				continue;
			}

			if (StringUtils.isNotEmpty(view)) {
				// With removeRepeat on, an entry equal to one already emitted is dropped, using
				// Dictionary.MV equality.
				if (this.isRemoveRepeat()) {
					if (!history.contains(mv)) {
						jsonArray.put((new JSONObject()).put("value", model).put("text", view));
						history.add(mv);
					}
				} else {
					jsonArray.put((new JSONObject()).put("value", model).put("text", view));
				}
			}
		}
		return jsonArray;
	}

	/**
	 * 描述：生成组合框的配置属性。
	 * 
	 * @param value
	 *            ：组合框内容。
	 * @param repository
	 *  ：资源。
	 * @return JSONObject ：组合框的属性配置内容。
	 * @throws JSONException
	 *             ：抛出的异常。
	 */
	public JSONObject createJSONConfig(Object value, Repository repository) throws JSONException {
		JSONObject json = super.createJSONConfig(value, repository);

		// A JSONException from these two puts is logged as a warning and does not stop the rest of
		// the config from being built.
		try {
			json.put("editable", isEditable()).put("autoMode", true);
		} catch (JSONException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}

		// mode is always set to remote.
		json.put("mode", "remote");

		String[] d = dependence();
		if (!ArrayUtils.isEmpty(d)) {
			json.put("dependence", d);
		}

		return json;
	}

	/**
	 * 描述：读组合框的xml内容。
	 * 
	 * @param reader
	 *            ：xml文件读取流。
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			// Dictionary, MVList and Dict all read the same way. Since writeXML writes only
			// Dictionary, the other two names are only ever read.
			if (name.equals("Dictionary") || name.equals("MVList")) {
				this.mvList = DataXMLUtils.readXMLDictionary(reader);
			} else if ("Dict".equals(name)) {
				this.mvList = DataXMLUtils.readXMLDictionary(reader);
			}
		}
	}

	/**
	 * 描述：写组合框的xml内容。
	 * 
	 * @param writer
	 *            ：xml文件写入流。
	 */
	public void writeXML(XMLPrintWriter writer) {

		super.writeXML(writer);

		if (this.mvList != null) {
			ReportXMLUtils.writeXMLable(writer, this.mvList, "Dictionary");
		}
	}

	/**
	 * 描述：判断属性是否相等。
	 * 
	 * @param obj
	 *            ：判断的对象。
	 */
	public boolean equals(Object obj) {
		return obj instanceof ComboBox && super.equals(obj)
				&& ComparatorUtils.equals(this.mvList, ((ComboBox) obj).mvList);
	}

	/**
	 * The dictionary is cloned so that the copy's options are independent of the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		ComboBox checkBoxGroup = (ComboBox) super.clone();
		if (this.mvList != null) {
			checkBoxGroup.mvList = (Dictionary) mvList.clone();
		}

		return checkBoxGroup;
	}
}
