/*
 * Renders a report region as an HTML table built from Tag objects. The region is either the whole
 * sheet or, for frozen panes, up to four clipped regions that share one table id. Callers first
 * set a table id on the CellHtmlWriter from a shared static counter. clipReport2Html then walks
 * the rows, turns each cell overlapping the region into a td through the writer, pads gaps with
 * blank tds, and trims or moves merged cells whose spans cross hidden rows or columns. A boolean
 * grid local to each call records which positions already have a td, so padding never adds a
 * second one, and empty tr and td hooks let subclasses decorate the output.
 */
package com.fr.web.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONException;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.ReportGetter;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.PageCellWriter;
import com.fr.web.core.chwriter.WriteCellWriter;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * Shared through getInstance; the protected constructor lets subclasses override the hooks and
 * padding methods.
 */
public class HTMLWriter {
	/**
	 * instance
	 */
	private static HTMLWriter instance = new HTMLWriter();
	
	/**
	 * id
	 */
	static int ID = 0; 
	
	/**
	 * max id
	 */
	private static int ID_MAX = Integer.MAX_VALUE - 1000;
	
	/**
	 * Constructor
	 */
	protected HTMLWriter() {
		
	}
	
	public static HTMLWriter getInstance() {
		return instance;
	}
	
	/**
	 * 
	 * 生成id
	 * @return id
	 * 
	 */
	protected static int _GENERATE_ID() {
		//不能无限加下去,到最大值就从头开始
		if(ID >= ID_MAX){
			ID = 0;
		}
		
		// Pre-increment means the first id is 1, and once ID reaches ID_MAX it resets to 0 and 1
		// is returned again, so ids lie in 1..ID_MAX; the counter is static and shared by every
		// instance.
		return ++ID;
	}

	/**
	 * 冻结
	 * @param root  root
	 * @param rpt  Report 处理数据
	 * @param row row
	 * @param index  index
	 * @param writer  writer
	 * @param core  core
	 * @param center  center 
	 * @param corner corner
	 * @param nTableWrapper nTableWrapper
	 * @param wTableWrapper wTableWrapper
	 */
	public void writeFrozenContentWithCenterCornerNW(
			Tag root, 
			ReportGetter rpt, 
			ColumnRow row,
			int index, 
			CellHtmlWriter writer, 
			Repository core, 
			Tag center, 
			Tag corner, 
			Tag nTableWrapper,
			Tag wTableWrapper
			) 
	{
		// One id is set for all panes, so their tables share an id attribute and their blank td
		// ids share a suffix. The center pane runs from the freeze point to the sheet's end: a
		// freeze at column 2, row 2 on a 10-column, 20-row sheet gives x=2, y=2, width 8, height
		// 18.
		writer.setTableID(_GENERATE_ID());
		//生成
		root.sub(center.
	                css("position", "absolute").
	                //这里由于冻结的时候把滚动条统一放到center上，所以设置个overflow: scroll　或者auto即可
	                css("overflow","scroll").
	                cls("offset-c frozen-center").
	                sub(
	                	clipReport2Html(
	                		rpt, 
	                		new Rectangle(
	                			row.getColumn(), 
	                			row.getRow(), 
	                			rpt.getColumnCount() - row.getColumn(), 
	                			rpt.getRowCount() - row.getRow()
	                			), 
	                		index, 
	                		writer, 
	                		core
	                		)  
	                	)
	             ) ;
		
		//corner表格
		Tag cnTableWrapper = corner.
                					css("position", "absolute").
                					css("overflow","hidden").
                					cls("frozen-row frozen-column offset-c frozen-corner");
		// The top-left corner pane is added only when both rows and columns are frozen, though its
		// wrapper is styled either way.
		if (row.column != 0 && row.row != 0) {
			root.sub(
				cnTableWrapper.sub(
					clipReport2Html(
						rpt, 
						new Rectangle(0, 0, row.getColumn(), row.getRow()), 
						index, 
						writer, 
						core
						)
					)
				);
		}

		//北侧表格
		nTableWrapper = nTableWrapper.
							css("position", "absolute").
							css("overflow-y","scroll").
        					cls("frozen-row offset-c frozen-north");
		// North pane: the frozen rows, from the freeze column to the last column; skipped when no
		// row is frozen.
		if (row.row != 0) {
			root.sub(nTableWrapper.sub(
				clipReport2Html(
					rpt, 
					new Rectangle(row.getColumn(), 0, rpt.getColumnCount() - row.getColumn(), row.getRow()), 
					index, 
					writer, 
					core
				)
			));
		}
		
		//西侧表格
		wTableWrapper = wTableWrapper.
							css("position", "absolute").
							css("overflow-x","scroll").
							cls("frozen-column offset-c frozen-west");
		
		// West pane: the frozen columns, from the freeze row to the last row; skipped when no
		// column is frozen.
		if (row.column != 0) {
			root.sub(
				wTableWrapper.sub(
					clipReport2Html(
						rpt, 
						new Rectangle(0, row.getRow(), row.getColumn(), rpt.getRowCount() - row.getRow()), 
						index, 
						writer, 
						core
						)
					));
		}
	}
	
