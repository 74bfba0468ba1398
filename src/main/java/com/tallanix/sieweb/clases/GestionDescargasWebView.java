/*
 * Intercepts every link a WebView tries to follow, and the WebView never loads any link itself.
 * Links on the school host with an allowed extension are rewritten to the server's mobile download
 * endpoint and queued in DownloadManager into the public Downloads folder. Other links are either
 * opened in another app or dropped, as the constructor flag chooses. The school host is read from
 * DatosLoginClass when the instance is built and again on each link, so login data must be set
 * before construction.
 */
package com.tallanix.sieweb.clases;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tallanix.sieweb.R;

import java.io.File;

public class GestionDescargasWebView extends WebViewClient{
	public GestionDescargasWebView(Activity activity, boolean returnCondicionEnlaceAdicional) {
		super();
		this.activity = activity;
		this.returnCondicionEnlaceAdicional = returnCondicionEnlaceAdicional;
		 
		this.funciones = new Funciones();

	}
	private Activity activity;
	private Funciones funciones;
	/**
	 * This initializer runs when the object is built, fixing the endpoint to the host known at
	 * that moment.
	 */
	private String UrlDescarga = DatosLoginClass.getInstance().getGlobalHostColegio()+"/webservice/procesar-mensajeria/descargamovil";
	private boolean returnCondicionEnlaceAdicional;
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	@SuppressLint("NewApi")
	@Override
	
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri sourceLink = Uri.parse(url);
		String hostColegio=DatosLoginClass.getInstance().getGlobalHostColegio();
		boolean esHostColegio = sourceLink.toString().startsWith(hostColegio);
		boolean esHttps = sourceLink.toString().startsWith("https");
		boolean esVersionSuperior = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		
		// Archivos del host del colegio se descargan con DownloadManager
		if (esHostColegio && validaExtensionDeDescarga(sourceLink.toString())){
			// Removing the host and its slash leaves the relative path: host plus
			// "/adjuntos/tarea.pdf" gives "adjuntos/tarea.pdf", which is sent as the file
			// parameter. Before Honeycomb, https in the endpoint is swapped for http.
			String file = url.replace(hostColegio+"/","");
			String urlDescargaSegunVersion = ((esHttps) && !(esVersionSuperior)) ? UrlDescarga.replace("https","http"):UrlDescarga;
			Uri source = Uri.parse(urlDescargaSegunVersion+"?file="+file);
			String carpetaDeDescarga = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+Environment.DIRECTORY_DOWNLOADS + "/";
			funciones.crearCarpeta(new File(carpetaDeDescarga));
			// The saved name joins the app name, the current milliseconds and the file name, so
			// repeated downloads of the same file get different names.
			StringBuilder nombreArchivoBuilder = new StringBuilder();
				nombreArchivoBuilder.append(activity.getString(R.string.act_text_sieweb));
				nombreArchivoBuilder.append("-");
				nombreArchivoBuilder.append(System.currentTimeMillis());
				nombreArchivoBuilder.append("-");
				nombreArchivoBuilder.append(funciones.getNombreArchivoConExtension(file));
			String nombreArchivo = nombreArchivoBuilder.toString();
			
			DownloadManager.Request request = new DownloadManager.Request(source);
			request.setTitle(nombreArchivo);
			request.setDescription(activity.getString(R.string.act_text_descripcion_descarga));
			// Media scanning and the completion notification are set only from Honeycomb on,
			// following the version check.
			if (esVersionSuperior) {
				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, nombreArchivo);

			DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			manager.enqueue(request);
			return true;
		}else{
			// Every branch returns true. When no app can open the link, the exception is swallowed
			// and the WebView stays on its page.
			if (returnCondicionEnlaceAdicional) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, sourceLink);
					activity.startActivity(intent);
					return true;
				} catch (Exception e) {
					return true;
				}
			} else {
				return true;
			}
		}
	}
	private boolean validaExtensionDeDescarga(String source){
		return funciones.validarExtensionArchivo(source,null);	
	}
}
