/*
 * Holds one web session's report state: either a template workbook or an already computed result
 * workbook, the execution parameters, and objects derived from them on demand. When a template is
 * present, the first call to getWorkBook2Show asks the ShowWorkBookPolicy to execute it with the
 * processed parameters. The browsing PageSetChain is then built from that result, and a separate
 * print-preview chain is built from per-report paper settings; both stay cached until cleared.
 * Changing a paper setting drops only the print chain, while clearPageSet drops the images, the
 * browsing chain and the result book, so the next access executes again. Many accessors are
 * synchronized on the instance, so lazy creation and clearing do not interleave.
 */
package com.fr.web.core;

import com.fr.base.ArrayUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.list.IntList;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.file.ConfigManager;
import com.fr.base.print.PrintUtils;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.FineBook;
import com.fr.report.PageSet;
import com.fr.report.PageSetChain;
import com.fr.report.PaperSetting;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ReportWebAttr;
import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.core.FormException;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.TemplateImporter;
import com.fr.report.web.EmailManager;
import com.fr.report.web.Printer;
import com.fr.web.core.service.AttachmentService;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <code>sessionIDInfor</code>
 * 记录用户模板和解析结果的类
 * 一个类似于FineBook，但是可以提供额外的业务支持类
 */
public class SessionIDInfor implements Serializable {
    
    private static final long serialVersionUID = 1321560154824930837L;
    /**
     * Not set by any constructor; it stays null until setSessionID is called.
     */
    private String sessionID;
    private String remoteAddress;
    /**
     * Milliseconds since the epoch, taken at construction and again on each updateTime call.
     */
    private long lastTime;
    /**
     * Read only by getReportletTitle, where its file name without the extension serves as a
     * fallback title.
     */
    private String bookPath;
    // 决定如何生成结果WorkBook,
    private ShowWorkBookPolicy policy = null;

    // 用户传进来的所参数，包括全局，报表的分
    protected Map parameterMap4Execute;

    /**
     * Null until policy.show computes it from workBookDefine, unless the result constructor
     * supplied it. clearPageSet sets it back to null.
     */
    private ResultWorkBook book2Show;

    /**
     * Null for sessions built from a result workbook; getContextBook then falls back to book2Show.
     */
    private TemplateWorkBook workBookDefine;

    // 预览时用的唯一的一个PageSetChain
    private PageSetChain pageSetChain = null;
    /**
     * Kept separate from pageSetChain, so rebuilding the print pages after a paper change leaves
     * browsing pages untouched.
     */
    private PageSetChain printPageSet = null;
    /**
     * Loaded once from the context book. setPaperSetting replaces entries in place, and none of
     * the clear methods here reset it.
     */
    private List paperSettingList = null;
    // 生成的报表图片ID列表
    private List reportPageImageList = new ArrayList();
    
    /**
     * Arbitrary per-session objects keyed by a caller-chosen string; a put with an existing key
     * replaces the old object.
     */
    private Map attributeMap = new HashMap(2);

    /**
     * Leaves the result workbook null, so the first getWorkBook2Show runs the policy on the
     * template.
     */
    public SessionIDInfor(String remoteAddress, 
                          Map parameterMap4Execute, 
                          TemplateWorkBook workBookDefine,
                          String bookPath,
                          ShowWorkBookPolicy policy) {
        this(remoteAddress, parameterMap4Execute, workBookDefine, null, bookPath, policy);
    }

    /**
     * Leaves the template null, so getContextBook reads settings from this result book and no
     * policy execution is needed to show it.
     */
    public SessionIDInfor(String remoteAddress, 
                          Map parameterMap4Execute, 
                          ResultWorkBook book2Show,
                          String bookPath,
                          ShowWorkBookPolicy policy) {
        this(remoteAddress, parameterMap4Execute, null, book2Show, bookPath, policy);
    }

    /**
     * Both public constructors end here; sessionID is left null and the timestamp is initialized.
     */
    private SessionIDInfor(String remoteAddress,
                           Map parameterMap4Execute, 
                           TemplateWorkBook workBookDefine,
                           ResultWorkBook book2Show,
                           String bookPath,
                           ShowWorkBookPolicy policy) {
        this.remoteAddress = remoteAddress;
        this.parameterMap4Execute = parameterMap4Execute;
        this.workBookDefine = workBookDefine;
        this.book2Show = book2Show;
        this.bookPath = bookPath;
        this.policy = policy;

        // 初始化一下时间戳
        updateTime();
    }

    public String getSessionID() {
    	return sessionID;
    }
    
