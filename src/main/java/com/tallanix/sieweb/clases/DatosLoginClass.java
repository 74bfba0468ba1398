/*
 * An Application subclass that keeps a static reference to itself and serves as the app's store
 * for login and session settings in one private SharedPreferences file. Each setter writes one key
 * and commits; each string getter reads with the 'null' sentinel as default and passes the result
 * through dameValorPreferencias, so callers get '' instead of a missing value, and some getters
 * then put in a default. At startup and on each configuration change it forces the saved language
 * onto the app's resources. Since getSettings goes through the static instance, nothing here works
 * until onCreate has run.
 */
package com.tallanix.sieweb.clases;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate is the only place the static instance is set, so this class has to be the app's
 * declared application class or getInstance stays null.
 */
public class DatosLoginClass extends Application {
	/*
	 * SETEA SI ES QUE EL IDIOMA PARA QUE QUEDE FIJO EN EL USUARIO
	 * 
	 * */
	private Locale locale = null;
	public void onCreate() {
	    super.onCreate();
	    // Has to come before getGlobalIdioma below, because getSettings reaches the preferences
	    // through getInstance, which would still be null otherwise.
	    instance = this;
		// on récupère la Configuration actuelle.
		Configuration config = getBaseContext().getResources().getConfiguration();
		// Never empty, since getGlobalIdioma falls back to 'es'; so the empty check below always
		// passes and, with nothing saved, the app is switched to 'es' whenever the device language
		// differs.
		String lang = getGlobalIdioma();
		// si la Locale n'est pas la bonne.
		if (!lang.equals("") && !config.locale.getLanguage().equals(lang)) {
			// on change la locale de la configuration.
			locale = new Locale(lang);
			// Besides the field read by onConfigurationChanged, the JVM default is also set, so
			// later Locale.getDefault() calls see the chosen language; if the device already
			// matched, the field stays null and no override is kept.
			Locale.setDefault(locale);
			// updateConfiguration applies the new locale to the base context's resources for
			// anything loaded after this point.
			config.locale = locale;
			// on met à jour la configuration.
			getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
		}
	}
	/*
	 * ACTUALIZA EN ON CONFIGURATION CHANGE
	 * 
	 * */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A configuration change brings in the device locale; the saved override is put back only
		// when onCreate created one, otherwise the new configuration is left as given.
		if (this.locale != null){			
				newConfig.locale = this.locale;						
				Locale.setDefault(this.locale);										
				getBaseContext().getResources().updateConfiguration(newConfig,getBaseContext().getResources().getDisplayMetrics());		
		}		
	}
	//var que guarda la instancia
	private static DatosLoginClass instance;
	/**
	 * Instance copy of the sentinel; dameValorPreferencias compares against both this field and
	 * the constant, which hold the same text.
	 */
	private String PREFERENCIAS_NULL_VALOR = Constantes.PREFERENCIAS_NULL_VALOR;
	//retornamos la instancia
	public static DatosLoginClass getInstance() {
	    // Null until onCreate has run.
	    return instance;
	}
	//----------------------------------------------------------------------------
	//METOdO COMuN
	//----------------------------------------------------------------------------
	private SharedPreferences getSettings() {
		// Opens the login preferences file in private mode on each call; every getter and setter
		// here shares this single file.
		return getInstance().getSharedPreferences(Constantes.ARCHIVOLOGIN_PREFERENCIAS, Context.MODE_PRIVATE);		
	}
	//---------------------------------------------------------------------
	//GUARDA y RECEPCIONA LOS DATOS DE LA PREFERENCIAS
	//---------------------------------------------------------------------
	public void setGlobalCodigoColegio(String codigoColegio) {
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(Constantes.PREFERENCIAS_CODIGOCOLEGIO, codigoColegio);
		// commit writes synchronously on the calling thread and returns a success flag, which this
		// and every other setter here ignore.
		editor.commit();
	}
	
	public String getGlobalCodigoColegio() {
		return dameValorPreferencias(getSettings().getString(Constantes.PREFERENCIAS_CODIGOCOLEGIO, PREFERENCIAS_NULL_VALOR));
	}
	
	public void setGlobalSalones(String jsonSalones) {
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(Constantes.PREFERENCIAS_SALONES, jsonSalones);
		editor.commit();
	}
	
	public String getGlobalSalones() {
		return dameValorPreferencias(getSettings().getString(Constantes.PREFERENCIAS_SALONES, PREFERENCIAS_NULL_VALOR));
	}
	
	public void setGlobalIdioma(String idioma) {
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(Constantes.PREFERENCIAS_IDIOMA, idioma);
		editor.commit();
	}
	
	public String getGlobalIdioma() {
		String GlobalIdioma = getSettings().getString(Constantes.PREFERENCIAS_IDIOMA,  PREFERENCIAS_NULL_VALOR);
		String idioma = dameValorPreferencias(GlobalIdioma);		
		// Only an empty mapped value brings in the default; any non-empty stored code is returned
		// unchanged, whether or not it names a real language.
		if(idioma.equals(""))
			idioma = Constantes.IDIOMA_DEFAULT;
		return idioma;
	}
	
	public void setGlobalCarpetaDescargaHostColegio(String globalCarpetaDescargaHostColegio){
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(Constantes.PREFERENCIAS_CARPETADESCARGA_HOSTCOLEGIO, globalCarpetaDescargaHostColegio);
		editor.commit();
	}
	
	public String getUrlGlobalCarpetaDescargaHostColegio(){
		String GlobalCarpetaDescargaHostColegio = getSettings().getString(Constantes.PREFERENCIAS_CARPETADESCARGA_HOSTCOLEGIO,  PREFERENCIAS_NULL_VALOR);
		String carpetaCole = dameValorPreferencias(GlobalCarpetaDescargaHostColegio);
		if(carpetaCole.equals("")){
			carpetaCole = "";
		}else{
			// Removes one trailing slash and adds a leading one: a stored 'descargas/' or
			// 'descargas' both become '/descargas'.
			if(carpetaCole.endsWith("/"))
				carpetaCole = "/"+carpetaCole.substring(0, carpetaCole.length() - 1);
			else
				carpetaCole = "/"+carpetaCole;
		}
		// The stored host is used as it is; with host 'h' and folder 'descargas/' the result is
		// 'h/descargas', with no folder saved it is just 'h', and with neither saved it is ''.
		return getGlobalHostColegio()+carpetaCole;
	}
	
	public void setNumItems(String numItems) {
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(Constantes.PREFERENCIAS_NUMITEMS, numItems);
		editor.commit();
	}
	
	public String getGlobalNumItems() {
		String NumItems = getSettings().getString(Constantes.PREFERENCIAS_NUMITEMS,  PREFERENCIAS_NULL_VALOR);
		String numItems = dameValorPreferencias(NumItems);
		// The default stays a string, matching the type of the stored value.
		if(numItems.equals(""))
			numItems = Constantes.NUMITEMS_DEFAULT; 			
		return numItems;
	}
		
	public void setGlobalAno(String globalAno) {
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(Constantes.PREFERENCIAS_ANO, globalAno);
		editor.commit();
	}
	
	public String getGlobalAno() {
		String GlobalAno = getSettings().getString(Constantes.PREFERENCIAS_ANO,  PREFERENCIAS_NULL_VALOR);
		String ano = dameValorPreferencias(GlobalAno);
		// With no year saved, this falls back to the current calendar year, so the result changes
		// at the turn of the year without any write.
		if(ano.equals(""))
			ano = String.valueOf(Calendar.getInstance(Locale.getDefault()).get(Calendar.YEAR)); 			
		return ano;
	}
	
	public void setGlobalHostColegio(String globalHostColegio) {
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(Constantes.PREFERENCIAS_HOSTCOLEGIO, globalHostColegio);
		editor.commit();
	}
	
	public String getGlobalHostColegio() {
		return dameValorPreferencias(getSettings().getString(Constantes.PREFERENCIAS_HOSTCOLEGIO,  PREFERENCIAS_NULL_VALOR));
	}
	
	public void setGlobalNombreColegio(String globalNombreColegio) {
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(Constantes.PREFERENCIAS_NOMBRECOLEGIO, globalNombreColegio);
		editor.commit();
	}
	
	public String getGlobalNombreColegio() {
		return dameValorPreferencias(getSettings().getString(Constantes.PREFERENCIAS_NOMBRECOLEGIO,  PREFERENCIAS_NULL_VALOR));
	}
		
	public String getGlobalUsuCod() {
		return dameValorPreferencias(getSettings().getString(Constantes.PREFERENCIAS_USUCOD,  PREFERENCIAS_NULL_VALOR));
	}
	
	public void setGlobalUsuCod(String globalUsuCod) {
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(Constantes.PREFERENCIAS_USUCOD, globalUsuCod);
		editor.commit();
	}
	
	public String getGlobalFamCod() {
		return dameValorPreferencias(getSettings().getString(Constantes.PREFERENCIAS_FAMCOD,  PREFERENCIAS_NULL_VALOR));
	}
	
	public void setGlobalFamCod(String globalFamCod) {
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(Constantes.PREFERENCIAS_FAMCOD, globalFamCod);
		editor.commit();
	}
	
	public String getGlobalAluCod() {
		return dameValorPreferencias(getSettings().getString(Constantes.PREFERENCIAS_ALUCOD,  PREFERENCIAS_NULL_VALOR));
	}
	
	public void setGlobalAluCod(String globalAluCod) {
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(Constantes.PREFERENCIAS_ALUCOD, globalAluCod);
		editor.commit();
	}
	
	public String getGlobalUsuNom() {
		return dameValorPreferencias(getSettings().getString(Constantes.PREFERENCIAS_USUNOM,  PREFERENCIAS_NULL_VALOR));
	}
	
	public void setGlobalUsuNom(String globalUsuNom) {
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(Constantes.PREFERENCIAS_USUNOM, globalUsuNom);
		editor.commit();
	}
		
	public String getGlobalTipCod() {
		return dameValorPreferencias(getSettings().getString(Constantes.PREFERENCIAS_TIPCOD,  PREFERENCIAS_NULL_VALOR));
	}
	
	public void setGlobalTipCod(String globalTipCod) {
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(Constantes.PREFERENCIAS_TIPCOD, globalTipCod);
		editor.commit();
	}
		
	public String getGlobalProfCod() {
		return dameValorPreferencias(getSettings().getString(Constantes.PREFERENCIAS_PROFCOD,  PREFERENCIAS_NULL_VALOR));
	}
	
	public void setGlobalProfCod(String globalProfCod) {
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(Constantes.PREFERENCIAS_PROFCOD, globalProfCod);
		editor.commit();
	}
	
	public String getGlobalHijosFamilia() {
		return dameValorPreferencias(getSettings().getString(Constantes.PREFERENCIAS_HIJOSFAM,  PREFERENCIAS_NULL_VALOR));
	}
	
	public void setGlobalHijosFamilia(String globalHijosFamilia) {
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(Constantes.PREFERENCIAS_HIJOSFAM, globalHijosFamilia);
		editor.commit();
	}
	
	public String getGlobalIdRegistroGCM(){
		return dameValorPreferencias(getSettings().getString(Constantes.PREFERENCIAS_IDREGISTROGCM,  PREFERENCIAS_NULL_VALOR));
	}
	
	public void setGlobalIdRegistroGCM(String idRegistroGCM){
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(Constantes.PREFERENCIAS_IDREGISTROGCM, idRegistroGCM);
		editor.commit();
	}
	
	
	public void setGlobalIdRegistroGCM_Antiguo(String idRegistroGCM_Antiguo){
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(Constantes.PREFERENCIAS_IDREGISTROGCM_ANTIGUO, idRegistroGCM_Antiguo);
		editor.commit();
	}
	
	public String getGlobalIdRegistroGCM_Antiguo(){
		return dameValorPreferencias(getSettings().getString(Constantes.PREFERENCIAS_IDREGISTROGCM_ANTIGUO,  PREFERENCIAS_NULL_VALOR));
	}
	
	public void setGlobalRecibirNotificacionesGCM(boolean recibirNotificaciones){
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putBoolean(Constantes.PREFERENCIAS_RECIBIRNOTIFICACIONESGCM, recibirNotificaciones);
		editor.commit();
	}
	
	public boolean getGlobalRecibirNotificacionesGCM(){
		boolean dataRecibirNotificaciones = getSettings().getBoolean(Constantes.PREFERENCIAS_RECIBIRNOTIFICACIONESGCM, false);
		// The stored flag only counts while a registration id is saved; with an empty id this
		// returns false whatever the flag holds, and the flag's own default is false as well.
		return !getGlobalIdRegistroGCM().equals("") ? dataRecibirNotificaciones : false;
	}
	
	
	public void setGlobalOpcionesMenu(String opcionesMenu){
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putString(Constantes.PREFERENCIAS_OPCIONESMENU, opcionesMenu);
		editor.commit();
	}
	
	public String getGlobalOpcionesMenu(){
		return dameValorPreferencias(getSettings().getString(Constantes.PREFERENCIAS_OPCIONESMENU,  PREFERENCIAS_NULL_VALOR));
	}
	
	public void setGlobalRecibirMensajesDeEntrada(boolean recibirNotificaciones){
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putBoolean(Constantes.PREFERENCIAS_RECIBIRNOTIFICACIONESGCM, recibirNotificaciones);
		editor.commit();
	}
	
	public boolean  getGlobalMostrarMensajesDeEntrada(){
		String opcionesMenu = getGlobalOpcionesMenu();
		// An empty value becomes '[]', whose getJSONObject(0) throws, so with nothing saved this
		// method returns true.
		opcionesMenu= opcionesMenu.equals("") ? "[]" : opcionesMenu;
		boolean muestraMensajesDeEntrada = true;
		try {
			JSONArray array = new JSONArray(opcionesMenu);
			 // Only the first array element is read; any JSONException, whether from bad JSON, an
			 // empty array or a missing key, leaves the result at true.
			 JSONObject jsonObject = array.getJSONObject(0); // Obtaiens a JSONObjectByIndex 0 
			 // Looks up key '3', the text of INBOX_MENSAJESPAPELERA, and returns true only when
			 // the value trims to exactly 'S'; for example ' S ' gives true and 's' gives false.
			 String msjbandeja = jsonObject.getString(Constantes.INBOX_MENSAJESPAPELERA); // Pull the data by key from your JSONOBJECT
			 muestraMensajesDeEntrada = msjbandeja.trim().equals("S");
		} catch (JSONException e) {
		}		
		return muestraMensajesDeEntrada;
	}
	
	public boolean getGlobalMostrarTareas(){
		String opcionesMenu = getGlobalOpcionesMenu();
		opcionesMenu= opcionesMenu.equals("") ? "[]" : opcionesMenu;
		boolean muestraTareas = true;
		try {
			JSONArray array = new JSONArray(opcionesMenu);
			 JSONObject jsonObject = array.getJSONObject(0); // Obtaiens a JSONObjectByIndex 0 
			 // Same scheme with key '6': the result is true unless the first object parses and its
			 // value does not trim to 'S'.
			 String agenda = jsonObject.getString("6"); // Pull the data by key from your JSONOBJECT
			 muestraTareas = agenda.trim().equals("S");
		} catch (JSONException e) {
		}		
		return muestraTareas;		
	}	
	
		
		
	//---------------------------------------------------------------------
	//METODO AUXILIAR QUE SIRVE PARA PROTEGER VALORES erroneos
	//---------------------------------------------------------------------
	@SuppressWarnings("unused")
	private String dameValorPreferencias(String valorPreferencias){
		String valorPefe = "";
		// Maps the 'null' default and '' to '' and passes every other string through unchanged, so
		// the literal text 'null' saved by a caller cannot be told apart from no value.
		if(valorPreferencias.equals("") || valorPreferencias.equals(Constantes.PREFERENCIAS_NULL_VALOR) || valorPreferencias== null || valorPreferencias.equals(PREFERENCIAS_NULL_VALOR)){
			valorPefe = "";			
		}else{
			valorPefe = valorPreferencias;
		}
		return valorPefe;
	}	
}
