/*
 * Checks the legal notice screen. It loads into its WebView the legal-notice page whose address is
 * built from the server base URL. When the HTTPS call fails, it shows an alert and loads nothing.
 * The failure is forced by swapping the JVM-wide default SSL socket factory for one that refuses
 * every server certificate, then restoring it.
 */
package com.aldelix.activities;

import android.webkit.WebView;

import com.aldelix.R;
import com.aldelix.TestSupport;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MentionsLegalesActivityTest {

	@Test
	public void theLegalNoticePageNamedByTheServerIsLoaded() {
		TestSupport.login("jdupont", "Secret123!");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imageViewBtnAPropos).performClick();
		MentionsLegalesActivity mentions = TestSupport.next(main, MentionsLegalesActivity.class);
		WebView web = (WebView) mentions.findViewById(R.id.webViewMentionsLegales);
		// The page address arrives from a network call, so the test waits until something is
		// loaded.
		TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The expected address is the base URL from the baloo.server system property plus
		// /mentionsLegales.
		assertEquals(System.getProperty("baloo.server") + "/mentionsLegales", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aServerThatCannotBeReachedShowsTheCodesMessage() throws Exception {
		TestSupport.login("jdupont", "Secret123!");
		SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
		// The default factory is static and shared by all HttpsURLConnections created later, so
		// this makes the activity's call fail the TLS handshake.
		HttpsURLConnection.setDefaultSSLSocketFactory(untrusting());
		try {
			MentionsLegalesActivity mentions = Robolectric.buildActivity(MentionsLegalesActivity.class).setup().get();
			assertEquals("Impossible de contacter le serveur distant", TestSupport.awaitAlert());
			assertNull(shadowOf((WebView) mentions.findViewById(R.id.webViewMentionsLegales)).getLastLoadedUrl());
		} finally {
			// Restoring in finally keeps later tests in the same JVM from inheriting the refusing
			// factory, even when an assertion fails.
			HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
		}
	}

	/** Connections whose server certificate is refused, as when the server is not the one expected. */
	private static SSLSocketFactory untrusting() throws Exception {
		// Null key managers and a null SecureRandom leave those to the provider's defaults. Only
		// the trust check is replaced.
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				// Every server chain is refused, so no handshake through this factory can succeed.
				throw new CertificateException("not trusted");
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		return context.getSocketFactory();
	}
}
