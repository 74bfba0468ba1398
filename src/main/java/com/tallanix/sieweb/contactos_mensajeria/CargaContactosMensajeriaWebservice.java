/*
 * Fetches messaging contacts from the school host's servicio-mensajeria web service on a
 * background task and stores the returned JSON in shared preferences. ejecutaWS starts the task
 * unless one is already loading. The task sends the login values and saves the result through
 * guardaContactosMensajeria. When efecto is true, a cancellable progress dialog is shown, errors
 * are reported, and the subclass's funcionOnPostExecute runs after saving. When it is false,
 * loading is silent and no callback runs.
 */
package com.tallanix.sieweb.contactos_mensajeria;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.tallanix.sieweb.R;
import com.tallanix.sieweb.ajax_webservice.WebService;
import com.tallanix.sieweb.clases.DatosLoginClass;
import com.tallanix.sieweb.clases.Funciones;

import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;

public abstract class CargaContactosMensajeriaWebservice {
	
	private static final String TAG_NAME = "CargaContactosMensajeriaWebservice";
	private static final Funciones _funciones = new Funciones();
	private ProgressDialog pDialog;
	/**
	 * These login values are read once, when the instance is created.
	 */
	private final String tipcod = DatosLoginClass.getInstance().getGlobalTipCod(),
			usucod = DatosLoginClass.getInstance().getGlobalUsuCod(),
			famcod = DatosLoginClass.getInstance().getGlobalFamCod(),
			alucod = DatosLoginClass.getInstance().getGlobalAluCod(),
			ano = DatosLoginClass.getInstance().getGlobalAno();
	/**
	 * True from onPreExecute until the result or a dialog cancel arrives; it stops ejecutaWS from
	 * starting a second concurrent load.
	 */
	private boolean cargandoData = false;
	private Activity activity;
	private WebService WEB_SERVICE = new WebService(
			DatosLoginClass.getInstance().getGlobalHostColegio()+"/webservice/servicio-mensajeria");
	private boolean efecto;
	private WebServiceAsincrono myTask = null;
	
	public CargaContactosMensajeriaWebservice(boolean efecto, Activity activity){
		this.activity=activity;
		this.efecto=efecto;
		if(efecto){
			pDialog = new ProgressDialog(activity);
			pDialog.setTitle(activity.getString(R.string.act_text_titulo_pDialog));
			pDialog.setMessage(activity.getString(R.string.act_text_cargando_contactos));
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(true);
			/**NECESITO ESTE LISTENER PARA QUE AL CERRAR EL DIALOGO O PRESIONRLE BOTON ATRAS, EL SERVICIO SE DETENGA**/
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
		            // A cancelled task goes to onCancelled instead of onPostExecute, so nothing is
		            // saved.
		            if (myTask!=null){myTask.cancel(true);}
		        }
			});
		}
	}
	
	@SuppressLint("NewApi")
	public void ejecutaWS(){		
		if(!cargandoData){
			myTask = new WebServiceAsincrono();
			// From Honeycomb on, execute runs tasks one at a time, so the thread pool lets this
			// load run beside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){			    
				myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);			
			}else{
				myTask.execute(new String[0]);
			}
		}
	}
	
	
	
	
	private class WebServiceAsincrono extends AsyncTask<String, String, String> {
		protected void onPreExecute() {
			cargandoData=true;
			if(efecto){
				pDialog.show();
			}			
		}//fin de onPreExecute
		
		protected void onCancelled(){
			if(efecto){
				_funciones.muestraMensajeCancelarWebService(activity);
				cargandoData=false;
		    }
		}//fin onCancelled
		
		@Override
		protected String doInBackground(String... params) {
			// The five values are sent in this fixed order, as one vector named parametros, to the
			// misContactos operation.
			Vector<String> stringArray = new Vector<String>();
			stringArray.add(tipcod);
			stringArray.add(usucod);
			stringArray.add(famcod);
			stringArray.add(alucod);
			stringArray.add(ano);

			PropertyInfo parametros = new PropertyInfo();
			parametros.setName("parametros");
			parametros.setValue(stringArray);

			return WEB_SERVICE.getDataString("misContactos", parametros);
		}//fin doinBackground
		
		@Override
		protected void onPostExecute(String cadenaJson) {
			cargandoData = false;
			if(efecto){
				pDialog.dismiss();
				if(cadenaJson.equals("error_en_web_service")){
					_funciones.muestraMensajeErrorWebService(activity);
				}
			}
			// The error marker string is never stored, so a failed load leaves the previously
			// saved contacts in place.
			if(!cadenaJson.equals("error_en_web_service"))guardaContactosMensajeria(cadenaJson);
		}
	}//fin clase
	
	
	
	
	
	public void guardaContactosMensajeria(String contactosMensajeria){//Guarda Preferencias
		// CargaSeleccionFichasyContactos reads this same file and key. commit writes synchronously
		// before the callback runs.
		SharedPreferences mSharedPreferences = activity.getSharedPreferences("archivoPreferenciasContactosMensajeria", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = mSharedPreferences.edit();
		e.putString("preferencias_contactosmensajeria", contactosMensajeria);
		e.commit();	
		if(efecto)funcionOnPostExecute();
	}
	
	public abstract void funcionOnPostExecute();
	
	
	
	
}//fin clase
