package com.fr.base.dav;

import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * The XML that a remote designer and the server exchange: a connection or a table data from
 * the designer, and schemas, tables, parameters, table data and file lists back. Streams are
 * UTF-8; each write closes the stream.
 */
public class DavXMLUtils {
	private DavXMLUtils() {
	}

	private static XMLableReader createReader(InputStream in) throws Exception {
		return XMLableReader.createXMLableReader(new InputStreamReader(in, "UTF-8"));
	}

	/**
	 * Reads a document whose root is a Connection element.
	 *
	 * @return the connection, null for an empty document or a connection to no database.
	 */
	public static DatabaseConnection readXMLDatabaseConnection(InputStream in) throws Exception {
		XMLableReader reader = createReader(in);
		if (reader == null || reader.getTagName() == null) {
			return null;
		}
		Connection connection = DataXMLUtils.readXMLConnection(reader);
		return connection instanceof DatabaseConnection ? (DatabaseConnection) connection : null;
	}

	/**
	 * Reads a document whose root is a TableData element.
	 *
	 * @return the table data, null for an empty document.
	 */
	public static TableData readXMLTableData(InputStream in) throws Exception {
		XMLableReader reader = createReader(in);
		if (reader == null || reader.getTagName() == null) {
			return null;
		}
		return DataXMLUtils.readXMLTableData(reader);
	}

	/**
	 * Writes &lt;Schemas&gt;&lt;Schema&gt;name&lt;/Schema&gt;...&lt;/Schemas&gt;.
	 */
	public static void writeXMLFileSchema(final String[] schemas, OutputStream out) {
		BaseXMLUtils.writeXMLFile(out, new XMLWriter() {
			public void writeXML(XMLPrintWriter writer) {
				writer.startTAG("Schemas");
				for (int i = 0; schemas != null && i < schemas.length; i++) {
					if (schemas[i] != null) {
						writer.startTAG("Schema").textNode(schemas[i]).end();
					}
				}
				writer.end();
			}
		});
	}

	/**
	 * Writes &lt;TableProcedures&gt; with one &lt;TableProcedure schema name type/&gt; each.
	 */
	public static void writeXMLFileSQLTable(final TableProcedure[] tables, OutputStream out) {
		BaseXMLUtils.writeXMLFile(out, new XMLWriter() {
			public void writeXML(XMLPrintWriter writer) {
				writer.startTAG("TableProcedures");
				for (int i = 0; tables != null && i < tables.length; i++) {
					TableProcedure table = tables[i];
					if (table == null) {
						continue;
					}
					writer.startTAG("TableProcedure");
					if (table.getSchema() != null) {
						writer.attr("schema", table.getSchema());
					}
					if (table.getName() != null) {
						writer.attr("name", table.getName());
					}
					if (table.getType() != null) {
						writer.attr("type", table.getType());
					}
					writer.end();
				}
				writer.end();
			}
		});
	}

	/**
	 * Writes &lt;ParameterList&gt; holding the &lt;Parameters&gt; element (none when there are no
	 * parameters).
	 */
	public static void writeXMLFileParameters(final Parameter[] parameters, OutputStream out) {
		BaseXMLUtils.writeXMLFile(out, new XMLWriter() {
			public void writeXML(XMLPrintWriter writer) {
				writer.startTAG("ParameterList");
				ReportXMLUtils.writeParameters(writer, parameters);
				writer.end();
			}
		});
	}

	/**
	 * Writes the table data as a TableData root element.
	 */
	public static void writeXMLFileTableData(final TableData tableData, OutputStream out) {
		BaseXMLUtils.writeXMLFile(out, new XMLWriter() {
			public void writeXML(XMLPrintWriter writer) {
				DataXMLUtils.writeXMLTableData(writer, tableData);
			}
		});
	}

	/**
	 * Writes &lt;FileNodes&gt; with one &lt;FileNode envPath isDir [lock]/&gt; each.
	 */
	public static void writeXMLFileNodes(final FileNode[] nodes, OutputStream out) {
		BaseXMLUtils.writeXMLFile(out, new XMLWriter() {
			public void writeXML(XMLPrintWriter writer) {
				writer.startTAG("FileNodes");
				for (int i = 0; nodes != null && i < nodes.length; i++) {
					FileNode node = nodes[i];
					if (node == null) {
						continue;
					}
					writer.startTAG("FileNode").attr("envPath", node.getEnvPath()).attr("isDir", node.isDirectory());
					if (node.getLock() != null) {
						writer.attr("lock", node.getLock());
					}
					writer.end();
				}
				writer.end();
			}
		});
	}
}
