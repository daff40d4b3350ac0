package com.aldelix.activities;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.aldelix.TestSupport.alertMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * balooClient reads baloo.server once, when its class loads. The differing instrumentation
 * configuration gives this class a Robolectric sandbox (class loader) of its own, where balooClient
 * loads afresh after the setting below points it at a port nobody listens on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.aldelix.webservices")
public class AccueilUnreachableServerTest {

	private static String server;

	@BeforeClass
	public static void pointAtAClosedPort() throws Exception {
		server = System.getProperty("baloo.server");
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("baloo.server", "https://localhost:" + s.getLocalPort());
		}
	}

	@AfterClass
	public static void restoreServer() {
		System.setProperty("baloo.server", server);
	}

	@Test
	public void unreachableServerIsReported() {
		Accueil accueil = Robolectric.buildActivity(Accueil.class).setup().get();
		AccueilTest.logIn(accueil, "jdupont", "Secret123!");

		assertEquals("Impossible de contacter le serveur distant.", alertMessage());
		assertNull(shadowOf(accueil).getNextStartedActivity());
	}
}
