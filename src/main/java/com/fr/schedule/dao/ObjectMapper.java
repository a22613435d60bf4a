/*
 * Maps objects of one class onto one database table through an array of FieldMapper entries, each
 * pairing a column name, a java.sql.Types code and an object field name. Select and delete
 * statements are built as plain SQL strings, while inserts and updates are built as Insert and
 * Update objects. All of them read the object's private fields by reflection. extractResultSet
 * works the other way, writing column values into the private fields of a new instance.
 * IdFieldMapper and ValueFieldMapper entries convert values in both directions, and deleting,
 * loading and updating all pick the row by a field or column named id.
 */
package com.fr.schedule.dao;

import com.fr.base.ReflectionUtils;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Types;

/**
 * 对象的关系数据库映射
 */
public class ObjectMapper {
	/**
	 * 表名
	 */
	private String tableName;

	/**
	 * 字段数组，每个字段，包含数据库表映射字段名，表字段类型，对象字段名
	 */
	private FieldMapper[] fieldMappers;

	/**
	 * 建构函数
	 */
	public ObjectMapper(String tableName, FieldMapper[] fieldMappers) {
		// Both setters store the given references as they are, with no check or copy, so later
		// changes to the array reach every statement built afterwards.
		this.setTableName(tableName);
		this.setFieldMappers(fieldMappers);
	}

	/**
	 * 设置表名
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * 获取表名
	 */
	public String getTableName() {
		return this.tableName;
	}

	/**
	 * 设置数据库表映射字段名，表字段类型，对象字段名的数据
	 */
	public void setFieldMappers(FieldMapper[] fieldMappers) {
		this.fieldMappers = fieldMappers;
	}

	/**
	 * 获取数据库表映射字段名，表字段类型，对象字段名的数据
	 */
	public FieldMapper[] getFieldMappers() {
		return this.fieldMappers;
	}

	/**
	 * 创建查询表中所有记录的SQL语句
	 * 
	 * @return 查询表中所有记录的SQL语句
	 */
	public String createSelectAllSQL() {
		StringBuffer sBuffer = new StringBuffer();

		sBuffer.append("SELECT ");

		// Columns follow the array order, separated by commas, with one space after the last
		// column; for columns id and name on table T the result is "SELECT id, name FROM T".
		for (int i = 0; i < this.fieldMappers.length; i++) {
			sBuffer.append(this.fieldMappers[i].getColumnName());

			if (i == this.fieldMappers.length - 1) {
				sBuffer.append(" ");
			} else {
				sBuffer.append(", ");
			}
		}

		sBuffer.append("FROM ");
		sBuffer.append(this.getTableName());

		return sBuffer.toString();
	}

	/**
	 * 创建删除表中所有记录的SQL语句
	 * 
	 * @return 创建删除表中所有记录的SQL语句
	 */
	public String createDeleteAllSQL() {
		return new StringBuffer().append("DELETE FROM ")
				.append(this.getTableName()).toString();
	}

	/**
	 * 创建删除表中指定ID的记录的SQL语句
	 * 
	 * @param id
	 *            删除记录的ID
	 * @return 删除表中指定ID的记录的SQL语句
	 */
	public String createDeleteByIdSQL(long id) {
		// For id 5 on table T this yields "DELETE FROM T WHERE id=5"; the column is always the
		// literal id, whatever the mappers say.
		return new StringBuffer().append(this.createDeleteAllSQL()).append(
				" WHERE id=").append(id).toString();
	}

	public String deleteByObject(Object fieldObj) {
		// Each IdFieldMapper is given the value of its own field through delete before the SQL for
		// the object itself is built; the returned string is only built here, not run.
		for (int i = 0; i < fieldMappers.length; i++) {
			if (fieldMappers[i] instanceof IdFieldMapper) {
				Object obj = ReflectionUtils.getPrivateFieldValue(fieldObj,fieldMappers[i].getFieldName());
				((IdFieldMapper) fieldMappers[i]).delete(obj);
			}
		}

		// The object must have a field named id that holds a Number, and its long value picks the
		// row.
		final long id = ((Number) ReflectionUtils.getPrivateFieldValue(fieldObj,
				"id")).longValue();
		return this.createDeleteByIdSQL(id);
	}

