/*
 * Models dropdown-tree nodes and serializes them to JSONArray objects. toJSONArray writes a flat
 * list of JQNode objects. QNode.createTreeNode turns a flat list of QNodes linked by parentId into
 * nested JSON, using the private Recursion helper to walk down from a root with id "0". Both build
 * JSON text with unquoted keys and escaped string values, strip trailing commas, and parse the
 * result with JSONArray. Node pairs a layer with a Dictionary.MV for equality checks.
 */
package com.fr.data.impl;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.data.Dictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 下拉树节点对象
 */
public class JQNode {

	//主要用于展开子节点时需要用到id拆分,id也就是键的索引值,一层一层叠加,以-拆分为单位
	public final static String ID_SPLIT = "-";

	private String id;
	private String text;
	private String value;
	private boolean isExpand;
	//是否有下级节点
	private boolean hasChildren;
	private boolean showCheck;
	/**
	 * 表明是否为最后一层
	 */
	private boolean complete;
	/**
	 * 0:未选中;1:显示一半颜色;2:显示单选框全颜色;3:显示多选框全选中
	 */
	private int checkState;

	public JQNode(String id, String value, String text, boolean hasChildren) {
		// Checkboxes are shown by default.
		this(id, value, text, hasChildren, true);
	}

	public JQNode(String id, String value, String text, boolean hasChildren, boolean showCheck) {
		// Further defaults are collapsed, not complete, and checkState 0 (unchecked).
		this(id, value, text, hasChildren, showCheck, false, false, 0);
	}

	public JQNode(String id, String value, String text, boolean hasChildren, boolean showCheck, boolean isExpand, boolean complete, int checkState) {
		this.id = id;
		this.text = text;
		this.value = value;
		this.isExpand = isExpand;
		this.hasChildren = hasChildren;
		this.showCheck = showCheck;
		this.complete = complete;
		this.checkState = checkState;
	}

	@Override
	public boolean equals(Object obj) {
			// Equality depends on id alone; text, value and state flags are ignored.
			if(!(obj instanceof JQNode)){
			return false;
		}
		JQNode jq = (JQNode)obj;
			if(ComparatorUtils.equals(this.id, jq.id)){
			return true;
		}
		return false;
	}

	/**
	 * 将节点对象转变成JSON格式输出
	 */
	public static JSONArray toJSONArray(List nodes) {
		// Each node is written as an object followed by a comma; the last comma goes when ",]" is
		// replaced before parsing.
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (int i = 0, len = nodes.size(); i < len; i++) {
			JQNode node = (JQNode) nodes.get(i);
			sb.append("{id:");
			// Values are wrapped in quotes, with quotes and backslashes inside them escaped.
			sb.append("\"" + escape(node.id) + "\"");

			sb.append(",text:");
			// A null string is written as the quoted word "null", since escape returns null and
			// string concatenation prints it.
			sb.append("\"" + escape(node.text) + "\"");

			sb.append(",value:");
			sb.append("\"" + escape(node.value) + "\"");

			sb.append(",showcheck:");
			// Booleans and checkState are written unquoted as JSON literals.
			sb.append(node.showCheck);

			sb.append(",complete:");
			sb.append(node.complete);

			sb.append(",isexpand:");
			sb.append(node.isExpand);

			sb.append(",checkstate:");
			sb.append(node.checkState);

			sb.append(",hasChildren:");
			sb.append((node.hasChildren));

			sb.append("},");
		}

		if (sb.length() > 2) {
			sb.substring(0, sb.length() - 3);
		}

		sb.append("]");
		JSONArray array;
		try {
			// An empty list gives the text "[]", which parses to an empty array.
			array = new JSONArray(sb.toString().replaceAll(",]", "]"));
		} catch (JSONException e) {
			// Any parse failure yields an empty array instead of an exception.
			array = new JSONArray();
		}
		return array;
	}

