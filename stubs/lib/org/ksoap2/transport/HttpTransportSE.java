// Stand-in for the ksoap2-android SOAP library (not served by any registry), as a small working client:
// posts an envelope over HttpURLConnection and hands the reply to the envelope to read.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public class HttpTransportSE {

	/** Set by the caller; this client keeps no copies of the request or the reply. */
	public boolean debug;

	private final Proxy mProxy;
	private final String mUrl;
	private final int mTimeout;
	private String mXmlVersionTag = "";

	public HttpTransportSE(Proxy proxy, String url, int timeout) {
		mProxy = proxy;
		mUrl = url;
		mTimeout = timeout;
	}

	/** Text written before the envelope. */
	public void setXmlVersionTag(String tag) {
		mXmlVersionTag = tag;
	}

	/**
	 * POSTs the envelope with the given SOAPAction and reads the reply into it. A non-200 reply's
	 * body is read like any other (a SOAP Fault then surfaces from getResponse()).
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		byte[] body = (mXmlVersionTag + envelope.write()).getBytes("UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection(mProxy);
		try {
			connection.setConnectTimeout(mTimeout);
			connection.setReadTimeout(mTimeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
			connection.setRequestProperty("SOAPAction", soapAction);
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("Connection", "close");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null)
				throw new IOException("HTTP " + status + " without a body");
			try {
				envelope.parse(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
