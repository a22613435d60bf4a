package com.fr.report.write.config;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.InsertOrUpdate;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.report.script.Calculator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * 模板扩展写数据的一些基本配置.
 */

public class IntelliDMLConfig extends DMLConfig {
	
	
    /**
	 * 运行 SQL 语句. 生成 SQL 语句例如: <br/>
	 * 输入的 key:[{value:1, columnname:&quot;firstField&quot;, key:true}, 
             *     {value:2,  columnname:&quot;secondField&quot;, key:true},               
     *                                  {value:3,  columnname:&quot;thirdField&quot;, key:false}].
     * <br/> 
     * 
     * 否则生成的 SQL 语句为:<br/>
     * Update tablename set thirdField = 3,  where firstField  = 1 and secondField = 2.
     * <br/>
     * 
     * 删除语句:<br/>
     * 生成 SQL 语句, 删除的依据字段 key 的值为 true， a 需要删除, <br/>
	 * 输入的 key:[{value:1, columnname:&quot;firstField&quot;, key:true}, 
             *     {value:2,  columnname:&quot;secondField&quot;, key:true},                  
             *     {value:3,  columnname:&quot;thirdField&quot;, key:false}].
     * <br/>
     * 否则生成的 SQL 语句为:<br/>
     * Delete from tablename where firstField  = 1 and secondField = 2.
     * <br/>
     * 
     * 插入语句:<br/> 
     * 如果更新后所影响的行数为0时, 则执行sql插入语句.<br/>
     * 生成 SQL 语句:<br/>
     * Insert into tablename firstField, secondField, thirdField  values(1, 2, 3).
     * <br/>
     * 
     * @param per 数据库链接. 
     * @param calculator 计算器.
     * @param values 数据值.
     * @throws SQLException SQL异常. 
     * 
	 */    
    public void dmlSubmit(Connection per, Calculator calculator, Object[] values, Map submitToResult) throws SQLException {
    	// Without columns or a target table there is nothing to write, so the submit ends silently
    	// and changes nothing.
    	if (getColumnConfigCount() == 0 || table == null){
    		return;
    	}
		Dialect dialect = DialectFactory.generateDialect(per);

    	// A valid where holds only key columns; without one, the code skips both delete and update
    	// and goes straight to insert.
    	Where where = generateWhere(per, calculator, values);
    	
    	//有主键
    	if (Where.validate(where)) {
    		// One key column flagged as deleted is enough to turn the whole row into a delete, so
    		// no update or insert follows.
    		if (doDelete(calculator)) {
    			Delete delete = new Delete(table, where, dialect);
    			delete.execute(per);
    			return;
    		} else {    			
    			//先更新
    			Update update = new Update(table, where, dialect);
    			addColumn2InsertOrUpdate(update, calculator, values, per);
    			// An update with no settable columns is not run; the flow then falls through to
    			// insert only when no row has the key.
    			if (Update.validate(update)) {
    				int updatedCount = update.execute(per);
    				
    				//如果该记录存在
    				if (updatedCount > 0) {                       
    					// A match means the row existed and was updated, so no insert and no fetch
    					// of a generated key happen.
    					return;
    				}
    			} else if (recordExists(per, where, dialect)) {
    				return;
    			}
    		}
    	}
    	//插入
    	Insert insert = new Insert(table, dialect);
		addColumn2InsertOrUpdate(insert, calculator, values, per);
		
    	insert.execute(per);
		// The inserted row is only read back when the caller passes a map to receive it, and only
		// when a key column is self-increasing.
		if(submitToResult != null) {                                        
	        String selfincreaseKeyName = null;
	        int columnCount = getColumnConfigCount();
	        for (int i = 0; i < columnCount; i++) {
	            ColumnConfig columnCfg = getColumnConfig(i);
	            // Only key columns are checked, and the first self-increasing one found is used;
	            // later ones are ignored.
	            if (true == columnCfg.isKey() && true == insert.isSelfincreaseColumn(columnCfg.getColumnName())) {
	                selfincreaseKeyName = columnCfg.getColumnName();
	                break;
	            }
	        }  
	        if(null == selfincreaseKeyName){
				return;
			}
	        // Stays 0 if the key column was not added to the insert, and is passed to the dialect
	        // as is.
	        int selfincreaseKeyType = 0;
	        int columnCount2 = insert.getColumnCount();
	        for(int i = 0; i < columnCount2; i++) {
	            if(true == ComparatorUtils.equals(insert.getColumnName(i), selfincreaseKeyName)) {
	                selfincreaseKeyType = insert.getColumnType(i);
	                break;
	            }
	        }
	      
	        Object selfincreaseKeyValue = findRecordInsertedBySelfincreaseKey(selfincreaseKeyName, selfincreaseKeyType, dialect, per);
	        // A null value means the identity query failed or found nothing; the result map is
	        // then left untouched.
	        if(selfincreaseKeyValue != null){
	            Map trainResult = findRecordByKeyAndValue(selfincreaseKeyName, 
	                				selfincreaseKeyValue, per, dialect);                              
	            submitToResult.putAll(trainResult);  
	        }
		}
    }
    
