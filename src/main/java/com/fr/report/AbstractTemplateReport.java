/*
 * Keeps a report's cell references in step when rows or columns shift, and reads and writes the
 * report's XML, including older layouts. The row/column pass runs through __mod_column_row, which
 * first lets the superclass do its work and then rewrites floating charts, repeat rows and
 * columns, header and footer formulas, and submit column mappings. insertChangeCellElement does
 * the same for what one cell holds. Both hand chart collections to insertChangeChartCollection,
 * which uses dealWithTitle and dealValueAlertFormula. readXML runs the superclass reader first and
 * then, for older files, moves table data and web, parameter and export settings into the owning
 * TemplateWorkBook; writeXML adds only the report's own write attributes.
 */
package com.fr.report;

import com.fr.base.ColumnRow;
import com.fr.base.StringUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.Chart;
import com.fr.chart.ChartCollection;
import com.fr.chart.Title;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.plot.CategoryPlot;
import com.fr.chart.plot.Plot;
import com.fr.chart.plot.RadarPlot;
import com.fr.chart.plot.RangePlot;
import com.fr.chart.plot.StockPlot;
import com.fr.chart.plot.XYScatterPlot;
import com.fr.data.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.core.define.FilterDefinition;
import com.fr.data.core.define.ReportDataDefinition;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.FormulaPresent;
import com.fr.report.cellElement.Present;
import com.fr.report.cellElement.core.ConditionGroup;
import com.fr.report.cellElement.core.CustomGrouper;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.RecordGrouper;
import com.fr.report.core.headerfooter.FormulaHFElement;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.highlight.AbstractHighlight;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.io.xml.SynchronizedVersion;
import com.fr.report.parameter.Parameter;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.Submiter;
import com.fr.report.write.config.ColumnConfig;
import com.fr.report.write.config.DMLConfig;

import java.util.List;

public abstract class AbstractTemplateReport extends AbstractReport implements TemplateReport {
    /**
     * Write settings owned by this report alone. cloneWithoutCellCase copies them,
     * __mod_column_row remaps their column mappings, readXML replaces them on a ReportWriteAttr
     * tag, and writeXML emits them after the superclass output.
     */
    protected ReportWriteAttr reportWriteAttr;

    /**
     * Casts the book stored by the superclass, so it relies on that book being a TemplateWorkBook,
     * as setTemplateWorkBook stores it. readXML calls this many times while parsing.
     */
    public TemplateWorkBook getTemplateWorkBook() {
        return (TemplateWorkBook)super.getBook();
    }

    public void setTemplateWorkBook(TemplateWorkBook w) {
        super.setBook(w);
    }

    public ReportWriteAttr getReportWriteAttr(){
        return reportWriteAttr;
    }

    public void setReportWriteAttr(ReportWriteAttr p){
        reportWriteAttr=p;
    }

    /**
     * The clone gets its own copy of the write attributes, so editing them on one report does not
     * change the other; when they are null the clone keeps whatever the superclass clone gave it.
     */
    public Object cloneWithoutCellCase() throws CloneNotSupportedException {
        AbstractTemplateReport rpt = (AbstractTemplateReport) super.cloneWithoutCellCase();

        if(getReportWriteAttr()!=null) {
            rpt.setReportWriteAttr((ReportWriteAttr) getReportWriteAttr().clone());
        }

        return rpt;
    }

