package com.fr.schedule.output;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.schedule.util.ScheduleConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 调度结果文件的存放处: 根目录/任务名/执行日期(yyyy-MM-dd)/.
 * 没有指定根目录时为当前环境目录下的schedule文件夹.
 */
public class FileRepository implements XMLable {
	public static final String XML_TAG = "FileRepository";

	public static final String DEFAULT_DIR_NAME = "schedule";

	/**
	 * 根目录, 为null时用默认的根目录
	 */
	private String path = null;

	public FileRepository() {
	}

	/**
	 * 根目录
	 */
	private File getBaseDirFile() {
		if (path != null) {
			return new File(path);
		}
		return new File(FRContext.getCurrentEnv().getPath(), DEFAULT_DIR_NAME);
	}

	/**
	 * 任务在某次执行日期的输出文件夹
	 * @param taskName 任务名
	 * @param date 执行时间
	 */
	public File getTaskTimeDirFile(String taskName, Date date) {
		File taskDir = new File(getBaseDirFile(), toFileName(taskName));
		return new File(taskDir, new SimpleDateFormat(ScheduleConstants.DATE_DIR_FORMAT).format(date));
	}

	/**
	 * 任务名作文件夹名: 路径分隔符等不能用于文件名的字符换成'_', 使文件夹总在根目录之下.
	 */
	private static String toFileName(String name) {
		if (name == null || name.trim().length() == 0) {
			return "_";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c == '/' || c == '\\' || c == ':' || c == '*' || c == '?' || c == '"' || c == '<' || c == '>' || c == '|' || c < ' ') {
				sb.append('_');
			} else {
				sb.append(c);
			}
		}
		String str = sb.toString();
		if (".".equals(str) || "..".equals(str)) {
			return "_";
		}
		return str;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			String tmp = reader.getAttr("path");
			if (tmp != null) {
				this.path = tmp;
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("path", path).end();
	}

	public boolean equals(Object other) {
		return other instanceof FileRepository && ComparatorUtils.equals(((FileRepository)other).path, this.path);
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
