package com.fr.data.core.db.handler;

import com.fr.base.core.DateUtils;
import com.fr.data.core.db.dialect.Dialect;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;

public class TimeTypeHandler implements SQLTypeHandler{

    /**
     * set the Time for the prepareStatement
     * @param pstmt prepareStatement
     * @param index The position of the value in the prepareStatement, index from 1.
     * @param value The value need to be write in to the database.
     * @param valueType The valueType which is the TYPE much like 'Types.INTEGER,Types.VARCHAR'
     * @throws SQLException throw the exception if set value failed
     */
    public void setValue(PreparedStatement pstmt, 
			             int index, 
			             Object value,
			             int valueType,
			             Dialect dialect) throws SQLException {
    	// Only the millisecond instant is carried into the Time, date part included.
    	if(value instanceof java.sql.Date) {
    		pstmt.setTime(index, new java.sql.Time(((java.sql.Date)value).getTime()));
    	}else if(value instanceof java.util.Date){
 		   pstmt.setTime(index, new java.sql.Time(((java.util.Date)value).getTime()));
 	   }else if(value instanceof java.sql.Time) {
    		pstmt.setTime(index, (java.sql.Time)value);
    	}else if(value instanceof String) {
    		java.util.Date d = null;
    		try{
    			// A string that cannot be parsed binds SQL NULL of valueType instead of raising an
    			// error.
    			d = DateUtils.string2Date(value.toString(), true);
    		}catch(Exception ex){
    			pstmt.setNull(index, valueType);
    			return;
    		}
    		
    		if(d != null){
    			pstmt.setTime(index, new Time(d.getTime()));
    		}else{
    			// When parsing yields null, the original text is sent as a string and the database
    			// is left to interpret it.
    			pstmt.setString(index, value.toString());
    		}
    	}
	}
    
    /**
	 * Get the time value of a resultSet item.
	 * @param rs The ResultSet which be used to read value
	 * @param index The position of the field in the resultSet, index from 1.
	 * @param valueType The valueType which is the TYPE much like 'Types.INTEGER,Types.VARCHAR'
	 * @return The value of the current record(result set of sql).
	 * @throws SQLException throw the exception if get value failed
	 */
    public Object getValue(ResultSet rs, int index, int valueType,Dialect dialect) throws SQLException {
    	return rs.getTime(index);
	}

}