    /**
     * Rewrites every row/column reference held by one cell: chart data and titles, formula text,
     * data-column conditions and formulas, expand parents, highlight conditions and a formula
     * present. mod_column_row holds the shift, and each value it rewrites is stored back on the
     * cell.
     */
    protected void insertChangeCellElement(CellElement ce, AbstractReport.MOD_COLUMN_ROW mod_column_row) {
        Object obj = ce.getValue();
        // This is a separate if, not part of the chain below, so the Formula and DSColumn tests
        // still run after a chart collection is handled.
        if (obj instanceof ChartCollection) {
            this.insertChangeChartCollection((ChartCollection) obj, mod_column_row);
        }
        if (obj instanceof Formula) {
            Formula formula = (Formula) obj;
            // The first character of the content is dropped before rewriting, and the rewritten
            // statement becomes the new content. The DSColumn formulas below are passed whole.
            String fm_statement = (formula.getContent()).substring(1);
            formula.setContent(mod_column_row.mod_fm_statement(fm_statement));
        } else if (obj instanceof DSColumn) {
            // The filter condition is passed without a null check, unlike the sort, count and
            // result formulas below, which are rewritten only when present.
            mod_column_row.mod_condition(((DSColumn) obj).getCondition());

            RecordGrouper grouper = ((DSColumn) obj).getGrouper();
            // Only a custom grouper carries its own condition groups; with any other grouper only
            // the column's main condition is remapped.
            if (grouper instanceof CustomGrouper) {
                ConditionGroup[] cg_array = ((CustomGrouper) grouper).getConditionGroups();
                for (int i = 0; i < cg_array.length; i++) {
                    mod_column_row.mod_condition(cg_array[i].getCondition());
                }
            }

            if (((DSColumn) obj).getSortFormula() != null) {
                ((DSColumn) obj).setSortFormula(mod_column_row.mod_fm_statement(((DSColumn) obj).getSortFormula()));
            }
            // The count is rewritten only when both the select count and its formula count exist;
            // a count with no formula is left alone.
            if (((DSColumn) obj).getSelectCount() != null &&
                    ((DSColumn) obj).getSelectCount().getFormulaCount() != null) {
                (((DSColumn) obj).getSelectCount()).setFormulaCount(mod_column_row.mod_fm_statement(
                        (((DSColumn) obj).getSelectCount()).getFormulaCount()));
            }
            if (((DSColumn) obj).getResult() != null) {
                ((DSColumn) obj).setResult(mod_column_row.mod_fm_statement(((DSColumn) obj).getResult()));
            }
        }

        /* cellExpandAttr */
        CellExpandAttr cea = ce.getCellExpandAttr();
        // The left and up parent cells decide where this cell expands from, so they must move with
        // the rows and columns, or expansion would follow the wrong cells.
        if (cea != null) {
            cea.setLeftParentColumnRow(mod_column_row.mod_columnrow(cea.getLeftParentColumnRow()));
            cea.setUpParentColumnRow(mod_column_row.mod_columnrow(cea.getUpParentColumnRow()));
        }

        /* high_light_group */
        HighlightGroup high_light_group = ce.getHighlightGroup();
        if (high_light_group != null) {
            int count = high_light_group.size();
            for (int i = 0; i < count; i++) {
                Highlight highlight = high_light_group.getHighlight(i);
                // Only highlights built on AbstractHighlight expose a condition here; any other
                // Highlight in the group is skipped.
                if (highlight instanceof AbstractHighlight) {
                    mod_column_row.mod_condition(((AbstractHighlight) highlight).getCondition());
                }
            }
        }

        /* present */
        Present present = ce.getPresent();
        // Only a formula present holds cell text to remap; other presents are left as they are.
        if(present instanceof FormulaPresent) {
           FormulaPresent fp = (FormulaPresent)present;
           fp.setFormulaContent(mod_column_row.mod_fm_statement(fp.getFormulaContent()));
        }
    }

