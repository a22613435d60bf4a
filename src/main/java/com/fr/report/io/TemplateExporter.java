/*
 * Writes a template or result workbook as XML. The book is wrapped in an RXML adapter that
 * supplies the null check, the root tag and the body. A shared routine writes these, then a
 * StyleList element from the current thread's SynchronizedStyleList, and closes the root.
 * Templates use the root tag WorkBook and result books use RWorkBook; ReportRXML gives the same
 * shape for a single report under a Report tag.
 */
package com.fr.report.io;

import com.fr.base.Style;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.report.FineBook;
import com.fr.report.Report;
import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateWorkBook;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.io.xml.SynchronizedStyleList;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * <p>模板导出器.
 *
 * 
 */
public class TemplateExporter extends AbstractEmbExporter {
	
	/**
	 * 导出WorkBook所有内容.<br>
	 * 包括析取结果.
	 * @param os 流
	 * @param wb 结果WorkBook
	 * @throws Exception 写流时抛出
	 */
	public void export(OutputStream os, ResultWorkBook wb) throws Exception {
		exportBook(os, new ResultBookRXML(wb));
	}
	
	/**
	 * 导出WorkBook所有内容.<br>
	 * @param os 流
	 * @param wb 模板WorkBook
	 * @throws Exception 写流时抛出
	 */
	public void export(OutputStream os, TemplateWorkBook wb) throws Exception {
		exportBook(os, new TemplateBookRXML(wb));
	}
	
	private void exportBook(OutputStream os, RXML rxml) throws Exception{
		 ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
		 outputstream.writeTo(os);
		 // The XML goes straight to os, not through the in-memory buffer.
		 export(rxml, os);
		 outputstream.flush();
		 outputstream.close();
	}
	
	private static void export(RXML rxml, OutputStream os) throws Exception {
		// Fails with NullPointerException before any byte is written if the wrapped book or report
		// is null.
		rxml.nullPointException();

		XMLPrintWriter wwb = XMLPrintWriter.create(os);
    	// The style list is looked up by thread, so the whole export must run on one thread for
    	// the styles written below to match the body.
    	SynchronizedStyleList symStyleList = SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread());
    	
		rxml.openTag(wwb);
		rxml.mainContent(wwb);
		
		// StyleList sits inside the root element after the body. The first end() closes StyleList
		// and the second closes the tag opened by openTag.
		wwb.startTAG("StyleList");
		int styleCount = symStyleList.getStyleCount();
        for (int i = 0; i < styleCount; i++) {
            Style style = symStyleList.getStyle(i);
            // Null entries in the style list are skipped rather than written as empty styles.
            if (style != null){
                ReportXMLUtils.writeStyle(wwb, style);
            }
        }
        wwb.end();
        
		wwb.end();
		wwb.flush();
		wwb.close();
		
		// Dropping the thread's list keeps these styles from carrying into a later export on the
		// same thread.
		SynchronizedStyleList.removeSynchronizedCellStyleList(Thread.currentThread());
	}
	
	/**
	 * 为了代码通用而写的一个接口,在该类中的静态内部实现类使用.
	 */
	private interface RXML {
		//空指针抛出异常
		public void nullPointException();
		//开始xml写作
		public void openTag(XMLPrintWriter wwb);
		//XML写作方式
		public void mainContent(XMLPrintWriter wwb);
	}
	
	/**
	 * 模板工作簿
	 */
	private static class TemplateBookRXML implements RXML {
		
		private FineBook book;
		
		TemplateBookRXML(FineBook book) {
			this.book = book;
		}

		public void nullPointException() throws NullPointerException {
			if (book == null) {
				throw new NullPointerException("WorkBook cannot be null");
			}
		}

		public void openTag(XMLPrintWriter wwb) {
			wwb.startTAG("WorkBook");
		}

		public void mainContent(XMLPrintWriter wwb) {
			book.writeXML(wwb);
		}
		
		
	}
	
	/**
	 * 结果工作簿
	 */
	private static class ResultBookRXML extends TemplateBookRXML {

		ResultBookRXML(FineBook book) {
			super(book);
		}

		/**
		 * Only the root tag differs; the null check and the body come from TemplateBookRXML.
		 */
		public void openTag(XMLPrintWriter wwb) {
			wwb.startTAG("RWorkBook");
		}
	}
	
    /**
     * 报表
     */
	private static class ReportRXML implements RXML {
		
		private Report report;
		
		ReportRXML(Report report) {
			this.report = report;
		}
		
		public void nullPointException() throws NullPointerException {
			if (report == null) {
				throw new NullPointerException("Report cannot be null");
			}
		}

		public void openTag(XMLPrintWriter wwb) {
			// Stores the concrete report class name as an attribute of the root tag.
			wwb.startTAG("Report")
			   .attr("class", report.getClass().getName());
		}

		public void mainContent(XMLPrintWriter wwb) {
			report.writeXML(wwb);
		}
		
	}


}
