package com.fr.base.core.util.vt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

import com.fr.base.core.FRCoreContext;
import com.fr.base.core.RSADecode;

public class VT4FRTest {

	@Test
	public void testNoLicenceOpensNothing() throws Exception {
		assertEquals(0, FRCoreContext.getBytes().length);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			RSADecode.decode(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, out);
			fail("licence data decoded");
		} catch (Exception e) {
			assertEquals(0, out.size());
		}

		Field[] fields = VT4FR.class.getFields();
		int count = 0;
		for (int i = 0; i < fields.length; i++) {
			if (Modifier.isStatic(fields[i].getModifiers()) && fields[i].getType() == VT4FR.class) {
				assertFalse(fields[i].getName(), ((VT4FR) fields[i].get(null)).support());
				count++;
			}
		}
		assertEquals(13, count);
	}
}
