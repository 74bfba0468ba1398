/*
 * Groups helpers used across the app: reading the app version, checking Google Play services and
 * network state, showing toasts and alert dialogs, parsing JSON without throwing, testing for
 * empty values, and handling attachment paths, names, extensions, sizes and download URLs. The
 * methods keep no state of their own and work only on their arguments, the app resources or the
 * login data read from DatosLoginClass, so they can be called in any order. The URL and user-type
 * helpers need that login data to be filled in first.
 */
package com.tallanix.sieweb.clases;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tallanix.sieweb.R;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Funciones {
	private static final String TAG_NAME = "Funciones";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Reads versionName from the package manager for this app's own package; if the lookup fails,
	 * the default "1.0" is returned.
	 */
	public String versionAplicacion(Activity activity){
		String version="1.0";
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}
	/**
	 * Returns true only when Play services report SUCCESS and false for any other code. A
	 * resolution dialog is shown first only when the error is one the user can fix and the caller
	 * passed true for verMensajeCheckPlayServices.
	 */
	public boolean checkPlayServices(Activity activity, boolean verMensajeCheckPlayServices) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode) && verMensajeCheckPlayServices) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				return false;
			}
			return false;
		}
		return true;
	}

	public void finalizarProcesos() {
		// finaliza el proceso App
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	public void muestraMensajeErrorWebService(Activity activity) {
		Toast.makeText(activity, activity.getString(R.string.act_text_error_webservice), Toast.LENGTH_LONG).show();
	}
	public void muestraMensajeCancelarWebService(Activity activity) {
		Toast.makeText(activity, activity.getString(R.string.act_text_cancelar_webservice), Toast.LENGTH_LONG).show();
	}
	/**
	 * Parses the text into a JSONObject. On malformed JSON the exception is swallowed and an empty
	 * object is returned, so callers can test the result with esVacioJsonObject instead of
	 * catching.
	 */
	public JSONObject dameJsonObject(String cadenaJson) {
		JSONObject jdata = new JSONObject();
		try {
			jdata = new JSONObject(cadenaJson);
		} catch (JSONException e) {
		}
		return jdata;
	}

	/**
	 * True when the logged-in user's type code equals either Constantes.CALUMNO or
	 * Constantes.CFAMILIA.
	 */
	public boolean esTipCodFamiliaAlumno() {
		String tipCod = DatosLoginClass.getInstance().getGlobalTipCod();
		return tipCod.equals(Constantes.CALUMNO) || tipCod.equals(Constantes.CFAMILIA);
	}

	/**
	 * Walks every network the ConnectivityManager reports and returns true if at least one is
	 * CONNECTED; with no networks listed the result stays false.
	 */
	public  final boolean verificarConexionInternetSinAlerta(Context ctx) {
		boolean bConectado = false;
		ConnectivityManager connect = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] redes = connect.getAllNetworkInfo();
		// Verify all connection
		for (int i = 0; i < redes.length; i++) {
			// Verify if Internet is connected
			if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
				bConectado = true;
			}
		}//Fin for
		return bConectado;
	}
	
	/**
	 * Runs the same check as verificarConexionInternetSinAlerta and, when offline, also shows an
	 * alert whose accept button just closes it. ctx must be able to show a dialog, such as an
	 * Activity.
	 */
	public  final boolean verificarConexionInternet(Context ctx) {
		boolean bConectado = verificarConexionInternetSinAlerta(ctx);
		if (!bConectado) {
			AlertDialog.Builder ab = new AlertDialog.Builder(ctx);
			ab.setTitle(ctx.getString(R.string.act_text_titulo_alerta))
			.setMessage(ctx.getString(R.string.act_text_comprueba_tu_conexion_a_internet))
			.setPositiveButton(ctx.getString(R.string.act_text_btn_aceptar), null).show();
		}
		return bConectado;
	}
	public  void muestraAlertaWarning(Context ctx, String mensajeAlerta) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
		alertDialogBuilder.setTitle(ctx.getString(R.string.act_text_titulo_alerta))
		.setMessage(mensajeAlerta)
		.setIcon(R.drawable.ic_warning)
		.setPositiveButton(ctx.getString(R.string.act_text_btn_aceptar), null).show();
	}
	public  void muestraAlertaError(Context ctx, String mensajeAlerta) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
		alertDialogBuilder.setTitle(ctx.getString(R.string.act_text_titulo_alerta))
		.setMessage(mensajeAlerta)
		.setIcon(R.drawable.ic_error)
		.setPositiveButton(ctx.getString(R.string.act_text_btn_aceptar), null).show();
	}

	/**
	 * Resolves a content Uri to a file path through FileUtils; any exception is swallowed and the
	 * empty string is returned.
	 */
	public String getRutaArchivo(Context context, Uri contentUri){
		String path = "";
		try {
			path = FileUtils.getPath(context, contentUri);
		} catch (Exception e) {

		}
		return path;
	}
	/**
	 * True only if Integer.parseInt accepts the text: an optional sign and decimal digits within
	 * int range. "12.5" and "3000000000" give false, and null gives false because parseInt throws
	 * NumberFormatException for it.
	 */
	public boolean isNumeric(String cadena){
		boolean resultado;
		try {
			Integer.parseInt(cadena);
			resultado = true;
		} catch (NumberFormatException excepcion) {
			resultado = false;
		}
		return resultado;
	}
	/**
	 * Keeps the text after the last slash, so "adjuntos/tarea.pdf" gives "tarea.pdf". With no
	 * slash, lastIndexOf returns -1 and the whole string comes back.
	 */
	public String getNombreArchivoConExtension(String rutaArchivo){
		int lastIndex = rutaArchivo.lastIndexOf("/");
		return rutaArchivo.substring(lastIndex + 1);
	}
	public String getExtensionArchivo(String rutaArchivo){
		String extension_Archivo="";
		int lastIndex = rutaArchivo.lastIndexOf(".");
		// Requiring an index above 0 means a name with no dot, or whose only dot is the first
		// character, yields an empty extension; "informe.pdf" gives "pdf".
		if(lastIndex > 0)
			extension_Archivo = rutaArchivo.substring(lastIndex + 1);
		return extension_Archivo;
	}
	
	/**
	 * Picks the largest unit the byte count reaches, dividing by 1024 per step, and formats with
	 * at most two decimals in the default locale. For example, 1536 bytes gives "1.5 Kb" and
	 * 5242880 gives "5 Mb".
	 */
	public String getTamanoFileUnidMed(File RutaArchivoFile){
		DecimalFormat dec = new DecimalFormat("####.##");
		float tamanoFileok, tamanoFile;
		tamanoFile = RutaArchivoFile.length();
		String unidadMed="";
		if ( tamanoFile >= 1024 * 1024 * 1024) {
            tamanoFileok = tamanoFile / (1024 * 1024 * 1024);
            unidadMed = " Gb";
        }
		else if ( tamanoFile >= 1024 * 1024) {
            tamanoFileok = tamanoFile / (1024 * 1024);
            unidadMed = " Mb";
        }
		else if ( tamanoFile >= 1024) {
			tamanoFileok = tamanoFile / 1024;
			unidadMed = " Kb";
        }
        else{
        	tamanoFileok = tamanoFile;
        	unidadMed = " Bytes";
        }
		return dec.format(tamanoFileok) + unidadMed;
	}
	public boolean validarTamanoFile(File RutaArchivoFile){
		boolean tamano_valido=false;
		long tamanoFile, tamano_maximo;
		tamanoFile = RutaArchivoFile.length();
		// The limit is 3145728 bytes, and a file of exactly that size still passes.
		tamano_maximo = 3*1024*1024;//3Mb
		if ( tamanoFile <= tamano_maximo)
			tamano_valido = true;
		return tamano_valido; 
	}
	
	public boolean existeArchivo(File file){
		return file.exists();
	}
	public boolean existeCarpeta(File carpeta){
		return carpeta.exists();
	}
	public void crearCarpeta(File carpeta){
		// mkdir creates only the last folder level, so the parent folders must already exist.
		if(!existeCarpeta(carpeta)) carpeta.mkdir();		
	}
	
	@SuppressLint("DefaultLocale")
	public boolean validarExtensionArchivo(String nombreArchivo, String[] extensiones){
		// A null list falls back to this default set of document, archive and image extensions.
		if(extensiones==null) extensiones=new String[]{"doc","docx","ppt","pptx","pps","xls","xlsx","zip","rar","pdf","txt","jpg","jpeg","gif","png","swf"};
		// Takes the lowercased text after the last dot, so "Tarea.PDF" matches "pdf". With no dot,
		// the whole lowercased name is compared, and the match must be exact.
		String extNombreAdjuntoWeb = nombreArchivo.toLowerCase().substring(nombreArchivo.lastIndexOf('.') + 1) ;
		List<String> listafiltro = Arrays.asList(extensiones);
		return listafiltro.contains(extNombreAdjuntoWeb);
	}
	public String urlDescarga(String rutaarchivo){
		//Organiza URL con su HOST Colegio
		String archivo="";
		// Adds a leading slash when missing so that host and path join with one slash:
		// "adjuntos/a.pdf" becomes the download host plus "/adjuntos/a.pdf".
		if(!rutaarchivo.trim().startsWith("/")) archivo = "/"+rutaarchivo;
		else archivo = rutaarchivo;
		return DatosLoginClass.getInstance().getUrlGlobalCarpetaDescargaHostColegio()+archivo;
	}
	public boolean esVacioString(String valorString){
		boolean esVacio;
		String value = valorString == null ? null : valorString.trim();
		// After trimming, null, empty and the literal text "null" all count as empty.
		if (value==null || value.equals("") || value.equals("null")) esVacio = true;
		else esVacio = false;
		return esVacio;
	}
	public boolean esVacioJsonObject(JSONObject valorJsonObject){
		boolean esVacio;
		if (valorJsonObject==null || valorJsonObject.length() == 0) esVacio = true;
		else esVacio = false;
		return esVacio;
	}
	public boolean esVacioJsonArray(JSONArray valorJsonArray){
		boolean esVacio;
		if (valorJsonArray==null || valorJsonArray.length() == 0) esVacio = true;
		else esVacio = false;
		return esVacio;
	}
	public boolean esVacioArray(String[] valorArray){
		boolean esVacio;
		if (valorArray==null || valorArray.length == 0) esVacio = true;
		else esVacio = false;
		return esVacio;
	}
				
	public static void orientacionPantallaConfig(Activity activity) {
		boolean xlarge = ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	}
}
