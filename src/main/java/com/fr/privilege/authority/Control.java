package com.fr.privilege.authority;

import com.fr.base.XMLable;
import com.fr.base.core.util.ListMap;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.authentication.Authentication;

import java.util.Iterator;
import java.util.Map;

/**
 * 模板的访问控制: 谁可以用哪种方式(浏览, 填报, 设计, 表单)打开哪个模板.
 * 保存各权限(角色)分到的路径.
 */
public abstract class Control implements XMLable {
	public static final int VIEW = 1;
	public static final int WRITE = 2;
	public static final int DESIGN = 3;
	public static final int FORM = 4;

	// 权限名 -> AuthorityAllocation
	private ListMap allocationMap = new ListMap();

	/**
	 * @param authentication 已通过的认证
	 * @param reportletName 模板路径
	 * @param workspaceType VIEW, WRITE, DESIGN或FORM
	 * @return 是否可以访问
	 */
	public abstract boolean access(Authentication authentication, String reportletName, int workspaceType);

	/**
	 * @return 控制方式的标识, 设置页面用
	 */
	public abstract String getID();

	public AuthorityAllocation getAuthorityAllocation(String authorityName) {
		return (AuthorityAllocation) this.allocationMap.get(authorityName);
	}

	public void addAuthorityAllocation(AuthorityAllocation authorityAllocation) {
		if (authorityAllocation == null || authorityAllocation.getAuthority() == null) {
			return;
		}
		this.allocationMap.put(authorityAllocation.getAuthority().getName(), authorityAllocation);
	}

	public void removeAuthorityAllocation(String authorityName) {
		this.allocationMap.remove(authorityName);
	}

	public void clearAuthorityAllocation() {
		this.allocationMap.clear();
	}

	public int getAuthorityAllocationCount() {
		return this.allocationMap.size();
	}

	/**
	 * @return 权限名到AuthorityAllocation的Map.Entry
	 */
	public Iterator<Map.Entry<String, AuthorityAllocation>> authorityAllocationIterator() {
		return this.allocationMap.entrySet().iterator();
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			this.allocationMap.clear();
		} else if (reader.isChildNode() && AuthorityAllocation.XML_TAG.equals(reader.getTagName())) {
			AuthorityAllocation authorityAllocation = new AuthorityAllocation();
			reader.readXMLObject(authorityAllocation);
			addAuthorityAllocation(authorityAllocation);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		for (Iterator it = this.allocationMap.values().iterator(); it.hasNext();) {
			((AuthorityAllocation) it.next()).writeXML(writer);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		Control cloned = (Control) super.clone();
		cloned.allocationMap = new ListMap();
		for (Iterator it = this.allocationMap.values().iterator(); it.hasNext();) {
			cloned.addAuthorityAllocation((AuthorityAllocation) ((AuthorityAllocation) it.next()).clone());
		}
		return cloned;
	}
}