    public void setSessionID(String sid) {
    	sessionID = sid;
    }
    
    public String getRemoteAddress() {
        return remoteAddress;
    }

    public long getLastTime() {
        return lastTime;
    }

    // 刷新下最新的更新时间
    public void updateTime() {
        lastTime = System.currentTimeMillis();
    }

    //一个Session可能有多次参数传入点，如展开折叠参数，条件属性发送请求参数，最好将这些参数保留在Session里面
    public void applySessionIDInforParameters(HttpServletRequest req) {
    	// Request values are merged over the stored ones, with later values winning: {a=1} plus a
    	// request with {a=2, b=3} gives {a=2, b=3}. An existing result workbook is not recomputed
    	// here, so merged values only apply the next time the book is built.
    	Map parameterM = WebUtils.parameters4SessionIDInfor(req);
    	if (parameterMap4Execute == null) {
    		parameterMap4Execute = new HashMap();
    	}
    	parameterMap4Execute.putAll(parameterM);
    }
    
    /**
	 * 获得传递进来的参数Map
	 * @return 参数Map
	 */
    public synchronized Map getParameterMap4Execute() {
    	// Returns the map after WebUtils processing; initBook2Show and submit execute with this
    	// result rather than with the raw field.
    	return WebUtils.dealWithExecuteParamMap(parameterMap4Execute);
    }

    public int getReportCount() {
        // Counts reports in the template when there is one, otherwise in the result book.
        return getContextBook().getReportCount();
    }

    private synchronized void checkPrintPreviewPageSet() {
        if (printPageSet == null) {
            // Called first so that paperSettingList is loaded before it is handed to
            // generateReportPageSet.
            getPaperSettingList();
            printPageSet = getWorkBook2Show().generateReportPageSet(paperSettingList);
        }
    }

    /**
     * 获取各个报表的纸张设置
     * @return 纸张设置列表
     */
    public synchronized List getPaperSettingList() {
        if (paperSettingList == null) {
            // Taken from the context book, so a template's paper settings win over the result
            // book's.
            paperSettingList = ReportUtils.getPaperSettingListFromWorkBook(getContextBook());
        }
        return paperSettingList;
    }

    /**
     * @param i 页序号
     * @return 第几页的纸张设置
     */
    public synchronized PaperSetting getPagerSetting(int i) {
        getPaperSettingList();
        // An index past the end yields null instead of an exception: with two settings, i = 2
        // returns null.
        if (paperSettingList.size() <= i) {
            return null;
        }
        return (PaperSetting)paperSettingList.get(i);
    }

    /**
     * 设置打印纸张属性
     * @param i 第几页
     * @param paperSetting 所设置的纸张
     */
    public synchronized void setPaperSetting(int i, PaperSetting paperSetting) {
        getPaperSettingList();
        // A null setting or an out-of-range index is ignored.
        if(paperSetting == null || paperSettingList.size() <= i) {
            return;
        }
        // An equal setting keeps the cached print chain and avoids a rebuild.
        if( ComparatorUtils.equals(paperSettingList.get(i), paperSetting)) {
            return;
        }
        paperSettingList.set(i, paperSetting);
        // The print chain was paginated with the old settings, so it is dropped and rebuilt on
        // next access.
        clearPrintPreviewPageSet();
    }

    /**
     * 点击打印预览时，从这取某一页的页面
     * @param index 页序号
     * @return 结果页面
     */
    public synchronized ReportPage getPrintPreviewReportPage(int index) {
        // Page numbers are 1-based; 0 or a negative number gives null.
        if (index < 1) {
            return null;
        }
        checkPrintPreviewPageSet();
        ReportPage rp = printPageSet.getPage(index - 1);
        // Past the end, the last page is returned if the total is known. For example, with 5
        // pages, index 9 gets getPage(8) as null and then falls back to getPage(4). If the size
        // cannot be predicted yet, null is returned.
        if (rp == null && printPageSet.sizePredictable()) {
            // 超出范围时取最后一页
            rp = printPageSet.getPage(printPageSet.size() - 1);
        }
        return rp;
    }

    /**
     * 遍历一个打印用PageSet
     * @return PageSet
     */
    public synchronized PageSet getPrintPreviewPageSet4Traversing() {
        checkPrintPreviewPageSet();
        return printPageSet.getTraversingCase();
    }

    /**
     * 获得PageSetChain内count信息
     * @return 各报表的页数信息
     */
    public synchronized IntList getPrintPageSetChainPageInfo() {
        checkPrintPreviewPageSet();
        return printPageSet.getChainPageInfo();
    }