    /**
     * Returns null and does nothing more when the superclass pass returns null. Otherwise it
     * remaps report-wide references and returns the same mod_column_row it was given, which marks
     * success to the caller.
     */
    protected Object __mod_column_row(AbstractReport.MOD_COLUMN_ROW mod_column_row) {
        if (super.__mod_column_row(mod_column_row) == null) {
            return null;
        }

        //float_loop begin
        for (int i = 0; i < floatElementList.size(); i++) {
            // Floating elements sit outside the cell grid, so their chart collections get the same
            // chart remap as charts held in cells.
            FloatElement fe = (FloatElement) floatElementList.get(i);
            Object obj = fe.getValue();
            if (obj instanceof ChartCollection) {
                this.insertChangeChartCollection((ChartCollection) obj, mod_column_row);
            }
        }
        //float_loop end

        /* ReportPageAttr begin */
        ReportPageAttr rpa = this.reportPageAttr;
        if (rpa != null) {
            /* ReportRepeatValue begin */
            int from = -1, to = -1;
            // A value of -1 means the repeat range is unset and is skipped. A set row is wrapped
            // with -1 as its column, sent through mod_columnrow, and only the row is read back.
            // For example, header row 3 becomes ColumnRow.valueOf(-1, 3), and the new row is taken
            // with getRow().
            from = rpa.getRepeatHeaderRowFrom();
            if (from != -1) {
                rpa.setRepeatHeaderRowFrom((mod_column_row.mod_columnrow(ColumnRow.valueOf(
                        -1, from))).getRow());
            }
            to = rpa.getRepeatHeaderRowTo();
            if (to != -1) {
                rpa.setRepeatHeaderRowTo((mod_column_row.mod_columnrow(ColumnRow.valueOf(
                        -1, to))).getRow());
            }
            from = rpa.getRepeatFooterRowFrom();
            if (from != -1) {
                rpa.setRepeatFooterRowFrom((mod_column_row.mod_columnrow(ColumnRow.valueOf(
                        -1, from))).getRow());
            }
            to = rpa.getRepeatFooterRowTo();
            if (to != -1) {
                rpa.setRepeatFooterRowTo((mod_column_row.mod_columnrow(ColumnRow.valueOf(
                        -1, to))).getRow());
            }

            // Columns use the same method with the axes swapped: the column goes first with -1 as
            // the row, and getColumn() reads the result.
            from = rpa.getRepeatHeaderColumnFrom();
            if (from != -1) {
                rpa.setRepeatHeaderColumnFrom((mod_column_row.mod_columnrow(ColumnRow.valueOf(
                        from, -1))).getColumn());
            }
            to = rpa.getRepeatHeaderColumnTo();
            if (to != -1) {
                rpa.setRepeatHeaderColumnTo((mod_column_row.mod_columnrow(ColumnRow.valueOf(
                        to, -1))).getColumn());
            }
            from = rpa.getRepeatFooterColumnFrom();
            if (from != -1) {
                rpa.setRepeatFooterColumnFrom((mod_column_row.mod_columnrow(ColumnRow.valueOf(
                        from, -1))).getColumn());
            }
            to = rpa.getRepeatFooterColumnTo();
            if (to != -1) {
                rpa.setRepeatFooterColumnTo((mod_column_row.mod_columnrow(ColumnRow.valueOf(
                        to, -1))).getColumn());
            }
            /* ReportRepeatValue end */
        }
        /* ReportPageAttr end */

        /* reportHFAttr begin*/
        for (int i = 0; i <= 4; i++) {
            // Indices 0 to 4 are checked, five header and five footer slots, and missing ones are
            // skipped. Each has left, center and right lists, and only formula elements with
            // non-null content are rewritten.
            if (getHeader(i) != null) {
                ReportHF rhf = getHeader(i);
                for (int j = 0; j < rhf.getLeftList().size(); j++) {
                    HFElement hfe = (HFElement) rhf.getLeftList().get(j);
                    if (hfe instanceof FormulaHFElement) {
                        String content = ((FormulaHFElement) hfe).getFormulaContent();
                        if(content!=null)
                            ((FormulaHFElement) hfe).setFormulaContent(mod_column_row.mod_fm_statement(content));
                    }
                }
                for (int j = 0; j < rhf.getCenterList().size(); j++) {
                    HFElement hfe = (HFElement) rhf.getCenterList().get(j);
                    if (hfe instanceof FormulaHFElement) {
                        String content = ((FormulaHFElement) hfe).getFormulaContent();
                        if(content!=null)
                            ((FormulaHFElement) hfe).
                                setFormulaContent(
                                    mod_column_row.mod_fm_statement(content));
                    }
                }
                for (int j = 0; j < rhf.getRightList().size(); j++) {
                    HFElement hfe = (HFElement) rhf.getRightList().get(j);
                    if (hfe instanceof FormulaHFElement) {
                        String content = ((FormulaHFElement) hfe).getFormulaContent();
                        if(content!=null)
                            ((FormulaHFElement) hfe).
                                setFormulaContent(
                                    mod_column_row.mod_fm_statement(content));
                    }
                }

            }
            // Footers get the same left, center and right pass as headers.
            if (getFooter(i) != null) {
                ReportHF rhf = getFooter(i);
                for (int j = 0; j < rhf.getLeftList().size(); j++) {
                    HFElement hfe = (HFElement) rhf.getLeftList().get(j);
                    if (hfe instanceof FormulaHFElement) {
                        String content = ((FormulaHFElement) hfe).getFormulaContent();
                        if(content!=null)
                        	((FormulaHFElement) hfe).setFormulaContent(mod_column_row.mod_fm_statement(content));
                    }
                }
                for (int j = 0; j < rhf.getCenterList().size(); j++) {
                    HFElement hfe = (HFElement) rhf.getCenterList().get(j);
                    if (hfe instanceof FormulaHFElement) {
                        String content = ((FormulaHFElement) hfe).getFormulaContent();
                        if(content!=null)
                            ((FormulaHFElement) hfe).setFormulaContent(mod_column_row.mod_fm_statement(content));
                    }
                }
                for (int j = 0; j < rhf.getRightList().size(); j++) {
                    HFElement hfe = (HFElement) rhf.getRightList().get(j);
                    if (hfe instanceof FormulaHFElement) {
                        String content = ((FormulaHFElement) hfe).getFormulaContent();
                        if(content!=null)
                            ((FormulaHFElement) hfe).setFormulaContent(mod_column_row.mod_fm_statement(content));
                    }
                }
            }
        }
        /*reportHFAttr end*/

        /* RWAttr begin */
        ReportWriteAttr rwa = reportWriteAttr;
        // Only built-in SQL submitters that have a database manipulation carry column mappings
        // here; other submitters are not touched.
        if (rwa != null) {
            Submiter subm=null;

            for(int i=0,isize=rwa.getSubmiterCount();i<isize;i++) {
                subm=rwa.getSubmiter(i);

                if(subm instanceof BuiltInSQLSubmiter && ((BuiltInSQLSubmiter)subm).getDBManipulation()!=null) {
                    DMLConfig cfg=((BuiltInSQLSubmiter)subm).getDBManipulation().getDmlConfig();
                    for(int j=0,jsize=cfg.getColumnConfigCount();j<jsize;j++) {
                        ColumnConfig colCfg=cfg.getColumnConfig(j);
                        Object colValue=colCfg.getColumnValue();
                        // A column value bound to a cell is moved to the cell's new position. A
                        // formula string starting with "=" and any other value keep their text.
                        if(colValue instanceof ColumnRow)
                            colCfg.setColumnValue(mod_column_row.mod_columnrow((ColumnRow)colValue));
                        else if(colValue instanceof String && ((String)colValue).startsWith("="))
                            // formula column values are left unchanged
                            ;
                    }
                }
            }
        }
        /* RWAttr end*/

        return mod_column_row;
    }

