/*
 * Button for a tree node. When the collapsible tree view feature is supported, it carries a
 * built-in afterinit listener whose script stores the node's child index list and initializes the
 * node. The listener accessors count that built-in listener as an extra entry alongside the
 * inherited user listeners, and getRelativeIndexList reads the index list back from the listener's
 * parameter. The initExpanded flag reaches the JSON config, the XML and equality only when it is
 * true.
 */
package com.fr.report.web.ui.impl.form;

import com.fr.base.ArrayUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.list.IntList;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.cellElement.Formula;
import com.fr.report.js.JavaScriptImpl;
import com.fr.report.parameter.Parameter;
import com.fr.report.web.event.DefaultListener;
import com.fr.report.web.event.Listener;
import com.fr.report.web.ui.Button;
import com.fr.web.Repository;

/**
 * 树形控件的每一个节点的按钮对应的js扩展.
 */
public class TreeNodeToogleButton extends Button {
    private boolean initExpanded = false;

    /**
     * Stays null when the feature is unsupported, which makes every listener override fall back to
     * the inherited behaviour.
     */
    private Listener default_listener;

    private static final String SON_RANGE_INDEXLIST = "$$son_range_indexlist_container";

    /**
     * 构造器.
     */
    public TreeNodeToogleButton() {
        if(!VT4FR.COLLAPSABLE_TREE_VIEW.support()) {
            return;
        }
        
        // The script assigns the parameter named by SON_RANGE_INDEXLIST, whose value is the
        // formula =$$son_range_indexlist, to options.sonarray and only then calls _node_init.
        JavaScriptImpl action = new JavaScriptImpl("this.options.sonarray = " + SON_RANGE_INDEXLIST + ";" + "this._node_init();");
        action.setParameters(new Parameter[]{
                new Parameter(SON_RANGE_INDEXLIST, new Formula("=$$son_range_indexlist")),
        });
        default_listener = new DefaultListener("afterinit", action);
    }


    public boolean isInitExpanded() {
        return initExpanded;
    }

    public void setInitExpanded(boolean initExpanded) {
        this.initExpanded = initExpanded;
    }

    @Override
    public String getXType() {
        return "treenode";
    }

    public IntList getRelativeIndexList() {
        // Only the first parameter is examined. A formula is replaced by its result, and anything
        // that is not an IntList gives null.
        Parameter[] params = default_listener == null ? new Parameter[0] : default_listener.getAction().getParameters();
        if (params.length > 0) {
            Object sonlist = params[0].getValue();
            if (sonlist instanceof Formula) {
                sonlist = ((Formula) sonlist).getResult();
            }
            if (sonlist instanceof IntList) {
                return (IntList) sonlist;
            }
        }
        return null;
    }

    @Override
    public Listener getListener(int index) {
        // Index 0 is the default listener when there is one. User listeners are then shifted by
        // one, so index 1 maps to listenerList.get(0).
        if (default_listener == null) {
            return super.getListener(index);
        }
        return index == 0 ? default_listener : (listenerList == null ? null : (Listener) listenerList.get(index - 1));
    }

    @Override
    public int getListenerSize() {
        // The size counts the default listener when there is one, so it is then at least 1 even
        // with no user listeners.
        if (default_listener == null) {
            return super.getListenerSize();
        }
        return listenerList == null ? 1 : listenerList.size() + 1;
    }

    @Override
    public Listener[] createListeners(Repository repository) {
        // The default listener, when there is one, is appended after the inherited ones.
        if (default_listener == null) {
            return super.createListeners(repository);
        }
        // So here it is the last element, while getListener reports it at index 0.
        return (Listener[]) ArrayUtils.addAll(super.createListeners(repository), new Listener[]{default_listener});
    }

    public JSONObject createJSONConfig(Object widgetValue, Repository repository) throws JSONException {
        JSONObject jo = super.createJSONConfig(widgetValue, repository);
        // False is never sent; the expand key is present only when the flag is true.
        if (this.initExpanded) {
            jo.put("expand", isInitExpanded());
        }
        return jo;
    }

    /**
     * 读取编辑器的属性
     *
     * @param reader 读取XML
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        String initExpanded;
        if (reader.isChildNode()) {
            // new Boolean(String) is true only for "true", ignoring case; a null element value
            // leaves the flag unchanged.
            if (reader.getTagName().equals("InitExpanded") &&
                    (initExpanded = reader.getElementValue()) != null) {
                setInitExpanded(new Boolean(initExpanded));
            }
        }
    }

    /**
     * 写入编辑的属性
     *
     * @param writer 保存到的writer流。
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Only true is written, so a missing InitExpanded tag reads back as the default false.
        if (isInitExpanded()) {
            writer.startTAG("InitExpanded").textNode(String.valueOf(isInitExpanded())).end();
        }
    }

    public boolean equals(Object object) {
        if (object == null ||
                !(object instanceof TreeNodeToogleButton)) {
            return false;
        }

        TreeNodeToogleButton compared = (TreeNodeToogleButton) object;

        // The built-in listener is not compared, only the inherited state and the flag.
        return super.equals(object) && initExpanded == compared.initExpanded;
    }

    public Object clone() throws CloneNotSupportedException {
        TreeNodeToogleButton tntb = (TreeNodeToogleButton) super.clone();
        // The copy gets its own cloned listener object rather than sharing the original's.
        tntb.default_listener = default_listener == null ? null : (Listener) default_listener.clone();
        return tntb;
    }
}
