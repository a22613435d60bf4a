/*
 * Static helpers for report templates, executed workbooks and their web settings. initIconMap
 * builds a shared map from widget classes to canvas icons, and createWidgetIcon reads it, loading
 * each widget class only when its cached field is still null. Most web-attribute getters read the
 * workbook's ReportWebAttr first and fall back to the global one from FRContext's config manager.
 * The CSS and JS getters instead merge both sources. Other methods run form submission, test
 * whether a report can seed or already contains a layer report, and turn paper, margin, header and
 * footer sizes into pixels.
 */
package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.background.Background;
import com.fr.chart.ChartCollection;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.condition.ListCondition;
import com.fr.report.CellElement;
import com.fr.report.FineBook;
import com.fr.report.PaperSetting;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportSettings;
import com.fr.report.ReportWebAttr;
import com.fr.report.ReportWriteAttr;
import com.fr.report.ResultReport;
import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateReport;
import com.fr.report.TemplateWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.core.cal.LayerReport;
import com.fr.report.web.EmailManager;
import com.fr.report.web.Printer;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebForm;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebView;
import com.fr.report.web.WebWrite;
import com.fr.report.web.ui.Widget;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

/**
 * 一些常用公用方法的封装。
 */
public class ReportUtils {
    
    // 部件图标的map类别与图标的映射
    public static Map widgetIconMap = new HashMap();
    
    // 内置部件的类别定义
    static Class formSubmitButtonClass;
    /**
     * Cached widget classes used as map keys, one field per entry in initIconMap. Each stays null
     * until initIconMap first resolves it through classForName and then keeps the loaded Class, so
     * later calls skip the lookup. They are package-private and unsynchronized, so the null check
     * and assignment are not atomic across threads.
     */
    static Class buttonClass;
    static Class textEditorClass;
    static Class dateEditorClass;
    static Class dateTimeEditorClass;
    static Class treeEditorClass;
    static Class treeComboBoxEditorClass;
    static Class checkBoxGroupClass;
    static Class radioGroupClass;
    static Class numberEditorClass;
    static Class labelClass;
    
    static Class fileEditorClass;
    static Class multiFileEditorClass;
    
    // data
    static Class comboBoxClass;
    static Class comboCheckBoxClass;
    static Class checkBoxClass;
    static Class listEditorClass;
    
    // form_others
    static Class passwordClass;
    static Class textAreaClass;
    static Class radioClass;
    
    // write
    static Class submitClass;
    
    // report
    static Class flashPrintClass;
    static Class appletPrintClass;
    static Class pdfClass;
    static Class pdfPrintClass;
    static Class serverPrintClass;
    static Class emailClass;
    static Class excelClass;
    static Class excelOClass;
    static Class excelSClass;
    static Class excelLClass;
    static Class wordClass;
    static Class pageSetupClass;
    static Class exportClass;
    
    // page
    static Class pageNaviClass;
    static Class firstPageClass;
    static Class lastPageClass;
    static Class previousPageClass;
    static Class nextPageClass;
    static Class scaleClass;
    static Class printClass;
    
    // write
    static Class appendColumnRowClass;
    static Class deleteColumnRowClass;
    static Class verifyClass;
    static Class submitForciblyClass;
    static Class showCellValueClass;
    static Class importExcelDataClass;
    
    // page
    static Class printPreviewClass;
    
    // page
    static Class editClass;
    
    //自定义工具条按钮的类
    static Class customToolBarButtonClass;
    
    // layout
    static Class borderLayoutClass;
    static Class flowLayoutClass;
    static Class gridLayoutClass;
    static Class absoluteLayoutClass;
    
    // container
    static Class panelClass;
    
    // 防止实例化
    private ReportUtils(){
        
    }
    
