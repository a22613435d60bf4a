package com.fr.report.web;

import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

/**
 * 邮件服务器的设置, 通过它发送报表和测试邮件.
 */
public class EmailManager implements XMLable {
	public static final String XML_TAG = "EmailManager";
	private String mailHost = "";
	private String user = "";
	private String password = "";
	private String fromEmailAddress = "";

	public EmailManager() {
	}

	public String getMailHost() {
		return this.mailHost;
	}

	public void setMailHost(String mailHost) {
		this.mailHost = mailHost;
	}

	public String getUser() {
		return this.user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFromEmailAddress() {
		return this.fromEmailAddress;
	}

	public void setFromEmailAddress(String fromEmailAddress) {
		this.fromEmailAddress = fromEmailAddress;
	}

	/**
	 * 读入服务器配置页面传来的设置.
	 */
	public void parseJSON(JSONObject jo) throws JSONException {
		this.setMailHost(jo.optString("serverName", this.mailHost));
		this.setUser(jo.optString("userName", this.user));
		this.setPassword(jo.optString("passWord", this.password));
		this.setFromEmailAddress(jo.optString("fromAddress", this.fromEmailAddress));
	}

	public JSONObject createJSON() throws JSONException {
		return new JSONObject().put("serverName", this.mailHost).put("userName", this.user)
				.put("passWord", this.password).put("fromAddress", this.fromEmailAddress);
	}

	/**
	 * 给to发一封测试邮件.
	 */
	public void sendTestMail(String to) throws Exception {
		this.send(to, null, null, this.fromEmailAddress, Inter.getLocText("Email-Test_Mail"),
				Inter.getLocText("Email-Test_Mail"), (File[]) null);
	}

	/**
	 * 发送邮件, 地址之间用逗号或分号隔开; from为空时用设置的发件人; attach为空时不带附件.
	 */
	public void send(String to, String cc, String bcc, String from, String subject, String message, File attach)
			throws Exception {
		this.send(to, cc, bcc, from, subject, message, attach == null ? null : new File[] {attach});
	}

	/**
	 * 发送一封邮件, 每个文件一个附件; attaches为空时不带附件.
	 */
	public void send(String to, String cc, String bcc, String from, String subject, String message, File[] attaches)
			throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", this.mailHost);
		String host = this.mailHost;
		int colon = host == null ? -1 : host.lastIndexOf(':');
		if (colon > 0) {
			props.put("mail.smtp.host", host.substring(0, colon));
			props.put("mail.smtp.port", host.substring(colon + 1));
		}
		Authenticator authenticator = null;
		if (StringUtils.isNotBlank(this.user)) {
			props.put("mail.smtp.auth", "true");
			authenticator = new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(user, password);
				}
			};
		}
		Session session = Session.getInstance(props, authenticator);
		MimeMessage mail = new MimeMessage(session);
		mail.setFrom(new InternetAddress(StringUtils.isNotBlank(from) ? from : this.fromEmailAddress));
		setRecipients(mail, Message.RecipientType.TO, to);
		setRecipients(mail, Message.RecipientType.CC, cc);
		setRecipients(mail, Message.RecipientType.BCC, bcc);
		mail.setSubject(subject == null ? "" : subject, "UTF-8");
		mail.setSentDate(new Date());

		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(message == null ? "" : message, "UTF-8");
		multipart.addBodyPart(text);
		for (int i = 0; attaches != null && i < attaches.length; i++) {
			if (attaches[i] == null) {
				continue;
			}
			MimeBodyPart file = new MimeBodyPart();
			file.setDataHandler(new DataHandler(new FileDataSource(attaches[i])));
			file.setFileName(encodeFileName(attaches[i].getName()));
			multipart.addBodyPart(file);
		}
		mail.setContent(multipart);
		Transport.send(mail);
	}

	private static void setRecipients(MimeMessage mail, Message.RecipientType type, String addresses)
			throws MessagingException {
		if (StringUtils.isNotBlank(addresses)) {
			mail.setRecipients(type, InternetAddress.parse(addresses.replace(';', ','), false));
		}
	}

	private static String encodeFileName(String name) throws UnsupportedEncodingException {
		return MimeUtility.encodeText(name, "UTF-8", "B");
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			String value = reader.getElementValue();
			if ("MailHost".equals(tagName)) {
				this.mailHost = value == null ? "" : value;
			} else if ("User".equals(tagName)) {
				this.user = value == null ? "" : value;
			} else if ("Password".equals(tagName)) {
				this.password = value == null ? "" : ReportXMLUtils.unPasswordString(value);
			} else if ("From".equals(tagName)) {
				this.fromEmailAddress = value == null ? "" : value;
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("MailHost").textNode(this.mailHost).end();
		writer.startTAG("User").textNode(this.user).end();
		writer.startTAG("Password").textNode(ReportXMLUtils.passwordString(this.password)).end();
		writer.startTAG("From").textNode(this.fromEmailAddress).end();
		writer.end();
	}

	public boolean equals(Object o) {
		if (!(o instanceof EmailManager)) {
			return false;
		}
		EmailManager other = (EmailManager) o;
		return ComparatorUtils.equals(this.mailHost, other.mailHost) && ComparatorUtils.equals(this.user, other.user)
				&& ComparatorUtils.equals(this.password, other.password)
				&& ComparatorUtils.equals(this.fromEmailAddress, other.fromEmailAddress);
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