	public String createLoadSQL(long id) {
		// Loading goes through the mapper whose field name is id, so the array needs such an
		// entry.
		return createSQLByFiledValue("id", new Long(id));
	}

	public String createSQLByFiledValue(String filedName, Object filedValue) {
		StringBuffer sBuffer = new StringBuffer();

		sBuffer.append("SELECT ");

		for (int i = 0; i < this.fieldMappers.length; i++) {
			sBuffer.append(this.fieldMappers[i].getColumnName());

			if (i == this.fieldMappers.length - 1) {
				sBuffer.append(" ");
			} else {
				sBuffer.append(", ");
			}
		}

		sBuffer.append("FROM ");
		sBuffer.append(new StringBuffer().append(this.getTableName()).append(
				" ").toString());
		// The field name is turned into its column name; when no mapper matches,
		// findColumnNameByFieldName returns null and that text is appended.
		String fieldName = this.findColumnNameByFieldName(filedName);
		sBuffer.append(new StringBuffer().append("WHERE ").append(fieldName)
				.append("=").toString());
		// The value goes in as its toString text with no quotes: field id with Long 7 on table T
		// with columns id and name gives "SELECT id, name FROM T WHERE id=7".
		sBuffer.append(filedValue.toString());

		return sBuffer.toString();
	}

	/**
	 * 创建插入数据的SQL语句
	 * 
	 * @param fieldObj
	 *            对象
	 * @return 创建插入数据的SQL语句对象
	 */
	public Insert createInsert(Object fieldObj, boolean allowDBSequence) {
		Insert insert = new Insert(new Table(getTableName()));

		for (int i = 0; i < fieldMappers.length; i++) {
			String name = fieldMappers[i].getColumnName();
			int type = fieldMappers[i].getType();
			Object objId = ReflectionUtils.getPrivateFieldValue(fieldObj,
					fieldMappers[i].getFieldName());

			// 新建的数据，ID为负，需要由数据库生成ID
			if ("id".equals(fieldMappers[i].getFieldName()) && isNegative(objId)) {
				// 允许时从Oracle序列取值
				if (!allowDBSequence) {
					// Without sequence support the id column is left out of the insert entirely.
					continue;
				}
				// The id becomes the expression that OracleDialect.getOracleIncNextValue builds
				// from the table name, added with putNameExpression instead of as a typed column
				// value.
				insert.putNameExpression("id",
						OracleDialect.getOracleIncNextValue(this.getTableName()));
			} else {
				// A null field is skipped, so its column is absent from the insert rather than set
				// to NULL.
				if (objId == null) {
					continue;
				}
				if (fieldMappers[i] instanceof IdFieldMapper) {
					// IdFieldMapper turns the field value into a long key and ValueFieldMapper
					// into a stored value; any other mapper passes the raw field value through.
					objId = new Long(((IdFieldMapper) fieldMappers[i])
							.field2Id(objId));
				} else if (fieldMappers[i] instanceof ValueFieldMapper) {
					objId = ((ValueFieldMapper) fieldMappers[i])
							.field2Value(objId);
				}
				insert.addColumn(name, type, objId);
			}
		}

		return insert;

	}

	/**
	 * Long and Integer are compared with zero, and a String is parsed as a long, so "-3" counts as
	 * negative while a non-numeric string throws NumberFormatException; null and every other type
	 * count as not negative.
	 */
	private static boolean isNegative(Object o) {
		if (o instanceof Long) {
			return (((Long) o).longValue()) < 0;
		} else if (o instanceof Integer) {
			return (((Integer) o).intValue()) < 0;
		}

		if (o instanceof String) {
			long id = Long.valueOf((String) o).longValue();
			return id < 0;
		}

		return false;
	}

