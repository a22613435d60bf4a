/*
 * Authenticates users against two named table datasets. UserConfig names the dataset and the
 * columns that hold user names and passwords. RoleConfig names the dataset and the columns that
 * pair user names with roles. authenticate looks the user up through loadUserByUsername, compares
 * the stored password with the supplied credentials, and on success copies the user's authorities
 * into the Authentication. listAuthorities collects the distinct roles in the role dataset. Both
 * configs are read from JSON or from UserConfig/RoleConfig XML children, and each is written as
 * one attribute element inside its tag.
 */
package com.fr.privilege.providers.dao;

import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.impl.NameTableData;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authority.Authority;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.privilege.user.User;
import com.fr.privilege.user.UserDetails;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.web.core.JSONReader;
import com.fr.web.platform.PlatformUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用传入的用户信息来认证与分配权限.
 * 
 * 
 */
public class DaoAuthenticationProvider extends AbstractAuthenticationProvider {

	private static final long serialVersionUID = -2564032298178563645L;
	/**
	 * Both configs must be set before authenticate runs; loadUserByUsername throws if either is
	 * null, even when no role dataset is used.
	 */
	private UserConfig userConfig;
	private RoleConfig roleConfig;

	public DaoAuthenticationProvider() {

	}

	public UserConfig getUserConfig() {
		return userConfig;
	}

	public void setUserConfig(UserConfig userConfig) {
		this.userConfig = userConfig;
	}

	public RoleConfig getRoleConfig() {
		return roleConfig;
	}

	public void setRoleConfig(RoleConfig roleConfig) {
		this.roleConfig = roleConfig;
	}

	public boolean authenticate(Authentication eu) throws Exception {
		if (eu == null) {
			throw new Exception(Inter
					.getLocText("Privilege-The_Authentication_Can_Not_Be_Null")
					+ ".");
		}
		// An Authentication that is already authenticated returns true without any dataset lookup.
		if (eu.isAuthenticated()) {
			return true;
		}
		String username = eu.getPrincipal().toString();
		String password = eu.getCredentials().toString();
		// Null means an unknown user or a blank user dataset name; both give the same message as a
		// wrong password.
		User user = loadUserByUsername(username);
		if (user == null) {
			throw new Exception(Inter
					.getLocText("Privilege-Invalid_User_Or_Password")
					+ ".");
		}
		// 默认使用明文密码比较
		if (!ComparatorUtils.equals(user.getPassword(), password)) {
			throw new Exception(Inter
					.getLocText("Privilege-Invalid_User_Or_Password")
					+ ".");
		}
		eu.setAuthenticated(true);
		eu.setAuthorities(user.getAuthorities());
		return true;
	}

	public void readJSON(JSONObject jo) throws JSONException {
		super.readJSON(jo);
		// Each call builds new config objects and replaces the current ones rather than merging
		// into them.
		DaoAuthenticationProvider.UserConfig uc = new DaoAuthenticationProvider.UserConfig();
		uc.readJSON(jo);
		this.setUserConfig(uc);

		DaoAuthenticationProvider.RoleConfig rc = new DaoAuthenticationProvider.RoleConfig();
		rc.readJSON(jo);
		this.setRoleConfig(rc);
	}

	public Authority[] listAuthorities() throws Exception {
		if (roleConfig == null)
			throw new Exception("The role config can not be null.");
		if (StringUtils.isBlank(roleConfig.getTableDataName()))
			throw new Exception("The tabledata can not be null.");

		TableData tbd = new NameTableData(roleConfig.getTableDataName());
		String[] nameArray = new String[] { roleConfig.getRoleField() };
		int[] index = PlatformUtils.getColumnIndics(tbd, nameArray);
		// If the role column cannot be found, the method returns null, not an empty array.
		if (index[0] < 0) {
			return null;
		}
		int rows = tbd.getRowCount();
		List list = new ArrayList();
		for (int i = 0; i < rows; i++) {
			String role = tbd.getValueAt(i, index[0]).toString();
			Authority authority = new Authority(role);
			// Duplicates are removed through list.contains, which relies on Authority.equals.
			if (!list.contains(authority)) {
				list.add(authority);
			}
		}
		return (Authority[]) list.toArray(new Authority[list.size()]);
	}

