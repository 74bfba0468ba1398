/*
 * Loads one page of messages from the messaging SOAP service on a background task and fills an
 * AdapterListaIndexMensajes with them. ejecutaWS cancels any running load, stores the method name
 * and starts the task. doInBackground builds the ordered parameter vector and calls
 * WebService.getDataString. onPostExecute hides the footer progress bar and either reports the
 * error reply or turns the "data" array into ModelListaIndexMensajes rows for adapter.setData. The
 * host and the page size are read from DatosLoginClass once, when the object is created.
 */
package com.tallanix.sieweb.ajax_webservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;

import com.tallanix.sieweb.R;
import com.tallanix.sieweb.adapter_model.AdapterListaIndexMensajes;
import com.tallanix.sieweb.adapter_model.ModelListaIndexMensajes;
import com.tallanix.sieweb.clases.DatosLoginClass;
import com.tallanix.sieweb.clases.Funciones;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class CargaDataMensajesWebService {

	private static final String TAG_NAME = "CargaDataMensajesWebService";
	
	private static final Funciones _funciones = new Funciones();
	
	private boolean cargandoData = false;
	/**
	 * Built once per instance from the host in DatosLoginClass, so a host set later is not used by
	 * this instance.
	 */
	private WebService WEB_SERVICE = new WebService(DatosLoginClass.getInstance().getGlobalHostColegio()+"/webservice/servicio-mensajeria");
	/**
	 * Page size, sent as the third service parameter.
	 */
	private String globalNumItems = DatosLoginClass.getInstance().getGlobalNumItems();    
	private AdapterListaIndexMensajes adapter;
	private WebServiceAsincrono myTask = null;
	private ProgressBar progressBarLoadingFooter;
	private Activity activity;
	private String metodoWebService;
	private String stringContactos;
	private String inboxMensaje;
	
	public CargaDataMensajesWebService(Activity activity, AdapterListaIndexMensajes adapter, ProgressBar progressBarLoadingFooter, String inboxMensaje){
		this.progressBarLoadingFooter = progressBarLoadingFooter;
		this.adapter = adapter;
		this.activity = activity;
		this.inboxMensaje = inboxMensaje;
		stringContactos = activity.getString(R.string.act_text_stringcontactos);
	}
	
	/**
	 * The lint suppression covers executeOnExecutor, an API 11 call that the SDK check below
	 * guards.
	 */
	@SuppressLint("NewApi")
	public void ejecutaWS(final String metodoWebService, String... params){ 		
		// Cancelling the earlier task means its onPostExecute is not run, so an older reply cannot
		// replace the newer page.
		if(cargandoData){
			cancelarWS();
		}
			
		// Stored in a field because doInBackground reads it to choose both the parameters and the
		// service method.
		this.metodoWebService = metodoWebService;
		myTask = new WebServiceAsincrono();		
		// On Honeycomb and later, tasks use the thread pool instead of the default serial
		// executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			myTask.execute(params);	
		}
			
	}
	
	public void cancelarWS(){
		if(myTask != null){			
			myTask.cancel(true);
		}
	}
	
	private class WebServiceAsincrono extends AsyncTask<String, String, String>{ 
    	
    	@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work starts, so the footer bar shows at
			// once.
			progressBarLoadingFooter.setVisibility(View.VISIBLE);
			cargandoData = true;
    	}
    	
		@Override
		protected String doInBackground(String... params) {		
			
			// Setea todos los parametros enviados
			
			String usucod = params[0];
			// params[0] is the user code and params[1] the page; the "buscarMensaje" method also
			// needs params[2], or the read below throws.
			String page = params[1];
		
			Vector<String> stringArray = new Vector<String>();
			// Los parametros se agregan en orden 
			stringArray.add(usucod);
			// The service reads the parameters by position: user code, page, page size, then, for
			// "buscarMensaje", the search term and inboxMensaje.
			stringArray.add(page);
			stringArray.add(globalNumItems);
			
			if(metodoWebService.equals("buscarMensaje")){
				String tema = params[2];
				stringArray.add(tema);
				stringArray.add(inboxMensaje);
			}
			// The whole vector goes as a single SOAP property named "parametros".
			PropertyInfo parametros = new PropertyInfo();				
			parametros.setName("parametros");
			parametros.setValue(stringArray);
			
				
	        return WEB_SERVICE.getDataString(metodoWebService, parametros); 			
		}
    	
    	@Override 		
		protected void onPostExecute(String cadenaJson) {
    		// The flag is cleared and the bar hidden before parsing, so they reset even when the
    		// reply is an error or is malformed.
    		cargandoData = false;
    		progressBarLoadingFooter.setVisibility(View.GONE);
    		JSONArray result = new JSONArray();
    		JSONObject jdata = new JSONObject();
    		
    		// Si no hace el llamado al webservice
    		if(cadenaJson.equals("error_en_web_service")){
    			_funciones.muestraMensajeErrorWebService(activity);
    		}
    		else {
    			
		    	jdata = _funciones.dameJsonObject(cadenaJson);
		    	// An empty object or an empty "data" array also leaves the current list as it was.
		    	if(!_funciones.esVacioJsonObject(jdata)){			    	
			    	try {			    		
				    		result = jdata.getJSONArray("data");
				    		if (!_funciones.esVacioJsonArray(result)){
				    			
					    		List<ModelListaIndexMensajes> listamensajesAsyncTask = new ArrayList<ModelListaIndexMensajes>();	
					    				    		
								String globalUsuCod = DatosLoginClass.getInstance().getGlobalUsuCod();
								String globalUsuNom = DatosLoginClass.getInstance().getGlobalUsuNom();
								
								String id = "";
								String asunto = "";
								String mensajede= "";	
								String mensajepara = "";
								String codenv = "";
								String fecha = "";
								String tipo = "";				
								String idetiq = "";
								boolean leido;
								boolean adjunto;
								boolean checked;
								String stringAdjunto;
								String subTituloListView = "";
								String idEliminarMsj = "";
								
								// Detecta el tipo de mensaje bandeja
								String MENSAJES_TIPOBANDEJA = "b";
								String MENSAJES_TIPOENVIADOS = "e";
								int iconoMensaje = -1;
								int iconoMensajeBandeja = R.drawable.bandeja_entrada;
								int iconoMensajeEnviado = R.drawable.mensajes_enviados;
					    					    	  
								// Every element must have "id", "tema", "fecenv", "estadj",
								// "idetiq", "tipo", "leido" and "usunom"; one missing key throws,
								// and then no row of the page reaches the adapter.
								for(int i =0 ; i < result.length(); i++){
						    		   
									id = result.getJSONObject(i).getString("id");
									asunto = result.getJSONObject(i).getString("tema");
									fecha = result.getJSONObject(i).getString("fecenv");
									stringAdjunto = result.getJSONObject(i).getString("estadj").trim();
									
									// Verifica si tiene adjunto
									if(stringAdjunto.equals("1") || stringAdjunto.equals("S")){
										adjunto = true;
									} else {
										adjunto = false;
									}
								    idetiq = result.getJSONObject(i).getString("idetiq").trim();
								    tipo = result.getJSONObject(i).getString("tipo").trim();
								    if(result.getJSONObject(i).getString("leido").trim().equals("S")){
										leido = true;
									} else {
										leido = false;
									}
								    
								    
								    // Inbox: the sender comes from the row's usunom and the
								    // recipient is the logged-in user.
								    if(tipo.equals(MENSAJES_TIPOBANDEJA)){
								    	codenv = result.getJSONObject(i).getString("codenv");
								    	mensajede = result.getJSONObject(i).getString("usunom");
										mensajepara = globalUsuNom;
									    subTituloListView = mensajede;
									    iconoMensaje = iconoMensajeBandeja;
								    } else if(tipo.equals(MENSAJES_TIPOENVIADOS)){
								    	codenv = globalUsuCod;
								    	mensajede = globalUsuNom;
										mensajepara = result.getJSONObject(i).getString("usunom");
										// Detectar si es usuario, alternativamente si mensajepara es grupo o es numero tipo de mensaje
										if(_funciones.isNumeric(mensajepara)){
											mensajepara = mensajepara + " "+stringContactos;
										}
										subTituloListView = mensajepara;
										iconoMensaje = iconoMensajeEnviado;
								    }
									
									checked = false;
									idEliminarMsj = id+'-'+idetiq+'-'+tipo+'$';
									
								    listamensajesAsyncTask.add(new ModelListaIndexMensajes(
									    	id, asunto, subTituloListView, codenv, mensajede, mensajepara, fecha, leido, adjunto, tipo, checked, idEliminarMsj, iconoMensaje  
									    	));						    	  				        
								}
								
								  // Called only after the whole array parses, so the adapter gets
								  // either the full page or nothing.
								  adapter.setData(listamensajesAsyncTask);
					    		 
				    		}  

			    	} catch (JSONException e) {}
		    	}
    		}
    	}
    }
	
}
