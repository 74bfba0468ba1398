/*
 * Deletes messages through the "eliminarMensaje" operation of the messaging endpoint on a
 * background task, showing a non-cancelable progress dialog meanwhile. ejecutaEliminarMensajesWS
 * starts a new EliminarMensajesWS only when no deletion is running; the task sends user code,
 * message list and inbox label, and onPostExecute either reports the "error_en_web_service" marker
 * or passes the trimmed reply to the subclass's funcionOnPostExecute.
 */
package com.tallanix.sieweb.ajax_webservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;

import com.tallanix.sieweb.R;
import com.tallanix.sieweb.clases.DatosLoginClass;
import com.tallanix.sieweb.clases.Funciones;

import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;

public abstract class EliminarMensajesWebService {
  private static final String TAG_NAME = "EliminarMensajesWebService";
  private static final Funciones _funciones = new Funciones();
  /**
   * Uses the messaging endpoint path, not the one the loading classes use.
   */
  private WebService             WEB_SERVICE  = new WebService(DatosLoginClass.getInstance().getGlobalHostColegio()
                                                  + "/webservice/servicio-mensajeria");
  
  private boolean                cargandoData = false;
  private ProgressDialog         pDialog;
  private Activity               activity;
  
  
  public EliminarMensajesWebService(Activity activity) {
    pDialog = new ProgressDialog(activity);
    pDialog.setMessage(activity.getString(R.string.act_text_eliminando_mensajes));
    pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    pDialog.setIndeterminate(true);
    // The dialog cannot be dismissed by the user, so it stays up until onPostExecute dismisses it.
    pDialog.setCancelable(false);
    this.activity = activity;
  }
  
  @SuppressLint("NewApi")
  public void ejecutaEliminarMensajesWS(String... arg){
    // Calls made while a deletion is in progress are dropped, not queued.
    if (!cargandoData) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        new EliminarMensajesWS().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arg);
      }else{
        new EliminarMensajesWS().execute(arg);
      }
    }
  }
  
  public abstract void funcionOnPostExecute(String resultado);

  
  public class EliminarMensajesWS extends AsyncTask<String, String, String>{

    @Override
    protected void onPreExecute() {
      pDialog.show();
      cargandoData = true;
    }
    
    @Override
    protected String doInBackground(String... param) {
    String      dataString    = "";
    // Expects three strings in this order: user code, the messages to delete and the inbox label;
    // fewer throws an index error.
    String      usucod        = param[0];
    String      mensajes      = param[1];
    String      idetiq_inboxeliminar = param[2];
      /*Parametros que necesita el Webservice para funcionar correctamente*/
      Vector<String>            parametrosIn     = new Vector<String>();
      parametrosIn.add(usucod);
      parametrosIn.add(mensajes);
      parametrosIn.add(idetiq_inboxeliminar);
      
      PropertyInfo  parametro = new PropertyInfo();
      parametro.setName("parametros");
      parametro.setValue(parametrosIn);
      dataString   = WEB_SERVICE.getDataString("eliminarMensaje", parametro);
    return dataString;
    }
    
    @Override
    protected void onPostExecute(String cadenaJson) {
      cargandoData = false;
      pDialog.dismiss();
      
      if(cadenaJson.equals("error_en_web_service")){
        _funciones.muestraMensajeErrorWebService(activity);
      }else{
        // The reply is trimmed before the callback, so surrounding whitespace does not reach the
        // subclass.
        funcionOnPostExecute(cadenaJson.trim());
      }
    }
  }
 
}