    /**
     * 通过自增长的主键值查找刚插入到数据库的那条记录.
     * @param selfincreaseKeyName: 自增长的主键的名字
     * @param selfincreaseKeyType: 自增长的主键的类型
     * @return Object: new record's value，失败返回null
     * @param: per          连接
     * @param: dialect      数据库方言  
     */
    private Object findRecordInsertedBySelfincreaseKey(String selfincreaseKeyName, int selfincreaseKeyType,
                                Dialect dialect, Connection per) {
        Object obj = null;
        try {
            // The dialect builds the statement that reads back the generated key, so its form
            // differs by database.
            String sql_identitySelect = dialect.getIdentitySelectString(dialect.table2SQL(table), selfincreaseKeyName, selfincreaseKeyType);
            PreparedStatement stmt = per.prepareStatement(sql_identitySelect);
            ResultSet rs = stmt.executeQuery();
            // The return value of next is not checked; on an empty result getObject throws, the
            // warning is logged and null is returned.
            rs.next();
            obj = rs.getObject(1);
            stmt.close();
        } catch (Exception e){
           FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        return obj;
    }
    
    /**
     * 有这个主键的记录吗
     */
    private boolean recordExists(Connection per, Where where, Dialect dialect) throws SQLException {
        PreparedStatement stmt = new Select(table, where, dialect).createPreparedStatement(per);
        try {
            return stmt.executeQuery().next();
        } finally {
            DBUtils.closeStatement(stmt);
        }
    }

    /**
     * 用Map返回一条记录值
     * @param keyName    主键列名
     * @param keyValue   主键值
     * @param per        连接
     * @param dialect    数据库类型
     * @return Map       返回主键值对应的一条记录
     */
    private Map findRecordByKeyAndValue(String keyName, Object keyValue, Connection per, Dialect dialect){
        // An empty map is returned when the table has no columns, no row matches, or the query
        // fails.
        Map recordMap = new HashMap();
        
        String sql = DataUtils.createSelectSQL(table, null, dialect);
    	// Column names are read from a select on the table itself, so every column of the row is
    	// returned, not only the configured ones.
    	String[] names = DBUtils.checkInColumnNames(per, sql, 0); 

    	if (names.length == 0) {
    		return recordMap;
    	}
        
        Where where = new Where();       
        where.addColumn(keyName, keyValue);
        Select selectRecord = new Select(table, where, dialect);
        ResultSet rs = null;       
        PreparedStatement stmt = null;
        try {
            stmt = selectRecord.createPreparedStatement(per);
            rs = stmt.executeQuery();
            if (rs.next()) {      
                for (int i = 0; i < names.length; i++) {
                    recordMap.put(names[i], rs.getObject(names[i]));
                }
            }
        }catch(SQLException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stmt);
        }        
        return recordMap; 
    }    
    
    /**
     * Returns true if any key column reports itself deleted; non-key columns never trigger a
     * delete.
     */
    private boolean doDelete(Calculator calculator) {
    	int size = getColumnConfigCount();
		
		for (int i = 0; i < size; i++) {
			ColumnConfig column = getColumnConfig(i);
			if (column.isKey() && column.isDeleted(calculator)) {
				return true;
			}
		}
		
		return false;
    }
    
    /**
     * values is indexed by column config position, so it must hold at least as many entries as
     * there are column configs.
     */
    private void addColumn2InsertOrUpdate(InsertOrUpdate command, Calculator calculator, Object[] values, Connection per) {
    	int size = getColumnConfigCount();
		
		for (int i = 0; i < size; i++) {
			ColumnConfig column = getColumnConfig(i);

			// Key columns go into the where of an update, so they are left out of its set list; an
			// insert still takes them.
			if (column.isKey() && command.isUpdate()) {
				continue;
			}
						
			//强制更新.
			if (!column.isSkipUnmodified() || column.isModified(calculator)) {
				String columnName = column.getColumnName();
				command.addColumn(columnName, getColumnType(columnName, per), values[i]);
			}
		}
    }
    
	public String toString() {
        return 
        	new StringBuffer()
	        	.append("update/insert into") //$NON-NLS-0$
	        	.append(" ") //$NON-NLS-0$
	        	.append(table == null ? "null" : table.toString()) //$NON-NLS-0$
	        	.append(" ") //$NON-NLS-0$
	        	.append(super.toString())
	        	.toString();
    }			
}
