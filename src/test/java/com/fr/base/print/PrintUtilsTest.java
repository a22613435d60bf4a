package com.fr.base.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.print.PrinterException;

import javax.print.PrintServiceLookup;

import org.junit.Assume;
import org.junit.Test;

/**
 * Printing where the printer asked for is not there: it says so before it touches the pages.
 */
public class PrintUtilsTest {
	@Test
	public void saysWhenThereIsNoSuchPrinter() {
		try {
			PrintUtils.print(null, false, "no such printer");
			fail("printed on a printer that is not there");
		} catch (PrinterException e) {
			assertEquals("No printer named no such printer.", e.getMessage());
		}
		Assume.assumeTrue("no printer here", PrintServiceLookup.lookupDefaultPrintService() == null);
		assertEquals(0, PrintUtils.getSystemPrinterNameArray().length);
		try {
			PrintUtils.print(null);
			fail("printed without a printer");
		} catch (PrinterException e) {
			assertEquals("No printer is installed.", e.getMessage());
		}
	}
}
