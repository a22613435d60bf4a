package com.fr.base.file;

import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.base.cache.CacheEventAdapter;
import com.fr.base.cache.CacheException;
import com.fr.base.cache.FRCache;
import com.fr.base.cache.Unity;
import com.fr.base.cache.config.CacheConfiguration;
import com.fr.base.cache.store.MemoryStore;
import com.fr.base.cache.store.Status;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.TableDataAdapter;
import com.fr.report.io.xml.SynchronizedVersion;
import com.fr.util.Consts;
import com.fr.util.Utils;

import java.io.File;
import java.util.logging.Level;

/**
 * CacheManager manages the data cache and the report page cache.
 * The DatabaseConnection and query determine the cached content.
 * The content is TableData. There is no custom logic for the cached objects.
 * It is just a reuse
 */
public class CacheManager extends XMLFileManager {
	/**
	 * the cache key for database
	 */
	private interface PoolKey{
	}
	/**
	 * Cache key for query results: two keys match only when both the connection and the query text
	 * are equal, so the same SQL on another connection gets its own entry.
	 */
	private static class DBKey implements PoolKey {
		private DatabaseConnection database;
		private String query;

		public DBKey(DatabaseConnection database, String query) {
			this.database = database;
			this.query = query;
		}

		/**
		 * hash code based on the database and the query.
		 * @return the combined hash code.
		 */
		public int hashCode() {
			// Both fields must be non-null; a null connection or query throws here when the key is
			// hashed on lookup or put.
			return database.hashCode() + query.hashCode();
		}

		/**
		 * equality based on the database and the query.
		 *
		 * @param obj The other object
		 * @return true if both database and query are equal.
		 */
		public boolean equals(Object obj) {
			if (!(obj instanceof DBKey)) {
				return false;
			}

			DBKey key = (DBKey) obj;
			// Kept consistent with hashCode: equal keys always have equal component hashes, so
			// their sums are equal too.
			return database.equals(key.database) && query.equals(key.query);
		}
	}

	private File cacheDirectory = null;
	/**
	 * the max memory size for cache, default value is 4M.
	 */
	private int maxMemSize = 4 * 1024 * 1024;
	/**
	 * the configuration for data cache
	 */
	private CacheConfiguration dbConfig;
	/**
	 * the configuration for report page cache
	 */
	private CacheConfiguration cptConfig;
	/**
	 * the shutdown hook thread
	 */
	Thread shutdownHook;
	/**
	 * the cache status
	 */
	Status status;
	/**
	 *	the underlying data cache
	 */
	private FRCache db_cache;
	/**
	 * the underlying report page cache
	 */
	private FRCache cpt_cache;
	
	private boolean alwaysReloadTpl;

	/**
	 * if is always reload the template file
	 * @return true if always reload the template file
	 */
	public boolean isAlwaysReloadTpl() {
		return alwaysReloadTpl;
	}
	
	/**
	 * CacheManager
	 */
	public CacheManager() {
		dbConfig = new CacheConfiguration();
		cptConfig = new CacheConfiguration();
		//the default value is true
		alwaysReloadTpl = true;
		
		this.status = Status.STATUS_UNINITIALISED;
		// Status is set alive before the hook and caches are built, so a shutdown triggered during
		// construction is not skipped as already shut down.
		this.status = Status.STATUS_ALIVE;
		addShutdownHookIfRequired();

		// Both caches are built from the configurations created above; configurations read later
		// from XML through setDbConfig or setCptConfig do not rebuild these caches.
		db_cache = createDBCache();
		cpt_cache = createCptCache();
   }

	public String fileName() {
		return "cache.xml";
	}

	/**
	 * get cached TableData
	 *
	 * @param databaseConnection  Database connection
	 * @param query value from the query
	 * @param cacheMaxSize   size of cache 
	 * @return Table date; either from cache or by iterating the query.
	 */
	public synchronized TableDataAdapter get(DatabaseConnection databaseConnection, final String query, long cacheMaxSize) {
		// Lookup and insert run under this method's lock, so two callers asking for the same
		// connection and query never both create an adapter.
		TableDataAdapter tableDataAdapter = (TableDataAdapter) db_cache.getObject(new DBKey(databaseConnection, query));

		if (tableDataAdapter == null) {
			//create the adapter
			tableDataAdapter = DBTableData.createCacheableAdapter(databaseConnection, query, 0, cacheMaxSize);
			//cache data
			db_cache.put(new DBKey(databaseConnection, query), tableDataAdapter);
		}

		return tableDataAdapter;
	}

