package com.ibm.bluej.util.remote;

import static com.ibm.research.ai.pretraining.retrieval.TestFiles.stdout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.bluej.util.common.FileUtil;

import java.io.File;
import java.io.InvalidClassException;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Remote calls through a listener on a free local port. */
public class RPCTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 9548, where the test programs meet, if it is free; else any free port. */
	static int port() throws Exception {
		try (ServerSocket s = new ServerSocket(9548)) {
			return 9548;
		} catch (Exception busy) {
			try (ServerSocket s = new ServerSocket(0)) {
				return s.getLocalPort();
			}
		}
	}

	// One listener serves the whole test: each listener keeps a service thread polling for good.
	@Test
	public void callsReachTheListenerAndRemoteErrorsComeBack() throws Exception {
		int port = port();
		RPCListener<String, String> listen = new RPCListener<String, String>(port, s -> {
			if (s.equals("stop"))
				throw new RPCListener.ShutdownException("stop");
			if (s.equals("bad"))
				throw new IllegalStateException("bad request");
			return "Good work " + s;
		});
		if (port == 9548)
			assertTrue(stdout(() -> RPCCallTest.main(new String[0])).endsWith("Good work random\n"));
		assertEquals("Good work random", RPCall.call("localhost", port, "random"));
		try {
			RPCall.call("localhost", port, "bad");
			fail();
		} catch (IllegalStateException e) {
			assertEquals("bad request", e.getMessage());
		}
		try {
			RPCall.call("localhost", port, new File("x"));
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof InvalidClassException);
		}
		File dir = tmp.getRoot();
		ConnectionInfo.addConnectionInfo(dir.getPath(), "svc", listen);
		assertTrue(FileUtil.readFileAsString(new File(dir, "svc-1.serverInfo")).endsWith(":" + port));
		FileUtil.writeFileAsString(new File(dir, "svc-1.serverInfo"), "localhost:" + port);
		assertEquals("Good work x", RPCall.call(new ConnectionInfo(dir.getPath(), "svc"), "x"));
		FileUtil.writeFileAsString(new File(dir, "svcx-1.serverInfo"), "localhost:1");
		assertEquals(1, new ConnectionInfo(dir.getPath(), "svc").refreshServers());
		assertNull(new ConnectionInfo(new File(dir, "none").getPath(), "svc").randomServer());
		RPCall.call("localhost", port, "stop");
		listen.join(10000);
		assertTrue(!listen.isAlive());
	}

	/**
	 * A listener's FairService polls its queues in a loop that never ends, keeping a core busy for
	 * the rest of the test JVM after the listener has stopped; end it once the tests are done.
	 */
	@AfterClass
	@SuppressWarnings("deprecation")
	public static void stopFairServices() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof FairService)
				t.stop();
	}

	@Test
	public void localServerBypassesTheSocketAndDefaultDirectoryComesFromTheResource() throws Exception {
		ConnectionInfo.setLocal("localOnly", s -> "local " + s);
		assertEquals("local y", RPCall.call(new ConnectionInfo(tmp.getRoot().getPath(), "localOnly"), "y"));
		assertEquals(System.getProperty("java.io.tmpdir") + "/rpc/", ConnectionInfo.getDirectory("anything"));
	}
}
