package com.fr.chart;

import com.fr.chart.plot.SeriesCollection;

/**
 * A glyph attribute that takes its settings for one series from a SeriesCollection.
 */
public interface GlyphCondition {

	/**
	 * 根据系列属性集合设置第index个系列的属性
	 * @param collection 系列属性集合
	 * @param index 系列序号
	 */
	public void dealCondition(SeriesCollection collection, int index);
}
