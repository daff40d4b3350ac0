/*
 * Checks the network-8 option screen that leads to the secured practitioner map. Ticking audio
 * shows its check mark only, and Valider starts the map screen for result code 1. A shadow WebView
 * records what that screen posts. The test checks the URL and rebuilds the API key from its time
 * stamp, then checks that a failed first load is not posted again.
 */
package com.aldelix.activities;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldelix.R;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import static com.aldelix.TestSupport.next;
import static com.aldelix.TestSupport.start;
import static com.aldelix.TestSupport.tapRechercheProTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KaliviaRechercheOptionActivityTest.ShadowPostingWebView.class)
public class KaliviaRechercheOptionActivityTest {

	/** The WebView with what it was last asked to post. */
	@Implements(WebView.class)
	public static class ShadowPostingWebView extends ShadowWebView {
		/**
		 * The URL, the body decoded as UTF-8, and the number of postUrl calls for this WebView.
		 */
		String postedUrl;
		String postedData;
		int posts;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			// Replaces the real post, so nothing goes out and each call is only counted and
			// recorded.
			posts++;
			postedUrl = url;
			postedData = new String(postData, StandardCharsets.UTF_8);
		}
	}

	@Test
	public void network8PostsAKeyToTheChosenSecuredSite() {
		// That login reaches the network-8 professional search tile, whose next screen is the
		// option screen.
		KaliviaRechercheOptionActivity option = next(tapRechercheProTile("h7reseau8", "Reseau8!"),
				KaliviaRechercheOptionActivity.class);
		assertEquals(View.GONE, option.findViewById(R.id.imageViewCheckAudio).getVisibility());
		option.findViewById(R.id.relativeLayoutAudio).performClick();
		assertEquals(View.VISIBLE, option.findViewById(R.id.imageViewCheckAudio).getVisibility());
		assertEquals(View.GONE, option.findViewById(R.id.imageViewCheckOptic).getVisibility());

		option.findViewById(R.id.buttonValider).performClick();
		ShadowActivity.IntentForResult started = shadowOf(option).getNextStartedActivityForResult();
		// Request code 1 is what the option screen passes when it starts the map screen.
		assertEquals(1, started.requestCode);
		KaliviaRecherchePSActivity ps = start(started.intent, KaliviaRecherchePSActivity.class);

		ShadowPostingWebView web = Shadow.extract(ps.findViewById(R.id.kaliviaRecherchePSWebView));
		assertEquals("https://www.viamedis.net/ViamedisNet/cartographie/secured_kalivia", web.postedUrl);
		// API_KEY = the time in ms, then one letter or digit per pair of its digits from the second on.
		String key = web.postedData.substring("API_KEY=".length());
		// The first 13 digits are milliseconds since the epoch, and they must lie within a minute
		// of now.
		String stamp = key.substring(0, 13);
		assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(stamp)) < 60000);
		StringBuilder expected = new StringBuilder(stamp);
		// Pairs at index 1, 3, up to 11 give six characters, each the pair's value mod 62 in the
		// alphabet. For the stamp 1234567890123 the pairs are 23, 45, 67, 89, 01 and 23, which
		// give x, T, f, B, b and x.
		for (int i = 1; i < 13; i += 2)
			expected.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
					.charAt(Integer.parseInt(stamp.substring(i, i + 2)) % 62));
		assertEquals(expected.toString(), key);

		// A first page that cannot load is not posted again and again.
		WebView view = (WebView) ps.findViewById(R.id.kaliviaRecherchePSWebView);
		// Reports a host-lookup failure for the posted URL to the page's own WebViewClient.
		web.getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "", web.postedUrl);
		// The count staying at one shows that the error handler did not post again.
		assertEquals(1, web.posts);
	}
}
