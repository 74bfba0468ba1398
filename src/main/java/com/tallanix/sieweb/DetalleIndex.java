/*
 * Shows the detail of one item picked from a list: a circular ("C"), a link of interest ("E"), a
 * material ("D") or any other type. onCreate reads every value from the intent extras and builds a
 * full HTML page in a StringBuilder. The page holds a title, a list of data rows and the
 * attachments, and is loaded into the main WebView with the app assets as its base. For a circular
 * whose first attachment is a PDF, a second WebView and a checkbox are set up. The first time the
 * box is ticked, confirmarVerPDF asks before loading the file; the as_click field records that the
 * user accepted.
 */
package com.tallanix.sieweb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.tallanix.sieweb.clases.DatosLoginClass;
import com.tallanix.sieweb.clases.Funciones;
import com.tallanix.sieweb.clases.FuncionesHtml;
import com.tallanix.sieweb.clases.GestionDescargasWebView;

import java.util.Date;

public class DetalleIndex extends ActionBarActivity {
	// Variables globales
	private String         tiporecurso;
	private String         mensajeasunto;
	private String         mensajede;
	private String         cursonom;
	private String         nemodes;
	private String         grupodes;
	private String         fecha;	
	private String         detalle;
	private String         profesor;
	private String         rutaadjunto;
	private String         fechaf;
	/**
	 * Set to "si" once the PDF dialog is accepted, so ticking the checkbox again only shows the
	 * WebView and does not ask a second time.
	 */
	private String         as_click="no";
	private WebView        webView ;

	// actionbar activity
	private ActionBar      actionBar	;
	
	// TAG_NAME o nombre de la clase donde estamos
	private static final String TAG_NAME = "DetalleIndex";
		
	/**
	 * Progress overlay, shown at once in onCreate and hidden by the WebView client when the HTML
	 * page has finished loading.
	 */
	private LinearLayout  linlaProgressDetalleIndex;
	private static final Funciones _funciones           = new Funciones();
	
	// mis funciones html
	private FuncionesHtml _funcionesHtml ;
	
	@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set orientacion de pantalla
		Funciones.orientacionPantallaConfig(DetalleIndex.this);
		// Inicializar mis funciones
		_funcionesHtml          = new FuncionesHtml(DetalleIndex.this);

		// recibir parametros
		Bundle bundle = getIntent().getExtras();
		//saber que detalle abrir
		tiporecurso = bundle.getString("tiporecurso").trim();
		
		// Any of these extras may be missing; each is tested with esVacioString before it is used,
		// and only non-empty values produce a row.
		mensajeasunto = bundle.getString("mensajeasunto");
		mensajede  = bundle.getString("mensajede");
		
		cursonom  = bundle.getString("cursonom");
		
		nemodes  = bundle.getString("nemodes");
		grupodes  = bundle.getString("grupodes");
		
		fecha  = bundle.getString("fecha");
		profesor  = bundle.getString("profesor");
		fechaf  = bundle.getString("fechaf");
		detalle  = bundle.getString("detalle");
		rutaadjunto  = bundle.getString("rutaadjunto");
		
		
		// Attachment paths arrive as one string joined by ";", so "a.pdf;b.doc" gives
		// {"a.pdf","b.doc"}. The rutaadjunto extra must be present, or split throws
		// NullPointerException.
		String[] archivos_adjunto                     = rutaadjunto.split(";");
		
		// colocamos titulo al activity segun tiporecurso
		setTitle(tituloActivity(tiporecurso)); 
		
		// actionBar con botón de regreso
		actionBar = getSupportActionBar();
		// The up arrow this enables is handled in onOptionsItemSelected, which closes the
		// activity.
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		//load layout
		setContentView(R.layout.detallelistaindex);
		
		/**********************Inicializar variables*************************/
		linlaProgressDetalleIndex = (LinearLayout) findViewById(R.id.linlaProgressDetalleIndex);	
		// Stays visible until onPageFinished of the client set below hides it.
		linlaProgressDetalleIndex.setVisibility(View.VISIBLE);
		
