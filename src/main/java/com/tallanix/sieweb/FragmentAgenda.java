/*
 * Shows a month calendar of tasks for the logged-in user and loads each month's tasks from a web
 * service whenever the month or a selection changes. The profile code from the login data picks
 * the setup: a family picks a child from a spinner, a student uses their own code, and any other
 * profile picks a classroom and an activity type, with an offer to download classrooms if none are
 * stored. Each call to setAdapterCalendarioGridCell builds a new grid adapter, clears the per-day
 * counts and sends the request. The shared loader's callback stores the task list and the two
 * per-day maps, and marks the grid only if the reply still matches what is shown. Tapping a day
 * reads those maps to open one task's detail directly or to offer a chooser first.
 */
package com.tallanix.sieweb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.tallanix.sieweb.adapter_model.AdapterCalendarioGridCell;
import com.tallanix.sieweb.adapter_model.ModelCalendario;
import com.tallanix.sieweb.adapter_model.ModelListaIndex;
import com.tallanix.sieweb.ajax_webservice.CargaSalonesyAlumnosPorUsuario;
import com.tallanix.sieweb.ajax_webservice.CargaTareasWebService;
import com.tallanix.sieweb.clases.DatosLoginClass;
import com.tallanix.sieweb.clases.Constantes;
import com.tallanix.sieweb.clases.Funciones;
import com.tallanix.sieweb.datos_spinner.DatosSpinnerHijosFamilia;
import com.tallanix.sieweb.datos_spinner.DatosSpinnerSalonesyAlumnos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FragmentAgenda extends Fragment {
	private static final String TAG_NAME = "FragmentAgenda";
	private static final Funciones _funciones = new Funciones();
	private GridView calendarView;
	private Button buttonMesActual;
	private List<String> arrayMeses;
	private View rootView;
	private AdapterCalendarioGridCell _adapter;
	private Calendar _calendar;
	/**
	 * Month shown, kept 1-based from 1 to 12; ano is the full year, and the two are changed
	 * together by the arrow listeners.
	 */
	private int mes;
	private int ano;
	/**
	 * Replaced on every web service reply, so an index into this list is only valid against the
	 * maps from the same reply.
	 */
	private List<ModelListaIndex> _modelListaTareas= new ArrayList<ModelListaIndex>();
	private HashMap<String, Integer> mapTareasPorMes = new HashMap<String, Integer>();
	/**
	 * Keyed like mapTareasPorMes by the unpadded day number as text; each value is the list index
	 * of that day's last task, because the click handler walks backwards from it.
	 */
	private HashMap<String, Integer> mapPosicionListaTareas = new HashMap<String, Integer>();
	private CargaTareasWebService _cargaTareasWebService;
	/**
	 * Stays empty until a child is chosen or a student logs in; it is sent with each request and
	 * compared against each reply.
	 */
	private String aluCodHijoFamiliaSelected = "";
	private String globalFamCod;
	private String globalTipCod;
	private String globalUsucod;
	private String nemoCod = "";
	private String tipoActividad = "";
	/**
	 * Stays false until the first classroom selection, so the activity spinner's first selection
	 * does not start a load before a classroom code is known.
	 */
	private boolean cargaDesdeSpinnerTipoDeActividad=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_agenda, container, false);
		/*Obtiene el array de meses*/
		arrayMeses = Arrays.asList(getResources().getStringArray(R.array.meses));
		_calendar = Calendar.getInstance(Locale.getDefault());
		// Calendar.MONTH is zero-based, so March gives 2 and is stored as 3.
		mes = _calendar.get(Calendar.MONTH)+1;
		ano = _calendar.get(Calendar.YEAR);
		ImageView imgViewMesAnterior = (ImageView) rootView.findViewById(R.id.imgMesAnteriorCalendarioAgenda);
		imgViewMesAnterior.setOnClickListener(new MesAnterior());
		ImageView imgViewMesSiguiente = (ImageView) rootView.findViewById(R.id.imgMesSiguienteCalendarioAgenda);
		imgViewMesSiguiente.setOnClickListener(new MesSiguiente());
		buttonMesActual = (Button) rootView.findViewById(R.id.mesActualCalendarioAgenda);
		calendarView = (GridView) rootView.findViewById(R.id.gridView_CalendarioAgenda);
		calendarView.setOnItemClickListener(new VistaDetalleTareaAgenda());
		ProgressBar progressBarLoadingCalendar = (ProgressBar) rootView.findViewById(R.id.progressBarLoadingCalendar);
		// One loader serves every request from this fragment and is cancelled in onDestroy.
		_cargaTareasWebService = new CargaTareasWebService(getActivity(),progressBarLoadingCalendar){
			@Override
			public void funcionOnPostExecute(String _alucod,
											 final int _mes,	
											 final int _ano , 
					final List<ModelListaIndex> _modelListaTareaResult, 
					final HashMap<String, Integer> mapTareasPorMesResult, 
					final HashMap<String, Integer> mapPosicionListaTareasResult) {
				// The list and maps are replaced even when the reply is out of date; only the
				// painting below depends on the match.
				_modelListaTareas = _modelListaTareaResult;
				mapTareasPorMes = mapTareasPorMesResult;
				mapPosicionListaTareas = mapPosicionListaTareasResult;

				// Solo se pintan los eventos si la respuesta corresponde a lo que se muestra actualmente
				if ((mes==_mes) && (ano == _ano) && (aluCodHijoFamiliaSelected.equals(_alucod))) {					
					_adapter.setDataEventos(mapTareasPorMes);
				}
			}
		};
		DatosLoginClass datosLoginClass = DatosLoginClass.getInstance();
		globalFamCod = datosLoginClass.getGlobalFamCod();
		globalTipCod = datosLoginClass.getGlobalTipCod();
		globalUsucod = datosLoginClass.getGlobalUsuCod();
		
		// The profile code alone decides which spinners appear and which codes go into the
		// request.
		if (globalTipCod.equals(Constantes.CFAMILIA)) {
			DatosSpinnerHijosFamilia result = new DatosSpinnerHijosFamilia(getActivity(),"1",true);   
			Map<String,String> mapOpcionesHijosFamilia = result.getOpcionesHijosFamilia();
			// With no children stored, the calendar still loads, with an empty student code.
			if (mapOpcionesHijosFamilia.size() > 0) {
				llenarSpinnerHijosFamilia(mapOpcionesHijosFamilia);
			}
			else {
				setAdapterCalendarioGridCell(mes,ano);
			}
		}
		else if (globalTipCod.equals(Constantes.CALUMNO)) {
			// A student sees their own tasks, so no selection spinner is needed.
			aluCodHijoFamiliaSelected = datosLoginClass.getGlobalAluCod();
			setAdapterCalendarioGridCell(mes,ano);
		}
		else {
			iniciarPerfilDiferenteAFamiliayAlumno();
		}
		
		return rootView;
	}
	
	/**
	 * Also called again after classrooms are downloaded, to rebuild the spinners from the new
	 * data.
	 */
	public void iniciarPerfilDiferenteAFamiliayAlumno() {
		DatosSpinnerSalonesyAlumnos result = new DatosSpinnerSalonesyAlumnos(getActivity());
		Map<String,String> mapOpcionesSalones = result.getOpcionesSalones("1");
		if (mapOpcionesSalones.size() > 0) {
			llenarSpinnerSalones(mapOpcionesSalones);
		}
		else {
			// The dialog and the empty-classroom load start together; accepting starts the
			// download, and cancelling leaves the calendar loaded with an empty classroom code.
			alertaParaCargarSalonesWebService();
			setAdapterCalendarioGridCell(mes,ano);
		}
	}

	private void alertaParaCargarSalonesWebService() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(getString(R.string.act_text_titulo_alerta))
		.setMessage(getString(R.string.act_text_pregunta_actualizar_salones_y_alumnos))
		.setPositiveButton(getString(R.string.act_text_btn_aceptar),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int id) {
				cargaDatosSalonesWebService();
			} })
			.setNegativeButton(getString(R.string.act_text_btn_cancelar),
					null);
			alertDialogBuilder.show();
	}
	
	private void cargaDatosSalonesWebService() {
		// With no connection nothing is loaded and the dialog just closes.
		if (_funciones.verificarConexionInternet(getActivity())) {
			new CargaSalonesyAlumnosPorUsuario(true,getActivity()){
				@Override
				public void funcionOnPostExecute() {
					// Runs the setup again; if the download still left no classrooms, the dialog
					// is offered again.
					iniciarPerfilDiferenteAFamiliayAlumno();
				}
			}.ejecutaWS();
		}
	}
	private void llenarSpinnerSalones(Map<String,String> mapOpcionesSalones) {
		LinearLayout linla_spinnercalendar_tipousu_dif_de_fam_alumno = (LinearLayout) rootView.findViewById(R.id.linla_spinnercalendar_tipousu_dif_de_fam_alumno);
		linla_spinnercalendar_tipousu_dif_de_fam_alumno.setVisibility(View.VISIBLE);
		
		// PARA TIPO DE ACTIVIDAD
		Spinner spinnerTipoDeActividad = (Spinner) rootView.findViewById(R.id.spinner_calendar_tipodeactividad);
		// TreeMap keeps the keys sorted, so "1" is always at position 0 and "2" at position 1 in
		// the spinner.
		Map<String,String> mapTipoActividad = new TreeMap<String, String>();
		mapTipoActividad.put("1", getString(R.string.act_text_mis_actividades));
		mapTipoActividad.put("2", getString(R.string.act_text_todas_las_actividades));
		
		// Keys and labels come from the same map, so a spinner position indexes both lists alike.
		final ArrayList<String> opcionesKeyTipoActividad = new ArrayList<String>(mapTipoActividad.keySet());
		ArrayList<String> listaTipoDeActividad = new ArrayList<String>(mapTipoActividad.values());

		/*
		 * Se crea un adaptador para el Spinner 
		 * */
		ArrayAdapter<String> adaptadorTipoActividad = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listaTipoDeActividad);
		//Se especifica el tipo de lista que se mostrara.
		adaptadorTipoActividad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//Se aplica el adaptador al spinner
		spinnerTipoDeActividad.setAdapter(adaptadorTipoActividad);
		/*Se agrega un listener al spinner para detectar cuando cambia el valor*/
		spinnerTipoDeActividad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// The code is stored even before any classroom is chosen, so the first classroom
				// load already uses the selected activity type.
				tipoActividad = opcionesKeyTipoActividad.get(pos);
				if (cargaDesdeSpinnerTipoDeActividad) {
					setAdapterCalendarioGridCell(mes,ano);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		Spinner spinnerSalones = (Spinner) rootView.findViewById(R.id.spinner_calendar_salones);
		/*Se mandan los valores al ArrayList*/
		List<String> listaSalones = new ArrayList<String>(mapOpcionesSalones.values());
		// Built from the same map as listaSalones, so pos maps a shown classroom name to its code.
		final ArrayList<String> opcionesKey = new ArrayList<String>(mapOpcionesSalones.keySet());
		
		/*
		 * Se crea un adaptador para el Spinner 
		 * */
		ArrayAdapter<String> adaptador = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listaSalones);
		//Se especifica el tipo de lista que se mostrara.
		adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//Se aplica el adaptador al spinner
		spinnerSalones.setAdapter(adaptador);
		/*Se agrega un listener al spinner para detectar cuando cambia el valor*/
		spinnerSalones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// The load runs before the flag is set, so later activity type changes reload with
				// this classroom code.
				nemoCod = opcionesKey.get(pos);
				setAdapterCalendarioGridCell(mes,ano);	
				cargaDesdeSpinnerTipoDeActividad = true;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});	
	}
	
	
	private void llenarSpinnerHijosFamilia(Map<String,String> mapOpcionesHijosFamilia) {
		LinearLayout linla_spinnercalendar_tipousu_fam_alumno = (LinearLayout) rootView.findViewById(R.id.linla_spinnercalendar_tipousu_fam_alumno);
		linla_spinnercalendar_tipousu_fam_alumno.setVisibility(View.VISIBLE);		
		Spinner spinnerHijFamilia = (Spinner) rootView.findViewById(R.id.spinner_calendar_hijofamilia);
		/*Se mandan los valores al ArrayList*/
		List<String> listaHijosFamilia = new ArrayList<String>(mapOpcionesHijosFamilia.values());
		// Aligned with listaHijosFamilia by the map's iteration order, so pos gives the chosen
		// child's code.
		final ArrayList<String> opcionesKey = new ArrayList<String>(mapOpcionesHijosFamilia.keySet());
		
		/*
		 * Se crea un adaptador para el Spinner 
		 * */
		ArrayAdapter<String> adaptador = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listaHijosFamilia);
		//Se especifica el tipo de lista que se mostrara.
		adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//Se aplica el adaptador al spinner
		spinnerHijFamilia.setAdapter(adaptador);
		/*Se agrega un listener al spinner para detectar cuando cambia el valor*/
		spinnerHijFamilia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// The spinner reports its first selection once the adapter is set, and that starts
				// the first load for family profiles.
				aluCodHijoFamiliaSelected = opcionesKey.get(pos);
				setAdapterCalendarioGridCell(mes,ano);	
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});		
		
	}
	/**
	 * The parameters shadow the fields; callers pass the current mes and ano.
	 */
	private void setAdapterCalendarioGridCell(int mes,int ano) {
		_adapter= new AdapterCalendarioGridCell(getActivity(), mes, ano);
		calendarView.setAdapter(_adapter);
		// Counts are cleared so a tap on the new month finds no day until its reply arrives.
		mapTareasPorMes = new HashMap<String, Integer>();
		// mes minus one indexes the zero-based month names, so month 1 shows the first name.
		buttonMesActual.setText(ano+" / "+arrayMeses.get(mes-1));
		/*Enviando datos a cargar al web service*/
		String wsParams[] = new String[]{globalUsucod, globalTipCod, globalFamCod, aluCodHijoFamiliaSelected, tipoActividad, nemoCod, String.valueOf(mes),String.valueOf(ano)};
		// Offline, the empty grid and the header are still shown, but no tasks are requested.
		if (_funciones.verificarConexionInternet(getActivity())) {
			_cargaTareasWebService.ejecutaWS(wsParams);
		}
	}
	
	//Detalle de la tarea
	private void startDetalleTarea(int posicion) {
		// posicion is an index into the task list from the most recent reply.
		ModelListaIndex listaIndexModel = _modelListaTareas.get(posicion);
		final String GET_TIPORECURSO = "T";
		String tipotarea = listaIndexModel.getTipotarea();
		String alumno = listaIndexModel.getAlumno();
		Intent intentDetalle = new Intent(getActivity(), DetalleTareaAgenda.class);
		intentDetalle.putExtra("tipotarea", tipotarea);
		intentDetalle.putExtra("alumno", alumno);
		intentDetalle.putExtra("tiporecurso", GET_TIPORECURSO);
		
		intentDetalle.putExtra("mensajede", listaIndexModel.getMensajede());
		intentDetalle.putExtra("mensajeasunto", listaIndexModel.getAsunto());
		intentDetalle.putExtra("fecha", listaIndexModel.getFecha());
		intentDetalle.putExtra("nemodes",listaIndexModel.getNemodes());
		intentDetalle.putExtra("cursonom", listaIndexModel.getCursonom());
		intentDetalle.putExtra("grupodes", listaIndexModel.getGrupodes());
		intentDetalle.putExtra("detalle", listaIndexModel.getDetalle());
		intentDetalle.putExtra("rutaadjunto", listaIndexModel.getRutaadjunto());
		intentDetalle.putExtra("fechaf", listaIndexModel.getFechaf());
		intentDetalle.putExtra("profesor", listaIndexModel.getProfesor());

		startActivity(intentDetalle);
	}
	//Valor para mes anterior
	private class MesAnterior implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Going back from month 1 wraps to month 12 of the year before, so mes 1 with ano N
			// becomes mes 12 with ano N-1.
			if (mes <= 1) {
				mes = 12;
				ano--;
			} else {
				mes--;
			}
			setAdapterCalendarioGridCell(mes,ano);
		}
	}
	//Valor para Mes siguiente
	private class MesSiguiente implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Going forward from month 12 wraps to month 1 of the next year.
			if (mes > 11) {
				mes = 1;
				ano++;
			} else {
				mes++;
			}
			setAdapterCalendarioGridCell(mes,ano);
		}
	}
	//Detalle de Tarea
	private class VistaDetalleTareaAgenda implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
			// Each grid cell item is a ModelCalendario that carries its day and a zero-based month
			// index.
			ModelCalendario modelCalendario = (ModelCalendario) adapterView.getAdapter().getItem(position);
			String eldia = String.valueOf(modelCalendario.getDia());
			int indice_mes = modelCalendario.getIndicemes();
			// For family and student profiles the chooser's first line is the sender; for other
			// profiles it is the nemodes value.
			boolean esTipCodFamiliaAlumno = _funciones.esTipCodFamiliaAlumno();
			if (!mapTareasPorMes.isEmpty() && mapTareasPorMes != null && mapTareasPorMes.containsKey(eldia)) {
				// The cell's month index is zero-based, so index 4 matches mes 5; cells whose
				// month differs from the shown month are ignored.
				if (mes == indice_mes+1) {
					int numTareas = mapTareasPorMes.get(eldia);
					// Stored position of the day's last task; with 3 tasks at position 7, entries
					// 7, 6 and 5 are listed, so a day's tasks must be next to each other in the
					// list.
					int posicionTarea =  mapPosicionListaTareas.get(eldia);
					if (numTareas != 1) {
						final String [] opcionesTareas= new String [numTareas];
						final Integer [] valoresTareas = new Integer[numTareas];
						
						// Las tareas del dia se recorren hacia atras desde la posicion registrada
						for (int i = 0; i < numTareas; i++) {
							String primeraLinea = esTipCodFamiliaAlumno ? _modelListaTareas.get(posicionTarea).getMensajede(): _modelListaTareas.get(posicionTarea).getNemodes();
							opcionesTareas[i] = primeraLinea+"\n"+_modelListaTareas.get(posicionTarea).getCursonom();
							// Keeps each option's list index so the dialog's chosen index leads
							// back to the right task.
							valoresTareas[i] = posicionTarea;
							posicionTarea--;
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(getString(R.string.act_text_seleccione_actividad)+" ("+numTareas+")")        
						.setItems(opcionesTareas, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int index) {
								startDetalleTarea(valoresTareas[index]);
							}
						});
						builder.show();
					}else{						
						// A day with exactly one task skips the chooser and opens the detail
						// screen at once.
						startDetalleTarea(posicionTarea);
					}
				}

			}      	
		}
	}
	
	@Override
	public void onDestroy() {		
		super.onDestroy();
		// Stops the shared loader's pending work when the fragment is destroyed.
		_cargaTareasWebService.cancelarWS();
	}

}
