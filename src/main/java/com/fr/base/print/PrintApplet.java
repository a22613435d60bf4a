package com.fr.base.print;

import com.fr.base.FRContext;
import com.fr.report.ArrayPageSet;
import com.fr.report.ReportPage;

import java.applet.Applet;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.logging.Level;

/**
 * The applet a page loads (op=fr_applet_load) to print a report on the printer of the browser's
 * machine. When started it reads, from the URL of its "url" parameter (op=fr_applet_print), the
 * pages as a ReportPage[] and then a Boolean that tells whether to show the print dialog, and
 * prints the pages on the default printer.
 */
public class PrintApplet extends Applet {
	private static final long serialVersionUID = 1L;

	public void start() {
		String url = getParameter("url");
		if (url == null) {
			return;
		}
		ObjectInputStream in = null;
		try {
			InputStream stream = new URL(url).openStream();
			in = new ObjectInputStream(stream);
			ReportPage[] pages = (ReportPage[]) in.readObject();
			Object showDialog = in.readObject();
			PrintUtils.print(new ArrayPageSet(pages, false), Boolean.TRUE.equals(showDialog), null);
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// closed already
				}
			}
		}
	}
}
