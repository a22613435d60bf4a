package com.fr.privilege.allocation;

import com.fr.base.FCloneable;
import com.fr.base.StringUtils;

import java.io.Serializable;

/**
 * 权限分配里的一个路径(reportlets下的模板或文件夹).
 * 文件夹的路径以"/"结尾, 它包括其下所有的模板; includeChildren为true时任何路径都包括其下的模板.
 */
public class FileFrag implements FCloneable, Serializable {
	private static final long serialVersionUID = -6137425562237318874L;
	private String path;
	private boolean includeChildren;

	public FileFrag(String path, boolean includeChildren) {
		this.path = path;
		this.includeChildren = includeChildren;
	}

	public String getPath() {
		return this.path;
	}

	public boolean isIncludeChildren() {
		return this.includeChildren;
	}

	/**
	 * 这个路径是否包括模板templatePath(比较时不计开头和结尾的"/").
	 */
	public boolean contains(String templatePath) {
		if (this.path == null || templatePath == null) {
			return false;
		}
		if (StringUtils.equalsIgnore(this.path, templatePath, "/")) {
			return true;
		}
		if (this.includeChildren || this.path.endsWith("/")) {
			String folder = StringUtils.perfectEnd(StringUtils.perfectStart(this.path, "/"), "/");
			return "/".equals(folder) || StringUtils.perfectStart(templatePath, "/").startsWith(folder);
		}
		return false;
	}

	public boolean equals(Object o) {
		return o instanceof FileFrag && StringUtils.equalsIgnore(this.path, ((FileFrag) o).path, "/")
				&& this.includeChildren == ((FileFrag) o).includeChildren;
	}

	public int hashCode() {
		return this.path == null ? 0 : this.path.hashCode();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
