/*
 * Exports a template after converting its table data to embedded table data and its non-custom
 * cell dictionaries to custom dictionaries. export clones the book and lets convertWorkBook
 * rewrite the clone. convertWorkBook first collects the named table data, then has
 * convertCellElement walk every cell of every report to gather more table data and swap
 * dictionaries. Finally it writes each collected entry back in embedded form, and the plain
 * TemplateExporter writes the clone out.
 */
package com.fr.report.io.core;

import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.TemplateWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.core.CellUtils;
import com.fr.report.core.ParameterHelper;
import com.fr.report.io.AbstractEmbExporter;
import com.fr.report.io.TemplateExporter;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 导出存在内嵌表数据的模板
 */
public class EmbeddedTableDataExporter extends AbstractEmbExporter{

    public EmbeddedTableDataExporter(){
    }

    public void export(OutputStream out, TemplateWorkBook book) throws Exception{
        // The clone is cast to WorkBook, so a TemplateWorkBook whose clone is not a WorkBook fails
        // here with ClassCastException.
        WorkBook pwb = (WorkBook)book.clone();
        convertWorkBook(pwb);
        TemplateExporter exporter = new TemplateExporter();
        exporter.export(out, pwb);
    }

    private void convertWorkBook(TemplateWorkBook wb) throws Exception{
        // Keyed by table data name and seeded with the workbook's own entries; ParameterHelper may
        // add entries found in cell values before they are all written back.
        Map tableDatas = new HashMap();
        for(Iterator it = wb.getTableDataNameIterator(); it.hasNext();){
            String name = (String)it.next();
            tableDatas.put(name, wb.getTableData(name));
        }
        int reportcount = wb.getReportCount();
        for(int i = 0; i < reportcount; i++){
            Report report = wb.getReport(i);
            convertCellElement(report, tableDatas);
        }
        // Every collected entry, including any added from cell values, is stored under its name as
        // EmbeddedTableData, replacing the source the workbook held.
        for(Iterator it = tableDatas.entrySet().iterator(); it.hasNext();){
            Map.Entry entry = (Map.Entry)it.next();
            wb.putTableData(entry.getKey().toString(), EmbeddedTableData.embedify((TableData)entry.getValue()));
        }
    }

    private void convertCellElement(Report report, Map tableDatas){
        for(Iterator cit = report.cellIterator(); cit.hasNext();){
            CellElement cellElement = (CellElement)cit.next();
            Object cellValue = cellElement.getValue();
            ParameterHelper.collectValueTableData(cellValue, tableDatas);
            Dictionary diction = CellUtils.getDictionary(cellElement);
            // Dictionaries that are already CustomDictionary are kept; any other kind is replaced
            // by the result of CustomDictionary.customify.
            if(diction != null && !(diction instanceof CustomDictionary))
                CellUtils.setDictionary(cellElement, CustomDictionary.customify(diction));
        }
    }
}
