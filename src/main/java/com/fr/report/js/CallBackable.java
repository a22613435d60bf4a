package com.fr.report.js;

/**
 * 执行完后有回调脚本的JavaScript.
 */
public interface CallBackable {
	public JavaScript getCallBack();

	public void setCallBack(JavaScript js);
}