    /**
     * 初始化部件画布图标映射表。
     * 部件的类在第一次用到时才加载。
     */
    public static void initIconMap() {
        // Every entry follows one pattern: resolve the class if its cached field is null, assign
        // it, and put it with a freshly read icon. The map is keyed by Class, so repeated calls
        // overwrite the same keys and never grow the map. The icons are still re-read on every
        // call. If classForName throws for one class, the entries put before it stay in the map
        // and the later ones are not added.
        widgetIconMap.put(formSubmitButtonClass == null
                ? (formSubmitButtonClass = classForName("com.fr.report.web.ui.impl.form.FormSubmitButton"))
                : formSubmitButtonClass,
                BaseUtils.readIcon("/com/fr/web/images/form/resources/preview_16.png"));
        
        widgetIconMap.put(buttonClass == null
                ? (buttonClass = classForName("com.fr.report.web.ui.Button"))
                : buttonClass,
                BaseUtils.readIcon("/com/fr/web/images/form/resources/button_16.png"));
        
        widgetIconMap.put(textEditorClass == null
                ? (textEditorClass = classForName("com.fr.report.web.ui.TextEditor"))
                : textEditorClass,
                BaseUtils.readIcon("/com/fr/web/images/form/resources/text_field_16.png"));
        widgetIconMap.put(dateEditorClass == null
                ? (dateEditorClass = classForName("com.fr.report.web.ui.DateEditor"))
                : dateEditorClass,
                BaseUtils.readIcon("/com/fr/web/images/form/resources/date_16.png"));
        // Date-time editors reuse the same date icon as plain date editors; distinct keys may
        // share an icon.
        widgetIconMap.put(dateTimeEditorClass == null
                ? (dateTimeEditorClass = classForName("com.fr.report.web.ui.DateTimeEditor"))
                : dateTimeEditorClass,
                BaseUtils.readIcon("/com/fr/web/images/form/resources/date_16.png"));
        widgetIconMap.put(treeEditorClass == null
                ? (treeEditorClass = classForName("com.fr.report.web.ui.TreeEditor"))
                : treeEditorClass,
                BaseUtils.readIcon("/com/fr/web/images/form/resources/tree_16.png"));
        // Not every icon lives under form/resources, so each path is given in full rather than
        // built from a common prefix.
        widgetIconMap.put(treeComboBoxEditorClass == null
                ? (treeComboBoxEditorClass = classForName("com.fr.report.web.ui.TreeComboBoxEditor"))
                : treeComboBoxEditorClass,
                BaseUtils.readIcon("/com/fr/web/images/form/comboboxtree.png"));
        widgetIconMap.put(checkBoxGroupClass == null
                ? (checkBoxGroupClass = classForName("com.fr.report.web.ui.CheckBoxGroup"))
                : checkBoxGroupClass,
                BaseUtils.readIcon("/com/fr/web/images/checkbox.png"));
        widgetIconMap.put(radioGroupClass == null
                ? (radioGroupClass = classForName("com.fr.report.web.ui.RadioGroup"))
                : radioGroupClass,
                BaseUtils.readIcon("/com/fr/web/images/radioon.gif"));
        widgetIconMap.put(numberEditorClass == null
                ? (numberEditorClass = classForName("com.fr.report.web.ui.NumberEditor"))
                : numberEditorClass,
                BaseUtils.readIcon("/com/fr/web/images/number.png"));
        widgetIconMap.put(labelClass == null
                ? (labelClass = classForName("com.fr.report.web.ui.Label"))
                : labelClass,
                BaseUtils.readIcon("/com/fr/web/images/form/resources/label_16.png"));
        
        // Single-file and multi-file upload editors get separate icons.
        widgetIconMap.put(fileEditorClass == null
                ? (fileEditorClass = classForName("com.fr.report.web.ui.FileEditor"))
                : fileEditorClass,
                BaseUtils.readIcon("/com/fr/web/images/form/file_up.png"));
        widgetIconMap.put(multiFileEditorClass == null
                ? (multiFileEditorClass = classForName("com.fr.report.web.ui.MultiFileEditor"))
                : multiFileEditorClass,
                BaseUtils.readIcon("/com/fr/web/images/form/files_up.png"));
        
        
        // data
        widgetIconMap.put(comboBoxClass == null
                ? (comboBoxClass = classForName("com.fr.report.web.ui.ComboBox"))
                : comboBoxClass,
                BaseUtils.readIcon("/com/fr/web/images/form/resources/combo_box_16.png"));
        widgetIconMap.put(comboCheckBoxClass == null
                ? (comboCheckBoxClass = classForName("com.fr.report.web.ui.ComboCheckBox"))
                : comboCheckBoxClass,
                BaseUtils.readIcon("/com/fr/web/images/form/resources/combo_check_16.png"));
        widgetIconMap.put(checkBoxClass == null
                ? (checkBoxClass = classForName("com.fr.report.web.ui.CheckBox"))
                : checkBoxClass,
                BaseUtils.readIcon("/com/fr/web/images/form/resources/check_box_16.png"));
        widgetIconMap.put(listEditorClass == null
                ? (listEditorClass = classForName("com.fr.report.web.ui.ListEditor"))
                : listEditorClass,
                BaseUtils.readIcon("/com/fr/web/images/form/resources/list_16.png"));
        
        // form_others
        widgetIconMap.put(passwordClass == null
                ? (passwordClass = classForName("com.fr.report.web.ui.Password"))
                : passwordClass,
                BaseUtils.readIcon("/com/fr/web/images/form/resources/password_field_16.png"));
        widgetIconMap.put(textAreaClass == null
                ? (textAreaClass = classForName("com.fr.report.web.ui.TextArea"))
                : textAreaClass,
                BaseUtils.readIcon("/com/fr/web/images/form/resources/text_area_16.png"));
        widgetIconMap.put(radioClass == null
                ? (radioClass = classForName("com.fr.report.web.ui.Radio"))
                : radioClass,
                BaseUtils.readIcon("/com/fr/web/images/form/resources/radio_button_16.png"));
        
        // write
        widgetIconMap.put(submitClass == null
                ? (submitClass = classForName("com.fr.report.web.ui.impl.write.Submit"))
                : submitClass,
                BaseUtils.readIcon("/com/fr/web/images/preview.png"));
        
        
        // report
        widgetIconMap.put(flashPrintClass == null
                ? (flashPrintClass = classForName("com.fr.report.web.ui.impl.FlashPrint"))
                : flashPrintClass,
                BaseUtils.readIcon("/com/fr/web/images/flashPrint.png"));
        widgetIconMap.put(appletPrintClass == null
                ? (appletPrintClass = classForName("com.fr.report.web.ui.impl.AppletPrint"))
                : appletPrintClass,
                BaseUtils.readIcon("/com/fr/web/images/appletPrint.png"));
        widgetIconMap.put(pdfClass == null
                ? (pdfClass = classForName("com.fr.report.web.ui.impl.PDF"))
                : pdfClass,
                BaseUtils.readIcon("/com/fr/web/images/pdf.png"));
        widgetIconMap.put(pdfPrintClass == null
                ? (pdfPrintClass = classForName("com.fr.report.web.ui.impl.PDFPrint"))
                : pdfPrintClass,
                BaseUtils.readIcon("/com/fr/web/images/pdfPrint.png"));
        widgetIconMap.put(serverPrintClass == null
                ? (serverPrintClass = classForName("com.fr.report.web.ui.impl.ServerPrint"))
                : serverPrintClass,
                BaseUtils.readIcon("/com/fr/web/images/serverPrint.png"));
        widgetIconMap.put(emailClass == null
                ? (emailClass = classForName("com.fr.report.web.ui.impl.Email"))
                : emailClass,
                BaseUtils.readIcon("/com/fr/web/images/email.png"));
        // The four Excel export variants here, and ImportExcelData further down, all map to
        // excel.png.
        widgetIconMap.put(excelClass == null
                ? (excelClass = classForName("com.fr.report.web.ui.impl.Excel"))
                : excelClass,
                BaseUtils.readIcon("/com/fr/web/images/excel.png"));
        widgetIconMap.put(excelOClass == null
                ? (excelOClass = classForName("com.fr.report.web.ui.impl.ExcelO"))
                : excelOClass,
                BaseUtils.readIcon("/com/fr/web/images/excel.png"));
        widgetIconMap.put(excelSClass == null
                ? (excelSClass = classForName("com.fr.report.web.ui.impl.ExcelS"))
                : excelSClass,
                BaseUtils.readIcon("/com/fr/web/images/excel.png"));
        widgetIconMap.put(excelLClass == null
                ? (excelLClass = classForName("com.fr.report.web.ui.impl.ExcelL"))
                : excelLClass,
                BaseUtils.readIcon("/com/fr/web/images/excel.png"));
        widgetIconMap.put(wordClass == null
                ? (wordClass = classForName("com.fr.report.web.ui.impl.Word"))
                : wordClass,
                BaseUtils.readIcon("/com/fr/web/images/word.png"));
        widgetIconMap.put(pageSetupClass == null
                ? (pageSetupClass = classForName("com.fr.report.web.ui.impl.PageSetup"))
                : pageSetupClass,
                BaseUtils.readIcon("/com/fr/web/images/pageSetup.png"));
        widgetIconMap.put(exportClass == null
                ? (exportClass = classForName("com.fr.report.web.ui.impl.Export"))
                : exportClass,
                BaseUtils.readIcon("/com/fr/web/images/export.png"));
        
        // page
        widgetIconMap.put(pageNaviClass == null
                ? (pageNaviClass = classForName("com.fr.report.web.ui.impl.page.PageNavi"))
                : pageNaviClass,
                BaseUtils.readIcon("/com/fr/web/images/pageNumber.png"));
        widgetIconMap.put(firstPageClass == null
                ? (firstPageClass = classForName("com.fr.report.web.ui.impl.page.First"))
                : firstPageClass,
                BaseUtils.readIcon("/com/fr/web/images/first.png"));
        widgetIconMap.put(lastPageClass == null
                ? (lastPageClass = classForName("com.fr.report.web.ui.impl.page.Last"))
                : lastPageClass,
                BaseUtils.readIcon("/com/fr/web/images/last.png"));
        widgetIconMap.put(previousPageClass == null
                ? (previousPageClass = classForName("com.fr.report.web.ui.impl.page.Previous"))
                : previousPageClass,
                BaseUtils.readIcon("/com/fr/web/images/previous.png"));
        widgetIconMap.put(nextPageClass == null
                ? (nextPageClass = classForName("com.fr.report.web.ui.impl.page.Next"))
                : nextPageClass,
                BaseUtils.readIcon("/com/fr/web/images/next.png"));
        widgetIconMap.put(scaleClass == null
                ? (scaleClass = classForName("com.fr.report.web.ui.impl.Scale"))
                : scaleClass,
                BaseUtils.readIcon("/com/fr/web/images/scale.png"));
        widgetIconMap.put(printClass == null
                ? (printClass = classForName("com.fr.report.web.ui.impl.Print"))
                : printClass,
                BaseUtils.readIcon("/com/fr/web/images/print.png"));
        
        // write
        widgetIconMap.put(appendColumnRowClass == null
                ? (appendColumnRowClass = classForName("com.fr.report.web.ui.impl.write.AppendColumnRow"))
                : appendColumnRowClass,
                BaseUtils.readIcon("/com/fr/web/images/appendRow.png"));
        widgetIconMap.put(deleteColumnRowClass == null
                ? (deleteColumnRowClass = classForName("com.fr.report.web.ui.impl.write.DeleteColumnRow"))
                : deleteColumnRowClass,
                BaseUtils.readIcon("/com/fr/web/images/deleteRow.png"));
        widgetIconMap.put(verifyClass == null
                ? (verifyClass = classForName("com.fr.report.web.ui.impl.write.Verify"))
                : verifyClass,
                BaseUtils.readIcon("/com/fr/web/images/verify.gif"));
        widgetIconMap.put(submitForciblyClass == null
                ? (submitForciblyClass = classForName("com.fr.report.web.ui.impl.write.SubmitForcibly"))
                : submitForciblyClass,
                BaseUtils.readIcon("/com/fr/web/images/save2.png"));
        widgetIconMap.put(showCellValueClass == null
                ? (showCellValueClass = classForName("com.fr.report.web.ui.impl.write.ShowCellValue"))
                : showCellValueClass,
                BaseUtils.readIcon("/com/fr/web/images/showValue.png"));
        widgetIconMap.put(importExcelDataClass == null
                ? (importExcelDataClass = classForName("com.fr.report.web.ui.impl.write.ImportExcelData"))
                : importExcelDataClass,
                BaseUtils.readIcon("/com/fr/web/images/excel.png"));
        
        // page
        widgetIconMap.put(printPreviewClass == null
                ? (printPreviewClass = classForName("com.fr.report.web.ui.impl.PrintPreview"))
                : printPreviewClass,
                BaseUtils.readIcon("/com/fr/web/images/preview.png"));
        
        // page
        widgetIconMap.put(editClass == null
                ? (editClass = classForName("com.fr.report.web.ui.impl.Edit"))
                : editClass,
                BaseUtils.readIcon("/com/fr/web/images/edit.png"));
        
        //自定义按钮
        widgetIconMap.put(customToolBarButtonClass == null
                ? (customToolBarButtonClass = classForName("com.fr.report.web.ui.CustomToolBarButton"))
                : customToolBarButtonClass,
                BaseUtils.readIcon("/com/fr/web/images/custom_widget.png"));
        
        // layout
        widgetIconMap.put(borderLayoutClass == null
                ? (borderLayoutClass = classForName("com.fr.report.web.ui.layout.BorderLayout"))
                : borderLayoutClass,
                BaseUtils.readIcon("/com/fr/web/images/form/layout_border.png"));
        widgetIconMap.put(flowLayoutClass == null
                ? (flowLayoutClass = classForName("com.fr.report.web.ui.layout.FlowLayout"))
                : flowLayoutClass,
                BaseUtils.readIcon("/com/fr/web/images/form/layout_flow.png"));
        widgetIconMap.put(gridLayoutClass == null
                ? (gridLayoutClass = classForName("com.fr.report.web.ui.layout.GridLayout"))
                : gridLayoutClass,
                BaseUtils.readIcon("/com/fr/web/images/form/layout_grid.png"));
        widgetIconMap.put(absoluteLayoutClass == null
                ? (absoluteLayoutClass = classForName("com.fr.report.web.ui.layout.AbsoluteLayout"))
                : absoluteLayoutClass,
                BaseUtils.readIcon("/com/fr/web/images/form/layout_absolute.png"));
        
        // container
        widgetIconMap.put(panelClass == null
                ? (panelClass = classForName("com.fr.report.web.ui.container.Panel"))
                : panelClass,
                BaseUtils.readIcon("/com/fr/web/images/form/resources/panel_16.png"));
        
    }
    
