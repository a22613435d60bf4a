/*
 * Prepares a template sheet for layer-by-layer calculation. The constructor reads the repeat
 * header and footer row ranges, binds a static calculator to the report and its workbook, and
 * fills every workbook table data's parameters from the parameter map. It then pushes that map as
 * a namespace. buildGenealogy turns the cell grid into a graph of LayerFamilyMember nodes, where
 * each node links to its left and up parent and parents collect their children in sons.
 * dealwith_layer reads that graph, so buildGenealogy must run first. It collects the parentless
 * root nodes, takes this.data from the first root holding a DSColumn, and grows each root's rect
 * to cover its descendants.
 */
package com.fr.report.core.cal;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.FT;
import com.fr.data.TableData;
import com.fr.report.AbstractReport;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportPageAttr;
import com.fr.report.TemplateReport;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.FunctionGrouper;
import com.fr.report.cellElement.core.RecordGrouper;
import com.fr.report.core.DeathCycleException;
import com.fr.report.core.ReportUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * <p/>
 * 这个计算类将逐层进行处理.
 *
 */
public class LayerSheetExecuter extends SheetExecuter {
    /**
     * Set only by dealwith_layer, from the first root cell in row-major order whose value is a
     * DSColumn; once set, later roots do not replace it.
     */
    protected TableData data = null;
    protected DSColumn dsColumn = null;
    protected TemplateReport report;
    /**
     * The default is replaced in the constructor by the report's shrink-to-fit mode;
     * dealwith_row_height compares it with 1.
     */
    protected int report_shrink_mode = 3;
    /**
     * Indexed [row][column] and sized to the report's row and column counts; a slot stays null
     * when no cell element starts there.
     */
    protected LayerFamilyMember[][] genealogy;

    /**
     * Built from the configured repeat range with the end passed as last row plus one; stays null
     * when no valid range is set.
     */
    protected FT repeat_page_head_rows = null;
    protected FT repeat_page_foot_rows = null;

