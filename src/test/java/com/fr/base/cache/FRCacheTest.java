package com.fr.base.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.fr.base.XMLTools;
import com.fr.base.cache.config.CacheConfiguration;
import com.fr.base.file.CacheManager;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.TableDataAdapter;

public class FRCacheTest {

	/**
	 * Hears what a cache tells, as "removed k", "expired k", "dispose n" (n: entries still held).
	 */
	private static class Listener extends CacheEventAdapter {
		List events = new ArrayList();
		FRCache cache;

		public void notifyElementRemoved(FRCache cache, Unity element) {
			events.add("removed " + element.getObjectKey());
		}

		public void notifyElementExpired(FRCache cache, Unity element) {
			events.add("expired " + element.getObjectKey());
		}

		public void dispose() {
			events.add("dispose " + cache.getStore().getSize());
		}
	}

	private static FRCache cache(String policy, int max, long ttl, Listener listener) {
		CacheConfiguration config = new CacheConfiguration();
		config.setMemoryStoreEvictionPolicy(policy);
		config.setMaxElementsInMemory(max);
		config.setTimeToLiveSeconds(ttl);
		FRCache cache = new FRCache(config);
		listener.cache = cache;
		cache.getCacheEventNotificationService().registerListener(listener);
		return cache;
	}

	@Test
	public void testCacheManagerReadsCacheXmlAndCachesQueries() throws Exception {
		String url = "jdbc:h2:mem:frcache" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
		Connection conn = DriverManager.getConnection(url, "sa", "");
		CacheManager manager = new CacheManager();
		try {
			Statement st = conn.createStatement();
			st.execute("CREATE TABLE T(ID INT, NAME VARCHAR(10))");
			st.execute("INSERT INTO T VALUES (1, 'a'), (2, 'b'), (3, 'c')");
			st.close();

			String xml = "<CacheParameters><Basic maxMemSize=\"8\"/>"
					+ "<DBConfig><Attr maxElementsInMemory=\"2\" memoryStoreEvictionPolicy=\"fifo\" timeToLiveSeconds=\"0\"/></DBConfig>"
					+ "<AlwaysReloadTpl>false</AlwaysReloadTpl></CacheParameters>";
			XMLTools.readInputStreamXML(manager, new ByteArrayInputStream(xml.getBytes("UTF-8")));
			assertEquals(8, manager.getMaxMemSize());
			assertEquals(2, manager.getDbConfig().getMaxElementsInMemory());
			assertEquals(0, manager.getDbConfig().getTimeToLiveSeconds());
			assertFalse(manager.isAlwaysReloadTpl());

			// written back and read again, cache.xml keeps the settings
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			XMLTools.writeOutputStreamXML(manager, out);
			CacheManager reread = new CacheManager();
			try {
				XMLTools.readInputStreamXML(reread, new ByteArrayInputStream(out.toByteArray()));
				assertEquals(8, reread.getMaxMemSize());
				assertEquals(2, reread.getDbConfig().getMaxElementsInMemory());
				assertEquals("DISK_CPT", reread.getCptConfig().getMemoryStoreEvictionPolicy().toString());
				assertFalse(reread.isAlwaysReloadTpl());
			} finally {
				reread.shutdown();
			}

			// the running data cache now keeps two queries, giving up the oldest
			JDBCDatabaseConnection db = new JDBCDatabaseConnection("org.h2.Driver", url, "sa", "");
			String q1 = "SELECT NAME FROM T WHERE ID = 1";
			String q2 = "SELECT NAME FROM T WHERE ID = 2";
			String q3 = "SELECT NAME FROM T WHERE ID = 3";
			TableDataAdapter a1 = manager.get(db, q1, -1);
			assertEquals("a", a1.getValueAt(0, 0));
			TableDataAdapter a2 = manager.get(db, q2, -1);
			assertSame(a1, manager.get(db, q1, -1));
			TableDataAdapter a3 = manager.get(db, q3, -1);
			assertEquals("c", a3.getValueAt(0, 0));
			assertSame(a2, manager.get(db, q2, -1));
			TableDataAdapter a1b = manager.get(db, q1, -1);
			assertNotSame(a1, a1b);
			assertEquals("a", a1b.getValueAt(0, 0));
			assertSame(a3, manager.get(db, q3, -1));
		} finally {
			manager.shutdown();
			conn.createStatement().execute("SHUTDOWN");
			conn.close();
		}
	}

