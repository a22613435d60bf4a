/*
 * Fills a copy of a template report on a background thread while page readers pull finished pages
 * from it. The constructor splits the template's columns into column pages by paper width. The
 * first read through init_report4page clones the template and starts LayerThread, whose LayerSE
 * expands each data cell record by record into report4page and appends row ranges to
 * page_row_index_ft_list whenever rows pass the printable height or a page-break attribute.
 * LayerSet turns a page index into a row page and a column page, and waits on lock4ReportPage when
 * the row page it needs has not been produced yet. During filling, LayerNameSpace collects every
 * value each template cell produced, and LayerValueNameSpace serves the values of the ancestor
 * records being expanded.
 */
package com.fr.report.core.cal;

import com.fr.base.ArrayUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.FT;
import com.fr.base.core.list.FRCacheList;
import com.fr.base.core.list.IntList;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.GroupCachedAdapter;
import com.fr.data.impl.TableDataAdapter;
import com.fr.data.impl.UnCacheAdapter;
import com.fr.report.AbstractReport;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Margin;
import com.fr.report.PageInfo;
import com.fr.report.PageSet;
import com.fr.report.PaperSetting;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.report.TemplateReport;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.FunctionGrouper;
import com.fr.report.cellElement.core.Group;
import com.fr.report.core.ActiveReport;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.ScriptUtils;
import com.fr.report.core.SheetUtils;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.Function;
import com.fr.report.script.NameSpace;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.ColumnRowLiteral;
import com.fr.report.script.core.parser.ColumnRowRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Reads are answered from report4page, the copy being filled, so a read during execution sees only
 * what the worker has added so far.
 */
public class LayerReport extends ActiveReport {
	
	private Map parameterMap;
	private ReportSettings reportSettings;
	
	/**
	 * Set true in init_report4page before the worker starts and false in LayerThread.release;
	 * volatile because LayerSet and shutdown read it from other threads.
	 */
	private volatile boolean executing = false;
		
	/**
	 * The filled copy of packee; created once, lazily, by init_report4page.
	 */
	private TemplateReport report4page;
	
	/**
	 * Produced row pages in order, each an FT[] holding either the body row range alone or the
	 * repeated title rows followed by the body range; synchronized because the worker appends
	 * while readers call size and get.
	 */
	private List page_row_index_ft_list = Collections.synchronizedList(new ArrayList());
	/**
	 * Column pages, each an FT column range; filled only in the constructor.
	 */
	private List page_column_index_ft_list = new ArrayList();
	
	private int paperPaintHeight;//每张纸最大的高度，数据项以此高度分页
	
	private LayerThread thread;
	
	private final Object lock = new Object();//用于进程同步的锁
	private boolean isWaiting = false;

	private void wakeup() {
	}

	private void sleepdown() {
	}
	
	private int largest_index_in_page_row_list = 0;//取页方请求过的最大行页索引
	private final Object lock4ReportPage = new Object();//用于进程同步的锁
	private boolean waiting4Pages = false;//当前是否在等待分页

	private static final int WARNING_LINE = 200;
	/**
	 * A waiting page reader is woken by appendOnePage only once more than this many row pages
	 * exist beyond the largest requested row page; otherwise it waits until the worker finishes.
	 */
	private static final int SATISFY_LINE = 100;

	public LayerReport(TemplateReport tp, Map map){
		super(tp);
		this.parameterMap = map;

		this.reportSettings = ReportUtils.getReportSettings(tp);
		PaperSize ps = this.reportSettings.getPaperSize();
		Margin mg = this.reportSettings.getMargin();
		double width = ps.getWidth();;
		double height = ps.getHeight();

		//横向纸张时宽高互换
		if (this.reportSettings.getOrientation() == 1) {
            width = ps.getHeight();
            height = ps.getWidth();
		}

		// Printable width is the paper width minus left and right margins, scaled by the
		// resolution; for example 8.5 wide with 0.75 margins at 96 gives (8.5 - 1.5) * 96 = 672.
		int paperWidth = (int)((width - mg.getLeft() - mg.getRight()) * this.reportSettings.getResolution());
		// The same scaling is applied to the height after also removing the header and footer
		// heights.
		this.paperPaintHeight = (int)((height - mg.getTop() - mg.getBottom()
				 - this.reportSettings.getHeaderHeight() - this.reportSettings.getFooterHeight())
				 * this.reportSettings.getResolution());

		DynamicValueList cwl = ReportHelper.getColumnWidthList(tp);

		int __width = 0;

		//按宽度分页，宽度近似相加就分页
		FT ft = new FT(0, 1);
		// The list starts with a page at column 0 even when the template has no columns, so it is
		// never empty and the divisions in hasPage never divide by zero.
		page_column_index_ft_list.add(ft);

		int cc = tp.getColumnCount();

		for (int index = 0; index < cc; index++) {
			__width += cwl.get(index);

			// Widths are summed until they pass the printable width; with width 100 and columns
			// 40, 50, 30 the pages become [0,2) and [2,3).
			if (__width > paperWidth) {
				ft = new FT(index, index + 1);//列已经多的需要分页
				page_column_index_ft_list.add(ft);

				// The overflowing column opens the new page, so the running width restarts with
				// that column's width alone.
				__width = cwl.get(index);
			} else {
				ft.setTo(index + 1);
			}
		}
	}

	/**
	 * This report is only a view of the filled copy; methods that would edit, read or write XML or
	 * recalculate it all throw.
	 */
	public void addCellElement(CellElement ce) {
		throw new UnsupportedOperationException();
	}

	public void addCellElement(CellElement ce, boolean override) {
		throw new UnsupportedOperationException();
	}