	public void writeFrozenContent(
			Tag root, 
			ReportGetter rpt, 
			ColumnRow row,
			int index, 
			CellHtmlWriter writer, 
			Repository core
			) 
	{
		// Passes fresh div wrappers; the longer variant lets callers supply their own.
		this.writeFrozenContentWithCenterCornerNW(root, rpt, row, index, writer, core, new Tag("div"), new Tag("div"), new Tag("div"), new Tag("div"));
	}

	/**
	 * 裁剪成Html
	 * @param rpt Report 信息
	 * @param rect rect
	 * @param index index
	 * @param repository repository
	 * @param writer writer
	 * @return Table标签
	 */
	protected Tag clipReport2Html(ReportGetter rpt,
							 Rectangle rect,
							 int index,
							 CellHtmlWriter writer, 
							 Repository repository) {
		// The id is read from the writer, so callers must set a table id first, as both public
		// entry points do.
		Tag table = new Tag("table")
		    	.cls("x-table")
		    	.attr("id", writer.getTableID() + "")
		    	.attr("cellSpacing", "0")
		    	.attr("cellPadding", "0");
		
		if(writer instanceof PageCellWriter) {
			table.css("position","absolute").css("left","0px");
		}
		
		Tag colgroup=new Tag("colgroup");

		table.sub(colgroup);

		int w = 0;
		// Zero-width columns get no col element and add no width. Widths 80, 0 and 60 give two col
		// tags and a table width of 141px, since w+1 is summed before "px" is appended.
		for (int c = rect.x, lc = rect.x + rect.width; c < lc; c++) {
			int width = rpt.getColumnWidth(c);
			if (width != 0) {
				colgroup.sub(new Tag("col").attr("col", c + "").css("width",
						width + "px"));
				//计算总宽度
				w += width;
			}
		}
		
		if(repository.getBrowser().shouldDoSomeStuff4MissingRightBorderOfTable()) {
		}
		
		//设置 宽度
		table.css("width", w+1 + "px");
		
		
		Tag tr;
		int h = 0;
		Tag tbody = new Tag("tbody");
		table.sub(tbody);


		tr = null;
		CellElement lastCe = null;
		//记录已被单元格占用的位置
		boolean[][] used = new boolean[rect.height][];
		// used is indexed relative to the region as [row - rect.y][column - rect.x] and is sized
		// only by rect.
		for (int r = 0; r < used.length; r++) {
			used[r] = new boolean[rect.width];
			for (int c = 0; c < used[r].length; c++) {
				used[r][c] = false;
			}
		}
		//按行存放拆分出来的新增单元格
		ArrayList[] ce2Added= null;
		// Indexed by absolute sheet row; it holds clones of merged cells moved down to a later
		// row, which are read when that row is reached.
		ce2Added=new ArrayList[rpt.getRowCount()];
		
		int bPreFilledByVolatileStuff = 0;
		// Region-relative index of the row whose tr is open; later rows get their tr only when a
		// cell in them appears.
		int stuffCount = 0;

		// tr的Id和左边的行头Id对应
		for (int r = rect.y, lr = rect.y + rect.height; r < lr; r++) {	
			int height = rpt.getRowHeight(r);
			
			//本区域的首行，要加tr
			if (r == rect.y){
				// The first region row always gets a tr, even when it holds no cells.
				tr = new Tag("tr")
				.attr("id", "r-" + r + "-" + index)
				.attr("tridx", r + "");
				tbody.sub(tr.css("height", height+"px"));
				dealWithTrTag(tr, r - rect.y);
				if(height == 0) {
					writer.dealWithEmptyHeight(tr);
				}
			}

			h += height;

			//本行的单元格，按列放在elementAt里面
			CellElement[] elementAt = new CellElement[rpt.getColumnCount()];
		
			// Cells are placed by absolute column, so the array spans the full sheet width.
			for (Iterator iter = rpt.getRow(r); iter.hasNext();) {
				CellElement ce = (CellElement) iter.next();
				elementAt[ce.getColumn()] = ce;
			}
			
			//新增CE添加处理--begin
			if (ce2Added[r] != null) {
				ArrayList tArray=ce2Added[r];
				for(int j=0;j<tArray.size();j++){
					CellElement ceAdded=(CellElement)tArray.get(j);
					elementAt[ceAdded.getColumn()] = ceAdded;
				}
			}
			//新增CE添加处理--end
						
			
			//排除掉rect以外的单元格
			for (int c = 0; c < elementAt.length; c++) {
				if (elementAt[c] != null) {
					
					CellElement ce = elementAt[c];
					// Intersecting the cell's whole span with the region keeps merged cells that
					// start outside it, clipped to the part inside.
					Rectangle rect2D = rect.intersection(new Rectangle(ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan()));

					if (rect2D.width > 0 && rect2D.height > 0) {
						lastCe = ce;
						int eltOffsetY = rect2D.y - rect.y;
						int eltOffsetX = rect2D.x - rect.x;
						//遇到再填充
						if (stuffCount < eltOffsetY) {
							// Each skipped row is padded to full width with blank tds before a tr
							// is opened for the next row.
							for (int sY = stuffCount; sY < eltOffsetY; sY++) {
								fillBlankTD(tr, used, sY, rect.width, index, writer.getTableID(), rect, rpt, repository);
								int newheight = rpt.getRowHeight(sY + rect.y + 1);
								//新插排
								tr = new Tag("tr")
										.attr("id", "r-" + (sY + rect.y + 1) + "-" + index)
										.attr("tridx", (sY + rect.y + 1) + "");
								tbody.sub(tr.css("height", newheight +"px"));
								
								dealWithTrTag(tr, sY + 1);
								//如果高度为0，要处理下样式
								if(newheight == 0) {
									writer.dealWithEmptyHeight(tr);
								}
							}
							stuffCount = eltOffsetY;

						}
						// 在当前单元格之前不够则补td
						fillBlankTD(tr, used, eltOffsetY, eltOffsetX,
								index, writer.getTableID(), rect, rpt, repository);
						// Positions left of the cell are padded first, then the whole intersected
						// span is marked used so later padding skips it.
						fillFrozenContentTD(used, eltOffsetY, eltOffsetX, rect2D.height, rect2D.width);
						
						
						
						Rectangle spanRect = new Rectangle(rect2D.x, rect2D.y, rect2D.width, rect2D.height);
						//合并单元格的处理
						if (spanRect.height > 1 || spanRect.width > 1) {
							// When the merged cell's first row or column is hidden, the cell
							// shrinks to 1×1 in place and a clone starting at the first visible
							// row and column carries the rest of the span.
							if((rpt.getRowHeight(r) == 0 || rpt.getColumnWidth(ce.getColumn()) == 0))	{
								//起始行或列被隐藏，找到第一个可见的行和列，拆出一个新的单元格
								int ceColumn = ce.getColumn(), ceRow = r;
								int ceColumnSpan = spanRect.width, ceRowSpan = spanRect.height;
								if( spanRect.height > 1 )
								for(int i = 0; i < spanRect.height; i++) {
									// A 3-row span from r=5 with heights 0, 20, 20 stops at ceRow
									// 6 with ceRowSpan 2.
									ceRow = r + i;
									if(rpt.getRowHeight(ceRow) > 0)
											break;
									ceRowSpan--;
								}
								if(ceRowSpan > 0 && spanRect.width > 1){
									for(int i = 0; i < spanRect.width; i++) {
										ceColumn = ce.getColumn() + i;
										if(rpt.getColumnWidth(ceColumn) > 0)
												break;
										ceColumnSpan--;
									}
								}
								CellElement ceRect = null;
								// If every row or every column of the span is hidden, no clone is
								// made and the span is left as it is.
								if(ceRowSpan > 0 && ceColumnSpan > 0) {
									try {
										ceRect = (CellElement) ce.clone(ceColumn, ceRow, ceColumnSpan, ceRowSpan);
									} catch (CloneNotSupportedException ex) {
										ceRect = new DefaultCellElement(ceColumn, ceRow, ceColumnSpan, ceRowSpan, ce.getValue());
										FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
									}
									// The clone carries the original's positions under HTML_ID
									// while the original gets a placeholder object; each is
									// removed once its td is written.
									ceRect.setAttribute(CellElementAttribute.HTML_ID, WriteCellWriter.retriveCellElementPositions(ce));
									ce.setAttribute(CellElementAttribute.HTML_ID, new Object());
									spanRect.height = 1;
									spanRect.width = 1;
									rect2D.height = 1;
									rect2D.width = 1;
									//加在哪行
									if(ceRow == r){
										elementAt[ceColumn] = ceRect;
									}else{
										if(ce2Added[ceRow] == null){
											ce2Added[ceRow] = new ArrayList();	
										}
										ce2Added[ceRow].add(ceRect);	
									}
								}
							}else {
								//去掉被隐藏的行和列的跨度
								int rowSpan = spanRect.height,
								colSpan = spanRect.width;
								// Tail mode drops only trailing hidden rows, and the other mode
								// drops every hidden row after the first. Heights 20, 0, 20, 0
								// leave 3 rows in tail mode and 2 otherwise.
								if (repository.getBrowser().justDealWithTheHiddenRowsOfTail()) {
									for (int i = rowSpan - 1; i > 0 && rpt.getRowHeight(r + i) <= 0; i--) {
										spanRect.height--;
									}
								} else {
									for (int i = 1; i < rowSpan; i++) {
										if (rpt.getRowHeight(r  + i) <= 0) {
											spanRect.height--;
										}
									}
								}
								// Every hidden column after the first narrows the span.
								for (int i = 1; i < colSpan; i++) {
									if (rpt.getColumnWidth(ce.getColumn() + i) <= 0) {
										spanRect.width--;
									}
								}
							}
						}
						
						
						
						//添加td
						try {
							
							// spanRect gives the visible span and rect2D the clipped one. A
							// JSONException drops this td, but its positions stay marked used.
							Tag td = writer.cell2Tag(ce, rpt, spanRect, rect2D);
							tr.sub(td);
							dealWithTdTag(td, ce.getColumn() - rect.x, ce.getRow() - rect.y);
	
							//创建td后，删除临时属性
							ce.removeAttribute(CellElementAttribute.HTML_ID);
						} catch (JSONException ex) {
							FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
						}
					 
					}
				}
			}
		}

		
		// The row of the last written cell is padded to full width; fillBlankTD skips this when
		// the cell starts above the region. Plain trs without id or tds are then added for the
		// rest of its span and for any region rows below it. No padding happens when no cell
		// overlaps the region.
		if (lastCe != null) {
			//最后一排进行处理
			fillBlankTD(tr, used, lastCe.getRow() - rect.y, rect.width,
					index, writer.getTableID(), rect, rpt, repository);
			int rowSpan = lastCe.getRowSpan();
			for (int i = 1; i < rowSpan; i++) { //i从1开始
				Tag ln = fillBlankTR(rpt.getRowHeight(i + lastCe.getRow()));
				ln.attr("tridx", (i + lastCe.getRow()) + "");

				tbody.sub(ln);
				dealWithTrTag(ln, i + lastCe.getRow() - rect.y);
			}
			//补齐剩下的行
			for (int i = rect.y + rect.height - lastCe.getRow() - lastCe.getRowSpan(); i > 0; i--) {
				Tag ln = fillBlankTR(rpt.getRowHeight(rect.y + rect.height - i));
				ln.attr("tridx", (rect.y + rect.height - i) + "");
				tbody.sub(ln);
				dealWithTrTag(ln, rect.height - i);
			}
		}
		return table;
	}

