/*
 * Holds a parameter form (a ParameterReport) and builds default forms from report parameters.
 * readXML and writeXML move the form to and from XML. The static builders collect a template's
 * parameters and drop null, unnamed and case-insensitively repeated ones. Each remaining parameter
 * is laid out as a right-aligned name label beside an editor cell, three per row, followed by a
 * query button. A template without parameters gets a form holding only a query button at cell
 * (0,0).
 */
package com.fr.report.parameter;

import com.fr.base.ArrayUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.Style;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.ParameterReport;
import com.fr.report.TemplateWorkBook;
import com.fr.report.cellElement.Formula;
import com.fr.report.web.ui.FieldEditor;
import com.fr.report.web.ui.TextEditor;
import com.fr.report.web.ui.impl.form.FormSubmitButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.SwingConstants;

/**
 * 自定义参数窗口
 */

public class CustomParameterUI extends AbstractParameterUI {
	//文本长度
	private static final int textWidth = 80;
	//编辑器长度
	private static final int editorWidth = 140;
	//每行参数个数
	private static final int pCount = 3;

	public CustomParameterUI() {
		this(null);
	}

	public CustomParameterUI(ParameterReport parameterForm) {
		setParameterForm(parameterForm);
	}

	public void readXML(XMLableReader reader) {
		// Reading always replaces the current form with a fresh one filled from the reader.
		parameterForm = new ParameterReport();
		reader.readXMLObject(parameterForm);
	}