	public void addFloatElement(FloatElement fe) {
		throw new UnsupportedOperationException();
	}

	public void bringFloatElementForward(FloatElement fe) {
		throw new UnsupportedOperationException();
	}

	public void bringFloatElementToFront(FloatElement fe) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Every read accessor goes through init_report4page, so the first read of any kind also starts
	 * the fill thread.
	 */
	public Iterator cellIterator() {
		return init_report4page().cellIterator();
	}

	public Iterator floatIterator() {
		return init_report4page().floatIterator();
	}

	/**
	 * The paper setting is not used; paging comes from the ranges built in this class, and each
	 * call returns a new LayerSet over the same single fill run.
	 */
	public PageSet generateReportPageSet(PaperSetting ps) {
		return new LayerSet();
	}

	private class LayerSet extends PageSet {
		/**
		 * Both indexes are written by hasPage and read straight after by getPage, carrying the
		 * located row and column page between them.
		 */
		private int current_index_in_page_row_list = -1;
		private int current_index_in_page_column_list = -1;
		/**
		 * Holds the count of pages handed out so far.
		 */
		private PageInfo pageInfo = new PageInfo();
		
		private boolean released = false;

		LayerSet() {
			//构建report4page
			init_report4page();
		}

		/**
		 * While the worker runs the total is unknown, so the maximum int is reported; afterwards
		 * it is row pages times column pages.
		 */
		public int size(){
			return executing ? Integer.MAX_VALUE :
					page_row_index_ft_list.size() * page_column_index_ft_list.size();
		}

		public boolean sizePredictable() {
			return ! executing;
		}

		/**
		 * Returns null for a negative index or for an index past the last page once filling has
		 * ended.
		 */
		public ReportPage getPage(int index) {
			if (index < 0){
				return null;
			}

			ReportPage rp = null;
			if (hasPage(index)) {
				// The column and row page numbers passed on are one-based, taken from the indexes
				// hasPage just set.
				rp = new ReportPage(report4page, new PageInfo(pageInfo.getTotalPages()), null,
						(FT[])page_row_index_ft_list.get(current_index_in_page_row_list),
						new FT[]{(FT)page_column_index_ft_list.get(current_index_in_page_column_list)},
						current_index_in_page_column_list + 1, current_index_in_page_row_list + 1);
				// The page gets the total recorded by the previous successful call; only
				// afterwards is it raised to index + 1.
				pageInfo.setTotalPages(index + 1);
			}

			return rp;
		}

		/**
		 * 是否存在current page.
		 * @param index int
		 * @return boolean
		 */
		private boolean hasPage(int index) {
			// Pages run across all column pages before the next row page; with 2 column pages,
			// index 5 is row page 2 and column page 1.
			current_index_in_page_row_list = (int)(index / page_column_index_ft_list.size());
			// Recording the furthest row page asked for lets appendOnePage measure how far the
			// worker is ahead of the readers.
			largest_index_in_page_row_list =
					Math.max(largest_index_in_page_row_list, current_index_in_page_row_list);
			//出页速度赶不上取页的速度时等待
			int rest = page_row_index_ft_list.size() - current_index_in_page_row_list;
			boolean fg = rest <= 0;

			if (fg && !isWaiting) {
				if (executing) {
					try {
						// executing is checked again inside the lock because LayerThread.release
						// clears it before taking the same lock to notify, so a reader that
						// arrives after that notify skips the wait instead of blocking forever.
						synchronized (lock4ReportPage) {
							FRContext.getLogger().info(Inter.getLocText("Layer-Waiting_For_Page_Number") + ":" + index);
							if (executing) {
								waiting4Pages = true;
								lock4ReportPage.wait();
							}
						}
					} catch (InterruptedException ex) {
						FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
					}
					// After waking, or after an interrupt that is only logged, the check is
					// repeated because the page may still be missing or filling may have ended.
					return hasPage(index);
				} else {
					// Filling is over and the row page does not exist, so the index is past the
					// end.
					return false;
				}
			} else if (rest < WARNING_LINE && isWaiting) {
				wakeup();
			}

			// The column page is set only when the page exists.
			current_index_in_page_column_list = index % page_column_index_ft_list.size();
			return true;
		}

		/**
		 * Stops the worker first, since shutdown blocks until it has finished, and only then frees
		 * the collected values and the cell cache; the released flag makes later calls do nothing.
		 */
		public void release(){
			if(!released){
				thread.shutdown();
				thread.layerSE.lns.release();
				
				LayerReport.this.release();
			}
			
			released = true;
		}

	}

	/** 获取某单元格的内容(可以不是第一行和第一列内容)
	 * @param col  要获得单元格的列编号.
	 * @param row  要获得单元格的行编号.
	 * @return  指定单元格的内容.
	 */
	public CellElement getCellElement(int col, int row) {
		return init_report4page().getCellElement(col, row);
	}

	/** 获取单元格的值
	 * @param col  要获得单元格的列编号.
	 * @param row  要获得单元格的行编号.
	 * @return 指定单元格的取值.
	 */
	public Object getCellValue(int col, int row) {
		return init_report4page().getCellValue(col, row);
	}

	/**
	 * 根据列号获取指定列的内容.
	 * @param col  从头开始数指定的列编号(从 0 开始).
	 * @return  指定列的所有单元格(迭代子).
	 */
    public Iterator getColumn(int col) {
		return init_report4page().getColumn(col);
    }

	/** 得到总列数
	 * @return 表格内容的最大列数.
	 */
	public int getColumnCount() {
		return init_report4page().getColumnCount();
	}

	/** 根据名称获取浮动元素.
	 * @param name  浮动单元格的名称.
	 * @return  指定的浮动元素.
	 */
	public FloatElement getFloatElement(String name) {
		return init_report4page().getFloatElement(name);
	}