	/**
	 * get report page cache directory
	 *
	 * @return cache directory
	 */
	public File getCacheDirectory() {
		if (cacheDirectory == null) {
			// Created on first use under the environment home; later calls reuse this File even if
			// the environment home changes.
			cacheDirectory = new File(Consts.getEnvHome(), "cache");
			Utils.mkdirs(cacheDirectory);
			// deleteOnExit only removes the directory if it is empty at JVM exit, so the cached
			// files themselves are deleted by dispose or shutdown.
			cacheDirectory.deleteOnExit();
		}

		return cacheDirectory;
	}
	
	/**
	 * Returns the max memory size for the cache. The default
	 * value is 4M.
	 *
	 * @return Returns the maxMemSize.
	 */
	public int getMaxMemSize() {
		return maxMemSize;
	}

	/**
	 * Sets the max memory size for the cache. The default
	 * value is 4M.
	 *
	 * @param maxMemSize The maxMemSize to set.
	 */
	public void setMaxMemSize(int maxMemSize) {
		this.maxMemSize = maxMemSize;
	}

	public CacheConfiguration getDbConfig() {
		return this.dbConfig;
	}

	public void setDbConfig(CacheConfiguration config) {
		this.dbConfig = config;
	}

	public CacheConfiguration getCptConfig() {
		return this.cptConfig;
	}

	public void setCptConfig(CacheConfiguration config) {
		this.cptConfig = config;
	}
	
	public void setAlwaysReloadTpl(boolean alwaysReloadTpl) {
		this.alwaysReloadTpl = alwaysReloadTpl;
	}

	/**
	 * Create db cache
	 *
	 * @return the data cache.
	 */
	public FRCache createDBCache() {
		FRCache db_cache = new FRCache(dbConfig);
		db_cache.getCacheEventNotificationService()
				  .registerListener(new CacheEventAdapter() {
				  // Removed and expired adapters are destroyed so their resources are released as
				  // soon as they leave the cache; a failure is rethrown as CacheException.
				  public void notifyElementRemoved(FRCache cache, Unity element) throws CacheException {
					  TableDataAdapter adapter = (TableDataAdapter) element.getObjectValue();
					try {
						adapter.tryDestroy();
					} catch (Exception e) {
						throw new CacheException(e.getMessage(), e);
					}
				}

				public void notifyElementExpired(FRCache cache, Unity element) {
					TableDataAdapter adapter = (TableDataAdapter) element.getObjectValue();
					try {						
						adapter.tryDestroy();
					} catch (Exception e) {
						throw new CacheException(e.getMessage(), e);
					}
				}

				public void dispose() {
					// On dispose, every adapter still in memory is destroyed; the first failing
					// adapter aborts the loop and leaves the rest undestroyed.
					MemoryStore store = db_cache.getStore();
					Object[] keys = store.getKeyArray();

					for (int i = 0; i < keys.length; i++) {
						Unity element = (Unity) store.get(keys[i]);
						TableDataAdapter adapter = (TableDataAdapter) element.getObjectValue();
						try {
							adapter.tryDestroy();
						} catch (Exception e) {
							throw new CacheException(e.getMessage(), e);
						}
					}
				}
			  });
		
		return db_cache;
	}

	/**
	 * Create cache
	 *
	 * @return the result cache.
	 */
	public FRCache createCptCache() {
		// These settings overwrite whatever the page configuration held, including values later
		// read from XML for the next cache built from it.
		cptConfig.setMemoryStoreEvictionPolicy("DISK_CPT");
		cptConfig.setMaxElementsOnDisk(100);
		FRCache cpt_cache = new FRCache(cptConfig);

		cpt_cache.getCacheEventNotificationService()
				 .registerListener(new CacheEventAdapter() {
				 public void dispose() {
					 // Only a directory that was actually created through getCacheDirectory is
					 // deleted.
					 if (cacheDirectory != null) {
						 Utils.deleteFile(cacheDirectory);
					 }
				 }
			});

		return cpt_cache;
	}
	
