// Stand-in for the insurer's backend (SOAP service ExtranetAssureWS and its JSON REST API), which can't
// be had here: the REST API's tokens (issued by loginUser, held in memory).
package backend;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import org.w3c.dom.Element;

/** Token → account and issue time. A token is valid for {@link #VALIDITY_MS} after its issue. */
public final class Sessions {

	/** One hour; the client itself renews its token after ten minutes. */
	public static final long VALIDITY_MS = 60L * 60 * 1000;

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, Session> TOKENS = new HashMap<>();

	private static final class Session {
		final Element account;
		final long issued;

		Session(Element account, long issued) {
			this.account = account;
			this.issued = issued;
		}
	}

	private Sessions() {
	}

	/** A new random token for this account. */
	public static synchronized String issue(Element account) {
		byte[] b = new byte[24];
		RANDOM.nextBytes(b);
		String token = HexFormat.of().formatHex(b);
		TOKENS.put(token, new Session(account, System.currentTimeMillis()));
		return token;
	}

	/** The account of a known, unexpired token, or null. */
	public static synchronized Element account(String token) {
		if (token == null)
			return null;
		Session s = TOKENS.get(token);
		if (s == null)
			return null;
		if (System.currentTimeMillis() - s.issued > VALIDITY_MS) {
			TOKENS.remove(token);
			return null;
		}
		return s.account;
	}

	public static boolean isValid(String token) {
		return account(token) != null;
	}
}