    /**
     * 页属性发生改变之后，此页面的打印PageSet自然改变
     */
    public synchronized void clearPrintPreviewPageSet() {
        // Releases the chain before nulling it, so checkPrintPreviewPageSet rebuilds it with the
        // current paper settings.
        if (printPageSet != null) {
            printPageSet.release();
            printPageSet = null;
        }
    }

    private synchronized void initBook2Show() {
    	Map parameterM = getParameterMap4Execute();
        // The policy decides the execution mode (page, write, form, and so on) and receives the
        // processed parameter map.
        book2Show = getPolicy().show(workBookDefine, parameterM);
    }

    /**
     * 运行生成的结果报表工作簿
     * @return 最终显示到界面上的工作簿
     */
    public synchronized ResultWorkBook getWorkBook2Show() {
        // Null both before the first execution and after clearPageSet, so either case triggers a
        // fresh execution.
        if (book2Show == null) {
            initBook2Show();
        }
        return book2Show;
    }

    public synchronized TemplateWorkBook getWorkBookDefine() {
        return this.workBookDefine;
    }

    /**
     * Prefers the template, so web attributes, CSS, JS, toolbars and paper settings come from the
     * definition even after execution.
     */
    public FineBook getContextBook() {
        if (getWorkBookDefine() != null) {
            return getWorkBookDefine();
        }
        return getWorkBook2Show();
    }

    /**
     * 取得报表书的名字 
     * @return 用户通过WebAttr设定的Title名字,
     * 		   如果没有，
     * 		   返回book path的文件名字（去掉后缀),
     * 		   如果没有，
     *		   返回“Reportlet”。
     */
    public String getReportletTitle() {
    	// Lookup order: the book's own web title, then the server-wide web title, then the book
    	// file name, then the localized "Reportlet" text.
    	String title = titleFromReportWebAttr();
    	if (StringUtils.isNotBlank(title)) {
    		return title;
    	} else {
    		if(FRContext.getConfigManager().getReportWebAttr() != null) {
    			title = FRContext.getConfigManager().getReportWebAttr().getTitle();
        	    if (StringUtils.isNotBlank(title)) {
        	        return title;
        	    }
    		}
            if (StringUtils.isNotBlank(bookPath)) {
                String name = new File(bookPath).getName();
                int index = -1;
                // "reports/sales.cpt" becomes "sales", and "a.b.cpt" becomes "a.b". A name with no
                // dot is returned whole.
                if ((index = name.lastIndexOf('.')) != -1) {
                    name = name.substring(0, index);
                }
                return name;
            }

            return Inter.getLocText("Reportlet");
        }
    }
    
    private String titleFromReportWebAttr() {
    	// When there is no template, this may execute the policy to obtain the result book.
    	FineBook book = getContextBook();
    	String title = null;
    	if (book.getReportWebAttr() != null) {
    		title = book.getReportWebAttr().getTitle();
    	}
    	
    	return title;
    }

    public String getReportName(int i) {
        return getContextBook().getReportName(i);
    }

    /**
     * 获取style link标签集合
     * @param parameterM 输入参数
     * @return 返回的link
     */
    public String getCssLinks(Map parameterM) {
        // CSS
        String[] linkArray = ReportUtils.getImportedCssFromWorkBook(getContextBook());
        // Each imported CSS path is rendered as a template against parameterM. A path whose
        // rendering throws is left out of the output.
        StringBuffer sbstyle = new StringBuffer("");
        for (int i = 0; i < linkArray.length; i++) {
        	try {
            String link = TemplateUtils.render(linkArray[i], parameterM);
            // Emits one link tag per line, in the order the book lists its imports.
            sbstyle.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(link)
                    .append("\"></link>").append("\n");
        	} catch(Exception e) {
        		
        	}
        }
        return new String(sbstyle);
    } 
    
    /**
     * 获取javascript link标签集合
     * @param parameterM 输入参数
     * @return 返回的link
     */
    public String getJsLinks(Map parameterM) {
        // JS
        String[] scriptLinkArray = ReportUtils.getImportedJsFromWorkBook(getContextBook());
        StringBuffer sbscript = new StringBuffer("");
        for (int i = 0; i < scriptLinkArray.length; i++) {
             try {
                 // Same rendering as getCssLinks, producing script tags instead of link tags.
                 String linkStr = TemplateUtils.render(scriptLinkArray[i], parameterM);
            	 sbscript.append("<script type=\"text/javascript\" src=\"");
                 sbscript.append(linkStr);
                 sbscript.append("\"></script>").append("\n");
             } catch (Exception e) {
            	 
             }
         }
        return new String(sbscript);
    }