	public void readXML(XMLableReader reader) {
		if(reader.isChildNode()){
			String tagName = reader.getTagName();
			if (tagName.equals("XMLVersion")) {
				String version = reader.getElementValue();
				if (version != null) {
					SynchronizedVersion.getSynchronizedVersion(Thread.currentThread()).setXmlVersionByString(version);
				}
			} else if ("Basic".equals(tagName)) {
				String maxMemSizeAttr = reader.getAttr("maxMemSize");
				if (maxMemSizeAttr != null) {
					// A non-numeric value makes parseInt throw NumberFormatException and stops
					// reading this element.
					this.setMaxMemSize(Integer.parseInt(maxMemSizeAttr));
				}
			} else if ("DBConfig".equals(tagName)) {
				// The getter and setter allow a null configuration, so a fresh one is created
				// instead of reading into null.
				if (dbConfig == null) {
					CacheConfiguration config = new CacheConfiguration();
					reader.readXMLObject(config);
					this.setDbConfig(config);
				} else {
					reader.readXMLObject(this.getDbConfig());
				}
			} else if("AlwaysReloadTpl".equals(tagName)){
				this.setAlwaysReloadTpl(Boolean.valueOf(reader.getElementValue()));
			} else if ("CPTConfig".equals(tagName)) {
				if (getCptConfig() == null) {
					CacheConfiguration config = new CacheConfiguration();
					reader.readXMLObject(config);
					this.setCptConfig(config);
				} else {
					reader.readXMLObject(this.getCptConfig());
				}
			} 
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("CacheParameters");
		writer.startTAG("Basic").attr("maxMemSize", this.getMaxMemSize())
				.end();
		
		if(dbConfig != null){
			writer.startTAG("DBConfig");
			dbConfig.writeXML(writer);
			writer.end();
		}
		
		if(cptConfig != null){
			writer.startTAG("CPTConfig");
			cptConfig.writeXML(writer);
			writer.end();
		}
		
		writer.startTAG("AlwaysReloadTpl").textNode(String.valueOf(this.isAlwaysReloadTpl())).end();
		
		writer.end();
	}
	
	private void addShutdownHookIfRequired() {
		// The condition is constant false, so the hook is always registered.
		if (false) return;

		CacheManagerShutdownHook hook = new CacheManagerShutdownHook(this);

		Runtime.getRuntime().addShutdownHook(hook);
		this.shutdownHook = hook;
	}

	private void removeShutdownHook() {
		if (shutdownHook != null) {
			try {
				Runtime.getRuntime()
					   .removeShutdownHook(shutdownHook);
			} catch (IllegalStateException e) {
				// The JVM refuses to remove hooks once shutdown has begun; this is logged and the
				// field is still cleared.
				FRContext.getLogger().log(Level.WARNING, "IllegalStateException due to attempt to remove a shutdownhook while the VM is actually shutting down.", e);
			}

			shutdownHook = null;
		}
	}

	static Class cacheManagerClass;

	/**
	 * Clears resources used by the cache manager: disposes the data cache,
	 * deletes the cache directory and removes the shutdown hook.
	 */
	public void shutdown() {
			// Locks on the Class object, which is resolved once and cached, so all instances share
			// one lock and shutdown runs at most once per instance.
			synchronized (cacheManagerClass == null
						  ? (cacheManagerClass = classForName("com.fr.base.file.CacheManager"))
						  : cacheManagerClass) {
				// Repeated calls, including the shutdown hook after an explicit shutdown, return
				// here without disposing twice.
				if (status.equals(Status.STATUS_SHUTDOWN)) {
					return;
				}
				
				if (db_cache != null) {
					db_cache.dispose();
				}
				
				// clean the directory
				Utils.deleteFile(cacheDirectory);

				// Marked shut down before the hook is removed, so a hook already running sees the
				// new status.
				status = Status.STATUS_SHUTDOWN;
				removeShutdownHook();
			}		
	}
	
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Converts the checked exception into an Error so the lock expression above needs no
			// try block.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
