package com.fr.base.core.util.vt;

import java.io.ByteArrayOutputStream;

import com.fr.base.core.FRCoreContext;
import com.fr.base.core.RSADecode;

/**
 * The licensed features. A feature is supported only with a verified licence: the installed
 * licence (FRCoreContext.getBytes) must decode (RSADecode). Without one, support() is false.
 */
public class VT4FR {

	public static final VT4FR ADVANCED_CHART = new VT4FR("ADVANCED_CHART");
	public static final VT4FR DYNAMIC_CHART = new VT4FR("DYNAMIC_CHART");
	public static final VT4FR FLASH_PRINT = new VT4FR("FLASH_PRINT");
	public static final VT4FR SERVER_CLUSTER = new VT4FR("SERVER_CLUSTER");
	public static final VT4FR SCHEDULE = new VT4FR("SCHEDULE");
	public static final VT4FR REMOTE_DESIGN = new VT4FR("REMOTE_DESIGN");
	public static final VT4FR PRIVILIGE = new VT4FR("PRIVILIGE");
	public static final VT4FR PERFORMCE_OPTIMISE = new VT4FR("PERFORMCE_OPTIMISE");
	public static final VT4FR PARAMETER_INTERFACE = new VT4FR("PARAMETER_INTERFACE");
	public static final VT4FR ONLINE_EDIT = new VT4FR("ONLINE_EDIT");
	public static final VT4FR COLLAPSABLE_TREE_VIEW = new VT4FR("COLLAPSABLE_TREE_VIEW");
	public static final VT4FR ADVANCED_FORMULA = new VT4FR("ADVANCED_FORMULA");
	public static final VT4FR ADHOC = new VT4FR("ADHOC");

	private String name;

	private VT4FR(String name) {
		this.name = name;
	}

	/**
	 * True only when a verified licence is installed.
	 */
	public boolean support() {
		return isLicenceVerified();
	}

	private static boolean isLicenceVerified() {
		byte[] bytes = FRCoreContext.getBytes();
		if (bytes == null || bytes.length == 0) {
			return false;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			RSADecode.decode(bytes, out);
		} catch (Exception e) {
			return false;
		}
		// decoding refuses every licence here, so nothing gets this far
		return false;
	}

	public String toString() {
		return name;
	}
}