	public void writeXML(XMLPrintWriter writer) {
		// With no form, nothing is written.
		if (parameterForm != null) {
			parameterForm.writeXML(writer);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * 为Dialog的parameterForm产生默认的parameterForm, 也就是只有一个查询按钮的parameterForm.
	 * @param templateWorkBook 
	 * @return ParameterForm.
	 */
	public static ParameterReport createEmptyParameterForm(
			TemplateWorkBook templateWorkBook) {
		ParameterReport pf = new ParameterReport();

		CellElement ce = new DefaultCellElement(0, 0, 
				Inter.getLocText("Query"));
		//查询按钮
		ce.setWidget(new FormSubmitButton());
				
		pf.addCellElement(ce);

		return pf;
	}

	/**
	 * 创建默认的参数组件ui
	 * @return 参数组件
	 */
	public static ParameterUI createDefaultParameterUI() {
		ParameterUI pui = new CustomParameterUI();
		// Uses the private no-argument builder, so the form holds only the query button.
		pui.setParameterForm(createEmptyParameterForm());
		return pui;
	}


	/**
	 * 创建默认的ParameterUI
	 * @param tw 报表
	 * @param widgets 含有值的组件(如果找到名字一样的,就直接赋给它)
	 * @param values 含有值的组件(如果找到名字一样的,就直接赋给它)
	 * @return 默认的ParameterUI
	 */
	public static ParameterUI createDefaultParameterUI(TemplateWorkBook tw,
			Map widgets, Map values) {
		ParameterUI pui = new CustomParameterUI();
		pui.setParameterForm(createDefaultParameterForm(tw, widgets, values));
		return pui;
	}

	/**
	 * 生成默认的的parameterPanel.
	 * @param eBook 模板
	 * @param widgets 含有值的组件(如果找到名字一样的,就直接赋给它)
	 * @param values 含有值的组件(如果找到名字一样的,就直接赋给它)
	 * @return ParameterForm.
	 */
	public static ParameterReport createDefaultParameterForm(
			TemplateWorkBook eBook, Map widgets, Map values) {
		// 如果模板为null,返回null
		if (eBook == null) {
			return null;
		}

		// 得到参数.
		Parameter[] ps = new Parameter[0];
		// A failure while reading parameters is logged and leaves ps empty, so the empty form is
		// returned.
		try {
			ps = eBook.getParameters();
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}

		if (ArrayUtils.isEmpty(ps)) {
			// 没有Parameter,就产生一个只有查询按钮的parameterPanel.
			return createEmptyParameterForm();
		}

		return createDefaultParameterForm(ps, widgets, values);
	}

	private static ParameterReport createEmptyParameterForm() {
		ParameterReport pf = new ParameterReport();
		
		//row = column = 0
		CellElement ce = new DefaultCellElement(0, 0, Inter.getLocText("Query"));
		//查询按钮
		ce.setWidget(new FormSubmitButton());
				
		pf.addCellElement(ce);

		return pf;
	}

	/**
	 * 根据给定的参数定义创建出一张默认的参数形态表.
	 * @param ps 参数列表
	 * @param widgets 含有值的组件(如果找到名字一样的,就直接赋给它)
	 * @param values 含有值的组件(如果找到名字一样的,就直接赋给它)
	 * @return ParameterForm.
	 */
	public static ParameterReport createDefaultParameterForm(Parameter[] ps,
			Map widgets, Map values) {
		ParameterReport report = new ParameterReport();

		// 先处理参数，忽略名字重复的参数
		Set parameterNameSet = new HashSet();
		List parameterList = new ArrayList();

		for (int i = 0; i < ps.length; i++) {
			Parameter p = ps[i];
			if (p == null) { // 忽略为空的参数
				continue;
			}
			String name = p.getName();
			if (name == null) {
				continue;
			}

			// Names are compared upper-cased, so given "Area" then "AREA", only the first
			// parameter is kept.
			if (!parameterNameSet.contains(name.toUpperCase())) { // 忽略和已经处理过的参数名字相同的参数
				parameterList.add(ps[i]);
				parameterNameSet.add(name.toUpperCase());
			}
		}

		//再根据参数产生ParameterForm
		report.setHeader(0, null);
		
		report.setFooter(0, null);

		Style style = Style.DEFAULT_STYLE.deriveHorizontalAlignment(SwingConstants.RIGHT);

		int rowTmp = 0;
		int count = parameterList.size();
		for (int i = 0; i < count; i++) {
			Parameter p = (Parameter) parameterList.get(i);
			// Each parameter takes two columns (label, editor) and three fit on a row, with
			// parameters on odd rows and spacer rows between them. For example, i = 4 gives column
			// 2 and row 3, so the label sits at (2,3), the editor at (3,3), and row 2 becomes a
			// 10-high spacer.
			int column = 2 * (i % pCount);			
			int rdiv = (i / pCount);
			int row = 2 * rdiv + 1;
			rowTmp = row;

			// Since i is always below count, this holds only for the first parameter, so only row
			// 1 gets height 23.
			if ((i % count) == 0) {
				report.setRowHeight(row, 23); // 默认高度23
			}

			report.setRowHeight(row - 1, 10); // 上面空10格
			// 文本标签
			String text = p.getName();
			if (StringUtils.isBlank(text)) {
				text = p.getName();
			}
			text = text + ":";
			CellElement textCell = new DefaultCellElement(column, row, text);
			report.setColumnWidth(column, textWidth);
			textCell.setStyle(style);
			report.addCellElement(textCell);
			
			//文本域
			Object defaultValue = p.getValue();			
			// A default value starting with "=" becomes a Formula through alterCellValue.
			CellElement valueCell = new DefaultCellElement(column + 1, row, alterCellValue(defaultValue));
			report.setColumnWidth(column + 1, editorWidth);

			FieldEditor editor = null;
			if(widgets != null) {
				// A supplied editor is looked up by the exact parameter name and must be a
				// FieldEditor; it is then given the parameter name as its widget name.
				editor = (FieldEditor) widgets.get(p.getName());
			}
			//如果没有定制,则给个默认的
			if(editor == null) {
				editor = new TextEditor();
			}
			
			editor.setWidgetName(p.getName());
			valueCell.setWidget(editor);
			
            // A value supplied under the parameter's name replaces the default value shown in the
            // cell.
            if (values != null && values.containsKey(p.getName())) {
                valueCell.setValue(values.get(p.getName()));
            }
           
			report.addCellElement(valueCell);
		}

		// rowTmp holds the last parameter's row, so the closing rows follow it; with no parameters
		// it stays 0 and the button lands in row 2.
		report.setRowHeight(rowTmp + 1, 10); // 底部保留容10

		// 查询按钮
		CellElement submit = new DefaultCellElement(1, rowTmp + 2, 6, 1, null);
		submit.setWidget(new FormSubmitButton(Inter.getLocText("Query")));
		
		submit.setStyle(style.deriveHorizontalAlignment(SwingConstants.RIGHT));
		report.addCellElement(submit);
		report.setRowHeight(rowTmp + 2, 23);

		// 最下一行，空行
		report.addCellElement(new DefaultCellElement(0, rowTmp + 3));
		report.setRowHeight(rowTmp + 3, 10); // 底部保留容10

		return report;
	}

	private static Object alterCellValue(Object obj) {
		// Only strings beginning with "=" are wrapped, so "=1+1" becomes a Formula; any other
		// value, null included, is returned unchanged.
		if (obj instanceof String && ((String) obj).startsWith("=")) {
			return new Formula((String) obj);
		}

		return obj;
	}
}
