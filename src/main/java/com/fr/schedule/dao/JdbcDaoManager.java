/*
 * Stores and reads registered schedule and entry classes in the schedule database by passing SQL
 * built by each class's ObjectMapper to a JdbcTemplate on one DatabaseConnection. Every public
 * data method first checks that the class is registered in the static mapping. Inserts read back a
 * generated id and write it into the object's private id field, and saveOrUpdate uses the sign of
 * that field to choose insert or update. Read and delete methods wrap any exception in a
 * RuntimeException.
 */
package com.fr.schedule.dao;

import com.fr.base.FRContext;
import com.fr.base.ReflectionUtils;
import com.fr.base.StringUtils;
import com.fr.base.dao.JdbcTemplate;
import com.fr.base.dao.ResultSetExtractor;
import com.fr.base.file.DatasourceManager;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.trigger.CalendarITrigger;
import com.fr.schedule.trigger.OnceITrigger;
import com.fr.schedule.trigger.SimpleITrigger;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.platform.entry.FolderEntry;
import com.fr.web.platform.entry.ReportletEntry;
import com.fr.web.platform.entry.URLEntry;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * 操作数据库的一些封装
 * 
 */
public class JdbcDaoManager {
	/**
	 * Shared by all instances and filled once when the class loads; the key is the exact class, so
	 * a subclass of a registered type is not found here.
	 */
	private static Map MAPPING = new HashMap();
	
	static {
		MAPPING.put(FolderEntry.class, FolderEntry.OBJECT_MAPPER);
		MAPPING.put(FileEntry.class, FileEntry.OBJECT_MAPPER);
		MAPPING.put(ReportletEntry.class, ReportletEntry.OBJECT_MAPPER);
		MAPPING.put(URLEntry.class, URLEntry.OBJECT_MAPPER);
		MAPPING.put(ScheduleTask.class, ScheduleTask.OBJECT_MAPPER);
		MAPPING.put(ScheduledOutput.class, ScheduledOutput.OBJECT_MAPPER);
		MAPPING.put(EmailNotification.class, EmailNotification.OBJECT_MAPPER);
		MAPPING.put(OnceITrigger.class, OnceITrigger.OBJECT_MAPPER);
		MAPPING.put(SimpleITrigger.class, SimpleITrigger.OBJECT_MAPPER);
		MAPPING.put(CalendarITrigger.class, CalendarITrigger.OBJECT_MAPPER);
	}
	
	private DatabaseConnection databaseConnection;
	
	/**
	 * 构造
	 */
	public JdbcDaoManager() {
		DatasourceManager manager = FRContext.getDatasourceManager();
		// With no schedule datasource name configured, the constructor logs and returns, leaving
		// databaseConnection null until setDatabaseConnection is called.
		if (StringUtils.isEmpty(manager.getScheduleDatasource())) {
			FRContext.getLogger().log(Level.WARNING,"Can't found the schedule database!"); //$NON-NLS-0$
			return;
		}
		
		this.databaseConnection = (DatabaseConnection)manager.getConnection(manager.getScheduleDatasource());
	}
	
	/**
	 * 构造
	 * @param	数据库连接
	 */
	public JdbcDaoManager(JDBCDatabaseConnection databaseConnection) {
		this.databaseConnection = databaseConnection;
	}
	
	/**
	 * 保存某对象对应的所有属性在数据库的信息, 注意Object对应表必须已建了 
	 * @param	对象
	 * @return	操作是否成功
	 */
	
	public boolean save(Object o) {
		Class clz = o.getClass();
		assertIsInMapping(clz);
		// Oracle detection runs on every save, because the mapper builds a different insert
		// statement for Oracle.
		boolean isOracle = isOracleDatabaseConnection();
		// The value execute returns here is taken as the new row's id and must be a Number.
		Number id = (Number)new JdbcTemplate(databaseConnection)
								.execute(getObjectMapper(clz).createInsert(o, isOracle), true);
		// The id is stored through reflection into a private field named id, and the method's
		// result is the result of that write.
		return ReflectionUtils.setPrivateFieldValue(o, "id", new Long(id.longValue()));
	}
	
	/**
	 * 有则更新, 木有则插入
	 * @param	对象
	 * @return	操作是否成功
	 */
	public boolean saveOrUpdate(Object o) {
		// The object must have a private field id holding a Number; a null value makes longValue
		// throw.
		Number id = (Number)ReflectionUtils.getPrivateFieldValue(o, "id");
		// A negative id means the object has not been stored yet, so id -1 inserts while 0 or 5
		// updates.
		if (id.longValue() < 0) {
			return save(o);
		} else {
			return update(o);
		}
	}
	
	/**
	 * 更新本对象管理的属性在数据库上更新信息
	 * @param	需要更新的对象
	 * @return	操作是否成功
	 */
	public boolean update(Object o) {
		Class clz = o.getClass();
		assertIsInMapping(clz);
		return new JdbcTemplate(databaseConnection)
						.execute(getObjectMapper(clz).createUpdate(o));
	}
	
