/*
 * Loads a JSON object of classrooms and their students from shared preferences once, at
 * construction, and turns parts of it into ordered key-to-label maps for spinners.
 * getOpcionesSalones reads the "salones" array. getOpcionesAlumnosPorSalon reads the array stored
 * under a given classroom name inside the "alumnos" object. Each call returns a new map, which is
 * empty when the data is absent or fails to parse. Later changes to the preferences are not seen
 * by an existing instance.
 */
package com.tallanix.sieweb.datos_spinner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tallanix.sieweb.R;
import com.tallanix.sieweb.clases.Funciones;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatosSpinnerSalonesyAlumnos {

	private static final String TAG_NAME = "DatosSpinnerAlumnosySalones";
	private static final Funciones _funciones = new Funciones();
	
	private final String valueTodos = "";
	private JSONObject jObjAlumnoySalones = new JSONObject();
	private Activity activity;
	
	public DatosSpinnerSalonesyAlumnos(Activity activity) {
		this.activity = activity;
		jObjAlumnoySalones = jObjDataAlumnosDeSalones(this.activity);
	}
	
	public Map<String, String> getOpcionesSalones(String tipo_act_text) {

		Map<String, String> opcionesSalones = new LinkedHashMap<>();
		
		try {
			
			// A missing "salones" key throws JSONException, and the catch returns the empty map.
			// Each element needs "key" and "value" strings.
			JSONArray datosSalones = jObjAlumnoySalones.getJSONArray("salones");
			int numSalones = datosSalones.length();
			
			if (!_funciones.esVacioJsonArray(datosSalones)) {

				// A leading entry keyed by the empty string is added only when there are two or
				// more classrooms. Its label comes from tipo_act_text "1" or "2"; other values add
				// none.
				if (numSalones > 1) {
					if (tipo_act_text.equals("1")) {
						opcionesSalones.put(valueTodos, activity.getString(R.string.act_text_todos));
					}
					else if (tipo_act_text.equals("2")) {
						opcionesSalones.put(valueTodos, activity.getString(R.string.act_text_selecione));
					}
				}

				for (int index = 0; index < numSalones; index++) {
					
					String keySalon = datosSalones.getJSONObject(index).getString("key");
					String nomSalon = datosSalones.getJSONObject(index).getString("value");
					
					opcionesSalones.put(keySalon, nomSalon);
				}

				return opcionesSalones;
			}

		} catch (JSONException je) {
			return opcionesSalones;
		}
		
		return opcionesSalones;
		
	}
	
	public Map<String, String> getOpcionesAlumnosPorSalon(String salon) {

		Map<String, String> opcionesAlumnosPorSalon = new LinkedHashMap<>();
		
		try {
			
			if (!_funciones.esVacioString(salon)) {
				
				// salon is looked up as a property name of "alumnos". An unknown name throws
				// JSONException and yields an empty map.
				JSONArray datosAlumnos = jObjAlumnoySalones.getJSONObject("alumnos").getJSONArray(salon);
				int numAlumnos = datosAlumnos.length();
				
				if (!_funciones.esVacioJsonArray(datosAlumnos)) {

					// Unlike getOpcionesSalones, the placeholder label here is always the select
					// text.
					if (numAlumnos > 1) {						
						opcionesAlumnosPorSalon.put(valueTodos, activity.getString(R.string.act_text_selecione));
					}

					for (int index = 0; index < numAlumnos; index++) {
						
						String aluCod = datosAlumnos.getJSONObject(index).getString("key");
						String nomAlu = datosAlumnos.getJSONObject(index).getString("value");
						
						opcionesAlumnosPorSalon.put(aluCod, nomAlu);
					}

					return opcionesAlumnosPorSalon;
					
				}
			}			

		} catch (JSONException je) {
			return opcionesAlumnosPorSalon;
		}
		
		return opcionesAlumnosPorSalon;
	}
	
	private JSONObject jObjDataAlumnosDeSalones(Activity activity) {

		SharedPreferences sharedpreferencesAlumnosYSalones = activity.getSharedPreferences("archivoPreferenciasAlumnosDeSalones", Context.MODE_PRIVATE);
		// The default is the literal text "null", which is treated like no data, so the result
		// falls back to an empty JSONObject.
		String dataAlumnosDeSalones = sharedpreferencesAlumnosYSalones.getString("contactosmensajeria_preferencias", "null");
		
		JSONObject jsonObj = new JSONObject();
		
		if ( !_funciones.esVacioString(dataAlumnosDeSalones) && !dataAlumnosDeSalones.equals("null") ) {			
			jsonObj = _funciones.dameJsonObject(dataAlumnosDeSalones);			
		}
		
		return jsonObj;
		
	}
	
}
