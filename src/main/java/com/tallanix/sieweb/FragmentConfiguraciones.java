/*
 * Builds the settings list from a fixed sequence of ModelConfiguraciones rows and handles taps by
 * each row's id, not its position, because the notification row and the salons row are added only
 * under conditions. Year, language and notification choices live in the DatosLoginClass singleton,
 * and local copies are read once when the fragment instance is created. Tapping a row opens a
 * single-choice dialog, toggles or registers notifications, starts a reload web service with a
 * success toast, or opens the web page in an external viewer. A year change also reloads the
 * initial data, and a language change is followed by finalizarProcesos.
 */
package com.tallanix.sieweb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tallanix.sieweb.adapter_model.AdapterConfiguraciones;
import com.tallanix.sieweb.adapter_model.ModelConfiguraciones;
import com.tallanix.sieweb.ajax_webservice.CargaDatosInicialesWS;
import com.tallanix.sieweb.ajax_webservice.CargaSalonesyAlumnosPorUsuario;
import com.tallanix.sieweb.clases.DatosLoginClass;
import com.tallanix.sieweb.clases.Funciones;
import com.tallanix.sieweb.contactos_mensajeria.CargaContactosMensajeriaWebservice;
import com.tallanix.sieweb.notificaciones.RegistrarGcmWebService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class FragmentConfiguraciones extends Fragment {
	private static final Funciones _funciones = new  Funciones();
	private ListView listViewConfiguraciones;
	private View rootView;
	private static final String TAG_NAME = "FragmentConfiguracion";
	/**
	 * Rows shown by the list; the click handler indexes this list by position, so it must stay in
	 * the same order as the adapter's data.
	 */
	private ArrayList<ModelConfiguraciones> _modelConfiguraciones = new ArrayList<ModelConfiguraciones>();
	private AdapterConfiguraciones adapter;
	/**
	 * These values are read from DatosLoginClass when the instance is created, not on each
	 * onCreateView; the dialogs update globalAno and globalIdioma themselves when the user changes
	 * them.
	 */
	private String globalAno = DatosLoginClass.getInstance().getGlobalAno();
	/**
	 * Pending choice inside the year dialog; it is reset to empty each time the dialog opens, so
	 * accepting without picking changes nothing.
	 */
	private String tmpGlobalAno  = "";
	private String globalIdioma = DatosLoginClass.getInstance().getGlobalIdioma();
	/**
	 * Pending choice inside the language dialog, reset to empty on each opening in the same way.
	 */
	private String tmpGlobalIdioma  = "";
	/**
	 * Decides whether the notifications row exists, which shifts the position of every later row
	 * by one.
	 */
	private boolean muestraMsjDeEntrada = DatosLoginClass.getInstance().getGlobalMostrarMensajesDeEntrada();
	
	/**
	 * Drawables used as row icons: index 0 for the rows that open a dialog, 1 for the web row and
	 * 2 for the reload rows.
	 */
	private int[] iconos = new int[]{
			R.drawable.ic_expandir,
			R.drawable.enlaces_tab,
			R.drawable.actualizar};
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_configuracion, container, false);
		String version = _funciones.versionAplicacion(getActivity());
		listViewConfiguraciones = (ListView) rootView.findViewById(R.id.listViewConfiguraciones);
		
		// A recreated view keeps this instance, so the rows are built again from an empty list.
		_modelConfiguraciones.clear();
		// Rows built with tipo 0 (ids 0, 4 and 7) have no subtitle and are ignored by the click
		// handler; the rows with tipo 1 are the clickable ones.
		_modelConfiguraciones.add(new ModelConfiguraciones(0, getString(R.string.act_text_general), "", 0, -1, false));
		
		if(muestraMsjDeEntrada){
			// The checkbox starts from the stored notification preference.
			_modelConfiguraciones.add(new ModelConfiguraciones(1,getString(R.string.act_text_notificaciones), getString(R.string.act_text_informar_mensajes_nuevos),1,-1,estadoRecibirNotificaciones()));
		}
		
		_modelConfiguraciones.add(new ModelConfiguraciones(2, getString(R.string.act_text_seleccionar_idioma), getString(R.string.act_text_requiere_salir),1,iconos[0],false));
		// The year row shows the current year as its subtitle; muestraDialogAno rewrites it at
		// this row's position when the year changes.
		_modelConfiguraciones.add(new ModelConfiguraciones(3, getString(R.string.act_text_seleccionar_ano_vigente),globalAno, 1,iconos[0], false));
		_modelConfiguraciones.add(new ModelConfiguraciones(4, getString(R.string.act_text_actualizar_datos), "", 0,-1, false));
		_modelConfiguraciones.add(new ModelConfiguraciones(5, getString(R.string.act_text_actualizar_contactos), getString(R.string.act_text_actualizar_contactos_mensajeria),1,iconos[2], false));
		
		//verifica el tipo de usuario para cargar esta opcion
		if(!_funciones.esTipCodFamiliaAlumno()){
			// Skipped when esTipCodFamiliaAlumno holds, so the id 6 case below can be reached only
			// by other user types.
			_modelConfiguraciones.add(new ModelConfiguraciones(6, getString(R.string.act_text_actualizar_salones_y_alumnos), getString(R.string.act_text_actualizar_salones_y_alumnos_asignados),1,iconos[2], false));	
		}
		
		_modelConfiguraciones.add(new ModelConfiguraciones(7, getString(R.string.act_text_acerca_de), "", 0,-1, false));
		_modelConfiguraciones.add(new ModelConfiguraciones(8, getString(R.string.act_text_sieweb), getString(R.string.act_text_visita_nuestra_web),1,iconos[1], false));
		// Its subtitle joins the version label with the value returned by versionAplicacion.
		_modelConfiguraciones.add(new ModelConfiguraciones(9, getString(R.string.act_text_version_de_la_aplicacion),getString(R.string.act_text_version)+": "+version,1,-2, false));
		
		adapter = new AdapterConfiguraciones(getActivity(), _modelConfiguraciones);
		listViewConfiguraciones.setAdapter(adapter);
		
		listViewConfiguraciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> miadapter, View view, final int posicion, long arg) {
				ModelConfiguraciones configuraciones = _modelConfiguraciones.get(posicion);
				if(configuraciones.getTipo() > 0){
					
					 int id = configuraciones.getId();
					 // Switching on id keeps each action tied to its row even though optional rows
					 // change positions; ids without a case, such as 9, do nothing.
					 switch (id){
					 	case 1:
					 		// An existing registration id means only the local preference flips;
					 		// the checkbox is then refreshed with the value read back after
					 		// setting it.
					 		if(!DatosLoginClass.getInstance().getGlobalIdRegistroGCM().equals("")){
					 			DatosLoginClass.getInstance().setGlobalRecibirNotificacionesGCM(!estadoRecibirNotificaciones());
					 			adapter.actualizarChecked(posicion, estadoRecibirNotificaciones());
					 		}
					 		else{//registra en gcm
					 			if(_funciones.verificarConexionInternet(getActivity())){
					 				// Without an id the device is registered first, and only a
					 				// trimmed reply of "1" checks the row; any other reply shows
					 				// the failure toast instead.
					 				RegistrarGcmWebService _registrarGcmWebService = new RegistrarGcmWebService(true, getActivity()) {
					            		public void funcionOnPostExecute(String result) {
					            			if(result.trim().equals("1")){
					            				adapter.actualizarChecked(posicion, true);
					            				Toast.makeText(getActivity(), getActivity().getString(R.string.act_text_registro_gcm_correcto), Toast.LENGTH_LONG).show();
					            			}
					            			else{
					            				Toast.makeText(getActivity(), getActivity().getString(R.string.act_text_no_se_pudo_registar_gcm), Toast.LENGTH_LONG).show();
					            			}
					                    }
					            	};
					            	_registrarGcmWebService.ejecutaWS();
					 			}
					 		}
						break;
						
						case 2:
							muestraDialogSeleccionIdioma();
						break;
						
						case 3:
							muestraDialogAno(posicion);
						break;
						
						case 5:
							actualizarContactosMensajeria();
						break;
						
						case 6:
							actualizarSalonesyAlumnos();//actualiza salones y alumnos
						break;
						
						case 8:
							
							String url = "http://school-vendor.example/";
							// ACTION_VIEW with the site address lets the system choose an app that
							// can open the page.
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							startActivity(i);
							
						break;
						default:
					 }
				}
			}
		});
		return rootView;
	}
	
	//actualizar contatos mansajeria ventana mensajearia
	private void actualizarContactosMensajeria(){
		// Starts only when the connectivity check passes; the anonymous subclass overrides
		// funcionOnPostExecute to show the success toast, and ejecutaWS starts the service.
		if(_funciones.verificarConexionInternet(getActivity())){
			CargaContactosMensajeriaWebservice  _cargaContactosMensajeriaWebservice = new CargaContactosMensajeriaWebservice(true,getActivity()) {
            	public void funcionOnPostExecute() {
            		Toast.makeText(getActivity(), getActivity().getString(R.string.act_text_carga_de_datos_exitosa), Toast.LENGTH_LONG).show();
                }
        	};
        	_cargaContactosMensajeriaWebservice.ejecutaWS();
		}
	}
	//actualizar salones y alumnado
	private void actualizarSalonesyAlumnos(){
		// Same pattern, reloading the salons and students assigned to the user; it is reached only
		// from row id 6.
		if(_funciones.verificarConexionInternet(getActivity())){
			CargaSalonesyAlumnosPorUsuario  _cargaSalonesyAlumnosPorUsuario = new CargaSalonesyAlumnosPorUsuario(true,getActivity()) {
            	public void funcionOnPostExecute() {
            		Toast.makeText(getActivity(), getActivity().getString(R.string.act_text_carga_de_datos_exitosa), Toast.LENGTH_LONG).show();
                }
        	};
        	_cargaSalonesyAlumnosPorUsuario.ejecutaWS();
		}
	}
	
	
	private boolean estadoRecibirNotificaciones(){
		// Reads the flag fresh from the singleton each time, so the toggle in case 1 sees the
		// value it has just written.
		return DatosLoginClass.getInstance().getGlobalRecibirNotificacionesGCM();
	}
	
	@SuppressWarnings("deprecation")
	private void muestraDialogAno(final int posicion){
		AlertDialog.Builder builder;
		// The year list runs from the current year down to 2006, because the loop stops before
		// anoFin; if the current year is Y there are Y minus 2005 entries.
		int anoActual = Calendar.getInstance(Locale.getDefault()).get(Calendar.YEAR);
		int anoInicio = anoActual;
		int anoFin = 2005;
		// LinkedHashMap keeps insertion order, so the item shown at index n has the key
		// opcionesKey.get(n).
		Map<String, String> mapOpciones = new LinkedHashMap<String,String>();
		tmpGlobalAno = "";
		
		for(int _ano=anoInicio;_ano>anoFin;_ano--){
			mapOpciones.put(String.valueOf(_ano), String.valueOf(_ano));
		}
		
		final ArrayList<String> opcionesKey = new ArrayList<String>(mapOpciones.keySet());
		
		CharSequence[] items = mapOpciones.values().toArray(new String[mapOpciones.size()]);
		
		// If globalAno is not among the listed years, the first entry, the current year, is
		// preselected.
		int checked = 0;
		//verifica si la clave existe
		if(opcionesKey.contains(globalAno)){
			checked = opcionesKey.indexOf(globalAno);
		}
		
		
		builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.act_text_selecione_ano));
		builder.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int index) {
				// Only records the pick; nothing is applied until the positive button is pressed.
				tmpGlobalAno = opcionesKey.get(index);
			}
		});
		
		// Add the buttons
		builder.setPositiveButton(getString(R.string.act_text_btn_aceptar), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        		// Applied only when the pending value is a listed year that differs from
		        		// the current one; a still-empty tmpGlobalAno or the same year leaves
		        		// everything untouched.
		        		if(opcionesKey.contains(tmpGlobalAno) && (!tmpGlobalAno.equals(globalAno))){
		        			globalAno = tmpGlobalAno;
		        			DatosLoginClass.getInstance().setGlobalAno(globalAno);
		        			// posicion is the year row's position passed in from the click, so
		        			// this subtitle update and the list redraw show the new year.
		        			_modelConfiguraciones.get(posicion).setSubTitulo(globalAno); //actualizar ano
		            		adapter.notifyDataSetChanged();
		            		
		            		//recarga los datos iniciales para el nuevo ano
		            		CargaDatosInicialesWS  cargaDatosIniciales = new CargaDatosInicialesWS(getActivity());
		            		cargaDatosIniciales.ejecutarCargaInicial();
		        		}
		            }
		       });
		builder.setNegativeButton(getString(R.string.act_text_btn_cancelar), null);
		builder.show();
	}
	
	@SuppressWarnings("deprecation")
	private void muestraDialogSeleccionIdioma(){
		Map<String, String> mapOpciones = new LinkedHashMap<String,String>();
		tmpGlobalIdioma = "";
		
		// Each key is the language code stored in DatosLoginClass; each value is the label shown
		// in the dialog.
		mapOpciones.put("es", getString(R.string.act_text_opc_dialog_espanol));
		mapOpciones.put("en", getString(R.string.act_text_opc_dialog_ingles));
		mapOpciones.put("fr", getString(R.string.act_text_opc_dialog_frances));
		
		final ArrayList<String> opcionesKey = new ArrayList<String>(mapOpciones.keySet());
		
		CharSequence[] items = mapOpciones.values().toArray(new String[mapOpciones.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		int checked = 0;
		//verifica si la clave existe
		if(opcionesKey.contains(globalIdioma)){
			// A stored code other than es, en or fr falls back to the first option.
			checked = opcionesKey.indexOf(globalIdioma);
		}
		builder.setTitle(getString(R.string.act_text_selecione_idioma))
        .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int index) {
				tmpGlobalIdioma = opcionesKey.get(index);
			}
		});
		
		// Add the buttons
		builder.setPositiveButton(getString(R.string.act_text_btn_aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            		// As with the year dialog, accepting without a new pick, or with the current
            		// language, does nothing.
            		if((opcionesKey.contains(tmpGlobalIdioma)) && (!tmpGlobalIdioma.equals(globalIdioma))){
            			globalIdioma = tmpGlobalIdioma;
            			DatosLoginClass.getInstance().setGlobalIdioma(globalIdioma);
            			// finalizarProcesos runs only after the new code has been stored in the
            			// singleton.
            			_funciones.finalizarProcesos();
            		}
            }
       });
		
		builder.setNegativeButton(getString(R.string.act_text_btn_cancelar), null);
		 
		// Create the AlertDialog
		builder.show();
	}
}
