// Stand-in for the insurer's backend (SOAP service ExtranetAssureWS and its JSON REST API), which can't
// be had here: XML helpers for reading the data file and requests and for writing SOAP answers.
package backend;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reading: child lookups match the local name. Writing: answers are plain strings; the envelope
 * declares the prefixes xsi and xsd, so {@link #str} items come out as java.lang.String on the client.
 */
public final class Xml {

	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	private Xml() {
	}

	private static String nameOf(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	// ---------------------------------------------------------------- reading

	/** First child element with this local name, or null. */
	public static Element child(Element parent, String name) {
		if (parent == null)
			return null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && nameOf(n).equals(name))
				return (Element) n;
		return null;
	}

	/** First child element, or null. */
	public static Element firstChild(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				return (Element) n;
		return null;
	}

	/** All child elements, in order. */
	public static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<>();
		if (parent != null)
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
				if (n.getNodeType() == Node.ELEMENT_NODE)
					list.add((Element) n);
		return list;
	}

	/** Child elements with this local name, in order. */
	public static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		for (Element e : children(parent))
			if (nameOf(e).equals(name))
				list.add(e);
		return list;
	}

	/** Text of the named child, or null when there is no such child. */
	public static String text(Element parent, String name) {
		Element e = child(parent, name);
		return e == null ? null : e.getTextContent();
	}

	/** Sets the text of the named child, creating the child (last) when missing. */
	public static void setText(Element parent, String name, String value) {
		Element e = child(parent, name);
		if (e == null) {
			e = parent.getOwnerDocument().createElement(name);
			parent.appendChild(e);
		}
		e.setTextContent(value == null ? "" : value);
	}

	// ---------------------------------------------------------------- writing

	public static String escape(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Untyped text element, e.g. {@code <return>OK</return>} (a SoapPrimitive on the client); null or "" gives {@code <name/>}. */
	public static String el(String name, Object value) {
		String v = value == null ? "" : String.valueOf(value);
		return v.isEmpty() ? "<" + name + "/>" : "<" + name + ">" + escape(v) + "</" + name + ">";
	}

	/** Text element typed xsd:string (a java.lang.String on the client). */
	public static String str(String name, String value) {
		return "<" + name + " xsi:type=\"xsd:string\">" + escape(value) + "</" + name + ">";
	}

	/** The {ok, retour} answer of the set* operations: {@code <return><ok>true</ok><retour>..</retour></return>}. */
	public static String okRetour(boolean ok, String retour) {
		return wrap("return", el("ok", String.valueOf(ok)) + el("retour", retour));
	}

	/** {@code <name>inner</name>} with inner XML written as is. */
	public static String wrap(String name, String innerXml) {
		return "<" + name + ">" + (innerXml == null ? "" : innerXml) + "</" + name + ">";
	}

	/** Writes a data element with its attributes and subtree (comments and layout whitespace dropped). */
	public static String write(Element e) {
		StringBuilder sb = new StringBuilder();
		write(e, nameOf(e), sb);
		return sb.toString();
	}

	/** Same as {@link #write(Element)} under another element name. */
	public static String writeAs(String name, Element e) {
		StringBuilder sb = new StringBuilder();
		write(e, name, sb);
		return sb.toString();
	}

	/** Writes all child elements of e, in order. */
	public static String writeChildren(Element e) {
		StringBuilder sb = new StringBuilder();
		for (Element c : children(e))
			write(c, nameOf(c), sb);
		return sb.toString();
	}

	private static void write(Element e, String name, StringBuilder sb) {
		sb.append('<').append(name);
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			String an = a.getName();
			if (an.equals("xmlns") || an.startsWith("xmlns:"))
				continue;
			if (XSI.equals(a.getNamespaceURI()))
				an = "xsi:" + a.getLocalName();
			sb.append(' ').append(an).append("=\"").append(escape(a.getValue())).append('"');
		}
		List<Element> kids = children(e);
		if (!kids.isEmpty()) {
			sb.append('>');
			for (Element k : kids)
				write(k, nameOf(k), sb);
			sb.append("</").append(name).append('>');
		} else {
			String text = e.getTextContent();
			if (text.isEmpty())
				sb.append("/>");
			else
				sb.append('>').append(escape(text)).append("</").append(name).append('>');
		}
	}
}
