package com.fr.report.script;

import com.fr.base.ColumnRow;
import com.fr.report.DefaultCellElement;
import com.fr.report.RWorkSheet;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ScriptUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.UtilEvalError;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * The formula engine as the report code calls it: Calculator.eval, ScriptUtils.executeFormula on a
 * sheet's cells, name spaces, dependencies, and reference shifting through the sheet's row and
 * column edits.
 */
public class CalculatorTest {

	private static Map map(Object[] pairs) {
		Map map = new HashMap();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	private static Object eval(Calculator c, String formula) throws UtilEvalError {
		return c.eval(formula);
	}

	@Test
	public void executeFormulaOnSheetCells() {
		WorkSheet sheet = new WorkSheet();
		sheet.addCellElement(new DefaultCellElement(0, 0, new Integer(10)));
		sheet.addCellElement(new DefaultCellElement(0, 1, new Integer(20)));
		sheet.addCellElement(new DefaultCellElement(0, 2, "x"));
		// B1 refers to B2, a formula cell without a result, which is evaluated on the way
		sheet.addCellElement(new DefaultCellElement(1, 0, new Formula("=B2 * 2")));
		sheet.addCellElement(new DefaultCellElement(1, 1, new Formula("=SUM(A1:A3) + ROW()")));
		sheet.addCellElement(new DefaultCellElement(1, 2, new Formula("=B3")));

		Calculator c = Calculator.createCalculator();
		Formula b1 = (Formula) sheet.getCellElement(1, 0).getValue();
		assertEquals(new Integer(64), ScriptUtils.executeFormula(c, b1, sheet, null, ColumnRow.valueOf(1, 0)));
		assertEquals(ColumnRow.valueOf(1, 0), c.getCurrentColumnRow());
		assertSame(sheet, c.getCurrentReport());
		// A cell refers to itself: the cycle ends in an error value, not a stack overflow
		assertSame(Primitive.ERROR_VALUE, ScriptUtils.executeFormula(c, (Formula) sheet.getCellElement(1, 2).getValue(),
				sheet, null, ColumnRow.valueOf(1, 2)));
		// division by zero and a too large whole number show as infinity; bad text is ERROR_NAME
		assertEquals("\u221e", ScriptUtils.executeFormula(c, new Formula("=A1/0"), sheet, null, null));
		assertEquals("\u221e", ScriptUtils.executeFormula(c, new Formula("=EXP(1000)"), sheet, null, null));
		assertSame(Primitive.ERROR_NAME, ScriptUtils.executeFormula(c, new Formula("=SUM(1,"), sheet, null, null));
		// an area gives the values of its cells row by row
		assertEquals(new FArray(new Object[]{new Integer(10), new Integer(20), "x"}),
				ScriptUtils.executeFormula(c, new Formula("=A1:A3"), sheet, null, null));
	}

	@Test
	public void recalculateResultSheet() {
		RWorkSheet sheet = new RWorkSheet();
		sheet.addCellElement(new DefaultCellElement(0, 0, new Integer(5)));
		Formula b1 = new Formula("=A1 + C1 + $p");
		Formula c1 = new Formula("=A1 * 3");
		Formula a2 = new Formula("=B2");
		Formula b2 = new Formula("=A2 + 1");
		sheet.addCellElement(new DefaultCellElement(1, 0, b1));
		sheet.addCellElement(new DefaultCellElement(2, 0, c1));
		sheet.addCellElement(new DefaultCellElement(0, 1, a2));
		sheet.addCellElement(new DefaultCellElement(1, 1, b2));
		sheet.recalculate(map(new Object[]{"p", new Integer(100)}));
		// C1 is worked out on the way to B1 and keeps its result
		assertEquals(new Integer(120), b1.getResult());
		assertEquals(new Integer(15), c1.getResult());
		// A2 and B2 refer to each other: the cycle is stopped and both give an error value
		assertSame(Primitive.ERROR_NAME, a2.getResult());
		assertSame(Primitive.ERROR_NAME, b2.getResult());
	}

	@Test
	public void languageRules() throws Exception {
		Calculator c = Calculator.createCalculator();
		assertEquals(new Integer(14), eval(c, "=2+3*4"));
		assertEquals(new Integer(20), eval(c, "(2+3)*4"));
		assertEquals(new Integer(-7), eval(c, "-2^3+1"));
		assertEquals(new Integer(1), eval(c, "7 % 3"));
		assertEquals(new Double(2.5), eval(c, "5/2"));
		assertEquals(new Double(0.3), eval(c, "0.1+0.2"));
		assertEquals("a1", eval(c, "\"a\" + 1"));
		assertEquals("it's", eval(c, "'it\\'s'"));
		assertEquals(Boolean.TRUE, eval(c, "1 = 1.0"));
		assertEquals(Boolean.TRUE, eval(c, "\"b\" > \"a\""));
		assertEquals(Boolean.TRUE, eval(c, "3 <> 4"));
		assertEquals(Boolean.FALSE, eval(c, "!true"));
		assertEquals(Boolean.TRUE, eval(c, "2 >= 2 == TRUE"));
		assertEquals(new FArray(new Object[]{new Integer(2), new Integer(4)}), eval(c, "[1,2]*2"));
		assertEquals("[1,a]", eval(c, "[1, \"a\"]").toString());
		assertNull(eval(c, "="));
		// an error value on either side is the result
		assertSame(Primitive.ERROR_VALUE, eval(c, "\"a\" * 2"));
		assertSame(Primitive.ERROR_NAME, eval(c, "NOSUCHFUNCTION(1) + 1"));
		// function names ignore case; a name before "(" is a call even when it looks like a cell
		assertEquals(new Integer(3), eval(c, "log10(1000)"));
		try {
			eval(c, "1 +");
			fail();
		} catch (UtilEvalError expected) {
		}
		try {
			eval(c, "\"open");
			fail();
		} catch (UtilEvalError expected) {
		}
	}

	@Test
	public void lookupOrderOfVariables() throws Exception {
		Calculator c = Calculator.createCalculator();
		c.pushNameSpace(ParameterMapNameSpace.create(map(new Object[]{"region", "East", "n", new Integer(2)})));
		assertEquals("East", eval(c, "$region"));
		assertEquals("East", eval(c, "REGION"));
		ParameterMapNameSpace inner = ParameterMapNameSpace.create(new Parameter[]{new Parameter("n", new Integer(5))});
		c.pushNameSpace(inner);
		// the last pushed name space answers first
		assertEquals(new Integer(10), eval(c, "$n * 2"));
		c.set("$n", new Integer(7));
		assertEquals(new Integer(7), eval(c, "$n"));
		c.removeNameSpace(inner);
		c.set("$n", null);
		assertNull(eval(c, "$n"));
		assertNull(eval(c, "$unknown"));

		// cell keys reach the name spaces as ColumnRowRange, &A1 as a CRAddress, $$$ as text
		c.pushNameSpace(new AbstractNameSpace() {
			protected Object resolveColumnRowIntersect(Calculator calculator, int column, int row, int width, int height) {
				return column + "," + row + "," + width + "," + height;
			}

			public Object getVariable(Object key, Calculator calculator) {
				if (key instanceof com.fr.report.script.core.parser.CRAddress) {
					return new Integer(3);
				}
				return super.getVariable(key, calculator);
			}
		});
		c.pushNameSpace(new CurrentValueNameSpace("cur"));
		assertEquals("1,2,2,3", eval(c, "B5:C3"));
		assertEquals(new Integer(4), eval(c, "&A1 + 1"));
		assertEquals("cur!", eval(c, "$$$ + \"!\""));
		c.release();
		assertNull(eval(c, "$region"));
	}

	@Test
	public void errorsInsideEvaluation() throws Exception {
		Calculator c = Calculator.createCalculator();
		final Error relay = new Error("relay");
		c.pushNameSpace(new AbstractNameSpace() {
			public Object getVariable(Object key, Calculator calculator) {
				if ("$relay".equals(key)) {
					throw relay;
				}
				if ("$broken".equals(key)) {
					throw new IllegalStateException("broken");
				}
				return null;
			}
		});
		try {
			c.eval("1 + $relay");
			fail();
		} catch (Error e) {
			assertSame(relay, e);
		}
		try {
			c.eval("1 + $broken");
			fail();
		} catch (UtilEvalError e) {
			assertTrue(e.getMessage().indexOf("broken") >= 0);
		}
	}

	@Test
	public void resultsSurviveSerialization() throws Exception {
		Formula formula = new Formula("=1/\"a\"");
		formula.setResult(Calculator.createCalculator().eval(formula.getContent()));
		Formula array = new Formula("=[1, \"b\"]");
		array.setResult(Calculator.createCalculator().eval(array.getContent()));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(new Object[]{formula, array, Primitive.NULL});
		out.close();
		Object[] back = (Object[]) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// error and empty values are compared by identity all over the code
		assertSame(Primitive.ERROR_VALUE, ((Formula) back[0]).getResult());
		assertSame(Primitive.NULL, back[2]);
		assertEquals(new FArray(new Object[]{new Integer(1), "b"}), ((Formula) back[1]).getResult());
	}

	@Test
	public void staticCalculatorIsCurrentUntilReleased() {
		Calculator outer = Calculator.createStaticCalculator();
		Calculator inner = Calculator.createStaticCalculator();
		try {
			assertSame(inner, Calculator.currentCalculator());
			inner.release();
			assertSame(outer, Calculator.currentCalculator());
		} finally {
			inner.release();
			outer.release();
		}
		assertNull(Calculator.currentCalculator());
	}

	@Test
	public void dependencies() throws Exception {
		assertEquals("[A1, B2, C2, B3, C3, D1]", Arrays.asList(
				Calculator.relatedColumnRowArray("=SUM(A1, B2:C3) + &D1 + A1 + LOG10(2)")).toString());
		assertEquals("[p, Q]", Arrays.asList(
				Calculator.relatedParameters("$p + $$page_number + $$$ + item + $Q + $p")).toString());
		assertEquals("[B2, year]", Arrays.asList(ScriptUtils.getDependenceByFormula("=B2 + $year")).toString());

		// the sheet's parameters include the $names its formulas use, once each
		WorkBook book = new WorkBook();
		WorkSheet sheet = new WorkSheet();
		sheet.addCellElement(new DefaultCellElement(0, 0, new Formula("=$year + $Month")));
		sheet.addCellElement(new DefaultCellElement(0, 1, new Formula("=$YEAR * 2")));
		book.addReport("s", sheet);
		Parameter[] parameters = book.getParameters();
		assertEquals(2, parameters.length);
		assertEquals("year", parameters[0].getName());
		assertEquals("Month", parameters[1].getName());
		assertEquals("[B1, C4]", Arrays.asList(new Formula("=B1+C4").getRelatedColumnRows()).toString());
	}

	@Test
	public void sheetEditsShiftReferences() {
		WorkSheet sheet = new WorkSheet();
		Formula f = new Formula("=SUM(A1:B3) + C2*2 + \"A2\" + &B3");
		sheet.addCellElement(new DefaultCellElement(5, 5, f));
		sheet.insertRow(1);
		assertEquals("=SUM(A1:B4) + C3*2 + \"A2\" + &B4", f.getContent());
		sheet.insertColumn(0);
		assertEquals("=SUM(B1:C4) + D3*2 + \"A2\" + &C4", f.getContent());
		sheet.removeColumn(1);
		// the removed column's reference stays at its position
		assertEquals("=SUM(B1:B4) + C3*2 + \"A2\" + &B4", f.getContent());
		// a reference into the removed row stays, those below move up
		sheet.removeRow(0);
		assertEquals("=SUM(B1:B3) + C2*2 + \"A2\" + &B3", f.getContent());
		assertEquals("SUM(A1:B5) + C4", ScriptUtils.changePosition("SUM(A1:B3) + C2", 1, 2, 5, 1));
		assertEquals("unclosed(", ScriptUtils.moveRow("unclosed(", 0, 1));
	}
}
