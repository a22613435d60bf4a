package com.fr.data.core.db.handler;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * 按java.sql.Types找类型处理器. 没有对应的类型时用UnknownTypeHandler.
 */
public class SQLTypeHandlerFactory {
	private static SQLTypeHandlerFactory factory = null;

	private Map handlerMap = new HashMap();
	private SQLTypeHandler unknownHandler = new UnknownTypeHandler();

	private SQLTypeHandlerFactory() {
		SQLTypeHandler stringHandler = new StringTypeHandler();
		put(Types.CHAR, stringHandler);
		put(Types.VARCHAR, stringHandler);
		put(Types.NCHAR, stringHandler);
		put(Types.NVARCHAR, stringHandler);
		put(Types.LONGNVARCHAR, stringHandler);

		SQLTypeHandler clobHandler = new ClobTypeHandler();
		put(Types.LONGVARCHAR, clobHandler);
		put(Types.CLOB, clobHandler);
		put(Types.NCLOB, clobHandler);
		put(Types.OTHER, clobHandler);

		SQLTypeHandler blobHandler = new BlobTypeHandler();
		put(Types.BINARY, blobHandler);
		put(Types.VARBINARY, blobHandler);
		put(Types.LONGVARBINARY, blobHandler);
		put(Types.BLOB, blobHandler);

		SQLTypeHandler booleanHandler = new BooleanTypeHandler();
		put(Types.BIT, booleanHandler);
		put(Types.BOOLEAN, booleanHandler);

		SQLTypeHandler decimalHandler = new BigDecimalTypeHandler();
		put(Types.DECIMAL, decimalHandler);
		put(Types.NUMERIC, decimalHandler);

		SQLTypeHandler doubleHandler = new DoubleTypeHandler();
		put(Types.DOUBLE, doubleHandler);
		put(Types.FLOAT, doubleHandler);

		put(Types.REAL, new FloatTypeHandler());
		put(Types.BIGINT, new LongTypeHandler());
		put(Types.INTEGER, new IntegerTypeHandler());
		put(Types.SMALLINT, new ShortTypeHandler());
		put(Types.TINYINT, new ByteTypeHandler());
		put(Types.DATE, new DateTypeHandler());
		put(Types.TIME, new TimeTypeHandler());
		put(Types.TIMESTAMP, new DBTimestampTypeHandler());
		put(Types.ARRAY, new ArrayTypeHandler());
		put(Types.REF, new RefTypeHandler());
		put(Types.DATALINK, new URLTypeHandler());
		put(Types.JAVA_OBJECT, new ObjectTypeHandler());
	}

	private void put(int sqlType, SQLTypeHandler handler) {
		handlerMap.put(new Integer(sqlType), handler);
	}

	/**
	 * 唯一的工厂
	 */
	public static synchronized SQLTypeHandlerFactory buildSQLTypeHanderFactory() {
		if (factory == null) {
			factory = new SQLTypeHandlerFactory();
		}
		return factory;
	}

	public SQLTypeHandler getTypeHandler(Integer sqlType) {
		SQLTypeHandler handler = sqlType == null ? null : (SQLTypeHandler) handlerMap.get(sqlType);
		return handler == null ? unknownHandler : handler;
	}
}
