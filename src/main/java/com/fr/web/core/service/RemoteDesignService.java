/*
 * Handles the remote designer's "design_" requests over HTTP: signing in, locking and saving
 * report templates and resource XML files, browsing the environment's files, and running data and
 * report queries on the server. `process` sends each request to `_dealWithRequest`, which picks a
 * handler by the "op" parameter. Only the server test and sign-in run without a session id; every
 * other op first resolves the "id" parameter to a registered user name. The static `UserEnv` maps
 * session ids to users and file paths to lock owners. Lock checks, lock changes and saves all
 * synchronize on `FILE_LOCK`, so they never interleave.
 */
package com.fr.web.core.service;

import com.fr.base.ArrayUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.base.XMLTools;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.UUID;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.json.JSONUtils;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.base.dav.DavXMLUtils;
import com.fr.base.dav.Env;
import com.fr.base.dav.EnvException;
import com.fr.base.dav.FileNode;
import com.fr.base.file.CacheManager;
import com.fr.base.file.ConfigManager;
import com.fr.base.file.DatasourceManager;
import com.fr.base.file.FaceManager;
import com.fr.base.file.FunctionManager;
import com.fr.data.TableData;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.authority.Authority;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.io.ZipTemplateExporter;
import com.fr.report.io.ZipTemplateImporter;
import com.fr.report.parameter.Parameter;
import com.fr.report.web.ui.WidgetManager;
import com.fr.util.Utils;
import com.fr.web.core.WebUtils;
import com.fr.web.platform.PlatformControl;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程访问.
 */
public final class RemoteDesignService extends NoSessionIDOPService {
    //单例模式
    private static RemoteDesignService REMOTEDESIGN_SERVICE = new RemoteDesignService();
    /**
     * Shared by all requests for the life of the class. It holds every signed-in session and every
     * file lock, and nothing here persists it.
     */
    private static final UserEnv users = new UserEnv();     //用户关联着的文件锁

    /**
     * The private constructor keeps `REMOTEDESIGN_SERVICE` as the only instance.
     */
    private RemoteDesignService() {
    }
    
    /**
     * Returns the instance created when the class loads, so all callers share one service and the
     * static user table.
     */
    public static RemoteDesignService getInstance(){
    	return REMOTEDESIGN_SERVICE;
    }


    @Override
    public boolean accept(String op) {
        // Claims an op only when the remote-design feature is enabled and the op starts with
        // "design_". For example, "design_sign_in" is accepted but "sign_in" is not.
        return VT4FR.REMOTE_DESIGN.support() && op.startsWith("design_");
    }
    
	@Override
	public void process(HttpServletRequest req, HttpServletResponse res)
			throws Exception {

		// Handlers write their own normal responses. A non-null return is an error text, which is
		// sent with `RUNTIME_ERROR_PREFIX` so the client can tell it from data.
		String runtimeMsg = _dealWithRequest(req, res);
		if (runtimeMsg != null) {
			try {
				// A failure while writing the error is only logged, so `process` itself does not
				// rethrow it.
				PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
				writer.print(RemoteDesignService.RUNTIME_ERROR_PREFIX + runtimeMsg);
				writer.flush();
				writer.close();
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
			}
		}
	}

