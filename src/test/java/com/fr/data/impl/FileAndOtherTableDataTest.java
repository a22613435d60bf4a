package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.dav.LocalEnv;
import com.fr.base.file.DatasourceManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractTableData;
import com.fr.data.Semantic;
import com.fr.data.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.core.define.URLDataSource;
import com.fr.data.core.define.XMLColumnNameDateType;
import com.fr.data.core.define.XMLColumnNameType;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFRow;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFSheet;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.*;

/**
 * The table data kinds other than a plain query, each written to XML and read back through
 * DataXMLUtils as a template holds them, then queried.
 */
public class FileAndOtherTableDataTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private JDBCDatabaseConnection db;

	@Before
	public void setUp() throws Exception {
		FRContext.setCurrentEnv(new LocalEnv(folder.getRoot().getAbsolutePath()));
		FRContext.setDatasourceManager(new DatasourceManager());
		db = new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:other" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", "sa", "");
		java.sql.Connection con = db.createConnection();
		con.createStatement().execute("create table node(id int, pid int, name varchar(10))");
		con.createStatement().execute("insert into node values (1,0,'root'),(2,1,'a'),(3,2,'a1'),(4,1,'b')");
		con.close();
	}

	@After
	public void tearDown() throws Exception {
		java.sql.Connection con = db.createConnection();
		con.createStatement().execute("drop all objects");
		con.close();
		FRContext.setCurrentEnv(null);
	}

	/** Written by DataXMLUtils and read back by it. */
	static TableData roundTrip(TableData td) throws Exception {
		StringWriter sw = new StringWriter();
		XMLPrintWriter writer = XMLPrintWriter.create(sw, false);
		writer.startTAG("R");
		DataXMLUtils.writeXMLTableData(writer, td);
		writer.end();
		writer.flush();
		final TableData[] back = new TableData[1];
		XMLableReader.createXMLableReader(sw.toString()).readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode() && "TableData".equals(reader.getTagName())) {
					back[0] = DataXMLUtils.readXMLTableData(reader);
				}
			}
		});
		assertNotNull(sw.toString(), back[0]);
		assertEquals(td.getClass(), back[0].getClass());
		return back[0];
	}

	static String rows(TableData td) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (int c = 0; c < td.getColumnCount(); c++) {
			sb.append(c == 0 ? "" : "|").append(td.getColumnName(c));
		}
		for (int r = 0; r < td.getRowCount(); r++) {
			sb.append(';');
			for (int c = 0; c < td.getColumnCount(); c++) {
				sb.append(c == 0 ? "" : "|").append(td.getValueAt(r, c));
			}
		}
		return sb.toString();
	}

	private void write(File file, String text) throws Exception {
		Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		w.write(text);
		w.close();
	}

	@Test
	public void embeddedAndEmbedify() throws Exception {
		EmbeddedTableData e = new EmbeddedTableData();
		e.addColumn("name", String.class);
		e.addColumn("n", Integer.class);
		e.addColumn("pic", java.awt.Image.class);
		e.addColumn("day", java.util.Date.class);
		java.util.Date day = new java.util.Date(1228867200000L);
		BufferedImage img = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
		img.setRGB(1, 1, 0xFF00FF00);
		e.addRow(Arrays.asList(new Object[]{"a\tb\nc", new Integer(7), img, day}));
		e.addRow(Arrays.asList(new Object[]{"中文", null, null, null}));
		TableData back = roundTrip(e);
		assertEquals(2, back.getRowCount());
		assertEquals("a\tb\nc", back.getValueAt(0, 0));
		assertEquals(7, ((Number) back.getValueAt(0, 1)).intValue());
		assertEquals("中文", back.getValueAt(1, 0));
		assertEquals(day, back.getValueAt(0, 3));
		BufferedImage drawn = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
		drawn.getGraphics().drawImage((java.awt.Image) back.getValueAt(0, 2), 0, 0, null);
		assertEquals(0xFF00FF00, drawn.getRGB(1, 1));

		// a snapshot of a query's first rows
		DBTableData query = new DBTableData(db, "select id, name from node order by id");
		EmbeddedTableData snap = EmbeddedTableData.embedify(query, 2);
		query.release();
		assertEquals("ID|NAME;1|root;2|a", rows(snap));
		assertEquals("ID|NAME;1|root;2|a", rows(roundTrip(snap)));
	}

	@Test
	public void embeddedSetValueReplacesEmptyCell() throws Exception {
		EmbeddedTableData e = new EmbeddedTableData();
		e.addColumn("a", String.class);
		e.addColumn("b", String.class);
		e.addRow(new java.util.ArrayList(Arrays.asList(new Object[]{null, "x"})));
		e.setValueAt("v", 0, 0);
		assertEquals("v|x", e.getValueAt(0, 0) + "|" + e.getValueAt(0, 1));
		assertEquals("a|b;v|x", rows(roundTrip(e)));
	}

	@Test
	public void textFile() throws Exception {
		// the header is split as the rows are: repeated delimiters and edge spaces make no column
		write(new File(folder.getRoot(), "t.txt"), "name\t\tqty \nann\t3\nbob\t\t5\n");
		TextTableData text = new TextTableData();
		text.setDirectoryConnection(new DirectoryConnection(folder.getRoot().getAbsolutePath()));
		text.setFilePath("t.txt");
		text.setDelimiter("\t");
		text.setNeedColumnName(true);
		text.setIgnoreOneMoreDelimiter(true);
		assertEquals("name|qty;ann|3;bob|5", rows(roundTrip(text)));

		write(new File(folder.getRoot(), "c.csv"), "x,y\n1,,2\n");
		text.setFilePath("c.csv");
		text.setDelimiter(",");
		text.setNeedColumnName(false);
		text.setIgnoreOneMoreDelimiter(false);
		TableData csv = roundTrip(text);
		assertEquals(2, csv.getRowCount());
		assertEquals("1", csv.getValueAt(1, 0));
		assertEquals("2", csv.getValueAt(1, 2));
	}

	@Test
	public void excelFile() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		for (int s = 0; s < 2; s++) {
			HSSFSheet sheet = wb.createSheet("s" + s);
			int r = 0;
			if (s == 0) {
				HSSFRow head = sheet.createRow(r++);
				head.createCell((short) 0).setCellValue("name");
				head.createCell((short) 1).setCellValue("qty");
			}
			HSSFRow row = sheet.createRow(r);
			row.createCell((short) 0).setCellValue("item" + s);
			row.createCell((short) 1).setCellValue(s + 1.5);
		}
		FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "x.xls"));
		wb.write(out);
		out.close();
		ExcelTableData excel = new ExcelTableData();
		excel.setDirectoryConnection(new DirectoryConnection(folder.getRoot().getAbsolutePath()));
		excel.setFilePath("x.xls");
		excel.setNeedColumnName(true);
		TableData back = roundTrip(excel);
		assertEquals(2, back.getColumnCount());
		assertEquals("name", back.getColumnName(0));
		assertEquals(2, back.getRowCount());
		assertEquals("item0", back.getValueAt(0, 0));
		assertEquals("item1", back.getValueAt(1, 0));
		assertEquals(2.5, ((Number) back.getValueAt(1, 1)).doubleValue(), 0);
	}

	@Test
	public void xmlFile() throws Exception {
		File f = new File(folder.getRoot(), "d.xml");
		write(f, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><list>"
				+ "<item><name>ann</name><qty>3</qty><on>true</on><day>2008-01-02</day></item>"
				+ "<other><name>skip</name></other>"
				+ "<item><name>李</name><qty>4.5</qty><on>no</on><day>2009-12-31</day></item>"
				+ "</list></root>");
		XMLTableData xml = new XMLTableData();
		xml.setDataSource(new URLDataSource(f.getAbsolutePath()));
		xml.setCharSet("UTF-8");
		xml.setXPath(new String[]{"root", "list", "item"});
		xml.setColumns(new XMLColumnNameType[]{
				new XMLColumnNameType("name", XMLTableData.COLUMN_TYPE_STRING),
				new XMLColumnNameType("qty", XMLTableData.COLUMN_TYPE_NUMBER),
				new XMLColumnNameType("on", XMLTableData.COLUMN_TYPE_BOOLEAN),
				new XMLColumnNameDateType("day", XMLTableData.COLUMN_TYPE_DATE, "yyyy-MM-dd")});
		TableData back = roundTrip(xml);
		assertEquals(2, back.getRowCount());
		assertEquals("李", back.getValueAt(1, 0));
		assertEquals(4.5, ((Number) back.getValueAt(1, 1)).doubleValue(), 0);
		assertEquals(Boolean.TRUE, back.getValueAt(0, 2));
		assertEquals(Boolean.FALSE, back.getValueAt(1, 2));
		assertEquals("2009-12-31", new SimpleDateFormat("yyyy-MM-dd").format((Date) back.getValueAt(1, 3)));

		// a date column without a format is refused before reading
		XMLTableData bad = new XMLTableData();
		bad.setDataSource(new URLDataSource(f.getAbsolutePath()));
		bad.setXPath(new String[]{"root", "list", "item"});
		bad.setColumns(new XMLColumnNameType[]{new XMLColumnNameType("day", XMLTableData.COLUMN_TYPE_DATE)});
		try {
			bad.getRowCount();
			fail();
		} catch (com.fr.data.TableDataException expected) {
		}
	}

	/** A user's table data class. */
	public static class Squares extends AbstractTableData {
		public int getColumnCount() {
			return 1;
		}

		public String getColumnName(int c) {
			return "sq";
		}

		public int getRowCount() {
			return 3;
		}

		public Object getValueAt(int r, int c) {
			return new Integer((r + 1) * (r + 1));
		}
	}

	@Test
	public void classAndNamedData() throws Exception {
		assertEquals("sq;1;4;9", rows(roundTrip(new ClassTableData(Squares.class.getName()))));
		// an unknown class gives the empty data
		assertEquals(0, new ClassTableData("no.such.Clazz").getRowCount());

		DatasourceManager dm = FRContext.getDatasourceManager();
		dm.putConnection("h2", db);
		dm.putTableData("nodes", new DBTableData(new NameDatabaseConnection("h2"), "select name from node where id < 3 order by id"));
		NameTableData named = (NameTableData) roundTrip(new NameTableData("nodes"));
		assertEquals("NAME;root;a", rows(named));
		named.release();
		// "connection:table" reads the whole table
		NameTableData whole = new NameTableData("h2:NODE");
		assertEquals(4, whole.getRowCount());
		whole.release();
		try {
			new NameTableData("missing").getRowCount();
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void treeData() throws Exception {
		RecursionTableData tree = new RecursionTableData();
		tree.setDatabase(db);
		tree.setQuery("select id, pid, name from node order by id");
		tree.setMarkFields(new String[]{"ID"});
		tree.setParentmarkFields(new String[]{"PID"});
		tree.setTreeFields(new String[]{"NAME"});
		TableData back = roundTrip(tree);
		String all = rows(back);
		assertTrue(all, all.startsWith("ID|PID|NAME|FR_GEN_0"));
		// a1's chain goes up through a to root
		assertTrue(all, all.indexOf(";3|2|a1|") >= 0);
		int row = 2;
		assertEquals("a1", back.getValueAt(row, 2));
		StringBuffer chain = new StringBuffer();
		for (int c = 3; c < back.getColumnCount(); c++) {
			chain.append(back.getValueAt(row, c)).append(' ');
		}
		assertTrue(chain.toString(), chain.toString().indexOf("root") >= 0);
		assertTrue(chain.toString(), chain.toString().indexOf("a ") >= 0);
		back.release();
	}

	@Test
	public void adhocDataSets() throws Exception {
		DatasourceManager dm = FRContext.getDatasourceManager();
		dm.putConnection("h2", db);
		dm.putTableData("nodes", new DBTableData(new NameDatabaseConnection("h2"), "select id, name from node order by id"));
		Semantic semantic = new Semantic();
		semantic.setDictionay(new CustomDictionary(new Object[]{"NAME"}, new Object[]{"Label"}));
		ADHOCSQLTableData sql = new ADHOCSQLTableData("h2", "select name from node where pid = 1 order by id", "kids", semantic);
		TableData back = roundTrip(sql);
		assertEquals("Label;a;b", rows(back));
		assertEquals("kids", ((ADHOCTableData) back).getDescription());
		ADHOCNamedTableData named = new ADHOCNamedTableData("nodes", "all", null);
		assertEquals("ID|NAME;1|root;2|a;3|a1;4|b", rows(roundTrip(named)));
	}
}