		//load Web View y Configuración de Web View
		webView = (WebView) findViewById(R.id.webViewDetalleListaIndex);
		// JavaScript and DOM storage are turned on for the generated page and for any page opened
		// from it.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		
		//webViewClient
		boolean condicionalAdicional = true;
		// Circulars pass false to GestionDescargasWebView and every other type passes true.
		if(tiporecurso.equals("C")){
			// si es circular
			condicionalAdicional = false;
		} 
				
		// The anonymous subclass keeps the download handling of GestionDescargasWebView and only
		// adds hiding the progress overlay when a page finishes.
		webView.setWebViewClient(new GestionDescargasWebView(DetalleIndex.this, condicionalAdicional){
			@Override
		    public void onPageFinished(WebView view, final String url) {
		        super.onPageFinished(view, url);
		       
		        //Ocultar progress 
		        linlaProgressDetalleIndex.setVisibility(View.GONE);
		    }
		});
	
		
		//Cargar html en webView
		String html;
		StringBuilder texto_div = new StringBuilder();
		String cierra_li = "</li>";
		texto_div.append("<!DOCTYPE html>")
		.append("<html lang=\"es\">")
		.append("<head>")
		.append("<meta charset=\"utf-8\">")
        .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=2.0  user-scalable=no \">")
        .append("<meta name=\"format-detection\" content=\"telephone=no\">")
        .append("<link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" />")
		.append("</head>")
		.append("<body>")
		.append("<div id=\"padding_dody\">");
		// Links of interest always get a fixed heading, because their subject is shown below as
		// the description. Every other type uses the escaped subject as the heading, and only if
		// it is not empty.
		if(tiporecurso.equals("E")){
			// ENLACE DE INTERES
			texto_div.append("<h2>")
			  .append(getString(R.string.act_text_html_enlace_de_interes))
			  .append("</h2>");
		}else{
			if(!_funciones.esVacioString(mensajeasunto))
			{
				 texto_div.append("<h2>")
				  .append(escaparHtml(mensajeasunto))
				  .append("</h2>");
		    }	
		}
		
	    // SI NO ES CIRCULAR
		if(!tiporecurso.equals("C")){
			// Circulars skip this whole list and show only the heading and the attachments.
			texto_div.append("<ul class='lista1'>");
			//recibido por
			if(!_funciones.esVacioString(mensajede))
			{
			 texto_div.append("<li><span>")
			  .append(getString(R.string.act_text_html_alumno_a))
			  .append("</span>")
			  .append(escaparHtml(mensajede))
			  .append(cierra_li);
			}
			//docente
			if(!_funciones.esVacioString(profesor))
			{
			 texto_div.append("<li><span>")
			  .append(getString(R.string.act_text_html_profesor_a))
			  .append("</span>")
			  .append(escaparHtml(profesor))
			  .append(cierra_li);
		    }				
			//curso
			if(!_funciones.esVacioString(cursonom))
			{
			 texto_div.append("<li><span>")
			  .append(getString(R.string.act_text_html_curso))
			  .append("</span>")
			  .append(escaparHtml(cursonom))
			  .append(cierra_li);
			}		
			//NEMODES
			if(!_funciones.esVacioString(nemodes))
			{
			 // The classroom row joins the two values with " - ". Only nemodes is checked, so
			 // grupodes is appended whether or not it is empty.
			 texto_div.append("<li><span>")
			  .append(getString(R.string.act_text_html_salon))
			  .append("</span>")
			  .append(escaparHtml(nemodes))
			  .append(" - ")
			  .append(escaparHtml(grupodes))
			  .append(cierra_li);
			}			
			//publicado
			if(!_funciones.esVacioString(fecha))
			{
			 texto_div.append("<li><span>")
			  .append(getString(R.string.act_text_html_publicado))
			  .append("</span>")
			  .append(escaparHtml(fecha))
			  .append(cierra_li);
			}	
			//fechahasta
			if(tiporecurso.equals("D") && !_funciones.esVacioString(fechaf))
			{
			 // The closing-date row is shown only for materials ("D").
			 texto_div.append("<li><span>")
			  .append(getString(R.string.act_text_html_fecha_hasta))
			  .append("</span>")
			  .append(escaparHtml(fechaf))
			  .append(cierra_li);
			}	
			// Links of interest add a description row from the subject and a clickable link row
			// built from detalle.
			if(tiporecurso.equals("E")){
				// descripcion
				if(!_funciones.esVacioString(mensajeasunto))
				{
			      texto_div.append("<li><span class='fnone'>")
			         .append(getString(R.string.act_text_html_descripcion))
			         .append("</span>")
			         .append("<div>")
			         .append(mensajeasunto)
			         .append("</div>")
			         .append(cierra_li);
				}	
				
				//enlace
				if(!_funciones.esVacioString(detalle))
				{
				  String geturl = detalle.trim();
				  if(!geturl.toLowerCase().startsWith("http")){
					  detalle = "http://"+geturl;
				  }
			      texto_div.append("<li><span class='fnone'>")
			          .append(getString(R.string.act_text_html_enlace))
			          .append("</span>")
			          .append("<a href='")
			          .append(escaparHtml(detalle))
			          .append("'>")
			          .append(escaparHtml(detalle))
			          .append("</a>")
			          .append(cierra_li);
				 }		
			}
			// Fin lista html
			texto_div.append("</ul>");
		}	
		//si hay archivos adjuntos
		if (!_funciones.esVacioArray(archivos_adjunto) && !_funciones.esVacioString(rutaadjunto)){
			// The attachment markup comes from FuncionesHtml and is added after the data list,
			// inside the padded div.
			texto_div.append(_funcionesHtml.dameArchivosAdjuntos(archivos_adjunto));
			
			//Si es PDF y es circular
			if (tiporecurso.equals("C")){
				// extension de archivo
				String extension_a;
				// Only the first attachment is checked; the PDF viewer is set up only if its
				// extension equals "pdf".
				extension_a = _funciones.getExtensionArchivo(archivos_adjunto[0]);
				if(extension_a.equals("pdf")){
					//Mostrar contenedor del pdf
					final LinearLayout linlaWebViewPdfCircular = (LinearLayout) findViewById(R.id.linlaWebViewPdfCircular);
					linlaWebViewPdfCircular.setVisibility(View.VISIBLE);
					// The address is the school host, then "/movil/ver-pdf?file=", then the
					// download path, then "?" and the current time in milliseconds, so every
					// opening of the activity requests a different URL.
					final String urlCircular = DatosLoginClass.getInstance().getGlobalHostColegio()+ "/movil/ver-pdf?file="+_funciones.urlDescarga(archivos_adjunto[0])+"?"+(new Date()).getTime();
					final WebView webViewPdfCircular = (WebView) findViewById(R.id.webViewPdfCircular);
					webViewPdfCircular.getSettings().setJavaScriptEnabled(true);
					webViewPdfCircular.getSettings().setDomStorageEnabled(true);
					webViewPdfCircular.getSettings().setBuiltInZoomControls(true);
					webViewPdfCircular.setWebChromeClient(new WebChromeClient());
					
					
					/************************ watch pdf ****************************/
					
					// checkbox watch pdf 
					final CheckBox checkBoxVerPdfCircular = (CheckBox) findViewById(R.id.checkBoxVerPdfCircular);
					// The checkbox only shows or hides the PDF WebView; the file itself is loaded
					// just once, in the dialog's accept handler.
					checkBoxVerPdfCircular.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
						@Override
						public void onCheckedChanged(CompoundButton view, boolean ischecked) {
						
					    if(ischecked){
							// mostrar pdf
					    	webViewPdfCircular.setVisibility(View.VISIBLE);
							// Before the user has accepted, every tick opens the confirmation
							// dialog.
							if(as_click.equals("no")){
								confirmarVerPDF(webViewPdfCircular,urlCircular,checkBoxVerPdfCircular);
							}
					    }else{
					    	// ocultar pdf
					    	webViewPdfCircular.setVisibility(View.GONE);
					    }
						}// end onCheckedChanged
					}); 
						
				}// end if extension es PDF			
			} // end if es tiporecurso circular
			
		}//end if de archivos adjuntos
		
		
		
		// Cerrar html
        texto_div.append("</div>")
        .append("</body>")
        .append("</html>");
		// The page is built completely before it is loaded, so the main WebView needs only one
		// loadDataWithBaseURL call.
		html = texto_div.toString();        
		//cargar html en web view
		webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
	}//fin onCreate
	/**
	 * Confirmar visualizar pdf
	 */
	private void  confirmarVerPDF(final WebView webViewPdfCircular,final String urlCircular,final CheckBox checkBoxVerPdfCircular){
		// Asks the user before loading the PDF. Cancel unticks the checkbox, which makes the
		// listener hide the WebView. Accept sets as_click, loads urlCircular and sizes the WebView
		// to the screen.
		AlertDialog.Builder alertDialogBuilder;
		alertDialogBuilder = new AlertDialog.Builder(DetalleIndex.this);
		alertDialogBuilder.setTitle(getString(R.string.act_text_titulo_alerta))
		.setMessage(getString(R.string.act_text_confirmar_ver_pdf))
		.setNegativeButton(getString(R.string.act_text_btn_cancelar),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				//Cancelar
				checkBoxVerPdfCircular.setChecked(false);
				// A 0×0 size collapses the PDF WebView on cancel, in addition to hiding it through
				// the checkbox listener.
				LinearLayout.LayoutParams params_se = new LinearLayout.LayoutParams( 0,0);						
				webViewPdfCircular.setLayoutParams(params_se);
			  }// end inner onClick
		    })
		.setPositiveButton(getString(R.string.act_text_btn_aceptar),new DialogInterface.OnClickListener() {
		 // The flag is set before loading, so later ticks skip the dialog even if the load fails.
		 public void onClick(DialogInterface dialog,int id) {
			 //Aceptar
			 as_click="si";
			 // Cargar pdf
			 webViewPdfCircular.loadUrl(urlCircular);
			 try {
					LinearLayout.LayoutParams param_set;
					DisplayMetrics displaymetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					int height = displaymetrics.heightPixels;
					int width = displaymetrics.widthPixels;
					// The WebView fills the full screen width and the screen height less 80
					// pixels. For a 1080×1920 display it becomes 1080×1840. Any exception during
					// sizing is ignored, and the PDF stays loaded at its current size.
					param_set = new LinearLayout.LayoutParams( width, height-80);						
					webViewPdfCircular.setLayoutParams(param_set);
				} catch (Exception e) {
				}
		 	}// end inner onClick
		})
		.show();
	}
	/***
	 * Menu
	 * */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean menu_handled;
        // Only the up arrow is handled here, by closing the activity; every other item is passed
        // on to the superclass.
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            menu_handled = true;
            break;
        default:
            menu_handled = super.onOptionsItemSelected(item);
            break;
        }
        return menu_handled;
    }
	
	/**
	 * Codificar texto para html
	 */
	static String escaparHtml(String texto) {
		// Null passes through as null. Other text has HTML special characters encoded, so "a<b"
		// becomes "a&lt;b" and cannot break the markup.
		return texto == null ? null : TextUtils.htmlEncode(texto);
	}

	/**
	*@param tiporecurso
	*@return activity title
	*/
	private int tituloActivity(String tiporecurso)
	{
		// Any type other than "C", "E" or "D" falls back to the app name. tiporecurso is already
		// trimmed and non-null when onCreate calls this.
		int tituloActivity = R.string.app_name;
		switch (tiporecurso)
		{
		  case "C":
			tituloActivity = R.string.activity_detalle_circular;
			break;  
		  case "E":
			tituloActivity = R.string.activity_detalle_enlcacesinteres;
			break;  
		  case "D":
			tituloActivity = R.string.activity_detalle_material;
			break;
		}
		return tituloActivity;
	}

	
	/**
	 * Auto cerrar
	 * */
	@Override
	protected void onDestroy() {
		// finish() runs after super.onDestroy(), when the activity is already being destroyed.
		super.onDestroy();	
		finish();
	}
	
}//end clase
