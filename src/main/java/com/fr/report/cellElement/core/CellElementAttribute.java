/*
 * Defines a fixed set of named cell attribute constants that register themselves in a static list,
 * each taking its list position as its index. On deserialization, readResolve uses that index to
 * hand back the registered constant, so each constant stays unique and can be compared by
 * identity.
 */
package com.fr.report.cellElement.core;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class CellElementAttribute implements Serializable {
	
    /**
	 * serial version id
	 */
	private static final long serialVersionUID = 6783784688480538373L;
	
	/**
	 * Must be initialized before the constants below, because static initializers run in textual
	 * order and each constructor adds to this list.
	 */
	private static List attributes = new ArrayList();

    private String name;
    protected int idx;

    /**
     * 构造 cell element attribute
     * @param name 属性
     */
    private CellElementAttribute(String name) {
        this.name = name;
        // The index equals the list position because the size is read before the add.
        this.idx = attributes.size();
        attributes.add(this);
    }

    /**
     * toString
     * @return 属性名称
     */
    public String toString() {
        return name;
    }

    /*
     * 反序列化时返回同一序号的属性常量
     */
    private Object readResolve() throws InvalidObjectException {
        // Only the index decides the result; the serialized name is ignored.
        return attributes.get(idx);
    }

    // <editor-fold desc="CellElementAttribute Constants">
    public static final CellElementAttribute CELLEXPANDATTR = new CellElementAttribute("cellExpandAttr");
    /**
     * Indices follow declaration order: CELLEXPANDATTR is 0, PRESENT 1, and so on through
     * PRESENT_VALUE at 15. Reordering or inserting constants changes what stored indices resolve
     * to.
     */
    public static final CellElementAttribute PRESENT = new CellElementAttribute("present");
    public static final CellElementAttribute HIGHLIGHTGROUP = new CellElementAttribute("highlightGroup");
    public static final CellElementAttribute CELLINSERTPOLICYATTR = new CellElementAttribute("cellInsertPolicyAttr");
    public static final CellElementAttribute PAGE = new CellElementAttribute("page");
    public static final CellElementAttribute CELLGUIATTR = new CellElementAttribute("cellGUIAttr");
    public static final CellElementAttribute WIDGET = new CellElementAttribute("widget");
    public static final CellElementAttribute NAMEHYPERLINKGROUP = new CellElementAttribute("nameHyperlinkGroup");
    public static final CellElementAttribute SCRIPT = new CellElementAttribute("script");
    public static final CellElementAttribute DEL = new CellElementAttribute("del");

    public static final CellElementAttribute ORIGINAL = new CellElementAttribute("original");
    public static final CellElementAttribute HTML_ID = new CellElementAttribute("htmlid");
    public static final CellElementAttribute INSERT_NEW = new CellElementAttribute("insert_new");

    public static final CellElementAttribute WIDGET_DEPENDENCE = new CellElementAttribute("widget_deps");
    public static final CellElementAttribute ATT_TYPE = new CellElementAttribute("att_type");
    public static final CellElementAttribute PRESENT_VALUE = new CellElementAttribute("present_value");

    // </editor-fold>
}