	/**
	 * Called for each tr and for each cell td; these hooks do nothing here, so subclasses can
	 * override them to add attributes.
	 */
	protected void dealWithTrTag(Tag tr, int row) {
		
	}
	
	protected void dealWithTdTag(Tag tr, int col, int row) {
		
	}
	
	/**
	 * 对外的一个接口，返回TABLE
	 * @param rpt rpt
	 * @param index index
	 * @param core repository
	 * @param writer writer
	 * @return Tag
	 */
	public Tag writeJSReport(ReportGetter rpt, int index,
						   CellHtmlWriter writer, Repository core) {
		// Takes a new id and renders the whole sheet as one table.
		writer.setTableID(_GENERATE_ID());
		return clipReport2Html(rpt, new Rectangle(0, 0, rpt.getColumnCount(), rpt
				.getRowCount()), index, writer, core);
	}

	
	/**
	 * 填充空白单元格
	 * @param tr tr
	 * @param used 已经使用的 
	 * @param y y
	 * @param maxX 最大的X
	 * @param index 是在页面的第几个
	 * @param offset offset
	 * @param rect rect
	 * @param rpt rpt
	 * @param repository repository
	 */
	protected void fillBlankTD(Tag tr, boolean[][] used, int y, int maxX,
			int index, int offset, Rectangle rect, ReportGetter rpt, Repository repository) {
		// y is negative when a cell starts above the region; nothing is padded then.
		if (maxX < 0 || y < 0) {
			return;
		}
	
		for (int x = 0; x < maxX; x++) {
			if (!used[y][x]) {
				used[y][x] = true;

				Tag td = new Tag("td");
				tr.sub(td);
				// The id joins the ColumnRow text of the absolute position, the page index and
				// offset, which callers pass as the table id.
				td.attr("id",
						ColumnRow.valueOf(rect.x + x, y + rect.y) + "-"
								+ index + "-" + offset)
					.attr("row", "" + (y + rect.y))
					.attr("col", "" + (rect.x + x));

				dealWithTdTag(td, x, y - rect.y);

				HTMLWriterUtils.contentStyle2Css(Style.DEFAULT_STYLE, td);
				HTMLWriterUtils.borderStyle2Css(Style.DEFAULT_STYLE, td);
			
				//隐藏宽度为0的列
				if(rpt.getColumnWidth(rect.x + x) == 0) {
					td.css("display", "none");
				}
			}
		}
	}

	/**
	 * Marks a block of rows by cols starting at region-relative (startRow, startCol); the block
	 * must fit inside the grid.
	 */
	protected void fillFrozenContentTD(boolean[][] used, int startRow, int startCol, int rows, int cols) {
		for(int y = 0; y < rows; y++) {
			for(int x = 0; x < cols; x++) {
				used[y + startRow][x + startCol] = true;
			}
		}
	}
	
	/**
	 * A double height prints with a decimal, so 20 becomes "20.0px"; a height of 0 hides the row
	 * instead.
	 */
	protected Tag fillBlankTR( double height) {
		Tag tr = new Tag("tr");
		//高度为0的行隐藏
		if(height == 0) {
			tr.css("display", "none");
		} else {
			tr.css("height", height + "px");
		}
		return tr;
	}
	

}
