/*
 * Renders a report region to an HTML table and then hides the rows and columns marked by a
 * TreeCellWriter. While clipReport2Html runs, the parent pass calls dealWithTrTag and
 * dealWithTdTag, which record each tag it creates in the trs and tds arrays. After the parent
 * returns, the recorded tags get hidden styles and class names. Both arrays are replaced on each
 * call.
 */
package com.fr.web.core;

import com.fr.base.core.html.Tag;
import com.fr.report.ReportGetter;
import com.fr.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.TreeCellWriter;

import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Iterator;

public class TreeHTMLWriter extends HTMLWriter {
	
	private Tag[] trs;
	/**
	 * Indexed as [row offset][column offset] inside the rendered range, matching the
	 * [height][width] allocation.
	 */
	private Tag[][] tds;
	
	protected TreeHTMLWriter(){
		
	}
	
	public static HTMLWriter getInstance(){
		return new TreeHTMLWriter();
	}
	
	protected Tag clipReport2Html(ReportGetter report, Rectangle range,
            int logicPrintPages, CellHtmlWriter cellHandler, Repository repos){
		// These must exist before the parent call, because the parent fills them through the
		// dealWith hooks.
		trs = new Tag[range.height];
		tds = new Tag[range.height][range.width];
		Tag tab = super.clipReport2Html(report, range, logicPrintPages, cellHandler, repos);
       	if(cellHandler instanceof TreeCellWriter){
       		HashSet tree_dn_rowIndex = ((TreeCellWriter)cellHandler).tree_dn_rowIndex;
			HashSet tree_dn_columnIndex = ((TreeCellWriter)cellHandler).tree_dn_columnIndex;
            if(tree_dn_rowIndex != null && tree_dn_rowIndex.size() > 0){
                Iterator itr = tree_dn_rowIndex.iterator();
                while(itr.hasNext()){
                    int rowIndex = ((Integer)itr.next()).intValue();
                    // Row indices are absolute, so range.y is subtracted. Rows of zero height, or
                    // rows with no recorded tag, are left alone.
                    if(trs[rowIndex - range.y] != null && report.getRowHeight(rowIndex) != 0){
		                trs[rowIndex - range.y].cls("tntr").css("display", "none");
                        // Only for msie are the row's cells also hidden one by one, each tagged
                        // with its absolute column in tdcol. Columns in the column set are skipped
                        // here because the next loop handles them.
                        if("msie".equals(repos.getBrowser().getBrowser())){
                            Tag[] stds = tds[rowIndex - range.y];
                            if(stds != null){
                                for(int j = 0; j < stds.length; j++){
                                    if(stds[j] != null && report.getColumnWidth(j + range.x) != 0 &&
                                            (tree_dn_columnIndex == null || !tree_dn_columnIndex.contains(new Integer(j + range.x)))){
                                        stds[j].cls("tntd").css("display", "none").attr("tdcol", "" + (j + range.x));
                                    }
                                }
                            }
                        }
                    }
                }
            }
   			if(tree_dn_columnIndex != null && tree_dn_columnIndex.size() > 0){
                Iterator itr = tree_dn_columnIndex.iterator();
                while(itr.hasNext()){
                    int columnIndex = ((Integer)itr.next()).intValue();
                    if(report.getColumnWidth(columnIndex) != 0){
    		            // Each marked column of non-zero width is hidden in every recorded row of
    		            // non-zero height. columnIndex - range.x assumes the column lies inside
    		            // the range.
    		            for(int i = 0; i < tds.length; i++){
                            if(tds[i] != null && tds[i][columnIndex - range.x] != null && report.getRowHeight(i + range.y) != 0){
    			                tds[i][columnIndex - range.x].cls("tntd").css("display", "none").attr("tdcol", "" + columnIndex);
                            }
    		            }
                    }
    			}
   			}
      	}
      	return tab;
	}
	
	protected void dealWithTrTag(Tag trTag, int i){
		trs[i] = trTag;
	}
	
	protected void dealWithTdTag(Tag tdTag, int i, int j){
		// The indices are swapped on storage, so j must be the row offset and i the column offset.
		tds[j][i] = tdTag;
	}

}