    /**
     * 由创建部件的客户端类型返回部件的图标 。
     * @return 部件的图标
     */
    public static Icon createWidgetIcon(Widget widget) {
        // The whole map is rebuilt on every call, so each lookup re-reads all icons. A null widget
        // fails on getClass with a NullPointerException.
        initIconMap();
        // Lookup uses the exact runtime class. A subclass of a registered widget is not found and
        // falls through to the fallback icon.
        Icon i = (Icon)widgetIconMap.get(widget.getClass());
        if(i == null) {
            // Any widget class not in the map, including custom ones, gets the generic
            // custom-widget icon.
            i = BaseUtils.readIcon("com/fr/web/images/custom_widget.png");
        }
        return i;
    }
    
    /**
     * 求两个四边形的交集。
     * @param left1 左边界
     * @param right1 右边界
     * @param top1 上边界
     * @param bottom1 下边界
     * @param left2 左边界
     * @param right2 右边界
     * @param top2 上边界
     * @param bottom2 下边界
     * @return 交集
     */
    public static Rectangle intersection(int left1, int right1, int top1, int bottom1,
            int left2, int right2, int top2, int bottom2) {
        // The overlap is bounded by the larger left and top edges and the smaller right and bottom
        // edges. Example: (left 0, right 10, top 0, bottom 10) and (left 5, right 20, top -5,
        // bottom 8) give left 5, top 0, right 10, bottom 8.
        left1 = left1 < left2? left2: left1;
        top1 = top1 < top2? top2: top1;
        right1 = right1 > right2? right2: right1;
        bottom1 = bottom1 > bottom2? bottom2: bottom1;
                
        // Continuing the example, width is 10 - 5 = 5 and height is 8 - 0 = 8. When the inputs do
        // not overlap, the difference is zero or negative; for example, lefts 0 and 20 with rights
        // 10 and 30 give width 10 - 20 = -10.
        int width = right1 - left1;
        int height = bottom1 - top1;
        
        width = width < Integer.MIN_VALUE? Integer.MIN_VALUE: width;
        height = height < Integer.MIN_VALUE? Integer.MIN_VALUE: height;

        // Returns Rectangle(x, y, width, height) built from the clamped top-left corner, for
        // example Rectangle(5, 0, 5, 8).
        return new Rectangle(left1, top1, width, height);
    }
    
