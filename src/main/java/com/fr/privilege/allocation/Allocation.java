package com.fr.privilege.allocation;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 分给一个权限的路径: 可以浏览(view), 填报(write), 设计(design)和表单(form)的模板.
 */
public class Allocation implements XMLable {
	public static final String XML_TAG = "Allocation";
	private static final String[] TAGS = new String[] {"View", "Write", "Design", "Form"};

	// 依次是view, write, design, form的FileFrag列表
	private List[] lists = new List[] {new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList()};

	public Allocation() {
	}

	public int getViewCount() {
		return this.lists[0].size();
	}

	public FileFrag getView(int index) {
		return (FileFrag) this.lists[0].get(index);
	}

	public void addView(FileFrag frag) {
		this.lists[0].add(frag);
	}

	public int getWriteCount() {
		return this.lists[1].size();
	}

	public FileFrag getWrite(int index) {
		return (FileFrag) this.lists[1].get(index);
	}

	public void addWrite(FileFrag frag) {
		this.lists[1].add(frag);
	}

	public int getDesignCount() {
		return this.lists[2].size();
	}

	public FileFrag getDesign(int index) {
		return (FileFrag) this.lists[2].get(index);
	}

	public void addDesign(FileFrag frag) {
		this.lists[2].add(frag);
	}

	public int getFormCount() {
		return this.lists[3].size();
	}

	public FileFrag getForm(int index) {
		return (FileFrag) this.lists[3].get(index);
	}

	public void addForm(FileFrag frag) {
		this.lists[3].add(frag);
	}

	/**
	 * @param path 模板路径
	 * @param workspaceType Control.VIEW, Control.WRITE, Control.DESIGN或Control.FORM
	 * @return 是否分配了这个模板的这种权限
	 */
	public boolean allow(String path, int workspaceType) {
		if (workspaceType < 1 || workspaceType > this.lists.length) {
			return false;
		}
		List list = this.lists[workspaceType - 1];
		for (int i = 0; i < list.size(); i++) {
			if (((FileFrag) list.get(i)).contains(path)) {
				return true;
			}
		}
		return false;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			for (int i = 0; i < TAGS.length; i++) {
				if (TAGS[i].equals(tagName)) {
					String path = reader.getAttr("path");
					if (path != null) {
						this.lists[i].add(new FileFrag(path, Boolean.valueOf(reader.getAttr("children")).booleanValue()));
					}
					return;
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		for (int i = 0; i < TAGS.length; i++) {
			for (int j = 0; j < this.lists[i].size(); j++) {
				FileFrag frag = (FileFrag) this.lists[i].get(j);
				writer.startTAG(TAGS[i]).attr("path", frag.getPath());
				if (frag.isIncludeChildren()) {
					writer.attr("children", true);
				}
				writer.end();
			}
		}
	}

	public Object clone() throws CloneNotSupportedException {
		Allocation cloned = (Allocation) super.clone();
		cloned.lists = new List[this.lists.length];
		for (int i = 0; i < this.lists.length; i++) {
			cloned.lists[i] = new ArrayList(this.lists[i]);
		}
		return cloned;
	}
}
