package com.fr.data;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.impl.CustomDictionary;
import com.fr.report.script.Calculator;

import java.io.Serializable;
import java.util.Iterator;

/**
 * 数据字典: 实际值(model)到显示值(view)的对应.
 */
public interface Dictionary extends XMLable {
	/**
	 * 空字典: 什么都查不到
	 */
	public static final Dictionary EMPTY_DICT = new CustomDictionary();

	/**
	 * 实际值key对应的显示值, 没有时返回null
	 */
	public Object get(Object key, Calculator calculator);

	/**
	 * 所有的实际值/显示值对
	 * @return MV的Iterator
	 */
	public Iterator entrys(Calculator calculator);

	/**
	 * 字典依赖的参数或单元格
	 */
	public String[] getDependence();

	/**
	 * 清除缓存的数据
	 */
	public void reset();

	/**
	 * 一对实际值和显示值
	 */
	public static class MV implements Serializable {
		private Object model;
		private Object view;

		public MV(Object model, Object view) {
			this.model = model;
			this.view = view;
		}

		public Object getModel() {
			return model;
		}

		public Object getView() {
			return view;
		}

		public boolean equals(Object obj) {
			return obj instanceof MV
					&& ComparatorUtils.equals(((MV) obj).model, model)
					&& ComparatorUtils.equals(((MV) obj).view, view);
		}

		public int hashCode() {
			return (model == null ? 0 : model.hashCode()) * 31 + (view == null ? 0 : view.hashCode());
		}

		public String toString() {
			return model + ":" + view;
		}
	}
}
