package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.dav.LocalEnv;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.Condition;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.condition.JoinCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.core.Compare;
import com.fr.data.core.DataUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.FArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.*;

/**
 * Dictionaries (key to display value), Compare, and the database metadata the designer reads.
 */
public class DictionaryAndMetadataTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private JDBCDatabaseConnection db;

	@Before
	public void setUp() throws Exception {
		FRContext.setCurrentEnv(new LocalEnv(folder.getRoot().getAbsolutePath()));
		db = new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:dict" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", "sa", "");
		java.sql.Connection con = db.createConnection();
		con.createStatement().execute("create table area(code varchar(4), label varchar(10), rank int)");
		con.createStatement().execute("insert into area values ('n','North',2),('s','South',1),('n','Dup',3)");
		con.createStatement().execute("create view big as select code from area where rank > 1");
		con.close();
	}

	@After
	public void tearDown() throws Exception {
		java.sql.Connection con = db.createConnection();
		con.createStatement().execute("drop all objects");
		con.close();
		FRContext.setCurrentEnv(null);
	}

	static Dictionary roundTrip(Dictionary dict) throws Exception {
		StringWriter sw = new StringWriter();
		XMLPrintWriter writer = XMLPrintWriter.create(sw, false);
		writer.startTAG("R");
		DataXMLUtils.writeXMLDictionary(writer, dict);
		writer.end();
		writer.flush();
		final Dictionary[] back = new Dictionary[1];
		XMLableReader.createXMLableReader(sw.toString()).readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode() && "Dictionary".equals(reader.getTagName())) {
					back[0] = DataXMLUtils.readXMLDictionary(reader);
				}
			}
		});
		assertNotNull(sw.toString(), back[0]);
		assertEquals(dict.getClass(), back[0].getClass());
		return back[0];
	}

	static String entries(Dictionary dict, Calculator c) {
		List list = new ArrayList();
		for (Iterator it = dict.entrys(c); it.hasNext(); ) {
			Dictionary.MV mv = (Dictionary.MV) it.next();
			list.add(mv.getModel() + "=" + mv.getView());
		}
		return list.toString();
	}

	@Test
	public void dictionaries() throws Exception {
		Calculator c = Calculator.createCalculator();
		Dictionary custom = roundTrip(new CustomDictionary(new Object[]{new Integer(1), "k"}, new Object[]{"one", "kay"}));
		assertEquals("one", custom.get(new Integer(1), c));
		assertEquals("kay", custom.get("k", c));
		assertNull(custom.get("x", c));
		assertEquals("[1=one, k=kay]", entries(custom, c));

		// the first row of a duplicated key wins
		Dictionary database = roundTrip(new DatabaseDictionary(db, "AREA", 0, 1));
		assertEquals("North", database.get("n", c));
		assertEquals("South", database.get("s", c));
		assertEquals(3, entries(database, c).split(",").length);
		// its JSON form names a named connection only
		assertFalse(((DatabaseDictionary) database).createJSON().has("databaseName"));

		// the SQL is a template rendered by the calculator; $$$ is the key in the formula
		DynamicSQLDict dynamic = new DynamicSQLDict();
		dynamic.setDatabaseConnection(db);
		dynamic.setSqlFormula("select code, label from area where rank >= ${min} order by rank");
		dynamic.setKeyColumnIndex(0);
		dynamic.setValueColumnIndex(1);
		dynamic.setFormula("$$$ + \"!\"");
		Dictionary dyn = roundTrip(dynamic);
		assertEquals(Arrays.asList(new String[]{"min"}), Arrays.asList(dyn.getDependence()));
		c.set("min", new Integer(2));
		assertEquals("n!", dyn.get("n", c));
		assertNull(dyn.get("s", c));
		dyn.reset();
		c.set("min", new Integer(1));
		assertEquals("s!", dyn.get("s", c));
		DynamicSQLDict other = (DynamicSQLDict) dynamic.clone();
		assertTrue(dynamic.equals(other));
		other.setSqlFormula("select 1");
		assertFalse(dynamic.equals(other));

		EmbeddedTableData td = new EmbeddedTableData();
		td.addColumn("k", String.class);
		td.addColumn("v", String.class);
		td.addRow(Arrays.asList(new Object[]{"a", "Alpha"}));
		TableDataDictionary byTable = (TableDataDictionary) roundTrip(new TableDataDictionary(td, 0, 1));
		assertEquals("Alpha", byTable.get("a", c));
		assertEquals("[a=Alpha]", entries(byTable, c));
	}

	@Test
	public void compare() throws Exception {
		FArray in = new FArray(new Object[]{"a", new Integer(2)});
		// operator, operand, target that passes, target that fails
		Object[][] cases = {
				{new Integer(Compare.GREATER_THAN), new Integer(5), "7", new Integer(5)},
				{new Integer(Compare.GREATER_THAN_OR_EQUAL), new Integer(5), new Double(5), new Integer(4)},
				{new Integer(Compare.LESS_THAN), "b", "a", "c"},
				{new Integer(Compare.EQUALS), new Integer(3), new Double(3), "x"},
				{new Integer(Compare.NOT_EQUAL), "x", "y", "x"},
				{new Integer(Compare.BEGINS_WITH), "ab", "abc", "cab"},
				{new Integer(Compare.NOT_BEGIN_WITH), "ab", "cab", "abc"},
				{new Integer(Compare.ENDS_WITH), "bc", "abc", "bca"},
				{new Integer(Compare.CONTAINS), "b", "abc", "xyz"},
				{new Integer(Compare.NOT_CONTAIN), "z", "abc", "xyz"},
				{new Integer(Compare.IN), in, new Integer(2), "c"},
				{new Integer(Compare.NOT_IN), in, "c", "a"}};
		for (int i = 0; i < cases.length; i++) {
			Compare compare = new Compare(((Integer) cases[i][0]).intValue(), cases[i][1]);
			assertTrue("case " + i, compare.eval(cases[i][2]));
			assertFalse("case " + i, compare.eval(cases[i][3]));
		}

		// the ad hoc filter's JSON
		Compare back = new Compare();
		back.parseJSON(new JSONObject("{\"op\":\"\u5927\u4e8e\",\"type\":\"int\",\"value\":5}"));
		assertTrue(back.eval(new Integer(6)));
		assertFalse(back.eval(new Integer(4)));
	}

	@Test
	public void conditionsFilterRows() throws Exception {
		EmbeddedTableData td = new EmbeddedTableData();
		td.addColumn("name", String.class);
		td.addColumn("age", Integer.class);
		String[] names = {"ann", "bob", "cid", "dan"};
		for (int i = 0; i < names.length; i++) {
			td.addRow(Arrays.asList(new Object[]{names[i], new Integer(20 + i * 10)}));
		}
		// age > 35 or name = "ann", then and not starting with "d"
		ListCondition list = new ListCondition();
		list.addCondition(new CommonCondition("age", new Compare(Compare.GREATER_THAN, new Integer(35))));
		list.addJoinCondition(new JoinCondition(ListCondition.OR, new FormulaCondition("name = \"ann\"")));
		list.addJoinCondition(new JoinCondition(ListCondition.AND, new CommonCondition(null, new Compare(Compare.NOT_BEGIN_WITH, "d"))));
		StringWriter sw = new StringWriter();
		XMLPrintWriter writer = XMLPrintWriter.create(sw, false);
		writer.startTAG("R");
		DataXMLUtils.writeXMLCondition(writer, list);
		writer.end();
		writer.flush();
		final Condition[] back = new Condition[1];
		XMLableReader.createXMLableReader(sw.toString()).readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
					back[0] = DataXMLUtils.readCondition(reader);
				}
			}
		});
		assertTrue(sw.toString(), back[0] instanceof ListCondition);
		// the column-less compare tests the current column (name)
		assertEquals("[0, 2]", Arrays.toString(back[0].evalTableData(td, new int[]{0, 1, 2, 3}, 0, null)));
		assertEquals("[2]", Arrays.toString(back[0].evalTableData(td, new int[]{3, 2}, 0, null)));
	}

	@Test
	public void metadataAndTestConnection() throws Exception {
		db.testConnection();
		JDBCDatabaseConnection wrong = new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:x;IFEXISTS=TRUE", "sa", "");
		try {
			wrong.testConnection();
			fail();
		} catch (Exception expected) {
		}

		assertTrue(Arrays.asList(DataUtils.getDatabaseSchema(db)).contains("PUBLIC"));
		assertEquals("[AREA]", names(DataUtils.getTables(db, "TABLE", "PUBLIC", false)));
		assertEquals("[BIG]", names(DataUtils.getTables(db, "VIEW", "PUBLIC", false)));
		assertTrue(names(DataUtils.getDatabaseSQLTables(db, null)).indexOf("AREA") >= 0);

		java.sql.Connection con = db.createConnection();
		try {
			Dialect dialect = DialectFactory.generateDialect(con);
			String tables = dialect.getTableProcedure(con, "PUBLIC", false).toString();
			assertEquals("[PUBLIC.AREA]", tables);
			assertEquals(Arrays.asList(new String[]{"LABEL", "RANK"}),
					Arrays.asList(DBUtils.checkInColumnNames(con, "select label, rank from area", 0)));
		} finally {
			con.close();
		}
		assertTrue(DBUtils.isExsitedTable(db, "AREA"));
		assertFalse(DBUtils.isExsitedTable(db, "NOPE"));
	}

	private static String names(TableProcedure[] tps) {
		List list = new ArrayList();
		for (int i = 0; i < tps.length; i++) {
			list.add(tps[i].getName());
		}
		return list.toString();
	}
}
