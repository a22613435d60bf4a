/*
 * Collects, across every cell written by one writer, the relative child indexes declared by tree
 * toggle buttons. They are split into a row set and a column set, which start null and are created
 * on first use.
 */
package com.fr.web.core.chwriter;

import com.fr.base.core.list.IntList;
import com.fr.report.web.ui.impl.form.TreeNodeToogleButton;
import com.fr.web.Repository;

import java.util.HashSet;

public abstract class TreeCellWriter extends CellHtmlWriter {

	//树子节点的index
	public HashSet tree_dn_rowIndex = null;
	public HashSet tree_dn_columnIndex = null;

	public TreeCellWriter(Repository repo, int reportIndex) {
		super(repo, reportIndex);
	}

	protected void dealWithTreeNodeSonList(TreeNodeToogleButton w) {
		IntList relativeIndexList = w.getRelativeIndexList();

		//第一个元素为-1时表示行方向, 其余为子节点的index
		if (relativeIndexList != null && relativeIndexList.size() > 1) {
			if(relativeIndexList.get(0) == -1) {
				if(tree_dn_rowIndex == null) {
					tree_dn_rowIndex = new HashSet();
				}
				for(int i = 1;i < relativeIndexList.size();i ++) {
					tree_dn_rowIndex.add(new Integer(relativeIndexList.get(i)));
				}

			}else{
				if(tree_dn_columnIndex == null) {
					tree_dn_columnIndex = new HashSet();
				}
				for(int i = 1;i < relativeIndexList.size();i ++) {
					tree_dn_columnIndex.add(new Integer(relativeIndexList.get(i)));
				}
			}
		}
	}

}
