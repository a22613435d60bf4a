package com.fr.report.script.function;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.dav.Env;
import com.fr.base.dav.LocalEnv;
import com.fr.base.file.DatasourceManager;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.WorkBook;
import com.fr.report.script.Calculator;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * The built-in functions, called by name from formulas as the report code evaluates them.
 */
public class FunctionsTest {
	private Calculator c;

	@Before
	public void setUp() {
		c = Calculator.createCalculator();
		Map map = new HashMap();
		map.put("item", "parameter");
		map.put("amount", new BigDecimal("23.49"));
		map.put("day", new Date(108, 9, 10, 8, 30));
		c.pushNameSpace(ParameterMapNameSpace.create(map));
	}

	@After
	public void tearDown() {
		c.release();
	}

	private Object eval(String formula) throws Exception {
		return c.eval(formula);
	}

	private String text(String formula) throws Exception {
		Object value = c.eval(formula);
		return value == null ? null : value.toString();
	}

	private static String day(Object date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format((Date) date);
	}

	@Test
	public void math() throws Exception {
		assertEquals(new Double(3.14), eval("ROUND(3.14159, 2)"));
		assertEquals(new Double(-1200), eval("ROUND(-1234, -2)"));
		assertEquals(new Double(3.15), eval("ROUNDUP(3.141, 2)"));
		assertEquals(new Long(4), eval("ROUNDUP(3.1, 0)"));
		// a value already at the wanted digits stays as it is
		assertEquals(new Long(3), eval("ROUNDUP(3, 0)"));
		assertEquals(new Double(1.23), eval("ROUNDUP(1.23, 2)"));
		assertEquals(new Double(-300), eval("ROUNDUP(-300, -2)"));
		assertEquals(new Double(3.14), eval("ROUNDDOWN(3.149, 2)"));
		assertEquals(new Integer(2), eval("FLOOR(2.7)"));
		assertEquals(new Integer(6), eval("FLOOR(7, 3)"));
		assertSame(Primitive.ERROR_VALUE, eval("FLOOR(7, -3)"));
		assertEquals(new Long(4), eval("EVEN(3)"));
		assertEquals(new Long(-4), eval("EVEN(-3)"));
		assertEquals(new Integer(1), eval("EXP(0)"));
		assertEquals(new Long(120), eval("FACT(5)"));
		assertEquals(new Integer(4), eval("LOG(16, 2)"));
		assertEquals(new Integer(3), eval("LOG10(1000)"));
		assertEquals(new Integer(5), eval("LOG10(1E5)"));
		assertEquals(new Integer(9), eval("MAX(3, 9, \"4\")"));
		assertEquals(new Double(-1.5), eval("MIN([2, -1.5], 7)"));
		assertEquals(new Integer(151), eval("SUM(\"70\", 80, TRUE)"));
		assertEquals(new Integer(10), eval("SUM([1, 2], 3, \"x\", 4)"));
		assertSame(Primitive.ERROR_VALUE, eval("SUM(1, [2, \"a\" * 1])"));
		assertEquals(new Integer(3), eval("COUNT([1, 2], \"a\", \"\")"));
		assertEquals(new Integer(24), eval("AVERAGE([10, 23, \"text\", 29], 33, 25)"));
		assertEquals(new Double(2.5), eval("AVERAGE(2, 3)"));
		assertEquals(new Integer(0), eval("AVERAGE()"));
	}

	@Test
	public void text() throws Exception {
		assertEquals(new Integer(9), eval("FIND(\"i\", \"Information\")"));
		assertEquals(new Integer(4), eval("FIND(\"o\", \"Information\", 2)"));
		assertEquals("china", eval("LOWER(\"China\")"));
		assertEquals("est", eval("MID(\"Test\", 2, 3)"));
		assertEquals("", eval("MID(\"abc\", 5, 2)"));
		assertEquals("sale", eval("RIGHT(\"Huge sale\", 4)"));
		assertEquals("r", eval("RIGHT(\"Share Holder\")"));
		assertEquals("rebcd", eval("REPLACE(\"abcd\", \"a\", \"re\")"));
		assertEquals("0123*89", eval("REPLACE(\"0123456789\", 5, 4, \"*\")"));
		assertEquals(Boolean.FALSE, eval("REVERSE(true)"));
		assertEquals(Boolean.TRUE, eval("EXACT(\"Sheet\", \"Sheet\")"));
		assertEquals(Boolean.FALSE, eval("EXACT(\"Sheet\", \"sheet\")"));
		assertEquals("1,234.50", eval("FORMAT(1234.5, \"#,##0.00\")"));
		assertEquals("150%", eval("FORMAT(1.5, \"0%\")"));
		assertEquals("10/10/2008", eval("FORMAT($day, \"MM/dd/yyyy\")"));
		assertEquals("TWENTY THREE AND CENTS FORTY NINE", text("ENMONEY(23.49)").trim());
		assertEquals("MINUS TWENTY THREE AND CENTS FORTY NINE", text("ENMONEY(-23.49)").trim());
		assertEquals("TWENTY THREE", text("ENNUMBER($amount)").trim());
	}