	/**
	 * Each branch calls one handler and returns at once, so only one op runs per request. Handler
	 * exceptions turn into the returned message and never reach the servlet. An op that matches no
	 * branch returns null and writes nothing.
	 */
	private static String _dealWithRequest(HttpServletRequest req, HttpServletResponse res) {
		String runtimeMsg = null;
		String op = WebUtils.getHTTPRequestParameter(req, "op");

		// 在这里，测试远程连接。
		if (REMOTEDESIGN_SERVICE.TEST_SERVER.equals(op)) {
			// The server test runs before the session check, so a client can check its user and
			// password without holding an id.
			try {
				RemoteDesignService.test_server_connnection(req, res);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
				runtimeMsg = createExceptionMessage("connect server error", e);
			}
			return runtimeMsg;
		}

		// Sign-in also comes before the session check, because it is the call that creates the id.
		String id = null;
		// 先登陆.
		if (REMOTEDESIGN_SERVICE.SIGN_IN.equals(op)) {
			try {
				RemoteDesignService.sign_in(req, res);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
				runtimeMsg = createExceptionMessage("Response encode error", e);
			}
			return runtimeMsg;
		}
		// 是否登陆了

		id = WebUtils.getHTTPRequestParameter(req, "id"); // 用户sessionid
		// Every op below needs a registered session id. A missing or unknown id returns
		// `INVALID_USER`, and `process` prefixes it like any other error.
		String userName = RemoteDesignService.is_userID_invalid(res, id);
		if (userName == null) {
			return INVALID_USER;
		}

		if (REMOTEDESIGN_SERVICE.SIGN_OUT.equals(op)) {
			try {
				RemoteDesignService.sign_out(req, res);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
				runtimeMsg = createExceptionMessage("Response encode error", e);
			}
			return runtimeMsg;
		}

		if (REMOTEDESIGN_SERVICE.OPEN_REPORT.equals(op)) {
			try {
				RemoteDesignService.read_report(req, res);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
				runtimeMsg = createExceptionMessage("Open report error", e);
			}
			return runtimeMsg;
		}
		if (REMOTEDESIGN_SERVICE.SAVE_REPORT.equals(op)) {
			try {
				// The user name, not the session id, is passed as the owner for the lock and
				// privilege checks.
				RemoteDesignService.save_report(req, res, userName);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
				// A save error with a message, such as `NO_SUCH_AUTHORITY`, is returned as that
				// bare message with no stack text. A null message falls back to the formatted
				// trace.
				runtimeMsg = e.getMessage() == null ? createExceptionMessage("Save report error", e) : e.getMessage();
			}
			return runtimeMsg;
		}
		if (REMOTEDESIGN_SERVICE.GET_LOCK.equals(op)) {
			try {
				RemoteDesignService.get_lock(req, res, userName);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
				runtimeMsg = createExceptionMessage("Get file lock error", e);
			}
			return runtimeMsg;
		}
		if (REMOTEDESIGN_SERVICE.RELEASE_LOCK.equals(op)) {
			try {
				RemoteDesignService.release_lock(req, res, userName);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
				runtimeMsg = createExceptionMessage("Release file lock error", e);
			}
			return runtimeMsg;
		}
		if (REMOTEDESIGN_SERVICE.OPEN_RESOURCE.equals(op)) {
			try {
				RemoteDesignService.read_resource(req, res);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
				runtimeMsg = createExceptionMessage("Open resource error", e);
			}
			return runtimeMsg;
		}
		if (REMOTEDESIGN_SERVICE.SAVE_RESOURCE.equals(op)) {
			try {
				RemoteDesignService.save_resource(req, res, userName);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
				runtimeMsg = createExceptionMessage("Save resource error", e);
			}
			return runtimeMsg;
		}
		if (REMOTEDESIGN_SERVICE.REPORT_EXIST.equals(op)) {
			try {
				RemoteDesignService.is_report_exist(req, res);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
				runtimeMsg = createExceptionMessage("Check report existing error", e);
			}
			return runtimeMsg;
		}
		if (REMOTEDESIGN_SERVICE.CREATE_FOLDER.equals(op)) {
			try {
				RemoteDesignService.create_folder(req, res);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
				runtimeMsg = createExceptionMessage("Create folder error", e);
			}
			return runtimeMsg;
		}
		if (REMOTEDESIGN_SERVICE.CREATE_FILE.equals(op)) {
			try {
				RemoteDesignService.create_file(req, res);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
				runtimeMsg = createExceptionMessage("Create file error", e);
			}
			return runtimeMsg;
		}

		if (REMOTEDESIGN_SERVICE.FILE_EXISTS.equals(op)) {
			try {
				RemoteDesignService.file_exists(req, res);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
				runtimeMsg = createExceptionMessage("Check file exists error", e);
			}
			return runtimeMsg;
		}

		if (REMOTEDESIGN_SERVICE.FILE_INPUTSTREAM.equals(op)) {
			try {
				RemoteDesignService.file_inputstream(req, res);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
				runtimeMsg = createExceptionMessage("Get file inputstreame error", e);
			}
			return runtimeMsg;
		}

		if (REMOTEDESIGN_SERVICE.LIST_FILE.equals(op)) {
			try {
				RemoteDesignService.list_file(req, res);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
				runtimeMsg = createExceptionMessage("List files error", e);
			}
			return runtimeMsg;
		}

		if (REMOTEDESIGN_SERVICE.TEST_CON.equals(op)) {
			try {
				RemoteDesignService.testConnection(req, res);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
				runtimeMsg = createExceptionMessage("Test database connection error", e);
			}
			return runtimeMsg;
		}

		if (REMOTEDESIGN_SERVICE.GET_TABLES.equals(op)) {
			try {
				RemoteDesignService.getSQLTables(req, res);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
				runtimeMsg = createExceptionMessage("Get tables of the certain database error", e);
			}
			return runtimeMsg;
		}

		if (REMOTEDESIGN_SERVICE.GET_TVP.equals(op)) {
			try {
				RemoteDesignService.getTVP(req, res);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
				runtimeMsg = createExceptionMessage("Get tables of the certain database error", e);
			}
			return runtimeMsg;
		}
		
		if (REMOTEDESIGN_SERVICE.GET_SCHEMA.equals(op)) {
			try {
				RemoteDesignService.getSchema(req, res);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
				runtimeMsg = createExceptionMessage("Get schema of the certain database error", e);
			}
			return runtimeMsg;
		}

		if (REMOTEDESIGN_SERVICE.TABLEDATA_PARS.equals(op)) {
			try {
				RemoteDesignService.getTableDataParameters(req, res);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
				runtimeMsg = createExceptionMessage("Get parameters of tabledata error", e);
			}
			return runtimeMsg;
		}

		if (REMOTEDESIGN_SERVICE.PREVIEW_TABLEDATA.equals(op)) {
			try {
				RemoteDesignService.previewTableData(req, res);
			} catch (Exception e) {
				// Unlike the other branches, the full throwable is logged here as well as the
				// message.
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				runtimeMsg = createExceptionMessage("Preview tabledata error", e);
			}
			return runtimeMsg;
		}

		if (REMOTEDESIGN_SERVICE.REPORT_PARS.equals(op)) {
			try {
				RemoteDesignService.getReportParameters(req, res);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
				runtimeMsg = createExceptionMessage("Get parameters of report error", e);
			}
			return runtimeMsg;
		}

		if (REMOTEDESIGN_SERVICE.EXECUTE_REPORT.equals(op)) {
			try {
				RemoteDesignService.executeReport(req, res);
			} catch (Exception e) {
				FRContext.getLogger().warning(e.getMessage());
				runtimeMsg = createExceptionMessage("Execute report error", e);
			}
			return runtimeMsg;
		}
		return runtimeMsg;
	}