	/**
	 * 根据行号获得一行中的所有单元格.
	 * @param row  从头开始数指定的行号.
	 * @return   指定行的所有单元格(迭代子).
	 */
	public Iterator getRow(int row) {
		return init_report4page().getRow(row);
	}

	/**
	 * 得到总行数.
	 * @return  表格内容的最大行数.
	 */
	public int getRowCount() {
		return init_report4page().getRowCount();
	}

    public void insertColumn (int col) {
		throw new UnsupportedOperationException();
	}

    public void insertRow(int row) {
		throw new UnsupportedOperationException();
    }

	/**
	 * 获取 指定区域 内所有的单元格<code>CellElement</code>.
	 *
	 * @param x0 区域左上角的列号.
	 * @param y0 区域左上角的行号.
	 * @param width  区域的宽.
	 * @param height  区域的高.
	 * @return 指定区域 内的所有单元格的迭代子.
	 */
	public Iterator intersect (int x0, int y0, int width, int height) {
		return init_report4page().intersect(x0, y0, width, height);
	}

	public void merge(int col1, int row1, int col2, int row2) {
		throw new UnsupportedOperationException();
	}

	public void readXML(XMLableReader reader) {
		throw new UnsupportedOperationException();
	}

	public void removeAllCellElements() {
		throw new UnsupportedOperationException();
	}

	public void removeAllFloatElements() {
		throw new UnsupportedOperationException();
	}


	public boolean removeCellElement (CellElement ce){
		throw new UnsupportedOperationException();
	}

	public CellElement removeCellElement(int col, int row){
		throw new UnsupportedOperationException();
	}

    public void removeColumn (int col) {
		 throw new UnsupportedOperationException();
	}

	public FloatElement removeFloatElement (String name) {
		throw new UnsupportedOperationException();
	}

	public boolean removeFloatElement (FloatElement fe) {
		throw new UnsupportedOperationException();
	}

    public void removeRow (int row) {
		throw new UnsupportedOperationException();
    }

	public void sendFloatElementBackward(FloatElement fe){
		throw new UnsupportedOperationException();
	}

	public void sendFloatElementToBack(FloatElement fe){
		throw new UnsupportedOperationException();
	}