	/**
	 * 获取对象
	 * @param	对象的类型
	 * @param	get根据生成的id来自
	 * @return	获取的对象
	 */
	public Object load(final Class clz, final long id) {
		assertIsInMapping(clz);
		
		final ObjectMapper objectMapper = getObjectMapper(clz);
		Object object = null;
		
		try {
			object = new JdbcTemplate(databaseConnection)
							.query(objectMapper.createLoadSQL(id), new ResultSetExtractor() {

								// Only the first row is mapped; with no matching row load returns
								// null.
								public Object extractData(ResultSet rs) throws SQLException, Exception {
									if (rs.next()) {
										return objectMapper.extractResultSet(rs, clz);
									}
									
									return null;
								}
				
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return object;
	}
	
	/**
	 * Returns every row the mapper's field-value query matches, in result-set order, or an empty
	 * list when none match.
	 */
	public List listByFieldValue(final Class clz, final String fieldName , final Object fieldValue ) {
		assertIsInMapping(clz);
		
		final ObjectMapper objectMapper = getObjectMapper(clz);
		List listEntry = new ArrayList();
		
		try {
			listEntry = (List)new JdbcTemplate(databaseConnection)
							.query(objectMapper.createSQLByFiledValue(fieldName, fieldValue), new ResultSetExtractor() {
				
								public Object extractData(ResultSet rs) throws SQLException, Exception {
									List result = new ArrayList();
									
									while (rs.next()) {
										result.add(objectMapper.extractResultSet(rs, clz));
									}
									
									return result;
								}
				
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return listEntry;
		
	}

	/**
	 * 列出所有对象
	 * @param	对象的类型
	 * @return	对象列表
	 */
	public List list(final Class clz) {
		assertIsInMapping(clz);
		
		final ObjectMapper objectMapper = getObjectMapper(clz);
		List listEntry = new ArrayList();
		
		try {
			listEntry = (List)new JdbcTemplate(databaseConnection)
							.query(objectMapper.createSelectAllSQL(), new ResultSetExtractor() {
				
								public Object extractData(ResultSet rs) throws SQLException, Exception {
									List result = new ArrayList();
									
									while (rs.next()) {
										result.add(objectMapper.extractResultSet(rs, clz));
									}
									
									return result;
								}
				
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return listEntry;
	}
	
	/**
	 * 根据Id删除对象
	 * @param	对象的类型
	 * @param	删除根据生成的id来的
	 */
	public void deleteById(Class clz, long id) {
		assertIsInMapping(clz);
		
		ObjectMapper objectMapper = getObjectMapper(clz);
		try {
			new JdbcTemplate(databaseConnection).execute(objectMapper.createDeleteByIdSQL(id));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 删除对象
	 * @param	对象的类型
	 */
	public void delete(Class clz) {
		assertIsInMapping(clz);
		
		ObjectMapper objectMapper = getObjectMapper(clz);
		try {
			// Runs the mapper's delete-all statement for the class, not a delete of a single
			// object.
			new JdbcTemplate(databaseConnection).execute(objectMapper.createDeleteAllSQL());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public void delete(Object o) {
		assertIsInMapping(o.getClass());
		
		ObjectMapper objectMapper = getObjectMapper(o.getClass());
		try {
			// The mapper builds the delete statement from the object itself.
			new JdbcTemplate(databaseConnection).execute(objectMapper.deleteByObject(o));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static ObjectMapper getObjectMapper(Class clz) {
		return (ObjectMapper)MAPPING.get(clz);
	}
	
	/**
	 * 设置数据库连接
	 * @param	数据库连接
	 */
	public void setDatabaseConnection(DatabaseConnection databaseConnection) {
		this.databaseConnection = databaseConnection;
	}
	
	/**
	 * 获取数据库连接
	 * @return	数据库连接
	 */
	public DatabaseConnection getDatabaseConnection() {
		return this.databaseConnection;
	}
	
	/**
	 * 是否在映射中
	 * @param	对象的类型
	 */
	private static void assertIsInMapping(Class clz) {
		// All public data methods call this first, so an unregistered class fails before any SQL
		// is built.
		if (!MAPPING.containsKey(clz)) {
			throw new RuntimeException(clz + " doesn't exists in mapping");
		}
	}

	private boolean isOracleDatabaseConnection() {
		// For a plain JDBC connection the driver class name decides, e.g.
		// oracle.jdbc.driver.OracleDriver ends with OracleDriver and gives true, while a null
		// driver gives false.
		if (databaseConnection instanceof JDBCDatabaseConnection) {
			String driver = ((JDBCDatabaseConnection)databaseConnection).getDriver();
			
			if (driver != null && driver.endsWith("OracleDriver")) { //$NON-NLS-0$
				return true;
			}
			
			return false;
		} else {
			Connection conn = null;
			
			try {
				// Other connection types must open a real connection so the dialect factory can
				// inspect it; any exception while connecting or inspecting leads to the final
				// return false.
				conn = databaseConnection.createConnection();
				if (DialectFactory.generateDialect(conn) instanceof OracleDialect) {
					return true;
				}
			} catch (Exception e) {
				
			} finally {
				// The probe connection is closed in finally on both the success and failure paths.
				if (conn != null) {
					try {
						conn.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
			
			return false;
		}
	}
}