	/**
	 * Scans the user dataset for the first row whose name cell, as a string, equals username
	 * exactly, skipping rows with null names, and takes the password from that row. It then
	 * collects a role from every row of the role dataset whose user cell matches. For example,
	 * user row (alice, p1) and role rows (alice, admin), (bob, x), (alice, sales) give
	 * UserDetails("alice", "p1", [admin, sales]).
	 */
	private User loadUserByUsername(String username) throws Exception {
		if (userConfig == null) {
			throw new Exception(Inter
					.getLocText("Privilege-The_User_Config_Can_Not_Be_Null")
					+ ".");
		}
		if (roleConfig == null) {
			throw new Exception(Inter
					.getLocText("Privilege-The_Role_Config_Can_Not_Be_Null")
					+ ".");
		}

		// Any exception in this block is replaced by a generic "database connection failed"
		// message.
		try {
			String tableDataName = userConfig.getTableDataName();
			if (StringUtils.isBlank(tableDataName)) {
				return null;
			}
			TableData tbd = new NameTableData(userConfig.getTableDataName());
			String[] nameArray = new String[] { userConfig.getUsernameField(),
					userConfig.getPasswordField() };
			// index[0] is the user name column and index[1] is the password column, following the
			// order of nameArray.
			int[] index = PlatformUtils.getColumnIndics(tbd, nameArray);
			boolean isfound = false;

			String password = null;
			int rows = tbd.getRowCount();
			for (int i = 0; i < rows; i++) {
				Object nameValue = tbd.getValueAt(i, index[0]);
				if (nameValue == null) {
					continue;
				}
				String name = nameValue.toString();
				if (name.equals(username)) {
					isfound = true;
					password = tbd.getValueAt(i, index[1]).toString();
					// The break makes the first matching row win when a user name appears more
					// than once.
					break;
				}
			}
			Authority[] authorities = null;
			if (isfound) {
				String tbName = roleConfig.getTableDataName();
				// 授权
				List list = new ArrayList();
				// A blank role dataset name leaves the user with an empty authority array, but the
				// user is still returned.
				if (StringUtils.isNotBlank(tbName)) {
					tbd = new NameTableData(tbName);
					nameArray = new String[] { roleConfig.getUsernameField(),
							roleConfig.getRoleField() };
					index = PlatformUtils.getColumnIndics(tbd, nameArray);
					rows = tbd.getRowCount();
					for (int i = 0; i < rows; i++) {
						Object nameValue = tbd.getValueAt(i, index[0]);
						if (nameValue == null) {
							continue;
						}
						String name = nameValue.toString();
						if (name.equals(username)) {
							String role = tbd.getValueAt(i, index[1])
									.toString();
							// Unlike listAuthorities, this keeps duplicate roles.
							list.add(new Authority(role));
						}
					}
				}

				authorities = (Authority[]) list
						.toArray(new Authority[list.size()]);

			}
			return isfound ? new UserDetails(username, password, authorities) : null;
		} catch (Exception e) {
			throw new Exception(Inter.getLocText("Database")
					+ Inter.getLocText("Datasource-Connection_failed") + "!");
		}

	}

	/**
	 * 读取.
	 * 
	 * @param reader
	 *            XML读取流
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();

			// Child tags other than these two are ignored here, after super.readXML has seen them.
			if (UserConfig.XML_TAG.equals(tagName)) {
				this.userConfig = (UserConfig) ReportXMLUtils
						.readXMLable(reader);
			} else if (RoleConfig.XML_TAG.equals(tagName)) {
				this.roleConfig = (RoleConfig) ReportXMLUtils
						.readXMLable(reader);
			}
		}
	}

	/**
	 * 生成XML
	 * 
	 * @param writer
	 *            xml流
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (this.userConfig != null) {
			ReportXMLUtils.writeXMLable(writer, userConfig, UserConfig.XML_TAG);
		}
		if (this.roleConfig != null) {
			ReportXMLUtils.writeXMLable(writer, this.roleConfig,
					RoleConfig.XML_TAG);
		}
	}

	/**
	 * Names the dataset and the two columns used to find a user and the user's password; in XML
	 * these are attributes of one UserConfigAttr element, and blank values are not written.
	 */
	public static class UserConfig implements JSONReader, XMLable {
		public static final String XML_TAG = "UserConfig";
		private String tableDataName;
		private String usernameField;
		private String passwordField;

		public UserConfig() {

		}

		/**
		 * 获得数据集
		 * 
		 * @return 数据集名
		 */
		public String getTableDataName() {
			return this.tableDataName;
		}

		/**
		 * 设置数据集名
		 * 
		 * @param tn
		 *            数据集名
		 */
		public void setTableDataName(String tn) {
			this.tableDataName = tn;
		}

		/**
		 * 获得用户名字段
		 * 
		 * @return 用户名字段
		 */
		public String getUsernameField() {
			return usernameField;
		}

		/**
		 * 设置用户名字段
		 * 
		 * @param uf
		 *            用户名字段
		 */
		public void setUsernameField(String uf) {
			this.usernameField = uf;
		}