    public Report getReport2Show(int index) {
        // Indexes the result workbook, executing the template first if it is not built yet.
        return getWorkBook2Show().getReport(index);
    }

    /**
     * 获得结果工作簿中给定页面的所属报表index
     * @param pg 给定的页面
     * @return 如果在工作簿中，就返回其index, 否则返回-1
     */
    public int getPageOwnerIndex(ReportPage pg) {
        // getWorkBook2Show can still be null if the policy returned no book; both that case and a
        // null page return -1.
        if (getWorkBook2Show() == null || pg == null) {
            return -1;
        }
        Report rpt = pg.getSourceReport();
        int n = getWorkBook2Show().getReportCount();
        for (int i = 0; i < n; ++i) {
            // Compares by identity because each page refers to the very Report object it was
            // produced from.
            if (getWorkBook2Show().getReport(i) == rpt) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 选项里面的Email
     * @return EMail的管理器
     */
    public EmailManager getEmailManager() {
        return ReportUtils.getEmailManagerFromWorkBook(getContextBook());
    }

    /**
     * 服务器打印
     * @return 服务器可安装的打印机
     */
    public Printer getPrinter() {
        return ReportUtils.getPrinterFromWorkBook(getContextBook());
    }

    /**
     * 取所有服务器端可供打印的打印机名称, 规则如下：
     * 	1.getPrinter()为空时，取服务器配置中的打印机；
     *  2.有打印机时，取 printer.getPrinters()；
     *  3.结果仍为空，取系统的打印机名称。
     * @return 服务器可安装的打印机
     */
    public String[] getServerPrinterNames() {
        // Fallback order: the book's printer, then the server-configured printer, then the
        // system's installed printer names.
        String[] printerNames = null;
        Printer printer = getPrinter();
        ConfigManager config = FRContext.getConfigManager();
        if(printer == null) {
        	ReportWebAttr reportWeb = config.getReportWebAttr();
        	if(reportWeb != null) {
        		printer = reportWeb.getPrinter();
        	} 
        }
        if(printer != null) {
        	printerNames = printer.getPrinters();
        }
        // Covers both a null array and an empty printer list.
        if(ArrayUtils.isEmpty(printerNames)) {
        	printerNames = PrintUtils.getSystemPrinterNameArray();
        }
        return printerNames;
    }

    // 决定如何生成结果WorkBook,
    public ShowWorkBookPolicy getPolicy() {
        return this.policy;
    }

    /**
     * 访问模板的参数
     * @param name 参数的名字
     * @return 返回的参数
     */
    public Object getParameterValue(String name) {
        // Reads the raw stored map, unlike getParameterMap4Execute, which returns the
        // WebUtils-processed one.
        return parameterMap4Execute != null? parameterMap4Execute.get(name): null;
    }

    /**
     * 创建一个PageSetChain
     */
    private synchronized PageSetChain createPageSetChain() {
        // Built once per result book; the policy decides pagination, and Policy4View, for
        // instance, passes no paper settings.
        if (pageSetChain == null) {
            if (getWorkBook2Show() == null) {
                initBook2Show();
            }
            pageSetChain = getPolicy().getPageSet(getWorkBook2Show());
        }
        return pageSetChain;
    }

    /**
     * 清除报表图片、PageSetChain和结果工作簿
     */
    public synchronized void clearPageSet() {
        // Images are removed from AttachmentService first, then the chain is released.
        clearReportPageImages();
        if (pageSetChain != null) {
            pageSetChain.release();
            pageSetChain = null;
        }
        // Nulling the book forces re-execution on next access. The print chain and paper settings
        // are not touched here; release clears the print chain as well.
        book2Show = null;
    }

    /**
     * 得到所有页面的数目
     * @return 页面数量
     */
    public synchronized int getPageCount() {
        createPageSetChain();
        // -1 signals that the total page count cannot be known yet.
        return pageSetChain.sizePredictable() ? pageSetChain.size() : -1;
    }

    /**
     * 返回打印预览页面数量
     * @return 预览页面数量
     */
    public synchronized int getPrintPageCount() {
        checkPrintPreviewPageSet();
        return printPageSet.sizePredictable()? printPageSet.size(): -1;
    }

    /**
     * 从pageSetChain中找到需要显示的页面
     * @param rptIndex 所在的报表索引
     * @param pageIndex 在报表中的索引
     * @return 结果页面
     */
    public synchronized ReportPage getReportPage(int rptIndex, int pageIndex) {
        // rptIndex is 0-based while pageIndex is 1-based.
        if (rptIndex < 0 || pageIndex < 1) {
            return null;
        }
        createPageSetChain();
        PageSet ps = pageSetChain.getReportPageSet(rptIndex);
        if (ps == null) {
            return null;
        }
        ReportPage rp = ps.getPage(pageIndex - 1);
        if (rp == null && ps.sizePredictable()) {
            // Clamps to the last page of that report when the report's page count is known.
            rp = ps.getPage(ps.size() - 1);
        }
        return rp;
    }

    /**
     * 从pageSetChain中找到需要显示的页面
     * @param pageIndex 页面索引
     * @return 结果页面
     */
    public synchronized ReportPage getReportPage(int pageIndex) {
        if (pageIndex < 1) {
            return null;
        }
        createPageSetChain();
        // Pages here are counted across all reports of the chain combined.
        ReportPage rp = pageSetChain.getPage(pageIndex - 1);
        if (rp == null && pageSetChain.sizePredictable()) {
            rp = pageSetChain.getPage(pageSetChain.size() - 1);
        }
        return rp;
    }

    /**
     * 生成的报表图片
     * @param img Image对象
     * @return id
     */
    public String addReportPageImage(Image img) {
        // The attachment ID is remembered so that clearReportPageImages can remove the image from
        // AttachmentService later.
        Attachment attachment = AttachmentService.addAttachment(img);
        reportPageImageList.add(attachment.getID());
        return attachment.getID();
    }

    /**
     * 清除生成的报表图片
     */
    public void clearReportPageImages() {
        // Removes every recorded attachment, then empties the list so that IDs are not removed
        // twice.
        for (int i = 0, size = reportPageImageList.size(); i < size; i++) {
            AttachmentService.removeAttachment((String)(reportPageImageList.get(i)));
        }
        reportPageImageList.clear();
    }

    public void release() {
        // Drops both page chains and the result book; paper settings and the attribute map
        // survive.
        clearPageSet();
        clearPrintPreviewPageSet();
    }

    public void setAttribute(String classPath, Object sessionObject) {
        attributeMap.put(classPath, sessionObject);
    }
    
    public Object getAttribute(String classPath) {
      	return attributeMap.get(classPath);
    }
    
    /**
     * 提交填报的数据
     */
    public void submit() throws FormException {
        // Submits the current result book together with the template and the parameters, after
        // WebUtils has processed them for the template's reports.
        ReportUtils.submit(getWorkBook2Show(),
        		getWorkBookDefine(), WebUtils.dealWithReportParameters(getWorkBookDefine(),this.getParameterMap4Execute()));
    }
    
    /**
     * 存入数据(写入功能)
     * @param xml 解析出的数据
     */
    public void modifyCellElementValue(String xml) throws Exception {
        // Parses the posted XML as UTF-8 into a workbook. Each parsed report's name is read as an
        // integer index into the result book, so a report named "1" updates result report 1.
        // Integer.valueOf throws NumberFormatException for a non-numeric name.
        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes("UTF-8"));
        TemplateImporter ti = new TemplateImporter();
        WorkBook wb = ti.generateTemplate(bis);
        ResultWorkBook resultWorkBook = this.getWorkBook2Show();
        for (int i = 0, rsize = wb.getReportCount(); i < rsize; i++) {
            Report newReport = wb.getReport(i);
            Report resReport = resultWorkBook.getReport(Integer.valueOf(wb.getReportName(i)));
            for (Iterator iterator = newReport.cellIterator(); iterator.hasNext(); ) {
                CellElement newCell = (CellElement) iterator.next();
                CellElement resCell = resReport.getCellElement(newCell.getColumn(), newCell.getRow());
                // A cell absent in the result is created at the same column and row before its
                // value is set.
                if (resCell == null) {
                    resCell = new DefaultCellElement(newCell.getColumn(), newCell.getRow());
                    resReport.addCellElement(resCell, false);
                }
                // The pre-edit value is stored only on the first edit, so later edits keep the
                // original value.
                if (resCell.getAttribute(CellElementAttribute.ORIGINAL) == null) {
                     resCell.setAttribute(CellElementAttribute.ORIGINAL, resCell.getValue());
                }
                Object value = newCell.getValue();
                // For an attachment, its type is kept as a cell attribute and the cell value
                // becomes the raw bytes.
                if (value instanceof Attachment) {
                    resCell.setAttribute(CellElementAttribute.ATT_TYPE, ((Attachment) value).getType());
                    value = ((Attachment) value).getBytes();
                }
                resCell.setValue(value);
            }
        }
    }
}
