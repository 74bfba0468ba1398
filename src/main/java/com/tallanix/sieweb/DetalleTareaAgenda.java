/*
 * Shows the detail of a homework or agenda item in a WebView. onCreate reads every value from the
 * intent extras and builds one HTML page: the subject as heading, a list of rows for the non-empty
 * values and then the attachments. It loads the page with the app assets as its base. The members
 * row appears only when tiporecurso is "T", esTipCodFamiliaAlumno returns false and alumno is not
 * empty. A progress overlay is shown while loading and hidden by the WebView client when the page
 * finishes. The up arrow closes the activity.
 */
package com.tallanix.sieweb;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.tallanix.sieweb.clases.Funciones;
import com.tallanix.sieweb.clases.FuncionesHtml;
import com.tallanix.sieweb.clases.GestionDescargasWebView;

public class DetalleTareaAgenda extends ActionBarActivity {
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
	private String         tipotarea;
	private String         alumno;
	private WebView        webView ;

	/**
	 * Gets the back arrow enabled right after the layout is set; selecting it ends the activity in
	 * onOptionsItemSelected.
	 */
	private ActionBar      actionBar		;
	
	// TAG_NAME o nombre de la clase donde estamos
	private static final String TAG_NAME = "DetalleTareaAgenda";
		
	private LinearLayout  linlaProgressDetalleTarea;
	private static final Funciones _funciones           = new Funciones();
	
	// mis funciones html
	private FuncionesHtml _funcionesHtml ;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//load layout
		setContentView(R.layout.detalletarea);	

		// actionBar con botón de regreso
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// set orientacion de pantalla
		Funciones.orientacionPantallaConfig(DetalleTareaAgenda.this);
		
		// Inicializar mis funciones
		_funcionesHtml          = new FuncionesHtml(DetalleTareaAgenda.this);
		
		//recibido parametros
		
		Bundle bundle = getIntent().getExtras();
		//saber que detalle abrir
		tiporecurso = bundle.getString("tiporecurso").trim();
		
		mensajeasunto = bundle.getString("mensajeasunto");
		mensajede  = bundle.getString("mensajede");
		
		cursonom  = bundle.getString("cursonom");
		
		nemodes  = bundle.getString("nemodes");
		grupodes  = bundle.getString("grupodes");
		
		fecha  = bundle.getString("fecha");
		profesor  = bundle.getString("profesor");
		fechaf  = bundle.getString("fechaf");
		detalle  = bundle.getString("detalle");
		tipotarea = bundle.getString("tipotarea");
		alumno = bundle.getString("alumno");
		rutaadjunto  = bundle.getString("rutaadjunto");
		

		// Attachment paths come as one ";"-separated string, so "x.doc;y.pdf" gives two entries.
		// The rutaadjunto extra must be present, or split throws NullPointerException.
		String[] archivos_adjunto                     = rutaadjunto.split(";");
		
		//obtenemos el controles de la vista
		linlaProgressDetalleTarea = (LinearLayout) findViewById(R.id.linlaProgressDetalleTarea);
		// Shown before the page is built and hidden only by onPageFinished of the client set at
		// the end of onCreate.
		linlaProgressDetalleTarea.setVisibility(View.VISIBLE);
		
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
		// The heading is added only when the subject is not empty. The data list below is always
		// opened and closed, even when none of its rows are added.
		if(!_funciones.esVacioString(mensajeasunto))
		{
		 texto_div.append("<h2>")
		  .append(escaparHtml(mensajeasunto))
		  .append("</h2>");
        }	
		// Each row below is added only if its value is not empty; a missing value drops the whole
		// row.
		texto_div.append("<ul class='lista1'>");
		
		if(!_funciones.esVacioString(tipotarea))
		{
		 // TIPODE TAREA
		 texto_div.append("<li><span>")
		  .append(getString(R.string.act_text_html_tipo_de_tarea))
		  .append("</span>")
		  .append(escaparHtml(tipotarea))
		  .append(cierra_li);
		}
		
		if(!_funciones.esVacioString(mensajede))
		{
		 //recibido por
		 texto_div.append("<li><span>")
		  .append(getString(R.string.act_text_html_alumno_a))
		  .append("</span>")
		  .append(escaparHtml(mensajede))
		  .append(cierra_li);
		}
		if(!_funciones.esVacioString(profesor))
		{
		 //docente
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
		//fechaentrega
		if(!_funciones.esVacioString(fechaf))
		{
		 // Unlike DetalleIndex, the closing-date row here is shown for every type and is labelled
		 // as the delivery date.
		 texto_div.append("<li><span>")
		  .append(getString(R.string.act_text_html_fecha_entrega))
		  .append("</span>")
		  .append(escaparHtml(fechaf))
		  .append(cierra_li);
		}	
		// descripcion
		if(!_funciones.esVacioString(detalle))
		{
	      // The description text is inserted as given, without escaping, inside a justified div.
	      texto_div.append("<li><span class='fnone'>")
	         .append(getString(R.string.act_text_html_descripcion))
	         .append("</span>")
	         .append("<div class='text-justify'>")
	         .append(detalle)
	         .append("</div>")
	         .append(cierra_li);
		}	
		//integrantes
		if(tiporecurso.equals("T") && !_funciones.esTipCodFamiliaAlumno() && !_funciones.esVacioString(alumno))
		{
		
			 //Integrantes
			 texto_div.append("<li><span>")
			  .append(getString(R.string.act_text_html_integrantes))
			  .append("</span>")
			  .append(escaparHtml(alumno))
			  .append(cierra_li);
			}	
		//Cerrar Lista
		texto_div.append("</ul>");
		
		//si hay archivos adjuntos
		if (!_funciones.esVacioArray(archivos_adjunto) && !_funciones.esVacioString(rutaadjunto))
		{
			// The attachments block comes from FuncionesHtml and goes after the list, before the
			// closing div.
			texto_div.append(_funcionesHtml.dameArchivosAdjuntos(archivos_adjunto));
		}//end if de archivos adjuntos
		
		// Cerrar html
        texto_div.append("</div>")
        .append("</body>")
        .append("</html>");
		// Page markup is complete here; loading happens only after the WebView is found in the
		// layout.
		html = texto_div.toString();        
		//cargar html en web view
		webView = (WebView) findViewById(R.id.webViewDetalleTarea);
		// Only JavaScript is enabled here; DOM storage and a WebChromeClient are not set, unlike
		// the main view in DetalleIndex.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
		

		//webViewClient
		boolean condicionalAdicional = true;
		
		// The client is attached after loadDataWithBaseURL has been called. It adds hiding of the
		// progress overlay to the download handling of GestionDescargasWebView and always receives
		// true.
		webView.setWebViewClient(new GestionDescargasWebView(DetalleTareaAgenda.this, condicionalAdicional){
			@Override
		    public void onPageFinished(WebView view, final String url) {
		        super.onPageFinished(view, url);
		       
		        //Ocultar progress 
		        linlaProgressDetalleTarea.setVisibility(View.GONE);
		    }
		});
		
	}

	/***
	 * Menu
	 * */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean menu_handled;
        // The up arrow finishes the activity; every other item is left to the superclass.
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
	private static String escaparHtml(String texto) {
		// Null passes through unchanged. Other text has its special characters turned into HTML
		// entities, so "&" becomes "&amp;".
		return texto == null ? null : TextUtils.htmlEncode(texto);
	}

	/***
	 * Auto cerrar
	 * */
	@Override
	protected void onDestroy() {
		// finish() is called after super.onDestroy(), as in DetalleIndex.
		super.onDestroy();	
		finish();
	}
}//end clase