    /** 
     * 从FineBook里面读取所需的工具条(表单，追加、分页预览、模板)。
     * @param fineBook FineBook
     * @param mode 所需的工具条的模式(表单，追加、分页预览、模板)
     * @return 所需的工具条
     */
    public static ToolBarManager[] getToolBarFromWorkBook(FineBook fineBook, int mode){
        // Stays null when the book is null, has no web attributes, or lacks the selected section.
        // Unlike the email, background and printer getters, there is no fallback to the global
        // configuration.
        ToolBarManager[] toolBarMgr = null;
        ReportWebAttr attr = null;
        if(fineBook != null && (attr = fineBook.getReportWebAttr()) != null){
            // Mode 1 selects the form toolbar, 2 the write toolbar and 3 the view toolbar. Every
            // other value, including 0 and negatives, falls into default and reads the page
            // toolbar; placing default first does not change how the cases match.
            switch(mode){
                default:
                    WebPage wp = attr.getWebPage();
                    if(wp != null){
                        toolBarMgr = wp.getToolBarManagers();
                    }
                    break;
                case 1:
                    WebForm wf = attr.getWebForm();
                    if(wf != null) {
                        toolBarMgr = wf.getToolBarManagers();
                    }
                    break;
                case 2:
                    WebWrite ww = attr.getWebWrite();
                    if(ww != null) {
                        toolBarMgr = ww.getToolBarManagers();
                    }
                    break;
                case 3:
                    WebView wv=attr.getWebView();
                    if(wv != null) {
                        toolBarMgr=wv.getToolBarManagers();
                    }
                    break;
            }
        }
        return toolBarMgr;
    }
    
