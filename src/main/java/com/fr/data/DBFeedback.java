package com.fr.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 提交入库的反馈: 每条记录提交后的字段值.
 */
public class DBFeedback {
	private List feedbackList = new ArrayList();

	public DBFeedback() {
	}

	/**
	 * 添加一条记录的反馈(字段名到值)
	 */
	public void addFeedback(Map feedback) {
		this.feedbackList.add(feedback);
	}

	public List getFeedbackList() {
		return feedbackList;
	}
}
