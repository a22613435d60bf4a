package com.fr.schedule.util;

import com.fr.base.FRContext;
import com.fr.report.cellElement.Formula;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.FArray;
import com.fr.schedule.output.FileRepository;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * 定时调度的工具方法
 */
public class ScheduleUtils {
	/**
	 * 请求中指出调度输出文件夹的参数: 任务名与执行日期(yyyy-MM-dd, 没有时为今天)
	 */
	public static final String TASK_NAME = "taskName";
	public static final String DATE = "date";

	/**
	 * 请求中不属于模板参数的名字
	 */
	private static final String[] RESERVED_NAMES = new String[]{
			TASK_NAME, DATE, "fileName", "sessionID", "reportlet", "op", "format"
	};

	private ScheduleUtils() {
	}

	/**
	 * 计算参数的值, 列出各参数取值的所有组合.
	 * 公式参数先用calculator算出结果; 结果为数组(FArray, Object[], Collection)的参数有多个取值,
	 * 每个取值与其它参数的取值组合成一组. 没有参数时也有一组(空的).
	 * @param parameters 参数
	 * @param calculator 算公式用的算子
	 * @return Object[]{参数名到值的Map的List, 有多个取值的Parameter的List}
	 */
	public static Object[] createCartesianParameterMapList(Parameter[] parameters, Calculator calculator) {
		List mapList = new ArrayList();
		mapList.add(new HashMap());
		List arrayParameters = new ArrayList();

		for (int i = 0; parameters != null && i < parameters.length; i++) {
			Parameter parameter = parameters[i];
			if (parameter == null || parameter.getName() == null) {
				continue;
			}
			Object value = parameter.getValue();
			if (value instanceof Formula) {
				try {
					value = calculator.eval(((Formula)value).getContent());
				} catch (Exception e) {
					FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
					value = null;
				}
			}

			List values = toValueList(value);
			if (values == null) {
				for (int j = 0; j < mapList.size(); j++) {
					((Map)mapList.get(j)).put(parameter.getName(), value);
				}
				continue;
			}
			if (values.isEmpty()) {
				continue;
			}

			arrayParameters.add(parameter);
			List newMapList = new ArrayList();
			for (int j = 0; j < mapList.size(); j++) {
				Map map = (Map)mapList.get(j);
				for (int k = 0; k < values.size(); k++) {
					Map newMap = new HashMap(map);
					newMap.put(parameter.getName(), values.get(k));
					newMapList.add(newMap);
				}
			}
			mapList = newMapList;
		}

		return new Object[]{mapList, arrayParameters};
	}

	/**
	 * 数组的各个元素, 不是数组时为null
	 */
	private static List toValueList(Object value) {
		if (value instanceof FArray) {
			return ((FArray)value).toList();
		} else if (value instanceof Object[]) {
			List list = new ArrayList();
			Object[] array = (Object[])value;
			for (int i = 0; i < array.length; i++) {
				list.add(array[i]);
			}
			return list;
		} else if (value instanceof Collection) {
			return new ArrayList((Collection)value);
		}
		return null;
	}

	/**
	 * 由请求参数(taskName, date)找到调度输出的文件夹, 同FileRepository.getTaskTimeDirFile
	 * @param parameterMap 请求参数
	 */
	public static File getScheduleSavaPathFile(Map parameterMap) {
		Object taskName = getIgnoreCase(parameterMap, TASK_NAME);
		Object dateStr = getIgnoreCase(parameterMap, DATE);
		Date date = new Date();
		if (dateStr != null && dateStr.toString().trim().length() > 0) {
			try {
				date = new SimpleDateFormat(ScheduleConstants.DATE_DIR_FORMAT).parse(dateStr.toString().trim());
			} catch (ParseException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
		return new FileRepository().getTaskTimeDirFile(taskName == null ? null : taskName.toString(), date);
	}

	/**
	 * 请求参数中的模板参数: 去掉taskName, date, fileName, sessionID等
	 * @param parameterMap 请求参数
	 */
	public static Map getParaMap(Map parameterMap) {
		Map paraMap = new HashMap();
		if (parameterMap == null) {
			return paraMap;
		}
		Iterator it = parameterMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			if (entry.getKey() == null || isReservedName(entry.getKey().toString())) {
				continue;
			}
			paraMap.put(entry.getKey(), entry.getValue());
		}
		return paraMap;
	}

	private static boolean isReservedName(String name) {
		for (int i = 0; i < RESERVED_NAMES.length; i++) {
			if (RESERVED_NAMES[i].equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	private static Object getIgnoreCase(Map map, String name) {
		if (map == null) {
			return null;
		}
		if (map.containsKey(name)) {
			return map.get(name);
		}
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			if (entry.getKey() != null && name.equalsIgnoreCase(entry.getKey().toString())) {
				return entry.getValue();
			}
		}
		return null;
	}
}
