package com.fr.web.core.service;

import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 压力测试(__isjmeter__): 计算整个报表并分好页, 回复sessionID和页数, 然后释放这个会话.
 */
public class JMeterService {
	private JMeterService() {
	}

	public static void dealWithJMeter(String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception {
		SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
		if (sessionIDInfor == null) {
			return;
		}
		long start = System.currentTimeMillis();
		int pageCount;
		try {
			sessionIDInfor.getWorkBook2Show();
			pageCount = sessionIDInfor.getPageCount();
		} finally {
			SessionDealWith.removeSessionIDInfor(sessionID);
		}
		long cost = System.currentTimeMillis() - start;
		res.setContentType("text/plain;charset=UTF-8");
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print("sessionID=" + sessionID + ";pages=" + pageCount + ";time=" + cost);
		writer.flush();
		writer.close();
	}
}
