package com.fr.base.dav;

import com.fr.data.TableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.report.parameter.Parameter;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.*;

/**
 * The documents the remote designer and the server exchange: what one writes, the other reads.
 */
public class DavXMLUtilsTest {
	private static ByteArrayInputStream in(String text) throws Exception {
		return new ByteArrayInputStream(text.getBytes("UTF-8"));
	}

	@Test
	public void documentsGoBothWays() throws Exception {
		// the preview the server sends back reads as the same table
		EmbeddedTableData data = new EmbeddedTableData();
		data.addColumn("NAME", String.class);
		data.addColumn("AGE", Integer.class);
		data.addRow(Arrays.asList(new Object[]{"ann <&>", new Integer(3)}));
		data.addRow(Arrays.asList(new Object[]{"bob", new Integer(4)}));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DavXMLUtils.writeXMLFileTableData(data, out);
		TableData back = DavXMLUtils.readXMLTableData(new ByteArrayInputStream(out.toByteArray()));
		assertTrue(back instanceof EmbeddedTableData);
		assertEquals(2, back.getRowCount());
		assertEquals("AGE", back.getColumnName(1));
		assertEquals("ann <&>", back.getValueAt(0, 0));
		assertEquals(new Integer(4), back.getValueAt(1, 1));

		assertEquals("jdbc:h2:mem:x", ((JDBCDatabaseConnection) DavXMLUtils.readXMLDatabaseConnection(in(
				"<Connection class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
						+ "<JDBCDatabaseAttr driver=\"org.h2.Driver\" url=\"jdbc:h2:mem:x\" user=\"sa\" password=\"\"/></Connection>"))).getURL());
		assertEquals("ddb", ((NameDatabaseConnection) DavXMLUtils.readXMLDatabaseConnection(in(
				"<Connection class=\"com.fr.data.impl.NameDatabaseConnection\"><DatabaseName>ddb</DatabaseName></Connection>"))).getName());
		assertNull(DavXMLUtils.readXMLDatabaseConnection(in("")));
		assertNull(DavXMLUtils.readXMLTableData(in("")));

		out = new ByteArrayOutputStream();
		FileNode locked = new FileNode("reportlets/a&b.cpt", false);
		locked.setLock("ann");
		DavXMLUtils.writeXMLFileNodes(new FileNode[]{new FileNode("reportlets/d", true), null, locked}, out);
		String text = new String(out.toByteArray(), "UTF-8");
		assertTrue(text, text.contains("<FileNode envPath=\"reportlets/d\" isDir=\"true\"/>"));
		assertTrue(text, text.contains("<FileNode envPath=\"reportlets/a&amp;b.cpt\" isDir=\"false\" lock=\"ann\"/>"));

		out = new ByteArrayOutputStream();
		DavXMLUtils.writeXMLFileParameters(new Parameter[]{new Parameter("dept", "a")}, out);
		text = new String(out.toByteArray(), "UTF-8");
		assertTrue(text, text.contains("<ParameterList>") && text.contains("name=\"dept\""));
	}
}
