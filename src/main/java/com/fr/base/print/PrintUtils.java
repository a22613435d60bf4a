package com.fr.base.print;

import com.fr.report.PageSet;
import com.fr.report.ReportPage;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Prints page sets on the printers of this machine. Where no printer is installed, print throws
 * a PrinterException and getSystemPrinterNameArray is empty.
 */
public class PrintUtils {
	private PrintUtils() {
	}

	/**
	 * Prints on the default printer, after the print dialog.
	 */
	public static void print(PageSet pageSet) throws PrinterException {
		print(pageSet, true, null);
	}

	/**
	 * @param showDialog  whether the user picks the printer and pages first; a cancelled dialog
	 *                    prints nothing.
	 * @param printerName the printer's name; null is the default printer.
	 * @throws PrinterException when there is no such printer, or printing fails.
	 */
	public static void print(PageSet pageSet, boolean showDialog, String printerName) throws PrinterException {
		PrintService service = findPrintService(printerName);
		if (service == null) {
			throw new PrinterException(printerName == null ? "No printer is installed." : "No printer named " + printerName + ".");
		}
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintService(service);
		job.setPrintable(new PageSetPrintable(pageSet));
		if (showDialog && !job.printDialog()) {
			return;
		}
		job.print();
	}

	/**
	 * @return the names of the printers installed on this machine.
	 */
	public static String[] getSystemPrinterNameArray() {
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		String[] names = new String[services == null ? 0 : services.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = services[i].getName();
		}
		return names;
	}

	private static PrintService findPrintService(String printerName) {
		if (printerName == null) {
			return PrintServiceLookup.lookupDefaultPrintService();
		}
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		for (int i = 0; services != null && i < services.length; i++) {
			if (printerName.equals(services[i].getName())) {
				return services[i];
			}
		}
		return null;
	}

	/**
	 * Prints page i of the set as sheet i. The page last asked for is kept, since the printer
	 * may ask for one page more than once and a traversing set gives each page once.
	 */
	private static class PageSetPrintable implements Printable {
		private PageSet pageSet;
		private int currentIndex = -1;
		private ReportPage currentPage = null;

		PageSetPrintable(PageSet pageSet) {
			this.pageSet = pageSet;
		}

		public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
			if (pageIndex != currentIndex) {
				currentPage = pageSet.getPage(pageIndex);
				currentIndex = pageIndex;
			}
			if (currentPage == null) {
				return NO_SUCH_PAGE;
			}
			return currentPage.print(g, pageFormat, pageIndex);
		}
	}
}
