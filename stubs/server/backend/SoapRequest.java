// Stand-in for the insurer's backend (SOAP service ExtranetAssureWS and its JSON REST API), which can't
// be had here: one parsed SOAP call.
package backend;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/** The body element of a SOAP request; parameters are its children, matched by local name. */
public final class SoapRequest {

	/** The body element itself (for complex parameters such as coordGPS). */
	public final Element element;

	/** The Host header of the call (host:port of this server). */
	public final String host;

	SoapRequest(Element element, String host) {
		this.host = host;
		this.element = element;
	}

	/** This server's address as the client called it, e.g. https://localhost:8443. */
	public String base() {
		return "https://" + host;
	}

	/** Text of the parameter; null when it is absent or sent as i:null="true" / xsi:nil="true". */
	public String get(String name) {
		Element e = Xml.child(element, name);
		if (e == null || isNull(e))
			return null;
		return e.getTextContent();
	}

	/** Text of the parameter, "" when absent or null. */
	public String getOrEmpty(String name) {
		String v = get(name);
		return v == null ? "" : v;
	}

	/** True when the parameter element is present (even empty or null). */
	public boolean has(String name) {
		return Xml.child(element, name) != null;
	}

	/** The parameter element (complex values), or null. */
	public Element child(String name) {
		return Xml.child(element, name);
	}

	private static boolean isNull(Element e) {
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			String local = a.getLocalName() != null ? a.getLocalName() : a.getName();
			if ((local.equals("null") || local.equals("nil")) && a.getValue().trim().equals("true"))
				return true;
		}
		return false;
	}
}
