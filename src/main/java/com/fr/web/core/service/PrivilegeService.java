/*
 * Serves the privilege settings pages of the web platform, with process sending each
 * "fr_privilege..." servlet path to one private handler. Form handlers load an embedded .cpt
 * template, fill a parameter map from the current authentication provider or control, and render
 * it through ReportletDealWith. Save handlers read the "__parameters__" request value, replace the
 * provider or control on the PrivilegeManager held by FRContext, write it through the current
 * Env's writeResource, and print a success or failure message. Role tree handlers walk the
 * "reportlets" folder recursively, building TTNode entries whose four permission states come from
 * the Allow helper, and print them as JSON.
 */
package com.fr.web.core.service;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.dav.Env;
import com.fr.base.dav.FileNode;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.FileFrag;
import com.fr.privilege.authority.Authority;
import com.fr.privilege.authority.AuthorityAllocation;
import com.fr.privilege.authority.AuthorityControl;
import com.fr.privilege.authority.Control;
import com.fr.privilege.authority.NoAuthorityControl;
import com.fr.privilege.authority.PermissonControl;
import com.fr.privilege.manager.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.HttpAuthenticationProvider;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.privilege.providers.ldap.LDAPAuthenticationProvider;
import com.fr.privilege.ui.CustomLogioutUI;
import com.fr.privilege.ui.LoginoutUI;
import com.fr.web.cache.WebletFactory;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.WebUtils;
import com.fr.web.platform.PlatformConstants;
import com.fr.web.platform.core.TTNode;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeService extends NoSessionIDService {
    /**
     * Created eagerly. The private constructor makes getInstance the only way to reach it, and the
     * service keeps no per-request state of its own because all settings live in FRContext.
     */
    private static PrivilegeService PRIVILEGE_SERVICE = new PrivilegeService();

    private PrivilegeService() {
    }

    public static PrivilegeService getInstance() {
        return PRIVILEGE_SERVICE;
    }

    /**
     * 是否接受这个路径发来的请求
     * @param servletPath 请求路径
     * @return 如果正确则返回true
     */
	public boolean accept(String servletPath) {
		// Matches by prefix, so any path starting with "fr_privilege" is accepted, including ones
		// for which process has no branch.
		return servletPath.startsWith("fr_privilege");
	}
    /**
     * 接受并处理权限设置有关的请求
     * @param req HttpServletRequest对象
     * @param res HttpServletResponse对象
     * @param servletPath 子序列
     * @throws Exception 异常时抛出
     */
	public void process(HttpServletRequest req, HttpServletResponse res,
			String servletPath) throws Exception {
		// Each branch is an exact string comparison, so the order of the branches does not matter.
		// A path that matches none of them falls through and writes nothing to the response.
		if ("fr_privilege".equals(servletPath)) {
            createPrivilegeFace(req, res);

        } else if ("fr_privilege_user_type".equals(servletPath)) {
            createUserType(req, res);

        } else if ("fr_privilege_type_tabledata".equals(servletPath)) {
            createTableDataUserFace(req, res);

        } else if ("fr_privilege_type_tabledata_save".equals(servletPath)) {
            updateTableDataUserType(req, res);

        } else if ("fr_privilege_type_ldap".equals(servletPath)) {
            createLdapUserFace(req, res);

        } else if ("fr_privilege_type_ldap_save".equals(servletPath)) {
            updateLdapUserType(req, res);

        } else if ("fr_privilege_type_http".equals(servletPath)) {
            createHttpUserFace(req, res);

        } else if ("fr_privilege_type_http_save".equals(servletPath)) {
            updateHttpUserType(req, res);

        } else if ("fr_privilege_roles".equals(servletPath)) {
            createRolesFace(req, res);

        } else if ("fr_privilege_roles_save".equals(servletPath)) {
            updateAuthorityAllocation(req, res);

        } else if ("fr_privilege_roles_refresh".equals(servletPath)) {
            refreshRoles(req, res);

        } else if ("fr_privilege_get_roles".equals(servletPath)) {
            createRoles(req, res);

        } else if ("fr_privilege_roles_tree".equals(servletPath)) {
            createRolesTableTree(req, res);

        } else if ("fr_privilege_type_null".equals(servletPath)) {
            createNullAuthFace(req, res);

        } else if ("fr_privilege_type_null_save".equals(servletPath)) {
            updateNullAuth(req, res);

        }else if ("fr_privilege_role_type".equals(servletPath)) {
            createAuthorirtyAllocationTypeFace(req, res);

        }else if ("fr_privilege_permission_control".equals(servletPath)) {
            generatePermissionControl(req, res);

        }else if ("fr_privilege_permission_control_save".equals(servletPath)) {
            updatePermissionControl(req, res);

        }else if ("fr_privilege_no_control".equals(servletPath)) {
            generateNoControl(req, res);

        }else if ("fr_privilege_no_control_save".equals(servletPath)) {
            updateNoControl(req, res);

        }
	}
	
	/**
	 * Answers, for one role, whether a report path is granted view, write, design or form. It
	 * returns 1 or 0 so the result can go straight into a TTNode state.
	 */
	private static class Allow{
		
		/**
		 * Null when built with the no-argument constructor. Every check then runs against an empty
		 * Allocation and returns 0.
		 */
		private String roleName;
		
		public Allow(){
			
		}
		
		public Allow(String roleName){
			this.roleName = roleName;
		}
		
		/**
		 * Looks up the role's allocation in the live Control. For a role with no entry yet it
		 * first registers a new AuthorityAllocation with an empty Allocation, so even a read-only
		 * check changes the control held in memory.
		 */
		private Allocation getAllocation(){
			
			if (roleName == null){
				return new Allocation();
			}
			
			Control control = FRContext.getPrivilegeManager().getControl();
			
			if (control.getAuthorityAllocation(roleName) == null){
				control.addAuthorityAllocation(new AuthorityAllocation(new Authority(roleName), new Allocation()));
			}
			
			return control.getAuthorityAllocation(roleName).getAllocation();
			
		}
		
		/**
		 * Scans the view list linearly and compares each path with StringUtils.equalsIgnore,
		 * passing "/" as its third argument. Each of the four checks calls getAllocation again, so
		 * building one tree node does four lookups.
		 */
		public int allowView(String path) throws JSONException{
			
			Allocation a = getAllocation();
			
			int len = a.getViewCount();
			
			for (int i = 0; i < len; i++){
				
				if (StringUtils.equalsIgnore(a.getView(i).getPath(), path, "/")){
					
					return 1;
				}
			}
			
			return 0;
		}
		
		/**
		 * Same scan as allowView, run over the write list.
		 */
		public int allowWrite(String path) throws JSONException{
			
			Allocation a = getAllocation();
			
			int len = a.getWriteCount();
			
			for (int i = 0; i < len; i++){
				
				if (StringUtils.equalsIgnore(a.getWrite(i).getPath(), path, "/")){
					
					return 1;
				}
			}
			
			return 0;
		}
		
		/**
		 * Same scan as allowView, run over the design list.
		 */
		public int allowDesign(String path) throws JSONException{
			
			Allocation a = getAllocation();
			
			int len = a.getDesignCount();
			
			for (int i = 0; i < len; i++){
				
				if (StringUtils.equalsIgnore(a.getDesign(i).getPath(), path, "/")){
					
					return 1;
				}
			}
			
			return 0;
		}
		
		/**
		 * Same scan as allowView, run over the form list.
		 */
		public int allowForm(String path) throws JSONException{
			
			Allocation a = getAllocation();
			
			int len = a.getFormCount();
			
			for (int i = 0; i < len; i++){
				
				if (StringUtils.equalsIgnore(a.getForm(i).getPath(), path, "/")){
					
					return 1;
				}
			}
			
			return 0;
		}
	}
	

    /**
     * Renders the main privilege page from prm.cpt with no parameters.
     */
    private static void createPrivilegeFace(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ReportletDealWith.dealWithReportlet(req, res,
                        WebletFactory.createEmbeddedReportlet("/com/fr/web/platform/cpt/prm.cpt", new ShowWorkBookPolicy.Policy4Form()));
    }

    /**
     * The map is filled only when the current provider is the table-data (Dao) type. With any
     * other provider the template gets an empty map and its fields start blank.
     */
    private static void createTableDataUserFace(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map<String, Object> paraMap = new HashMap<String, Object>();
        AuthenticationProvider ap = FRContext.getPrivilegeManager().getAuthenticationProvider();
        if(ap instanceof DaoAuthenticationProvider){
            DaoAuthenticationProvider provider = (DaoAuthenticationProvider)ap;
            DaoAuthenticationProvider.UserConfig config = provider.getUserConfig();
            paraMap.put("up_tabledata", config.getTableDataName());
            paraMap.put("up_user", config.getUsernameField());
            paraMap.put("up_password", config.getPasswordField());
            DaoAuthenticationProvider.RoleConfig roleConfig = provider.getRoleConfig();
            paraMap.put("ur_tabledata", roleConfig.getTableDataName());
            paraMap.put("ur_user", roleConfig.getUsernameField());
            paraMap.put("ur_role", roleConfig.getRoleField());
            LoginoutUI loginUI = provider.getLoginoutUI();
            // "loginpath" exists only for a custom login UI, while "autoredirect" is sent for any
            // non-null UI.
            if (loginUI instanceof CustomLogioutUI) {
                paraMap.put("loginpath", ((CustomLogioutUI) loginUI).getLoginPath());
            }
            if (loginUI != null) {
                paraMap.put("autoredirect", loginUI.getAutoRedirect());
            }
        }
        ReportletDealWith.dealWithReportlet(req, res,
                        WebletFactory.createEmbeddedReportlet("/com/fr/web/platform/cpt/setting.cpt", new ShowWorkBookPolicy.Policy4Form(), paraMap));
    }

    /**
     * Tells the page which provider is active: "0" table data, "1" LDAP, "2" HTTP, and "-1" for
     * any other type, such as the no-authentication provider.
     */
    private static void createUserType(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map<String, Object> paraMap = new HashMap<String, Object>();
        AuthenticationProvider ap = FRContext.getPrivilegeManager().getAuthenticationProvider();
        if(ap instanceof DaoAuthenticationProvider){
            paraMap.put("uType", "0"); 
        }else if(ap instanceof LDAPAuthenticationProvider){
            paraMap.put("uType", "1"); 
        }else if(ap instanceof HttpAuthenticationProvider){
            paraMap.put("uType", "2"); 
        }else {
            paraMap.put("uType", "-1");
        }
        ReportletDealWith.dealWithReportlet(req, res,
                        WebletFactory.createEmbeddedReportlet("/com/fr/web/platform/cpt/userType.cpt", new ShowWorkBookPolicy.Policy4Form(), paraMap));
    }

    /**
     * Same pattern as the table-data form: the LDAP connection settings, including the system user
     * and password, are passed only when LDAP is the active provider.
     */
    private static void createLdapUserFace(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map<String, Object> paraMap = new HashMap<String, Object>();
        AuthenticationProvider ap = FRContext.getPrivilegeManager().getAuthenticationProvider();
        if(ap instanceof LDAPAuthenticationProvider){
            LDAPAuthenticationProvider provider = (LDAPAuthenticationProvider)ap;
            paraMap.put("url", provider.getUrl());
            paraMap.put("searchBase", provider.getSearchBase());
            paraMap.put("suffix", provider.getPrincipalSuffix());
            paraMap.put("sysUser", provider.getSystemUsername());
            paraMap.put("sysPassword", provider.getSystemPassword());
            paraMap.put("authen", provider.getAuthentication());
            paraMap.put("context", provider.getContextFactory());
            paraMap.put("referral", provider.getReferral());
            LoginoutUI loginUI = provider.getLoginoutUI();
            if(loginUI instanceof CustomLogioutUI){
                paraMap.put("loginpath", ((CustomLogioutUI)loginUI).getLoginPath());
            }
            if(loginUI != null){
                paraMap.put("autoredirect", loginUI.getAutoRedirect());
            }
        }
        ReportletDealWith.dealWithReportlet(req, res,
                        WebletFactory.createEmbeddedReportlet("/com/fr/web/platform/cpt/ldap.cpt", new ShowWorkBookPolicy.Policy4Form(), paraMap));
    }

    /**
     * Passes only the HTTP provider's URL plus the login UI settings, and only when the HTTP
     * provider is active.
     */
    private static void createHttpUserFace(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map<String, Object> paraMap = new HashMap<String, Object>();
        AuthenticationProvider ap = FRContext.getPrivilegeManager().getAuthenticationProvider();
        if(ap instanceof HttpAuthenticationProvider){
            paraMap.put("url", ((HttpAuthenticationProvider)ap).getUrl());
            LoginoutUI loginUI = ap.getLoginoutUI();
            if(loginUI instanceof CustomLogioutUI){
                paraMap.put("loginpath", ((CustomLogioutUI)loginUI).getLoginPath());
            }
            if(loginUI != null){
                paraMap.put("autoredirect", loginUI.getAutoRedirect());
            }
        }
        ReportletDealWith.dealWithReportlet(req, res,
                        WebletFactory.createEmbeddedReportlet("/com/fr/web/platform/cpt/httpAuth.cpt", new ShowWorkBookPolicy.Policy4Form(), paraMap));
    }

    private static void createRolesFace(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map<String, Object> paraMap = new HashMap<String, Object>();
        // The servlet URL is handed to the template so the page can build its follow-up requests,
        // such as the roles tree and save paths.
        paraMap.put("servletURL", WebUtils.createServletURL(req));
        ReportletDealWith.dealWithReportlet(req, res,
                        WebletFactory.createEmbeddedReportlet("/com/fr/web/platform/cpt/rs.cpt", new ShowWorkBookPolicy.Policy4Form(), paraMap));
    }

    /**
     * Prints the provider's authorities as a JSON array of objects with one "text" key each. For
     * example, roles "admin" and "guest" give [{"text":"admin"},{"text":"guest"}].
     */
    private static void refreshRoles(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Authority[] auths = FRContext.getPrivilegeManager().getAuthenticationProvider().listAuthorities();
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        JSONArray jsonTree = new JSONArray();
        int len = auths.length;
        JSONObject jo = null;
        for (int i = 0; i < len; i++) {
            jo = new JSONObject();
            jo.put("text", auths[i].getName());
            jsonTree.put(jo);
        }
        printWriter.print(jsonTree);
        printWriter.flush();
        printWriter.close();
    }

    /**
     * Prints one JSON object keyed by role name, each value holding that role's tree. Passing
     * false keeps only nodes with at least one granted permission. If two allocations share a
     * name, the later put replaces the earlier one.
     */
    private static void createRoles(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        JSONObject arrayjson = new JSONObject();
        Iterator<Map.Entry<String, AuthorityAllocation>> it = FRContext.getPrivilegeManager().getControl().authorityAllocationIterator();
        while(it.hasNext()){
            String roleName = it.next().getValue().getAuthority().getName();
            arrayjson.put(roleName, createRoleTableTree(new Allow(roleName), false));
        }
        printWriter.print(arrayjson.toString());
        printWriter.flush();
        printWriter.close();

    }

    private static void createRolesTableTree(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // An Allow with no role gives every node a state of 0, and true keeps every node, so the
        // client gets the bare folder tree to mark up.
        JSONArray json = createRoleTableTree(new Allow(), true);
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        printWriter.print(json.toString());
        printWriter.flush();
        printWriter.close();
    }

    /**
     * Starts the walk at the "reportlets" root with an empty parent id, so top-level nodes get
     * plain numeric ids.
     */
    private static JSONArray createRoleTableTree(Allow allow, boolean showAllowNode) throws Exception{
        List<TTNode> nodes = new ArrayList<TTNode>();
        String path = "reportlets";
        createTTNode(path, allow, "", nodes, showAllowNode);
        return TTNode.toJSONArray(nodes);
    }

    /**
     * Builds the tree depth-first, adding each node to the shared nodes list before recursing into
     * it, so parents precede their children. Ids are hierarchical: if the listing returns folder
     * "a" holding "x.cpt" and then file "b.cpt", the ids are "1" for a, "1-1" for x.cpt and "2"
     * for b.cpt.
     */
    private static JSONArray createTTNode(String envPath, Allow allow, String ttNodeId, List<TTNode> nodes, boolean showAllowNode) throws Exception {
        JSONArray json = new JSONArray();
        FileNode[] fns = null;
        try {
            // A listing failure is only logged and then handled like an empty folder, so that
            // branch just contributes no nodes.
            fns = FRContext.getCurrentEnv().listFile(envPath);
        } catch (Exception ne) {
            //不用处理
            FRContext.getLogger().log(Level.WARNING, ne.getMessage(), ne);
        }
        if (fns == null || fns.length == 0) {
            return json;
        }
        TTNode tempNode;
        String cptPath;
        // 节点序号只对保留下来的文件和文件夹计数
        int count = 1;
        int i = 0;
        while (i < fns.length) {
            FileNode fn = fns[i];
            // ".svn" entries are skipped before count moves on, so they never use up a sibling
            // number.
            if (ComparatorUtils.equals(fn.getName(), ".svn")) {
                i++;
                continue;
            }
            //如果不是文件夹要看是不是cpt文件
            if (!fn.isDirectory()) {
                // Files whose extension is not ".cpt" are skipped. A file name with no dot at all
                // gives index -1 and is kept.
                int index = fn.getName().lastIndexOf(".");
                if (index >= 0 && !ComparatorUtils.equals(fn.getName().substring(index), ".cpt")) {
                    i++;
                    continue;
                }
            }
            // Removes the "reportlets" prefix and its separator, 11 characters in all, so
            // "reportlets/a/x.cpt" becomes "a/x.cpt". The permission checks below use this form.
            cptPath = fn.getEnvPath().substring("reportlets".length() + 1);
            tempNode = new TTNode();
            // The stored path gets a leading "/" through StringUtils.perfectStart. The permission
            // checks still use cptPath without it.
            tempNode.setPath(StringUtils.perfectStart(cptPath, "/"));
            //设置显示名称
            tempNode.setText(fn.getName());
            //判断权，根据cpt的路径，他是以reportlets开头的，所以要截去。
            tempNode.setViewState(allow.allowView(cptPath));
            tempNode.setDesignState(allow.allowDesign(cptPath));
            tempNode.setWriteState(allow.allowWrite(cptPath));
            tempNode.setFormState(allow.allowForm(cptPath));

            // Child ids join the parent id and this node's position with "-", and count grows only
            // for entries that pass the filters above.
            String nodeId = StringUtils.isEmpty(ttNodeId) ? count + "" : ttNodeId + "-" + count;
            count++;
            tempNode.setId(nodeId);
            // With filtering on, a node is kept only if any of its four states is nonzero. Folders
            // are recursed into whether or not they are kept, so a granted file can appear while
            // its parent folder is left out, and the file's id still carries the parent's id.
            if (showAllowNode) {
                nodes.add(tempNode);
            }else if(tempNode.getViewState() != 0 || tempNode.getWriteState() != 0 || tempNode.getDesignState() != 0 || tempNode.getFormState() != 0){
                nodes.add(tempNode);
            }
            if (fn.isDirectory()) {
                // Runs after the node may already be in the list. The list holds the same object,
                // so the added "/" at the end and the children flag still show in the output.
                tempNode.setPath(StringUtils.perfectEnd(StringUtils.perfectStart(cptPath, "/"), "/"));
                tempNode.setHasChildren(true);
                createTTNode(fn.getEnvPath(), allow, nodeId, nodes, showAllowNode);
            }
            i++;
        }
        return json;

    }

    /**
     * Prints PlatformConstants' success text, or its failure text if roleDataSave throws anything.
     * Problems while writing the resource are caught inside roleDataSave and do not reach this
     * point.
     */
    private static void updateAuthorityAllocation(HttpServletRequest req, HttpServletResponse res) throws IOException{

        PrintWriter printWriter = WebUtils.createPrintWriter(res);

        String s = PlatformConstants.Success.DATA_SAVE_INFO;
        try {                                                                                                       

            roleDataSave(req, res);

        } catch (Exception e) {

            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            s = PlatformConstants.Failure.DATA_SAVE_INFO;
        }
        printWriter.print(s);
        printWriter.flush();
        printWriter.close();
    }

    private static void roleDataSave(HttpServletRequest req, HttpServletResponse res) throws Exception{
        // The value is expected to be a JSON array of role objects like
        // {"text":"role","value":[{"path":...,"view":1,"write":0,"design":0,"form":1}, ...]}.
        String paraValue = WebUtils.getHTTPRequestParameter(req, "__parameters__");
        JSONArray jo = new JSONArray(paraValue);
        PrivilegeManager privilege = FRContext.getPrivilegeManager();
        Control control = privilege.getControl();

        // Any other kind of control is replaced by a new AuthorityControl, so saving roles always
        // switches to role-based control.
        if(!(control instanceof AuthorityControl)) {
            control = new AuthorityControl();
        }

        //先清楚所有的allocation
        control.clearAuthorityAllocation();
        for(int i = 0; i < jo.length(); i++){
            AuthorityAllocation authorityAllocation = new AuthorityAllocation();
            JSONObject roleOb = jo.getJSONObject(i);

            Authority authority = new Authority(roleOb.getString("text"));
            Allocation allocation = new Allocation();
            Object obj = roleOb.get("value");

            // A "value" that is not an array counts as empty, and empty roles are skipped, so a
            // role with no granted paths drops out of the saved control.
            JSONArray roleArr = obj instanceof JSONArray ? (JSONArray)obj : new JSONArray();

            if(roleArr.length() == 0){
                continue;
            }
            int len = roleArr.length();
            JSONObject jo4temp;
            for (int j = 0; j < len; j++){
                jo4temp = roleArr.getJSONObject(j);
                // Each flag must be exactly 1 to add a FileFrag. For
                // {"path":"/a/x.cpt","view":1,"write":0,"design":0,"form":1} the path is added to
                // the view and form lists only. A missing key makes getInt throw and fails the
                // whole save.
                if(jo4temp.getInt("view") == 1){
                    allocation.addView(new FileFrag(jo4temp.getString("path"),false));
                }
                if(jo4temp.getInt("write") == 1){
                    allocation.addWrite(new FileFrag(jo4temp.getString("path"),false));
                }
                if(jo4temp.getInt("design") == 1){
                    allocation.addDesign(new FileFrag(jo4temp.getString("path"),false));
                }
                if(jo4temp.getInt("form") == 1){
                    allocation.addForm(new FileFrag(jo4temp.getString("path"),false));
                }
            }
            /**
             * 添加新的authorityAllocation
             */
            authorityAllocation.setAllocation(allocation);
            authorityAllocation.setAuthority(authority);
            control.addAuthorityAllocation(authorityAllocation);
        }
        // The control is set before it is written. A write failure is only logged, so the client
        // still gets the success text.
        privilege.setControl(control);
        Env currentEnv = FRContext.getCurrentEnv();
        try {
            currentEnv.writeResource(privilege);
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            //不用处理
        }
    }

    /**
     * Builds a new table-data provider from the posted JSON and makes it the active provider.
     * Parse or read errors produce the failure text, while write errors are only logged.
     */
    private static void updateTableDataUserType(HttpServletRequest req, HttpServletResponse res) throws Exception{
        String successInfo = PlatformConstants.Success.DATA_SAVE_INFO;
        try {
            String params = WebUtils.getHTTPRequestParameter(req, "__parameters__");

            JSONObject jo = new JSONObject(params);

            DaoAuthenticationProvider provider = new DaoAuthenticationProvider();

            provider.readJSON(jo);
            PrivilegeManager manager = FRContext.getPrivilegeManager();
            manager.setAuthenticationProvider(provider);
            Env currentEnv = FRContext.getCurrentEnv();
            try {
                currentEnv.writeResource(manager);
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                //不用处理
            }
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            successInfo = PlatformConstants.Failure.DATA_SAVE_INFO;
        }
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        printWriter.print(successInfo);
        printWriter.flush();
        printWriter.close();
    }

    /**
     * Same flow as the table-data save, except that the parameter goes through CodeUtils.cjkDecode
     * before it is parsed.
     */
    private static void updateLdapUserType(HttpServletRequest req, HttpServletResponse res) throws Exception{
        String successInfo = PlatformConstants.Success.DATA_SAVE_INFO;
        try {
            String params = WebUtils.getHTTPRequestParameter(req, "__parameters__");
            params = CodeUtils.cjkDecode(params);
            JSONObject jo = new JSONObject(params);
            LDAPAuthenticationProvider provider = new LDAPAuthenticationProvider();
            provider.readJSON(jo);
            PrivilegeManager manager = FRContext.getPrivilegeManager();
            manager.setAuthenticationProvider(provider);
            Env currentEnv = FRContext.getCurrentEnv();
            try {
                currentEnv.writeResource(manager);
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                //不用处理
            }
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            successInfo = PlatformConstants.Failure.DATA_SAVE_INFO;
        }
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        printWriter.print(successInfo);
        printWriter.flush();
        printWriter.close();
    }

    /**
     * Same flow as the LDAP save, with the HTTP provider reading the decoded JSON.
     */
    private static void updateHttpUserType(HttpServletRequest req, HttpServletResponse res) throws Exception{
        String successInfo = PlatformConstants.Success.DATA_SAVE_INFO;
        try {
            String params = WebUtils.getHTTPRequestParameter(req, "__parameters__");
            params = CodeUtils.cjkDecode(params);
            JSONObject jo = new JSONObject(params);
            HttpAuthenticationProvider provider = new HttpAuthenticationProvider();
            provider.readJSON(jo);
            PrivilegeManager manager = FRContext.getPrivilegeManager();
            manager.setAuthenticationProvider(provider);

            Env currentEnv = FRContext.getCurrentEnv();
            try {
                currentEnv.writeResource(manager);
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                //不用处理
            }
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            successInfo = PlatformConstants.Failure.DATA_SAVE_INFO;
        }
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        printWriter.print(successInfo);
        printWriter.flush();
        printWriter.close();
    }

    private static void createNullAuthFace(HttpServletRequest req, HttpServletResponse res) throws Exception{
        ReportletDealWith.dealWithReportlet(req, res,
                        WebletFactory.createEmbeddedReportlet("/com/fr/web/platform/cpt/nullauthen.cpt", new ShowWorkBookPolicy.Policy4Form()));
    }

    /**
     * Reads nothing from the request and switches to the no-authentication provider. Unlike the
     * provider saves, a write failure here changes the reply to the failure text.
     */
    private static void updateNullAuth(HttpServletRequest req, HttpServletResponse res) throws Exception{
        String successInfo = PlatformConstants.Success.DATA_SAVE_INFO;
        PrivilegeManager manager = FRContext.getPrivilegeManager();
        manager.setAuthenticationProvider(new NoAuthenticationProvider());
        Env currentEnv = FRContext.getCurrentEnv();
        try {
            currentEnv.writeResource(manager);
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            successInfo = PlatformConstants.Failure.DATA_SAVE_INFO;
        }
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        printWriter.print(successInfo);
        printWriter.flush();
        printWriter.close();
    }

    private static void createAuthorirtyAllocationTypeFace(HttpServletRequest req, HttpServletResponse res) throws Exception{
        Map<String, Object> paraMap = new HashMap<String, Object>();
        PrivilegeManager manager = FRContext.getPrivilegeManager();
        // The control's ID is passed as "rType" so the page can show which control type is active.
        paraMap.put("rType", manager.getControl().getID());
        
        ReportletDealWith.dealWithReportlet(req, res,
                        WebletFactory.createEmbeddedReportlet("/com/fr/web/platform/cpt/roleType.cpt", new ShowWorkBookPolicy.Policy4Form(), paraMap));
    }

    private static void generatePermissionControl(HttpServletRequest req, HttpServletResponse res) throws Exception{
        ReportletDealWith.dealWithReportlet(req, res,
                        WebletFactory.createEmbeddedReportlet("/com/fr/web/platform/cpt/permissionControl.cpt", new ShowWorkBookPolicy.Policy4Form()));
    }

    /**
     * Replaces whatever control is active with a new PermissonControl, which drops any role
     * allocations held by an AuthorityControl. Only a write failure yields the failure text.
     */
    private static void updatePermissionControl(HttpServletRequest req, HttpServletResponse res) throws Exception{ 
        String successInfo = PlatformConstants.Success.DATA_SAVE_INFO;
        PrivilegeManager manager = FRContext.getPrivilegeManager();
        manager.setControl(new PermissonControl());
        Env currentEnv = FRContext.getCurrentEnv();
        try {
            currentEnv.writeResource(manager);
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            successInfo = PlatformConstants.Failure.DATA_SAVE_INFO;
        }
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        printWriter.print(successInfo);
        printWriter.flush();
        printWriter.close();
    }

    private static void generateNoControl(HttpServletRequest req, HttpServletResponse res) throws Exception{
        ReportletDealWith.dealWithReportlet(req, res,
                        WebletFactory.createEmbeddedReportlet("/com/fr/web/platform/cpt/noControl.cpt", new ShowWorkBookPolicy.Policy4Form()));
    }

    /**
     * Same as the permission-control save, but installs a NoAuthorityControl.
     */
    private static void updateNoControl(HttpServletRequest req, HttpServletResponse res) throws Exception{
        String successInfo = PlatformConstants.Success.DATA_SAVE_INFO;
        PrivilegeManager manager = FRContext.getPrivilegeManager();
        manager.setControl(new NoAuthorityControl());
        Env currentEnv = FRContext.getCurrentEnv();
        try {
            currentEnv.writeResource(manager);
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            successInfo = PlatformConstants.Failure.DATA_SAVE_INFO;
        }
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        printWriter.print(successInfo);
        printWriter.flush();
        printWriter.close();
    }

}
