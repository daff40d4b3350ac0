package com.aldelix;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in for the insurer's backend (stubs/server, its own process: TLS fails inside
 * Robolectric's sandbox) before the tests and stops it afterwards; the pom registers this listener
 * with surefire. It sets the system property baloo.server to the server's address, unless that
 * property is already set (then the tests use that server). The server's output goes to
 * target/stub-server.log.
 */
public class StubServer extends RunListener {

	private static final long START_TIMEOUT_MS = 30000;

	private Process process;

	@Override
	public synchronized void testRunStarted(Description description) throws Exception {
		if (System.getProperty("baloo.server") != null || process != null)
			return;
		String classes = System.getProperty("stub.server.classes", "target/server-classes");
		String dir = System.getProperty("stub.server.dir", "stubs/server");
		File log = new File(new File(classes).getAbsoluteFile().getParentFile(), "stub-server.log");
		int port = freePort();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder pb = new ProcessBuilder(java, "-cp", classes, "backend.BackendServer", String.valueOf(port),
				new File(dir, "data.xml").getAbsolutePath());
		pb.redirectErrorStream(true);
		pb.redirectOutput(log);
		process = pb.start();
		Runtime.getRuntime().addShutdownHook(new Thread(this::stop));
		waitUntilListening(port, log);
		System.setProperty("baloo.server", "https://localhost:" + port);
	}

	@Override
	public void testRunFinished(Result result) {
		stop();
	}

	private synchronized void stop() {
		if (process != null) {
			process.destroy();
			process = null;
		}
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private void waitUntilListening(int port, File log) throws Exception {
		long end = System.currentTimeMillis() + START_TIMEOUT_MS;
		while (System.currentTimeMillis() < end) {
			if (!process.isAlive())
				throw new IllegalStateException("stub server exited: " + read(log));
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress("localhost", port), 500);
				return;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		stop();
		throw new IllegalStateException("stub server not listening on port " + port + " after "
				+ START_TIMEOUT_MS + " ms: " + read(log));
	}

	private static String read(File log) {
		try {
			return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "(no log)";
		}
	}
}