    /**
     * 从FineBook里面读取所需的邮件管理器。没有则读取默认的。
     * @param fineBook FineBook
     * @return 所需的邮件管理器。
     */
    public static EmailManager getEmailManagerFromWorkBook(FineBook fineBook){
        // The book's own email manager wins. The global config is consulted only when the book is
        // null, has no web attributes, or returns no manager.
        EmailManager emailMgr = null;
        ReportWebAttr attr = null;
        if(fineBook != null && (attr = fineBook.getReportWebAttr()) != null){
            emailMgr = attr.getEmailManager(); 
        }
        if(emailMgr == null) {
            // The global attribute may itself be null, which leaves the result null.
            attr = FRContext.getConfigManager().getReportWebAttr();
            if(attr != null) {
                emailMgr = attr.getEmailManager();
            }
        }
        return emailMgr;
    }
    
    /**
     * 将从FineBook中读取报表页面分页设置。
     * @param fineBook FineBook
     * @return 所需的报表页面分页设置。
     */
    public static java.util.List getPaperSettingListFromWorkBook(FineBook fineBook){
        // A null book gives null, while a book with zero reports gives an empty list; callers must
        // tell these apart.
        if(fineBook == null){
            return null;
        }
        java.util.List paperSettingList = new java.util.ArrayList();
        // One PaperSetting per report, in report order, so index i of the list matches report i of
        // the book.
        for(int i = 0; i < fineBook.getReportCount(); i++) {
            ReportSettings rs = fineBook.getReport(i).getReportSettings();
            if(rs == null) {
                // A report without its own settings contributes the shared default paper size,
                // margin and orientation rather than being skipped, which keeps the indexes
                // aligned.
                rs = ReportSettings.DEFAULTSETTINGS;
            }
            paperSettingList.add(new PaperSetting(rs.getPaperSize(), rs.getMargin(), rs.getOrientation()));
        }
        return paperSettingList;
    }
    
    /**
     * 将从FineBook中读取html的背境。
     * @param fineBook FineBook
     * @return 所需的html的背境。
     */
    public static Background getBrowserBackgroundFromWorkBook(FineBook fineBook){
        // Same book-first, global-fallback lookup as the email manager, applied to the browser
        // background.
        Background bg = null;
        ReportWebAttr attr = null;
        if(fineBook != null && (attr = fineBook.getReportWebAttr()) != null){
            bg = attr.getBackground(); 
        }
        if(bg == null) {
            attr = FRContext.getConfigManager().getReportWebAttr();
            if(attr != null) {
                bg = attr.getBackground();
            }
        }
        return bg;
    }
    
    /**
     * 将从FineBook中读取ReportWebAttr关于网页浏览的打印设置。
     * @param fineBook fineBook
     * @return 所需ReportWebAttr关于网页浏览的打印设置
     */
    public static Printer getPrinterFromWorkBook(FineBook fineBook){
        // Same book-first, global-fallback lookup, applied to the web printer settings.
        Printer print = null;
        ReportWebAttr attr = null;
        if(fineBook != null && (attr = fineBook.getReportWebAttr()) != null){
            print = attr.getPrinter(); 
        }
        if(print == null) {
            attr = FRContext.getConfigManager().getReportWebAttr();
            if(attr != null) {
                print = attr.getPrinter();
            }
        }
        return print;
    }
    
