package com.fr.report.adhoc;

import com.fr.base.FRContext;
import com.fr.base.core.json.JSONObject;
import com.fr.base.dav.LocalEnv;
import com.fr.base.file.DatasourceManager;
import com.fr.data.impl.ADHOCSQLTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.CellElement;
import com.fr.report.ResultReport;
import com.fr.report.WorkBook;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.HashMap;
import java.util.Iterator;

import static org.junit.Assert.*;

/**
 * An ad hoc report built from its JSON configuration over a server ad hoc data set.
 */
public class ADHOCReportTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private JDBCDatabaseConnection db;

	@Before
	public void setUp() throws Exception {
		FRContext.setCurrentEnv(new LocalEnv(folder.getRoot().getAbsolutePath()));
		FRContext.setDatasourceManager(new DatasourceManager());
		db = new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:adhoc" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", "sa", "");
		java.sql.Connection con = db.createConnection();
		con.createStatement().execute("create table emp(name varchar(10), dept varchar(10), salary int)");
		con.createStatement().execute("insert into emp values ('ann','a',100),('bob','a',200),('cid','b',300)");
		con.close();
		FRContext.getDatasourceManager().putConnection("h2", db);
		FRContext.getDatasourceManager().putADHOC("staff", new ADHOCSQLTableData("h2", "select * from emp", "staff", null));
	}

	@After
	public void tearDown() throws Exception {
		java.sql.Connection con = db.createConnection();
		con.createStatement().execute("drop all objects");
		con.close();
		FRContext.setCurrentEnv(null);
	}

	/** The cells in sheet order, numbers as numbers, labels left out. */
	private static String cells(ResultReport report) {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = report.cellIterator(); it.hasNext(); ) {
			CellElement ce = (CellElement) it.next();
			Object value = ce.getValue();
			if (value instanceof Number) {
				value = new Double(((Number) value).doubleValue());
			} else if (!"Staff".equals(value) && !(value instanceof String && ((String) value).matches("[A-Z]+|[a-z]+"))) {
				continue;
			}
			sb.append(ce.getColumn()).append(',').append(ce.getRow()).append('=').append(value).append(' ');
		}
		return sb.toString().trim();
	}

	/** The cells of the report that the JSON describes, computed without parameters. */
	private static String computed(NormalADHOCReport report, String json) throws Exception {
		report.parseJSON(new JSONObject(json));
		WorkBook book = report.createWorkBook();
		return cells(book.execute(new HashMap()).getResultReport(0));
	}

	@Test
	public void simpleReport() throws Exception {
		String result = computed(new SimpleADHOCReport(), "{\"viewname\":\"staff\",\"title\":\"Staff\",\"simplestyle\":0,"
				+ "\"displaycolumns\":[{\"columnname\":\"NAME\"}],\"groupcolumns\":[{\"columnname\":\"DEPT\",\"sort\":0}],"
				+ "\"summaryColumn\":[{\"columnname\":\"SALARY\",\"funname\":\"sum\"}]}");
		// title, header, per department its names and salaries with a subtotal, then the total
		assertEquals("0,0=Staff 0,1=DEPT 1,1=NAME 2,1=SALARY 0,2=a 1,2=ann 2,2=100.0 1,3=bob 2,3=200.0 2,4=300.0"
				+ " 0,5=b 1,5=cid 2,5=300.0 2,6=300.0 2,7=600.0", result);
	}

	@Test
	public void crossedReport() throws Exception {
		String result = computed(new CrossedADHOCReport(), "{\"viewname\":\"staff\",\"crossedstyle\":0,"
				+ "\"rows\":[{\"columnname\":\"DEPT\",\"sort\":0}],\"columns\":[{\"columnname\":\"NAME\",\"sort\":0}],"
				+ "\"summaryColumn\":[{\"columnname\":\"SALARY\",\"funname\":\"sum\"}]}");
		// names across, departments down, sums inside and at the ends
		assertEquals("1,0=ann 2,0=bob 3,0=cid 0,1=a 1,1=100.0 2,1=200.0 3,1=0.0 4,1=300.0"
				+ " 0,2=b 1,2=0.0 2,2=0.0 3,2=300.0 4,2=300.0 1,3=100.0 2,3=200.0 3,3=300.0 4,3=600.0", result);
	}

	@Test
	public void simpleReportFilterWithoutGroups() throws Exception {
		String result = computed(new SimpleADHOCReport(), "{\"viewname\":\"staff\",\"simplestyle\":0,"
				+ "\"displaycolumns\":[{\"columnname\":\"NAME\"},{\"columnname\":\"SALARY\"}],\"groupcolumns\":[],"
				+ "\"condition\":{\"conditions\":[{\"column\":\"DEPT\",\"type\":\"string\",\"value\":\"a\"}]}}");
		// an empty group list: the filter still applies, so only department a is listed
		assertEquals("0,0=NAME 1,0=SALARY 0,1=ann 1,1=100.0 0,2=bob 1,2=200.0", result);
	}
}
