package com.fr.data.core.db.dialect;

import com.fr.base.FRContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * 按数据库产品名给出方言, 每种产品一个.
 */
public class DialectFactory {
	private static final Dialect DEFAULT_DIALECT = new AbstractDialect();
	private static Map dialectMap = new HashMap();

	private DialectFactory() {
	}

	public static Dialect getDefaultDialect() {
		return DEFAULT_DIALECT;
	}

	public static Dialect generateDialect(Connection con) {
		if (con == null) {
			return DEFAULT_DIALECT;
		}
		String productName;
		try {
			productName = con.getMetaData().getDatabaseProductName();
		} catch (SQLException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return DEFAULT_DIALECT;
		}
		if (productName == null) {
			return DEFAULT_DIALECT;
		}
		synchronized (dialectMap) {
			Dialect dialect = (Dialect) dialectMap.get(productName);
			if (dialect == null) {
				dialect = createDialect(productName.toLowerCase());
				dialectMap.put(productName, dialect);
			}
			return dialect;
		}
	}

	private static Dialect createDialect(String productName) {
		if (productName.indexOf("mysql") != -1 || productName.indexOf("mariadb") != -1) {
			return new MySQLDialect();
		} else if (productName.indexOf("postgresql") != -1) {
			return new PostgreSQLDialect();
		} else if (productName.equals("h2")) {
			return new H2Dialect();
		} else if (productName.indexOf("oracle") != -1) {
			return new OracleDialect();
		} else if (productName.indexOf("microsoft sql server") != -1) {
			return new MSSQLDialect();
		} else if (productName.indexOf("sybase") != -1 || productName.indexOf("adaptive server") != -1) {
			return new SybaseDialect();
		}
		return new AbstractDialect();
	}
}
