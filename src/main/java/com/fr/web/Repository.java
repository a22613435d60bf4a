package com.fr.web;

import com.fr.base.CodeUtils;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONObject;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;

import javax.servlet.http.HttpServletRequest;
import java.awt.Image;
import java.util.Map;

/**
 * 一次网页请求的仓库: 请求、报表会话和由它们得出的地址、模板变量、图片附件.
 */
public class Repository {
	private HttpServletRequest req;
	private SessionIDInfor sessionIDInfor;
	private Browser browser;

	public Repository(HttpServletRequest req, SessionIDInfor sessionIDInfor) {
		this.req = req;
		this.sessionIDInfor = sessionIDInfor;
	}

	public HttpServletRequest getHttpServletRequest() {
		return this.req;
	}

	public SessionIDInfor getSessionIDInfor() {
		return this.sessionIDInfor;
	}

	public Browser getBrowser() {
		if (this.browser == null) {
			this.browser = Browser.resolve(this.req);
		}
		return this.browser;
	}

	public String getServletURL() {
		return WebUtils.createServletURL(this.req);
	}

	/**
	 * 模板用的变量: 服务器地址、servlet地址等, 有报表会话时还有sessionID.
	 */
	public Map checkoutTplContext() {
		Map map = WebUtils.createTemplateMap(this.req);
		if (this.sessionIDInfor != null) {
			map.put("sessionID", this.sessionIDInfor.getSessionID());
		}
		return map;
	}

	/**
	 * 是否显示参数界面: 请求参数__pi__, 没有时显示.
	 */
	public boolean isShowParameterPanel() {
		String pi = WebUtils.getHTTPRequestParameter(this.req, "__pi__");
		return pi == null || Boolean.valueOf(pi).booleanValue();
	}

	/**
	 * 是否需要工具栏: 请求参数__showtoolbar__, 没有时需要.
	 */
	public boolean isNeedToolbar() {
		String show = WebUtils.getHTTPRequestParameter(this.req, "__showtoolbar__");
		return show == null || Boolean.valueOf(show).booleanValue();
	}

	/**
	 * 报表路径, 超链接里用.
	 */
	public String checkoutReportletPath(String path) {
		return path;
	}

	/**
	 * 当前登录的用户, 没有登录时为null.
	 */
	public Authentication getCurrentAuthentication() {
		return AuthenticationFactory.extractAuthentication(this.req);
	}

	/**
	 * 把图片存为附件, 返回它的地址.
	 */
	public String checkoutImage(Image image) {
		String id = this.sessionIDInfor != null ? this.sessionIDInfor.addReportPageImage(image)
				: com.fr.web.core.service.AttachmentService.addAttachment(image).getID();
		return new StringBuffer().append(this.getServletURL()).append("?op=attach_image&id=").append(id).toString();
	}

	public Tag checkoutImageTag(Image image, int width, int height) {
		return new Tag("img").attr("src", this.checkoutImage(image))
				.attr("width", String.valueOf(width)).attr("height", String.valueOf(height));
	}

	public void writeTagBackground(Tag tag, Image image) {
		this.writeTagBackground(tag, image, false);
	}

	/**
	 * 图片作为标签的背景.
	 */
	public void writeTagBackground(Tag tag, Image image, boolean needCompress) {
		if (image == null) {
			return;
		}
		tag.css("background-image", new StringBuffer().append("url(").append(this.checkoutImage(image)).append(")").toString());
		if (needCompress) {
			tag.css("background-size", "100% 100%");
		}
	}

	/**
	 * 控件取数据的地址: op=widget, 控件的位置和表单的类型.
	 */
	public String checkoutWidgetUrl(JSONObject location, String fType) {
		StringBuffer sb = new StringBuffer().append(this.getServletURL()).append("?op=widget");
		if (this.sessionIDInfor != null) {
			sb.append("&sessionID=").append(this.sessionIDInfor.getSessionID());
		}
		sb.append("&widgetname=").append(CodeUtils.encodeURIComponent(location.toString()));
		if (fType != null) {
			sb.append("&ftype=").append(fType);
		}
		return sb.toString();
	}
}
