package com.fr.privilege.providers.ldap;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authority.Authority;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.report.io.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * LDAP认证: 用户名和密码能绑定(bind)到LDAP服务器即通过.
 * 配置了系统用户时, 先以系统用户在searchBase下按uid, sAMAccountName或cn找到用户的DN, 再以该DN绑定;
 * 否则以"用户名 + principalSuffix"(如"@example.com"或",ou=people,dc=example,dc=com")绑定.
 * 用户的权限是包含该用户的组(member/uniqueMember/memberUid)的cn.
 */
public class LDAPAuthenticationProvider extends AbstractAuthenticationProvider {
	public static final String DEFAULT_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	private static final String GROUP_FILTER = "(|(objectClass=groupOfNames)(objectClass=groupOfUniqueNames)(objectClass=posixGroup)(objectClass=group))";

	private String url;
	private String searchBase;
	private String principalSuffix;
	private String systemUsername;
	private String systemPassword;
	private String authentication = "simple";
	private String contextFactory = DEFAULT_CONTEXT_FACTORY;
	private String referral = "ignore";

	public LDAPAuthenticationProvider() {
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSearchBase() {
		return this.searchBase;
	}

	public void setSearchBase(String searchBase) {
		this.searchBase = searchBase;
	}

	public String getPrincipalSuffix() {
		return this.principalSuffix;
	}

	public void setPrincipalSuffix(String principalSuffix) {
		this.principalSuffix = principalSuffix;
	}

	public String getSystemUsername() {
		return this.systemUsername;
	}

	public void setSystemUsername(String systemUsername) {
		this.systemUsername = systemUsername;
	}

	public String getSystemPassword() {
		return this.systemPassword;
	}

	public void setSystemPassword(String systemPassword) {
		this.systemPassword = systemPassword;
	}

	/**
	 * @return 认证方式(Context.SECURITY_AUTHENTICATION), 如simple
	 */
	public String getAuthentication() {
		return this.authentication;
	}

	public void setAuthentication(String authentication) {
		this.authentication = authentication;
	}

	public String getContextFactory() {
		return this.contextFactory;
	}

	public void setContextFactory(String contextFactory) {
		this.contextFactory = contextFactory;
	}

	/**
	 * @return follow, ignore或throw
	 */
	public String getReferral() {
		return this.referral;
	}

	public void setReferral(String referral) {
		this.referral = referral;
	}

	public boolean authenticate(Authentication eu) throws Exception {
		if (StringUtils.isBlank(this.url)) {
			throw new Exception("The LDAP url can not be null.");
		}
		if (eu == null) {
			throw new Exception("The authentication can not be null.");
		}
		String username = eu.getPrincipal() == null ? "" : eu.getPrincipal().toString();
		String password = eu.getCredentials() == null ? "" : eu.getCredentials().toString();
		// 空密码的绑定在LDAP里是匿名绑定, 不能算通过
		if (StringUtils.isBlank(username) || password.length() == 0) {
			return false;
		}
		String userDN = findUserDN(username);
		DirContext ctx;
		try {
			ctx = createContext(userDN, password);
		} catch (NamingException e) {
			FRContext.getLogger().log(Level.INFO, e.getMessage());
			return false;
		}
		try {
			eu.setAuthenticated(true);
			eu.setAuthorities(searchGroups(ctx, userDN, username));
		} finally {
			closeContext(ctx);
		}
		return true;
	}

	public Authority[] listAuthorities() throws Exception {
		if (StringUtils.isBlank(this.url)) {
			throw new Exception("The LDAP url can not be null.");
		}
		DirContext ctx = createSystemContext();
		try {
			List list = new ArrayList();
			NamingEnumeration results = ctx.search(base(), GROUP_FILTER, subtree(new String[] {"cn"}));
			while (results.hasMore()) {
				String cn = firstValue(((SearchResult) results.next()).getAttributes(), "cn");
				Authority authority = new Authority(cn);
				if (cn != null && !list.contains(authority)) {
					list.add(authority);
				}
			}
			return (Authority[]) list.toArray(new Authority[list.size()]);
		} finally {
			closeContext(ctx);
		}
	}

	private String findUserDN(String username) throws Exception {
		if (StringUtils.isBlank(this.systemUsername)) {
			return username + (this.principalSuffix == null ? "" : this.principalSuffix);
		}
		DirContext ctx = createSystemContext();
		try {
			String name = escapeFilter(username);
			NamingEnumeration results = ctx.search(base(),
					"(|(uid=" + name + ")(sAMAccountName=" + name + ")(cn=" + name + ")(userPrincipalName=" + name
							+ (this.principalSuffix == null ? "" : escapeFilter(this.principalSuffix)) + "))",
					subtree(new String[0]));
			if (results.hasMore()) {
				return ((SearchResult) results.next()).getNameInNamespace();
			}
		} finally {
			closeContext(ctx);
		}
		return username + (this.principalSuffix == null ? "" : this.principalSuffix);
	}

	private Authority[] searchGroups(DirContext ctx, String userDN, String username) {
		List list = new ArrayList();
		try {
			String dn = escapeFilter(userDN);
			NamingEnumeration results = ctx.search(base(), "(&" + GROUP_FILTER + "(|(member=" + dn + ")(uniqueMember=" + dn
					+ ")(memberUid=" + escapeFilter(username) + ")))", subtree(new String[] {"cn"}));
			while (results.hasMore()) {
				String cn = firstValue(((SearchResult) results.next()).getAttributes(), "cn");
				Authority authority = new Authority(cn);
				if (cn != null && !list.contains(authority)) {
					list.add(authority);
				}
			}
		} catch (NamingException e) {
			FRContext.getLogger().log(Level.INFO, e.getMessage());
		}
		return (Authority[]) list.toArray(new Authority[list.size()]);
	}

	private DirContext createSystemContext() throws NamingException {
		return createContext(this.systemUsername, this.systemPassword);
	}

	private DirContext createContext(String principal, String credentials) throws NamingException {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, StringUtils.isBlank(this.contextFactory) ? DEFAULT_CONTEXT_FACTORY : this.contextFactory);
		env.put(Context.PROVIDER_URL, this.url);
		if (StringUtils.isNotBlank(this.referral)) {
			env.put(Context.REFERRAL, this.referral);
		}
		if (StringUtils.isNotBlank(principal)) {
			env.put(Context.SECURITY_AUTHENTICATION, StringUtils.isBlank(this.authentication) ? "simple" : this.authentication);
			env.put(Context.SECURITY_PRINCIPAL, principal);
			env.put(Context.SECURITY_CREDENTIALS, credentials == null ? "" : credentials);
		} else {
			env.put(Context.SECURITY_AUTHENTICATION, "none");
		}
		return new InitialDirContext(env);
	}

