package com.fr.cell.core.layout;

import java.awt.BorderLayout;

/**
 * Makes the layout managers of the panes.
 */
public class LayoutFactory {
	private LayoutFactory() {
	}

	/**
	 * @return a BorderLayout without gaps.
	 */
	public static BorderLayout createBorderLayout() {
		return new BorderLayout(0, 0);
	}
}
