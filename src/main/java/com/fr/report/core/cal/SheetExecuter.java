/*
 * Base class for sheet executers, holding the calculator and parameter map that subclasses share.
 * A data set name is resolved to TableData in order: a leading '=' is evaluated as a formula, then
 * the name is looked up in the calculator's current table data source, then in the global
 * datasource manager, falling back to an empty table data. Each data found this way has its
 * parameters filled from parameterMap. The class also releases a template's table data and builds
 * DB adapters.
 */
package com.fr.report.core.cal;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.data.TableData;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.TableDataAdapter;
import com.fr.report.TableDataSource;
import com.fr.report.TemplateReport;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.UtilEvalError;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 * 执行计算类的父类.
 */
public abstract class SheetExecuter {
    /**
     * Must be set before any name resolution, since every lookup goes through it.
     */
    protected Calculator calculator;
    /**
     * Must be non-null whenever __setParameterValues runs with parameters.
     */
    protected Map parameterMap;
    
    /**
     * 将变量字符串转成具体的表数据.
     * @param name 名称
     * @return 表数据.
     */
    protected TableData __us_name2TableData(String name) {
		Object[] temp = dealwithDsName(name);
		// temp[1] is set when the formula gave a TableData or null; otherwise temp[0] holds the
		// name to look up, which may come from the formula result.
		if(temp[1] != null) { 
			return (TableData) temp[1];
		}
		return __s_name2TableData((String) temp[0]);
	}

    /**
     * 将变量字符串转成具体的表数据.
     * @param name 名称
     * @return 表数据.
     */
    protected TableData __s_name2TableData(String name) {
        // A name missing from the source is fetched from the manager, or replaced by the empty
        // table data. It is then put into the source, so later lookups of the same name can be
        // served from there.
        TableDataSource itbws = calculator.getCurrentTableDataSource();
        TableData data = itbws.getTableData(name);
        if (data != null) {
            __setParameterValues(data.getParameters());
        }

        if (data == null) {
            data = FRContext.getDatasourceManager().getTableData(name);
            if (data == null) {
                data = TableData.EMPTY_TABLEDATA;
                FRContext.getLogger().log(Level.INFO, name + ":" + Inter.getLocText("Utils-Can_not_find_the_corresponding_TableData"));
            }
            itbws.putTableData(name, data);
            __setParameterValues(data.getParameters());//第一次call the getParameters 	
        }
        return data;
    }

    /**
     * 处理数据集名称.
     *
     * @param ds_name 数据集名称
     * @return ｛real_ds_name, TableData｝
     */
    protected Object[] dealwithDsName(String ds_name) {
		Object result[] = new Object[2];
		// Example: "=ds1" evaluates "ds1"; a string result "sales" gives {"sales", null}, a null
		// result gives the empty table data. On an eval error the name keeps its leading "=", and
		// that text is looked up as is.
		if (ds_name.startsWith("=")) {
			try {
				Object obj = calculator.eval(ds_name.substring(1));
				if(obj == null){
					result[1] = TableData.EMPTY_TABLEDATA;
				}else if(obj instanceof TableData){
					result[1] = obj;
				}else{
					ds_name = obj.toString();
				}
			} catch (UtilEvalError e) {
				String error = "error happens at resovle TableData\nformula expression is "
						+ ds_name + "\nerror message is " + e.getMessage();
				FRContext.getLogger().log(Level.WARNING, error, e);
			}
		}
		result[0] = ds_name;
		return result;
	}

	/**
     * 设置参数值
     * @param parameters
     */
    protected void __setParameterValues(Parameter[] parameters) {
        // Only non-null map values override a parameter; parameters missing from the map keep
        // their current value.
        if (parameters == null) {
            return;
        }

        for (int i = 0; i < parameters.length; i++) {
            Parameter par = parameters[i];
            Object value = parameterMap.get(par.getName());
            if (value != null) {
                par.setValue(value);
            }
        }
    }

    protected void releaseTableData(TemplateReport template) {
        TemplateReport copy = template;
        for (Iterator it = copy.getTemplateWorkBook().getTableDataNameIterator(); it.hasNext(); ) {
            String name = (String) it.next();//数据集的名称
            TableData td = copy.getTemplateWorkBook().getTableData(name);//对应的数据集
            // A failed release is logged, and the loop goes on with the next data set.
            if (name != null) {
                try {
                    td.release();
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * 创建缺省的TableDataAdapter.
     * 用于创建与DBTableData相对应的TableDataAdapter.
     *
     * @param dbData
     * @param sql
     * @return 对应的TableDataAdapter, dbData为空时返回null
     */
    public static TableDataAdapter createDefaultDBTableDataAdapter(DBTableData dbData, String sql) {
        // Shared data take an adapter from the cache manager and register the data with it;
        // otherwise a new cacheable adapter is built with the data's out-result index.
        if (dbData == null) {
            return null;
        }

        TableDataAdapter adapter = null;

        if (dbData.isShareTableData()) {
            adapter = FRContext.getCacheManager().get(dbData.getDatabase(), sql, dbData.getMaxMemRowCount());
            adapter.register(dbData);
        } else {
            adapter = DBTableData.createCacheableAdapter(dbData.getDatabase(), sql,
                    dbData.getResultIndexOfOut(), dbData.getMaxMemRowCount());
        }
        return adapter;
    }

    /**
     * 创建TableDataAdapter.
     *
     * @param dbData
     * @param sql
     * @return 对应的TableDataAdapter
     */
    public TableDataAdapter createDBTableDataAdapter(DBTableData dbData, String sql) {
        // An instance wrapper over the static factory, so subclasses can override how adapters are
        // made.
        return createDefaultDBTableDataAdapter(dbData, sql);

    }


}
