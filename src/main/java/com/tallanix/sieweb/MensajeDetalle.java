/*
 * Shows one message from the messaging inbox in a WebView and offers reply, forward, refresh and
 * delete from the action bar. onCreate reads the message header from the launching Intent's
 * extras, sets up the WebView with JavaScript and a bridge object, and asks
 * CargaMensajeDetalleWebService for the body. The service's callback runs
 * setViewWebViewDetalleMensaje, which builds the whole page as one HTML string and loads it. That
 * same pass fills the recipient list for the dialog opened from the page and stores the quoted
 * body and attachment data that reply and forward hand to MensajeEnviar. A successful delete
 * reports the list position back to the caller through setResult.
 */
package com.tallanix.sieweb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tallanix.sieweb.adapter_model.AdapterContactosMensajeDetalle;
import com.tallanix.sieweb.adapter_model.ModelContactosMensajeDetalle;
import com.tallanix.sieweb.ajax_webservice.CargaMensajeDetalleWebService;
import com.tallanix.sieweb.ajax_webservice.EliminarMensajesWebService;
import com.tallanix.sieweb.clases.Constantes;
import com.tallanix.sieweb.clases.DatosLoginClass;
import com.tallanix.sieweb.clases.Funciones;
import com.tallanix.sieweb.clases.FuncionesHtml;
import com.tallanix.sieweb.clases.GestionDescargasWebView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Safelist;

public class MensajeDetalle extends ActionBarActivity {

	/**
	 * List position received from the caller and returned unchanged in the result Intent after a
	 * successful delete, so the caller knows which row was removed.
	 */
	private int posicionListView;
	/**
	 * tipoMensaje "b" or "e" picks the subtitle and whether the sender block is rendered.
	 * inboxMensajes is compared with Constantes.INBOX_MENSAJESPAPELERA to pick the title, the
	 * delete prompt and the delete target. idEliminarMsj is the id sent to the delete service,
	 * separate from idMensaje, which is used for loading.
	 */
	private String tipoMensaje, inboxMensajes, idEliminarMsj;
	private ActionBar actionBar;
	
	private static final String TAG_NAME = "MensajeDetalle";
	
	/**
	 * Header values from the extras; each is HTML-escaped before it goes into the page, and
	 * codenv, mensajede and mensajeasunto are also forwarded to MensajeEnviar.
	 */
	private String idMensaje, mensajeasunto, mensajede, mensajepara, codenv, fecha;
	
	/**
	 * Name under which the JavaScriptInterface instance is visible to page scripts; the generated
	 * "Para" link calls funcionesAndroidJS.verContactosPara(), so both strings must match.
	 */
	private static final String funcionesAndroidJS = "funcionesAndroidJS";
	// The body and the sender details come as HTML; scripts and event handlers are dropped, as the page can call the app.
	private static final Safelist HTML_PERMITIDO = Safelist.relaxed().addAttributes(":all", "style");
	private static final Funciones _funciones = new Funciones();
	/**
	 * Created in onCreate with its callback overridden; traerMensajeDetalle depends on it being
	 * assigned first.
	 */
	private CargaMensajeDetalleWebService _cargaMensajeDetalleWebService;
	private LinearLayout linlaProgressDetalleMensaje;
	private WebView webView;
	
	private FuncionesHtml _funcionesHtml; 
	/**
	 * htmlMensajeDetalle stays empty until a non-empty response has been rendered, and the
	 * reply/forward handler treats that emptiness as "still loading".
	 * htmlMensajeDetalleArchivosAdjuntos holds the attachment markup that only forward passes on.
	 */
	private String htmlMensajeDetalle = "", htmlMensajeDetalleArchivosAdjuntos = "";
	/**
	 * One string per attachment entry of the last response, cleared and refilled on each load that
	 * has attachments.
	 */
	private ArrayList<String> arrayListMensajeDetalleArchivosadjuntos = new ArrayList<String>();
	
