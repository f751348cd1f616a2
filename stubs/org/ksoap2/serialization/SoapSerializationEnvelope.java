// Stand-in for ksoap2 (not served by Maven Central): writes the request SoapObject as a
// SOAP 1.1 envelope and reads the reply's Body into a SoapObject of text properties.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** true: parameters are written in the method's namespace and without type attributes, as .NET expects. */
	public boolean dotNet;

	private final Map<Class<?>, MarshalBase64> marshals = new HashMap<Class<?>, MarshalBase64>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void addMapping(Class<?> type, MarshalBase64 marshal) {
		marshals.put(type, marshal);
	}

	/** Writes bodyOut as a UTF-8 SOAP 1.1 request. */
	public void write(OutputStream out) throws IOException {
		SoapObject body = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
				.append("\" xmlns:d=\"").append(XSD).append("\"><v:Body><").append(body.getName())
				.append(" xmlns=\"").append(escape(body.getNamespace())).append("\">");
		for (int i = 0; i < body.names.size(); i++) {
			String name = body.names.get(i);
			Object value = body.values.get(i);
			sb.append('<').append(name);
			if (!dotNet)
				sb.append(" xmlns=\"\"");
			if (value == null) {
				sb.append(" i:nil=\"true\"/>");
				continue;
			}
			String text;
			String type;
			if (value instanceof byte[]) {
				MarshalBase64 marshal = marshals.get(byte[].class);
				if (marshal == null)
					throw new IOException("no marshal for byte[] property " + name);
				text = marshal.write(value);
				type = "base64Binary";
			} else {
				text = value.toString();
				type = value instanceof Integer ? "int" : value instanceof Long ? "long"
						: value instanceof Boolean ? "boolean" : "string";
			}
			if (!dotNet)
				sb.append(" i:type=\"d:").append(type).append('"');
			sb.append('>').append(escape(text)).append("</").append(name).append('>');
		}
		sb.append("</").append(body.getName()).append("></v:Body></v:Envelope>");
		out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Reads a reply envelope. The first element in Body becomes bodyIn, each of its child
	 * elements a text property; a Fault is thrown as an IOException.
	 */
	public void parse(InputStream in) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IOException("unreadable SOAP reply: " + e.getMessage(), e);
		}
		Element body = (Element) doc.getElementsByTagNameNS(ENV, "Body").item(0);
		Element reply = body == null ? null : firstElement(body.getFirstChild());
		if (reply == null)
			throw new IOException("SOAP reply has no body");
		if ("Fault".equals(reply.getLocalName())) {
			Node fault = reply.getElementsByTagName("faultstring").item(0);
			throw new IOException("SOAP fault: " + (fault == null ? reply.getTextContent() : fault.getTextContent()));
		}
		SoapObject result = new SoapObject(reply.getNamespaceURI(), reply.getLocalName());
		for (Element e = firstElement(reply.getFirstChild()); e != null; e = firstElement(e.getNextSibling()))
			result.addProperty(e.getLocalName(), e.getTextContent());
		bodyIn = result;
	}

	private static Element firstElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
			node = node.getNextSibling();
		return (Element) node;
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
