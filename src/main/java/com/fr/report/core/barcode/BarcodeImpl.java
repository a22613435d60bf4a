package com.fr.report.core.barcode;

import com.fr.base.FRContext;

import net.sourceforge.barbecue.Barcode;
import net.sourceforge.barbecue.output.OutputException;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.logging.Level;

/**
 * A barcode ready to be drawn: adapts the barcode library.
 */
public class BarcodeImpl {
	private Barcode barcode;

	BarcodeImpl(Barcode barcode) {
		this.barcode = barcode;
	}

	public void setFont(Font font) {
		barcode.setFont(font);
	}

	public void setForeground(Color color) {
		barcode.setForeground(color);
	}

	public void setBackground(Color color) {
		barcode.setBackground(color);
	}

	public int getWidth() {
		return barcode.getWidth();
	}

	public int getHeight() {
		return barcode.getHeight();
	}

	/**
	 * Draws the barcode with its top left corner at (x, y); a drawing failure is logged.
	 */
	public void draw(Graphics2D g2d, int x, int y) {
		try {
			barcode.draw(g2d, x, y);
		} catch (OutputException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}
}
