package com.fr.data.core.db.handler;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This interface define the method of how to read/write value from/to database.
 * 
 */
public interface SQLTypeHandler {
    /**
     * Binds value at a 1-based parameter index. valueType is a java.sql.Types code that an
     * implementation may use or ignore.
     */
    public void setValue(PreparedStatement pstmt, 
    		             int index,      //the index is the position, from 1
    		             Object value, 
    		             int valueType,
    		             Dialect dialect) throws SQLException;
    
    /**
     * @param index The index here is the position, from 1.
     */
    public Object getValue(ResultSet rs, 
    		               int index,
    		               int valueType,
    		               Dialect dialect) throws SQLException;
}
