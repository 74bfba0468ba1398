/*
 * All the work happens in the constructor. It walks the JSON task array once, keeps the entries
 * whose fechaf falls in the requested month and year, and fills three structures: the kept tasks
 * in input order, a count per day and a list index per day. The getters return these same objects,
 * not copies.
 */
package com.tallanix.sieweb.ajax_webservice;

import com.tallanix.sieweb.adapter_model.ModelListaIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Filtra la lista de tareas del alumnos segun el mes indicado como parametro.
 * Ademas crea un map con la cantidad de tareas por dia del mes para usar en el
 * calendario y otro map con la posicion de la tarea en la lista de tareas.
 * 
 */
class TareasPorMes {

	

	private static final String TAG_NAME = "TareasPorMes"; 
	private List<ModelListaIndex> _modelListaTareas = new ArrayList<ModelListaIndex>();
	/**
	 * The key is the day number as text with no leading zero; the value is how many kept tasks
	 * fall on that day.
	 */
	private HashMap<String, Integer> mapTareasPorMes = new HashMap<String, Integer>();
	/**
	 * Uses the same key as mapTareasPorMes; the value is the list index of the last kept task for
	 * that day, because later entries overwrite earlier ones.
	 */
	private HashMap<String, Integer> mapPosicionListaTareas = new HashMap<String, Integer>();

	/**
	 * Constructor
	 * 
	 * @param mes
	 *            Entero con el mes de busqueda.
	 * @param ano
	 *            Entero con el ano de busqueda
	 * @param result
	 *            JSONArray con la lista de tareas.
	 */
	public TareasPorMes(int mes, int ano, JSONArray result) {

		_modelListaTareas.clear();
		mapTareasPorMes.clear();
		mapPosicionListaTareas.clear();
		// Counts only the kept tasks, so it matches positions in _modelListaTareas, not positions
		// in result.
		int indiceMapDetalleTareas = 0;
		
		// A JSONException, such as a missing field, ends the loop; tasks collected before it stay
		// in the list and maps.
		try {
			for (int i = 0; i < result.length(); i++) {
				// Recogemos datos del servicio web para llenar la lista de
				// tareas del alumno
				String asunto = result.getJSONObject(i).getString("titulo");
				String mensajede = result.getJSONObject(i).getString("emisor");
				String fecha = result.getJSONObject(i).getString("fecha");
				String nemodes = result.getJSONObject(i).getString("nemodes");
				String cursonom = result.getJSONObject(i).getString("cursonom");
				String grupodes = result.getJSONObject(i).getString("grupodes");
				String detalle = result.getJSONObject(i).getString("detalle");
				String rutaadjunto = result.getJSONObject(i).getString(
						"ruta_adjunto");
				String fechaf = result.getJSONObject(i).getString("fechaf");
				String profesor = result.getJSONObject(i).getString("profesor");
				String tipotarea = result.getJSONObject(i).getString("tipo");
				String alumno = result.getJSONObject(i).getString("alumno");

				// Mes y ano de la fecha con formato dd/mm/aaaa
				int mesIntegerData = Integer.valueOf(fechaf.substring(3, 5));
				// fechaf is read as dd/mm/aaaa: characters 3 and 4 give the month and characters 6
				// to 9 the year, so the string must have exactly that shape.
				int anoIntegerData = Integer.valueOf(fechaf.substring(6, 10));

				// Only tasks due in the requested month are kept; fecha is stored but plays no
				// part in the filter.
				if (mes == mesIntegerData && ano == anoIntegerData) {
					ModelListaIndex modelLista = new ModelListaIndex();
					modelLista.setAsunto(asunto);
					modelLista.setMensajede(mensajede);
					modelLista.setFecha(fecha);
					modelLista.setNemodes(nemodes);
					modelLista.setCursonom(cursonom);
					modelLista.setGrupodes(grupodes);
					modelLista.setDetalle(detalle);
					modelLista.setRutaadjunto(rutaadjunto);
					modelLista.setFechaf(fechaf);
					modelLista.setProfesor(profesor);
					modelLista.setTipotarea(tipotarea);
					modelLista.setAlumno(alumno);

					_modelListaTareas.add(modelLista);

					// Going through Integer turns "07" into the key "7", so a day written with or
					// without a leading zero lands on the same key.
					Integer	diaIntegerData = Integer.valueOf(fechaf.substring(0, 2));
					String dia = String.valueOf(diaIntegerData);
				
					// Example: kept tasks on day 7 at list positions 0, 2 and 4 leave a count of 3
					// and a position of 4 for key "7".
					if (mapTareasPorMes.containsKey(dia)){
						 Integer val = mapTareasPorMes.get(dia);
						 val += 1;
						 mapTareasPorMes.put(dia, val);
					}else{
						mapTareasPorMes.put(dia,1);
					}
					
					mapPosicionListaTareas.put(dia, indiceMapDetalleTareas);
					 indiceMapDetalleTareas += 1;
				}
			}
		} catch (JSONException e) {
		}

	}

	public List<ModelListaIndex> get_modelListaTareas() {
		return _modelListaTareas;
	}

	public HashMap<String, Integer> getMapTareasPorMes() {
		return mapTareasPorMes;
	}

	public HashMap<String, Integer> getMapPosicionListaTareas() {
		return mapPosicionListaTareas;
	}

}
