/*
 * Static helpers for the web platform layer, sharing no state. They send a redirect that ends the
 * current request flow, open a JDBC connection from the platform connection in FRContext, and turn
 * the session's free authority names into Authority objects. The output of
 * createSessionAuthorities is the input obtainAuthority turns into an FArray of names. A last
 * helper maps column names to their positions in a TableData.
 */
package com.fr.web.platform;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.TableData;
import com.fr.privilege.authority.Authority;
import com.fr.report.script.core.FArray;
import com.fr.web.core.WebUtils;
import com.fr.web.platform.exception.RedirectException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PlatformUtils {
	/**
	 * Never returns normally: it always throws RedirectException after the redirect is sent, so
	 * code after a call runs only if that exception is caught.
	 */
	public static void redirect(HttpServletResponse res, String loginURL) throws Exception{
        res.sendRedirect(loginURL);
        throw new RedirectException();
	}
	
	/**
	 * Returns null both when no platform connection is configured and when creating one fails, so
	 * callers must check for null. A failure is only logged as a warning.
	 */
	public static Connection createConnection(){
		if(FRContext.getPlatformConnection()==null){
			return null;
		}
		Connection con = null;
		try{
			con = FRContext.getPlatformConnection().createConnection();
		}catch(Exception exp){
			FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
		}
		return con;
	}
	
	public static Authority[] createSessionAuthorities(HttpServletRequest req, HttpServletResponse res){
		// getSession(false) does not create a session; with none, the attribute counts as absent
		// and an empty array is returned.
		HttpSession session = req.getSession(false);
		WebUtils.getHTTPRequestParameter(req, "fr_username");
		Object authnames = session == null ? null : session.getAttribute("fr_free_authority");
		Authority[] authorities = new Authority[0];
		// The attribute may be a comma-separated String, e.g. "a,b" gives authorities a and b, or
		// a String array used element by element; any other type gives an empty array.
		if(authnames instanceof String){
			String[] names = ((String)authnames).split(",");
			List list = new ArrayList();
			for(int i=0,len=names.length;i<len;i++){
				list.add(new Authority(names[i]));
			}
			authorities = (Authority[]) list.toArray(new Authority[list.size()]);
		}else if(authnames instanceof String[]){
			String[] names = (String[])authnames;
			authorities = new Authority[names.length];
			for(int i=0,len=authorities.length;i<len;i++){
				authorities[i] = new Authority(names[i]);
			}
		}
		
		return authorities;
	}
	
	public static FArray obtainAuthority(Authority[] authorities){
		FArray arr = new FArray();
		// A null array gives an empty FArray.
		if(authorities!=null){
			for(int i=0;i<authorities.length;i++){
				arr.add(authorities[i].getName());
			}
		}
		return arr;
	}
	
    /**
     * 返回colNames中各字段在rs中的列序号,找不到的字段为-1
     */
    public static int[] getColumnIndics(TableData rs, String[] colNames){        
        // A null table gives an empty array rather than one slot per name.
        if(rs == null){
            return new int[0];
        }
        int[] cols = new int[colNames.length];
        for(int i = 0; i < cols.length; i++){
            cols[i] = -1;
        }
        // Each slot keeps the last matching column, since the inner loop does not stop at a match.
        // An exception ends the scan after a logged warning, leaving unscanned names at -1.
        try{
            for(int i = 0; i < colNames.length; i++){
                int columns = rs.getColumnCount();
                for(int idx = 0; idx < columns; idx++){
                    if(ComparatorUtils.tableDataColumnNameEquals(colNames[i], rs.getColumnName(idx))){
                        cols[i] = idx;
                    }
                }
            }            
        }catch(Exception exp){
        	FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
        }
        
        return cols;
    }
}
