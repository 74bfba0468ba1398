/*
 * Holds the app's fixed shared values as static final fields in a final class whose private
 * constructor blocks instances: service addresses and paths, intent and bundle keys, HTML
 * wrappers, message folder codes, web-service method names, preference keys and file names,
 * defaults, profile codes and resource letters. DatosLoginClass reads its preference keys, file
 * name, null sentinel and defaults from here, so changing a key's text strands data already saved
 * under the old key.
 */
package com.tallanix.sieweb.clases;

public final class Constantes {
	
	//	CONSTANTES GENERALES:
	
	//===============================================================================
	//	VARIABLES DE ARCHIVOS LOGCAT
	
	public static final  boolean DEPURAR							= false;
	
	
	
	//===============================================================================
	//	VARIABLES DE URL Y PATRONES INTERNOS
	public static final String URL_VISITA_WEB						= "http://vendor.example/";
	/**
	 * Android's URL prefix for files in the app's assets folder; it ends with '/' so an asset name
	 * can be appended directly.
	 */
	public static final String ANDROID_ASSET						= "file:///android_asset/";
	
	/**
	 * The only absolute service address here; the service paths below carry no host and start with
	 * '/', so each needs a host in front before it can be requested.
	 */
	public static final String URL_WEBSERVICE_OBTENER_HOSTCOLEGIO	= "http://schoolservice.example/webservice/servicio-android";
	/**
	 * Same text as DIR_WEBSERVICE_ANDROID on the next line; changing one leaves the other as it
	 * was.
	 */
	public static final String URL_WEBSERVICE_ANDROID				= "/webservice/servicio-android";
	public static final String DIR_WEBSERVICE_ANDROID				= "/webservice/servicio-android";

	/**
	 * The leading '/' lets these paths be appended to a base that has no trailing slash, such as
	 * the value getUrlGlobalCarpetaDescargaHostColegio builds, giving a single separator.
	 */
	public static final String URL_WEBSERVICE_MENSAJERIA			= "/webservice/servicio-mensajeria";
	public static final String URL_WEB_REQUEST_DESCARGASARCHIVO		= "/webservice/procesar-mensajeria/descargamovil";
	public static final String URL_WEB_REQUEST_ENVIARMENSAJE		= "/webservice/procesar-mensajeria/enviar-mensaje";
	/**
	 * Grades page path, under a different first segment than the webservice paths above.
	 */
	public static final String URL_WEB_REQUEST_CALIFICACIONES		= "/movil/calificaciones/mostrar";
	
	/**
	 * Intent extra key whose value is meant to be one of the three action strings that follow.
	 */
	public static final String KEY_INTENT_ACCIONMENSAJE				= "accionmensaje";
	public static final String VALUE_INTENT_ACCIONMENSAJE_NUEVO		= "nuevo";
	public static final String VALUE_INTENT_ACCIONMENSAJE_REENVIAR 	= "reenviar";
	public static final String VALUE_INTENT_ACCIONMENSAJE_RESPUESTA	= "responder";
	
	public static final String KEY_Bundle_inboxMensaje				= "key_inboxMensaje";
	public static final String KEYRESULT_ACT_RES_ELIMINAR_MENSAJE	= "posicionListView";
	public static final String KEY_Bundle_metodoWebService			= "key_metodoWebService";	
	
	public static final String KEY_Bundle_TAG_NAME					= "key_TAG_NAME";     
	
	
	
	//===============================================================================
	//	CONSTANTE GENERAL MENSAJERIA
	
	public static final int		requestCodeMensajeria				= 999;
	/**
	 * Closes the div and the document that HTML_HEAD opens, so the two must wrap the same body
	 * content as a pair.
	 */
	public static final String	HTML_FOOTER							= "</div></body></html>";
	/**
	 * Opens a UTF-8 page with viewport and format-detection meta tags and a relative stylesheet
	 * link, then an open div; css/style.css resolves against whatever base URL the page is loaded
	 * with, for example the asset prefix above.
	 */
	public static final String	HTML_HEAD							= "<!DOCTYPE html><html lang=\"es\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=2.0  user-scalable=no \"><meta name=\"format-detection\" content=\"telephone=no\"><link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" /></head><body><div id=\"padding_dody\">";
	/**
	 * The charset value matches the meta charset declared in HTML_HEAD.
	 */
	public static final String	HTML_TYPE							= "text/html";
	public static final String	HTML_CHARSET						= "utf-8";
	