    /**
     * Builds the error text sent to the client: the title, then each stack frame of `th` between
     * two banner lines. The exception's own message is not included. The cause chain is added only
     * when `th` has at least one frame.
     */
    private static String createExceptionMessage(String title, Throwable th) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(title).append(":\n");
        buffer.append("/------------------Remote Exception------------------").append(ENTER);
        StackTraceElement[] elems = th.getStackTrace();
        if (!ArrayUtils.isEmpty(elems)) {
            for (int i = 0; i < elems.length; i++) {
                buffer.append("\tat " + elems[i]).append(ENTER);
            }
            Throwable cause = th.getCause();
            if (cause != null) {
                addThrowableMessage(buffer, cause, elems);
            }
        }
        buffer.append("------------------Remote Exception------------------/").append(ENTER);
        return buffer.toString();
    }

    /**
     * Appends one "Caused by" section in the `printStackTrace` style, then recurses down the cause
     * chain, comparing each cause with the frames of the throwable just printed.
     */
    private static void addThrowableMessage(StringBuffer buffer, Throwable th, StackTraceElement[] nextElems) {
        if (buffer == null || th == null) {
            return;
        }
        StackTraceElement[] elems = th.getStackTrace();
        if (ArrayUtils.isEmpty(elems) || ArrayUtils.isEmpty(nextElems)) {
            return;
        }
        // Walks both stacks from their last frame while the frames match, to find where this
        // cause's frames stop matching the enclosing stack. For example, a 5-frame cause whose
        // last 3 frames equal the last 3 of its parent stops with idx at 1.
        int idx = elems.length - 1;
        for (int i = nextElems.length - 1; idx >= 0 && i >= 0; idx--, i--) {
            if (!elems[idx].equals(nextElems[i])) {
                break;
            }
        }
        // `extra` is the number of shared trailing frames left out. In that example it is 5 - 1 -
        // 1 = 3, so frames 0 and 1 print, then "... 3 more". If every frame matches, idx ends at
        // -1 and only the "more" line prints.
        int extra = elems.length - 1 - idx;
        buffer.append("Caused by: " + th.getMessage()).append(":\n");
        for (int i = 0; i <= idx; i++) {
            buffer.append("\tat " + elems[i]).append(ENTER);
        }
        if (extra != 0) {
            buffer.append("\t... " + extra + " more").append(ENTER);
        }
        Throwable cause = th.getCause();
        if (cause != null) {
            addThrowableMessage(buffer, cause, elems);
        }
    }

    /**
     * Returned by `_dealWithRequest` when the session id does not resolve to a user.
     */
    public final static String INVALID_USER = "invalid user.";
    
    /**
     * Returns the user name registered for `id`, or null when `id` is null or unknown. `res` is
     * not used.
     */
    private static String is_userID_invalid(HttpServletResponse res, String id) {
        return users.getUserName(id);
    }

    public final static String NO_SUCH_AUTHORITY = "No_Such_Authority";
    public final static String FILE_LOCKED = "file is locked by others.";
    /**
     * Marks a response body as an error text rather than data. The client must check for this
     * prefix before parsing.
     */
    public final static String RUNTIME_ERROR_PREFIX = "___FR_RUNTIME_ERROR_PREFIX___";

    /**
     * Rejects a path whose ".." segments climb above its starting folder, after turning
     * backslashes into slashes. Empty and "." segments are ignored. "a/./b/../c" passes;
     * "a/../../b" reaches depth -1 on its second ".." and throws. A null path is accepted without
     * checking.
     */
    private static void checkEnvPath(String path) throws EnvException {
        if (path == null) {
            return;
        }
        String[] segments = path.replace('\\', '/').split("/");
        int depth = 0;
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i].trim();
            if ("..".equals(segment)) {
                depth--;
                if (depth < 0) {
                    throw new EnvException("Invalid path: " + path);
                }
            } else if (segment.length() > 0 && !".".equals(segment)) {
                depth++;
            }
        }
    }

    /**
     * Returns true when the path is unlocked or locked by `id`. Otherwise it writes `FILE_LOCKED`
     * as the response and returns false, so the caller must return without writing anything more.
     * Callers hold `FILE_LOCK` so the check and the following write are atomic.
     */
    private static boolean is_file_writable(HttpServletResponse res, String filePath, String id)
            throws Exception {
        String user = users.getLockOwner(filePath);
        if (user != null && !ComparatorUtils.equals(user, id)) {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print(FILE_LOCKED);
            writer.flush();
            writer.close();

            return false;
        }
        return true;
    }

    public final static String NO_SUCH_RESOURCE = "No_such_resource";

    /**
     * These op names are matched exactly in `_dealWithRequest`. Each one must keep the "design_"
     * prefix, or `accept` will not claim it.
     */
    public final static String SIGN_IN = "design_sign_in";
    public final static String SIGN_OUT = "design_sign_out";

    //获得释放文件锁
    public final static String GET_LOCK = "design_get_lock";
    public final static String RELEASE_LOCK = "design_release_lock";

    //读写远程报表
    public final static String OPEN_REPORT = "design_open_report";
    public final static String SAVE_REPORT = "design_save_report";

    //读写远程resource.xml文件
    public final static String OPEN_RESOURCE = "design_open_resource";
    public final static String SAVE_RESOURCE = "design_save_resource";
    public final static String REPORT_EXIST = "design_report_exist";


    //创建文件夹
    public final static String CREATE_FOLDER = "design_create_folder";

    //创建文件
    public final static String CREATE_FILE = "design_create_file";

    //查看一个文件或文件夹是否存在
    public final static String FILE_EXISTS = "design_file_exists";

    //获取一个文件的FileInputStream
    public final static String FILE_INPUTSTREAM = "design_file_inputstream";

    //查询一个文件夹下的子文件
    public final static String LIST_FILE = "design_list_file";

    //判断数据库连接是否可用
    public final static String TEST_CON = "design_test_con";

    //读取指定数据库下的所有表
    public final static String GET_TABLES = "design_get_tables";
    
    //读取指定数据库下的所有表或存储过程
    public final static String GET_TVP = "design_get_tvp";

    //获取一个SQLTableData或者ProcedureTableData需要的参数
    public final static String TABLEDATA_PARS = "design_td_pars";

    //模拟执行SQLTableData或者ProcedureTableData查询Preview
    public final static String PREVIEW_TABLEDATA = "design_preview_td";

    //获取模板需要的参数
    public final static String REPORT_PARS = "design_report_pars";

    //执行模板从服务器获取结果模板。
    public final static String EXECUTE_REPORT = "design_execute_report";

    //测试服务器的远程连接是否良好。
    public final static String TEST_SERVER = "design_test_server_connection";
    
    //获取schema
    public final static String GET_SCHEMA = "design_get_schema";

    /**
     * Writes one JSON object: "id" carries the new session id on success, and "exp" carries the
     * failure text. A provider exception is also caught here and reported in "exp", so sign-in
     * failures never reach the dispatcher's error path.
     */
    private static void sign_in(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        String username = WebUtils.getHTTPRequestParameter(req, "user");
        String pswd = WebUtils.getHTTPRequestParameter(req, "password");
        JSONObject header = new JSONObject();

        try {
            String userID = createUserID(req, res, username, pswd);
            if (userID == null) {
                header.put("exp", "invalid user or password.");
                FRContext.getLogger().warning("Failed to sign in" + "----USER:[" + username + "]." );
            } else {
                String uuid = userID;
                FRContext.getCurrentEnv();
				header.put("id", uuid);
				FRContext.getLogger().info(
						"Successfully sign in " + "----USER:[" + username + "]."
				);
            }
        } catch (Exception e) {
            header.put("exp", e.getMessage());
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.println(header.toString());
        writer.flush();
        writer.close();
    }

    /**
     * Only checks the credentials and registers no session. The response is the plain text "true"
     * when privileges are off or authentication succeeds, and an error sentence otherwise. Any
     * authentication exception counts as failure.
     */
    private static void test_server_connnection(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        String username = WebUtils.getHTTPRequestParameter(req, "user");
        String pswd = WebUtils.getHTTPRequestParameter(req, "password");
        String reStr="";
        //测试权限。
		boolean resb = false; //是否通过认证
		if (FRContext.getPrivilegeManager().usePrivilege()) {
			AuthenticationProvider pro = FRContext.getPrivilegeManager().getAuthenticationProvider();
			UsernamePasswordAuthentication auth = new UsernamePasswordAuthentication(username, pswd);
			try {
				pro.authenticate(auth);
				resb = true;
			} catch (Exception e) {
				// ignore.
			}
			if (resb == false) {
				reStr="invalid username or password.";
			}else{
				reStr="true";
			}
		}else{
			reStr="true";
		}
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.println(reStr);
        writer.flush();
        writer.close();
    }

    //为当前使用者创建唯一id.
    private static String createUserID(HttpServletRequest req, HttpServletResponse res, String username, String pswd)
            throws Exception {
        // With privileges off, every caller gets a fresh session id without authentication. A null
        // user name still gets an id but is not registered, so later requests with that id get
        // `INVALID_USER`.
        if (!FRContext.getPrivilegeManager().usePrivilege()) {
            String uuid = createRandomUserIDString();
            users.regUserName(username, uuid);
            return uuid;
        }

        // With privileges on, a null means sign-in failed, whether from no provider, a thrown
        // authentication error, or an unauthenticated result.
        AuthenticationProvider pro = FRContext.getPrivilegeManager().getAuthenticationProvider();
        if (pro == null) {
            return null;
        }

        Authentication auth = new UsernamePasswordAuthentication(username, pswd);
        try {
            pro.authenticate(auth);
        } catch (Exception e) {
            return null;
        }

        if (auth.isAuthenticated()) {
            // When the platform control lists no authority names, any authenticated user may
            // design. Otherwise at least one of the user's authorities must be listed there.
            PlatformControl control = FRContext.getPlatformManager().getPlatformControl();
            //未设定设计权限时任何人都可以设计.
            if (control.getAuthoryryNameCount() <= 0) {
                String uuid = createRandomUserIDString();
                // The user is registered before the authentication is stored, because
                // `setAuthentication` only updates an existing entry. Signing in again under the
                // same name replaces the name's entry with a new one.
                users.regUserName(username, uuid);
                users.setAuthentication(username, auth);
                return uuid;
            }
            //否则需具备其中一项权限才能设计.
            Authority[] roles = auth.getAuthorities();
            // The first listed role is enough: the loop returns on the first match. With no match
            // the method returns null.
            for (Authority r : roles) {
                if (control.getAuthorityName(r.getName()) != null) {
                    //有任何一个权限可以设计,放过.
                    String uuid = createRandomUserIDString();
                    users.regUserName(username, uuid);
                    users.setAuthentication(username, auth);
                    return uuid;
                }
            }

            return null;
        }

        return null;
    }

    /**
     * Session ids are random UUID strings, so one user gets a different id on each sign-in.
     */
    private static String createRandomUserIDString() {
        return UUID.randomUUID().toString();
    }

    /**
     * Removes the session and releases every lock it held. `unRegUserID` always returns true, so
     * "res" is true unless writing the JSON throws. The dispatcher has already checked that the id
     * is registered.
     */
    private static void sign_out(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        String id = WebUtils.getHTTPRequestParameter(req, "id"); // 用户sessionid
        String userName = users.getUserName(id);
        JSONObject header = new JSONObject();

        try {
            header.put("res", Boolean.valueOf(users.unRegUserID(id)));
            FRContext.getLogger().info("Successfully sign out " + "----USER:[" + userName + "].");
        } catch (Exception e) {
            header.put("exp", e.getMessage());
            FRContext.getLogger().warning("Failed to sign out " + "----USER:[" + userName + "].");
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.println(header.toString());
        writer.flush();
        writer.close();
    }

    /**
     * Reads a database connection definition as XML from the request body and writes "true" or
     * "false" for whether the environment can connect with it.
     */
    private static void testConnection(HttpServletRequest req, HttpServletResponse res) throws Exception {
        InputStream in = req.getInputStream();
        DatabaseConnection wrapper = DavXMLUtils.readXMLDatabaseConnection(in);
        boolean couldConnect = FRContext.getCurrentEnv().testConnection(wrapper);
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        writer.print(couldConnect);
        writer.flush();
        writer.close();
    }
    
    /**
     * Reads a connection from the body and writes that database's schema names back as XML.
     */
    private static void getSchema(HttpServletRequest req, HttpServletResponse res) throws Exception {
        InputStream in = req.getInputStream();
        DatabaseConnection wrapper = DavXMLUtils.readXMLDatabaseConnection(in);
        String[] schema = FRContext.getCurrentEnv().getTableSchema(wrapper);
        OutputStream out = res.getOutputStream();
        DavXMLUtils.writeXMLFileSchema(schema, out);
        out.flush();
        out.close();
    }

    /**
     * Reads a connection from the body and writes the database's SQL tables back as XML, using the
     * same format as `getTVP`.
     */
    private static void getSQLTables(HttpServletRequest req, HttpServletResponse res) throws Exception {
        InputStream in = req.getInputStream();
        DatabaseConnection wrapper = DavXMLUtils.readXMLDatabaseConnection(in);
        
        
        String __dbschame__ = WebUtils.getHTTPRequestParameter(req, "__dbschema__");
        // An absent or empty "__dbschema__" parameter is passed on as null.
        if(__dbschame__ == null || __dbschame__.equals("")){
        	__dbschame__ = null;
        }
        TableProcedure[] tables = DataUtils.getDatabaseSQLTables(wrapper, __dbschame__);
        OutputStream out = res.getOutputStream();
        DavXMLUtils.writeXMLFileSQLTable(tables, out);
        out.flush();
        out.close();
    }
    
    /**
     * Like `getSQLTables`, but the "__type__" parameter chooses which kind of object
     * `DataUtils.getTables` lists.
     */
    private static void getTVP(HttpServletRequest req, HttpServletResponse res) throws Exception {
        InputStream in = req.getInputStream();
        DatabaseConnection wrapper = DavXMLUtils.readXMLDatabaseConnection(in);
        String __type__ = WebUtils.getHTTPRequestParameter(req, "__type__");
        
        String __dbschame__ = WebUtils.getHTTPRequestParameter(req, "__dbschema__");
        if(__dbschame__ == null || __dbschame__.equals("")){
        	__dbschame__ = null;
        }
        TableProcedure[] tables = DataUtils.getTables(wrapper, __type__, __dbschame__,false);
        OutputStream out = res.getOutputStream();
        DavXMLUtils.writeXMLFileSQLTable(tables, out);
        out.flush();
        out.close();
    }

    /**
     * Parses a table data definition from the body and writes the parameters the environment finds
     * for it, as XML.
     */
    private static void getTableDataParameters(HttpServletRequest req, HttpServletResponse res) throws Exception {
        InputStream in = req.getInputStream();
        TableData td = DavXMLUtils.readXMLTableData(in);
        Env env = FRContext.getCurrentEnv();
        Parameter[] parameters = env.getTableDataParameters(td);
        OutputStream out = res.getOutputStream();
        DavXMLUtils.writeXMLFileParameters(parameters, out);
        out.flush();
        out.close();
    }

    /**
     * Runs a table data preview with the parameter values from "pars" and writes at most
     * `rowCount` rows as embedded table data XML.
     */
    private static void previewTableData(HttpServletRequest req, HttpServletResponse res) throws Exception {
        InputStream in = req.getInputStream();
        TableData td = DavXMLUtils.readXMLTableData(in);
        //默认预览200行，可由rowcount参数指定
        int rowCount = 200;
        String rowCountStr = WebUtils.getHTTPRequestParameter(req,"rowcount");
        // Only plain digit strings override the default of 200, so "-5" or "abc" keeps 200. A
        // digit string beyond the int range, such as "99999999999", passes the regex but makes
        // `parseInt` throw, and the request fails with "Preview tabledata error".
        if(rowCountStr != null && rowCountStr.matches("\\d+")){
        	rowCount = Integer.parseInt(rowCountStr);
        }
        String param = WebUtils.getHTTPRequestParameter(req, "pars");
        // "pars" is a JSON object string that becomes the parameter map for the query.
        Map parameters = JSONUtils.jsonString2Map(param);
        Env env = FRContext.getCurrentEnv();
        
        // `rowCount` is passed both to the preview and to `embedify`.
        EmbeddedTableData pr = EmbeddedTableData.embedify(env.previewTableData(td, parameters, rowCount), rowCount);
        
        OutputStream out = res.getOutputStream();
        DavXMLUtils.writeXMLFileTableData(pr, out);
        out.flush();
        out.close();
    }

    // 读取模板需要的参数
    private static void getReportParameters(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The body is a zipped template. It is parsed into a workbook, and the parameters the
        // environment reports for it are written back as XML.
        InputStream in = req.getInputStream();
        WorkBook wb = new ZipTemplateImporter().generateTemplate(in);
        Parameter[] parameters = FRContext.getCurrentEnv().getTemplateParameters(wb);
        OutputStream out = res.getOutputStream();
        DavXMLUtils.writeXMLFileParameters(parameters, out);
        out.flush();
        out.close();
    }

    /**
     * Executes a zipped template from the body with the JSON parameters in "pars", then streams
     * the result workbook back in zip form. No flush or close is done here; that is left to the
     * exporter and container.
     */
    private static void executeReport(HttpServletRequest req, HttpServletResponse res) throws Exception {
        InputStream in = req.getInputStream();
        WorkBook wb = new ZipTemplateImporter().generateTemplate(in);
        String param = WebUtils.getHTTPRequestParameter(req, "pars");
        Map parameters = JSONUtils.jsonString2Map(param);
        ResultWorkBook book = wb.execute(parameters);
        new ZipTemplateExporter().export(res.getOutputStream(), book);
    }

    // 创建文件夹
    private static void create_folder(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Creates a folder at "folder_path" after the ".." check and writes "true" or "false" from
        // the environment.
        String folderPath = WebUtils.getHTTPRequestParameter(req, "folder_path");
        checkEnvPath(folderPath);
        boolean result = FRContext.getCurrentEnv().createFolder(folderPath);
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        writer.print(result);
        writer.flush();
        writer.close();
    }

    // 创建文件
    private static void create_file(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        // Creates an empty file at "file_path" after the ".." check and writes the environment's
        // boolean result.
        String filePath = WebUtils.getHTTPRequestParameter(req, "file_path");
        checkEnvPath(filePath);
        boolean result = FRContext.getCurrentEnv().createFile(filePath);
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        writer.print(result);
        writer.flush();
        writer.close();
    }


    // 查看文件夹或文件是否存在
    private static void file_exists(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Writes "true" or "false" for whether a file or folder exists at "file_path".
        String filePath = WebUtils.getHTTPRequestParameter(req, "file_path");
        checkEnvPath(filePath);
        boolean result = FRContext.getCurrentEnv().fileExists(filePath);
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        writer.print(result);
        writer.flush();
        writer.close();
    }

    // 获取一个文件的FileInputStream
    private static void file_inputstream(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Streams a file's raw bytes to the client. A path the environment cannot open yields the
        // text `NO_SUCH_RESOURCE` instead of an error.
        String filePath = WebUtils.getHTTPRequestParameter(req, "file_path");
        checkEnvPath(filePath);
        InputStream in = FRContext.getCurrentEnv().fileInputStream(filePath);
        OutputStream out = null;
        try {
            out = res.getOutputStream();
            // The client tells a missing file from real content only by this exact text.
            if (in == null) {
                PrintWriter writer = WebUtils.createPrintWriter(res);
                writer.print(NO_SUCH_RESOURCE);
                writer.flush();
                writer.close();
            } else {
                Utils.copyBinaryTo(in, out);
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    // 查询一个文件夹中的文件
    private static void list_file(HttpServletRequest req, HttpServletResponse res) throws Exception {

        // Writes the children of "file_path" as XML, each tagged with the name of the user who
        // locks it.
        String path = WebUtils.getHTTPRequestParameter(req, "file_path");
        String uuid = WebUtils.getHTTPRequestParameter(req, "current_uid");

        // If either parameter is missing, the method returns and nothing is written, so the client
        // gets an empty body. `current_uid` is not used beyond this check.
        if (path == null || uuid == null)
            return;

        checkEnvPath(path);

        FileNode[] nodes = FRContext.getCurrentEnv().listFile(path);

        // Lock owners are read under `FILE_LOCK` so that no lock or unlock can change them while
        // the listing is built.
        synchronized (FILE_LOCK) {
            for (int i = 0; i < nodes.length; i++) {
                nodes[i].setLock(users.getLockOwner(nodes[i].getEnvPath()));
            }
        }

        OutputStream out = res.getOutputStream();
        DavXMLUtils.writeXMLFileNodes(nodes, out);
        out.flush();
        out.close();
    }

    /**
     * Locks every node listed under each path in the "pathes" JSON array for user `id`, all or
     * nothing. The listing itself runs before `FILE_LOCK` is taken.
     */
    private static void get_lock(HttpServletRequest req, HttpServletResponse res, String id) throws Exception {

        Env env = FRContext.getCurrentEnv();

        List files = new ArrayList();
        // 获取远程文件树
        String parameter = WebUtils.getHTTPRequestParameter(req, "pathes");
        // jsonArray format of pathes string.
        JSONArray array = new JSONArray(parameter);
        // Each entry is expanded through `env.listFile`, so the locks apply to the listed child
        // nodes.
        for (int i = 0, len = array.length(); i < len; i++) {
            files.addAll(Arrays.asList(env.listFile(array.getString(i))));
        }

        synchronized (FILE_LOCK) {
            // If any node is locked by another user, nothing is locked. Nodes the caller already
            // holds do not block. For example, with a/x free and a/y held by another user, the
            // reply is "exp" and a/x stays unlocked.
            boolean canlock = true;

            // 是否能加锁
            for (int i = 0, size = files.size(); i < size; i++) {
                FileNode node = (FileNode)files.get(i);
                String lockOwner = users.getLockOwner(node.getEnvPath());

                if (lockOwner != null && !ComparatorUtils.equals(lockOwner, id)) {
                    canlock = false;
                    break;
                }
            }

            JSONObject header = new JSONObject();

            // `setLockOwner` first clears any earlier owner of a path, so relocking a path the
            // caller already holds does not add a duplicate.
            if (canlock) {
                // 加锁
                for (int i = 0, size = files.size(); i < size; i++) {
                    users.setLockOwner(((FileNode)files.get(i)).getEnvPath(), id);
                }

                header.put("res", "success.");
            } else {
                header.put("exp", "some file is locked by others.");
            }

            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print(header.toString());
            writer.flush();
            writer.close();
        }
    }

    /**
     * Clears the locks on the nodes under each "pathes" entry, all or nothing. Nodes that are
     * unlocked or held by `id` can be released, and any node held by someone else blocks the whole
     * release.
     */
    private static void release_lock(HttpServletRequest req, HttpServletResponse res, String id) throws Exception {

        Env env = FRContext.getCurrentEnv();
        List files = new ArrayList();
        // 获取远程文件树
        String parameter = WebUtils.getHTTPRequestParameter(req, "pathes");
        // jsonArray format of pathes string.
        JSONArray array = new JSONArray(parameter);
        for (int i = 0, len = array.length(); i < len; i++) {
            files.addAll(Arrays.asList(env.listFile(array.getString(i))));
        }

        synchronized (FILE_LOCK) {
            boolean canunlock = true;

            // 是否能解锁
            for (int i = 0, size = files.size(); i < size; i++) {
                FileNode node = (FileNode)files.get(i);

                String lockOwner = users.getLockOwner(node.getEnvPath());

                if (lockOwner != null && !ComparatorUtils.equals(lockOwner, id)) {
                    canunlock = false;
                    break;
                }
            }

            JSONObject header = new JSONObject();

            if (canunlock) {
                // 解锁
                for (int i = 0, size = files.size(); i < size; i++) {
                    // Passing a null owner makes `setLockOwner` unlock the path and then find no
                    // user, so the path ends up unlocked.
                    users.setLockOwner(((FileNode)files.get(i)).getEnvPath(), null);
                }

                header.put("res", "success.");
            } else {
                header.put("exp", "some file is locked by others.");
            }

            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print(header.toString());
            writer.flush();
            writer.close();
        }

    }

    /**
     * Writes "true" or "false" for whether a template exists at "report_path".
     */
    private static void is_report_exist(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String filePath = WebUtils.getHTTPRequestParameter(req, "report_path");
        checkEnvPath(filePath);
        boolean exist = FRContext.getCurrentEnv().isTemplateExist(filePath);
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        writer.print(exist);
        writer.flush();
        writer.close();
    }

    // 读取一个报表.
    private static void read_report(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Reads the template at "report_path" and sends it to the client in zipped template form.
        // This is the same format `save_report` reads back.
        String filePath = WebUtils.getHTTPRequestParameter(req, "report_path");
        checkEnvPath(filePath);
        TemplateWorkBook wb = FRContext.getCurrentEnv().readTemplate(filePath);
        ZipTemplateExporter exporter = new ZipTemplateExporter();
        OutputStream out = res.getOutputStream();
        exporter.export(out, wb);
        out.flush();
        out.close();
    }

    // 保存一个报表.
    private static void save_report(HttpServletRequest req, HttpServletResponse res, String id)
            throws Exception {
        // The ".." check runs before the lock is taken, so a rejected path never waits on
        // `FILE_LOCK`.
        String filePath = WebUtils.getHTTPRequestParameter(req, "report_path");
        checkEnvPath(filePath);

        synchronized (FILE_LOCK) {
            // Template locks are keyed by the path under "reportlets/", so the path in a lock
            // request must use that prefix to match. When the file is locked by someone else,
            // `FILE_LOCKED` has already been written and the method returns without saving.
            if (!is_file_writable(res, "reportlets/" + filePath, id)) {
                return;
            }

            // The privilege check with argument 3 applies only when the template already exists,
            // so a new template can be created without it. On failure the `NO_SUCH_AUTHORITY`
            // exception reaches the dispatcher, which returns its message as the error text.
            if (FRContext.getCurrentEnv().isTemplateExist(filePath)) {
                if (!FRContext.getPrivilegeManager().getControl().access(users.getAuthentication(id), filePath,
                        3)) {
                    throw new EnvException(NO_SUCH_AUTHORITY);
                }
            }

            InputStream in = req.getInputStream();

            // The body is read and written while still holding `FILE_LOCK`, so no other lock
            // change or save can run during the write.
            WorkBook wb = new ZipTemplateImporter().generateTemplate(in);
            FRContext.getCurrentEnv().writeTemplate(wb, filePath);
        }
    }

    // 读取resource.xml文件
    public static void read_resource(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Streams a resource file's raw bytes, or writes the text `NO_SUCH_RESOURCE` when the
        // environment returns no stream. This works like `file_inputstream`.
        String resourcePath = WebUtils.getHTTPRequestParameter(req, "resource");
        checkEnvPath(resourcePath);
        InputStream in = FRContext.getCurrentEnv().readResource(resourcePath);
        OutputStream out = null;
        try {
            out = res.getOutputStream();
            if (in == null) {
                PrintWriter writer = WebUtils.createPrintWriter(res);
                writer.print(NO_SUCH_RESOURCE);
                writer.flush();
                writer.close();
            } else {
                Utils.copyBinaryTo(in, out);
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    // 保存resource.xml文件
    private static void save_resource(HttpServletRequest req, HttpServletResponse res, String id)
            throws Exception {
        // Replaces one server configuration file from the request body and the matching live
        // manager object. The resource lock is keyed by "resources/" joined with the name.
        String resourcePath = WebUtils.getHTTPRequestParameter(req, "resource");

        synchronized (FILE_LOCK) {
            if (!is_file_writable(res, BaseCoreUtils.pathJoin(new String[]{"resources", resourcePath}), id)) {
                return;
            }

            InputStream in = req.getInputStream();
            Env env = FRContext.getCurrentEnv();

            XMLFileManager writeXMLFM = null;

            // The resource name is compared with each manager's `fileName()` in turn. The first
            // match parses the body into a new manager, installs it in `FRContext` for the whole
            // server, and then writes it.
            if (FRContext.getDatasourceManager().fileName().equals(resourcePath)) {
                DatasourceManager dm = new DatasourceManager();
                XMLTools.readInputStreamXML(dm, in);
                FRContext.setDatasourceManager(dm);

                writeXMLFM = dm;

            } else if (FRContext.getWidgetManager().fileName().equals(resourcePath)) {
                WidgetManager fm = new WidgetManager();
                XMLTools.readInputStreamXML(fm, in);
                FRContext.setWidgetManager(fm);

                writeXMLFM = fm;
            } else if (FRContext.getFaceManager().fileName().equals(resourcePath)) {
                FaceManager fm = new FaceManager();
                XMLTools.readInputStreamXML(fm, in);
                FRContext.setFaceManager(fm);

                writeXMLFM = fm;

            } else if (FRContext.getFunctionManager().fileName().equals(resourcePath)) {
                FunctionManager fm = new FunctionManager();
                XMLTools.readInputStreamXML(fm, in);
                FRContext.setFunctionManager(fm);

                writeXMLFM = fm;

            } else if (FRContext.getConfigManager().fileName().equals(resourcePath)) {
                ConfigManager cm = new ConfigManager();
                XMLTools.readInputStreamXML(cm, in);
                FRContext.setConfigManager(cm);

                writeXMLFM = cm;
            } else if(FRContext.getCacheManager().fileName().equals(resourcePath)){
            	CacheManager cm = new CacheManager();
            	XMLTools.readInputStreamXML(cm, in);
            	FRContext.setCacheManager(cm);
            	
            	writeXMLFM = cm;
            } else {
                // A name that matches no manager only logs a warning. The body is never read,
                // nothing is written, and the client gets no error.
                FRContext.getLogger().log(Level.WARNING,"The XMLFileManager for resource :" + resourcePath + " may not exist!");
            }

            // The file is written only after the new manager is installed, so the running server
            // switches to the new settings before the file changes.
            if (writeXMLFM != null)
                env.writeResource(writeXMLFM);
        }
    }

    // 这个类持有用户的文件锁管理
    private static class UserEnv {
        /**
         * Session id to user entry. A user name that signs in twice keeps two ids here, each
         * pointing to its own entry.
         */
        private final Map id_user_map = new HashMap();
        /**
         * User name to the user's latest entry. `setLockOwner` and `getAuthentication` look users
         * up here, so they see only the latest sign-in.
         */
        private final Map userName_user_map = new HashMap();
        /**
         * Lock table keyed by path with backslashes turned into slashes, so "a\b.cpt" and
         * "a/b.cpt" name the same lock. Each path has at most one owner.
         */
        private final Map lockingFiles = new HashMap();

        /**
         * Looks up by user name, which is what `save_report` passes. It returns null for an
         * unknown name or a user signed in without privileges.
         */
        private Authentication getAuthentication(String userName) {
            UserInfo user = (UserInfo)userName_user_map.get(userName);
            return user == null ? null : user.authentication;
        }

        /**
         * Only updates a user already registered, so `createUserID` must call `regUserName` first.
         */
        private void setAuthentication(String userName, Authentication authentication) {
            UserInfo user = (UserInfo)userName_user_map.get(userName);
            if (user != null) {
                user.authentication = authentication;
            }
        }

        /**
         * Gives `filename` to `userName`. Any earlier owner loses the path first. An unknown or
         * null name therefore just clears the lock, which is how `release_lock` unlocks.
         */
        public void setLockOwner(String filename, String userName) {
            if (filename == null) {
                return;
            }

            unlockFile(filename);

            UserInfo user = (UserInfo)userName_user_map.get(userName);
            if (user == null) {
                return;
            }

            // Paths are normalized so that the table key and the entry in the owner's own list are
            // the same string, which `unlockFile` later relies on.
            filename = filename.replaceAll("\\\\", "/");
            lockingFiles.put(filename, user);
            user.lockFile(filename);
        }

        /**
         * Removes the path from both the lock table and its owner's list. Unlocked paths are
         * ignored.
         */
        public void unlockFile(String filename) {
            if (filename == null) {
                return;
            }

            filename = filename.replaceAll("\\\\", "/");
            UserInfo user = (UserInfo)lockingFiles.get(filename);
            if (user != null) {
                user.unlockFile(filename);
                lockingFiles.remove(filename);
            }
        }

        /**
         * Returns the owner's user name, not a session id, so lock checks compare user names.
         */
        public String getLockOwner(String filename) {
            if (filename == null) {
                return null;
            }

            filename = filename.replaceAll("\\\\", "/");
            UserInfo user = (UserInfo)lockingFiles.get(filename);
            return user == null ? null : user.userName;
        }

        /**
         * Resolves a session id to a user name. This is the lookup behind `is_userID_invalid` and
         * the session check.
         */
        public String getUserName(String id) {
            if (id == null) {
                return null;
            }

            UserInfo user = (UserInfo)id_user_map.get(id);
            return user == null ? null : user.userName;
        }

        /**
         * Creates a fresh entry with no locks and maps both the id and the name to it, replacing
         * any earlier entry under that name. Null arguments register nothing.
         */
        public void regUserName(String username, String id) {
            if (username == null || id == null) {
                return;
            }
            UserInfo user = new UserInfo(username);
            id_user_map.put(id, user);
            userName_user_map.put(username, user);
        }

        // 以id为参数移除用户，在此移除所有他持有的锁。
        public boolean unRegUserID(String id) {
            // A null or unknown id counts as already signed out, so the call still returns true.
            if (id == null) {
                return true;
            }

            UserInfo user = (UserInfo)id_user_map.get(id);

            if (user == null) {
                return true;
            }

            // The owner's lock list is copied first, because `unlockFile` removes entries from
            // that same list during the loop.
            String[] files = (String[])user.locks.toArray(new String[user.locks.size()]);
            for (int i = 0; i < files.length; i++) {
                unlockFile(files[i]);
            }

            // The name mapping is removed even when it points to a newer entry from a later
            // sign-in of the same user.
            id_user_map.remove(id);
            userName_user_map.remove(user.userName);

            return true;
        }

        /**
         * True when a user entry is registered under `username`.
         */
        public boolean isUserRegistrated(String username) {
            return userName_user_map.get(username) != null;
        }
    }

    /**
     * One signed-in user: the name, the paths this user locks, and the authentication stored at
     * sign-in, which stays null when privileges are off.
     */
    private static class UserInfo {
        private String userName;
        /**
         * Starts as the shared immutable empty list, which `lockFile` replaces with a real list on
         * the first lock. Removing from the empty list finds nothing and changes nothing.
         */
        private List locks = Collections.EMPTY_LIST;
        private Authentication authentication;

        UserInfo(String userName) {
            this.userName = userName;
        }

        public void lockFile(String filename) {
            // The identity check detects the shared placeholder, so every user gets its own list.
            if (locks == Collections.EMPTY_LIST) {
                locks = new ArrayList();
            }
            locks.add(filename);
        }

        public void unlockFile(String filename) {
            locks.remove(filename);
        }
    }

	/**
	 * The single monitor for lock reads and changes in `list_file`, `get_lock` and `release_lock`,
	 * and for the check-then-write steps in `save_report` and `save_resource`.
	 */
	private static final Object FILE_LOCK = new Object();
	private static final String ENTER = "\n";

	private static final String COLON = ":";
}
