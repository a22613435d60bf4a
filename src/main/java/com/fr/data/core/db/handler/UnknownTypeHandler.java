package com.fr.data.core.db.handler;

import com.fr.data.core.db.dialect.Dialect;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Fallback handler that leaves the type mapping to the JDBC driver in both directions.
 */
public class UnknownTypeHandler implements SQLTypeHandler{

    /**
     * Set the value for the prepareStatement,by default it is a object.
     * @param pstmt prepareStatement
     * @param index The position of the value in the prepareStatement, index from 1.
     * @param dataValue The value need to be write in to the database.
     * @param dataType The valueType which is the TYPE much like 'Types.INTEGER,Types.VARCHAR'
     * @throws SQLException throw the exception if set value failed
     */
    public void setValue(PreparedStatement pstmt, 
			             int index, 
			             Object dataValue,
			             int dataType,
			             Dialect dialect) throws SQLException {
		// dataType is ignored. The driver picks the SQL type from the Java class of dataValue, so
		// a class it cannot map makes setObject throw SQLException.
		pstmt.setObject(index, dataValue);
	}
    
    /**
     * Get the enclosing class of the given class by reflection.
     * @param  rc the class
     * @return  the enclosing class of rc
     * @throws NoSuchMethodException if the reflective call failed
     */
    private static Class getBaseClass(Class rc) throws NoSuchMethodException {
        Class BASE_CLASS ;
        Method m;
        try {
            m = rc.getClass().getMethod("getEnclosingClass", (Class[]) null);
            BASE_CLASS = (Class) m.invoke(rc, (Object[]) null);
        } catch (Exception e) {
            throw new NoSuchMethodException(e.getMessage());
        }
        return BASE_CLASS;
    }
    
    /**
	 * Get the object value of a resultSet item.
	 * @param rs The ResultSet which be used to read value
	 * @param index The position of the field in the resultSet, index from 1.
	 * @param valueType The valueType which is the TYPE much like 'Types.INTEGER,Types.VARCHAR'
	 * @return The value of the current record(result set of sql).
	 * @throws SQLException throw the exception if get value failed
	 */
    public Object getValue(ResultSet rs, int index, int valueType,Dialect dialect) throws SQLException {
    	// Returns the driver's default Java object for the column, so its class depends on the
    	// database and driver.
    	return rs.getObject(index);
    }
}
