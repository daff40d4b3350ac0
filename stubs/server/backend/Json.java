// Stand-in for the insurer's backend (SOAP service ExtranetAssureWS and its JSON REST API), which can't
// be had here: a tiny JSON reader and writer (the client's bodies are flat objects).
package backend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * parse: objects → LinkedHashMap, arrays → ArrayList, strings → String, numbers → Long or Double,
 * true/false → Boolean, null → null.
 * write / object: Map, Iterable, String, Number, Boolean, null.
 */
public final class Json {

	/**
	 * Reads and writes JSON by hand, with the reader moving the cursor i through s. It accepts
	 * some text that the JSON standard refuses, so a loose request body can parse here where a
	 * strict parser would fail. For example, a number token is any run of +-0123456789.eE, so "+1"
	 * and "01" both read as Long 1.
	 */
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** Parses one JSON value. */
	public static Object parse(String text) {
		Json p = new Json(text);
		p.ws();
		Object v = p.value();
		p.ws();
		if (p.i != p.s.length())
			throw p.error("trailing characters");
		return v;
	}

	/** Builds an ordered object from key, value pairs: object("isSuccess", true, "token", t). */
	public static Map<String, Object> object(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k + 1 < keyValues.length; k += 2)
			m.put(String.valueOf(keyValues[k]), keyValues[k + 1]);
		return m;
	}

	public static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		write(v, sb);
		return sb.toString();
	}

	private static void write(Object v, StringBuilder sb) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Boolean || v instanceof Integer || v instanceof Long || v instanceof Short) {
			sb.append(v);
		} else if (v instanceof Number) {
			double d = ((Number) v).doubleValue();
			if (d == Math.rint(d) && Math.abs(d) < 1e15)
				sb.append((long) d);
			else
				sb.append(d);
		} else if (v instanceof Map) {
			sb.append('{');
			Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<?, ?> e = it.next();
				writeString(String.valueOf(e.getKey()), sb);
				sb.append(':');
				write(e.getValue(), sb);
				if (it.hasNext())
					sb.append(',');
			}
			sb.append('}');
		} else if (v instanceof Iterable) {
			sb.append('[');
			Iterator<?> it = ((Iterable<?>) v).iterator();
			while (it.hasNext()) {
				write(it.next(), sb);
				if (it.hasNext())
					sb.append(',');
			}
			sb.append(']');
		} else {
			writeString(String.valueOf(v), sb);
		}
	}

	private static void writeString(String str, StringBuilder sb) {
		sb.append('"');
		for (char c : str.toCharArray()) {
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20)
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
			}
		}
		sb.append('"');
	}

	// ---------------------------------------------------------------- reader

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON: " + what + " at " + i);
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
	}

	private Object value() {
		if (i >= s.length())
			throw error("unexpected end");
		char c = s.charAt(i);
		if (c == '{')
			return obj();
		if (c == '[')
			return arr();
		if (c == '"')
			return str();
		if (s.startsWith("true", i)) {
			i += 4;
			return Boolean.TRUE;
		}
		if (s.startsWith("false", i)) {
			i += 5;
			return Boolean.FALSE;
		}
		if (s.startsWith("null", i)) {
			i += 4;
			return null;
		}
		return num();
	}

	private Map<String, Object> obj() {
		Map<String, Object> m = new LinkedHashMap<>();
		i++;
		ws();
		if (i < s.length() && s.charAt(i) == '}') {
			i++;
			return m;
		}
		while (true) {
			ws();
			if (i >= s.length() || s.charAt(i) != '"')
				throw error("key expected");
			String k = str();
			ws();
			if (i >= s.length() || s.charAt(i) != ':')
				throw error("':' expected");
			i++;
			ws();
			m.put(k, value());
			ws();
			if (i < s.length() && s.charAt(i) == ',') {
				i++;
				continue;
			}
			if (i < s.length() && s.charAt(i) == '}') {
				i++;
				return m;
			}
			throw error("',' or '}' expected");
		}
	}

	private List<Object> arr() {
		List<Object> l = new ArrayList<>();
		i++;
		ws();
		if (i < s.length() && s.charAt(i) == ']') {
			i++;
			return l;
		}
		while (true) {
			ws();
			l.add(value());
			ws();
			if (i < s.length() && s.charAt(i) == ',') {
				i++;
				continue;
			}
			if (i < s.length() && s.charAt(i) == ']') {
				i++;
				return l;
			}
			throw error("',' or ']' expected");
		}
	}

	private String str() {
		StringBuilder sb = new StringBuilder();
		i++;
		while (i < s.length()) {
			char c = s.charAt(i++);
			if (c == '"')
				return sb.toString();
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (i >= s.length())
				break;
			char e = s.charAt(i++);
			switch (e) {
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u':
					if (i + 4 > s.length())
						throw error("bad \\u escape");
					sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
					i += 4;
					break;
				// An escape letter that the JSON standard does not define, such as \q, is kept as
				// the bare letter q instead of being refused.
				default: sb.append(e);
			}
		}
		throw error("unterminated string");
	}

	private Number num() {
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
			i++;
		String t = s.substring(start, i);
		if (t.isEmpty())
			throw error("value expected");
		if (t.indexOf('.') < 0 && t.indexOf('e') < 0 && t.indexOf('E') < 0) {
			try {
				return Long.valueOf(t);
			} catch (NumberFormatException ex) {
				// too long for a long: fall through
			}
		}
		try {
			return Double.valueOf(t);
		} catch (NumberFormatException ex) {
			throw error("bad number " + t);
		}
	}
}
