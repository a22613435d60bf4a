package com.fr.base.core.list;

/**
 * A table of values filled row by row, indexed column first; each column is a FRCacheList, so
 * large tables are kept mostly on disk.
 */
public class MBBTable {

	private static final int PAGE_SIZE = 2048;

	private FRCacheList[] columns;

	/**
	 * @param columnCount the number of columns
	 * @param rowCount    the expected number of rows (a hint; the table grows as values come)
	 */
	public MBBTable(int columnCount, int rowCount) {
		int pageSize = rowCount > 0 ? Math.min(rowCount, PAGE_SIZE) : PAGE_SIZE;
		columns = new FRCacheList[Math.max(columnCount, 0)];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new FRCacheList(pageSize, "MBB" + i);
		}
	}

	public int columnCount() {
		return columns.length;
	}

	/**
	 * The number of complete rows (rows in which every column has its value).
	 */
	public int rowCount() {
		if (columns.length == 0) {
			return 0;
		}
		int count = Integer.MAX_VALUE;
		for (int i = 0; i < columns.length; i++) {
			count = Math.min(count, columns[i].size());
		}
		return count;
	}

	/**
	 * Appends value to the column.
	 */
	public void addValueAt(int column, Object value) {
		columns[column].add(value);
	}

	public Object getValueAt(int column, int row) {
		return columns[column].get(row);
	}

	public void clear() {
		for (int i = 0; i < columns.length; i++) {
			columns[i].clear();
		}
	}
}