	/**
	 * 创建修改数据的SQL语句
	 * 
	 * @param fieldObj
	 *            对象
	 * @return 创建修改数据的SQL语句对象
	 */
	public Update createUpdate(Object fieldObj) {
		Update update = new Update(new Table(getTableName()));

		for (int i = 0; i < fieldMappers.length; i++) {
			// The update skips the mapper whose column name is id and sets every other column,
			// null values included, unlike createInsert, which drops nulls.
			if ("id".equals(fieldMappers[i].getColumnName())) {
				continue;
			}

			Object obj = ReflectionUtils.getPrivateFieldValue(fieldObj,
					fieldMappers[i].getFieldName());

			if (fieldMappers[i] instanceof IdFieldMapper) {
				obj = new Long(((IdFieldMapper) fieldMappers[i]).field2Id(obj));
			} else if (fieldMappers[i] instanceof ValueFieldMapper) {
				obj = ((ValueFieldMapper) fieldMappers[i]).field2Value(obj);
			}

			update.addColumn(fieldMappers[i].getColumnName(),
					fieldMappers[i].getType(), obj);
		}

		// The row is chosen by the object's id field, bound as Types.INTEGER in the WHERE clause.
		Where where = new Where();
		where.addColumn("id", Types.INTEGER, 0, ReflectionUtils
				.getPrivateFieldValue(fieldObj, "id"));
		update.setWhere(where);

		return update;
	}

	/**
	 * 解析ResultSet
	 * 
	 * @param resultSet
	 *            resultSet
	 * @return 创建的对象
	 * @exception java.lang.Exception
	 *                Exception
	 */
	public Object extractResultSet(ResultSet resultSet, Class clazz)
			throws Exception {
		// clazz needs a no-argument constructor that newInstance can call; a field whose column
		// value ends up null keeps whatever that constructor set.
		Object object = clazz.newInstance();

		for (int i = 0; i < fieldMappers.length; i++) {
			Object obj = null;

			// VARCHAR类型按字符串读取
			if (fieldMappers[i].getType() == Types.VARCHAR) {
				obj = resultSet.getString(fieldMappers[i].getColumnName());
			} else {
				obj = resultSet.getObject(fieldMappers[i].getColumnName());
			}

			// A null key is never passed to id2Field, but ValueFieldMapper.value2Field does
			// receive nulls.
			if (fieldMappers[i] instanceof IdFieldMapper && obj != null) {
				obj = ((IdFieldMapper) fieldMappers[i]).id2Field(((Number) obj).longValue());
			} else if (fieldMappers[i] instanceof ValueFieldMapper) {
				obj = ((ValueFieldMapper) fieldMappers[i]).value2Field(obj);
			}

			if (obj == null) {
				continue;
			} else {
				// A BigDecimal read for a BIGINT or INTEGER mapping is narrowed with longValue, so
				// 42 becomes Long 42 and 42.9 becomes Long 42.
				if ((obj instanceof BigDecimal)
						&& (fieldMappers[i].getType() == Types.BIGINT || fieldMappers[i]
								.getType() == Types.INTEGER)) {
					obj = new Long(((BigDecimal) obj).longValue());
				}
				ReflectionUtils.setPrivateFieldValue(object,
						fieldMappers[i].getFieldName(), obj);
			}
		}

		return object;
	}

	/**
	 * The first mapper with a matching field name wins, and null is returned when none matches.
	 */
	private String findColumnNameByFieldName(String fieldName) {
		for (int i = 0; i < fieldMappers.length; i++) {
			if (fieldName.equals(fieldMappers[i].getFieldName())) {
				return fieldMappers[i].getColumnName();
			}
		}
		return null;
	}
}