    /**
     * 将从FineBook中读取网页浏览导入的CSS样式。
     * @param fineBook fineBook
     * @return 数组形式的导入的CSS样式数组。
     */
    public static String[] getImportedCssFromWorkBook(FineBook fineBook) {
        // Collects global and book-level CSS imports into one set, so an import listed in both
        // places appears once. HashSet order is unspecified, so the output order is not the
        // declaration order.
        Set cssSet = new HashSet();
        int cssIMportCount;
        
        // Reads the global attribute without a null check, unlike the fallback getters above. A
        // null here ends the call with a NullPointerException before the book is read.
        if(FRContext.getConfigManager().getReportWebAttr().getCSSImportCount() > 0) {
            ReportWebAttr attr1 = FRContext.getConfigManager().getReportWebAttr();
            cssIMportCount = attr1.getCSSImportCount();
            for(int i = 0; i < cssIMportCount; i++) {
                cssSet.add(attr1.getCSSImport(i));
            }
        }
        
        ReportWebAttr attr = null;
        // Book-level imports are added after the global ones; duplicates already in the set are
        // ignored.
        if(fineBook != null && (attr = fineBook.getReportWebAttr()) != null){
            cssIMportCount = attr.getCSSImportCount();
            for(int i = 0; i < cssIMportCount; i++) {
                cssSet.add(attr.getCSSImport(i));
            }
        }
        
        // Sized exactly to the set, so toArray fills and returns this same array. An empty result
        // is a zero-length array, never null.
        String[] cssStrArray = new String[cssSet.size()];
        return (String[]) cssSet.toArray(cssStrArray);
    }
    
    /**
     * 将从FineBook中读取部件导入的CSS样式。
     * @param fineBook fineBook
     * @return 数组形式的导入的CSS样式数组。
     */
    public static String[] getWidgetImportedCssFromWorkBook(FineBook fineBook) {
        // Same merge as the page CSS, but over the widget CSS import list.
        Set cssSet = new HashSet();
        int cssIMportCount;
        
        if(FRContext.getConfigManager().getReportWebAttr().getWidgetCSSImportCount() > 0) {
            ReportWebAttr attr1 = FRContext.getConfigManager().getReportWebAttr();
            cssIMportCount = attr1.getWidgetCSSImportCount();
            for(int i = 0; i < cssIMportCount; i++) {
                cssSet.add(attr1.getWidgetCSSImport(i));
            }
        }
        
        ReportWebAttr attr = null;
        if(fineBook != null && (attr = fineBook.getReportWebAttr()) != null){
            cssIMportCount = attr.getWidgetCSSImportCount();
            for(int i = 0; i < cssIMportCount; i++) {
                cssSet.add(attr.getWidgetCSSImport(i));
            }
        }
        
        String[] cssStrArray = new String[cssSet.size()];
        return (String[]) cssSet.toArray(cssStrArray);
    }
    
    /**
     * 将从FineBook中读取普通填报时导入的CSS样式。
     * @param fineBook fineBook
     * @return 数组形式的导入的CSS样式数组。
     */
    public static String[] getWriteImportedCssFromWorkBook(FineBook fineBook) {
        // Same merge, over the CSS imports used in plain write mode.
        Set cssSet = new HashSet();
        int cssIMportCount;
        
        if(FRContext.getConfigManager().getReportWebAttr().getWriteCSSImportCount() > 0) {
            ReportWebAttr attr1 = FRContext.getConfigManager().getReportWebAttr();
            cssIMportCount = attr1.getWriteCSSImportCount();
            for(int i = 0; i < cssIMportCount; i++) {
                cssSet.add(attr1.getWriteCSSImport(i));
            }
        }
        
        ReportWebAttr attr = null;
        if(fineBook != null && (attr = fineBook.getReportWebAttr()) != null){
            cssIMportCount = attr.getWriteCSSImportCount();
            for(int i = 0; i < cssIMportCount; i++) {
                cssSet.add(attr.getWriteCSSImport(i));
            }
        }
        
        String[] cssStrArray = new String[cssSet.size()];
        return (String[]) cssSet.toArray(cssStrArray);
    }
    
    /**
     * 将从FineBook中读取网页浏览导入的JS脚本。
     * @param fineBook fineBook
     * @return 数组形式的导入的JS脚本数组。
     */
    public static String[] getImportedJsFromWorkBook(FineBook fineBook) {
        // Same merge, over the JS script imports. Duplicate script paths collapse to one and the
        // order is unspecified.
        Set jsSet = new HashSet();
        int jsIMportCount;
        
        if(FRContext.getConfigManager().getReportWebAttr().getJSImportCount() > 0) {
            ReportWebAttr attr1 = FRContext.getConfigManager().getReportWebAttr();
            jsIMportCount = attr1.getJSImportCount();
            for(int i = 0; i < jsIMportCount; i++) {
                jsSet.add(attr1.getJSImport(i));
            }
        }
        
        ReportWebAttr attr = null;
        if(fineBook != null && (attr = fineBook.getReportWebAttr()) != null){
            jsIMportCount = attr.getJSImportCount();
            for(int i = 0; i < jsIMportCount; i++) {
                jsSet.add(attr.getJSImport(i));
            }
        }
        
        String[] jsStrArray = new String[jsSet.size()];
        return (String[]) jsSet.toArray(jsStrArray);
    }
    
