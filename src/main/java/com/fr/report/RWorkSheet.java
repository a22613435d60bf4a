/*
 * Sheet of an executed result. It belongs to a ResultWorkBook and can recompute its formulas
 * against a parameter map.
 */
package com.fr.report;

import com.fr.report.cellElement.Formula;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ScriptUtils;
import com.fr.report.core.SupportAddCellCaseContainer;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * 报表
 *
 */
public class RWorkSheet extends AbstractReport implements ResultReport
{
    /**
     * 获得 ResultWorkBook.
     *
     * @return ResultWorkBook
     */
    public ResultWorkBook getResultWorkBook()
    {
        return (ResultWorkBook)super.getBook();
    }

    /**
     * 设置 ResultWorkBook.
     *
     * @param rwb ResultWorkBook
     */
    public void setResultWorkBook(ResultWorkBook rwb)
    {
        super.setBook(rwb);
    }

    /**
     * 克隆报表，不克隆报表CellCase中的CellElement.
     *
     * @return RWorkSheet
     * @throws CloneNotSupportedException 不支持克隆异常
     */
    public RWorkSheet cloneWithoutCell() throws CloneNotSupportedException
    {
        return (RWorkSheet)super.cloneWithoutCellCase();
    }

    /**
     * 创建默认的CellElement.
     *
     * @return CellElement
     */
    protected CellElement createDefaultCellElementCase()
    {
        return new DefaultCellElement();
    }

    /**
     * 重计算
     *
     * @param rwb 参数
     */
    public void recalculate(Map rwb)
    {
        // 清除原有结果
        ReportHelper.clearFormulaResult(this);

        // A new calculator is created for each run, so no name spaces or attributes carry over
        // from an earlier recalculation.
        Calculator calculator = Calculator.createCalculator();

        // Formulas look up names in the given parameter map through this name space.
        calculator.pushNameSpace(ParameterMapNameSpace.create(rwb));

        // Each run starts with an empty list under REC_CE_LIST.
        calculator.setAttribute(ScriptUtils.REC_CE_LIST, new LinkedList());

        // 计算还没有结果的公式
        for (Iterator iterator = this.cellIterator(); iterator.hasNext(); ) {
            CellElement cellElement = (CellElement)iterator.next();
            Object obj = cellElement.getValue();
            if (obj instanceof Formula) {
                Formula formula = (Formula)obj;
                // Formulas that still hold a result after the clearing step are left as they are.
                if (formula.getResult() != null) { // 有了结果，跳过
                    continue;
                }
                ScriptUtils.executeCellElementFormula(calculator, formula,
                this, getBook(), cellElement);
            }
        }

    }

    /**
     * 在报表的CellCase添加CellElement
     * <br>
     * 如果CellCase不支持该方法，则先用SupportAddCellCaseContainer对它封装一层再添加
     *
     * @param cellElement 待添加的cellElement
     * @param cloned 传给父类的cloned标志
     */
    public void addCellElement(CellElement cellElement, boolean cloned)
    {
        // For a non-cloned add, a cell case that rejects it with UnsupportedOperationException is
        // wrapped once and the add is retried. Cloned adds go straight through, and any exception
        // they raise propagates.
        if (!cloned) {
            try {
                super.addCellElement(cellElement, cloned);
            } catch (UnsupportedOperationException e) {
                this.setCellCase(
                SupportAddCellCaseContainer.pack(this.getCellCase()));
                super.addCellElement(cellElement, cloned);
            }
        } else {
            super.addCellElement(cellElement, cloned);
        }
    }

}
