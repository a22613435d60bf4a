package com.fr.privilege.authority;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.allocation.Allocation;

/**
 * 一个权限(角色)和分给它的路径.
 */
public class AuthorityAllocation implements XMLable {
	public static final String XML_TAG = "AuthorityAllocation";
	private Authority authority;
	private Allocation allocation;

	public AuthorityAllocation() {
	}

	public AuthorityAllocation(Authority authority, Allocation allocation) {
		this.authority = authority;
		this.allocation = allocation;
	}

	public Authority getAuthority() {
		return this.authority;
	}

	public void setAuthority(Authority authority) {
		this.authority = authority;
	}

	public Allocation getAllocation() {
		return this.allocation;
	}

	public void setAllocation(Allocation allocation) {
		this.allocation = allocation;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			String name = reader.getAttr("authority");
			if (name != null) {
				this.authority = new Authority(name);
			}
		} else if (reader.isChildNode() && Allocation.XML_TAG.equals(reader.getTagName())) {
			this.allocation = new Allocation();
			reader.readXMLObject(this.allocation);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		if (this.authority != null) {
			writer.attr("authority", this.authority.getName());
		}
		if (this.allocation != null) {
			writer.startTAG(Allocation.XML_TAG);
			this.allocation.writeXML(writer);
			writer.end();
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		AuthorityAllocation cloned = (AuthorityAllocation) super.clone();
		if (this.authority != null) {
			cloned.authority = (Authority) this.authority.clone();
		}
		if (this.allocation != null) {
			cloned.allocation = (Allocation) this.allocation.clone();
		}
		return cloned;
	}
}