	/**
	 * Backing list of the recipient adapter; it is reused and cleared on every rebuild.
	 */
	private ArrayList<ModelContactosMensajeDetalle> _listaContactosMensajeDetalle = 
			new ArrayList<ModelContactosMensajeDetalle>();
	/**
	 * Stays null until a response with at least one recipient arrives; while null the recipient
	 * dialog does not open.
	 */
	private AdapterContactosMensajeDetalle _adapterContactosMensajeDetalle = null;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		// The WebView's settings, client and bridge are all set before traerMensajeDetalle, so the
		// first page already has them. Only tipoMensaje and mensajepara are trimmed; the other
		// extras are used as given.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mensajedetalle);
		Funciones.orientacionPantallaConfig(MensajeDetalle.this);
		_funcionesHtml = new FuncionesHtml(MensajeDetalle.this);
		
		Bundle bundle 	= getIntent().getExtras();
		posicionListView = bundle.getInt("posicionListView");
		tipoMensaje 	= bundle.getString("tipoMensaje").trim();
		inboxMensajes	= bundle.getString("inboxMensajes");
		idEliminarMsj	= bundle.getString("idEliminarMsj");
		idMensaje 		= bundle.getString("idmensaje");
		mensajede 		= bundle.getString("mensajede");
		mensajeasunto 	= bundle.getString("mensajeasunto");
		fecha 			= bundle.getString("fecha");
		codenv 			= bundle.getString("codenv");
		mensajepara 	= bundle.getString("mensajepara").trim();
		
		actionBar = getSupportActionBar();
		// The title is replaced only for the trash; otherwise the layout's default title stays.
		if(inboxMensajes.equals(Constantes.INBOX_MENSAJESPAPELERA))
			actionBar.setTitle(R.string.activity_mensaje_pepelera);
		
		// Any value other than "b" or "e" leaves the subtitle unset.
		if(tipoMensaje.equals("b"))
			actionBar.setSubtitle(R.string.activity_mensaje_bandeja);
		else if(tipoMensaje.equals("e"))
			actionBar.setSubtitle(R.string.activity_mensaje_enviado);
				
		actionBar.setDisplayHomeAsUpEnabled(true);
			
		linlaProgressDetalleMensaje = (LinearLayout) findViewById(R.id.linlaProgressDetalleMensaje);
		webView = (WebView) findViewById(R.id.webViewMensajeDetalle);
		
		WebSettings ajustesWebView = webView.getSettings();
		ajustesWebView.setJavaScriptEnabled(true); 
		webView.setWebViewClient(new GestionDescargasWebView(MensajeDetalle.this, true)); // Se usa para enganchar la función de descarga y lograrlo
		// Registered before any page is loaded so the bridge exists when the generated link is
		// clicked.
		webView.addJavascriptInterface(new JavaScriptInterface(), funcionesAndroidJS);
			
		// Anonymous subclass that routes the service result to setViewWebViewDetalleMensaje.
		_cargaMensajeDetalleWebService = new CargaMensajeDetalleWebService(MensajeDetalle.this, linlaProgressDetalleMensaje) {
			public void setViewWebView(JSONObject result) {
				setViewWebViewDetalleMensaje(result);
			}
		};
		