    /**
     * 从报表里面取ReportSettings, 如果报表没有,则新建一个并设置到报表上。
     * @param report 报表
     * @return 返回结果
     */
    public static ReportSettings getReportSettings(Report report) {
        // The report must be non-null.
        ReportSettings reportSettings = report.getReportSettings();
        
        if(reportSettings == null) {
            // A newly created settings object is attached to the report, so later calls and
            // callers of report.getReportSettings() see the same instance.
            reportSettings = new ReportSettings();
            report.setReportSettings(reportSettings);
        }
        
        return reportSettings;
    }
    
    
    /**
     * Reports whether any report of an executed workbook, at any depth of PackedReport wrapping,
     * is a LayerReport. A null workbook gives false.
     */
    public static boolean hasLayerReport4ExecutedWB(WorkBook executedWB) {
        if(executedWB == null) {
            return false;
        }
        for(int i = 0; i < executedWB.getReportCount(); i++) {
            Report report = executedWB.getReport(i);
            // Unwraps one PackedReport layer per step through getPackee. A LayerReport is detected
            // only while the chain is still a PackedReport, and the loop stops at the first report
            // that is not a PackedReport.
            while(report instanceof PackedReport) {
                if(report instanceof LayerReport) {
                    return true;
                }
                report = ((PackedReport)report).getPackee();
            }
        }
        return false;
    }
    
    /**
     * Checks the template side: true as soon as one report is a WorkSheet with layer-report
     * attributes set. Other report types are never counted.
     */
    public static boolean hasLayerReport4Template(FineBook fb) {
        if(fb == null) {
            return false;
        }
        for(int i = 0; i < fb.getReportCount(); i++) {
            Report report = fb.getReport(i);
            if (report instanceof WorkSheet && ((WorkSheet)report).getLayerReportAttr()!=null) {
                return true;
            }
        }
        return false;
    }


    /**
     * 报表的提交。
     * @param rwb 结果WorkBook。
     * @param twb 模版WorkBook。
     * @param parameters 提交参数的哈希表。
     * @throws FormException 报表提交时产生的异常。
     */
    public static void submit(ResultWorkBook rwb, TemplateWorkBook twb, 
            Map parameters) throws FormException {
        // A null on either side makes submission a silent no-op rather than an error.
        if(rwb == null || twb == null) {
            return;
        }
        
        // Template and result reports are paired by index, so the result workbook must hold a
        // result report for every template report.
        for (int i = 0, len = twb.getReportCount(); i < len; i++) {
            TemplateReport tplReport = twb.getTemplateReport(i);
            ResultReport tableData = rwb.getResultReport(i);
            ReportWriteAttr writeAttr = tplReport.getReportWriteAttr();

            // Reports with no write attributes or no submitters are skipped, and their cell
            // markers are left untouched.
            if(writeAttr == null || writeAttr.getSubmiterCount() == 0) {
                continue;
            }

            // Submitters run before the markers below are cleared, so they still see original
            // values and insert flags. If this throws FormException, this report's markers stay
            // and the remaining reports are not submitted.
            writeAttr.submit(tableData, twb, parameters);
            
            // The cleanup covers every cell of this result report, not only the cells a submitter
            // wrote.
            Iterator cellIt = tableData.cellIterator();
            
            while(cellIt.hasNext()) {
                // 除去单元格的原始值和新插入标记
                CellElement outCell = (CellElement)cellIt.next();
                outCell.removeAttribute(CellElementAttribute.ORIGINAL);
                outCell.removeAttribute(CellElementAttribute.INSERT_NEW);
            }
        }
    }
    
