// Stand-in for the ksoap2-android SOAP library (not served by any registry), as a small working client:
// a reply element holding text and no xsi:type.
package org.ksoap2.serialization;

public class SoapPrimitive {

	private final String mValue;

	SoapPrimitive(String value) {
		mValue = value;
	}

	/** The element's text. */
	public Object getValue() {
		return mValue;
	}

	@Override
	public String toString() {
		return mValue;
	}
}
