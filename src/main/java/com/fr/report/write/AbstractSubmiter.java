package com.fr.report.write;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.Report;
import com.fr.report.TableDataSource;
import com.fr.report.script.Calculator;

import java.util.Map;
import java.util.logging.Level;

/**
 * The AbstractSubmiter provides abstract function of submiter such as submit condition.
 */
public abstract class AbstractSubmiter implements Submiter
{
	/**
	 * Submit condition. If condition evaluates to false, 
	 * this submit job will do nothing.
	 */
	private String condition;

	/**
	 * Return Submit condition. If condition evaluates to false, 
	 * this submit job will do nothing.
	 * @return Submit condition.
	 */
	public String getCondition()
	{
		return this.condition;
	}
	
	/**
	 * Set Submit condition. If condition evaluates to false, 
	 * this submit job will do nothing.
	 * @param condition Submit condition.
	 */
	public void setCondition(String condition)
	{
		this.condition = condition;
	}

	/**
	 * Excute the submit job.
	 *
	 * @param report The Report
	 * @param tds The table data source
	 * @param map The 数据map
	 * @throws Exception 运行出现异常
	 *
	 */
	public void execute(Report report, TableDataSource tds, Map map) throws Exception
	{
		// A null or blank condition skips evaluation, so the submit always goes ahead.
		if (!StringUtils.isBlank(this.condition)) {
			Calculator cal = Calculator.createStaticCalculator();
			cal.setCurrentReport(report);
			cal.setCurrentTableDataSource(tds);
			Object ret = cal.eval(this.condition);
			// Released before the result test, so the mismatch path does not keep it.
			cal.release();
			// Only Boolean.TRUE passes; false, null or any non-boolean result counts as a
			// mismatch. Subclasses catch MismatchException and return without doing anything.
			if (!Boolean.TRUE.equals(ret)) {
            	FRContext.getLogger().log(Level.INFO, new StringBuffer().append("The condition ").append(this.condition).append(" is non-compliance").toString());
				throw new MismatchException();
			}
		}
	}
	
	public void readXML(XMLableReader reader)
	{
		if(reader.isChildNode())
		{
			String tagName = reader.getTagName();
			if ("Condition".equals(tagName)) setCondition(reader.getElementValue());
		}
	}

	public void writeXML(XMLPrintWriter writer)
	{
		if (StringUtils.isNotBlank(this.condition)) {
			writer.startTAG("Condition").textNode(condition).end();
		}
	}

	/**
	 * Clone.
	 *
	 * @throws CloneNotSupportedException 如果不支持克隆
	 * @return 副本
	 *
	 */
	public Object clone() throws CloneNotSupportedException 
	{
		// A shallow copy is enough here because the condition is an immutable String.
		AbstractSubmiter submiter = (AbstractSubmiter)super.clone();
		
		return submiter;
	}
}
