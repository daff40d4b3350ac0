// Stand-in for the insurer's backend (SOAP service ExtranetAssureWS and its JSON REST API), which can't
// be had here: the answer of a REST (or plain GET) call.
package backend;

import java.nio.charset.StandardCharsets;

/** Status, content type and bytes. */
public final class RestResponse {

	public final int status;
	public final String contentType;
	public final byte[] body;

	private RestResponse(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body == null ? new byte[0] : body;
	}

	/** 200 with a JSON body; value is a Map (see Json.object), a List, or a ready JSON string. */
	public static RestResponse json(Object value) {
		return json(200, value);
	}

	public static RestResponse json(int status, Object value) {
		String text = value instanceof String ? (String) value : Json.write(value);
		return new RestResponse(status, "application/json;charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** Raw bytes, e.g. bytes(200, "application/pdf", pdf). */
	public static RestResponse bytes(int status, String contentType, byte[] body) {
		return new RestResponse(status, contentType, body);
	}

	/** A status with an empty body, e.g. status(401). */
	public static RestResponse status(int status) {
		return new RestResponse(status, null, null);
	}
}
