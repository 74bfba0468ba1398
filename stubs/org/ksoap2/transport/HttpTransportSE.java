// Stand-in for the ksoap2 library's HttpTransportSE, written for this app; not the real library.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * SOAP 1.1 over HTTP. call() posts envelope.bodyOut (a SoapObject) and puts the answer in
 * envelope.bodyIn: a SoapObject whose property 0 is the text of the response's first element.
 * A Fault throws SoapFault; any other HTTP status than 200 or 500, a timeout or an unreadable
 * answer throws IOException.
 */
public class HttpTransportSE {

	private static final String NS_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";

	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		byte[] cuerpo = escribirSobre((SoapObject) envelope.bodyOut).getBytes(StandardCharsets.UTF_8);
		HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
		try {
			conexion.setConnectTimeout(timeout);
			conexion.setReadTimeout(timeout);
			conexion.setRequestMethod("POST");
			conexion.setDoOutput(true);
			conexion.setFixedLengthStreamingMode(cuerpo.length);
			conexion.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conexion.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			try (OutputStream salida = conexion.getOutputStream()) {
				salida.write(cuerpo);
			}
			int estado = conexion.getResponseCode();
			if (estado != 200 && estado != 500)
				throw new IOException("HTTP " + estado);
			try (InputStream entrada = estado == 200 ? conexion.getInputStream() : conexion.getErrorStream()) {
				envelope.bodyIn = leerSobre(entrada, estado == 500);
			}
		} finally {
			conexion.disconnect();
		}
	}

	private static String escribirSobre(SoapObject metodo) {
		// The envelope has no Header and the parameters carry no type attributes, though ksoap2's
		// serializer writes both by default.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<v:Envelope xmlns:v=\"").append(NS_ENVELOPE).append("\"><v:Body>")
				.append("<n0:").append(metodo.getName()).append(" xmlns:n0=\"").append(escapar(metodo.getNamespace())).append("\">");
		for (int i = 0; i < metodo.getPropertyCount(); i++) {
			PropertyInfo propiedad = metodo.getPropertyInfo(i);
			xml.append('<').append(propiedad.name).append('>');
			if (propiedad.value instanceof List)
				for (Object item : (List<?>) propiedad.value)
					xml.append("<item>").append(escapar(item)).append("</item>");
			else
				xml.append(escapar(propiedad.value));
			xml.append("</").append(propiedad.name).append('>');
		}
		return xml.append("</n0:").append(metodo.getName()).append("></v:Body></v:Envelope>").toString();
	}

	private static String escapar(Object valor) {
		if (valor == null)
			return "";
		return valor.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Only the answer's first child survives, as plain text; ksoap2 parses the whole body into
	 * nested SoapObjects and primitives.
	 */
	private static SoapObject leerSobre(InputStream entrada, boolean esError) throws IOException {
		Element respuesta;
		try {
			DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
			fabrica.setNamespaceAware(true);
			try {
				fabrica.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// Android's parser lacks this feature; the resolver below still refuses external entities.
			}
			DocumentBuilder constructor = fabrica.newDocumentBuilder();
			constructor.setEntityResolver((publicId, systemId) -> {
				throw new SAXException("Entidad externa no permitida: " + systemId);
			});
			Element body = primerHijo(constructor.parse(entrada).getDocumentElement(), "Body");
			respuesta = body == null ? null : primerHijo(body, null);
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException("Respuesta SOAP ilegible", e);
		}
		if (respuesta == null)
			throw new IOException("Respuesta SOAP sin Body");
		if ("Fault".equals(respuesta.getLocalName())) {
			Element faultstring = primerHijo(respuesta, "faultstring");
			throw new SoapFault(faultstring == null ? "" : faultstring.getTextContent());
		}
		if (esError)
			throw new IOException("HTTP 500 sin Fault");
		SoapObject resultado = new SoapObject(respuesta.getNamespaceURI(), respuesta.getLocalName());
		Element valor = primerHijo(respuesta, null);
		if (valor != null)
			resultado.addProperty(valor.getLocalName(), valor.getTextContent());
		return resultado;
	}

	/** First element child with that local name, or the first element child when nombre is null. */
	private static Element primerHijo(Element padre, String nombre) {
		for (Node hijo = padre.getFirstChild(); hijo != null; hijo = hijo.getNextSibling())
			if (hijo.getNodeType() == Node.ELEMENT_NODE && (nombre == null || nombre.equals(hijo.getLocalName())))
				return (Element) hijo;
		return null;
	}
}
