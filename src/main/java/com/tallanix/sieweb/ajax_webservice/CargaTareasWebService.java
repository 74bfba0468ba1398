/*
 * Loads the tasks of one month for the calendar on a background task and passes the parsed result
 * to the subclass through funcionOnPostExecute. ejecutaWS cancels any running load and starts a
 * new one with eight string parameters, which the task keeps in fields so onPostExecute can reuse
 * the student code, month and year. doInBackground picks one of two service operations depending
 * on whether the logged-in user is a family/student type. onPostExecute hides the progress bar,
 * shows an error message on the "error_en_web_service" marker, and otherwise turns the non-empty
 * "data" array into a TareasPorMes and forwards its list and two maps.
 */
package com.tallanix.sieweb.ajax_webservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import com.tallanix.sieweb.adapter_model.ModelListaIndex;
import com.tallanix.sieweb.clases.DatosLoginClass;
import com.tallanix.sieweb.clases.Funciones;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public abstract class CargaTareasWebService {
  private static final String TAG_NAME = "CargaTareasWebService";
  private static final Funciones _funciones = new Funciones();
  
  /**
   * Set in onPreExecute and cleared in onPostExecute; ejecutaWS uses it to decide whether a
   * running load must be cancelled first.
   */
  private boolean     cargandoData = false;
  private ProgressBar             progressBarLoadingCalendar;
  private Activity                activity;

  private WebService             WEB_SERVICE = new WebService(
                                                  DatosLoginClass.getInstance().getGlobalHostColegio() + "/webservice/servicio-android");
  /**
   * The latest started task; cancelarWS cancels only this one.
   */
  private WebServiceAsincrono       myTask= null;

  public CargaTareasWebService(Activity activity, ProgressBar progressBarLoadingCalendar) {
    this.progressBarLoadingCalendar  =  progressBarLoadingCalendar;
    this.activity                    =  activity;
  }
  
  
  /**
   * A new call replaces the running load instead of being ignored, so the latest month asked for
   * wins; the cancelled task never reaches onPostExecute. arg must hold eight strings in the order
   * usucod, tipusu, famcod, alucod, tipoactividad, nemocod, mes, ano, or doInBackground throws an
   * index error.
   */
  @SuppressLint("NewApi")
  public void ejecutaWS(String... arg){
    
    if(cargandoData){
      cancelarWS();
    }
    myTask = new WebServiceAsincrono();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arg);
    }else{
      myTask.execute(arg);
    }
  }
  
  public void cancelarWS(){
    if(myTask != null){
      myTask.cancel(true);
    }
  }
  
  /**
   * Called on the UI thread only when the reply has a non-empty "data" array; mes and ano arrive
   * already parsed from the strings passed to ejecutaWS.
   */
  public abstract void  funcionOnPostExecute(String alucod, int mes, int ano, 
      List<ModelListaIndex> modelListaTareas, HashMap<String, Integer> mapTareasPorMes, HashMap<String, Integer> mapPosicionListaTareas);
  
  
  
  private class WebServiceAsincrono extends AsyncTask<String, String, String>{
    /**
     * These fields are filled in doInBackground and read again in onPostExecute, which runs after
     * it on the same task.
     */
    String  usucod;
    String  tipusu;
    String  famcod;
    String  alucod;
    String  nemocod;
    String  tipoactividad;
    String  mes;
    String  ano;
    
    @Override
    protected void onPreExecute() {
      progressBarLoadingCalendar.setVisibility(View.VISIBLE);
      cargandoData  = true;
    }

    @Override
    protected String doInBackground(String... param) {
    String  dataString    = "";
    usucod                = param[0];
    tipusu                = param[1];
    famcod                = param[2];
    alucod                = param[3];
    // Note the order: index 4 is the activity type and index 5 is nemocod.
    tipoactividad         = param[4];
    nemocod               = param[5];
    mes                   = param[6];
    ano                   = param[7];
    
    // Family/student users send tipusu, famcod, alucod, mes, ano; all other users send usucod,
    // mes, ano, nemocod, tipoactividad, so each branch ignores some of the eight parameters.
    if(_funciones.esTipCodFamiliaAlumno()){
      /*Parametros que necesita el Webservice para funcionar correctamente*/
      Vector<String>            parametrosIn     = new Vector<String>();
      parametrosIn.add(tipusu);
      parametrosIn.add(famcod);
      parametrosIn.add(alucod);
      parametrosIn.add(mes);
      parametrosIn.add(ano);
      
      PropertyInfo  parametro = new PropertyInfo();
      parametro.setName("parametros");
      parametro.setValue(parametrosIn);
      dataString   = WEB_SERVICE.getDataString("obtenerListaTareasFamiliaAlumno", parametro);
    }else{
      /*Parametros que necesita el Webservice para funcionar correctamente*/
      Vector<String>            parametrosIn     = new Vector<String>();
      parametrosIn.add(usucod);
      parametrosIn.add(mes);
      parametrosIn.add(ano);
      parametrosIn.add(nemocod);
      parametrosIn.add(tipoactividad);
      
      PropertyInfo  parametro = new PropertyInfo();
      parametro.setName("parametros");
      parametro.setValue(parametrosIn);
      dataString   = WEB_SERVICE.getDataString("obtenerListaTareasPorPerfil", parametro);
    }
    return dataString;
    }
    
    @Override
    protected void onPostExecute(String cadenaJson) {
      cargandoData = false;
      progressBarLoadingCalendar.setVisibility(View.GONE);
      
      // Defaults so the names are always initialised before the branches below.
      JSONArray           jsonArray   = new JSONArray();
      JSONObject          jsonObject  = new JSONObject();
      if(cadenaJson.equals("error_en_web_service")){
        _funciones.muestraMensajeErrorWebService(activity);
      }else{
        jsonObject = _funciones.dameJsonObject(cadenaJson);
        
        // An empty or unparsable response object means nothing is shown and the callback is
        // skipped.
        if(!_funciones.esVacioJsonObject(jsonObject)){
          try {
            // A reply without a "data" array throws JSONException, which is swallowed, leaving the
            // calendar unchanged.
            jsonArray               = jsonObject.getJSONArray("data");
            if(!_funciones.esVacioJsonArray(jsonArray)){
              // mes and ano must be decimal integer strings such as "3"; they are parsed twice,
              // once for TareasPorMes and once for the callback.
              TareasPorMes tareasPorMes = new TareasPorMes(Integer.valueOf(mes), Integer.valueOf(ano), jsonArray);
              funcionOnPostExecute(alucod, Integer.valueOf(mes), Integer.valueOf(ano), tareasPorMes.get_modelListaTareas(), 
                                   tareasPorMes.getMapTareasPorMes(), tareasPorMes.getMapPosicionListaTareas());
            }
          } catch (JSONException e) {}
        }
      }
    }
  }
 
}