	//	INBOX DE LA MENSAJERIA	
	public static final String	MENSAJES_TIPOENVIADOS				= "e";
	/**
	 * One-letter tags that tell sent listings ('e') apart from inbox listings ('b').
	 */
	public static final String	MENSAJES_TIPOBANDEJA				= "b";
	/**
	 * Folder codes kept as strings; the trash code '3' equals idetiq_mover_a_papelera below, while
	 * permanent deletion uses '4', which no folder code here has.
	 */
	public static final String	INBOX_MENSAJESENTRANTES				= "1";
	public static final String	INBOX_MENSAJESPAPELERA				= "3";
	public static final String	INBOX_MENSAJESENVIADOS				= "2";
	
	// VALORES PAPELERA URL METODO ELIMINARMENSAJE DE LA MENSAJERIA
	public static final String  idetiq_mover_a_papelera				= "3";
	public static final String  idetiq_eliminar_definitivamente		= "4";
	
	
	
	//	===============================================================================
	//	CONSTANTES PARA DEFINIR WEBSERVICE
	public static final String WS_login									= "login";
	/**
	 * Method names are case-sensitive strings whose text differs from the constant names, for
	 * example 'registrarGcm' for WS_registrarGCM, so code should use these constants rather than
	 * retyping the names.
	 */
	public static final String WS_registrarGCM							= "registrarGcm";
	public static final String WS_carpetasPapelera						= "carpetasPapelera";
	public static final String WS_eliminarMensaje						= "eliminarMensaje";
	public static final String WS_buscarMensaje							= "buscarMensaje";
	public static final String WS_enviados								= "enviados";
	public static final String WS_misContactos							= "misContactos";
	public static final String WS_mensajedetalle						= "mensajedetalle";
	public static final String WS_misMensajes							= "misMensajes";
	public static final String WS_obtenerHostColegio					= "obtenerHostColegio";	
	public static final String WS_obtenerSalonesyAlumnosPorUsuario		= "obtenerSalonesyAlumnosPorUsuario";
	public static final String WS_obtenerListaTareasPorPerfil			= "obtenerListaTareasPorPerfil";
	public static final String WS_obtenerListaRecursosFamiliaAlumno 	= "obtenerListaRecursosFamiliaAlumno";
	public static final String WS_obtenerListaTareasFamiliaAlumno		= "obtenerListaTareasFamiliaAlumno";
	public static final String WS_obtenerListaRecursosOtros				= "obtenerListaRecursosOtros";
	public static final String WS_obtenerCalificaciones					= "obtenerCalificaciones";
	
	/**
	 * Marker string for a failed web-service call; being a plain string it has to be compared with
	 * equals, not ==.
	 */
	public static final String RETURN_WEBSERVICE_ERROR					= "error_en_web_service";
	
	
	
