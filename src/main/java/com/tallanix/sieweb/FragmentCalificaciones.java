/*
 * Shows a student's grades in a WebView and chooses how the student is picked from the user type
 * that onCreateView reads from DatosLoginClass. Family users pick a child from one spinner, and
 * student users have their own code loaded at once. Every other type picks a salon and then a
 * student of that salon from two chained spinners. Each path ends by setting aluCodSelected and
 * calling cargarCalificaciones, which sends the request parameters and a hash through
 * webViewCalificaciones. The refresh menu item reuses that call and only warns when no student has
 * been chosen yet.
 */
package com.tallanix.sieweb;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tallanix.sieweb.ajax_webservice.webViewCalificaciones;
import com.tallanix.sieweb.clases.DatosLoginClass;
import com.tallanix.sieweb.clases.Constantes;
import com.tallanix.sieweb.clases.Funciones;
import com.tallanix.sieweb.datos_spinner.DatosSpinnerHijosFamilia;
import com.tallanix.sieweb.datos_spinner.DatosSpinnerSalonesyAlumnos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentCalificaciones extends Fragment {
	private GenerarHash _generarHash;
	private View rootView;
	private webViewCalificaciones _webViewCalificaciones;
	/**
	 * Salon code taken from the salon spinner; it is the key later passed to
	 * getOpcionesAlumnosPorSalon.
	 */
	private String nemoCodSelected = "";
	/**
	 * Student whose grades are requested; the empty string means none is chosen, and both
	 * cargarCalificaciones and the refresh menu item test for it before doing anything.
	 */
	private String aluCodSelected = "";
	private static final Funciones _funciones = new Funciones();
	/**
	 * Copied from the DatosLoginClass singleton on each onCreateView and sent unchanged as the
	 * ano, usucod and tipcod parameters.
	 */
	private String globalAno,globalUsucod, globalTipCod;
	private DatosSpinnerSalonesyAlumnos resultSalonesyAlumnos;

	public FragmentCalificaciones (){
		// The hash helper is created once per fragment instance and is used only inside
		// cargarCalificaciones.
		this._generarHash  = new GenerarHash();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_calificaciones, container, false);
		setHasOptionsMenu(true);//habilita el menu en el fragment
		globalTipCod = DatosLoginClass.getInstance().getGlobalTipCod();
		globalAno = DatosLoginClass.getInstance().getGlobalAno();
		globalUsucod = DatosLoginClass.getInstance().getGlobalUsuCod();
		
		FrameLayout progressBarLayout = (FrameLayout) rootView.findViewById(R.id.progressBarCalificacionesLayout);
	    TextView progressStatus = (TextView) rootView.findViewById(R.id.progressStatusCalificaciones);
	    ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarCalificaciones);	    
	    WebView webView  = (WebView) rootView.findViewById(R.id.webViewCalificaciones);
	    
	    // The wrapper is configured with the progress views before any spinner is filled, because
	    // every selection callback calls into it.
	    this._webViewCalificaciones = new webViewCalificaciones(webView);
	    //se condiciona el servicio 
	    this._webViewCalificaciones.initConfigCalificaciones(getActivity(), progressBarLayout, progressBar, progressStatus);
		
		// The type code decides which spinner layout becomes visible; only one of the three
		// branches runs.
		if(globalTipCod.equals(Constantes.CFAMILIA)){
			((LinearLayout) rootView.findViewById(R.id.linla_spinnercalificaciones_tipousu_familia)).setVisibility(View.VISIBLE);
			// If the children map is empty no adapter is set, so aluCodSelected stays empty and
			// refresh only shows the select-a-student toast.
			DatosSpinnerHijosFamilia result = new DatosSpinnerHijosFamilia(getActivity(), "2", false);
			Map<String,String> mapOpcionesHijosFamilia = result.getOpcionesHijosFamilia();
			if(mapOpcionesHijosFamilia.size() > 0){
				llenarSpinnerHijosFamilia(mapOpcionesHijosFamilia);
			}
		}
		else if(globalTipCod.equals(Constantes.CALUMNO)){
			// Students need no selection step: their own code is taken from the login data and
			// their grades are loaded immediately.
			aluCodSelected = DatosLoginClass.getInstance().getGlobalAluCod();
			cargarCalificaciones();//cargar calificaciones si es alumno
		}
		else{
			((LinearLayout) rootView.findViewById(R.id.linla_spinnercalificaciones_tipousu_dif_de_fam_alumno)).setVisibility(View.VISIBLE);
			
			// Kept in a field so llenarSpinnerAlumnosDeSalones can look up students for the salon
			// picked later.
			this.resultSalonesyAlumnos = new  DatosSpinnerSalonesyAlumnos(getActivity());
			Map<String,String> mapOpcionesSalones = resultSalonesyAlumnos.getOpcionesSalones("2");
			
			// With no salons nothing is ever selected, so neither the student spinner nor a grade
			// load is reached.
			if(mapOpcionesSalones.size() > 0){
				llenarSpinnerSalones(mapOpcionesSalones);//llena spinner salones
			}
		}
		return rootView;
	}
	
	private void llenarSpinnerSalones(Map<String,String> mapOpcionesSalones){
		Spinner spinnerSalones = (Spinner) rootView.findViewById(R.id.spinner_calificaciones_salones);
		
		// Values become the visible labels and keys become the codes; both lists come from the
		// same unchanged map, so they iterate in the same order and spinner position pos maps to
		// opcionesKey.get(pos).
		List<String> listaSalones = new ArrayList<String>(mapOpcionesSalones.values());
		final ArrayList<String> opcionesKey = new ArrayList<String>(mapOpcionesSalones.keySet());
		
	    ArrayAdapter<String> adaptador = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,listaSalones);
	    adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinnerSalones.setAdapter(adaptador);
	    spinnerSalones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        // A Spinner also reports its initial selection after the adapter is set, so the first
	        // salon is chosen automatically and cascades into the student spinner.
	        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	        	_webViewCalificaciones.mostrarMensajeWebView("");//elimina el msj
	        	nemoCodSelected = opcionesKey.get(pos);
	        	// Clearing the student first means a salon with no students leaves nothing
	        	// loadable, rather than keeping a student from the previous salon.
	        	aluCodSelected = "";
	        	llenarSpinnerAlumnosDeSalones(nemoCodSelected);
	        }
	        public void onNothingSelected(AdapterView<?> parent) {
	        }
	    });
	}
	
	private void llenarSpinnerAlumnosDeSalones(String nemoCod){
		// Reads from the DatosSpinnerSalonesyAlumnos built in onCreateView; this method is reached
		// only through the salon listener, after that field has been set.
		Map<String,String> mapOpcionesAlumnosDeSalones = resultSalonesyAlumnos.getOpcionesAlumnosPorSalon(nemoCod);
		
		//setea en spinner de la vista
		Spinner spinnerAlumnosDeSalones = (Spinner) rootView.findViewById(R.id.spinner_calificaciones_alumnosdesalones);
		//obtiene los values de valor y codigo
		List<String> listaAlumnosDeSalones = new ArrayList<String>(mapOpcionesAlumnosDeSalones.values());
		final ArrayList<String> opcionesKey = new ArrayList<String>(mapOpcionesAlumnosDeSalones.keySet());
		//agrega al adaptador
	    ArrayAdapter<String> adaptador = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,listaAlumnosDeSalones);
	    adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
	    // Replacing the adapter on each salon change resets the list; an empty map gives an empty
	    // spinner that never fires onItemSelected.
	    spinnerAlumnosDeSalones.setAdapter(adaptador);
	    spinnerAlumnosDeSalones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	            // As with the salon spinner, the first student is selected automatically, so
	            // changing the salon loads that student's grades without another tap.
	            aluCodSelected = opcionesKey.get(pos);
	            _webViewCalificaciones.mostrarMensajeWebView("");//elimina el msj
	            cargarCalificaciones();//carga calificaciones desde el webview
	        }
	        public void onNothingSelected(AdapterView<?> parent) {
	        }
	    });
	}
	//carga spinner con alumnos
	private void llenarSpinnerHijosFamilia(Map<String,String> mapOpcionesHijosFamilia){
		//setea en spinner de la vista
		Spinner spinnerHijFamilia = (Spinner) rootView.findViewById(R.id.spinnercalificaciones_hijo);
		//obtiene los values de valor y codigo
		List<String> listaHijosFamilia = new ArrayList<String>(mapOpcionesHijosFamilia.values());
		final ArrayList<String> opcionesKey = new ArrayList<String>(mapOpcionesHijosFamilia.keySet());
		//agrega al adaptador
	    ArrayAdapter<String> adaptador = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,listaHijosFamilia);
	    adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
	    spinnerHijFamilia.setAdapter(adaptador);
	    spinnerHijFamilia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	            // Follows the same pattern as the student spinner: picking a child stores its code
	            // and loads at once, starting with the first child when the adapter is set.
	            aluCodSelected = opcionesKey.get(pos);
	            _webViewCalificaciones.mostrarMensajeWebView("");//elimina el msj
	            cargarCalificaciones();//carga calificaciones desde el webview
	        }
	        public void onNothingSelected(AdapterView<?> parent) {
	        }
	    });
	}
	
	public void cargarCalificaciones(){
		// Nothing is sent when no student is chosen or when the connectivity check from Funciones
		// fails.
		if(!_funciones.esVacioString(this.aluCodSelected) && _funciones.verificarConexionInternet(getActivity())){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("alucod", aluCodSelected);
			params.put("ano", this.globalAno);
			params.put("tipcod", this.globalTipCod);
			params.put("usucod", this.globalUsucod);
			params.put("tipomovil", "android");
			
			// The hash is computed from the student code alone, not from the other parameters, and
			// travels as one more entry in the same map.
			String hash = this._generarHash.encriptarMultiple(aluCodSelected);
			params.put("hash", hash);
			
			// The whole map goes to webViewCalificaciones, which makes the request and shows the
			// result in the WebView.
			this._webViewCalificaciones.mostrarCalificaciones(params);
		}
    }
	
    /**
     * Called because setHasOptionsMenu(true) was set in onCreateView; it adds the refresh item
     * from menu_calificaciones to the given menu.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getActivity().getMenuInflater().inflate(R.menu.menu_calificaciones, menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_calificaciones_actualizar:
            	// Repeats the request for the current student; before any selection it shows a
            	// long toast asking the user to pick one.
            	if(!_funciones.esVacioString(this.aluCodSelected)){
            		cargarCalificaciones();
            	}
            	else{
            		Toast.makeText(getActivity(), getActivity().getString(R.string.act_text_por_favor_seleccionar_alumno), Toast.LENGTH_LONG).show();
            	}
                return true;
            // Other items go to the base implementation, so the host activity can still handle
            // them.
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
	public void onDestroy() {
	   super.onDestroy();
	}
}
