package com.fr.data.core.db;

import java.sql.Types;

/**
 * java.sql.Types分成的几组
 */
public class DBConstants {
	public static final int FR_STRING = 0;
	public static final int FR_NUMBER = 1;
	public static final int FR_NULL = 2;
	public static final int FR_STREAM = 3;
	public static final int FR_BOOLEAN = 4;

	public static final int[] STRING_ARRAY = new int[]{
			Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.NCHAR, Types.NVARCHAR, Types.LONGNVARCHAR,
			Types.CLOB, Types.NCLOB, Types.DATE, Types.TIME, Types.TIMESTAMP
	};

	public static final int[] NUMBER_ARRAY = new int[]{
			Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.REAL, Types.FLOAT,
			Types.DOUBLE, Types.DECIMAL, Types.NUMERIC
	};

	public static final int[] NULL_ARRAY = new int[]{
			Types.NULL, Types.OTHER, Types.JAVA_OBJECT, Types.DISTINCT, Types.STRUCT, Types.ARRAY, Types.REF,
			Types.DATALINK
	};

	public static final int[] STREAM_ARRAY = new int[]{
			Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB
	};

	public static final int[] BOOLEAN_ARRAY = new int[]{
			Types.BIT, Types.BOOLEAN
	};

	private DBConstants() {
	}
}
