package com.fr.data.core.define;

import com.fr.base.XMLable;

/**
 * 图表的数据定义: 从报表或数据集取出图表的数据
 */
public interface FilterDefinition extends XMLable {
}
