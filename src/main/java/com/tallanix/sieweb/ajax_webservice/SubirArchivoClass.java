/*
 * Posts a prepared multipart body to a given URL with one HTTP 1.1 client per instance and returns
 * the response body as text; cancelarEnvio shuts down that client's connection manager.
 */
package com.tallanix.sieweb.ajax_webservice;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class SubirArchivoClass {

	private HttpPost httppost;
	private HttpResponse response;
	/**
	 * Reused by every subirArchivo call on this instance, so all uploads share its connections.
	 */
	private HttpClient mHttpClient = new DefaultHttpClient();


	public SubirArchivoClass(){
		mHttpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
	}

	/**
     * @param reqEntity
     * @param hostColegio
     * @return String
     */
	public String subirArchivo(MultipartEntity reqEntity,String hostColegio){

		// Any exception while sending or reading leaves this empty, so a failed call returns an
		// empty string.
		String result = "";

		try {
			httppost = new HttpPost(hostColegio);
			httppost.setEntity(reqEntity);

			// Llamar al WebService con el HttpClient
			response = mHttpClient.execute(httppost);

			// retornar respuesta : String
			HttpEntity entity = response.getEntity();
			result = EntityUtils.toString(entity);

		} catch (Exception e) {
		}

		// Whitespace around the reply is trimmed before it is returned.
		return result.trim();
	}


	/**
     * @return boolean
     */
	public boolean cancelarEnvio(){
		boolean cancelado = false;
		try {

			// Shutting down the manager closes the connections of the whole client, including an
			// upload running on another thread.
			mHttpClient.getConnectionManager().shutdown();
			cancelado = true;

		} catch (Exception e) {
		}

		// True only when the shutdown returned without throwing.
		return cancelado;
	}

}
