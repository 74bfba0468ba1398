/*
 * Loads one page of index items of several kinds, told apart by a one-letter "recurso" code, and
 * puts them into an AdapterListaIndex. ejecutaWS cancels any running load and starts a task with a
 * kind filter, a title filter and a page number. The task combines these with login values
 * captured when this object was created and calls one of two service operations depending on
 * whether the user is a family/student type. onPostExecute hides the footer progress bar, reports
 * the "error_en_web_service" marker, or extracts the "data" array and passes it to
 * cargaDatosEnListView, which builds one ModelListaIndex per element, picks its icon and deletion
 * id, and replaces the adapter's data.
 */
package com.tallanix.sieweb.ajax_webservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import com.tallanix.sieweb.R;
import com.tallanix.sieweb.adapter_model.AdapterListaIndex;
import com.tallanix.sieweb.adapter_model.ModelListaIndex;
import com.tallanix.sieweb.clases.DatosLoginClass;
import com.tallanix.sieweb.clases.Funciones;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class CargarDataIndexWebService{
  private static final Funciones _funciones     = new Funciones();
  
  private     String                 TAG_NAME               = "CargarDataIndexWebService";
  /**
   * True while a task is between onPreExecute and onPostExecute; ejecutaWS cancels that task
   * before starting a new one.
   */
  private     boolean                cargandoData            = false;

  private     WebService             WEB_SERVICE            = new WebService(
                                                               DatosLoginClass.getInstance().getGlobalHostColegio() + "/webservice/servicio-android");
  /**
   * Each item's "recurso" value is compared with these codes to choose the icon index in
   * cargaDatosEnListView.
   */
  private     String                 RECURSO_CIRCULARES     = "C";
  private     String                 RECURSO_TAREA          = "T";
  private     String                 RECURSO_MENSAJES       = "M";
  private     String                 RECURSO_ENLACESDEINTERES= "E";
  private     String                 RECURSO_MATERIALDIDACTICO= "D";
  private     String                 RECURSO_RESPUESTA_TAREA = "R";

  /**
   * Login values are copied once at construction; a later change in DatosLoginClass is not seen by
   * this instance.
   */
  private     String                 globalAluCod          = DatosLoginClass.getInstance().getGlobalAluCod();
  private     String                 globalFamCod          = DatosLoginClass.getInstance().getGlobalFamCod();
  private     String                 globalTipCod          = DatosLoginClass.getInstance().getGlobalTipCod();
  private     String                 globalUsuCod          = DatosLoginClass.getInstance().getGlobalUsuCod();
  private     String                 globalAno             = DatosLoginClass.getInstance().getGlobalAno();
  /**
   * Sent with the page number in both request variants.
   */
  private     String                 globalNumItems        = DatosLoginClass.getInstance().getGlobalNumItems();
  
  private ProgressBar                      progressBarLoadingFooter;
  private AdapterListaIndex                adapter;
  private Activity                         activity;
  /**
   * Icon per kind; its order must match the index chosen in cargaDatosEnListView (0 circulars code
   * C, 1 T, 2 R, 3 M, 4 E, 5 D).
   */
  private int[]                            iconosListaIndex;
  
  private WebServiceAsincrono    myTask= null;
  
  public CargarDataIndexWebService(Activity activity, AdapterListaIndex adapter, ProgressBar progressBarLoadingFooter) {
    this.progressBarLoadingFooter  = progressBarLoadingFooter;

    iconosListaIndex      =  new int[]{R.drawable.circulares_tab, R.drawable.tareasl_tab, R.drawable.ic_respuesta_tarea, 
                                  R.drawable.mensajes_tab, R.drawable.enlaces_tab, R.drawable.material_tab};
    this.adapter          = adapter;
    this.activity         = activity;
  }
  
  
  /**
   * arg must hold, in order, the kind filter, the title filter and the page number; a running load
   * is cancelled so only the newest request fills the list.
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
   * Does nothing for an empty array. Every element must carry all the keys read below; a missing
   * key throws JSONException, which is swallowed, and because setData runs only after the loop,
   * the adapter keeps its previous data.
   */
  public void cargaDatosEnListView(JSONArray result){
    final boolean esVacioJsonArray = _funciones.esVacioJsonArray(result);
    try {
      if(!esVacioJsonArray){
        // The suffix is the same for every item: with idetiq "1" and tipo "b" it is "-1-b$", so an
        // item with id "42" gets the deletion id "42-1-b$".
        String              idetiq              = "1";
        String              tipo                = "b";
        StringBuilder       idEliminarMsjBuilderSufijo = new StringBuilder();
                            idEliminarMsjBuilderSufijo.append("-").append(idetiq).append("-").append(tipo).append("$");
        
        String              idEliminarMsjSufijo = idEliminarMsjBuilderSufijo.toString();
        
        // Declared outside the loop, so an item with an unlisted recurso code keeps the icon index
        // of the previous item, or 0 for the first item.
        int                 index_icono         = 0;
        List<ModelListaIndex> listaindexAsyncTask = new ArrayList<ModelListaIndex>();
        ModelListaIndex     modelLista;
        for (int i = 0; i < result.length(); i++) {
          String  id          = result.getJSONObject(i).getString("id");
          String  asunto      = result.getJSONObject(i).getString("titulo");
          String  mensajede   = result.getJSONObject(i).getString("emisor");
          String  fecha       = result.getJSONObject(i).getString("fecha");
          boolean leido       = false;
          // Only a trimmed "S" marks an item as read; anything else, such as "N" or "", leaves it
          // unread.
          if(result.getJSONObject(i).getString("leido").trim().equals("S")){
            leido = true;
          }
          String  stringAdjunto = result.getJSONObject(i).getString("adjunto").trim();
          boolean adjunto       = false;
          // An attachment is flagged for either "1" or "S" after trimming.
          if(stringAdjunto.equals("1") || stringAdjunto.equals("S")){
            adjunto = true;
          }
          String  tiporecurso   = result.getJSONObject(i).getString("recurso");
          
          String  nemodes       = result.getJSONObject(i).getString("nemodes");
          String  cursonom      = result.getJSONObject(i).getString("cursonom");
          String  grupodes      = result.getJSONObject(i).getString("grupodes");
          String  detalle       = result.getJSONObject(i).getString("detalle");
          String  rutaadjunto   = result.getJSONObject(i).getString("ruta_adjunto");
          String  fechaf        = result.getJSONObject(i).getString("fechaf");
          String  profesor      = result.getJSONObject(i).getString("profesor");
          String  codenv        = result.getJSONObject(i).getString("codemisor");
          String  tipotarea     = result.getJSONObject(i).getString("tipo");
          String  alumno        = result.getJSONObject(i).getString("alumno");
          
          if(tiporecurso.equals(RECURSO_CIRCULARES)){
            index_icono = 0; 
          }else if(tiporecurso.equals(RECURSO_TAREA)){
            index_icono = 1; 
          }else if(tiporecurso.equals(RECURSO_RESPUESTA_TAREA)){
            index_icono = 2; 
          }else if(tiporecurso.equals(RECURSO_MENSAJES)){
            index_icono = 3;
          }else if(tiporecurso.equals(RECURSO_ENLACESDEINTERES)){
            index_icono = 4;
          }else if(tiporecurso.equals(RECURSO_MATERIALDIDACTICO)){
            index_icono = 5;
          }
          
          modelLista    = new ModelListaIndex();
          modelLista.setId(id);
          modelLista.setTiporecurso(tiporecurso);
          modelLista.setAsunto(asunto);
          modelLista.setMensajede(mensajede);
          modelLista.setFecha(fecha);
          modelLista.setIcono(iconosListaIndex[index_icono]);
          modelLista.setLeido(leido);
          modelLista.setAdjunto(adjunto);
          
          modelLista.setNemodes(nemodes);
          modelLista.setCursonom(cursonom);
          modelLista.setGrupodes(grupodes);
          modelLista.setDetalle(detalle);
          modelLista.setRutaadjunto(rutaadjunto);
          modelLista.setFechaf(fechaf);
          modelLista.setProfesor(profesor);
          modelLista.setCodenv(codenv);
          modelLista.setTipotarea(tipotarea);
          modelLista.setAlumno(alumno);
          
          // Builds the per-item id used for deletion by appending the shared suffix to the item
          // id.
          StringBuilder idEliminarMsjBuilder = new StringBuilder();
                        idEliminarMsjBuilder.append(id).append(idEliminarMsjSufijo);
          modelLista.setIdEliminarMsj(idEliminarMsjBuilder.toString());
          
          listaindexAsyncTask.add(modelLista);
        }
        // Replaces the adapter's whole data set with this page instead of appending to it.
        adapter.setData(listaindexAsyncTask);
      }
    } catch (JSONException e) {}
  }
  
  
  
  private class WebServiceAsincrono extends AsyncTask<String, String, String>{
    @Override
    protected void onPreExecute() {
      progressBarLoadingFooter.setVisibility(View.VISIBLE);
      cargandoData  = true;
    }

    @Override
    protected String doInBackground(String... param) {
    String      dataString    = "";
    String      f_recurso     = param[0];
    String      f_titulo      = param[1];
    String      page          = param[2];
    
    // Family/student users send nine values (type, family, student, kind filter, title filter,
    // page, item count, year, user); others send seven, without family and student codes and with
    // the user code second.
    if(_funciones.esTipCodFamiliaAlumno()){
      /*Parametros que necesita el Webservice para funcionar correctamente*/
      Vector<String>            parametrosIn     = new Vector<String>();
      parametrosIn.add(globalTipCod);
      parametrosIn.add(globalFamCod);
      parametrosIn.add(globalAluCod);
      parametrosIn.add(f_recurso);
      parametrosIn.add(f_titulo);
      parametrosIn.add(page);
      parametrosIn.add(globalNumItems);
      parametrosIn.add(globalAno);
      parametrosIn.add(globalUsuCod);
      
      PropertyInfo  parametro = new PropertyInfo();
      parametro.setName("parametros");
      parametro.setValue(parametrosIn);
      dataString   = WEB_SERVICE.getDataString("obtenerListaRecursosFamiliaAlumno", parametro);
    }else{
      /*Parametros que necesita el Webservice para funcionar correctamente*/
      Vector<String>            parametrosIn     = new Vector<String>();
      parametrosIn.add(globalTipCod);
      parametrosIn.add(globalUsuCod);
      parametrosIn.add(f_recurso);
      parametrosIn.add(f_titulo);
      parametrosIn.add(page);
      parametrosIn.add(globalNumItems);
      parametrosIn.add(globalAno);
      
      PropertyInfo  parametro = new PropertyInfo();
      parametro.setName("parametros");
      parametro.setValue(parametrosIn);
      dataString   = WEB_SERVICE.getDataString("obtenerListaRecursosOtros", parametro);
    }
    return dataString;
    }
    
    @Override
    protected void onPostExecute(String cadenaJson) {
      cargandoData = false;
      progressBarLoadingFooter.setVisibility(View.GONE);
      
      JSONArray               result;
      JSONObject              jsonObject  = new JSONObject();
      
      // The error marker is matched exactly; only then is the error message shown and the list
      // left untouched.
      if(cadenaJson.equals("error_en_web_service")){
        _funciones.muestraMensajeErrorWebService(activity);
      }else{
        jsonObject = _funciones.dameJsonObject(cadenaJson);
        
        // An empty or unparsable object skips loading; a reply without "data" throws JSONException
        // inside the try and is ignored.
        if(!_funciones.esVacioJsonObject(jsonObject)){
          try {
            result               = jsonObject.getJSONArray("data");
            
            cargaDatosEnListView(result);
          } catch (JSONException e) {}
        }
      }
    }
  }
 
}
