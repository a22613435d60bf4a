/*
 * Implements MAP, a lookup from a key to a value in a named table dataset. It looks for the
 * dataset first in the calculator's current report source and then in the server datasource
 * manager. It wraps the dataset in a TableDataDictionary over the chosen key and value columns and
 * asks it for the key; when no value comes back, the key itself is returned.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.impl.TableDataDictionary;
import com.fr.report.TableDataSource;
import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;
import com.fr.util.Utils;

public class MAP extends NormalFunction {
    public Object run(Object[] args) {
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }

        Dictionary dict = null;
        TableData tableData = null;
        int keyIndex = 0, valueIndex = 0;

        Object key = args[0];
        String name = Utils.objectToString(args[1]);
        if (args.length > 2) {
            // Column arguments are 1-based in the formula and made 0-based here, so MAP(1001,
            // "employee", 1, 2) gives keyIndex 0 and valueIndex 1; omitted ones stay 0, so both
            // then use the first column.
            keyIndex = Utils.objectToNumber(args[2], false).intValue() - 1;
        }
        if (args.length > 3) {
            valueIndex = Utils.objectToNumber(args[3], false).intValue() - 1;
        }

        TableDataSource tableDataSource = this.getCalculator().getCurrentTableDataSource();
        if (tableDataSource != null) {
            tableData = tableDataSource.getTableData(name);
        }

        if (tableData == null) {
            tableData = FRContext.getDatasourceManager().getTableData(name);
        }

        if (tableData == null) {
            // An unknown dataset name raises no error; the lookup runs against
            // Dictionary.EMPTY_DICT instead.
            dict = Dictionary.EMPTY_DICT;
        } else {
            dict = new TableDataDictionary(tableData, keyIndex, valueIndex);
        }
        Object value = dict.get(key, this.getCalculator());

        return value != null ? value : key;
    }

    public Type getType() {
        return REPORT;
    }

    public String getEN() {
        return "MAP(object, string, int, int):four arguments are keyValue, name of TableData, keyIndex and valueIndex.\nExample:\nMAP(1001, \"employee\", 1, 2) find the record int TableData:employee where the value in first column is key, and return this value in the second column of this record.";
    }

    public String getCN() {
        return "MAP(object, string, int, int):四个参数分别是索引值,数据集的名字,索引值所在列序号,返回值所在列序号。\n根据数据集的名字,找到对应的数据集,找到其中索引列的值为key所对应的返回值。\n数据集的查找方式是依次从报表数据集找到服务器数据集。\n索引列序号与返回值序列号的初始值为1示例:\nMAP(1001, \"employee\", 1, 2)返回employee数据集,第1列中值为1001那条记录中第2列的值";
    }
}
