package com.fr.web.cluster;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * 集群里的一台报表服务器: 名字, 地址, 端口和web应用名.
 */
public class ClusterService implements XMLable {
	public static final String XML_TAG = "ClusterService";

	private String serviceName;
	private String ip;
	private int port = 80;
	private String webAppName;

	public ClusterService() {
	}

	public ClusterService(String serviceName, String ip, int port, String webAppName) {
		this.serviceName = serviceName;
		this.ip = ip;
		this.port = port;
		this.webAppName = webAppName;
	}

	public String getServiceName() {
		return this.serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getIp() {
		return this.ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return this.port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getWebAppName() {
		return this.webAppName;
	}

	public void setWebAppName(String webAppName) {
		this.webAppName = webAppName;
	}

	/**
	 * 是否就是这个地址, 端口和web应用上的服务器.
	 */
	public boolean isAt(String ip, int port, String webAppName) {
		return ComparatorUtils.equals(this.ip, ip) && this.port == port
				&& ComparatorUtils.equals(trimSlash(this.webAppName), trimSlash(webAppName));
	}

	private static String trimSlash(String name) {
		if (name == null) {
			return "";
		}
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		while (name.endsWith("/")) {
			name = name.substring(0, name.length() - 1);
		}
		return name;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			this.serviceName = reader.getAttr("name");
			this.ip = reader.getAttr("ip");
			String p = reader.getAttr("port");
			if (p != null) {
				try {
					this.port = Integer.parseInt(p.trim());
				} catch (NumberFormatException e) {
					// 保留默认端口
				}
			}
			this.webAppName = reader.getAttr("webAppName");
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		if (this.serviceName != null) {
			writer.attr("name", this.serviceName);
		}
		if (this.ip != null) {
			writer.attr("ip", this.ip);
		}
		writer.attr("port", this.port);
		if (this.webAppName != null) {
			writer.attr("webAppName", this.webAppName);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String toString() {
		return this.serviceName + "=" + this.ip + ":" + this.port + "/" + this.webAppName;
	}
}
