/*
 * Fetches the detail of one message from the messaging service on a background task and hands the
 * reply's "data" object to the subclass through setViewWebView. ejecutaWS takes the message id,
 * type, user code and user type in that order. While a request is in flight, further calls are
 * ignored instead of cancelling it. A progress layout is visible for the length of the request and
 * is hidden when the reply arrives.
 */
package com.tallanix.sieweb.ajax_webservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.tallanix.sieweb.clases.DatosLoginClass;
import com.tallanix.sieweb.clases.Funciones;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public abstract class CargaMensajeDetalleWebService {

	private static final String TAG_NAME = "CargaMensajeDetalleWebService";
	private static final Funciones _funciones = new Funciones();
	private boolean cargandoData = false;
	
	private WebService WEB_SERVICE = new WebService(DatosLoginClass.getInstance().getGlobalHostColegio()+"/webservice/servicio-mensajeria");
    private Activity activity;
	private LinearLayout linlaProgressDetalleMensaje;
	
	public CargaMensajeDetalleWebService(Activity activity, LinearLayout linlaProgressDetalleMensaje){
		this.linlaProgressDetalleMensaje = linlaProgressDetalleMensaje;
		this.activity = activity;
	}
	
	@SuppressLint("NewApi")
	public void ejecutaWS(String... params){

		// The flag is set in onPreExecute, which runs on the UI thread before execute returns, so
		// a second call made right after is already ignored.
		if(!cargandoData){			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				new WebServiceAsincrono().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				new WebServiceAsincrono().execute(params);	
			}
		}
	}
	
	private class WebServiceAsincrono extends AsyncTask<String, String, String>{ 

		@Override
		protected void onPreExecute() {
			linlaProgressDetalleMensaje.setVisibility(View.VISIBLE);
			cargandoData = true;
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			// All four values are required, and they are sent in this order.
			String idmensaje = params[0];
			String tipo = params[1];
			String usucod = params[2];
			String tipousu = params[3];
			
			Vector<String> stringArray = new Vector<String>();
			
			// Los parametros se agregan en orden 
			stringArray.add(idmensaje);
			stringArray.add(tipo);
			stringArray.add(usucod);
			stringArray.add(tipousu);
			
			
			PropertyInfo parametros = new PropertyInfo();				
			parametros.setName("parametros");
			parametros.setValue(stringArray);
			
				
	        return WEB_SERVICE.getDataString("mensajedetalle", parametros); 			
		}
		
		@Override 		
		protected void onPostExecute(String cadenaJson) {
			// The flag is cleared before parsing, so a new request can start even after an error
			// or a malformed reply.
			cargandoData = false;
			linlaProgressDetalleMensaje.setVisibility(View.GONE);
			JSONObject jdata = new JSONObject();
    		JSONObject result = new JSONObject();
    			
    		// Si no hace el llamado al webservice
    		if(cadenaJson.equals("error_en_web_service")){
    			_funciones.muestraMensajeErrorWebService(activity);
    		}
    		else {
    			
		    	jdata = _funciones.dameJsonObject(cadenaJson);
		    	if(!_funciones.esVacioJsonObject(jdata)){			    	
			    	try {			    		
				    		result = jdata.getJSONObject("data");
				    		// setViewWebView runs only for a non-empty "data" object; an error
				    		// reply or an empty object leaves the view unchanged, and a
				    		// JSONException is swallowed.
				    		if (!_funciones.esVacioJsonObject(result)){
				    			setViewWebView(result);
				    		}
			    	} catch (JSONException e) {
			    		
			    	}
		    	}
    		}
		}		
	}
	
	/**
	 * Implemented by the caller; it runs on the UI thread from onPostExecute and receives the
	 * non-empty "data" object.
	 */
	public abstract void setViewWebView(JSONObject result);
	
}
