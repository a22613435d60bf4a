package com.fr.base;

import com.fr.base.dav.Env;
import com.fr.base.file.CacheManager;
import com.fr.base.file.ConfigManager;
import com.fr.base.file.DatasourceManager;
import com.fr.base.file.FaceManager;
import com.fr.base.file.FunctionManager;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DatabaseConnection;
import com.fr.privilege.manager.PrivilegeManager;
import com.fr.report.web.ui.WidgetManager;
import com.fr.web.cluster.ClusterConfigManager;
import com.fr.web.platform.ModuleManager;
import com.fr.web.platform.PlatformManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The context every part shares: the logger, the current Env, the locale, the default values
 * and the managers. A manager is read from its file among the resources of the current Env the
 * first time it is asked for; without an Env, or without the file, it keeps its defaults.
 * Setting another Env drops the managers read so far, so they are read again from the new one.
 */
public class FRContext {
	private static final Logger logger = Logger.getLogger("com.fr");

	private static Env currentEnv = null;

	private static DefaultValues defaultValues = new DefaultValues();

	private static ConfigManager configManager = null;
	private static DatasourceManager datasourceManager = null;
	private static CacheManager cacheManager = null;
	private static WidgetManager widgetManager = null;
	private static FunctionManager functionManager = null;
	private static FaceManager faceManager = null;
	private static PrivilegeManager privilegeManager = null;
	private static PlatformManager platformManager = null;
	private static ClusterConfigManager clusterConfigManager = null;
	private static ModuleManager moduleManager = null;

	private FRContext() {
	}

	public static Logger getLogger() {
		return logger;
	}

	/**
	 * @return the current Env, null when none is set.
	 */
	public static synchronized Env getCurrentEnv() {
		return currentEnv;
	}

	public static synchronized void setCurrentEnv(Env env) {
		currentEnv = env;
		configManager = null;
		datasourceManager = null;
		setCacheManager(null);
		widgetManager = null;
		functionManager = null;
		faceManager = null;
		privilegeManager = null;
		platformManager = null;
		clusterConfigManager = null;
		moduleManager = null;
	}

	/**
	 * The locale of the server language set in config.xml (1 simplified Chinese, 2 English,
	 * 3 Japanese, 4 traditional Chinese); 0, or a config not read yet, gives the JVM's locale.
	 */
	public static Locale getLocale() {
		ConfigManager cm = configManager;
		if (cm != null) {
			switch (cm.getServerLanguage()) {
				case 1:
					return Locale.SIMPLIFIED_CHINESE;
				case 2:
					return Locale.ENGLISH;
				case 3:
					return Locale.JAPANESE;
				case 4:
					return Locale.TRADITIONAL_CHINESE;
				default:
					break;
			}
		}
		return Locale.getDefault();
	}

	public static DefaultValues getDefaultValues() {
		return defaultValues;
	}

	/**
	 * Reads the manager from its file in the current Env. A missing file keeps the defaults; any
	 * other failure is logged and keeps what was read so far. The getters keep the manager before
	 * it is read, so a read that asks for the same manager gets it instead of reading again.
	 */
	private static void readManager(XMLFileManager manager) {
		Env env = currentEnv;
		if (env == null) {
			return;
		}
		InputStream in = null;
		try {
			in = env.readResource(manager.fileName());
			if (in != null) {
				XMLTools.readInputStreamXML(manager, in);
			}
		} catch (FileNotFoundException e) {
			logger.log(Level.INFO, "No " + manager.fileName() + " in " + env.getPath() + ", the defaults are used.");
		} catch (Exception e) {
			logger.log(Level.WARNING, "Cannot read " + manager.fileName() + ": " + e.getMessage(), e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
	}

	public static synchronized ConfigManager getConfigManager() {
		if (configManager == null) {
			configManager = new ConfigManager();
			readManager(configManager);
		}
		return configManager;
	}

	public static synchronized void setConfigManager(ConfigManager manager) {
		configManager = manager;
	}

	public static synchronized DatasourceManager getDatasourceManager() {
		if (datasourceManager == null) {
			datasourceManager = new DatasourceManager();
			readManager(datasourceManager);
		}
		return datasourceManager;
	}

	public static synchronized void setDatasourceManager(DatasourceManager manager) {
		datasourceManager = manager;
	}

	public static synchronized CacheManager getCacheManager() {
		if (cacheManager == null) {
			cacheManager = new CacheManager();
			readManager(cacheManager);
		}
		return cacheManager;
	}

	/**
	 * The manager replaced is shut down, which releases its caches and its shutdown hook.
	 */
	public static synchronized void setCacheManager(CacheManager manager) {
		if (cacheManager != null && cacheManager != manager) {
			cacheManager.shutdown();
		}
		cacheManager = manager;
	}

	public static synchronized WidgetManager getWidgetManager() {
		if (widgetManager == null) {
			widgetManager = new WidgetManager();
			readManager(widgetManager);
		}
		return widgetManager;
	}

	public static synchronized void setWidgetManager(WidgetManager manager) {
		widgetManager = manager;
	}

	public static synchronized FunctionManager getFunctionManager() {
		if (functionManager == null) {
			functionManager = new FunctionManager();
			readManager(functionManager);
		}
		return functionManager;
	}

	public static synchronized void setFunctionManager(FunctionManager manager) {
		functionManager = manager;
	}

	public static synchronized FaceManager getFaceManager() {
		if (faceManager == null) {
			faceManager = new FaceManager();
			readManager(faceManager);
		}
		return faceManager;
	}

	public static synchronized void setFaceManager(FaceManager manager) {
		faceManager = manager;
	}

	public static synchronized PrivilegeManager getPrivilegeManager() {
		if (privilegeManager == null) {
			privilegeManager = new PrivilegeManager();
			readManager(privilegeManager);
		}
		return privilegeManager;
	}

	public static synchronized PlatformManager getPlatformManager() {
		if (platformManager == null) {
			platformManager = new PlatformManager();
			readManager(platformManager);
		}
		return platformManager;
	}

	public static synchronized ClusterConfigManager getClusterConfigManager() {
		if (clusterConfigManager == null) {
			clusterConfigManager = new ClusterConfigManager();
			readManager(clusterConfigManager);
		}
		return clusterConfigManager;
	}

	public static synchronized ModuleManager getModuleManager() {
		if (moduleManager == null) {
			moduleManager = new ModuleManager();
			readManager(moduleManager);
		}
		return moduleManager;
	}

	/**
	 * The platform keeps its tables in the database of the schedule datasource.
	 *
	 * @return that database connection of the DatasourceManager, null when none is named or it
	 *         is no database connection.
	 */
	public static DatabaseConnection getPlatformConnection() {
		DatasourceManager manager = getDatasourceManager();
		String name = manager.getScheduleDatasource();
		if (StringUtils.isBlank(name)) {
			return null;
		}
		Connection connection = manager.getConnection(name);
		return connection instanceof DatabaseConnection ? (DatabaseConnection) connection : null;
	}
}
