/*
 * Holds a report's web presentation attributes: title, email and printer settings, the page, view,
 * form and write configurations, a background, four lists of imported CSS and JS paths, and a
 * cache timestamp. readXML is given one child node per call and builds each nested object new
 * before passing the reader to it. writeXML emits only the parts that are set and wraps page,
 * view, form and write in their own container tags. The import lists are created on the first add,
 * so their count and index accessors treat a missing list as empty. clone gives the copy its own
 * nested objects and its own list instances.
 */
package com.fr.report;

import com.fr.base.ColumnRow;
import com.fr.base.StringUtils;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.SynchronizedFrozenColumnRow;
import com.fr.report.web.EmailManager;
import com.fr.report.web.Printer;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebForm;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebView;
import com.fr.report.web.WebWrite;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportWebAttr implements XMLReadable, Cloneable, Serializable {
	/**
	 * Null by default; a blank title is neither written nor taken when read.
	 */
	private String title = null;
	private EmailManager email;
	private Printer printer;
	private WebPage page = null;
	private WebView view = null;
	private WebForm form = null; 
	private WebWrite write = null;

	private List jsImportList = null;//模板引入的JS的list
	private List cssImportList = null;//模板引入的CSS的list
	/**
	 * Null until the first addWriteCSSImport; paths keep insertion order and are written as
	 * WriteCSSImport tags.
	 */
	private List writeCssImportList = null;
	private List widgetCssImportList = null;//模板引入的控件CSS的list

	/**
	 * Null by default; writeXML leaves out only a value equal to a white ColorBackground.
	 */
	private Background background = null;
	/**
	 * Written as a CacheValidateTime tag on every writeXML call, even when it is 0, and parsed
	 * back with Long.parseLong.
	 */
	private long cacheValidateTime = 0;//缓存模板的时间戳。

	public ReportWebAttr() {

	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setCacheValidateTime(long cacheValidateTime) {
		this.cacheValidateTime = cacheValidateTime;
	}
	
	public long getCacheValidateTime() {
	    return cacheValidateTime;
	}
	
    public WebPage getWebPage() {
        return page;
    }

    public void setWebPage(WebPage page) {
        this.page = page;
    }

    public WebView getWebView() {
		return view;
	}
	
	public void setWebView(WebView view) {
		this.view = view;
	}
	
	public WebForm getWebForm(){
		return form;
	}
	public void setWebForm(WebForm form){
		this.form = form;
	}
	
	public WebWrite getWebWrite() {
		return write;
	}

	public void setWebWrite(WebWrite write) {
		this.write = write;
	}
	
	public EmailManager getEmailManager() {
		return this.email;
	}
	
	public void setEmailManager(EmailManager email) {
		this.email = email;
	}

	public Printer getPrinter() {
		return this.printer;
	}

	public void setPrinter(Printer printer) {
		this.printer = printer;
	}

	public Background getBackground() {
		return background;
	}

	public void setBackground(Background background) {
		this.background = background;
	}

	/**
	 * A list that does not exist yet counts as zero, so loops bounded by this count run no times
	 * before the first add.
	 */
	public int getJSImportCount(){
		return (jsImportList == null) ? 0 : (jsImportList.size());
	}
	/**
	 * Returns null when no list exists; once the list exists, an index outside 0 to count minus 1
	 * makes List.get throw IndexOutOfBoundsException.
	 */
	public String getJSImport(int index){
		return (jsImportList == null) ? null : (String)jsImportList.get(index);
	}
	/**
	 * Empties the list but keeps the instance, so the count drops to 0 and clone still copies an
	 * empty list.
	 */
	public void clearJSImportList(){
		if(jsImportList != null){
			jsImportList.clear();
		}
	}
	/**
	 * Creates the list on first use; duplicate and null paths are added as given.
	 */
	public void addJSImport(String jsPath){
		if(jsImportList == null){
			jsImportList = new ArrayList();
		}
		jsImportList.add(jsPath);
	}
	
	public int getCSSImportCount(){
		return (cssImportList == null) ? 0 : (cssImportList.size());
	}
	public String getCSSImport(int index){
		return (cssImportList == null) ? null : (String)cssImportList.get(index);
	}
	public void clearCSSImportList(){
		if(cssImportList != null){
			cssImportList.clear();
		}
	}
	public void addCSSImport(String csspath){
		if(cssImportList == null){
			cssImportList = new ArrayList();
		}
		cssImportList.add(csspath);
	}
	
	public int getWriteCSSImportCount() {
		return (writeCssImportList == null) ? 0 : (writeCssImportList.size());
	}
	
	public String getWriteCSSImport(int index){
		return (writeCssImportList == null) ? null : (String)writeCssImportList.get(index);
	}
	public void clearWriteCSSImportList(){
		if(writeCssImportList != null){
			writeCssImportList.clear();
		}
	}
	public void addWriteCSSImport(String csspath){
		if(writeCssImportList == null){
			writeCssImportList = new ArrayList();
		}
		writeCssImportList.add(csspath);
	}
	
	public int getWidgetCSSImportCount(){
		return (widgetCssImportList == null) ? 0 : (widgetCssImportList.size());
	}
	public String getWidgetCSSImport(int index){
		return (widgetCssImportList == null) ? null : (String)widgetCssImportList.get(index);
	}
	public void clearWidgetCSSImportList(){
		if(widgetCssImportList != null){
			widgetCssImportList.clear();
		}
	}
	public void addWidgetCSSImport(String csspath){
		if(widgetCssImportList == null){
			widgetCssImportList = new ArrayList();
		}
		widgetCssImportList.add(csspath);
	}
	
	//------------------------------------------------------------------------
	//                          XMLable Interface Methods
	//------------------------------------------------------------------------

	public void readXML(XMLableReader reader) {
		// Handles a single child node per call; tags not listed below are ignored.
		if (reader.isChildNode()) {
			String child = reader.getTagName();
			
			if (child.equals("Title")) {
				String value = reader.getElementValue();
				// A blank title is skipped and the current title stays.
				if(StringUtils.isNotBlank(value)){
					this.setTitle(value);
				}
			}
			else if (child.equals("ServerPrinter")) {
				// Each nested object is created new and filled by reader.readXMLObject, replacing
				// any earlier instance instead of merging into it.
				printer = new Printer();
				reader.readXMLObject(printer);
			} 
			else if (child.equals("EmailManager")) {
				email = new EmailManager();
				reader.readXMLObject(email);
			} 
			else if (child.equals("Background")) {
				this.setBackground(BaseXMLUtils.readBackground(reader));
			}
			else if(child.equals("CSSImport")){
				String csspath = reader.getElementValue();
				// Null element text is skipped; each CSSImport tag appends one entry, so repeated
				// tags build the list in document order, and reading twice into the same object
				// doubles the entries.
				if(csspath != null){
					addCSSImport(csspath);
				}
			}
			else if(child.equals("WriteCSSImport")){
				String csspath = reader.getElementValue();
				if(csspath != null){
					addWriteCSSImport(csspath);
				}
			}
			else if(child.equals("WidgetCSSImport")){
				String csspath = reader.getElementValue();
				if(csspath != null){
					addWidgetCSSImport(csspath);
				}
			}
			else if(child.equals("JSImport")){
				String jspath = reader.getElementValue();
				if(jspath != null){
					addJSImport(jspath);
				}
			}
			else if(child.equals("WebPageContent")){
				this.page = new WebPage();
				reader.readXMLObject(this.page);
			}
			else if(child.equals("WebViewContent")){
				this.view = new WebView();
				reader.readXMLObject(this.view);
			}
			else if(child.equals("WebWriteContent")){
				this.write = new WebWrite();
				reader.readXMLObject(this.write);
			} 
			else if("WebFormContent".equals(child)) {
				this.form = new WebForm();				
				reader.readXMLObject(this.form);
			}
			else if("CacheValidateTime".equals(child)){
				// Long.parseLong throws NumberFormatException when the element text is null or not
				// a whole number.
				setCacheValidateTime(Long.parseLong(reader.getElementValue()));
			}
			else if(child.equals("ToolbarManager")){
				// The toolbar is read into its own ToolBarManager and set as the page's only
				// toolbar, creating the page if none has been read yet; a WebPageContent tag that
				// comes later replaces the page, and this toolbar with it.
				ToolBarManager tb = new ToolBarManager();
				reader.readXMLObject(tb);
				
				if(page == null){
					page = new WebPage();
				}
				page.setToolBarManagers(new ToolBarManager[]{tb});
			}
			else if (child.equals("FrozenColumnRow")){
				String tmpStr;
				// The attribute is accepted in either capitalisation, with FrozenColumnRow tried
				// first; the parsed position goes to
				// SynchronizedFrozenColumnRow.putSynchronizedFrozenColumnRow and is not stored on
				// this object.
				if((tmpStr = reader.getAttr("FrozenColumnRow"))!= null || (tmpStr = reader.getAttr("frozenColumnRow"))!= null){
					ColumnRow cr = ColumnRow.valueOf(tmpStr);
					if(write == null) {
					    write = new WebWrite();
					}
					SynchronizedFrozenColumnRow.putSynchronizedFrozenColumnRow(cr);
				}

			}		
		}
	}

	/**
	 * Emits child elements only: unlike ReportSettings it opens no enclosing tag, so the caller
	 * must start and end the surrounding element.
	 */
	public void writeXML(XMLPrintWriter writer) {
		if(StringUtils.isNotBlank(this.getTitle())){
			writer.startTAG("Title").textNode(this.getTitle()).end();
		}
		if(email != null) {
		    email.writeXML(writer);
		}
		if (printer != null) {
			printer.writeXML(writer);
		}
		// Page, view, form and write are wrapped in the container tag names that readXML looks
		// for, and each object writes its own content inside that tag.
		if(page != null){
			writer.startTAG("WebPageContent");
			page.writeXML(writer);
			writer.end();
		}
		if(view != null){
			writer.startTAG("WebViewContent");
			view.writeXML(writer);
			writer.end();
		}
		if(form != null){
			writer.startTAG("WebFormContent");
			form.writeXML(writer);
			writer.end();
		}
		if(write != null){
			writer.startTAG("WebWriteContent");
			write.writeXML(writer);
			writer.end();
		}

		Background bg = this.getBackground();
		if (!ColorBackground.getInstance(Color.white).equals(bg)) {
			BaseXMLUtils.writeBackground(writer, bg);
		}
		
		//是css import啊
		int csslen = this.getCSSImportCount();
		for(int i=0; i<csslen; i++) {
			writer.startTAG("CSSImport").textNode(this.getCSSImport(i)).end();
		}

		// The import lists are written in a fixed order with one tag per entry, using the same tag
		// names readXML appends from.
		int writecsslen = this.getWriteCSSImportCount();
		for(int i=0; i<writecsslen; i++) {
			writer.startTAG("WriteCSSImport").textNode(this.getWriteCSSImport(i)).end();
		}
		
		int widgetcsslen = this.getWidgetCSSImportCount();
		for(int i=0; i<widgetcsslen; i++) {
			writer.startTAG("WidgetCSSImport").textNode(this.getWidgetCSSImport(i)).end();
		}
		
		//是js import啊
		int jslen = this.getJSImportCount();
		for(int i=0; i<jslen; i++) {
			writer.startTAG("JSImport").textNode(this.getJSImport(i)).end();
		}
		
		writer.startTAG("CacheValidateTime").textNode(String.valueOf(cacheValidateTime)).end();
	}

	public Object clone() throws CloneNotSupportedException {
		// super.clone shares every reference, so each non-null nested object is replaced with its
		// own clone; the title is an immutable String and stays shared.
		ReportWebAttr rws = (ReportWebAttr)super.clone();

		if (background != null) {
			rws.background = (Background)background.clone();
		}

		if (email != null) {
			rws.email = (EmailManager)email.clone();
		}

		if (printer != null) {
			rws.printer = (Printer)printer.clone();
		}

		if(page != null){
			rws.page = (WebPage)page.clone();
		}
		if(view != null){
			rws.view = (WebView)view.clone();
		}
		
		if(form != null){
			rws.form = (WebForm)form.clone();
		}
		if(write != null){
			rws.write = (WebWrite)write.clone();
		}

		if(cssImportList != null){
			// New lists with the same entries: the path strings are shared, but adding to or
			// clearing the copy's lists does not affect this object.
			rws.cssImportList = new ArrayList();
			rws.cssImportList.addAll(this.cssImportList);
		}
		if(writeCssImportList != null){
			rws.writeCssImportList = new ArrayList();
			rws.writeCssImportList.addAll(this.writeCssImportList);
		}
		if(widgetCssImportList != null){
			rws.widgetCssImportList = new ArrayList();
			rws.widgetCssImportList.addAll(this.widgetCssImportList);
		}
		if(jsImportList != null){
			rws.jsImportList = new ArrayList();
			rws.jsImportList.addAll(this.jsImportList);
		}
		

		return rws;
	}


}
