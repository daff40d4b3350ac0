// Stand-in for the ksoap2-android SOAP library (not served by any registry), as a small working client:
// the SOAP 1.1 envelope that HttpTransportSE writes out and reads back.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapEnvelope {

	/** SOAP 1.1, the only version this client speaks. */
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public SoapEnvelope(int version) {
	}

	/** The whole envelope as XML text (without any leading version tag). */
	public abstract String write();

	/** Reads a reply envelope from the stream. */
	public abstract void parse(InputStream in) throws IOException;
}
