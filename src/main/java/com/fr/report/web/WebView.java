package com.fr.report.web;

/**
 * 分析预览(view)的网页设置: 事件和工具栏.
 */
public class WebView extends WebContent {
	public WebView() {
		super();
	}
}