    /**
     * 传递过来的模板是否可以作为分层报表的种子报表
     * @param report 模板报表
     * @return 模板报表是否可以作为种子报表
     */
    public static boolean isLayerReportUsable(Report report) {
        // Returns true only if every check below passes for every cell. A non-null report with no
        // floating elements and no cells qualifies.
        if(report == null) {
            return false;
        }
        // Any floating element disqualifies the report at once.
        if(report.floatIterator().hasNext()) {
            return false;
        }
        Iterator it = report.cellIterator();
        // Holds the first data-set name seen. Every later DSColumn must name the same data set, so
        // columns drawn from two data sets give false.
        String ds = null;
        
        while(it.hasNext()) {
            CellElement ce = (CellElement)it.next();
            
            if(ce.getValue() instanceof ChartCollection) {
                return false;
            }
            if(ce.getValue() instanceof SubReport) {
                return false;
            }
            if(ce.getValue() instanceof DSColumn) {
                DSColumn dsc = (DSColumn)ce.getValue();
                if(ds == null) {
                    ds = dsc.getDSName();
                } else if(!ds.equals(dsc.getDSName())){
                    return false;
                }
                if(dsc.getCondition() != null) {
                    // A ListCondition is rejected only when it has join conditions. An empty
                    // ListCondition passes, because it is neither a FormulaCondition nor a
                    // CommonCondition.
                    if(dsc.getCondition() instanceof ListCondition) {
                        if(((ListCondition)dsc.getCondition()).getJoinConditionCount() > 0) {
                            return false;
                        }
                    }
                    // Formula and common conditions on a data column are always rejected, whatever
                    // their content.
                    if(dsc.getCondition() instanceof FormulaCondition) {
                        return false;
                    } else if(dsc.getCondition() instanceof CommonCondition) {
                        return false;
                    }
                }
            }
            // Cells whose expand attribute has direction 1 disqualify the report, while cells with
            // no expand attribute pass this check.
            if(ce.getCellExpandAttr() != null 
                    && ce.getCellExpandAttr().getDirection() == 1) {
                return false;
            }
            // Any cell carrying a widget disqualifies the report.
            if(ce.getWidget() != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * webPage是否分页
     */
    public static boolean isWebPageModel(ReportWebAttr wa) {
        // A WebPage on the given attribute decides alone, even if the global configuration
        // differs.
        if (wa != null && wa.getWebPage() != null) {
            return wa.getWebPage().isPageView();
        } 
        if (FRContext.getConfigManager().getReportWebAttr() != null 
           && FRContext.getConfigManager().getReportWebAttr().getWebPage() != null) {
            // Falls back to the global WebPage setting when the given attribute or its WebPage is
            // null.
            return FRContext.getConfigManager().getReportWebAttr().getWebPage().isPageView();
        }
        // With no WebPage set anywhere, the page view defaults to on.
        return true;
    }
    
    /**
     * webPage拼写时是否是图片
     */
    public static boolean isWebPagePaintModel(ReportWebAttr wa) {
        // Same book-then-global order as isWebPageModel, for the show-as-image flag.
        if (wa != null && wa.getWebPage() != null) {
            return wa.getWebPage().isShowAsImage();
        }
        if (FRContext.getConfigManager().getReportWebAttr() != null 
            && FRContext.getConfigManager().getReportWebAttr().getWebPage() != null) {
            return FRContext.getConfigManager().getReportWebAttr().getWebPage().isShowAsImage();
        }
        // Unlike isWebPageModel, the default here is false: without any WebPage setting, nothing
        // is painted as an image.
        return false;
    }
    
    /** 
     * 根据纸张设置返回纸张宽度 (按每英寸96像素)
     */
    public static int getPaperWidth(PaperSetting paperSetting) {
        PaperSize paper = paperSetting.getPaperSize();
        
        // Orientation 1 swaps the paper's dimensions, so width comes from the paper height.
        // Example: an 8.5 by 11 paper gives width 11 * 96 = 1056, or 8.5 * 96 = 816 for any other
        // orientation.
        if(paperSetting.getOrientation() == 1) {
            // The cast truncates toward zero rather than rounding; 8.27 * 96 = 793.92 becomes 793.
            return (int)(paper.getHeight() * 96.0);
        } else {
            return (int)(paper.getWidth() * 96.0);
        }
    }
    
    /** 
     * 根据纸张设置返回纸张高度 (按每英寸96像素)
     */
    public static int getPaperHeight(PaperSetting paperSetting) {
        PaperSize paper = paperSetting.getPaperSize();
        
        // Mirror of getPaperWidth: with orientation 1 the height comes from the paper width, so
        // the 8.5 by 11 example gives 816, otherwise 1056.
        if(paperSetting.getOrientation() == 1) {
            return (int)(paper.getWidth() * 96.0);
        } else {
            return (int)(paper.getHeight() * 96.0);
        }
    }
    
    /** 
     * 根据打印设置返回页边距离上边距离
     */
    public static int getMarginTop(PaperSetting paperSetting) {
        // Margins scale by the same fixed 96 and truncate; a 0.75 margin gives 72 and a 0.3 margin
        // gives 28 (28.8 truncated). Orientation is not applied to any margin.
        return (int)(paperSetting.getMargin().getTop() * 96.0);
    }
    
    /** 
     * 根据打印设置返回页边距离下边距离 
     */
    public static int getMarginBottom(PaperSetting paperSetting) {
        // Same fixed-96 scaling and truncation as the top margin.
        return (int)(paperSetting.getMargin().getBottom() * 96.0);
    }
    
    /** 
     * 根据打印设置返回页边距离左边距离 
     */
    public static int getMarginLeft(PaperSetting paperSetting) {
        // Same fixed-96 scaling and truncation as the top margin.
        return (int)(paperSetting.getMargin().getLeft() * 96.0);
    }
    
    /** 
     * 根据打印设置返回页边距离右边距离 
     */
    public static int getMarginRight(PaperSetting paperSetting) {
        // Same fixed-96 scaling and truncation as the top margin.
        return (int)(paperSetting.getMargin().getRight() * 96.0);
    }
    
    /** 
     * 根据打印设置返回页眉高度 
     */
    public static int getHeaderHeight(ReportSettings reportSettings) {
        // Unlike the paper and margin helpers, this scales by the settings' own resolution instead
        // of a fixed 96. A height of 0.5 at resolution 96 gives 48, and at 72 gives 36, truncated.
        return (int)(reportSettings.getHeaderHeight() * reportSettings.getResolution());
    }
    
    /** 
     * 根据打印设置返回页脚高度 
     */
    public static int getFooterHeight(ReportSettings reportSettings) {
        // Same resolution-based scaling and truncation as getHeaderHeight, applied to the footer
        // height.
        return (int)(reportSettings.getFooterHeight() * reportSettings.getResolution());
    }
    
    /**
     * Loads through the single-argument Class.forName, which uses this class's loader and
     * initializes the class.
     */
    static Class classForName(String name) {
        try {
            // Wrapping the checked exception in an Error lets the ternaries in initIconMap call
            // this without a try block. A missing widget class therefore ends initIconMap with an
            // unchecked throwable that callers are not forced to handle.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // 找不到类时转为NoClassDefFoundError抛出
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
}
