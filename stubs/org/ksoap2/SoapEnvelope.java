// Stand-in for ksoap2 (not served by Maven Central): the SOAP envelope base with the version
// constant and the body fields that com.fw.gps.util.SoapWebService uses.
package org.ksoap2;

public class SoapEnvelope {

	/** SOAP 1.1, the only version written. */
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public int version;
	/** The object sent, and the object read from the reply's Body. */
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