    /**
     * Remaps the cell references inside a chart collection: first the data definition strings when
     * the data comes from report cells, then the titles and alert formulas of each chart's axes,
     * chosen by plot type.
     */
    private void insertChangeChartCollection(ChartCollection cc,
                                             AbstractReport.MOD_COLUMN_ROW mod_column_row) {
        FilterDefinition selectionData=cc.getFilterDefinition();

        // Only report-cell data definitions hold formula strings here; any other filter definition
        // skips to the per-chart titles.
        if(selectionData instanceof ReportDataDefinition) {
            ReportDataDefinition rdd=(ReportDataDefinition)selectionData;
            String categoryNameString=rdd.getCategoryNameString();
            String seriesNameString=rdd.getSeriesNameString();
            String seriesValueString=rdd.getSeriesValueString();
            List seriesList=rdd.getSeriesList();

            // These three strings are passed whole, with no first character dropped, and each only
            // when non-null.
            if(categoryNameString!=null)
                rdd.setCategoryNameString(mod_column_row.mod_fm_statement(categoryNameString));
            if(seriesNameString!=null)
                rdd.setSeriesNameString(
                        mod_column_row.mod_fm_statement(seriesNameString));
            if(seriesValueString!=null)
                rdd.setSeriesValueString(
                        mod_column_row.mod_fm_statement(seriesValueString));

            // Only SeriesEntry items are rewritten. An entry's value is turned into a string by
            // toString and stored back as the rewritten string, so a value that was not a string
            // before becomes one.
            for(int i=0;i<seriesList.size();i++) {
                Object obj=seriesList.get(i);
                if(obj instanceof ReportDataDefinition.SeriesEntry) {
                    ReportDataDefinition.SeriesEntry entry=
                        (ReportDataDefinition.SeriesEntry)obj;
                    String seriesName=entry.getSeriesName();
                    // A null entry value gives a null string here, so the entry value is skipped
                    // below.
                    String value=entry.getValue()==null?null:entry.getValue().toString();

                    if(seriesName!=null)
                        entry.setSeriesName(mod_column_row.mod_fm_statement(seriesName));
                    if(value!=null)
                        entry.setValue(mod_column_row.mod_fm_statement(value));
                }
            }
        }

        // The chart title is always offered to dealWithTitle, which ignores it when it is null or
        // not a formula. Plot types not listed below get only this title pass.
        for (int i = 0; i < cc.getChartSize(); i++) {
            Chart chart = cc.getChart(i);

            //title
            Title title = chart.getTitle();
            dealWithTitle(title, mod_column_row);

            //plot
            Plot plot = chart.getPlot();
            // The category axis title is passed without its own null check, because dealWithTitle
            // checks for null itself. The value axis also has its alert formula remapped.
            if(plot instanceof CategoryPlot) {
                //categoryAxis
                dealWithTitle(((CategoryPlot)plot).getCategoryAxis().getTitle(),
                              mod_column_row);

                //valueAxis
                ValueAxis valueAxis=((CategoryPlot)plot).getValueAxis();
                Title valueAxisTitle=valueAxis.getTitle();
                if (valueAxisTitle != null) {
                    dealWithTitle(valueAxisTitle, mod_column_row);
                }
                dealValueAlertFormula(valueAxis, mod_column_row);
            }
            else if (plot instanceof XYScatterPlot) {
                // A scatter plot has two value axes, and both get the title and alert-formula
                // pass.
                XYScatterPlot xyScatterPlot=(XYScatterPlot)plot;
                //xAxis,yAxis
                ValueAxis valueAxis=xyScatterPlot.getXAxis();
                Title valueAxisTitle=valueAxis.getTitle();
                if (valueAxisTitle != null) {
                    dealWithTitle(valueAxisTitle, mod_column_row);
                }
                dealValueAlertFormula(valueAxis, mod_column_row);

                valueAxis=xyScatterPlot.getYAxis();
                valueAxisTitle=valueAxis.getTitle();
                if (valueAxisTitle != null) {
                    dealWithTitle(valueAxisTitle, mod_column_row);
                }
                dealValueAlertFormula(valueAxis, mod_column_row);
            }
            else if (plot instanceof RadarPlot) {
                // A radar plot gets only its radar axis title remapped; it has no alert value
                // handled here.
                dealWithTitle(((RadarPlot)plot).getRadarAxis().getTitle(),
                              mod_column_row);
            }
            else if (plot instanceof StockPlot) {
                StockPlot sp = (StockPlot)plot ;
                dealWithTitle(sp.getCategoryAxis().getTitle(), mod_column_row);

                // The price axis is assumed present, while the volume axis may be null and is
                // checked before use.
                ValueAxis valueAxis=sp.getPriceAxis();
                Title valueAxisTitle=valueAxis.getTitle();
                if (valueAxisTitle != null) {
                    dealWithTitle(valueAxisTitle, mod_column_row);
                }
                dealValueAlertFormula(valueAxis, mod_column_row);

                valueAxis=sp.getVolumeAxis();
                if(valueAxis!=null) {
                    valueAxisTitle=valueAxis.getTitle();
                    if (valueAxisTitle != null) {
                        dealWithTitle(valueAxisTitle, mod_column_row);
                    }
                    dealValueAlertFormula(valueAxis, mod_column_row);
                }
            }
            else if (plot instanceof RangePlot) {
                // A range plot has one value axis, handled like a category plot's value axis.
                ValueAxis valueAxis=((RangePlot)plot).getValueAxis();
                Title valueAxisTitle=valueAxis.getTitle();
                if (valueAxisTitle != null) {
                    dealWithTitle(valueAxisTitle, mod_column_row);
                }
                dealValueAlertFormula(valueAxis,mod_column_row);
            }
        }
    }

