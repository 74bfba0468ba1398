/*
 * Fetches the classrooms and students tied to the logged-in user from the school's web service on
 * a background task and stores the raw response string in private shared preferences. ejecutaWS
 * starts a WebServiceAsincrono only when no load is running. The task sends the user code and year
 * to "obtenerSalonesyAlumnosPorUsuario" and, unless the reply is the "error_en_web_service"
 * marker, hands it to guardaAlumnosDeSalones. The efecto flag chosen at construction decides
 * whether a cancelable progress dialog, the error and cancel messages and the subclass callback
 * funcionOnPostExecute take part.
 */
package com.tallanix.sieweb.ajax_webservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.tallanix.sieweb.R;
import com.tallanix.sieweb.clases.DatosLoginClass;
import com.tallanix.sieweb.clases.Funciones;

import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;

public abstract class CargaSalonesyAlumnosPorUsuario {
  private static final String TAG_NAME = "CargaAlumnosDeSalonesPorUsuario";
  private static final Funciones _funciones = new Funciones();
  
  /**
   * True from onPreExecute until onPostExecute (or onCancelled with efecto). ejecutaWS checks it
   * so a second request is not started while one is in flight.
   */
  private boolean     cargandoData = false;

  private ProgressDialog    pDialog;
  /**
   * When false, no dialog is built, no messages are shown and funcionOnPostExecute is never
   * called; the response is still saved.
   */
  private boolean           efecto;
  private Activity          activity;

  /**
   * The endpoint URL is built once, from the host stored at login when this object is created.
   */
  private WebService             WEB_SERVICE = new WebService(
                                                      DatosLoginClass.getInstance().getGlobalHostColegio() + "/webservice/servicio-android");
  /**
   * The user code and year are read once here, so one instance keeps sending the same values for
   * its whole life.
   */
  private final String           usucod      = DatosLoginClass.getInstance().getGlobalUsuCod();
  private final String           ano         = DatosLoginClass.getInstance().getGlobalAno();
  /**
   * Holds the most recently started task so the dialog's cancel listener can stop it.
   */
  private WebServiceAsincrono    myTask= null;
  
  
  public CargaSalonesyAlumnosPorUsuario(boolean efecto, Activity activity) {
    this.activity = activity;
    this.efecto   = efecto;
    if(efecto){
      pDialog =  new ProgressDialog(activity);
      pDialog.setTitle(activity.getString(R.string.act_text_titulo_pDialog));
      pDialog.setMessage(activity.getString(R.string.act_text_cargando_salones_y_alumnos));
      pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      pDialog.setIndeterminate(true);
      pDialog.setCancelable(true);
      // Cancelling the dialog (for example with the back key) calls cancel(true), so AsyncTask
      // runs onCancelled instead of onPostExecute and nothing is saved.
      pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          if(myTask != null){
            myTask.cancel(true);
          }
        }
      });
    }
  }
  
  
  @SuppressLint("NewApi")
  public void ejecutaWS(){
    if (!cargandoData) {
      myTask = new WebServiceAsincrono();
      // From Honeycomb on, plain execute() runs tasks one at a time on a shared serial thread, so
      // the thread pool executor is used to let this load run alongside other tasks.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }else{
        myTask.execute();
      }
    }
  }
  
  /**
   * Overwrites the single preference key with the whole response string; commit writes
   * synchronously on the calling (UI) thread before the callback runs.
   */
  public void guardaAlumnosDeSalones(String alumnos){
    SharedPreferences mSharedPreferences = activity.getSharedPreferences("archivoPreferenciasAlumnosDeSalones", Activity.MODE_PRIVATE);
    SharedPreferences.Editor  e = mSharedPreferences.edit();
    e.putString("contactosmensajeria_preferencias", alumnos);
    e.commit();
    if(efecto){
      funcionOnPostExecute();
    }
  }
  
  public abstract void  funcionOnPostExecute();
  
  
  
  private class WebServiceAsincrono extends AsyncTask<String, String, String>{

    @Override
    protected void onPreExecute() {
      cargandoData = true;
      if(efecto){
        pDialog.show();
      }
    }
    
    @Override
    protected void onCancelled() {
      // With efecto on, tells the user the request was cancelled and clears the busy flag so
      // ejecutaWS can start again.
      if(efecto){
        _funciones.muestraMensajeCancelarWebService(activity);
        cargandoData = false;
      }
    }

    @Override
    protected String doInBackground(String... arg) {
    String      dataString  = "";
    
    /*Parametros que necesita el Webservice para funcionar correctamente*/
    Vector<String>            parametrosIn     = new Vector<String>();
    
    // The values are sent in this order: user code first, then year, wrapped in one property named
    // "parametros".
    parametrosIn.add(usucod);
    parametrosIn.add(ano);
    PropertyInfo  parametro = new PropertyInfo();
    parametro.setName("parametros");
    parametro.setValue(parametrosIn);
    dataString   = WEB_SERVICE.getDataString("obtenerSalonesyAlumnosPorUsuario", parametro);
    
    return dataString;
    }
    
    @Override
    protected void onPostExecute(String cadenaJson) {
      cargandoData = false;
      if(efecto){
        pDialog.dismiss();
        // The error marker is matched exactly; any other string, including an empty one, is
        // treated as data.
        if(cadenaJson.equals("error_en_web_service")){
          _funciones.muestraMensajeErrorWebService(activity);
        }
      }
      // Saving happens whether or not efecto is set, so a silent load still refreshes the stored
      // students.
      if(!cadenaJson.equals("error_en_web_service")){
        guardaAlumnosDeSalones(cadenaJson);
      }
    }
  }
 
}
