package com.fr.report.io.xml;

import com.fr.base.Style;
import com.fr.report.CellElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The style list of a template or result book being read or written by one thread.
 * <p>
 * Writing: every cell asks for the index of its style (the style is added when absent), and the
 * list is written as the book's StyleList after the sheets. Reading: cells register their style
 * index with {@link #put(int, CellElement)}, the StyleList entries are added in order, and
 * {@link #flush_current_thread_styles()} gives every registered cell its style.
 */
public class SynchronizedStyleList {

	private static final Map THREAD_MAP = new Hashtable();

	private List styleList = new ArrayList();
	// Style -> Integer, to find the index of a style when writing.
	private Map styleIndexMap = new HashMap();
	// Cells waiting for their style: {Integer index, CellElement}.
	private List pendingList = new ArrayList();

	private SynchronizedStyleList() {
	}

	public static SynchronizedStyleList getSynchronizedStyleList(Thread thread) {
		synchronized (THREAD_MAP) {
			SynchronizedStyleList list = (SynchronizedStyleList) THREAD_MAP.get(thread);
			if (list == null) {
				list = new SynchronizedStyleList();
				THREAD_MAP.put(thread, list);
			}
			return list;
		}
	}

	public static void removeSynchronizedCellStyleList(Thread thread) {
		THREAD_MAP.remove(thread);
	}

	/**
	 * Gives every cell registered on the current thread the style of its index, then forgets
	 * the cells. An index outside the list leaves the cell's style unchanged.
	 */
	public static void flush_current_thread_styles() {
		SynchronizedStyleList list = (SynchronizedStyleList) THREAD_MAP.get(Thread.currentThread());
		if (list == null) {
			return;
		}

		for (int i = 0; i < list.pendingList.size(); i++) {
			Object[] pending = (Object[]) list.pendingList.get(i);
			int index = ((Integer) pending[0]).intValue();
			Style style = list.getStyle(index);
			if (style != null) {
				((CellElement) pending[1]).setStyle(style);
			}
		}
		list.pendingList.clear();
	}

	/**
	 * Appends a style read from a StyleList; its position is its index.
	 */
	public void addStyle(Style style) {
		if (style != null && !styleIndexMap.containsKey(style)) {
			styleIndexMap.put(style, Integer.valueOf(styleList.size()));
		}
		styleList.add(style);
	}

	/**
	 * The index of the style, adding it at the end when the list does not hold it yet.
	 */
	public int indexOfStyle(Style style) {
		Integer index = (Integer) styleIndexMap.get(style);
		if (index == null) {
			index = Integer.valueOf(styleList.size());
			styleList.add(style);
			styleIndexMap.put(style, index);
		}
		return index.intValue();
	}

	public Style getStyle(int index) {
		if (index < 0 || index >= styleList.size()) {
			return null;
		}
		return (Style) styleList.get(index);
	}

	public int getStyleCount() {
		return styleList.size();
	}

	/**
	 * Registers a cell that takes the style of the index once the list is flushed.
	 */
	public void put(int index, CellElement cellElement) {
		if (cellElement != null) {
			pendingList.add(new Object[]{Integer.valueOf(index), cellElement});
		}
	}
}
