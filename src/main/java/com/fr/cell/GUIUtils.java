package com.fr.cell;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Window helpers.
 */
public class GUIUtils {
	private GUIUtils() {
	}

	/**
	 * Puts the window in the middle of the screen's usable area (without task bars); a window
	 * larger than that area is placed at its top-left corner.
	 */
	public static void centerWindow(Window window) {
		Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		Dimension size = window.getSize();
		int x = bounds.x + Math.max(0, (bounds.width - size.width) / 2);
		int y = bounds.y + Math.max(0, (bounds.height - size.height) / 2);
		window.setLocation(x, y);
	}
}
