package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.Types;

/**
 * Describes one table column and renders its column definition text through a Dialect.
 */
public class Column {
	
	private String     name      = "Column";
	private boolean    isPrimaryKey   = false;
	private Object      defaultValue   = null;
	/**
	 * toSQL calls toString on the size, so the size must not be null when SQL is built.
	 */
	private ColumnSize columnSize = new ColumnSize();
	private boolean    allowNull  = true;
	
	private int  valueType    = Types.VARCHAR;  //can be varchar,integer etc.
	private boolean selfIncrease = false;       //自动增长量,可取得唯一序列号
	
	private boolean isForeignKey = false;
	
	
	
	public Column() {
		
	}
	
	/**
	 * The other fields keep their defaults: nullable, no default value, not a key, not
	 * self-increasing.
	 */
	public Column(String columnName,int columnValueType,ColumnSize size){
		 this.setName(columnName);
		 this.setValueType(columnValueType);
		 this.setColumnSize(size);
	}
	
	public Column(String name, int valueType, ColumnSize columnSize,
			Object defaultValue, boolean allowNull, boolean isPrimaryKey,
			boolean isForeignKey, boolean selfIncrease) {
		super();
		
		this.setName(name);
		this.setValueType(valueType);
		this.setColumnSize(columnSize);
		this.setDefaultValue(defaultValue);
		this.setPrimaryKey(isPrimaryKey);
		this.setAllowNull(allowNull);
		this.setForeignKey(isForeignKey);
		this.setSelfIncrease(selfIncrease);
	}

	/**
	 * @return Returns the isForeignKey.
	 */
	public boolean isForeignKey() {
		return isForeignKey;
	}

	/**
	 * @param isForeignKey The isForeignKey to set.
	 */
	public void setForeignKey(boolean isForeignKey) {
		this.isForeignKey = isForeignKey;
	}

	
	
	/** 
	 * @return Returns the isPrimaryKey.
	 */
	public boolean isPrimaryKey() {
		return isPrimaryKey;
	}
	/**
	 * @param isDBKey The isPrimaryKey to set.
	 */
	public void setPrimaryKey(boolean isDBKey) {
		this.isPrimaryKey = isDBKey;
	}
	
	/**
	 * @return Returns the defaultValue.
	 */
	public Object getDefaultValue() {
		return defaultValue;
	}
	/**
	 * @param defaultValue The defaultValue to set.
	 */
	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	/**
	 * @return Returns the columnSize.
	 */
	public ColumnSize getColumnSize() {
		return columnSize;
	}
	/**
	 * @param columnSize The columnSize to set.
	 */
	public void setColumnSize(ColumnSize columnSize) {
		this.columnSize = columnSize;
	}
	
	public boolean isAllowNull() {
		return allowNull;
	}
	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}
	

	/**
	 * @return Returns the columnName.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param columnName The columnName to set.
	 */
	public void setName(String columnName) {
		this.name = columnName;
	}
	/**
	 * @return Returns the columnType.
	 */
	public int getValueType() {
		return valueType;
	}
	/**
	 * @param columnType The columnType to set.
	 */
	public void setValueType(int columnType) {
		this.valueType = columnType;
	}
	
	
	/**
	 * @return Returns the selfIncrease.
	 */
	public boolean isSelfIncrease() {
		return selfIncrease;
	}
	/**
	 * @param selfIncrease The selfIncrease to set.
	 */
	public void setSelfIncrease(boolean selfIncrease) {
		this.selfIncrease = selfIncrease;
	}
	
	public String toSQL(Dialect dialect,Connection conn,String tableName){
		StringBuffer sb = new StringBuffer();
        String colSQL =
        	dialect.columnType2SQL(this.getValueType(), this.getColumnSize().toString());
        
        //column
        sb.append(dialect.column2SQL(this.getName())).append(" ");
       
        
        // A self-increasing column takes its whole definition from createSequence. The type,
        // DEFAULT and NULL clauses are not added.
        if(isSelfIncrease()){
            sb.append(dialect.createSequence(conn, tableName, dialect.column2SQL(this.getName()), colSQL));
        }else{
            //type
            sb.append(colSQL).append(" ");
            //default
            if(this.getDefaultValue() != null){
                sb.append("DEFAULT").append(" ");
                
                //如果默认值是字符定义则加'', 其中的单引号需转义
                if(getDefaultValue() instanceof String){
                    // Single quotes are doubled for the SQL literal, so it's becomes 'it''s'.
                    sb.append("'").append(((String)getDefaultValue()).replace("'", "''")).append("'");
                }else{
                    // Non-string defaults are written with toString and no quoting, so an Integer
                    // 0 gives DEFAULT 0.
                    sb.append(getDefaultValue());
                }
            }
            
            //null
            sb.append(" ").append(this.isAllowNull()?"NULL":"NOT NULL");
        }
        
		return sb.toString();
	}

}