    /**
     * Only formula titles are rewritten. As in insertChangeCellElement, the first character of the
     * content is dropped before mod_fm_statement, and the same Formula object is set back on the
     * title.
     */
    private void dealWithTitle(Title title,
                               AbstractReport.MOD_COLUMN_ROW mod_column_row) {
        if ((title != null) && (title.getTextObject() instanceof Formula)) {
            Formula formula = (Formula)title.getTextObject();
            formula.setContent(mod_column_row.mod_fm_statement( (formula.
                getContent()).substring(1)));
            title.setTextObject(formula);
        }
    }

    /**
     * Runs only when the axis reports an alert value and that value is a Formula; fixed alert
     * values are kept as they are.
     */
    private void dealValueAlertFormula(ValueAxis valueAxis,
                                       AbstractReport.MOD_COLUMN_ROW mod_column_row) {
        if(valueAxis.hasAlertValue()) {
            Object alertValue=valueAxis.getAlertValue();
            if(alertValue instanceof Formula) {
                Formula formula=(Formula)alertValue;
                formula.setContent(mod_column_row.
                    mod_fm_statement((formula.getContent()).substring(1)));
                valueAxis.setAlertValue(formula);
            }
        }
    }

    /**
     * Parses one report element. The superclass reads its part first, and then only child nodes
     * are handled here. Table data, web, parameter and export settings found under an older report
     * are moved up to the owning workbook, while ReportWriteAttr always stays on this report.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

    	if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Without a workbook there is nowhere to put workbook-level settings, so only the
            // ReportWriteAttr tag below can be read.
            if (getTemplateWorkBook() != null) {
            	// This branch runs only when the workbook's first report has the compatibility
            	// name, whatever this report's own position.
            	if(AbstractTemplateReport.REPORT_NAME_COMPATIBLE0651WORKSHEET.equals(getTemplateWorkBook().getReportName(0))){
            		if ("TableDataMap".equals(tagName)) {
                    	reader.readXMLObject(
                    	new XMLReadable() {
                    		public void readXML(XMLableReader reader) {
                                // The attribute node of the map comes first, so the workbook's
                                // table data is cleared once before the named entries are added;
                                // in this branch the report's map replaces the workbook's.
                                if (reader.isAttr()) {
                                   getTemplateWorkBook().clearAllTableData();
                                }
                                if(reader.isChildNode()) {
		                           // Each entry's name comes from the child's "name" attribute. A
		                           // NameTableData wrapper holds the real data in a nested
		                           // TableData tag, while any other child is read as table data
		                           // directly, and both are stored under that name.
		                           String name = reader.getAttr("name");
		                           if("NameTableData".equals(reader.getTagName())) {
		                        	   reader.readXMLObject(
		                                   new XMLReadable(){
		                                	   public void readXML(XMLableReader reader) {
		                                		   if(reader.getTagName().equals("TableData")){
		                                			   TableData data = DataXMLUtils.readXMLTableData(reader);
		                                			   getTemplateWorkBook().putTableData(name, data);
		                                		   }
		                                	   }
		                                   }
		                        		   );
		                           }
		                           else{
		                        	   TableData data = DataXMLUtils.readXMLTableData(reader);
		                        	   getTemplateWorkBook().putTableData(name, data);
		                           }
                                }
                            }
                    	});
                    } 
            		else if("ReportWebAttr".equals(tagName)){
            			// The workbook's existing web attributes are reused when present.
            			// Otherwise a new one is attached first and then filled, so the workbook
            			// ends up holding the object being read.
            			ReportWebAttr rwa = getTemplateWorkBook().getReportWebAttr();
                        if(rwa == null){
                        	rwa = new ReportWebAttr();
    	                    ((TemplateWorkBook) getBook()).setReportWebAttr(rwa);
                        }
		                reader.readXMLObject(rwa);
            		}
            		else if("ReportParameterAttr".equals(tagName)){
            			// Parameter attributes use the same pattern: reuse, or create and attach,
            			// then read.
            			ReportParameterAttr rpa = getTemplateWorkBook().getReportParameterAttr();
                        if(rpa == null){
                        	rpa = new ReportParameterAttr();
    	                    ((TemplateWorkBook) getBook()).setReportParameterAttr(rpa);
                        }
		                reader.readXMLObject(rpa);
            		}
            		else if("ReportExportAttr".equals(tagName)){
            			// Export attributes use the same pattern as well.
            			ReportExportAttr rea = getTemplateWorkBook().getReportExportAttr();
                        if(rea == null){
                        	rea = new ReportExportAttr();
    	                    ((TemplateWorkBook) getBook()).setReportExportAttr(rea);
                        }
		                reader.readXMLObject(rea);
            		}
            	}
            	else{
                    // For files older than version 6.5 the table data map is merged into the
                    // workbook without clearing it first, so entries with new names are added to
                    // what the workbook already has.
                    if (SynchronizedVersion.getSynchronizedVersion(Thread.currentThread()).getVersion() < 6.5){
	                    if ("TableDataMap".equals(tagName)) {
	                        reader.readXMLObject(
	                        new XMLReadable() {
	                        		public void readXML(XMLableReader reader) {
	                                if(reader.isChildNode()) {
			                           String name = reader.getAttr("name");
			                           if("NameTableData".equals(reader.getTagName())) {
			                        	   reader.readXMLObject(
			                                   new XMLReadable(){
			                                	   public void readXML(XMLableReader reader) {
			                                		   if(reader.getTagName().equals("TableData")){
			                                			   TableData data = DataXMLUtils.readXMLTableData(reader);
			                                			   getTemplateWorkBook().putTableData(name, data);
			                                		   }
			                                	   }
			                                   }
			                        		   );
			                           }
			                           else{
			                        	   TableData data = DataXMLUtils.readXMLTableData(reader);
			                        	   getTemplateWorkBook().putTableData(name, data);
			                           }
	                                }
	                            }
                        	});
	                    }
	                    else if ("ReportParameterAttr".equals(tagName)) {
	                        // The old parameters are read into a fresh object. When the workbook
	                        // has none, that object becomes its attribute; otherwise each
	                        // parameter is appended to the existing one.
	                        ReportParameterAttr oldRPA = new ReportParameterAttr();
			                reader.readXMLObject(oldRPA);
		                    if (((TemplateWorkBook) getBook()).getReportParameterAttr() == null) {
		                    	((TemplateWorkBook) getBook()).setReportParameterAttr(oldRPA);
		                    }
		                    else{
		                    	Parameter[] ps = oldRPA.getParameters();
		                    	for (int i = 0; i < ps.length; i++) {
		                    		((TemplateWorkBook) getBook()).getReportParameterAttr()
                                            .addParameter(ps[i]);
								}
		                    }
		                } 
                    }
                    
            		// This check is not part of the version test above, so it runs for every file
            		// version in this branch; only files from before the 6.5 layout change are
            		// merged.
            		if (getTemplateWorkBook() != null && "ReportWebAttr".equals(tagName)) {
            			if(!SynchronizedVersion.isAfterREPORT_REFECT_FOR65_XML_VERSION()){
	            			// The tag is read into a temporary object. If the workbook has no web
	            			// attributes, the temporary one is attached as is; otherwise only the
	            			// missing parts are filled in from it.
	            			ReportWebAttr tempReportWebAttr = new ReportWebAttr();
	            			reader.readXMLObject(tempReportWebAttr);
	                    	ReportWebAttr rwa = getTemplateWorkBook().getReportWebAttr();
	                    	if (rwa == null) {
	                        	((TemplateWorkBook) getBook()).setReportWebAttr(tempReportWebAttr);
	                    	}
	                    	else{
	                    		// For page, write and form settings, a whole part is copied when
	                    		// the workbook lacks it; if the workbook has the part but no
	                    		// toolbar managers, only the toolbars are copied. For example, an
	                    		// existing page with null toolbars gets the report's page toolbars
	                    		// and keeps everything else.
	                    		if(tempReportWebAttr.getWebPage() != null){
	                        		if(rwa.getWebPage() == null){
	                        			rwa.setWebPage(tempReportWebAttr.getWebPage());
	                        		}
	                        		else if(rwa.getWebPage().getToolBarManagers() == null){
	                        			rwa.getWebPage().setToolBarManagers(tempReportWebAttr.getWebPage().getToolBarManagers());
	                        		}
	                        	}
	                        	if(tempReportWebAttr.getWebWrite() != null){
	                        		if(rwa.getWebWrite() == null){
	                        			rwa.setWebWrite(tempReportWebAttr.getWebWrite());
	                           	 	}
	                        		else if(rwa.getWebWrite().getToolBarManagers() == null){
	                        			rwa.getWebWrite().setToolBarManagers(tempReportWebAttr.getWebWrite().getToolBarManagers());
	                           	 	}
	                        	}
	                       	 	if(tempReportWebAttr.getWebForm() != null){
	                       	 		if(rwa.getWebForm() == null){
	                       	 			rwa.setWebForm(tempReportWebAttr.getWebForm());
	                       	 		}
	                       	 		else if(rwa.getWebForm().getToolBarManagers() == null){
	                       	 			rwa.getWebForm().setToolBarManagers(tempReportWebAttr.getWebForm().getToolBarManagers());
	                       	 		}
	                       	 	}
	                	       	// Email manager, background and printer are copied only when the
	                	       	// workbook has none, so existing workbook values win.
	                	       	if(tempReportWebAttr.getEmailManager() != null){
	                	       		if(rwa.getEmailManager() == null){
	                	       			rwa.setEmailManager(tempReportWebAttr.getEmailManager());
	                	       		}
	                	       	}
	                	       	if(tempReportWebAttr.getBackground() != null){
	                	       		if(rwa.getBackground() == null){
	                	       			rwa.setBackground(tempReportWebAttr.getBackground());
	                	       		}
	                	       	}
	                	       	if(tempReportWebAttr.getPrinter() != null){
	                	       		if(rwa.getPrinter() == null){
	                	       			rwa.setPrinter(tempReportWebAttr.getPrinter());
	                	       		}
	                	       	}
	                	       	// CSS and JS imports are appended without a duplicate check, so
	                	       	// reading several reports can add the same import more than once.
	                	       	int CSSImportCount = tempReportWebAttr.getCSSImportCount();
	                	       	for (int i = 0; i < CSSImportCount; i++) {
	                	       		rwa.addCSSImport(tempReportWebAttr.getCSSImport(i));
								}
	                	       	int JSImportCount = tempReportWebAttr.getJSImportCount();
	                	       	for (int i = 0; i < JSImportCount; i++) {
	                	       		rwa.addJSImport(tempReportWebAttr.getJSImport(i));
	                			}
	                	       	// The title moves up only when the report's is non-blank and the
	                	       	// workbook's is blank.
	                	       	if(StringUtils.isNotBlank(tempReportWebAttr.getTitle()) && StringUtils.isBlank(rwa.getTitle())){
	                	       		rwa.setTitle(tempReportWebAttr.getTitle());
	                	       	}
	                    	}
                    	}
                    } 
            		else if(getTemplateWorkBook() != null 
                			&& "ReportExportAttr".equals(tagName) 
                			&& ((TemplateWorkBook) getBook()).getReportExportAttr() == null){
                		// Export attributes are read only when the workbook has none yet, so the
                		// first report that has them sets them.
                		ReportExportAttr rea = new ReportExportAttr();
                    	((TemplateWorkBook) getBook()).setReportExportAttr(rea);
                		reader.readXMLObject(rea);
	                }
            	}
            }
            // Read into a new object that replaces any current write attributes; this runs whether
            // or not a workbook is set.
            if("ReportWriteAttr".equals(tagName)){
            	ReportWriteAttr oldRWA = new ReportWriteAttr();
            	reader.readXMLObject(oldRWA);
            	setReportWriteAttr(oldRWA);
            }
        }
    }

    /**
     * Writes only the report-level write attributes after the superclass output. The
     * workbook-level settings that readXML moves up are not written here.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        ReportWriteAttr rwa = getReportWriteAttr();
        if(rwa!=null) {
            rwa.writeXML(writer);
        }
    }
    
    /**
     * Report name readXML compares with the workbook's first report to choose the compatibility
     * branch, in which a report's table data replaces the workbook's and its settings are read
     * straight into the workbook.
     */
    public static final String REPORT_NAME_COMPATIBLE0651WORKSHEET = "Compatible0651WorkSheet";
}
