package com.fr.util;

import java.io.File;

import com.fr.base.FRContext;
import com.fr.base.dav.Env;

/**
 * Version and application constants.
 */
public class Consts {

	public static final String APP_NAME = "Report";

	public static final String Main_Version = "6";
	public static final String Minor_Version = "5";
	public static final String VERSION = Main_Version + "." + Minor_Version;

	private Consts() {
	}

	/**
	 * The folder for the program's own working files (caches): the folder of the current Env when
	 * it is a local folder, else a folder under the user's home.
	 */
	public static String getEnvHome() {
		Env env = FRContext.getCurrentEnv();
		if (env != null && env.getPath() != null) {
			File envDir = new File(env.getPath());
			if (envDir.isDirectory()) {
				return envDir.getAbsolutePath();
			}
		}

		File home = new File(System.getProperty("user.home"), "." + APP_NAME.toLowerCase() + VERSION);
		if (!home.exists()) {
			home.mkdirs();
		}
		return home.getAbsolutePath();
	}
}