		/**
		 * 获得密码字段
		 * 
		 * @return 密码字段
		 */
		public String getPasswordField() {
			return passwordField;
		}

		/**
		 * 设置密码字段
		 * 
		 * @param pf
		 *            密码字段
		 */
		public void setPasswordField(String pf) {
			this.passwordField = pf;
		}

		/**
		 * 读取XML
		 * 
		 * @param reader
		 *            xml流
		 */
		public void readXML(XMLableReader reader) {
			if (reader.isChildNode()) {
				String tagName = reader.getTagName();
				if ("UserConfigAttr".equals(tagName)) {
					tableDataName = reader.getAttr("tabledata");
					usernameField = reader.getAttr("username");
					passwordField = reader.getAttr("password");
				}
			}

		}

		/**
		 * 生成XML
		 * 
		 * @param writer
		 *            xml流
		 */
		public void writeXML(XMLPrintWriter writer) {
			writer.startTAG("UserConfigAttr");
			if (StringUtils.isNotBlank(tableDataName)) {
				writer.attr("tabledata", tableDataName);
			}
			if (StringUtils.isNotBlank(usernameField)) {
				writer.attr("username", usernameField);
			}
			if (StringUtils.isNotBlank(passwordField)) {
				writer.attr("password", passwordField);
			}
			writer.end();
		}

		/**
		 * All three up_ keys are read without a has check, unlike RoleConfig.readJSON.
		 */
		public void readJSON(JSONObject jo) throws JSONException {
			this.tableDataName = jo.getString("up_tabledata");
			this.usernameField = jo.getString("up_user");
			this.passwordField = jo.getString("up_password");
		}

		/**
		 * A shallow copy is enough here because the copy shares only immutable strings.
		 */
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	/**
	 * Names the dataset and the columns that pair user names with roles; in XML these are
	 * attributes of one RoleConfigAttr element, and blank values are not written.
	 */
	public static class RoleConfig implements JSONReader, XMLable {
		public static final String XML_TAG = "RoleConfig";
		private String tableDataName;
		private String usernameField;
		private String roleField;

		public RoleConfig() {

		}

		/**
		 * 获得数据集名
		 * 
		 * @return 数据集名
		 */
		public String getTableDataName() {
			return this.tableDataName;
		}

		/**
		 * 设置数据集名
		 * 
		 * @param tn
		 *            数据集名称
		 */
		public void setTableDataName(String tn) {
			this.tableDataName = tn;
		}

		/**
		 * 获得用户字段
		 * 
		 * @return 用户字段
		 */
		public String getUsernameField() {
			return usernameField;
		}

		/**
		 * 设置用户字段
		 * 
		 * @param uf
		 *            用户字段
		 */
		public void setUsernameField(String uf) {
			this.usernameField = uf;
		}

		/**
		 * 获得角色字段
		 * 
		 * @return 角色字段
		 */
		public String getRoleField() {
			return roleField;
		}

		/**
		 * 设置角色字段
		 * 
		 * @param uf
		 *            角色字段
		 */
		public void setRoleField(String uf) {
			this.roleField = uf;
		}

		/**
		 * 读取xml
		 * 
		 * @param reader
		 *            xml流
		 */
		public void readXML(XMLableReader reader) {
			// Only a RoleConfigAttr child sets the fields; any other child leaves them unchanged.
			if (reader.isChildNode() && reader.getTagName().equals("RoleConfigAttr")) {
				tableDataName = reader.getAttr("tabledata");
				usernameField = reader.getAttr("username");
				roleField = reader.getAttr("role");
			}
		}

		/**
		 * 生成XML
		 * 
		 * @param writer
		 *            xml流
		 */
		public void writeXML(XMLPrintWriter writer) {
			writer.startTAG("RoleConfigAttr");
			if(StringUtils.isNotBlank(tableDataName)){
				writer.attr("tabledata", tableDataName);
			}
			if(StringUtils.isNotBlank(usernameField)){
				writer.attr("username", usernameField);
			}
			if(StringUtils.isNotBlank(roleField)){
				writer.attr("role", roleField);
			}
			writer.end();
		}

		public void readJSON(JSONObject jo) throws JSONException {
			// Each ur_ key is read only if present, so a missing key keeps the field's current
			// value.
			if (jo.has("ur_tabledata")) {
				this.tableDataName = jo.getString("ur_tabledata");
			}

			if (jo.has("ur_role")) {
				this.roleField = jo.getString("ur_role");
			}

			if (jo.has("ur_user")) {
				this.usernameField = jo.getString("ur_user");
			}
		}

		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

}
