package com.fr.data.impl;

import com.fr.base.XMLable;

/**
 * 数据连接: 数据库, 目录等
 */
public interface Connection extends XMLable {
	/**
	 * 测试连接, 连不上时抛出异常
	 */
	public void testConnection() throws Exception;
}