		traerMensajeDetalle();
	} 
	
	/**
	 * Bridge calls from JavaScript do not arrive on the UI thread, so the dialog is posted with
	 * runOnUiThread.
	 */
	private class JavaScriptInterface {
		@JavascriptInterface
		public void verContactosPara() { runOnUiThread(new Runnable() { public void run() { getMuestraContactosDialog(); } }); }
	}
	
	private void getMuestraContactosDialog() {
		if(_adapterContactosMensajeDetalle != null) {
			// Title is the recipient count followed by a resource text, e.g. "3 " plus that text
			// for three recipients.
			StringBuilder tituloAlertaBuilder = new StringBuilder();
			tituloAlertaBuilder.append(_adapterContactosMensajeDetalle.getCount());
			tituloAlertaBuilder.append(" ");
			tituloAlertaBuilder.append(getString(R.string.act_text_titulo_alerta_destinatarios));
			
			AlertDialog.Builder builder1 = new AlertDialog.Builder(MensajeDetalle.this);
			builder1.setTitle( tituloAlertaBuilder.toString() );
			builder1.setAdapter(_adapterContactosMensajeDetalle, null);
			builder1.setPositiveButton(getString(R.string.act_text_btn_aceptar), null);
			builder1.show();
		}
	}
	
	/**
	 * Maps each contact to a model: tipodest "P" gets the first label and any other value gets the
	 * second; leido "S" gets R.drawable.leido and anything else R.drawable.no_leido. A missing key
	 * stops the loop inside the empty catch, so no new adapter is assigned.
	 */
	private void setMuestraContactosDialog(JSONArray contactosPara) {
		try {
			// Cleared first so that a refresh does not append the same recipients again.
			_listaContactosMensajeDetalle.clear();
			
			String[] resourceTextParaConCopia 	= {getString(R.string.act_text_para), getString(R.string.act_text_concopia) };
			int[] resourceIconoParaConCopia 	= {R.drawable.leido, R.drawable.no_leido};
			
			for(int i=0; i<contactosPara.length(); i++) {
				String usunom 			= contactosPara.getJSONObject(i).getString("usunom");
				String tipnom 			= contactosPara.getJSONObject(i).getString("tipnom");
				String fecha 			= contactosPara.getJSONObject(i).getString("feclectura");
				String tipodestinatario = contactosPara.getJSONObject(i).getString("tipodest").trim();
				String leido 			= contactosPara.getJSONObject(i).getString("leido").trim();
				
				String textParaConCopia;
				if( tipodestinatario.equals("P") ) {
					textParaConCopia = resourceTextParaConCopia[0];
				}else {
					textParaConCopia = resourceTextParaConCopia[1];
				}
				
				int iconoParaConCopia;
				if( leido.equals("S") ) {
					iconoParaConCopia = resourceIconoParaConCopia[0];
				}else {
					iconoParaConCopia = resourceIconoParaConCopia[1];
				}
				
				_listaContactosMensajeDetalle.add(new ModelContactosMensajeDetalle(usunom, tipnom, fecha, textParaConCopia, iconoParaConCopia));
			}
			// A new adapter is created on every call, over the same reused list.
			_adapterContactosMensajeDetalle = new AdapterContactosMensajeDetalle(MensajeDetalle.this, _listaContactosMensajeDetalle);
		}catch(Exception e) { }
	}
	
	
	/**
	 * A request is made only when a connection is reported. Parameters go in this order: message
	 * id, message type, then the user code and type code from DatosLoginClass.
	 */
	public void traerMensajeDetalle() {
		if( _funciones.verificarConexionInternet(MensajeDetalle.this) ) {
			String[] params = {
				idMensaje, 
				tipoMensaje, 
				DatosLoginClass.getInstance().getGlobalUsuCod(),
				DatosLoginClass.getInstance().getGlobalTipCod()
			};
			_cargaMensajeDetalleWebService.ejecutaWS(params);
		}
	}
	
	/**
	 * Expects a datamensaje array whose first element holds texto, hora and htmlde, an archivos
	 * array and an optional contactospara array. An empty result does nothing. A missing key
	 * raises JSONException, which is swallowed, so no page is loaded and htmlMensajeDetalle keeps
	 * its previous value.
	 */
	public void setViewWebViewDetalleMensaje(JSONObject result) {
		boolean esVacioJsonObject = _funciones.esVacioJsonObject(result);
		
		try {
			if( !esVacioJsonObject ) {
				// texto and htmlde are meant to render as markup and go through limpiarHtml; hora
				// and the header values are escaped as plain text instead.
				String texto 	= limpiarHtml(result.getJSONArray("datamensaje").getJSONObject(0).getString("texto"));
				String hora 	= DetalleIndex.escaparHtml(result.getJSONArray("datamensaje").getJSONObject(0).getString("hora"));
				String htmlDe 	= limpiarHtml(result.getJSONArray("datamensaje").getJSONObject(0).getString("htmlde"));
				
				JSONArray archivos_adjunto = result.getJSONArray("archivos");
				JSONArray contactosPara = new JSONArray();
				// contactospara is optional: if it is absent or cannot be parsed, the result is an
				// empty array, so no detail link is drawn and the recipient list is not rebuilt.
				try{
					contactosPara = new JSONArray( result.getJSONArray("contactospara").toString() );
				}catch(Exception e){ contactosPara = new JSONArray(); }
				
				String cierra_li = "</li>";
				StringBuilder htmlBuilder = new StringBuilder();
				
				htmlBuilder.append("<!DOCTYPE html><html lang=\"es\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
						+ "content=\"width=device-width, initial-scale=1.0, maximum-scale=2.0  user-scalable=no \"><meta name=\"format-detection\" "
						+ "content=\"telephone=no\"><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /></head><body><div id=\"padding_dody\">");
				
				htmlBuilder.append("<h2>").append(DetalleIndex.escaparHtml(mensajeasunto)).append("</h2>"); // Titulo del mensaje

				// Inicio de todo los datos.
				htmlBuilder.append("<ul class='lista2'>");
				
				// De
				htmlBuilder.append("<li><span>").append( getString(R.string.act_text_html_de) ).append("</span>").append(DetalleIndex.escaparHtml(mensajede));
				// The sender toggle and its hidden div are emitted only for received messages; the
				// verContactosDe script is appended in every case.
				if(tipoMensaje.equals("b")) {
					htmlBuilder.append("<b class='link_ver_de' onClick='verContactosDe();'>").append("</b>");
					htmlBuilder.append("<div id='vermensajede' style='display:none'>").append( htmlDe ).append("</div>");
				}
				htmlBuilder.append(cierra_li);
				
				// Para
				htmlBuilder.append("<li><span>").append( getString(R.string.act_text_html_para) ).append("</span>").append(DetalleIndex.escaparHtml(mensajepara));
				// The adapter is rebuilt before the link that opens it is written into the page.
				if(contactosPara.length() > 0) {
					setMuestraContactosDialog(contactosPara);
					htmlBuilder.append("<b class='ver_al_detalle' onClick='funcionesAndroidJS.verContactosPara();'>").append( getString(R.string.act_text_html_ver_al_detalle) ).append("</b>");
				}
				htmlBuilder.append(cierra_li);
				
				// Fecha
				htmlBuilder.append("<li><span>").append( getString(R.string.act_text_html_fecha) ).append("</span>").append(DetalleIndex.escaparHtml(fecha)).append(" ").append(hora).append(cierra_li);
				
				// Mensaje
				htmlBuilder.append("<li><span class='fnone'>").append( getString(R.string.act_text_html_mensaje_detalle) ).append("</span>").append(cierra_li);
				htmlBuilder.append("</ul>"); // Fin ul
					htmlBuilder.append("<div class='text-justify overflow_auto'>");
					htmlBuilder.append(texto);
					htmlBuilder.append("</div>");
					
					// Attachments are kept two ways: the raw entries for forwarding, and the HTML
					// built by FuncionesHtml, which is shown here and also forwarded.
					if(!_funciones.esVacioJsonArray(archivos_adjunto)) { // Por si hay archivos adjunto
						arrayListMensajeDetalleArchivosadjuntos.clear();
						for(int i=0; i<archivos_adjunto.length(); i++) {
							arrayListMensajeDetalleArchivosadjuntos.add( archivos_adjunto.get(i).toString() );
						}
						
						htmlMensajeDetalleArchivosAdjuntos = _funcionesHtml.dameArchivosAdjuntosMensajeria(archivos_adjunto);
						htmlBuilder.append(htmlMensajeDetalleArchivosAdjuntos);
					}
					
					StringBuilder javascriptBuilder = new StringBuilder();
					javascriptBuilder.append("<script>");
						// haHechoClick holds the toggle state, so the first click shows the sender
						// div, the second hides it, and so on.
						javascriptBuilder.append("var haHechoClick = 'no';");
						javascriptBuilder.append("function verContactosDe(){");
							javascriptBuilder.append("var divVerMensajeDe = document.getElementById('vermensajede');");
							javascriptBuilder.append("if(haHechoClick==='no'){");
								javascriptBuilder.append("haHechoClick='si';");
								javascriptBuilder.append(" divVerMensajeDe.setAttribute('style','display:block');");
							javascriptBuilder.append("}else{");
								javascriptBuilder.append("haHechoClick='no';");
								javascriptBuilder.append(" divVerMensajeDe.setAttribute('style','display:none');");
							javascriptBuilder.append("}");
						javascriptBuilder.append("}");
					javascriptBuilder.append("</script>");
					htmlBuilder.append(javascriptBuilder.toString()); // Funcion para ver el div del campo De
					
				htmlBuilder.append("</div></body></html>"); // Fin de todo
				
				String html = htmlBuilder.toString();
				
				// The asset base URL lets css/style.css load from the app's assets; the history
				// URL is null.
				webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
				
				// Assigned only after the page is loaded, and from then on reply and forward go to
				// MensajeEnviar instead of showing the wait toast.
				htmlMensajeDetalle = htmlDetalleMsjRespuesta(hora, texto); // Para enviar al MensajeEnviar.class
			}
		}catch(JSONException e){ }
	}
	
	private static String limpiarHtml(String html) {
		// Empty base URI and prettyPrint(false), so the cleaned markup is returned without being
		// reindented.
		return Jsoup.clean(html, "", HTML_PERMITIDO, new Document.OutputSettings().prettyPrint(false));
	}
	
	/**
	 * Builds the quoted block for a reply or forward: a paragraph with resource text, date, time,
	 * sender name and codenv, then the body inside an indented div with a left border. hora comes
	 * in already escaped and texto already cleaned.
	 */
	private String htmlDetalleMsjRespuesta(String hora, String texto) {
		StringBuilder htmlMensajeDetalleBuilder = new StringBuilder();

		htmlMensajeDetalleBuilder.append("<p>");
			
			htmlMensajeDetalleBuilder.append( getString(R.string.act_text_html_el) );
			htmlMensajeDetalleBuilder.append(" ").append(DetalleIndex.escaparHtml(fecha)).append(" ").append(hora).append(", ");
			htmlMensajeDetalleBuilder.append(DetalleIndex.escaparHtml(mensajede)).append(" ");
			// Entity-encoded brackets so the angle brackets around codenv show as text rather than
			// as a tag.
			htmlMensajeDetalleBuilder.append("&lt;").append(DetalleIndex.escaparHtml(codenv)).append("&gt; ");
			htmlMensajeDetalleBuilder.append( getString(R.string.act_text_html_escribio) ).append(":");
			
		htmlMensajeDetalleBuilder.append("</p>");
		
		htmlMensajeDetalleBuilder.append("<div style=\"padding:5px; border-left:#999 1px solid; margin-left:10px;\" >");
			htmlMensajeDetalleBuilder.append(texto); // Mensaje original
		htmlMensajeDetalleBuilder.append("</div>");
		
		return htmlMensajeDetalleBuilder.toString();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_mensaje_detalle, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	public void eliminarMensajes() {
		// The singular prompt is the default; the trash uses the "delete permanently" prompt
		// instead.
		String mensajeConfirm = getString(R.string.act_text_pregunta_eliminar_msj_singular);
		if( inboxMensajes.equals(Constantes.INBOX_MENSAJESPAPELERA) ) { // Si es de la pepelera
			mensajeConfirm = getString(R.string.act_text_pregunta_eliminar_definitivamente_msj);
		}
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MensajeDetalle.this);
		alertDialogBuilder
		.setTitle( getString(R.string.act_text_titulo_alerta) )
		.setMessage(mensajeConfirm)
			.setPositiveButton( getString(R.string.act_text_btn_aceptar), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String inboxDestino = inboxMensajes.equals(Constantes.INBOX_MENSAJESPAPELERA)? Constantes.idetiq_eliminar_definitivamente : Constantes.idetiq_mover_a_papelera; // 4 eliminar definitivamente, 3 manda para pepelera
					
					// Read when the user confirms, not when the dialog is built.
					String globalUsuCod = DatosLoginClass.getInstance().getGlobalUsuCod();
					
					EliminarMensajesWebService eliminarMensajesWS = new EliminarMensajesWebService(MensajeDetalle.this) {
						@Override
						public void funcionOnPostExecute(String result) {
							// Only the reply "1" counts as success; any other text shows the
							// failure toast and keeps the activity open.
							if( result.trim().equals("1") ){ // si es 1 se elimino correctamente
								Intent data = new Intent();
								data.putExtra("posicionListView", posicionListView); // nombre, valor
								// The result is set before finish so the caller gets RESULT_OK
								// with the position.
								setResult(RESULT_OK, data); 
								
								Toast.makeText(getApplicationContext(), getString(R.string.act_text_msj_eliminado), Toast.LENGTH_SHORT).show();
								finish();
							}else {
								Toast.makeText(getApplicationContext(), getString(R.string.act_text_no_se_puedo_eliminar_msj), Toast.LENGTH_SHORT).show();
							}
						}
					};
					
					eliminarMensajesWS.ejecutaEliminarMensajesWS(globalUsuCod, idEliminarMsj, inboxDestino);
				}
		    })
			.setNegativeButton( getString(R.string.act_text_btn_cancelar), null);
		
		alertDialogBuilder.show();
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retornar = true;
		
		// Handle item selection
		switch (item.getItemId()) {
			// Reply and forward share this branch, and the menu id decides which extras are sent.
			case R.id.menu_mensaje_detalle_responder:
			case R.id.menu_mensaje_detalle_reenviar:
				// Empty means no response has been rendered yet.
				if( _funciones.esVacioString(htmlMensajeDetalle) ) {
					Toast.makeText(getApplicationContext(), getString(R.string.act_text_espere_que_termine_de_cargar_el_mensaje), Toast.LENGTH_LONG).show();
				}else {
					Intent intent = new Intent(MensajeDetalle.this, MensajeEnviar.class);
					final boolean esResponder = item.getItemId() == R.id.menu_mensaje_detalle_responder;
					
					if(esResponder) {
						intent.putExtra("accionmensaje", "responder"); // Accion mensaje
						
						// A reply always sends an empty attachment list and empty attachment HTML;
						// only forward carries the stored ones.
						ArrayList<String> ArrayListVacio = new ArrayList<String>(); // Para que no contenga archivos la respuesta al mensaje
						intent.putExtra("htmlMensajeDetalleArchivosAdjuntos", ""); // No se le pasa archivos
						intent.putStringArrayListExtra("arrayListMensajeDetalleArchivosadjuntos", ArrayListVacio);
					}else {
						intent.putExtra("accionmensaje", "reenviar"); // Accion mensaje
						intent.putExtra("htmlMensajeDetalleArchivosAdjuntos", htmlMensajeDetalleArchivosAdjuntos);
						intent.putStringArrayListExtra("arrayListMensajeDetalleArchivosadjuntos", arrayListMensajeDetalleArchivosadjuntos);
					}
					
					intent.putExtra("codenv", codenv); // Correo del remitente en  mensajeria_env --  De
					intent.putExtra("mensajede", mensajede); // Nombre - Perfil de quien envia el mensaje
					intent.putExtra("mensajeasunto", mensajeasunto);
					intent.putExtra("htmlMensajeDetalle", htmlMensajeDetalle); // html del detalle del mensaje.
					startActivity(intent);
				}
				break;
			case R.id.menu_mensaje_detalle_actualizar:
				// A refresh loads the message again, which replaces the page and rebuilds the
				// recipient list.
				traerMensajeDetalle();
				break;
			case R.id.menu_mensaje_detalle_eliminar: eliminarMensajes();
				break;
			// Up navigation closes the screen without setting a result.
			case android.R.id.home: finish();
				break;
			// Other ids fall back to the superclass, and its return value is passed on.
			default: retornar = super.onOptionsItemSelected(item);
		}
		
		return retornar;
	}
}
