package com.fr.cell.core;

import java.awt.Cursor;

/**
 * The cursors of the grid.
 */
public class GUIConstants {
	private GUIConstants() {
	}

	/**
	 * The grid's cursor while cells are selected.
	 */
	public static final Cursor CellDefaultCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);

	/**
	 * The grid's cursor while the format brush waits for the cells to paint; ReportPane.brushFormat
	 * puts CellDefaultCursor back.
	 */
	public static final Cursor FormatBrushCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
}
