/*
 * Composes and sends a message. It reads an action from the launching intent, and for a reply or
 * forward it prefills the subject, the original HTML body and the forwarded attachment names from
 * the extras. To and Cc contacts come from a separate contact picker activity, and up to three
 * files come from the system content picker. Both pickers return through onActivityResult, which
 * routes by request code. Each contact add or remove updates the row list, the count label and the
 * descriptive text view together. On send, the body, comma-joined ids, subject and files go to an
 * EnviarMensajeTask, whose callback closes the screen only when the server answers "1".
 */
package com.tallanix.sieweb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallanix.sieweb.ajax_webservice.EnviarMensajeTask;
import com.tallanix.sieweb.clases.Funciones;
import com.tallanix.sieweb.contactos_mensajeria.ExplorarContactosMensajeria;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class MensajeEnviar extends ActionBarActivity {
	/**
	 * Created once in onCreate. Its funcionOnPostExecute override decides what the screen does
	 * after a send attempt.
	 */
	private EnviarMensajeTask _enviarMensajeTask;
	private String mensajeRespuesta; 
	private static final Funciones _funciones = new Funciones();
	private ActionBar actionBar;
	private LinearLayout linearLayoutContactosPara;
	private LinearLayout linearLayoutContactosConCopia;

	private EditText txtMensajeAsunto;
	private EditText txtMensajeRespuesta;
	private TextView txtAgregarContacto;
	private TextView txtAgregarContactoConCopia;
	private CheckBox checkBoxMensajeDetalleEnviar;
	private TextView txtMensajeTextoDescriptivo;
	private String mensajede = "";
	private String mensajeasunto = "";
	/**
	 * Set only for reply or forward. For a reply it becomes the id of the pre-added To contact.
	 */
	private String codenv = "";
	/**
	 * Three attachment slots, where null means free. openFolder refuses a new file while all three
	 * are non-null, and onActivityResultArchivoAdjunto fills the first null slot.
	 */
	private File fileAdjunto1 = null;
	private File fileAdjunto2 = null;
	private File fileAdjunto3 = null;
	private String gethtmlMensajeDetalle = "";
	private String gethtmlMensajeDetalleArchivosAdjuntos = "";
	/**
	 * Names of the original message's attachments. They are replaced from the extras only for
	 * reply or forward, and a non-empty list becomes the reenv_adj argument on send.
	 */
	private ArrayList<String> getarrayListMensajeDetalleArchivosadjuntos = new ArrayList<String>();
	private String ACCION;

	private static final String tipoContactoPara = "tipoContactoPara";
	private static final String tipoContactoParaConCopia = "tipoContactoParaConCopia";

	/**
	 * Request codes that onActivityResult compares to tell contact results from attachment
	 * results, so the two values must differ.
	 */
	private final int requestCodeContactos = 55;
	private final int requestCodeArchivoAdjunto = 11;
	/**
	 * Set by ExplorarContactos just before the picker is launched, and read when its result
	 * arrives to decide which list receives the contacts.
	 */
	private String tipoContactoResult = "";
	private static final String TAG_NAME = "MensajeEnviar";
	/**
	 * Keyed by contact id, so an id already in this list is reported instead of added again.
	 * Insertion order is kept, and it is the order the ids are sent in.
	 */
	private Map<String, String> mapContactosSeleccionados = new LinkedHashMap<String, String>();
	private Map<String, String> mapContactosSeleccionadosConCopia = new LinkedHashMap<String, String>();
	/**
	 * Descriptive text per contact id, filled from both the To and Cc lists. It feeds both the
	 * on-screen text and the paragraphs placed at the top of the sent body.
	 */
	private Map<String, String> mapTextoDescriptivo = new LinkedHashMap<String, String>();
	//Obtener valor del boton agregar contacto
	private String getTextAgregarContacto = "";
	private String getTextAgregarContactoConCopia = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before setContentView so the layout is inflated under the chosen orientation.
		Funciones.orientacionPantallaConfig(this); //Orientacion de la pantalla
		setContentView(R.layout.mensajeenviar);
		linearLayoutContactosPara = (LinearLayout) findViewById(R.id.linlaContactosMensajeEnviar);
		linearLayoutContactosConCopia = (LinearLayout) findViewById(R.id.linlaContactosConCopiaMensajeEnviar);
		txtMensajeAsunto = (EditText) findViewById(R.id.txtMensajeEnviarAsunto);
		txtAgregarContacto = (TextView) findViewById(R.id.txtAgregarContacto);
		txtAgregarContacto.setOnClickListener(new ExplorarContactos(tipoContactoPara));
		// Keep the bare label before any count is added. muestraTotalContactosPara rebuilds "label
		// (n)" from it, so counts never stack up, e.g. "label (2)" rather than "label (1) (2)".
		getTextAgregarContacto = (String)txtAgregarContacto.getText();
		txtAgregarContactoConCopia = (TextView) findViewById(R.id.txtAgregarContactoConCopia);
		txtAgregarContactoConCopia.setOnClickListener(new ExplorarContactos(tipoContactoParaConCopia));
		getTextAgregarContactoConCopia = (String)txtAgregarContactoConCopia.getText();
		checkBoxMensajeDetalleEnviar = (CheckBox) findViewById(R.id.checkBoxMensajeDetalleEnviar);
		txtMensajeRespuesta = (EditText) findViewById(R.id.txtMensajeRespuesta);
		txtMensajeTextoDescriptivo = (TextView) findViewById(R.id.txtMensajeTextoDescriptivo);
		
		Bundle bundle = getIntent().getExtras();
		// Only "responder" and "reenviar" trigger prefilling. Any other action leaves the form
		// empty apart from the default labels.
		ACCION = bundle.getString("accionmensaje");
		boolean esResponder = ACCION.equals("responder");
		boolean esReenviar = ACCION.equals("reenviar");
		
		
		if(esResponder || esReenviar){
			//@GET
			codenv = bundle.getString("codenv");
			mensajede = bundle.getString("mensajede");		
			String string_re_ev = "";
			
			if(esResponder){
				setTitle(getString(R.string.activity_mensaje_responder));
				string_re_ev = getString(R.string.act_text_html_re);
				// A reply pre-adds the original sender as a To contact with an empty descriptive
				// text, so the To label already shows a count of 1.
				agregaContacto(codenv, mensajede, tipoContactoPara,"");
			}else if(esReenviar){
				setTitle(getString(R.string.activity_reenviar_mensaje));
				string_re_ev = getString(R.string.act_text_html_rv);
			}
			
			// The localized prefix and the original subject are joined by one space: prefix P and
			// subject S give "P S".
			mensajeasunto =  string_re_ev + " " + bundle.getString("mensajeasunto") ;
			
			gethtmlMensajeDetalle = bundle.getString("htmlMensajeDetalle").trim();
			gethtmlMensajeDetalleArchivosAdjuntos = bundle.getString("htmlMensajeDetalleArchivosAdjuntos").trim();
			getarrayListMensajeDetalleArchivosadjuntos = bundle.getStringArrayList("arrayListMensajeDetalleArchivosadjuntos");
			
			//@SET
			txtMensajeAsunto.setText(mensajeasunto);
			
			final WebView webView = (WebView) findViewById(R.id.webViewMensajeDetalleEnviar);
			final TextView txtMensajeOriginal = (TextView)findViewById(R.id.txtMensajeOriginal);
			
			// The checkbox controls both whether the original header and web view are visible and,
			// at send time, whether the original HTML is appended to the body.
			checkBoxMensajeDetalleEnviar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton view, boolean ischecked) {
					if(ischecked){
						txtMensajeOriginal.setVisibility(View.VISIBLE);
						webView.setVisibility(View.VISIBLE);
					}else{
						txtMensajeOriginal.setVisibility(View.GONE);
						webView.setVisibility(View.GONE);
					}
				}
			});

			// The page is built only when the original body is non-empty, with the attachments
			// block placed before the body.
			if(!_funciones.esVacioString(gethtmlMensajeDetalle)){
				String html =  "<!DOCTYPE html><html lang=\"es\"><head><meta charset=\"utf-8\">" +
						"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=2.0  user-scalable=no \">" +
						"<meta name=\"format-detection\" content=\"telephone=no\">" +
						"<link rel=\"stylesheet\" type=\"text/css\" href=\"css/style.css\" />" +
						"</head>" +
						"<body><div id=\"padding_dody\">" +
						gethtmlMensajeDetalleArchivosAdjuntos +
						gethtmlMensajeDetalle +
						"</div></body></html>";
				
				// The asset base URL lets the relative css/style.css link resolve from the app's
				// assets.
				webView.loadDataWithBaseURL("file:///android_asset/", html , "text/html", "utf-8", null);
				// The checkbox is shown only for replies. For a forward it stays hidden but
				// checked, so the original HTML is always appended when forwarding.
				checkBoxMensajeDetalleEnviar.setVisibility(esResponder ? View.VISIBLE : View.GONE);
				checkBoxMensajeDetalleEnviar.setChecked(true);
				webView.setVisibility(View.VISIBLE);
			}
		}

		
		// INSTANCIAR LAS CLASES @AJAX@  && THREAD
		_enviarMensajeTask = new EnviarMensajeTask(this) {
			@Override
			public void funcionOnPostExecute(String result) {
				// The reply is trimmed before comparing, so "1" with surrounding whitespace still
				// counts as sent. Any other answer only shows a toast and keeps the screen open so
				// the user can retry.
				if(result.trim().equals("1")){
					Toast.makeText(MensajeEnviar.this.getApplicationContext(),MensajeEnviar.this.getString(R.string.act_text_msj_enviado), Toast.LENGTH_LONG).show();
					MensajeEnviar.this.finish();
				}else{
					Toast.makeText(MensajeEnviar.this.getApplicationContext(),MensajeEnviar.this.getString(R.string.act_text_no_se_pudo_enviar_msj), Toast.LENGTH_LONG).show();
				}
			}
		}; 

		
		//Enviar mensaje
		Button btnMensajeResponder = (Button) findViewById(R.id.btnMensajeResponder);
		btnMensajeResponder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation runs before the connectivity check, and nothing is built or sent
				// unless both pass.
				if(validarEnvio()){
					if(_funciones.verificarConexionInternet(MensajeEnviar.this)){
						
						//SUMAMOS Y AGREGAMOS DATOS
						StringBuilder mensajeRespuestaBuilder = new StringBuilder();
						// Body order is: descriptive texts, then the user's text, then, if ticked,
						// an empty paragraph and the original HTML. dameTextoDescriptivo gives
						// each distinct non-empty text as a paragraph, or "" when there are none.
						mensajeRespuestaBuilder.append(dameTextoDescriptivo());
						mensajeRespuestaBuilder.append(txtMensajeRespuesta.getText().toString());
						mensajeRespuestaBuilder.append(checkBoxMensajeDetalleEnviar.isChecked() ? "<p>&nbsp;</p>"+gethtmlMensajeDetalle : "");
						mensajeRespuesta = mensajeRespuestaBuilder.toString();
						
						String contactosPara = dameContactos(tipoContactoPara);
						String contactosParaConCopia = dameContactos(tipoContactoParaConCopia);
						
						String reenv_adj = "";
						
						// ArrayList.toString gives "[a, b]", and cutting the first and last
						// characters leaves "a, b". An empty list leaves reenv_adj as "".
						if(getarrayListMensajeDetalleArchivosadjuntos.size() > 0){
							String dameAdjuntos = getarrayListMensajeDetalleArchivosadjuntos.toString().trim();
							reenv_adj = dameAdjuntos.substring(1, dameAdjuntos.length()-1);						
						}
						
						//EJECUTAR HILO
						_enviarMensajeTask.enviarMensaje(contactosPara,
								contactosParaConCopia, reenv_adj, dameAsunto(), mensajeRespuesta,
								fileAdjunto1, fileAdjunto2, fileAdjunto3);
					
					}
				}

			}
		});
		
		//Fechita contactos cuando sereden elementos
		final Button btnfechitavercontactosPara = (Button)findViewById(R.id.btnMensajeEnviar_fechitavercontactosPara);
		final Button btnfechitavercontactosConCopia = (Button)findViewById(R.id.btnMensajeEnviar_fechitavercontactosConCopia);
		
		
		// Each arrow button folds its own contact list. Hiding the list shows the up arrow, and
		// showing it shows the down arrow.
		btnfechitavercontactosPara.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean esVisible = (linearLayoutContactosPara.getVisibility()==View.VISIBLE);
				
				if(esVisible){
					linearLayoutContactosPara.setVisibility(View.GONE);
					btnfechitavercontactosPara.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.flecha_arriba, 0);
				}else{
					linearLayoutContactosPara.setVisibility(View.VISIBLE);
					btnfechitavercontactosPara.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.flecha_abajo, 0);
				}
				
			}
		});
		
		btnfechitavercontactosConCopia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean esVisible = (linearLayoutContactosConCopia.getVisibility()==View.VISIBLE);
				
				if(esVisible){
					linearLayoutContactosConCopia.setVisibility(View.GONE);
					btnfechitavercontactosConCopia.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.flecha_arriba, 0);
				}else{
					linearLayoutContactosConCopia.setVisibility(View.VISIBLE);
					btnfechitavercontactosConCopia.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.flecha_abajo, 0);
				}
				
			}
		});
		
		// Sets the initial labels to "label (0)", or "label (1)" for To when a reply pre-added the
		// sender.
		muestraTotalContactosPara();
		muestraTotalContactosConCopia();

		//ACTIONBAR
		actionBar = getSupportActionBar();
		// Habilitar el boton home
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Trimmed, so the same value is both validated and sent without surrounding spaces.
	 */
	private String dameAsunto(){
		return txtMensajeAsunto.getText().toString().trim();
	}
	
	//EXPLORAR CONATOCTOS
	private void onActivityResultContactos(int resultCode,Intent data) {
		switch(resultCode){
		case RESULT_OK:
			if(data.hasExtra("dataContactosResult")){
				ArrayList<HashMap<String, String>> dataContactosList = (ArrayList<HashMap<String, String>>)data.getExtras().get("dataContactosResult");
				//MOSTRAR LISTA DE CONTACTOS SELECCIONADOS
				StringBuilder contactosExistentes = new StringBuilder();
				for(int i=0; i<dataContactosList.size();i++){
					String idContacto = dataContactosList.get(i).get("dataIdContacto");
					String nombreContacto = dataContactosList.get(i).get("dataNombreContacto");
					String textoDescriptivo = dataContactosList.get(i).get("dataTextoDescriptivo");
					if(!verificaExisteContacto(idContacto,tipoContactoResult)){
						agregaContacto(idContacto, nombreContacto, tipoContactoResult,textoDescriptivo);
					}else{
						contactosExistentes.append(nombreContacto).append(" - ").append(getString(R.string.act_text_contacto_ya_existe)).append(".").append("\n");
					}
				}
				//alerta
				if(!_funciones.esVacioString(contactosExistentes.toString()))Toast.makeText(this, contactosExistentes.toString(), Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	/**
	 * Inflates one contact row. The delete button captures the id, the row view and the list type,
	 * so a tap removes exactly this row and its map entries.
	 */
	private View layoutContacto(final String idContacto,final String textNombreContacto,final String tipoContacto){
		final View convertView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.adapter_listacontactos_msjenviar, null);
		TextView text_contacto_msjenviar = (TextView)convertView.findViewById(R.id.text_contacto_msjenviar);
		ImageButton btn_contacto_eliminar_msjenviar = (ImageButton)convertView.findViewById(R.id.btn_contacto_eliminar_msjenviar);
		text_contacto_msjenviar.setText(textNombreContacto);
		btn_contacto_eliminar_msjenviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eliminarContacto(idContacto,convertView,tipoContacto);
			}
		});
		
		return convertView;
	}
	
	private void muestraTotalContactosPara(){
		StringBuilder textContactosParaBuilder = new StringBuilder();
		textContactosParaBuilder.append(getTextAgregarContacto).append(" (").append(mapContactosSeleccionados.size()).append(")");
		txtAgregarContacto.setText(textContactosParaBuilder.toString());
	}
	
	private void muestraTotalContactosConCopia(){
		StringBuilder textContactosConCopiaBuilder = new StringBuilder();
		textContactosConCopiaBuilder.append(getTextAgregarContactoConCopia).append(" (").append(mapContactosSeleccionadosConCopia.size()).append(")");
		txtAgregarContactoConCopia.setText(textContactosConCopiaBuilder.toString());
	}
	
	/**
	 * The row, the map entry and the count label are updated in one step so they stay in step. The
	 * descriptive text is then stored under the id whichever list it joined.
	 */
	private void agregaContacto(String idContacto,String nombreContacto,String tipoContacto, String textoDescriptivo){
		if(tipoContacto.equals(tipoContactoPara)){
			linearLayoutContactosPara.addView(layoutContacto(idContacto,nombreContacto,tipoContacto));
			mapContactosSeleccionados.put(idContacto, nombreContacto);
			muestraTotalContactosPara();
		}else{
			linearLayoutContactosConCopia.addView(layoutContacto(idContacto,nombreContacto,tipoContacto));
			mapContactosSeleccionadosConCopia.put(idContacto, nombreContacto);
			muestraTotalContactosConCopia();
		}
		
		
		mapTextoDescriptivo.put(idContacto, textoDescriptivo);
		muestraTextoDescriptivo();
	}
	
	/**
	 * Keeps the first occurrence of each value in its original order: [A, B, A] gives [A, B].
	 */
	private ArrayList<String> removeDuplicates(ArrayList<String> list) {
        ArrayList<String> result = new ArrayList<>();
        HashSet<String> set = new HashSet<>();
        for (String item : list) {
            if (!set.contains(item)) {
                result.add(item);
                set.add(item);
            }
        }
        return result;
    }
	
	/**
	 * Each distinct non-blank text goes after a line break in its own font tag inside a body
	 * wrapper, then Html.fromHtml renders it. With no texts, only the empty body wrapper is
	 * rendered.
	 */
	private void muestraTextoDescriptivo(){
		ArrayList<String> textoValores = removeDuplicates(new ArrayList<String>(mapTextoDescriptivo.values()));
		String textoDescriptivo = "<body>";
		for (int i = 0; i < textoValores.size(); i++) {
			String dameTexto = textoValores.get(i).trim();
			if(!_funciones.esVacioString(dameTexto)){
				textoDescriptivo = textoDescriptivo+"<br/><font>"+dameTexto+"</font>";
			}
		}
		textoDescriptivo = textoDescriptivo+"</body>";
		txtMensajeTextoDescriptivo.setText(Html.fromHtml(textoDescriptivo));
	}
	
	/**
	 * The emptiness check runs on the raw value and the trim on the appended one. For instance,
	 * values [x, x, y] give "<p>x</p><p>y</p>".
	 */
	private String dameTextoDescriptivo(){
		ArrayList<String> textoValores = removeDuplicates(new ArrayList<String>(mapTextoDescriptivo.values()));
		String textoDescriptivo = "";
		for (int i = 0; i < textoValores.size(); i++) {
			if(!_funciones.esVacioString(textoValores.get(i))) textoDescriptivo = textoDescriptivo+"<p>"+textoValores.get(i).trim()+"</p>";
		}
		return textoDescriptivo;
	}
	
	/**
	 * The keys are joined in insertion order with the brackets cut and a comma appended. For
	 * example, ids 12 and 40 give "12, 40,", and an empty list gives "".
	 */
	private String dameContactos(String tipoContacto){
		ArrayList<String> arrayContactos = new ArrayList<String>();
		ArrayList<String> arrayContactosKey;
		if(tipoContacto.equals(tipoContactoPara)){
			arrayContactosKey = new ArrayList<String>(mapContactosSeleccionados.keySet()); 
		}else{
			arrayContactosKey = new ArrayList<String>(mapContactosSeleccionadosConCopia.keySet());
		}
		
		String contactos = "";
		if(arrayContactosKey.size() > 0){
			String dameContactos = arrayContactosKey.toString().trim();
			contactos = dameContactos.substring(1, dameContactos.length()-1)+",";						
		}
		
		return contactos;
	}

	//METODO PARA ELIMINAR CONTACTO
	public void eliminarContacto(String idContacto,View viewEliminar,String tipoContacto){
		if(verificaExisteContacto(idContacto,tipoContacto)){
			if(tipoContacto.equals(tipoContactoPara)){
				mapContactosSeleccionados.remove(idContacto);
				linearLayoutContactosPara.removeView(viewEliminar);			
				muestraTotalContactosPara();
			}else{
				mapContactosSeleccionadosConCopia.remove(idContacto);
				linearLayoutContactosConCopia.removeView(viewEliminar);	
				muestraTotalContactosConCopia();
			}
			
			mapTextoDescriptivo.remove(idContacto);
			muestraTextoDescriptivo();
		}
	}
	
	//METODO PARA VALIDAR BUSQUEDA CONTACTO
	public boolean verificaExisteContacto(String idContacto,String tipoContacto){
		return tipoContacto.equals(tipoContactoPara) ? mapContactosSeleccionados.containsKey(idContacto) : mapContactosSeleccionadosConCopia.containsKey(idContacto);
	}
	
	/**
	 * Cc is optional. The checks run in order, and only the first failing one shows its warning.
	 */
	private boolean validarEnvio(){
		boolean valido = false;
		
		if(mapContactosSeleccionados.size() == 0){
			_funciones.muestraAlertaWarning(this, getString(R.string.act_text_ingrese_destinatario));
		}else if(_funciones.esVacioString(dameAsunto())){
			_funciones.muestraAlertaWarning(this, getString(R.string.act_text_ingrese_asunto_del_msj));
		}else{
			valido = true;
		}
		
		return valido;
	}

	//ABRIR EXPLORADOR DE ARCHIVOS
	@SuppressLint("InlinedApi")
	public void openFolder(){
		// The picker is not opened while all three slots hold a file.
		if(fileAdjunto1 != null && fileAdjunto2 != null && fileAdjunto3 != null){
			_funciones.muestraAlertaWarning(this, getString(R.string.act_text_solo_puede_adjuntar_3_archivos));
		}else{
			try{
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// Any MIME type is accepted here. The extension and size checks in validandoArchivo
				// do the filtering.
				intent.setType("*/*");          
				startActivityForResult(intent, requestCodeArchivoAdjunto);
			}catch (ActivityNotFoundException ex) {
				Toast.makeText(getApplicationContext(),  getString(R.string.act_text_no_hay_aplicaciones_para_adjuntar_archivos), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The checks run in this order: the name is present, the file exists, the extension is
	 * allowed, and the size is within limits. The first failure shows its warning and returns
	 * false.
	 */
	public boolean validandoArchivo(File file, String nombreArchivo){
		boolean valido  = false;
		if(_funciones.esVacioString(nombreArchivo)){
			_funciones.muestraAlertaWarning(this, getString(R.string.act_text_problemas_al_cargar_arhivo));
		}else if(!_funciones.existeArchivo(file)){
			_funciones.muestraAlertaWarning(this, getString(R.string.act_text_el_archivo_no_existe));
		}else if(!_funciones.validarExtensionArchivo(nombreArchivo, null)){
			_funciones.muestraAlertaWarning(this, getString(R.string.act_text_el_archivo_invalido));
		}else if(!_funciones.validarTamanoFile(file)){ //Valida tamano del archivo
			_funciones.muestraAlertaWarning(this, getString(R.string.act_text_el_archivo_debe_ser_menor_a_3mb));
		}else{
			valido = true;
		}
		
		return valido;
	}
	
	/**
	 * The file is built from the path resolved from the Uri. On success the name and size are
	 * shown and the slot row is revealed. On failure null is returned, so the slot stays free.
	 */
	private File dameFileAdjunto(Uri uri,TextView txtArchivoAdjunto,RelativeLayout rl_adjunto){
		String rutaArchivo = _funciones.getRutaArchivo(this, uri);
		String nombreArchivo = _funciones.getNombreArchivoConExtension(rutaArchivo);

		File fileAdjuntoResult = new File(rutaArchivo);
		
		if(validandoArchivo(fileAdjuntoResult,nombreArchivo)){
			String getTamanoFileUnidMed = _funciones.getTamanoFileUnidMed(fileAdjuntoResult);
			txtArchivoAdjunto.setText(nombreArchivo+"\n"+getTamanoFileUnidMed);
			rl_adjunto.setVisibility(View.VISIBLE);
		}else{
			fileAdjuntoResult = null;
		}
		
		return fileAdjuntoResult;
	}
	
	
	/**
	 * The first free slot is filled. Freeing slot 1 and picking again refills slot 1 even while
	 * slots 2 and 3 are used.
	 */
	private void onActivityResultArchivoAdjunto(int resultCode, Intent data) {
		switch(resultCode){
		case RESULT_OK:
			try {
				Uri uri = data.getData();
				if(fileAdjunto1 == null){
					final TextView txtArchivoAdjunto1 = (TextView)findViewById(R.id.txtArchivoAdjunto1);
					final RelativeLayout rl_adjunto1 = (RelativeLayout)findViewById(R.id.rl_adjunto1);
					ImageButton imgBotonElimnarAdjunto1 = (ImageButton)findViewById(R.id.imgBotonElimnarAdjunto1);
					fileAdjunto1 = dameFileAdjunto(uri, txtArchivoAdjunto1,rl_adjunto1);
					// The delete listener is set again on each fill. It hides the row and frees
					// the slot, and that freed slot is what openFolder and this method check.
					imgBotonElimnarAdjunto1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							rl_adjunto1.setVisibility(View.GONE);
							fileAdjunto1 = null;
						}
					});
				}else if(fileAdjunto2 == null){
					final TextView txtArchivoAdjunto2 = (TextView)findViewById(R.id.txtArchivoAdjunto2);
					final RelativeLayout rl_adjunto2 = (RelativeLayout)findViewById(R.id.rl_adjunto2);
					ImageButton imgBotonElimnarAdjunto2 = (ImageButton)findViewById(R.id.imgBotonElimnarAdjunto2);
					fileAdjunto2 = dameFileAdjunto(uri, txtArchivoAdjunto2,rl_adjunto2);
					imgBotonElimnarAdjunto2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							rl_adjunto2.setVisibility(View.GONE);
							fileAdjunto2 = null;
						}
					});		
				}else if(fileAdjunto3 == null){
					final TextView txtArchivoAdjunto3 = (TextView)findViewById(R.id.txtArchivoAdjunto3);
					final RelativeLayout rl_adjunto3 = (RelativeLayout)findViewById(R.id.rl_adjunto3);
					ImageButton imgBotonElimnarAdjunto3 = (ImageButton)findViewById(R.id.imgBotonElimnarAdjunto3);
					fileAdjunto3 = dameFileAdjunto(uri, txtArchivoAdjunto3,rl_adjunto3);
					imgBotonElimnarAdjunto3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							rl_adjunto3.setVisibility(View.GONE);
							fileAdjunto3 = null;
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				_funciones.muestraAlertaWarning(this, getString(R.string.act_text_problemas_al_cargar_arhivo));
			}

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with any other request code are ignored.
		if(requestCode == requestCodeArchivoAdjunto){
			onActivityResultArchivoAdjunto(resultCode, data);
		}else if(requestCode == requestCodeContactos){
			onActivityResultContactos(resultCode, data);
		}

	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_mensaje_enviar,menu);
		return super.onCreateOptionsMenu(menu);
	}	
	
	// Listener del actionbar
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumido = true;
		// Home and back both go through the discard confirmation, and the attach item opens the
		// file picker. Other items are left to the superclass, whose return value is passed on.
		switch (item.getItemId()) {
		case android.R.id.home:
			alertaDescartarMsj();
			break;
		case R.id.menu_mensaje_enviar_adjuntar:
			openFolder();
			break;
		default:
			consumido = super.onOptionsItemSelected(item);
			break;
		}
		return consumido;
	}
	
	@Override
	public void onBackPressed() {
		alertaDescartarMsj();
	}
	
	//Metodo para crear alerta
	private void alertaDescartarMsj(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MensajeEnviar.this);
		alertDialogBuilder.setTitle(getString(R.string.act_text_titulo_alerta))
		.setMessage(getString(R.string.act_text_descartar_mensaje))
		.setNegativeButton(getString(R.string.act_text_btn_cancelar), null)
		.setPositiveButton(getString(R.string.act_text_btn_aceptar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Calls the superclass's onBackPressed, not this override, so confirming closes
				// the screen instead of reopening the dialog.
				MensajeEnviar.super.onBackPressed();
			}
		})
		.show();
	}
	
	
	/**
	 * One instance per add label, carrying the list type. On click it records the type in
	 * tipoContactoResult and then launches the contact picker under requestCodeContactos.
	 */
	private class ExplorarContactos implements View.OnClickListener{
		String tipoContacto = "";
		public ExplorarContactos(String tipoContacto){
			this.tipoContacto = tipoContacto;
		}
		@Override
		public void onClick(View v) {
			Intent contactos = new Intent(MensajeEnviar.this, ExplorarContactosMensajeria.class);
			tipoContactoResult = tipoContacto;
			startActivityForResult(contactos, requestCodeContactos);
		}
	}
}
