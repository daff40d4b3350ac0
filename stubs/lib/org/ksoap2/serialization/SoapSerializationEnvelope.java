// Stand-in for the ksoap2-android SOAP library (not served by any registry), as a small working client:
// writes the request SoapObject as a SOAP 1.1 envelope and turns the reply into SoapObject /
// SoapPrimitive / String / Integer / Long / Boolean values.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** true: the request element declares its namespace as the default one, its children inherit it. */
	public boolean dotNet;
	/** true: no xsi:type is written on the values. */
	public boolean implicitTypes;

	private SoapObject mRequest;
	private SoapObject mResponse;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** This client never writes id / root attributes, so there is nothing to switch. */
	public void setAddAdornments(boolean addAdornments) {
	}

	public void setOutputSoapObject(SoapObject request) {
		mRequest = request;
	}

	/**
	 * The content of the reply's first Body element: null without children, the child's value for
	 * one child, a Vector of the values for several. A SOAP Fault throws.
	 */
	public Object getResponse() throws IOException {
		if (mResponse == null)
			return null;
		if (ENV.equals(mResponse.getNamespace()) && "Fault".equals(mResponse.getName()))
			throw new IOException("SOAP fault: " + mResponse.getPrimitivePropertyAsString("faultstring"));
		int count = mResponse.getPropertyCount();
		if (count == 0)
			return null;
		if (count == 1)
			return mResponse.getProperty(0);
		Vector<Object> values = new Vector<Object>();
		for (int i = 0; i < count; i++)
			values.add(mResponse.getProperty(i));
		return values;
	}

	@Override
	public String write() {
		StringBuilder out = new StringBuilder();
		out.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
				.append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">");
		out.append("<v:Header /><v:Body>");
		if (mRequest != null) {
			String tag = dotNet ? mRequest.getName() : "n0:" + mRequest.getName();
			out.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
					.append(escape(mRequest.getNamespace())).append("\">");
			for (int i = 0; i < mRequest.getPropertyCount(); i++) {
				PropertyInfo info = mRequest.propertyInfoAt(i);
				writeValue(out, info.name, info.value);
			}
			out.append("</").append(tag).append('>');
		}
		out.append("</v:Body></v:Envelope>");
		return out.toString();
	}

	@SuppressWarnings("rawtypes")
	private void writeValue(StringBuilder out, String name, Object value) {
		out.append('<').append(name);
		if (value == null) {
			out.append(" i:null=\"true\" />");
			return;
		}
		if (value instanceof KvmSerializable) {
			out.append('>');
			KvmSerializable object = (KvmSerializable) value;
			Hashtable properties = new Hashtable();
			for (int i = 0; i < object.getPropertyCount(); i++) {
				PropertyInfo info = new PropertyInfo();
				object.getPropertyInfo(i, properties, info);
				writeValue(out, info.name, object.getProperty(i));
			}
		} else {
			if (!implicitTypes && value instanceof String)
				out.append(" i:type=\"d:string\"");
			out.append('>').append(escape(value.toString()));
		}
		out.append("</").append(name).append('>');
	}

	private static String escape(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\r': out.append("&#13;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	@Override
	public void parse(InputStream in) throws IOException {
		mResponse = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(in, null);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				if (ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName())) {
					if (parser.nextTag() == XmlPullParser.START_TAG) {
						mResponse = (SoapObject) readValue(parser, true);
						while (parser.nextTag() == XmlPullParser.START_TAG)
							skip(parser);
					}
				} else {
					skip(parser);
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException("unreadable SOAP reply: " + e.getMessage(), e);
		}
	}

	/**
	 * Reads the element the parser stands on, up to its end tag. Child elements make a SoapObject
	 * (always for the Body's element); otherwise xsd:string gives a String, other text a SoapPrimitive,
	 * no text an empty SoapObject.
	 */
	private Object readValue(XmlPullParser parser, boolean alwaysObject) throws IOException, XmlPullParserException {
		String namespace = parser.getNamespace();
		String name = parser.getName();
		String xsdType = null;
		String type = parser.getAttributeValue(XSI, "type");
		if (type != null) {
			int colon = type.indexOf(':');
			if (XSD.equals(parser.getNamespace(colon < 0 ? null : type.substring(0, colon))))
				xsdType = type.substring(colon + 1);
		}

		SoapObject object = null;
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				if (object == null)
					object = new SoapObject(namespace, name);
				PropertyInfo child = new PropertyInfo();
				child.name = parser.getName();
				child.value = readValue(parser, false);
				object.addProperty(child);
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("SOAP reply ends inside <" + name + ">");
			}
		}

		if (object != null || alwaysObject) {
			if (text.toString().trim().length() > 0)
				throw new IOException("text mixed with elements in <" + name + ">");
			return object != null ? object : new SoapObject(namespace, name);
		}
		String value = text.toString();
		if ("string".equals(xsdType))
			return value;
		if (value.length() == 0)
			return new SoapObject(namespace, name);
		return new SoapPrimitive(value);
	}

	private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG)
				depth++;
			else if (event == XmlPullParser.END_TAG)
				depth--;
			else if (event == XmlPullParser.END_DOCUMENT)
				throw new IOException("SOAP reply ends inside an element");
		}
	}
}