	public void writeXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException();
	}

	public void recalculate(Map map) {
		throw new UnsupportedOperationException();
	}

	public void setCellValue(int col, int row, Object obj) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Runs at most once per report: clones the template, resets the clone, copies the column
	 * widths and starts the worker that fills it.
	 */
	private Report init_report4page() {
		if (report4page == null) {
			try {
				// If the template cannot be cloned, an empty WorkSheet is filled instead.
				report4page = (TemplateReport)packee.clone();
			} catch (CloneNotSupportedException ex) {
				FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
				report4page = new WorkSheet();
			}

			report4page.reset();

			for (int col = 0; col < packee.getColumnCount(); col++) {
				report4page.setColumnWidth(col, packee.getColumnWidth(col));
			}

			// Marked executing before the thread starts so that size and hasPage already treat the
			// page count as open.
			executing = true;
			thread = new LayerThread(this);
			thread.start();
		}

		return report4page;
	}
	
	public Thread getLayerThread(){
		return thread;
	}
	
	/**
	 * Frees only the cell cache of the filled copy; nothing is done if filling never started.
	 */
	public void release() {
		if (report4page != null) {
			((AbstractReport)report4page).releaseCellElementCache();
		}
	}
	
	/**
	 * The cache is also freed when the object is collected, in case release was never called.
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		
		this.release();//冷血的回收资源
	}
	
	/**
	 * Pairs an expanding family member with the filled cell made for its current record, so
	 * formulas below it can read that cell's value.
	 */
	private static class PSInfo {
		private PSInfo(LayerSheetExecuter.LayerFamilyMember lfm, CellElement cell) {
			this.lfm = lfm;
			this.cell = cell;
		}

		private LayerSheetExecuter.LayerFamilyMember lfm;
		private CellElement cell;
	}

	/**
	 * Gives formulas on the page access to every value a template cell produced so far, keyed by
	 * template coordinates rather than filled coordinates.
	 */
	private class LayerNameSpace extends AbstractNameSpace {
		private NameSpace parent;
		//用于当前纸面数据的运算
		private Object[][] value2D;

		LayerNameSpace(NameSpace parent) {
			this.parent = parent;
			// Sized by the template's row count; a row array is created only when a value for that
			// row first arrives.
			value2D = new Object[packee.getRowCount()][];
		}

		/**
		 * The first value is stored as is, a second turns the slot into a list of both, and later
		 * ones are appended, unless the slot holds a Delegate, which stays fixed.
		 */
		private void refreshColumnRowEl(int col, int row, Object ob) {
			// Rows beyond the template's row count are ignored; the column is not range checked
			// and must be below the template's column count.
			if (value2D.length > row) {
				Object[] arr = value2D[row];
				if (arr == null) {
					arr = new Object[packee.getColumnCount()];
					value2D[row] = arr;
				}

				if (arr[col] != null){
					if(arr[col] instanceof Delegate){//Delegate 包装的值不再追加
						
					}else if (arr[col] instanceof List) {
						((List)arr[col]).add(ob);
					} else {
						// The list is created only when a second value arrives, so cells with one
						// value keep it unwrapped.
						List ls = new FRCacheList(2048, "V2D");
						ls.add(arr[col]);
						ls.add(ob);
						arr[col] = ls;
					}
				} else {
					arr[col] = ob;
				}
			}
		}

		/**
		 * Functions and variables come from the parent first and fall back to the base class;
		 * LayerSE passes a null parent, so only the base lookup is used there.
		 */
		public Function getMethod(Object key, Calculator calculator) {
			Function function = parent == null ? null : parent.getMethod(key, calculator);
			return (function == null) ? super.getMethod(key, calculator) : function;
		}

		public Object getCellElementAttribute(
				ColumnRow columnRow, Object key, Calculator calculator) {
			// Cell attributes are never resolved here.
			return null;
		}

		public Object getVariable(Object key, Calculator calculator) {
			Object ret = null;
			if (parent != null) {
				ret = parent.getVariable(key, calculator);
			}
			if (ret != null) {
				return ret;
			}
			return super.getVariable(key, calculator);
		}

		/**
		 * Gathers everything in the given block of template cells into one flat list; for example
		 * if A1 produced 3 values and A2 one, A1:A2 gives an FArray of 4.
		 */
		protected Object resolveColumnRowIntersect(
				Calculator calculator, int cl, int rw, int w, int h)  {
			List list = new ArrayList();
			for (int r = 0; r < h; r++) {
				int src_x = rw + r;
				if (value2D.length > src_x) {
					Object[] arr = value2D[src_x];
					if (arr == null) {
						continue;
					}

					for (int c = 0; c < w; c ++) {
						int src_y = cl + c;
						if (arr.length > src_y) {
							Object ob = arr[src_y];
							
							// A Delegate is unwrapped before flattening, so a formula value
							// recorded once reads like any other value.
							if(ob instanceof Delegate){
								ob = ((Delegate)ob).getObject();
							}
							
							if (ob instanceof FArray) {
								list.addAll(((FArray)ob).toList());
							} else if (ob instanceof List) {
								list.addAll((List)ob);
							} else if (ob != null) {
								list.add(ob);
							}
						}
					}
				}
			}

			Object ret = null;

			// No values gives Primitive.NULL, one value is returned bare, and several are returned
			// as an FArray.
			if (list.size() == 0) {
				ret = Primitive.NULL;
			} else if (list.size() == 1) {
				ret = list.get(0);
			} else {
				ret = new FArray(list);
			}

			return ret == null ? Primitive.NULL : ret;
		}
		
		/**
		 * Clears the collected lists while leaving single values and the arrays in place.
		 */
		public void release() {
			for (int row = 0; row < value2D.length; row ++) {
				if (value2D[row] != null) {
					for (int col = 0; col < value2D[row].length; col ++) {
						Object ob = value2D[row][col];
						if (ob instanceof List) {
							((List)ob).clear();
						}
					}
				}
			}
		}
		
	}

	/**
	 * Marks a value in LayerNameSpace as fixed, so later values for the same template cell are not
	 * added to it.
	 */
	private static class Delegate {
		private Object object;

		public Delegate(Object object) {
			setObject(object);
		}

		public void setObject(Object object) {
			this.object = object;
		}

		public Object getObject() {
			return object;
		}
	}
	
	/**
	 * Resolves $$$ to the current cell value and a single cell reference to the filled value of a
	 * matching ancestor in psinfo_list; it answers nothing else.
	 */
	private static class LayerValueNameSpace implements NameSpace {
		private Object currentValue;
		private List psinfo_list;

		private LayerValueNameSpace(Object object, List psinfo_list) {
			currentValue = object;
			this.psinfo_list = psinfo_list;
		}

		private void set(Object object, List psinfo_list) {
			currentValue = object;
			this.psinfo_list = psinfo_list;
		}

		public Function getMethod(Object obj, Calculator calculator) {
			return null;
		}

		public Object getCellElementAttribute(
				ColumnRow columnRow, Object obj, Calculator calculator) {
			return null;
		}

		public Object getVariable(Object obj, Calculator calculator) {
			// $$$ yields the value set by the caller: null while a group formula is evaluated, and
			// the cell value while hyperlink parameters are evaluated.
			if ("$$$".equals(obj)) {
				return currentValue;
			}

			// A range with no end is reduced to its single cell; a true range becomes null and so
			// finds no match.
			if (obj instanceof ColumnRowRange) {
				ColumnRowLiteral from = ((ColumnRowRange)obj).getTo() == null ?
						((ColumnRowRange)obj).getFrom() : null;
				obj = from == null ? null : from.getTargetColumnRow();
			}
			
			// A reference matches when it names the template position of an ancestor member, and
			// the value comes from the filled cell made for that ancestor.
			if (obj instanceof ColumnRow && psinfo_list != null) {
				for (int i = 0; i < psinfo_list.size(); i++) {
					PSInfo psinfo = (PSInfo) psinfo_list.get(i);
					if (((ColumnRow)obj).getRow() == psinfo.lfm.current.getRow() &&
							((ColumnRow)obj).getColumn() == psinfo.lfm.current.getColumn()) {
						return psinfo.cell.getValue();
					}
				}
			}

			return null;
		}

	}

	/**
	 * Runs on the worker thread: walks the family tree of template cells, writes one filled cell
	 * per record into report4page and cuts the rows into row pages for the readers.
	 */
	public static class LayerSE extends LayerSheetExecuter {
		private Report _report4page;
		private LayerNameSpace lns;
		private int current_page_height;
		private FT current_page_head_rows;
		private FT next_page_head_rows;
		private LayerValueNameSpace lvns;
		
		private final LayerReport layerReport;

		private LayerSE (LayerReport layerReport, TemplateReport rp, Map parameterMap){
			super(rp, parameterMap);
			
			this.layerReport = layerReport;
			
			current_page_height = 0;
			current_page_head_rows = null;
			next_page_head_rows = null;

			// One instance is reused, with set refreshing its value and ancestor list before each
			// evaluation.
			lvns = new LayerValueNameSpace(null, null);

			_report4page = layerReport.report4page;
			((AbstractReport)_report4page).cacheCellElement(4096, 2, true);
			lns = layerReport.new LayerNameSpace(null);
			// lns stays on the calculator during filling, so every formula sees all values
			// gathered so far; the highlight and hyperlink steps swap it out for lvns.
			calculator.pushNameSpace(lns);
		}

		/**
		 * Records one row page, prepends the current repeated title rows if any, then starts the
		 * next page with the latest title rows already counted in its height.
		 */
		private void appendOnePage(FT ft) {
			if (current_page_head_rows != null) {
				layerReport.page_row_index_ft_list.add(new FT[]{current_page_head_rows, ft});
			} else {
				layerReport.page_row_index_ft_list.add(new FT[]{ft});
			}

			// next_page_head_rows keeps being extended as rows are copied, so a copy is taken to
			// keep recorded pages from changing.
			if (next_page_head_rows != null) {
				//要克隆一次，否则会和next_page_head_rows引起冲突
				current_page_head_rows = new FT(next_page_head_rows.getFrom(), next_page_head_rows.getTo());
			}

			//新页的高度从重复标题行开始计算
			current_page_height = 0;

			// The new page's height starts as the sum of the title row heights it will repeat.
			if (current_page_head_rows != null) {
				for (int row = current_page_head_rows.getFrom();
					 row < current_page_head_rows.getTo(); row ++) {
					current_page_height += _report4page.getRowHeight(row);
				}
			}


			// No reader is woken during a forced shutdown.
			if (!layerReport.thread.forceShutDown) {
				//满足要求的页面才去唤醒之
				int count = (layerReport.page_row_index_ft_list.size() -
						layerReport.largest_index_in_page_row_list);
				// With the largest requested row page at 5, a waiting reader is woken only once
				// 106 or more row pages exist.
				if (count > SATISFY_LINE) {
					synchronized (layerReport.lock4ReportPage) {
						if (layerReport.waiting4Pages) {
							FRContext.getLogger().info(
									Inter.getLocText("Layer-Generated_Pages") + ":" + layerReport.page_row_index_ft_list.size());
							FRContext.getLogger().info(Inter.getLocText("Layer-Wake_Up_Thread_For_Page_Retriever"));
							layerReport.lock4ReportPage.notifyAll();
							layerReport.waiting4Pages = false;
						}
					}
					layerReport.sleepdown();
				}
			}
		}

		/**
		 * Prepares parents and the family tree, fills from the root members with a page range
		 * starting empty at row 0, then records any rows left in the last page.
		 */
		public void dynamic_ex(){
			SheetUtils.calculateDefaultParent(report);

			//重组树
			buildGenealogy();

			// This one FT is shared by the whole fill and holds the rows of the page still open.
			FT ft = new FT(0, 0);
			do_fill(ft);

			//最后就剩下尾巴了
			if (ft.to > ft.from) {
				// Rows after the last page break or height overflow still form a final page.
				appendOnePage(ft);
			}
		}

		private void do_fill (FT ft) {
			List leaf_list = new ArrayList();
			dealwith_layer(leaf_list);
			// Top-level members start at depth 0 with no parent record rows and no ancestors.
			ex_FamilyMemberArray(
				(LayerSheetExecuter.LayerFamilyMember[])leaf_list.toArray(
						new LayerSheetExecuter.LayerFamilyMember[leaf_list.size()]), data, null, 0, ft, null);
		}

		/**
		 * Expands sibling members and returns how many rows they added below the template; depth
		 * is the row offset already added above them.
		 */
		private int ex_FamilyMemberArray(
				LayerSheetExecuter.LayerFamilyMember[] lfm_arr,
				TableData data, int[] r_c, int depth, FT ft, List psinfo_list) {
			// The grouping below merges only adjacent members, so it depends on the order
			// sort_FamilyMemberArray leaves.
			sort_FamilyMemberArray(lfm_arr);
			
			int rowHeight = 0;
			int depthHeight;
			for(int index = 0; index < lfm_arr.length;){
				depthHeight = 0;
				//纵向范围相互重叠的成员一起展开
				List concurrent_list = new ArrayList();
				LayerSheetExecuter.LayerFamilyMember lfm = lfm_arr[index];
				// The group's bottom is widened by each member taken in, so a chain of overlaps
				// forms one group.
				int height = lfm.rect.bottom;
				LayerSheetExecuter.LayerFamilyMember next = lfm;
				for (; ; ) {
					height = Math.max(height, next.rect.bottom);
					concurrent_list.add(next);
					
					index ++;//下一个

					if (index >= lfm_arr.length)
						break;
					
					next = lfm_arr[index];
					// With members on rows [0,0], [0,2] and [3,3], the first two share a group
					// reaching row 2 and the third, starting at row 3, opens a new one.
					if(next.rect.top > height)
						break;
				}

				//跨行聚集
				depthHeight = ex_concurrent(
					(LayerSheetExecuter.LayerFamilyMember[])concurrent_list.toArray(
						new LayerSheetExecuter.LayerFamilyMember[concurrent_list.size()]),
							data, height - lfm.rect.top + 1, r_c, depth + rowHeight, ft, psinfo_list);//长度
						
				// Each later group is shifted down by the rows the groups above it added.
				rowHeight += depthHeight;

				// Stops early once shutdown has been asked for.
				if (layerReport.thread.forceShutDown) {
					break;
				}
			}

			return rowHeight;
		}

		/**
		 * Grouping by a FunctionGrouper with divide mode 1 does not use the grouped data cache;
		 * without a data column there is no cache either.
		 */
		public boolean needDataGroupCache() {
			//divide mode 为 1 的统计函数分组不需要分组缓存
			return dsColumn != null && !((dsColumn.getGrouper() instanceof FunctionGrouper) &&
					(((FunctionGrouper) dsColumn.getGrouper()).getDivideMode() == 1));
		}

		public String getKeyColumnName() {
			return needDataGroupCache() ? TableDataColumn.getColumnName(dsColumn.getColumn()) : null;
		}

		/**
		 * Members not bound to a data column give groups built from their own value; bound members
		 * take their groups from the DSColumn, limited by the parent's rows in r_c.
		 */
		private Iterator generateGroupIterator (LayerSheetExecuter.LayerFamilyMember lfm, TableData data, int[] r_c, List psinfo_list) {
			int col = lfm.getColumnIndex(data);

			// A column index below -1 is taken to mean the cell is not bound to a data column.
			if (col < -1) {
				Object value = lfm.current.getValue();
				if(value instanceof Formula){
					String expr = ((Formula)value).getContent();
					// the expanded ancestors answer for the current record before the layer values
					lvns.set(null, psinfo_list);
					calculator.pushNameSpace(lvns);
					try {
						// The first character of the formula content is dropped before evaluating;
						// if evaluation fails the Formula itself stays as the value.
						value = calculator.eval(expr.substring(1));
					} catch (Exception exception) {
						FRContext.getLogger().log(Level.WARNING, exception.getMessage(), exception);
					} finally {
						calculator.removeNameSpace(lvns);
					}
				}
				// Stored as a Delegate, so repeated expansions of this cell keep the first value
				// instead of piling up copies.
				lns.refreshColumnRowEl(lfm.current.getColumn(), lfm.current.getRow(), new Delegate(value));
				// An array value expanded in direction 0 becomes one group per element, so the
				// cell repeats once for each; anything else is a single group.
				if (value instanceof FArray && lfm.current.getCellExpandAttr() != null
						&& lfm.current.getCellExpandAttr().getDirection() == 0) {
					Group[] arr = new Group[((FArray)value).length()];
					for (int index = 0, len = ((FArray)value).length(); index < len; index++) {
						arr[index] = new Group( ((FArray)value).elementAt(index), new int[0]);
					}
					return Arrays.asList(arr).iterator();
				}
				return Arrays.asList(new Group[]{
						new Group(value, new int[0])}).iterator();
			}

			return ((DSColumn)lfm.current.getValue()).dataIterator(data, col, r_c, calculator);
		}
		
		/**
		 * Expands members whose rows overlap in step: each pass takes the next group from every
		 * iterator that still has one and places them in the same block, lenth rows tall.
		 */
		private int ex_concurrent(LayerSheetExecuter.LayerFamilyMember[] lfm_arr, 
					TableData data, int lenth, int[] r_c, int depth, FT ft, List psinfo_list) {
			int rowHeight = 0;
			int depthHeight;
			Iterator[] iterators = new Iterator[lfm_arr.length];
			for (int index = 0; index < lfm_arr.length; index++) {
				iterators[index] = generateGroupIterator(lfm_arr[index], data, r_c, psinfo_list);
			}

			// row counts the passes; the first pass reuses the template's own block and later
			// passes go lenth rows further down.
			int row= -1;
			int[] indexes, groups;

			//记录进入时已有的 psinfo 数量，之后追加的部分会被清除
			int psn = 0;
			// Entries added to psinfo_list by this call are dropped before each new record with
			// children, so deeper formulas see only the current ancestors.
			if (psinfo_list == null) {
			     psinfo_list = new ArrayList();
			} else {
			    psn = psinfo_list.size();
			}

			// Members whose data runs out drop out of later passes while the others go on.
			while ((indexes = __iterator_array_has_next(iterators)).length > 0 && !layerReport.thread.forceShutDown) {
				depthHeight = 0;
				row = row + 1;

				for(int i = 0; i < indexes.length; i ++){
					int tmp = 0;
					int start = 0;

					//扩充出的新行
					int[] src_group_row_indexes = null;

					groups = indexes;

					int index = groups[i];

					Group g = (Group)iterators[index].next();

					LayerSheetExecuter.LayerFamilyMember lfm = lfm_arr[index];
					CellElement ce = lfm.current;

					try {
						// For a template row 2, lenth 1 and no children, passes give rows 2, 3 and
						// 4 because depth grows by lenth after every pass but the first.
						int row_index = row > 0 ? ce.getRow() + depth + lenth : ce.getRow() + depth;

						//模版行数不足以覆盖数据时扩充行
						int row_count = _report4page.getRowCount();
						// Rows are added only when the cell would reach past the current row
						// count; with 5 rows, a one-row cell at row_index 5 needs 1 new row.
						int height = row_index + ce.getRowSpan() - row_count;
						if (height > 0) {
							start = height;
							src_group_row_indexes = new int[start];
							DynamicValueList rhl = ReportHelper.getRowHeightList(_report4page);
							// New rows copy the heights of the cell's last template rows; in the
							// example above, row 5 takes the height of template row 2.
							int r = ce.getRow() + ce.getRowSpan() - height;
							for (int index4 = 0; index4 < start; index4 ++) {
								int index1 = r + index4;
								int index2 = row_count + index4;
								int h = this.report.getRowHeight(index1);
								rhl.insert(index2);
								rhl.set(index2, h);
								src_group_row_indexes[index4] = index2;

								//重复标题行的影响
								if (repeat_page_head_rows != null) {
									// When the copied row is the first repeated title row, the
									// title range for later pages moves to the new copy, or grows
									// if the current range already reaches it.
									if (repeat_page_head_rows.getFrom() == index1) {
										if (next_page_head_rows != null && next_page_head_rows.getTo() >= index2) {
											next_page_head_rows.setTo(index2 + 1);
										} else {
										    next_page_head_rows = new FT(index2, index2 + 1);
										}
									}  else if (repeat_page_head_rows.getFrom() < index1 && repeat_page_head_rows.getTo() > index1) {
										// A copied row inside the title range extends the range to
										// include its copy.
										next_page_head_rows.setTo(index2 + 1);
									}
								}
							}
						}

						// The template cell is cloned at its filled position; the template cell
						// itself is never changed.
						ce = lfm.current.clone(ce.getColumn(), row_index, ce.getColumnSpan(), ce.getRowSpan());

						Object value = g.getValue();
						ce.setValue(value);
						//记录值以供公式引用
						lns.refreshColumnRowEl(lfm.current.getColumn(), lfm.current.getRow(), value);
						// the page shows the presented value (as LayerPageReport does)
						if (ce.getPresent() != null) {
							// The presented form replaces the value and the presenter is cleared,
							// so the page holds the displayed value while lns keeps the raw one.
							ce.setValue(ce.getPresent().present(value, calculator));
							ce.setPresent(null);
						}
						// Highlights run before hyperlinks, both against the filled cell.
						dealwith_highlight(ce, _report4page);
						dealWithHyperLink(ce, psinfo_list);

						//分页
						int page_before_row = -1;
						
						// A break-before marks the cell's own row and a break-after the row below
						// its span; -1 means no break.
						CellPageAttr cellPageAttr = ce.getCellPageAttr();
						
						if(cellPageAttr != null){
							if(cellPageAttr.isPageBeforeRow()){
								page_before_row = ce.getRow();
							}else if(cellPageAttr.isPageAfterRow()){
								page_before_row = ce.getRow() + ce.getRowSpan();
							}
						}

						// A break row not among the rows just added closes the open page right at
						// the break.
						if (page_before_row > ft.from && (src_group_row_indexes == null || src_group_row_indexes[0] > page_before_row)) {
							appendOnePage(new FT(ft.from, page_before_row));
							ft.setFrom(page_before_row);
							ft.setTo(page_before_row);
						}

						if (src_group_row_indexes != null) {
							for (int index4 = 0; index4 < src_group_row_indexes.length; index4 ++) {
								int index2 = src_group_row_indexes[index4];
								int h = _report4page.getRowHeight(index2);
								current_page_height += h;

								// Each added row is counted into the page height; the page closes
								// before the row when that row is the break row or the height
								// passes paperPaintHeight, and the row then starts the next page.
								if (page_before_row == index2 && page_before_row > ft.from ||
										current_page_height > layerReport.paperPaintHeight) {
									appendOnePage(new FT(ft.from, ft.to));
									ft.setFrom(index2);
									ft.setTo(index2 + 1);
									current_page_height += h;
								} else {
									ft.setTo(index2 + 1);
								}
							}
						}

						//自动扩展行的末尾包含的也要加分页
						if (page_before_row > ft.from && src_group_row_indexes != null &&
								src_group_row_indexes[src_group_row_indexes.length - 1] + 1 == page_before_row) {
							// A break-after that falls just below the last added row closes the
							// page there.
							appendOnePage(new FT(ft.from, page_before_row));
							ft.setFrom(page_before_row);
							ft.setTo(page_before_row);
						}
					} catch (CloneNotSupportedException exception) {
						FRContext.getLogger().log(Level.WARNING, exception.getMessage(), exception);
					}

					//直接在基座模版添加
					_report4page.addCellElement(ce);
					// The first pass adds no height of its own because it sits in the template's
					// block; later passes add lenth.
					tmp = row > 0 ? lenth : 0;
					if (lfm.sons != null) {//插入还需加载簇集
						// Entries above psn belong to the previous record and must go before this
						// record's ancestor is pushed.
						if (psinfo_list.size() > psn) {
							//清除当前之前的垃圾
							for (int i1 = psinfo_list.size() - 1; i1 >= psn; i1--) {
								psinfo_list.remove(i1);
							}
						}
						// The filled cell is added as an ancestor so formulas in the children can
						// read its value.
						psinfo_list.add(new PSInfo(lfm, ce));
						LayerSheetExecuter.LayerFamilyMember[] tmp_lfm_arr =
								(LayerSheetExecuter.LayerFamilyMember[])lfm.sons.toArray(
										new LayerSheetExecuter.LayerFamilyMember[lfm.sons.size()]);
						// Children are filled with this group's rows as r_c, starting below any
						// rows already added in this pass.
						int rh = ex_FamilyMemberArray(tmp_lfm_arr, data, g.getArray(), depth + tmp, ft, psinfo_list);
						tmp += rh;//纵向

						//expand down
						if(rh > 0){
							// The parent cell's span is stretched over the rows its children
							// added, and the cell is added again with override to replace the
							// first copy.
							ce.setRowSpan(ce.getRowSpan() + rh);
							_report4page.addCellElement(ce, true);
						}
					}

					// The pass is as tall as its tallest member, children included.
					depthHeight = Math.max(depthHeight, tmp);
					
					if (layerReport.thread.forceShutDown) {
						break;
					}

				}

				// Later passes start below everything this pass placed.
				depth += depthHeight;
				rowHeight += depthHeight;
			}

			return rowHeight;
		}

		/**
		 * Returns the positions of the iterators that still have items; an empty array ends the
		 * expansion.
		 */
		private int[] __iterator_array_has_next(Iterator[] iterators) {
			IntList ret = new IntList();

			for (int i = 0; i < iterators.length; i++) {
				if (iterators[i].hasNext()) {
					ret.add(i);
				}
			}

			return ret.toArray();
		}

		/**
		 * Grouped data uses a cached adapter keyed by the data column's name; otherwise an
		 * uncached adapter runs the query; no table data gives null.
		 */
		public TableDataAdapter createDBTableDataAdapter(DBTableData dbTableData, String str_sql){
			TableDataAdapter tableDataAdapter;
			if (dbTableData == null) {
				return null;
			}
			if (needDataGroupCache()) {
				tableDataAdapter = new GroupCachedAdapter(
						dbTableData.getDatabase(), str_sql, getKeyColumnName());
			} else {
				tableDataAdapter = new UnCacheAdapter(dbTableData.getDatabase(), str_sql);
			}
			return tableDataAdapter;
		}

		/**
		 * Evaluates formula parameters of the cell's hyperlinks with $$$ as the cell value and
		 * ancestors from psinfo_list, storing each result on the formula.
		 */
		private void dealWithHyperLink(CellElement ce, List psinfo_list) {
			if ( ce == null){
				return;
			}
			
			if(ce.getNameHyperlinkGroup() != null){
				ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
				//计算前先将当前单元格坐标压入Calculator，NameSpace也压入calculator
				calculator.setCurrentColumnRow(cr);
				// lns is taken off the calculator while lvns is on, so references resolve to
				// ancestor values instead of the gathered lists; the order is restored afterwards.
				calculator.pushNameSpace(lvns);
				calculator.removeNameSpace(lns);
				
				NameJavaScriptGroup ngroup = ce.getNameHyperlinkGroup();
				for ( int i = 0; i < ngroup.size(); i++ ) {
					Parameter[] para = ngroup.getNameHyperlink(i).getJavaScript().getParameters();
					if (ArrayUtils.isEmpty(para) ) {
						continue;
					}
					for ( int j = 0; j < para.length; j++ ) {
						Object parameterObj = para[j].getValue();
						
						if (parameterObj instanceof Formula ) {
							//公式
							lvns.set(ce.getValue(), psinfo_list);
							Formula f = (Formula)parameterObj;
							f.setResult(ScriptUtils.executeFormula(calculator, f, cr));
						}					
					}
				}
				calculator.removeNameSpace(lvns);
				calculator.pushNameSpace(lns);
			}
		}

		/**
		 * Applies each highlight whose condition holds, with the calculator pointed at the filled
		 * report and this cell, then restores the previous report and namespaces.
		 */
		private void dealwith_highlight(CellElement ce, Report tr) {
			if (ce == null || tr == null) {
				return;
			}

			HighlightGroup hg = ce.getHighlightGroup();
			if(hg != null){
				Report currentReport = calculator.getCurrentReport();
				calculator.setCurrentReport(tr);
				calculator.setCurrentColumnRow(ColumnRow.valueOf(ce.getColumn(),  ce.getRow()));
				calculator.pushNameSpace(lvns);
				calculator.removeNameSpace(lns);

				for(int i = 0; i < hg.size(); i ++){
					Highlight hl = hg.getHighlight(i);
					if(hl.eval(ce, calculator)){
						hl.action(ce, calculator);
					}
				}

				//高亮已处理，清除之
				ce.setHighlightGroup(null);
				// The group is cleared first so the highlights are not applied again to this
				// filled cell.
				calculator.setCurrentReport(currentReport);
				calculator.removeNameSpace(lvns);
				calculator.pushNameSpace(lns);
			}
		}
		
	}

	/**
	 * Runs the fill once; forceShutDown is checked in the fill loops and in appendOnePage so a
	 * shutdown stops it between records.
	 */
	private static class LayerThread extends Thread{
		private volatile boolean forceShutDown;
		private LayerSE layerSE;
		
		private final LayerReport layerReport;

		private LayerThread(LayerReport layerReport){
			this.layerReport = layerReport;
			
			forceShutDown = false;
		}
		
		/**
		 * The executor is built on the worker thread and registered under that thread for the
		 * length of the run.
		 */
		public void run() {
			layerSE = new LayerSE(layerReport, layerReport.packee, layerReport.parameterMap);
			SynchronizedSEList.put(Thread.currentThread(), layerSE);
			
			try{
				layerSE.dynamic_ex();
			}finally{
				// Runs even when filling throws, so executing always ends false and a waiting
				// reader is woken.
				release();
			}
		}
		
		/**
		 * Blocks the caller, checking every 100 ms, until the worker has cleared executing in its
		 * release.
		 */
		public void shutdown(){
			if(layerReport.executing){
				synchronized (layerReport.lock) {
					forceShutDown = true;
					layerReport.wakeup();
				}
				while(layerReport.executing){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
					}
				}
			}
		}
		
		/**
		 * Called from run on the worker thread, so unregistering by the current thread removes
		 * this run's entry.
		 */
		public void release(){
			layerSE.releaseTableData(layerReport.packee);
			layerSE.calculator.release();
			layerSE.lns.release();
			
        	SynchronizedSEList.removeSheetExecuter(Thread.currentThread());
        	
        	// Cleared before taking lock4ReportPage so that hasPage, which checks it again inside
        	// the lock, cannot start waiting after this last notify.
        	layerReport.executing = false;
        	
        	synchronized (layerReport.lock4ReportPage) {
				if (layerReport.waiting4Pages) {
					FRContext.getLogger().info(
							Inter.getLocText("Finally") + ", " + Inter.getLocText("Layer-Wake_Up_Thread_For_Page_Retriever"));
					layerReport.lock4ReportPage.notifyAll();
					layerReport.waiting4Pages = false;
				}
			}
		}
	}
}