	@Test
	public void dates() throws Exception {
		assertEquals("2008-01-01 00:00", day(eval("TODATE(\"2008-01-01\")")));
		assertEquals("2008-01-01 12:00", day(eval("TODATE(\"2008/1/1 12:00\", \"yyyy/M/d HH:mm\")")));
		assertEquals("1998-01-01 00:00", day(eval("TODATE(35796)")));
		assertSame(Primitive.ERROR_VALUE, eval("TODATE(\"no date\")"));
		assertEquals(new Integer(2000), eval("YEAR(\"2000/1/1\")"));
		assertEquals(new Integer(2006), eval("YEAR(\"2006-05-05\", \"yyyy-MM-dd\")"));
		assertEquals(new Integer(1998), eval("YEAR(35796)"));
		assertEquals(new Integer(6), eval("WEEKDAY(\"2005/9/10\")"));
		assertEquals(new Integer(0), eval("WEEKDAY(\"2005/9/11\")"));
		assertEquals("2018-10-10 00:00", day(eval("YEARDELTA(\"2008-10-10\", 10)")));
		assertEquals("2009-02-28 00:00", day(eval("YEARDELTA(TODATE(\"2008-02-29\"), 1)")));
		// dates and numbers: + adds days, - of two dates gives days
		assertEquals("2008-10-12 08:30", day(eval("$day + 2")));
		assertEquals(new Integer(9), eval("TODATE(\"2008-10-10\") - TODATE(\"2008-10-01\")"));
	}

	@Test
	public void arraysAndReEntry() throws Exception {
		assertEquals("c", eval("GETARRAYELEMENT([\"a\", \"b\", \"c\"], 3)"));
		assertSame(Primitive.ERROR_VALUE, eval("GETARRAYELEMENT([\"a\"], 2)"));
		assertEquals("[3,2,1]", text("REVERSEARRAY([1, 2, 3])"));
		// item and the 1-based index shadow a parameter of the same name while the array is walked
		assertEquals("[4,2,6,8,7]", text("GREPARRAY([3,4,2,3,6,8,7], item != 3)"));
		assertEquals("[6,8,7]", text("GREPARRAY(GREPARRAY([3,4,2,3,6,8,7], index > 4), item > 5)"));
		assertEquals("[false,true,true,false]", text("MAPARRAY([3,4,2,3], item != 3)"));
		assertEquals("[a1,b2]", text("MAPARRAY([\"a\", \"b\"], item + index)"));
		assertEquals("parameter", eval("$item"));
		assertEquals(new Integer(10), eval("EVAL(\"sum\" + \"(2,3,5)\")"));
		assertEquals(new Integer(4), eval("EVAL(\"count\" + \"(1,2,3,4)\")"));
		assertEquals(new Integer(12), eval("EVAL(\"SUM(MAPARRAY([1,2], item * 2))\") + 6"));
		assertSame(Primitive.NULL, eval("EVAL(\"1 +\")"));
		c.setCurrentColumnRow(ColumnRow.valueOf(0, 4));
		assertEquals(new Integer(5), eval("ROW()"));
	}

	/** A custom function, registered in the server's functions.xml. */
	public static class Twice extends NormalFunction {
		public Object run(Object[] args) {
			return new Integer(((Number) args[0]).intValue() * 2);
		}

		public Type getType() {
			return OTHER;
		}

		public String getCN() {
			return "";
		}

		public String getEN() {
			return "";
		}
	}

	@Test
	public void serverFunctions() throws Exception {
		File home = File.createTempFile("formula", "env");
		home.delete();
		File functions = new File(home, "resources/functions.xml");
		functions.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(functions);
		out.write(("<FunctionManager><Function name=\"Twice\" class=\"" + Twice.class.getName() + "\"/>"
				+ "<Function name=\"SUM\" class=\"" + Twice.class.getName() + "\"/></FunctionManager>").getBytes("UTF-8"));
		out.close();
		JDBCDatabaseConnection db = new JDBCDatabaseConnection("org.h2.Driver",
				"jdbc:h2:mem:formulafn" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", "sa", "");
		java.sql.Connection con = db.createConnection();
		Env oldEnv = FRContext.getCurrentEnv();
		try {
			FRContext.setCurrentEnv(new LocalEnv(home.getAbsolutePath()));
			DatasourceManager manager = new DatasourceManager();
			FRContext.setDatasourceManager(manager);
			FRContext.setFunctionManager(null);
			// custom functions come after the built-in ones, whatever their case
			assertEquals(new Integer(42), eval("twice(21)"));
			assertEquals(new Integer(5), eval("SUM(2, 3)"));
			con.createStatement().execute("create table EMP (ID int, NAME varchar(9))");
			con.createStatement().execute("insert into EMP values (1001, 'ann'), (1002, 'bob')");
			manager.putConnection("base", db);
			manager.putTableData("emp", new DBTableData(db, "select ID, NAME from EMP"));

			// FIELDS lists the columns of a table of a named connection; text that is no table name is refused
			assertEquals("[ID,NAME]", text("FIELDS(\"base\", \"EMP\")"));
			assertSame(Primitive.ERROR_VALUE, eval("FIELDS(\"base\", \"EMP; drop table EMP\")"));
			assertSame(Primitive.NULL, eval("FIELDS(\"nosuch\", \"EMP\")"));

			// MAP looks in the report's table data first, then in the server's
			assertEquals("bob", eval("MAP(1002, \"emp\", 1, 2)"));
			EmbeddedTableData own = new EmbeddedTableData();
			own.addColumn("K", Integer.class);
			own.addColumn("V", String.class);
			own.addRow(Arrays.asList(new Object[]{new Integer(1002), "own"}));
			WorkBook book = new WorkBook();
			book.putTableData("emp", own);
			c.setCurrentTableDataSource(book);
			assertEquals("own", eval("MAP(1002, \"emp\", 1, 2)"));
			// a key without a mapping comes back as it is
			assertEquals(new Integer(7), eval("MAP(7, \"emp\", 1, 2)"));
		} finally {
			con.createStatement().execute("drop all objects");
			con.close();
			FRContext.setCurrentEnv(oldEnv);
			FRContext.setDatasourceManager(null);
			FRContext.setFunctionManager(null);
			functions.delete();
			functions.getParentFile().delete();
			home.delete();
		}
	}
}
