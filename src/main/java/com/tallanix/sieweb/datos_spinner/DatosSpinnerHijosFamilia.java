/*
 * Builds an ordered map of child code to child name for a spinner from the JSON array string
 * returned by DatosLoginClass.getInstance().getGlobalHijosFamilia(). All the work is done in the
 * constructor, and getOpcionesHijosFamilia returns that same map object.
 */
package com.tallanix.sieweb.datos_spinner;

import android.app.Activity;

import com.tallanix.sieweb.R;
import com.tallanix.sieweb.clases.DatosLoginClass;
import com.tallanix.sieweb.clases.Funciones;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class DatosSpinnerHijosFamilia {

	private static final String TAG_NAME = "DatosHijosFamiliaSpinner";
	private static final Funciones _funciones = new Funciones();
	
	private final String valueTodos = "";
	private Map<String, String> opcionesHijosFamilia = new LinkedHashMap<>();
	
	public DatosSpinnerHijosFamilia(Activity activity, String tipo_text, boolean soloVigentes) {
		
		String stringHijosFamilia = DatosLoginClass.getInstance().getGlobalHijosFamilia();
		boolean esVacioString = _funciones.esVacioString(stringHijosFamilia);
		
		try {
			// An empty source string is parsed as an empty array, so the map stays empty instead
			// of the parse failing.
			String hijosFamilia = esVacioString ? "[]" : stringHijosFamilia;
			JSONArray datosAlumnos = new JSONArray(hijosFamilia);
			int numHijosFamilia = datosAlumnos.length();
			
			if (!_funciones.esVacioJsonArray(datosAlumnos)) {
				
				int indexInicio = 0;
				
				// With two or more children, a placeholder keyed by the empty string goes first. A
				// tipo_text of "1" or "2" picks its label; any other value adds no placeholder but
				// still shifts indexInicio.
				if (numHijosFamilia > 1) {
					if (tipo_text.equals("1")) {
						opcionesHijosFamilia.put(valueTodos, activity.getString(R.string.act_text_todos));
					}
					else if (tipo_text.equals("2")) {
						opcionesHijosFamilia.put(valueTodos, activity.getString(R.string.act_text_selecione));
					}
					indexInicio++;
				}

				// The loop index is offset by indexInicio and shifted back when reading: with 3
				// children and a placeholder, index runs from 1 to 3 and reads elements 0 to 2.
				for (int index = indexInicio; index < numHijosFamilia + indexInicio; index++) {
					
					// A missing estado, alucod or nombres key throws JSONException, which ends the
					// loop and keeps only the entries added before it.
					String estado = datosAlumnos.getJSONObject(index-indexInicio).getString("estado");
					String aluCod = datosAlumnos.getJSONObject(index-indexInicio).getString("alucod");
					String nomAlumno = datosAlumnos.getJSONObject(index-indexInicio).getString("nombres");
					
					boolean agregarHijo = true;
					
					// With soloVigentes, only entries whose trimmed estado is V are kept. The
					// placeholder is added earlier, so it remains even if none pass.
					if (soloVigentes) {
						agregarHijo = false;
						if (estado instanceof String) {
							if (estado.trim().equals("V")) {
								agregarHijo = true;
							}
						}
					}
					
					if (agregarHijo) {
						opcionesHijosFamilia.put(aluCod, nomAlumno);
					}
				}
			}

		} catch (JSONException je) {
		}
		
	}

	
	public Map<String, String> getOpcionesHijosFamilia() {
		return opcionesHijosFamilia;
	}
}
