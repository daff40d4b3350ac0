// Stand-in for the insurer's backend (SOAP service ExtranetAssureWS and its JSON REST API under /api),
// which can't be had here. A small working replacement, JDK only: it computes every answer from the
// request and the data file (data.xml).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Entry point: {@code java backend.BackendServer <port> <data file>}.
 * Port 0 picks a free port. The keystore (keystore.p12, password changeit) lies beside the data file.
 *
 * Operations: each class in {@link #OPERATIONS} holds public static methods.
 *  - SOAP: {@code public static String <operation>(SoapRequest)} returns the inner XML of the
 *    &lt;operationResponse&gt; wrapper. Dispatch is on the local name of the body element; a
 *    SOAPAction that names another operation gets a Client fault.
 *  - REST under /api/...: {@code public static RestResponse <lastPathSegment>(RestRequest)}.
 *  - Any other path, e.g. GET /files/decomptes/x.pdf: {@code public static RestResponse <firstPathSegment>(RestRequest)}.
 * Calls run one at a time under the data lock, so operations may read and change the data freely.
 */
public final class BackendServer {

	/** Add a class here to serve its operations. */
	static final Class<?>[] OPERATIONS = {
		AuthOperations.class,
		CarteDecomptesOperations.class,
		ContactOperations.class,
		CreationCompteOperations.class,
		DossierOperations.class,
		InfosOperations.class,
		RechercheProOperations.class,
		RemboursementOperations.class,
	};

	static final String SOAP_PATH = "/WS_MobileAssures_PROD/services/ExtranetAssureWS";
	static final String API_PREFIX = "/api/";
	static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private static final Map<String, Method> SOAP_OPS = new HashMap<>();
	private static final Map<String, Method> REST_OPS = new HashMap<>();

	private BackendServer() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: java backend.BackendServer <port> <data file>");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		Path dataFile = Paths.get(args[1]);
		Path keystore = dataFile.resolveSibling("keystore.p12");

		Data.load(dataFile);
		registerOperations();

		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
		server.createContext("/", BackendServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("backend listening on https://localhost:" + server.getAddress().getPort());
		System.out.flush();
	}

	private static SSLContext sslContext(Path keystore) throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keystore)) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** Fills the SOAP and REST tables from OPERATIONS; a name served twice stops the server. */
	static void registerOperations() {
		for (Class<?> c : OPERATIONS) {
			for (Method m : c.getDeclaredMethods()) {
				if (!Modifier.isStatic(m.getModifiers()) || !Modifier.isPublic(m.getModifiers()) || m.getParameterCount() != 1)
					continue;
				Class<?> p = m.getParameterTypes()[0];
				Map<String, Method> table = p == SoapRequest.class ? SOAP_OPS : p == RestRequest.class ? REST_OPS : null;
				if (table == null)
					continue;
				Method previous = table.put(m.getName(), m);
				if (previous != null)
					throw new IllegalStateException("operation " + m.getName() + " defined twice: "
							+ previous.getDeclaringClass().getSimpleName() + " and " + c.getSimpleName());
			}
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.equals(SOAP_PATH) || path.equals(SOAP_PATH + "/")) {
				byte[] out = soap(body, ex.getRequestHeaders().getFirst("Host"), ex.getRequestHeaders().getFirst("SOAPAction"))
						.getBytes(StandardCharsets.UTF_8);
				send(ex, 200, "text/xml;charset=utf-8", out);
			} else {
				RestResponse r = rest(ex, path, body);
				send(ex, r.status, r.contentType, r.body);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			send(ex, 500, "text/plain;charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String contentType, byte[] out) throws IOException {
		if (contentType != null)
			ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		if (out.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		}
	}

	// ---------------------------------------------------------------- SOAP

	/** Always a full envelope (answered with HTTP 200): the operation's reply or a Fault. */
	static String soap(byte[] body, String host, String action) {
		String op = "unknown";
		String ns = "";
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
			Element bodyEl = Xml.child(doc.getDocumentElement(), "Body");
			Element request = bodyEl == null ? null : Xml.firstChild(bodyEl);
			if (request == null)
				return fault("Client", "No operation in the SOAP body");
			op = request.getLocalName();
			ns = request.getNamespaceURI() == null ? "" : request.getNamespaceURI();
			Method m = SOAP_OPS.get(op);
			if (m == null)
				return fault("Client", "Unknown operation: " + op);
			if (action != null && !action.endsWith("/" + op))
				return fault("Client", "SOAPAction " + action + " does not name " + op);
			Object inner;
			synchronized (Data.get()) {
				inner = m.invoke(null, new SoapRequest(request, host));
			}
			return envelope("<ns:" + op + "Response xmlns:ns=\"" + Xml.escape(ns) + "\">"
					+ (inner == null ? "" : inner) + "</ns:" + op + "Response>");
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace();
			return fault("Server", op + ": " + e.getCause());
		} catch (Exception e) {
			e.printStackTrace();
			return fault("Client", String.valueOf(e));
		}
	}

	static String envelope(String bodyContent) {
		return "<soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENV + "\""
				+ " xmlns:xsi=\"" + Xml.XSI + "\" xmlns:xsd=\"" + Xml.XSD + "\">"
				+ "<soapenv:Body>" + bodyContent + "</soapenv:Body></soapenv:Envelope>";
	}

	static String fault(String code, String message) {
		return envelope("<soapenv:Fault><faultcode>soapenv:" + code + "</faultcode><faultstring>"
				+ Xml.escape(message) + "</faultstring></soapenv:Fault>");
	}

	// ---------------------------------------------------------------- REST and plain routes

	private static RestResponse rest(HttpExchange ex, String path, byte[] body) throws Exception {
		String[] segments = path.replaceAll("^/+|/+$", "").split("/+");
		String name = path.startsWith(API_PREFIX) ? segments[segments.length - 1] : segments[0];
		Method m = REST_OPS.get(name);
		if (m == null)
			return RestResponse.json(404, Json.object("isSuccess", false, "message", "Unknown route: " + path));
		RestRequest req = new RestRequest(ex.getRequestMethod(), segments, ex.getRequestHeaders(), body);
		try {
			synchronized (Data.get()) {
				return (RestResponse) m.invoke(null, req);
			}
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace();
			return RestResponse.json(500, Json.object("isSuccess", false, "message", String.valueOf(e.getCause())));
		}
	}
}
