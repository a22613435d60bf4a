package com.fr.base.dao;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns the rows of a query into a result.
 */
public interface ResultSetExtractor {
	public Object extractData(ResultSet resultSet) throws SQLException, Exception;
}