    /**
     * @param report
     * @param parameterMap
     */
    protected LayerSheetExecuter(TemplateReport report, Map parameterMap) {
        this.report = report;
        // parameterMap must be assigned before the table data loop below, because
        // __setParameterValues reads it.
        this.parameterMap = parameterMap;

        ReportPageAttr rpa = report.getReportPageAttr();
        if (rpa != null) { // rpa不为空
            //设置重复标题行
            int from = rpa.getRepeatHeaderRowFrom();
            int header_row = rpa.getRepeatHeaderRowTo();
            // A range is kept only if from is non-negative and not past the end; e.g. rows 2 to 4
            // give new FT(2, 5), while from = -1 skips it.
            if (header_row >= from && from >= 0) {
                this.repeat_page_head_rows = new FT(from, header_row + 1);
            }

            //设置重复结尾行
            from = rpa.getRepeatFooterRowFrom();
            int footer_row = rpa.getRepeatFooterRowTo();
            if (footer_row >= from && from >= 0) {
                this.repeat_page_foot_rows = new FT(from, footer_row + 1);
            }
        }

        this.calculator = Calculator.createStaticCalculator();
        this.calculator.setCurrentReport(this.report);
        this.calculator.setCurrentTableDataSource(this.report.getTemplateWorkBook());
        this.report_shrink_mode = ReportUtils.getReportSettings(this.report).getShrinkToFitMode();

        //为模版中的所有TableData设置参数值
        for (Iterator it = this.report.getTemplateWorkBook().getTableDataNameIterator(); it.hasNext(); ) {
            TableData o = this.report.getTemplateWorkBook().getTableData((String) it.next());
            __setParameterValues(o.getParameters());
        }

		/*
		 * 页码变量先以其自身名称作为占位值.
		 */
        try {
            // A failure here is only logged, and construction goes on without the placeholders.
            calculator.set("$$totalPage_number", "$$totalPage_number");
            calculator.set("$$page_number", "$$page_number");
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

        // Pushed last, so map parameters are visible to every later evaluation through this
        // calculator.
        this.calculator.pushNameSpace(ParameterMapNameSpace.create(this.parameterMap));
    }


    /**
     * 生长史.准备数据
     */
    protected void buildGenealogy() {
        // The path list is shared across all cells; buildFamilyMember removes each cell after its
        // parents resolve, so path is empty again between top-level calls.
        genealogy = new LayerFamilyMember[report.getRowCount()][report.getColumnCount()];
        List path = new ArrayList();//遍历到当前节点的路径，多叉树遍历

        for (Iterator iterator = report.cellIterator(); iterator.hasNext(); ) {
            buildFamilyMember((CellElement) iterator.next(), path);
        }

    }

    /**
     * 完成生长史
     */
    protected LayerFamilyMember buildFamilyMember(CellElement e, List path) {
        // Memoized depth-first recursion: a cell's parents are built before the cell itself, so
        // they already exist when the new node is added to their sons. Example: if A1's up parent
        // is A2 and A2's up parent is A1, path grows to [A1, A2], the call for A1 finds it on the
        // path, and the exception reports [A1, A2, A1].
        if (e == null || path == null) {
            return null;
        }

        // The cache check comes before the cycle check, so a finished node reached again through
        // another child is reused rather than seen as a cycle.
        if (genealogy[e.getRow()][e.getColumn()] != null) {
            return genealogy[e.getRow()][e.getColumn()];//已有,返回
        }

        if (path.contains(e)) {//当前点已在路径上，存在循环
            path.add(e);
            throw new DeathCycleException("Death cycle exists when calculate parent: " + path);
        }

        path.add(e);//进入当前扩展方式的处理，当前点加入路径

        CellExpandAttr cea = e.getCellExpandAttr(); // 取得对应的单元格的扩展属性
        LayerFamilyMember left_parent_family_member = null;
        LayerFamilyMember up_parent_family_member = null;
        ColumnRow cr = null;

        /*
         * 获取左上父亲.
		 * 即遍历某些点.
		 */
        if ((cr = cea.getLeftParentColumnRow()) != null) {
            // If this position yields null, the recursive call returns null and the cell keeps no
            // left parent.
            left_parent_family_member = buildFamilyMember(report.getCellElement(cr.column, cr.row), path);
        }

        if ((cr = cea.getUpParentColumnRow()) != null) {
            up_parent_family_member = buildFamilyMember(report.getCellElement(cr.column, cr.row), path);
        }

        TableDataColumn column = null;
        boolean is_group_column = false;

        Object value = e.getValue();
        // Only a FunctionGrouper whose divide mode is not 1 marks the cell as a group; other
        // groupers and non-DSColumn values leave it false.
        if (value instanceof DSColumn) {
            column = ((DSColumn) value).getColumn();

            RecordGrouper grouper = ((DSColumn) value).getGrouper();
            if (grouper instanceof FunctionGrouper) {
                is_group_column = (((FunctionGrouper) grouper).getDivideMode() != 1);
            }
        }

        LayerFamilyMember ret_flm = new LayerFamilyMember(e, left_parent_family_member, up_parent_family_member, column, is_group_column);//记录当前点e的信息
        genealogy[e.getRow()][e.getColumn()] = ret_flm;

        // Removing the cell keeps path equal to the current ancestor chain, so sibling branches
        // that share a parent do not trigger a false cycle.
        path.remove(e);

        if (left_parent_family_member != null) {
            if (left_parent_family_member.sons == null) {
                left_parent_family_member.sons = new ArrayList();
            }

            // A cell with both parents is added to both sons lists.
            left_parent_family_member.sons.add(ret_flm);
        }

        if (up_parent_family_member != null) {
            if (up_parent_family_member.sons == null) {
                up_parent_family_member.sons = new ArrayList();
            }

            up_parent_family_member.sons.add(ret_flm);
        }

        return ret_flm;
    }

    /**
     * 有可能需要调整行高.
     * @param e
     * @param report
     */
    protected void dealwith_row_height(CellElement e, Report report) {
        // Shrinks the row height when the cell's adjust mode is 1, or when the report mode is 1
        // and the cell mode is 3. A cell without GUI attributes is judged by the default ones. The
        // report must be an AbstractReport, or the cast fails.
        if (e == null || report == null) {
            return;
        }

        CellGUIAttr cellgui_attr = e.getCellGUIAttr();
        if (cellgui_attr == null) {
            cellgui_attr = CellGUIAttr.DEFAULT_CELLGUIATTR;
        }

        if ((report_shrink_mode == 1
                && cellgui_attr.getAdjustMode() == 3)
                || (cellgui_attr.getAdjustMode() == 1)) {
            ((AbstractReport) report).shrinkTOFitRowHeightForCellElement(e);
        }
    }


    /**
     * Orders nodes by rect.top ascending; Arrays.sort on objects is stable, so nodes with equal
     * tops keep their input order.
     */
    protected void sort_FamilyMemberArray(LayerFamilyMember[] ret) {
        if (ret == null) {
            return;
        }

        Arrays.sort(ret, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((LayerFamilyMember) o1).rect.top - ((LayerFamilyMember) o2).rect.top;
            }
        });
    }


    /**
     * 找到没有左父格和上父格的根节点，即返回的列表中的点
     * @param list
     */
    protected void dealwith_layer(List list) {
        // Appends to the given list without clearing it, and reads genealogy, so buildGenealogy
        // must have run first.
        if (list == null) {
            return;
        }


        /*
         * 首先，第一层的元素要先得到.
		 * 因为要为基准模型.
		 */
        for (int i = 0; i < genealogy.length; i++) {
            LayerFamilyMember[] temp_flm_xy_row_array = genealogy[i];//第i行
            int len = temp_flm_xy_row_array == null ? 0 : temp_flm_xy_row_array.length;

            for (int j = 0; j < len; j++) {
                LayerFamilyMember flm = temp_flm_xy_row_array[j];
                if (flm != null && flm.leftParent == null && flm.upParent == null) {//左父格和上父格都为空，则为根
                    list.add(flm);

                    // Only the first DSColumn root, in row-major order, sets data and dsColumn.
                    if (this.data == null) {
                        Object value = flm.current.getValue();
                        if (value instanceof DSColumn) {
                            dsColumn = (DSColumn) value;
                            this.data = __us_name2TableData(dsColumn.getDSName());
                        }
                    }
                }
            }
        }

        int size = list.size();

        //对所有根结点 refresh一遍，调整其区域大小
        for (int i = 0; i < size; i++) {
            ((LayerFamilyMember) list.get(i)).refresh_rect();
        }
    }


    /**
     * 记录行列层次关系,格式化,但是比cellElement又多了一点信息。
     * 这个实际上是为处理单元格的层间和同层关系而设立的.
     */
    protected static class LayerFamilyMember extends FamilyMember {
        /**
         * Adds to FamilyMember the referenced data column, a cached column index, the covered area
         * and the group flag.
         */
        protected TableDataColumn column;
        /**
         * Integer.MIN_VALUE means the index has not been computed yet.
         */
        protected int columnIndex = Integer.MIN_VALUE;

        //当前单元格区域大小，由子结点向上合并
        protected Rect rect;
        //当前是否为分组单元格点.
        protected boolean isGroup = false;

        //当前单元格的cr
        protected ColumnRow current_cr = null;

        /**
         * rect starts as the cell's own merged area, from its first to its last column and row
         * inclusive; e.g. a cell at column 2, row 3 spanning two columns gives Rect(2, 3, 3, 3).
         */
        protected LayerFamilyMember(CellElement current, LayerFamilyMember leftParent,
                                    LayerFamilyMember upParent, TableDataColumn column, boolean isGroup) {
            super(current, leftParent, upParent);

            this.column = column;
            this.isGroup = isGroup;

            this.current_cr = ColumnRow.valueOf(current.getColumn(), current.getRow());
            rect = new Rect(current.getColumn(), current.getRow()
                    , current.getColumn() + current.getColumnSpan() - 1, current.getRow() + current.getRowSpan() - 1);
        }

        /*
         * 获取当前点指向数据集的列序号.
		 */
        public int getColumnIndex(TableData data) {
            // The cache is not keyed by data, so once computed, the same index is returned for any
            // later non-null data. A result below -1 fails the check below and is computed again
            // on the next call.
            if (data == null || column == null) {
                return Integer.MIN_VALUE;
            }

            if ( columnIndex>=-1 ) {
                return columnIndex;
            }
            columnIndex = column.getColumnIndex(data, null);//结果缓存在columnIndex中
            return columnIndex;
        }

        /**
         * 重绘边界
         *刷新当前结点的边界，下一级孩子更大时，还需要将自身的rect扩大以包含孩子的边界
         * @return 总是返回 {@code rect}
         */
        public Rect refresh_rect(){
            // Post-order: each child first widens its own rect, then the parent unions it. rect is
            // changed in place, so repeated calls only keep growing it.
            if ( sons != null ) {
                int s_size = sons.size();
                for ( int i = 0; i < s_size; i++ ) {
                    rect.union(((LayerFamilyMember) sons.get(i)).refresh_rect());
                }
            }
            return rect;
        }
    }
}
