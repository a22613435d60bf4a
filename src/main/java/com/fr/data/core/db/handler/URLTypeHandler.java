package com.fr.data.core.db.handler;

import com.fr.data.core.db.dialect.Dialect;

import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class URLTypeHandler extends AbstractSQLTypeHandler{
    
    /**
     * Set the URL value for the prepareStatement
     * @param pstmt prepareStatement
     * @param index The position of the value in the prepareStatement, index from 1.
     * @param value The value need to be write in to the database.
     * @param valueType The valueType which is the TYPE much like 'Types.INTEGER,Types.VARCHAR'
     * @param dialect The current dialect
     * @throws SQLException throw the exception if set value failed
     */
    public void setValue(PreparedStatement pstmt, 
			             int index, 
			             Object value,
			             int valueType,
			             Dialect dialect) throws SQLException {
    	// Only a java.net.URL is bound directly. Any other value, null included, is passed to
    	// checkIsString with the column type.
    	if(value instanceof URL){
    		pstmt.setURL(index, (URL)value);
    	}else{
    		checkIsString(pstmt, index, value, valueType);
    	}
	}
    
    /**
     * Parse the value and get a URL value
     * @param pstmt The PreparedStatement which be used to write value in
     * @param index The position of the field in the prepareStatement, index from 1.
     * @param text The text to be parsed and written to the database.
     * @throws Exception throw the exception if parsing or setting the value failed
     */
    protected void parseString(PreparedStatement pstmt, int index, String text) throws Exception {
    	// new URL throws MalformedURLException for text without a known protocol, such as "abc".
    	// It leaves this method as a plain Exception.
    	pstmt.setURL(index, new URL(text));
    }
    
    /**
	 * Get the URL value of a resultSet item.
	 * @param rs The ResultSet which be used to read value
	 * @param index The position of the field in the resultSet, index from 1.
	 * @param dataType The valueType which is the TYPE much like 'Types.INTEGER,Types.VARCHAR'
	 * @return The value of the current record(result set of sql).
	 * @throws SQLException throw the exception if get value failed
	 */
    public Object getValue(ResultSet rs, int index, int dataType,Dialect dialect) throws SQLException {
    	// Returns null for SQL NULL. A driver without URL support throws an SQLException here.
    	return rs.getURL(index);
    }
}
