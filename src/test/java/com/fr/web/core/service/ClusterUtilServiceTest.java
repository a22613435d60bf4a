package com.fr.web.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.base.dav.Env;

import java.io.File;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The cluster tests from the started report server: with clustering off, and with a cluster.xml naming
 * this server, a second local server on another loopback port and a server that is not running.
 */
public class ClusterUtilServiceTest {
	private static WebAppServer self;
	private static WebAppServer peer;
	private static Env oldEnv;

	@BeforeClass
	public static void start() throws Exception {
		oldEnv = FRContext.getCurrentEnv();
		File webapp = WebAppServer.webapp(new String[0]);
		self = new WebAppServer(webapp, "/WebReport", null);
		peer = new WebAppServer(webapp, "/WebReport", null);
	}

	@AfterClass
	public static void stop() throws Exception {
		self.stop();
		peer.stop();
		FRContext.setCurrentEnv(oldEnv);
		WebAppServer.delete(self.webapp);
	}

	@Test
	public void testClusterOffAndOn() throws Exception {
		File cluster = new File(self.webapp, "WEB-INF/resources/cluster.xml");
		cluster.delete();
		FRContext.setCurrentEnv(FRContext.getCurrentEnv());
		assertEquals("<html>Cluster is close!<br/></html>", self.text("op=cluster_test"));
		assertEquals("<html>Cluster is close!<br/></html>", self.text("op=cluster_test_all"));
		assertEquals("OK", peer.text("op=test_cluster"));

		ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int deadPort = socket.getLocalPort();
		socket.close();
		WebAppServer.write(cluster, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ClusterConfigManager useCluster=\"true\">"
				+ "<ClusterService name=\"a\" ip=\"127.0.0.1\" port=\"" + self.port() + "\" webAppName=\"WebReport\"/>"
				+ "<ClusterService name=\"b\" ip=\"127.0.0.1\" port=\"" + peer.port() + "\" webAppName=\"WebReport\"/>"
				+ "<ClusterService name=\"c\" ip=\"127.0.0.1\" port=\"" + deadPort + "\" webAppName=\"WebReport\"/>"
				+ "</ClusterConfigManager>").getBytes("UTF-8"));
		FRContext.setCurrentEnv(FRContext.getCurrentEnv());
		try {
			// unlicensed, requests are not routed, so this server does not learn which entry it is
			String test = self.text("op=cluster_test");
			assertTrue(test, test.startsWith("<html>Cluster is start!<br/>Can not find Own Service Info."));
			assertTrue(test, test.contains("NO2: ServiceName:b = 127.0.0.1:" + peer.port() + "/WebReport - <font color='green'>OK</font>"));
			assertTrue(test, test.contains("NO3: ServiceName:c = 127.0.0.1:" + deadPort + "/WebReport - <font color='red'>"));
			assertTrue(test, !test.contains("NO3: ServiceName:c = 127.0.0.1:" + deadPort + "/WebReport - <font color='green'>"));

			// the peer's own cluster test is shown inside
			String all = self.text("op=cluster_test_all");
			int b = all.indexOf("ServiceName:b = 127.0.0.1:" + peer.port());
			assertTrue(all, all.startsWith("<html>Cluster is start<br/>") && b > 0);
			assertTrue(all, all.indexOf("Test it(op = cluster_test) - RE:<br/><html>Cluster is start!<br/>", b) > 0);
		} finally {
			cluster.delete();
			FRContext.setCurrentEnv(FRContext.getCurrentEnv());
		}
	}
}
