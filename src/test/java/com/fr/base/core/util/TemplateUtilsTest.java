package com.fr.base.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.fr.report.script.core.FArray;

public class TemplateUtilsTest {

	@Test
	public void testRenderRules() throws Exception {
		Map map = new HashMap();
		map.put("sessionID", "1234");
		map.put("sheets", new FArray(new Object[]{"Sheet1", null, new Integer(3)}));
		map.put("width", new Double(2.0));
		map.put("script", "var a = '${sessionID}';");

		// values are put in as their text once (not rendered again); names are trimmed; unknown names give ""
		assertEquals("id=1234 [Sheet1,,3] w=2 var a = '${sessionID}'; []",
				TemplateUtils.render("id=${ sessionID } ${sheets} w=${width} ${script} [${missing}]", map));
		// an unclosed placeholder and plain dollars stay as they are
		assertEquals("$x 1234 ${open", TemplateUtils.render("$x ${sessionID} ${open", map));
		assertEquals("cost $5, no map: ", TemplateUtils.render("cost $5, no map: ${a}", (Map) null));
		assertNull(TemplateUtils.render(null, map));

		// one variable
		assertEquals("this[FR.panel].lgps", TemplateUtils.render("this[${CP}].lgps", "CP", "FR.panel"));

		// a template read through a reader, and a template resource (the server's overflow page)
		StringWriter out = new StringWriter();
		TemplateUtils.dealWithTemplate(new StringReader("<p>${sheets}</p>"), out, map);
		assertEquals("<p>[Sheet1,,3]</p>", out.toString());

		Map page = new HashMap();
		page.put("addresses", new FArray(Arrays.asList(new String[]{"10.0.0.1", "10.0.0.2"})));
		out = new StringWriter();
		TemplateUtils.dealWithTemplate("/com/fr/web/core/overflow.html", out, page);
		assertTrue(out.toString(), out.toString().indexOf("<p>[10.0.0.1,10.0.0.2]</p>") > 0);
		assertTrue(out.toString().indexOf("${") < 0);

		assertEquals("", TemplateUtils.readTemplate2String("/com/fr/no/such.tpl", "UTF-8"));
		try {
			TemplateUtils.renderTemplate("/com/fr/no/such.tpl", map);
			fail("a missing template rendered");
		} catch (IOException e) {
			// expected
		}
	}
}
