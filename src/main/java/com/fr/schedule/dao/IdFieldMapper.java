package com.fr.schedule.dao;

import com.fr.base.ReflectionUtils;
import com.fr.schedule.ScheduleContext;

/**
 * 引用另一个已映射对象的字段: 表中只存被引用对象的id.
 */
public class IdFieldMapper extends FieldMapper {
	private Class refClass;

	public IdFieldMapper(Class refClass, String fieldName, int type, String columnName) {
		super(fieldName, type, columnName);
		this.refClass = refClass;
	}

	/**
	 * 由表中的id载入被引用的对象, 没有对应记录时为null
	 */
	public Object id2Field(long id) {
		return ScheduleContext.getJdbcDaoManager().load(this.refClass, id);
	}

	/**
	 * 先保存(或更新)被引用的对象, 再返回它的id; 没有对象时为-1
	 */
	public long field2Id(Object value) {
		if (value == null) {
			return -1;
		}
		ScheduleContext.getJdbcDaoManager().saveOrUpdate(value);
		Number id = (Number)ReflectionUtils.getPrivateFieldValue(value, "id");
		return id == null ? -1 : id.longValue();
	}

	/**
	 * 删除被引用的对象
	 */
	public void delete(Object value) {
		if (value != null) {
			ScheduleContext.getJdbcDaoManager().delete(value);
		}
	}
}
