// Stand-in for the insurer's backend (SOAP service ExtranetAssureWS and its JSON REST API), which can't
// be had here: one REST (or plain GET) call.
package backend;

import com.sun.net.httpserver.Headers;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.w3c.dom.Element;

/** Method, path, headers and body of an HTTP call; a JSON object body is parsed on first use. */
public final class RestRequest {

	public final String method;
	/** Path segments without empty ones, e.g. ["api", "authenticationserviceRAPI", "loginUser"]. */
	public final String[] segments;
	public final Headers headers;
	public final byte[] body;
	private Map<String, Object> json;

	RestRequest(String method, String[] segments, Headers headers, byte[] body) {
		this.method = method;
		this.segments = segments;
		this.headers = headers;
		this.body = body;
	}

	/** First value of a header (case-insensitive name), or null. */
	public String header(String name) {
		return headers.getFirst(name);
	}

	/** The token of "Authorization: Bearer &lt;token&gt;", or null (the client may send "Bearer null"). */
	public String bearerToken() {
		String h = header("Authorization");
		if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7))
			return null;
		String t = h.substring(7).trim();
		return t.isEmpty() || t.equals("null") ? null : t;
	}

	/** The account whose valid token this call carries, or null. */
	public Element account() {
		return Sessions.account(bearerToken());
	}

	/** The token's account when it is the body's idAssure, else null. */
	public Element ownAccount() {
		Element account = account();
		return account != null && Data.idAssure(account).equals(string("idAssure")) ? account : null;
	}

	/** Body as text: UTF-8, or ISO-8859-1 when it is no valid UTF-8. */
	public String text() {
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(body)).toString();
		} catch (CharacterCodingException e) {
			return new String(body, StandardCharsets.ISO_8859_1);
		}
	}

	/** The body as a JSON object (empty when the body is empty or not a JSON object). */
	@SuppressWarnings("unchecked")
	public Map<String, Object> json() {
		if (json == null) {
			Object v = null;
			String t = text().trim();
			if (t.startsWith("{")) {
				try {
					v = Json.parse(t);
				} catch (IllegalArgumentException e) {
					v = null;
				}
			}
			json = v instanceof Map ? (Map<String, Object>) v : Collections.emptyMap();
		}
		return json;
	}

	/** A body field as text (numbers without ".0" when whole), or null. */
	public String string(String key) {
		Object v = json().get(key);
		if (v == null)
			return null;
		if (v instanceof Double && (Double) v == Math.rint((Double) v))
			return String.valueOf(((Double) v).longValue());
		return String.valueOf(v);
	}

	/** A body field as a whole number (a number or numeric text), or null. */
	public Long integer(String key) {
		String v = string(key);
		if (v == null)
			return null;
		try {
			return Long.valueOf(v.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A body field as a boolean (true or "true"), false otherwise. */
	public boolean bool(String key) {
		return Boolean.parseBoolean(string(key));
	}
}
