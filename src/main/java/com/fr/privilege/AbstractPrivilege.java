/*
 * Keeps a lazily created list of Authority objects for a privilege, plus one class-wide flag that
 * is computed once when the class loads and decides whether neededAuthority reports that list or
 * an empty array. The flag is set from a JSON payload decoded from the bytes FRCoreContext
 * supplies. Callers add, count, read by index and clear authorities through the list. clone gives
 * the copy its own list of cloned authorities.
 */
package com.fr.privilege;

import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.RSADecode;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.privilege.authority.Authority;
import com.fr.util.Consts;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 具有权限的
 * 
 * 
 */
public abstract class AbstractPrivilege implements Privilege {
    /**
     * Shared by every instance; when it is false, neededAuthority returns an empty array whatever
     * has been added.
     */
    private static boolean authorityAvailable           = true;

    static {
    	byte[] priviligeBytes = FRCoreContext.getBytes();
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	try {
			RSADecode.decode(priviligeBytes, baos);
		} catch (Exception e1) { }
    	try {
			// The decoded bytes are parsed as a UTF-8 JSON object, and the flag is true only when
			// four conditions hold: deadline is later than the current time in milliseconds;
			// version equals Consts.VERSION; either deadline lies less than 31536000 * 100
			// milliseconds ahead or macaddress is one of this machine's MAC addresses; and
			// VT4FR.PRIVILIGE.support() is true.
			JSONObject jo = new JSONObject(new String(baos.toByteArray(), "UTF-8"));
			authorityAvailable = jo.getLong("deadline") > Calendar.getInstance().getTimeInMillis() &&
					jo.has("version") && ComparatorUtils.equals(Consts.VERSION, jo.getString("version")) &&
					(jo.getLong("deadline") - Calendar.getInstance().getTimeInMillis() < 31536000 * 100l || jo.has("macaddress") && BaseCoreUtils.getMacAddresses().contains(jo.getString("macaddress"))) &&
					VT4FR.PRIVILIGE.support();
		} catch (Exception e) { }
    }
    private static final long serialVersionUID = -4406366638087696364L;
    /**
     * Null until the first addAuthority call and set back to null by clearAuthority, so every
     * reader checks for null first.
     */
    private List authorityList         = null;

    public AbstractPrivilege() {

    }


    public Authority[] neededAuthority() {
        if (authorityAvailable) {
            // Copies the list into a new array, so callers who change the array do not change the
            // list.
            return authorityList != null ? (Authority[]) authorityList.toArray(new Authority[authorityList.size()]) : new Authority[0];
        } else {
            return new Authority[0];
        }
    }

    public void addAuthority(Authority a) {
        if (authorityList == null) {
            authorityList = new ArrayList(3);
        }
        authorityList.add(a);
    }

    public int getAuthorityCount() {
        return authorityList == null ? 0 : authorityList.size();
    }

    public Authority getAuthority(int index) {
        // An out-of-range index, including a negative one, returns null instead of throwing; with
        // two authorities, index 2 gives null.
        if (index >= 0 && index < getAuthorityCount()) {
            return (Authority) authorityList.get(index);
        }
        
        return null;
    }

    public void clearAuthority() {
        if (authorityList != null) {
            authorityList.clear();
        }
        
        authorityList = null;
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractPrivilege pri = (AbstractPrivilege) super.clone();
        // super.clone copies the field reference, so the copy's list is reset before refilling;
        // otherwise both objects would share and grow one list.
        pri.authorityList = null;
        int count = getAuthorityCount();

        for (int i = 0; i < count; i++) {
            pri.addAuthority((Authority) getAuthority(i).clone());
        }

        return pri;

    }

}
