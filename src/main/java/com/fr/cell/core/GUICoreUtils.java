package com.fr.cell.core;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Helpers of the grid's components.
 */
public class GUICoreUtils {
	private GUICoreUtils() {
	}

	/**
	 * Shows the popup at (x, y) of the invoker, moved left or up as far as needed to keep it
	 * whole on the screen.
	 */
	public static void showPopupMenu(JPopupMenu popup, Component invoker, int x, int y) {
		if (popup == null) {
			return;
		}
		Dimension size = popup.getPreferredSize();
		Point p = new Point(x, y);
		SwingUtilities.convertPointToScreen(p, invoker);
		Rectangle screen;
		GraphicsConfiguration gc = invoker.getGraphicsConfiguration();
		if (gc != null) {
			Rectangle b = gc.getBounds();
			Insets in = Toolkit.getDefaultToolkit().getScreenInsets(gc);
			screen = new Rectangle(b.x + in.left, b.y + in.top,
					b.width - in.left - in.right, b.height - in.top - in.bottom);
		} else {
			screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		}
		if (p.x + size.width > screen.x + screen.width) {
			x -= p.x + size.width - (screen.x + screen.width);
		}
		if (p.y + size.height > screen.y + screen.height) {
			y -= p.y + size.height - (screen.y + screen.height);
		}
		popup.show(invoker, x, y);
	}
}
