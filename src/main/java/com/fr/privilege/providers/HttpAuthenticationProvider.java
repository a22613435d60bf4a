/*
 * Authenticates a user by POSTing fr_username and fr_password to a configured URL and reading the
 * reply body as a comma-separated list of role names. An empty reply or "false" means rejection.
 * Any other reply marks the Authentication as authenticated and gives it one Authority per role.
 * The URL comes from the JSON key "url" or an XML URL child, and is written back only when not
 * blank.
 */
package com.fr.privilege.providers;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authority.Authority;
import com.fr.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.logging.Level;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * HTTP认证.
 * 
 * 
 */
public class HttpAuthenticationProvider extends AbstractAuthenticationProvider {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;

	}

	public boolean authenticate(Authentication eu) throws Exception {
		// A null url fails before any request is sent.
		if (url == null) {
			throw new Exception(Inter
					.getLocText("Privilege-The_Url_Can_Not_Be_Null"));
		}
		HttpClient client = new HttpClient();
		PostMethod method = new PostMethod(url);
		String username = eu.getPrincipal().toString();
		String password = eu.getCredentials().toString();
		method.addParameter(new NameValuePair("fr_username", username));
		method.addParameter(new NameValuePair("fr_password", password));
		// Any status other than 200 becomes an exception carrying the status line.
		int statusCode = client.executeMethod(method);
		if (statusCode != HttpStatus.SC_OK) {
			throw new Exception("Method failed: " + method.getStatusLine());
		}

		// The finally block releases the connection on every path after the request succeeds.
		try {
			InputStream is = method.getResponseBodyAsStream();
			if (is == null) {
				return false;
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			Utils.copyBinaryTo(is, bos);
			byte[] data = bos.toByteArray();
			// The first pass counts bytes that are not CR or LF to size newData, and the second
			// pass copies them; for example "admin,\r\nsales\n" becomes "admin,sales".
			int len = data.length;
			int i = 0;
			for (int k = 0; k < len; k++) {
				if (data[k] != '\n' && data[k] != '\r') {
					i++;
				}
			}
			// 去掉换行符
			byte[] newData = new byte[i];
			i = 0;
			for (int k = 0; k < len; k++) {
				if (data[k] != '\n' && data[k] != '\r') {
					newData[i] = data[k];
					i++;
				}
			}
			// The body is decoded as GBK and logged at INFO level.
			String str = new String(newData, "GBK");
			FRContext.getLogger().log(Level.INFO, str);
			if (str.trim().length() == 0 || "false".equalsIgnoreCase(str.trim())) {
				return false;
			}
			eu.setAuthenticated(true);
			// Pieces are used untrimmed, so "a, b" yields "a" and " b"; split drops trailing empty
			// strings, so "a,b," yields two roles.
			String[] roles = str.split(",");
			Authority[] as = new Authority[roles.length];
			for (int i1 = 0; i1 < roles.length; i1++) {
				as[i1] = new Authority(roles[i1]);
			}
			eu.setAuthorities(as);
			return true;
		} finally {
			method.releaseConnection();
		}
	}

	public void readJSON(JSONObject jo) throws JSONException {
		super.readJSON(jo);
		if (jo.has("url")) {
			this.setUrl(jo.getString("url"));
		}
	}

	/**
	 * 读取.
	 * 
	 * @param reader
	 *            xml读取流
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// Only the URL child is handled here; other children are left to super.readXML.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();

			if ("URL".equals(tagName)) {
				url = reader.getElementValue();
			}
		}
	}

	/**
	 * 写出远程认证地址.
	 * 
	 * @param writer
	 *            写xml流
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (StringUtils.isNotBlank(url)) {
			writer.startTAG("URL").textNode(url).end();
		}
	}
}
