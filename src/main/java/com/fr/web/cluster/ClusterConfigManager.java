package com.fr.web.cluster;

import com.fr.base.XMLFileManager;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 集群设置(cluster.xml): 是否使用集群和集群里的各台服务器.
 * 本机是哪一台由第一个请求的本地地址, 端口和web应用名确定.
 */
public class ClusterConfigManager extends XMLFileManager {
	private boolean useCluster = false;
	private List serviceList = new ArrayList();

	private String localIp;
	private int localPort = -1;
	private String localWebAppName;
	private ClusterService selfService;

	public ClusterConfigManager() {
	}

	public String fileName() {
		return "cluster.xml";
	}

	public boolean isUseCluster() {
		return this.useCluster;
	}

	public void setUseCluster(boolean useCluster) {
		this.useCluster = useCluster;
	}

	public void addService(ClusterService service) {
		if (service != null) {
			this.serviceList.add(service);
			this.selfService = null;
		}
	}

	public void clearServices() {
		this.serviceList.clear();
		this.selfService = null;
	}

	public List getServices() {
		return new ArrayList(this.serviceList);
	}

	/**
	 * 按名字找集群里的服务器, 没有时为null.
	 */
	public ClusterService getService(String serviceName) {
		for (int i = 0; i < this.serviceList.size(); i++) {
			ClusterService service = (ClusterService) this.serviceList.get(i);
			if (ComparatorUtils.equals(service.getServiceName(), serviceName)) {
				return service;
			}
		}
		return null;
	}

	/**
	 * 记下本机的地址, 端口和web应用名, 用来认出集群里的本机.
	 */
	public synchronized void initClusterServiceConfig(HttpServletRequest req) {
		if (req == null || this.localIp != null) {
			return;
		}
		this.localIp = req.getLocalAddr();
		this.localPort = req.getLocalPort();
		this.localWebAppName = req.getContextPath();
		this.selfService = null;
	}

	public String getLocalIp() {
		return this.localIp;
	}

	public int getLocalPort() {
		return this.localPort;
	}

	/**
	 * 集群里的本机; 还没收到请求或不在列表里时为null.
	 */
	public synchronized ClusterService getSelfService() {
		if (this.selfService == null && this.localIp != null) {
			for (int i = 0; i < this.serviceList.size(); i++) {
				ClusterService service = (ClusterService) this.serviceList.get(i);
				if (service.isAt(this.localIp, this.localPort, this.localWebAppName)) {
					this.selfService = service;
					break;
				}
			}
		}
		return this.selfService;
	}

	/**
	 * 集群里除本机外的服务器.
	 */
	public List getOtherServices() {
		ClusterService self = getSelfService();
		List list = new ArrayList();
		for (int i = 0; i < this.serviceList.size(); i++) {
			Object service = this.serviceList.get(i);
			if (service != self) {
				list.add(service);
			}
		}
		return list;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			this.useCluster = Boolean.valueOf(reader.getAttr("useCluster")).booleanValue();
			this.serviceList.clear();
			this.selfService = null;
		} else if (reader.isChildNode() && ClusterService.XML_TAG.equals(reader.getTagName())) {
			ClusterService service = new ClusterService();
			reader.readXMLObject(service);
			this.serviceList.add(service);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("ClusterConfigManager").attr("useCluster", this.useCluster);
		for (int i = 0; i < this.serviceList.size(); i++) {
			((ClusterService) this.serviceList.get(i)).writeXML(writer);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		ClusterConfigManager cloned = (ClusterConfigManager) super.clone();
		cloned.serviceList = new ArrayList();
		for (int i = 0; i < this.serviceList.size(); i++) {
			cloned.serviceList.add(((ClusterService) this.serviceList.get(i)).clone());
		}
		cloned.selfService = null;
		return cloned;
	}
}
