package com.fr.data.core.db.handler;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class StringTypeHandler implements SQLTypeHandler {

    /**
     * Set a String type
     * @param pstmt The PreparedStatement which be used to write value in
     * @param index The position of the field in the prepareStatement, index from 1.
     * @param value The value need to be write in to the database.
     * @param valueType The valueType which is the TYPE much like 'Types.INTEGER,Types.VARCHAR'
     * @throws SQLException throw the exception if set value failed
     */
    public void setValue(PreparedStatement pstmt, 
			             int index, 
			             Object value,
			             int valueType,
			             Dialect dialect) throws SQLException {
    	// The value is bound as text by string concatenation, so a number 5 is sent as "5"
    	// whatever valueType says.
    	pstmt.setString(index, value + "");
	}
    
    /**
	 * Get the string value of a resultSet item.
	 * @param rs The ResultSet which be used to read value
	 * @param index The position of the field in the resultSet, index from 1.
	 * @param valueType The valueType which is the TYPE much like 'Types.INTEGER,Types.VARCHAR'
	 * @return The value of the current record(result set of sql).
	 * @throws SQLException throw the exception if get value failed
	 */
    public Object getValue(ResultSet rs, int index, int valueType,Dialect dialect) throws SQLException {
    	//只有char类型在从数据库读取的时候会在后面加上一串空格，因为char类型表示是固定长度的数据类型
    	if( valueType == Types.CHAR ){
    		 String value = rs.getString(index);
			 if( value != null ){
				 // Scans from the end for the last character above space. Spaces and control
				 // characters after it are dropped, so "ab \t " returns "ab".
				 for(int i=value.length()-1;i>=0;i--){
					if( value.charAt(i)>' '){
						return value.substring(0,i+1);
					}
				 }
			 }
    	}
    	// Reached for non-CHAR types, for null, and for values made only of blanks, which are
    	// returned as the driver gives them.
    	return rs.getString(index);
	}

}
