/*
 * Builds an HTML fragment listing attachments: a localized heading followed by one download block
 * per path. Both public methods feed each path to divArchivoAdjunto, which uses the shared
 * Funciones instance to form the download URL, the extension and the file name.
 */
package com.tallanix.sieweb.clases;

import android.app.Activity;
import android.text.TextUtils;

import com.tallanix.sieweb.R;

import org.json.JSONArray;
import org.json.JSONException;

public class FuncionesHtml {
	private Activity activity;
	private static final Funciones _funciones = new Funciones();
	
	public FuncionesHtml (Activity activity){		
		this.activity = activity;
	}
	/**
	 * The heading is always written, so an empty array yields only the heading.
	 */
	public String dameArchivosAdjuntos(String[] archivos_adjunto) {
		StringBuilder htmlBuilder = new StringBuilder();
		htmlBuilder.append("<h4>"+activity.getString(R.string.act_text_html_archivosadjuntos)+":</h4>");
		for (int archivoIndex = 0; archivoIndex < archivos_adjunto.length; archivoIndex++) {
			String archivo = archivos_adjunto[archivoIndex];
			htmlBuilder.append(divArchivoAdjunto(archivo));
		}//fin for
		return htmlBuilder.toString();
	}
	public String dameArchivosAdjuntosMensajeria(JSONArray archivos_adjunto) {
		StringBuilder htmlBuilder = new StringBuilder();
		htmlBuilder.append("<h4>"+activity.getString(R.string.act_text_html_archivosadjuntos)+":</h4>");
		try {
			// A JSONException ends the loop, and the HTML built so far is returned without the
			// remaining entries.
			for (int archivoIndex = 0; archivoIndex < archivos_adjunto.length(); archivoIndex++) {
				String archivo = archivos_adjunto.get(archivoIndex).toString();
				htmlBuilder.append(divArchivoAdjunto(archivo));
			}//fin for
		} catch (JSONException e) {
		}
		return htmlBuilder.toString();
	}
	private String divArchivoAdjunto(String archivo) {
		StringBuilder htmlBuilder = new StringBuilder();
		htmlBuilder.append("<div class='mb10'>");
		// The URL, extension and name pass through htmlEncode so that quotes or angle brackets in
		// a path stay text. For "adjuntos/tarea.pdf", the block shows the download label with
		// "(.pdf)" and then "tarea.pdf".
		htmlBuilder.append("<a class='link_descarga' href='"+TextUtils.htmlEncode(_funciones.urlDescarga(archivo))+"'>");
		htmlBuilder.append("<div><span class='nombre'>"+activity.getString(R.string.act_text_html_descargar_archivo)+" (."+TextUtils.htmlEncode(_funciones.getExtensionArchivo(archivo))+")</span>");
		htmlBuilder.append("<span class='nombre_archivo'>"+TextUtils.htmlEncode(_funciones.getNombreArchivoConExtension(archivo))+"</span></div></a>");
		htmlBuilder.append("</div>");
		return htmlBuilder.toString();
	}		
	
}
