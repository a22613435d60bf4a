package com.fr.schedule.output;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.file.ConfigManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.ReportWebAttr;
import com.fr.report.web.EmailManager;
import com.fr.schedule.ScheduleContext;
import com.fr.schedule.dao.FieldMapper;
import com.fr.schedule.dao.ObjectMapper;

import java.io.File;
import java.sql.Types;

/**
 * 调度结果的邮件通知: 收件人, 抄送, 密送, 主题与正文. 邮件经服务器的EmailManager发出.
 */
public class EmailNotification implements XMLable {
	public static final String XML_TAG = "EmailNotification";
	public static final String TABLE_NAME = "fr_schedule_email";

	private long id = -1L;
	private String toAddress;
	private String ccAddress;
	private String bccAddress;
	private String subject;
	private String bodyContent;

	public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper(TABLE_NAME, new FieldMapper[] {
			new FieldMapper("id", Types.INTEGER, "id"),
			new FieldMapper("toAddress", Types.VARCHAR, "toAddress"),
			new FieldMapper("ccAddress", Types.VARCHAR, "ccAddress"),
			new FieldMapper("bccAddress", Types.VARCHAR, "bccAddress"),
			new FieldMapper("subject", Types.VARCHAR, "subject"),
			new FieldMapper("bodyContent", Types.VARCHAR, "bodyContent")
	});

	public EmailNotification() {
	}

	/**
	 * 服务器的邮件设置; 还没有时新建一个并放入服务器设置, 所以不会为null.
	 */
	public static synchronized EmailManager getEmailManager() {
		ConfigManager cm = FRContext.getConfigManager();
		ReportWebAttr attr = cm.getReportWebAttr();
		if (attr == null) {
			attr = new ReportWebAttr();
			cm.setReportWebAttr(attr);
		}
		EmailManager em = attr.getEmailManager();
		if (em == null) {
			em = new EmailManager();
			attr.setEmailManager(em);
		}
		return em;
	}

	/**
	 * 由json生成: toAddress, ccAddress, bccAddress, subject, bodyContent, id(可无).
	 * 有id时载入已存的记录再改它的属性.
	 */
	public static EmailNotification analyzeJSON(JSONObject jo) {
		try {
			EmailNotification en = null;
			if (jo.has("id")) {
				en = (EmailNotification)ScheduleContext.getJdbcDaoManager().load(EmailNotification.class, jo.getLong("id"));
			}
			if (en == null) {
				en = new EmailNotification();
			}
			en.setToAddress(jo.optString("toAddress", null));
			en.setCcAddress(jo.optString("ccAddress", null));
			en.setBccAddress(jo.optString("bccAddress", null));
			en.setSubject(jo.optString("subject", null));
			en.setBodyContent(jo.optString("bodyContent", null));
			return en;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("id", getId());
		jo.put("toAddress", getToAddress());
		jo.put("ccAddress", getCcAddress());
		jo.put("bccAddress", getBccAddress());
		jo.put("subject", getSubject());
		jo.put("bodyContent", getBodyContent());
		return jo;
	}

	/**
	 * 把文件作为附件, 发一封邮件给收件人(抄送, 密送), 发件人为服务器邮件设置中的发件人
	 * @param files 附件
	 * @throws EmailException 没有收件人或发送出错
	 */
	public void sendEmail(File[] files) throws EmailException {
		if (StringUtils.isBlank(toAddress)) {
			throw new EmailException("No recipient for the email.");
		}
		try {
			getEmailManager().send(toAddress, ccAddress, bccAddress, null, subject, bodyContent, files);
		} catch (Exception e) {
			throw new EmailException(e.getMessage(), e);
		}
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setCcAddress(String ccAddress) {
		this.ccAddress = ccAddress;
	}

	public String getCcAddress() {
		return ccAddress;
	}

	public void setBccAddress(String bccAddress) {
		this.bccAddress = bccAddress;
	}

	public String getBccAddress() {
		return bccAddress;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return subject;
	}

	public void setBodyContent(String bodyContent) {
		this.bodyContent = bodyContent;
	}

	public String getBodyContent() {
		return bodyContent;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			String tmp;
			if ((tmp = reader.getAttr("toAddress")) != null) {
				setToAddress(tmp);
			}
			if ((tmp = reader.getAttr("ccAddress")) != null) {
				setCcAddress(tmp);
			}
			if ((tmp = reader.getAttr("bccAddress")) != null) {
				setBccAddress(tmp);
			}
			if ((tmp = reader.getAttr("subject")) != null) {
				setSubject(tmp);
			}
		} else if (reader.isChildNode()) {
			if ("BodyContent".equals(reader.getTagName())) {
				setBodyContent(reader.getElementValue());
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("toAddress", toAddress).attr("ccAddress", ccAddress)
				.attr("bccAddress", bccAddress).attr("subject", subject);
		if (bodyContent != null) {
			writer.startTAG("BodyContent").textNode(bodyContent).end();
		}
		writer.end();
	}

	/**
	 * id不比较
	 */
	public boolean equals(Object other) {
		if (!(other instanceof EmailNotification)) {
			return false;
		}
		EmailNotification en = (EmailNotification)other;
		return ComparatorUtils.equals(this.toAddress, en.toAddress)
				&& ComparatorUtils.equals(this.ccAddress, en.ccAddress)
				&& ComparatorUtils.equals(this.bccAddress, en.bccAddress)
				&& ComparatorUtils.equals(this.subject, en.subject)
				&& ComparatorUtils.equals(this.bodyContent, en.bodyContent);
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