	private static String escape(String s) {
		if (s == null) {
			return null;
		}
		// Backslashes are escaped first; escaping quotes first would double the backslashes added
		// for the quotes.
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * 由于展开子节点是点击到某个中间节点图标时才触发，但其后展开的子节点应该为该节点分组字段的值的所有，比如选择一个省，则应该展开所有的城市
	 * 所以应该把该节点分组字段所对应的m/v都列出来
	 */
	public static class Node{

		private String layer; //所属层数
		private Dictionary.MV mv; //所属结点的m/v

		public Node(String layer, Dictionary.MV mv) {
			this.layer = layer;
			this.mv = mv;
		}

		public boolean equals(Object obj) {
			// Two Nodes are equal when both layer and MV match under ComparatorUtils.equals.
			return obj instanceof Node && ComparatorUtils.equals(((Node)obj).layer, layer) && ComparatorUtils.equals(((Node)obj).mv, mv);
		}
	}

	/**
	 * 因为客户输入的数据都是以节点的形式输入，所以需要根据父id和子id层层关系解成树型结构格式
	 */
    private static class Recursion {
        protected StringBuffer sb;
        public Recursion() {
        	this.sb = new StringBuffer();
        }
        /**
         * 这里用的递归，不过用堆栈遍历好像也不太好用
         * @param nl List 节点集合
         * @param n QNode 当前节点
         */
        public void  recursionFn(List nl, QNode n) throws Exception {
            // Every node is written with complete set to true; a node with children gets a
            // ChildNodes array filled by recursing into each child in list order.
            if (hasChild(nl, n)) {
                // Ids here are appended without quotes and rely on JSONArray's lenient parsing.
                sb.append("{id:");
                sb.append(n.id);
                sb.append(",text:");
                sb.append("\"" + escape(n.text) + "\"");
                sb.append(",value:");
                sb.append("\"" + escape(n.value) + "\"");
                sb.append(",showcheck:");
                sb.append(n.showCheck);
                sb.append(",complete:");
                sb.append(true);
                sb.append(",isexpand:");
                sb.append(n.isExpand);
                sb.append(",checkstate:");
                sb.append(n.checkState);
                sb.append(",hasChildren:");
                sb.append(true);
                sb.append(",ChildNodes:");
                sb.append("[");
                // Children are found by scanning the whole list, once in hasChild and again here,
                // so n nodes take about n squared comparisons.
                List l = getChildList(nl, n);
                 for (int i = 0, size = l.size(); i < size; i++) {
                    QNode nn = (QNode) l.get(i);
                    recursionFn(nl, nn);
                }
                 // The last child leaves "},]"; the global ",]" replacement in modify removes that
                 // comma too.
                 sb.append("]},");
            }else {
                sb.append("{id:");
                sb.append(n.id);
                sb.append(",text:");
                sb.append("\"" + escape(n.text) + "\"");
                sb.append(",value:");
                sb.append("\"" + escape(n.value) + "\"");
                sb.append(",showcheck:");
                sb.append(n.showCheck);
                sb.append(",complete:");
                sb.append(true);
                sb.append(",isexpand:");
                sb.append(n.isExpand);
                sb.append(",checkstate:");
                sb.append(n.checkState);
                sb.append(",hasChildren:");
                sb.append(false);
                sb.append("},");
			}
            
        }

        public boolean hasChild(List nl, QNode n) {
            return getChildList(nl, n).size() > 0 ? true : false;
        }

        public List getChildList(List nl, QNode n) {
            List list = new ArrayList();
            Iterator it = nl.iterator();
            while (it.hasNext()) {
                QNode nn = (QNode) it.next();
                if (ComparatorUtils.equals(nn.parentId, n.id)) {
                    list.add(nn);
                }
            }
            return list;
        }

        public String modify(String json){
            // "{a},{b}," becomes "[{a},{b},]" and then "[{a},{b}]".
            json = new StringBuffer().append("[").append(json).append("]").toString().replaceAll(",]", "]");
            return json;
        }
    }

    /**
     * 节点对象
     */
    public static class QNode {
        protected String id;
        protected String parentId;
        protected String text;
        protected String value;
        protected boolean showCheck;
        protected int checkState;
        protected boolean isExpand;

        public QNode(String id, String parentId) {
            // Nodes built from ids alone get "root" as value and text.
            this(id, parentId, "root", "root");
        }

        public QNode(String id, String parentId, String value, String text) {
            // Defaults are no checkbox, checkState 1, and expanded.
            this(id, parentId, value, text , false, 1 , true);
        }

        public QNode(String id, String parentId, String value, String text, boolean showCheck, int checkState, boolean isExpand) {
            this.id = id;
            this.parentId = parentId;
            this.text = text;
            this.value = value;
            this.showCheck = showCheck;
            this.checkState = checkState;
            this.isExpand = isExpand;
        }

        public static JSONArray createTreeNode(List nl) throws Exception {
        	// The root entry is added to the caller's list, which grows by one; only nodes whose
        	// parentId is "0" appear at the top level.
        	nl.add(new QNode("0", "-1"));
        	Recursion recursion = new Recursion();
            // Recursion starts from a separate QNode with id "0"; children are matched by id, so
            // it finds the same children as the listed root.
            recursion.recursionFn(nl, new QNode("0", "-1"));
            String s = recursion.modify(recursion.sb.toString());

            final String SPECIFIED_STR = "ChildNodes";
            final int len = SPECIFIED_STR.length();

            // Keeps only the root's ChildNodes array: it cuts after "ChildNodes:" and drops the
            // closing "}]" of the root. A root without children has no such array.
            if (s.indexOf(SPECIFIED_STR) < 0) {
                return new JSONArray();
            }
            // For example "[{id:0,...,ChildNodes:[{id:1,...}]}]" is cut to "[{id:1,...}]".
            s = s.substring(s.indexOf(SPECIFIED_STR) + len + 1, s.length() - 2);
            return new JSONArray(s);
        }

    }
}
