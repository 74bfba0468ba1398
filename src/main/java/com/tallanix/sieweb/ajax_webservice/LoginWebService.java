/*
 * Logs a user into a school in two steps. It first resolves the school's host through the central
 * service, then calls the login method on that host and passes the parsed result to
 * guardarPreferenciasLogin. cargaWebServiceLogin keeps the school code and the resolved host
 * between calls, so logging in again to the same school skips the lookup, and switching schools
 * discards the cached host. Both tasks share one progress dialog, which each onPreExecute shows
 * and every finishing path dismisses. A service error, an unknown school and a rejected login each
 * end in an alert on the activity.
 */
package com.tallanix.sieweb.ajax_webservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.tallanix.sieweb.R;
import com.tallanix.sieweb.clases.Funciones;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public abstract class LoginWebService {

	private static final String TAG_NAME = "LoginWebService ";
	private Activity activity;
	private ProgressDialog pDialog;
	private final static Funciones _funciones = new Funciones();
	private String post_usuario;
	private String post_clave;
	/**
	 * Cached host for tmpColegio; while it is empty, the next login has to look the host up again.
	 */
	private String tmpHostColegio = "";
	private String tmpColegio = "";

	private WebService webServiceHostColegio = new WebService("http://host.example/webservice/servicio-android");

	public abstract void guardarPreferenciasLogin(JSONArray resultadoData,
			JSONArray resultadoDataHijo, JSONArray resultadoDataMenu,
			String hostColegio);

	public LoginWebService(Activity activity) {
		this.activity = activity;
		pDialog = new ProgressDialog(activity);
		pDialog.setTitle(activity.getString(R.string.act_text_titulo_pDialog));
		pDialog.setMessage(activity.getString(R.string.act_text_autenticando));
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
	}

	/**
	 * The credentials are kept in fields because the login task reads them later, on a background
	 * thread.
	 */
	public void cargaWebServiceLogin(String colegio, String usuario,
			String clave) {
		post_usuario = usuario;
		post_clave = clave;

		// The first call only records the school; a change of school clears the cached host so it
		// is resolved again for the new one.
		if (_funciones.esVacioString(tmpColegio)) {
			tmpColegio = colegio;
		} else if (!colegio.equals(tmpColegio)) {
			tmpHostColegio = "";
			tmpColegio = colegio;
		}

		if (_funciones.esVacioString(tmpHostColegio)) {
			new WebServiceHostColegio().execute(colegio);
		} else {
			// The login task ignores this argument and reads tmpHostColegio directly.
			new WebServiceLoginAsincrono().execute(tmpHostColegio);
		}

	}

	/**
	 * Tarea asincrona para obtener la url del host del colegio host del
	 * colegio.
	 */
	private class WebServiceHostColegio extends
			AsyncTask<String, String, String> {

		protected void onPreExecute() {
			pDialog.show();
		}

		protected String doInBackground(String... parametros) {

			PropertyInfo pi = new PropertyInfo();
			pi.setName("identificadorColegio");
			pi.setValue(parametros[0]);
			return webServiceHostColegio.getDataString("obtenerHostColegio", pi);
		}

		@Override
		protected void onPostExecute(String result) {

			// The error marker means the lookup call failed, while an empty result means the
			// service returned no host for that school.
			if (result.equals(webServiceHostColegio.estadoWebServiceError())) {
				_funciones.muestraMensajeErrorWebService(activity);
				pDialog.dismiss();
			} else {
				if (!_funciones.esVacioString(result)) {
					tmpHostColegio = result;
					// The dialog stays up here; the login task dismisses it when it finishes.
					new WebServiceLoginAsincrono().execute();
				} else {
					pDialog.dismiss();
					errorHostColegio();
				}
			}
		}
	}

	/**
	 * Tarea asincrona que maneja el acceso al WebService para el login al
	 * aplicativo .
	 */
	private class WebServiceLoginAsincrono extends
			AsyncTask<String, String, String> {

		protected void onPreExecute() {
			pDialog.show();
		}

		protected String doInBackground(String... parametros) {
			String cadenaJson = "";

			// Without a host no call is made, and the task returns an empty string.
			if (!_funciones.esVacioString(tmpHostColegio)) {

				WebService webService = new WebService(tmpHostColegio
						+ "/webservice/servicio-android");

				cadenaJson = webService.getDataJsonLogin(post_usuario,
						post_clave);
			}

			return cadenaJson;
		}

		@Override
		protected void onPostExecute(String cadenaJson) {

			pDialog.dismiss();

			JSONObject jdata = new JSONObject();
			JSONArray resultdata = new JSONArray();
			JSONArray resultdata_hijos = new JSONArray();
			JSONArray resultdata_menus = new JSONArray();

			// Same value that WebService.estadoWebServiceError() returns.
			if (cadenaJson.equals("error_en_web_service")) {
				_funciones.muestraMensajeErrorWebService(activity);
			} else {
				jdata = _funciones.dameJsonObject(cadenaJson);
				if (!_funciones.esVacioJsonObject(jdata)) {
					try {
						int estado = jdata.getInt("estado");
						resultdata = jdata.getJSONArray("data");
						resultdata_hijos = jdata.getJSONArray("datahijo");

						// The menus array is optional; when it is missing, an empty array is
						// passed on.
						try {
							resultdata_menus = jdata.getJSONArray("datamenus");
						} catch (Exception ex) {
						}

						if (estado == 0 || _funciones.esVacioJsonArray(resultdata)) {
							// An empty data array brings no message of the server's own.
							String mensaje = _funciones.esVacioJsonArray(resultdata)
									? activity.getString(R.string.act_text_no_se_pudo_iniciar_sesion)
									: resultdata.getJSONObject(0).getString("mensaje");
							errorLogin(mensaje);
						} else {
							guardarPreferenciasLogin(resultdata,
									resultdata_hijos, resultdata_menus,
									tmpHostColegio);
						}

					} catch (JSONException e1) {
					}
				}
			}
		}

	}

	private void errorHostColegio() {
		_funciones.muestraAlertaError(activity, activity.getString(R.string.act_text_colegio_no_valido));
	}

	private void errorLogin(String msg) {
		_funciones.muestraAlertaError(activity, msg);
	}
}
