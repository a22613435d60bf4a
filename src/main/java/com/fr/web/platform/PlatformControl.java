package com.fr.web.platform;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.authentication.Authentication;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理平台(平台管理, 远程设计)的访问控制; 保存可以管理平台的权限名.
 */
public abstract class PlatformControl implements XMLable {
	private List authorityNameList = new ArrayList();

	/**
	 * @return 控制方式的标识, 设置页面用
	 */
	public abstract String getID();

	/**
	 * @param authentication 当前的认证, 没有登录时为null
	 * @return 是否可以使用平台
	 */
	public abstract boolean access(Authentication authentication);

	public int getAuthoryryNameCount() {
		return this.authorityNameList.size();
	}

	public String getAuthorityName(int index) {
		return (String) this.authorityNameList.get(index);
	}

	/**
	 * @return 有这个权限名时为它, 否则为null
	 */
	public String getAuthorityName(String name) {
		for (int i = 0; i < this.authorityNameList.size(); i++) {
			if (ComparatorUtils.equals(this.authorityNameList.get(i), name)) {
				return (String) this.authorityNameList.get(i);
			}
		}
		return null;
	}

	public void addAuthorityName(String name) {
		if (name != null && getAuthorityName(name) == null) {
			this.authorityNameList.add(name);
		}
	}

	public void clearAuthorityNames() {
		this.authorityNameList.clear();
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			this.authorityNameList.clear();
		} else if (reader.isChildNode() && "Authority".equals(reader.getTagName())) {
			addAuthorityName(reader.getAttr("name"));
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		for (int i = 0; i < this.authorityNameList.size(); i++) {
			writer.startTAG("Authority").attr("name", (String) this.authorityNameList.get(i)).end();
		}
	}

	public Object clone() throws CloneNotSupportedException {
		PlatformControl cloned = (PlatformControl) super.clone();
		cloned.authorityNameList = new ArrayList(this.authorityNameList);
		return cloned;
	}
}