	//	===============================================================================
	//	CONSTANTES PREFERENCIAS
	public final static String PREFERENCIAS_PROFCOD					= "preferencias_profcod"; 
	/**
	 * Keys inside the login preferences file; DatosLoginClass reads its string keys with
	 * PREFERENCIAS_NULL_VALOR as the default and turns that into an empty string.
	 */
	public static final String PREFERENCIAS_USUCOD					= "preferencias_usocod";
	public static final String PREFERENCIAS_FAMCOD					= "preferencias_famcod";
	public static final String PREFERENCIAS_ALUCOD					= "preferencias_alucod";	
	public static final String PREFERENCIAS_TIPCOD					= "preferencias_tipcod";
	public static final String PREFERENCIAS_USUNOM					= "preferencias_usunom";
	public static final String PREFERENCIAS_HIJOSFAM				= "preferencias_hijosfam";
	public static final String PREFERENCIAS_CODIGOCOLEGIO			= "preferencias_codigocolegio";
	public static final String PREFERENCIAS_NOMBRECOLEGIO			= "preferencias_nombecolegio";	
	public static final String PREFERENCIAS_HOSTCOLEGIO				= "preferencias_hostcole";
	public static final String PREFERENCIAS_CARPETADESCARGA_HOSTCOLEGIO = "preferencias_carpetadescarga_hostcole";
	public static final String PREFERENCIAS_IDIOMA					= "preferencias_idioma";
	public static final String PREFERENCIAS_NUMITEMS				= "preferencias_numitems";
	public static final String PREFERENCIAS_ANO						= "preferencias_ano";
	public static final String PREFERENCIAS_NOTIFICACIONES			= "preferencias_notificaciones";
	public static final String PREFERENCIAS_OPCIONESMENU			= "preferencias_opcionesmenu";
	public static final String PREFERENCIAS_IDREGISTROGCM			= "preferencias_idRegistroGCM";
	public static final String PREFERENCIAS_IDREGISTROGCM_ANTIGUO	= "preferencias_idRegistroGCM_Antiguo";
	/**
	 * Saved as a boolean, unlike the string keys around it, so reading it with getString would
	 * throw a ClassCastException.
	 */
	public static final String PREFERENCIAS_RECIBIRNOTIFICACIONESGCM = "preferencias_recibirnotificacionesGCM";
	/**
	 * Default passed to getString in DatosLoginClass, which treats it and '' alike as no value, so
	 * the literal text 'null' saved by a caller also reads back as empty.
	 */
	public final static String PREFERENCIAS_NULL_VALOR				= "null";	
	public final static String PREFERENCIAS_SALONES					= "preferencias_salones";
	public final static String PREFERENCIAS_ALUMNOSDESALONES		= "contactosmensajeria_preferencias";
	public final static String PREFERENCIAS_CONTACTOSMENSAJERIA		= "preferencias_contactosmensajeria";
	
	//	CONSTANTES ARCHIVOS PREFERENCIAS
	public final static String ARCHIVOLOGIN_PREFERENCIAS			= "archivoPreferenciasLogin";
	/**
	 * Further preference file names; of the three, DatosLoginClass opens only
	 * ARCHIVOLOGIN_PREFERENCIAS.
	 */
	public final static String ARCHIVOALUMNOSDESALONES_PREFERENCIAS			= "archivoPreferenciasAlumnosDeSalones";
	public final static String ARCHIVOCONTACTOSMENSAJERIA_PREFERENCIAS			= "archivoPreferenciasContactosMensajeria";
	
	
	
	//	VALOR POR DEFECTO
	public static final String IDIOMA_DEFAULT = "es";
	/**
	 * Fallbacks used when the stored value is empty: getGlobalIdioma returns IDIOMA_DEFAULT and
	 * getGlobalNumItems returns this count, kept as a string like the stored value.
	 */
	public static final String NUMITEMS_DEFAULT = "20";
	
	//	ESTADOFAMILIA_VIGENTE
	public static final String ESTADOVIGENTE = "V";
	
	
	//	PERFILES
	public static final String CFAMILIA = "004";
	/**
	 * Profile codes are zero-padded strings, so they only match by string comparison; '004' and
	 * '4' are different values.
	 */
	public static final String CALUMNO = "005";
	
	
	
	//	CONSTANTES RECURSOS
	
	public static final String RECURSO_CIRCULARES		= "C";
	/**
	 * Single-letter resource type codes, all distinct, compared as strings.
	 */
	public static final String RECURSO_ENLACESDEINTERES	= "E";
	public static final String RECURSO_MENSAJES			= "M";
	public static final String RECURSO_MATERIALDIDACTICO	= "D";	
	public static final String RECURSO_RESPUESTA_TAREA	= "R";
	public static final String RECURSO_TAREA			= "T";
	
	
	
	
	//	CONSTRUCTOR PRIVADO
	private Constantes() { 
	
	}
}