	@Test
	public void testEvictionPoliciesAndListeners() {
		// LRU gives up the least recently used
		Listener lruEvents = new Listener();
		FRCache lru = cache("LRU", 2, 0, lruEvents);
		lru.put("a", "A");
		lru.put("b", "B");
		lru.getObject("a");
		lru.put("c", "C");
		assertEquals("[removed b]", lruEvents.events.toString());

		// LFU gives up the least used entry, never the one just put
		Listener lfuEvents = new Listener();
		FRCache lfu = cache("LFU", 2, 0, lfuEvents);
		lfu.put("a", "A");
		lfu.put("b", "B");
		lfu.getObject("a");
		lfu.getObject("a");
		lfu.getObject("b");
		lfu.put("c", "C");
		assertNull(lfu.getObject("b"));
		assertEquals("A", lfu.getObject("a"));
		lfu.put("d", "D");
		assertNull(lfu.getObject("c"));
		assertEquals("[removed b, removed c]", lfuEvents.events.toString());
		assertEquals("D", lfu.getObject("d"));

		// FIFO gives up the oldest, however often it was read; a replaced value is reported removed
		Listener fifoEvents = new Listener();
		FRCache fifo = cache("FIFO", 2, 0, fifoEvents);
		fifo.put("a", "A");
		fifo.put("b", "B");
		fifo.getObject("a");
		fifo.put("b", "B2");
		fifo.put("c", "C");
		assertNull(fifo.getObject("a"));
		assertEquals("B2", fifo.getObject("b"));
		assertEquals("[removed b, removed a]", fifoEvents.events.toString());

		// a failing listener is logged, the next one still hears; disposal comes while the entries are held
		fifo.getCacheEventNotificationService().registerListener(new CacheEventAdapter() {
			public void dispose() {
				throw new CacheException("broken listener");
			}
		});
		Listener last = new Listener();
		last.cache = fifo;
		fifo.getCacheEventNotificationService().registerListener(last);
		fifo.dispose();
		assertEquals("dispose 2", fifoEvents.events.get(2));
		assertEquals("[dispose 2]", last.events.toString());
		assertEquals(0, fifo.getStore().getSize());
		try {
			fifo.getObject("b");
			fail("a disposed cache answered");
		} catch (IllegalStateException e) {
			// expected
		}
		fifo.dispose();
		assertEquals(3, fifoEvents.events.size());
	}

	@Test
	public void testTimeToLiveAndIdle() throws Exception {
		Listener readEvents = new Listener();
		FRCache read = cache("LRU", 10, 1, readEvents);
		Listener putEvents = new Listener();
		FRCache full = cache("LRU", 2, 1, putEvents);
		read.put("a", "A");
		full.put("old", "O");
		assertEquals("A", read.getObject("a"));
		Thread.sleep(1100);

		// an entry past its time to live is dropped when read
		assertNull(read.getObject("a"));
		assertEquals("[expired a]", readEvents.events.toString());
		assertEquals(0, read.getStore().getSize());

		// a full cache gives up expired entries before live ones
		full.put("b", "B");
		full.getObject("b");
		full.put("c", "C");
		assertEquals("[expired old]", putEvents.events.toString());
		assertEquals("B", full.getObject("b"));
		assertEquals("C", full.getObject("c"));

		// time to idle counts from the last use, time to live from the making; 0 is no limit
		Unity unity = new Unity("k", "v");
		long now = System.currentTimeMillis();
		assertFalse(unity.isExpired(0, 0, now + 100000000L));
		assertTrue(unity.isExpired(0, 2, now + 3000));
		unity.access();
		assertFalse(unity.isExpired(0, 2, now + 1500));
		assertTrue(unity.isExpired(1, 0, now + 1500));
		assertEquals(1, unity.getHitCount());
	}

	@Test
	public void testDiskCacheMap() {
		DiskCacheMap map = new DiskCacheMap();
		ArrayList value = new ArrayList();
		value.add("x");
		assertNull(map.put("k", value));
		value.add("y");
		// the value was stored as it was when put
		assertEquals("[x]", map.get("k").toString());
		assertNotSame(value, map.get("k"));
		assertEquals("[x]", map.put("k", "second").toString());
		map.put("j", new Integer(7));
		assertEquals(2, map.size());
		int count = 0;
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			assertEquals(entry.getValue(), map.get(entry.getKey()));
			count++;
		}
		assertEquals(2, count);
		assertEquals("second", map.remove("k"));
		assertFalse(map.containsKey("k"));
		assertNull(map.remove("k"));
		try {
			map.put("bad", new Object());
			fail("a value that cannot be serialized was taken");
		} catch (CacheException e) {
			// expected
		}
		map.clear();
		assertEquals(0, map.size());
	}
}
