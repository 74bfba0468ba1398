/*
 * Wraps SOAP 1.1 calls to one endpoint through ksoap2. Each call builds a request for a named
 * method, using the endpoint as the namespace, sends it with a 180-second timeout and returns the
 * first property of the response body as a string. Any failure is turned into the fixed marker
 * from estadoWebServiceError, which callers compare against instead of catching exceptions.
 * getDataJson goes one step further and parses the reply into a JSONObject.
 */
package com.tallanix.sieweb.ajax_webservice;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebService {

	private String url_webservice;
	private int timeout = 180000;

	public WebService(String url) {
		url_webservice = url;
	}

	public String estadoWebServiceError(){
		return "error_en_web_service";
	}

	public String getDataJsonLogin(String user, String pass) {
		String METHOD_NAME = "login";
		// The SOAP action is the endpoint URL and the method name joined with '#'.
		String SOAP_ACTION = url_webservice + "#" + METHOD_NAME;
		SoapObject solicitud = new SoapObject(url_webservice, METHOD_NAME);
		SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		String cadenaJson = "";

		solicitud.addProperty("usuario", user);
		solicitud.addProperty("clave", pass);

		sobre.setOutputSoapObject(solicitud);
		HttpTransportSE transporte;

		transporte = new HttpTransportSE(url_webservice, timeout);

		try {
			transporte.call(SOAP_ACTION, sobre);
			// The reply must be a string in the body's first property; any other shape fails the
			// cast and comes back as the error marker.
			cadenaJson = (String) ((SoapObject) sobre.bodyIn).getProperty(0);// almacenamos
																				// JSON
		} catch (SocketTimeoutException ex) {

			cadenaJson = estadoWebServiceError();
		} catch (Exception ex) {

			cadenaJson = estadoWebServiceError();
		}

		return cadenaJson;
	}

	public String getDataString(String Metodo_WebService, PropertyInfo pi) {
		String METHOD_NAME = Metodo_WebService;
		String SOAP_ACTION = url_webservice + "#" + METHOD_NAME;
		SoapObject solicitud = new SoapObject(url_webservice, METHOD_NAME);
		SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		String cadenaJson = "";

		// With a null pi, the method is called with no arguments.
		if (pi != null)
			solicitud.addProperty(pi);

		sobre.setOutputSoapObject(solicitud);
		HttpTransportSE transporte;

		transporte = new HttpTransportSE(url_webservice, timeout);

		try {
			transporte.call(SOAP_ACTION, sobre);
			cadenaJson = (String) ((SoapObject) sobre.bodyIn).getProperty(0);// almacenamos
																				// JSON
		} catch (SocketTimeoutException ex) {
			cadenaJson = estadoWebServiceError();
		} catch (Exception ex) {
			cadenaJson = estadoWebServiceError();
		}

		return cadenaJson;
	}

	public JSONObject getDataJson(String Metodo_WebService, PropertyInfo pi) {
		JSONObject jdata = null;

		// The error marker, or any other text that is not JSON, fails to parse, and the method
		// then returns null.
		String cadenaJson = getDataString(Metodo_WebService, pi);

		try {
			jdata = new JSONObject(cadenaJson);
		} catch (JSONException e) {
		}

		return jdata;
	}

}
