package com.fr.data.core.db.handler;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.util.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Handler for Short values. Other input is handed to the inherited string path, with parseString
 * as the conversion.
 */
public class ShortTypeHandler extends AbstractSQLTypeHandler {
    
	
    /** 
     * Set the Short value for the prepareStatement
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
    	// Only an actual Short is bound with setShort. Integer, String, null and any other value
    	// fall to checkIsString with the column type.
    	if(value instanceof Short){
    		pstmt.setShort(index, ((Short)value).shortValue());
    	}else{
    		checkIsString(pstmt, index, value, valueType);
    	}
	}	
    
    /**
     * Parse the value and get a Short value
     * @param pstmt The PreparedStatement which be used to write value in
     * @param index The position of the field in the prepareStatement, index from 1.
     * @param text The text to be parsed and written to the database.
     * @throws Exception throw the exception if parsing or setting the value failed
     */
    protected void parseString(PreparedStatement pstmt, int index, String text) throws Exception {
    	// shortValue narrows without a range check, so a parsed 70000 becomes 4464 and 12.7
    	// becomes 12.
    	pstmt.setShort(index, Utils.objectToNumber(text, false).shortValue());
    }
    
    /**
	 * Get the integer value of a resultSet item.
	 * @param rs The ResultSet which be used to read value
	 * @param index The position of the field in the resultSet, index from 1.
	 * @param valueType The valueType which is the TYPE much like 'Types.INTEGER,Types.VARCHAR'
	 * @return The value of the current record(result set of sql).
	 * @throws SQLException throw the exception if get value failed
	 */
    public Object getValue(ResultSet rs, int index, int valueType,Dialect dialect) throws SQLException {
    	// Reading goes through the inherited getIntegerValue rather than a short-specific getter.
    	return getIntegerValue(rs,index);
    }
}
