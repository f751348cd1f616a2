// Stand-in for ksoap2 (not served by Maven Central): once registered on an envelope, byte[]
// property values are written as base64 text.
package org.ksoap2.serialization;

import java.util.Base64;

public class MarshalBase64 {

	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(byte[].class, this);
	}

	String write(Object value) {
		return Base64.getEncoder().encodeToString((byte[]) value);
	}
}