	private String base() {
		return this.searchBase == null ? "" : this.searchBase;
	}

	private static SearchControls subtree(String[] attributes) {
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		controls.setReturningAttributes(attributes);
		return controls;
	}

	private static String firstValue(Attributes attributes, String name) throws NamingException {
		Attribute attribute = attributes == null ? null : attributes.get(name);
		return attribute == null || attribute.size() == 0 ? null : String.valueOf(attribute.get(0));
	}

	private static void closeContext(DirContext ctx) {
		try {
			ctx.close();
		} catch (NamingException e) {
			// 已经断开
		}
	}

	/**
	 * 按RFC 4515转义搜索条件里的值.
	 */
	private static String escapeFilter(String value) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\':
					sb.append("\\5c");
					break;
				case '*':
					sb.append("\\2a");
					break;
				case '(':
					sb.append("\\28");
					break;
				case ')':
					sb.append("\\29");
					break;
				case '\0':
					sb.append("\\00");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}

	public void readJSON(JSONObject jo) throws JSONException {
		super.readJSON(jo);
		this.url = jo.optString("url", this.url);
		this.searchBase = jo.optString("searchBase", this.searchBase);
		this.principalSuffix = jo.optString("suffix", this.principalSuffix);
		this.systemUsername = jo.optString("sysUser", this.systemUsername);
		this.systemPassword = jo.optString("sysPassword", this.systemPassword);
		this.authentication = jo.optString("authen", this.authentication);
		this.contextFactory = jo.optString("context", this.contextFactory);
		this.referral = jo.optString("referral", this.referral);
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && "LDAPAttr".equals(reader.getTagName())) {
			this.url = reader.getAttr("url");
			this.searchBase = reader.getAttr("searchBase");
			this.principalSuffix = reader.getAttr("principalSuffix");
			this.systemUsername = reader.getAttr("systemUsername");
			this.systemPassword = ReportXMLUtils.unPasswordString(reader.getAttr("systemPassword"));
			String value = reader.getAttr("authentication");
			if (value != null) {
				this.authentication = value;
			}
			value = reader.getAttr("contextFactory");
			if (value != null) {
				this.contextFactory = value;
			}
			value = reader.getAttr("referral");
			if (value != null) {
				this.referral = value;
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("LDAPAttr").attr("url", this.url).attr("searchBase", this.searchBase)
				.attr("principalSuffix", this.principalSuffix).attr("systemUsername", this.systemUsername)
				.attr("systemPassword", ReportXMLUtils.passwordString(this.systemPassword))
				.attr("authentication", this.authentication).attr("contextFactory", this.contextFactory)
				.attr("referral", this.referral).end();
	}
}
