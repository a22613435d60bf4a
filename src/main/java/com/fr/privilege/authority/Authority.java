package com.fr.privilege.authority;

import com.fr.base.FCloneable;
import com.fr.base.core.ComparatorUtils;

import java.io.Serializable;

/**
 * 权限(角色), 按名字区分.
 */
public class Authority implements FCloneable, Serializable {
	private static final long serialVersionUID = 5419613284517624310L;
	private String name;

	public Authority() {
	}

	public Authority(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean equals(Object o) {
		return o instanceof Authority && ComparatorUtils.equals(this.name, ((Authority) o).name);
	}

	public int hashCode() {
		return this.name == null ? 0 : this.name.hashCode();
	}

	public String toString() {
		return this.name;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
