/*
 * Builds the contact lists used for messaging from the JSON saved by
 * CargaContactosMensajeriaWebservice. The constructor loads that string and keeps its "data"
 * object. cargaSeleccionFichas then builds parallel key and label lists of selectable groups.
 * Either cargalistaRestoContactos or cargaListaContactosSegunTipoFicha then appends header and
 * contact items to contactosMensajeria for the adapter. Names are sorted through TreeMap keys
 * built as name plus "key" plus the original JSON key; keyOriginal strips these again.
 */
package com.tallanix.sieweb.contactos_mensajeria;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tallanix.sieweb.R;
import com.tallanix.sieweb.clases.Funciones;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CargaSeleccionFichasyContactos {
	
	private String TAG_NAME = "CargalistaRestoContactos";
	
	private String stringDataContactos="";
	/**
	 * Stays an empty object when nothing valid is stored. Later lookups then throw JSONException,
	 * which is caught and leaves the lists empty.
	 */
	private JSONObject dataObjContactos=new JSONObject();
	private ArrayList<String> opcionesFichaKey;
	private String[] itemsFicha;
	/**
	 * Never cleared here: each load call appends to whatever earlier calls added.
	 */
	private ArrayList<ModelContactosMensajeria> contactosMensajeria=new ArrayList<ModelContactosMensajeria>();
	private int numTotalContactos;
	/**
	 * Section index whose groups are ordered by key instead of by name.
	 */
	private static final String gficha_FAM_ALU="4";
	
	private static final Funciones _funciones = new Funciones();
	
	public CargaSeleccionFichasyContactos(Activity activity){		
		this.stringDataContactos=stringDataContactosJSON(activity);
		setObjContactos(stringDataContactos);
		
	}

	/**
	 * Returns the stored JSON only when it parses to a non-empty object. A missing value (read as
	 * the text "null"), a blank value or an empty object all become an empty string.
	 */
	private String stringDataContactosJSON(Activity activity){
		String dataContactosMensajeria="";		

		SharedPreferences mSharedPreferences = activity.getSharedPreferences("archivoPreferenciasContactosMensajeria", Context.MODE_PRIVATE);		
		dataContactosMensajeria=mSharedPreferences.getString("preferencias_contactosmensajeria", "null");

		if(!_funciones.esVacioString(dataContactosMensajeria) && !dataContactosMensajeria.equals("null")){
			JSONObject jdata=_funciones.dameJsonObject(dataContactosMensajeria);
			if(_funciones.esVacioJsonObject(jdata)){dataContactosMensajeria="";}		
		}else{dataContactosMensajeria="";}
		return dataContactosMensajeria;
	}

	public String getStringDataContactos() {//INFO GRUPO + CONTACTOS
		return stringDataContactos;
	}
	
	private void setObjContactos(String stringDataContactos){//INFO GRUPO + CONTACTOS
		try {
			// Parsing an empty string throws, so when no data is stored the initial empty object
			// is kept.
			dataObjContactos=new JSONObject(stringDataContactos).getJSONObject("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}//fin setObjContactos

	public JSONObject getObjContactos() {//INFO GRUPO + CONTACTOS
		return dataObjContactos;
	}

	/**************************SECCION DE SELECCION DE CONTACTOS****************************************************/
	
	public void cargaSeleccionFichas(Activity activity) {
		// TreeMap orders options by key text, so the fixed "1-" option comes first and sections 2
		// to 4 follow in order. Keys and labels are later copied out in that same order.
		Map<String, String> mapOpcionesFicha = new TreeMap<String, String>();
		mapOpcionesFicha.put("1-keyFichaRestoContactos",activity.getString(R.string.act_text_listar_resto_de_contactos));
		
		//cargando Fichas de contactos
		for (int i = 2; i <= 4; i++) {		
			try {				 
				// A section missing from data throws and is skipped; the other sections still
				// load.
				Map<String, String> mapFichas = retornaMapOpcionesFichas(getObjContactos().getJSONObject(String.valueOf(i)),String.valueOf(i));
				mapOpcionesFicha.putAll(mapFichas);
				
			} catch (JSONException e) {e.printStackTrace();}
			
		}//fin for
		
		// opcionesFichaKey and itemsFicha are parallel: index i of one matches index i of the
		// other.
		opcionesFichaKey = new ArrayList<String>(mapOpcionesFicha.keySet());
		itemsFicha=mapOpcionesFicha.values().toArray(new String[mapOpcionesFicha.size()]);		
		
	}//fin cargaSeleccionFichas
	
	public ArrayList<String> getOpcionesFichaKey(){return opcionesFichaKey;}
	public String[] getitemsFicha(){return itemsFicha;}
	
	/**
	 * Maps "section-key" to the group's ficha label; for example, key "5" in section "3" gives
	 * "3-5". Groups without ficha are skipped. HashMap order does not matter because the caller
	 * merges the result into a TreeMap.
	 */
	private Map<String, String> retornaMapOpcionesFichas(JSONObject json, String indicePadreFicha){
		Map<String, String> map  = new HashMap<String, String>();
		Iterator<?> iterator = json.keys();
		String keyFicha,nombreFicha;
		StringBuilder keyOKBuilder=new StringBuilder();
		while(iterator.hasNext()){
			try {
				keyFicha = iterator.next().toString();
				nombreFicha=json.getJSONObject(keyFicha).getString("ficha");
				keyOKBuilder.setLength(0);
				keyOKBuilder.append(indicePadreFicha).append("-").append(keyFicha);
				
				map.put(keyOKBuilder.toString(), nombreFicha);
			} catch (JSONException e) {}
		}
		return map;
	}		

	public void cargalistaRestoContactos(){
		// Counts only contacts, not headers, for this load.
		numTotalContactos=0;
		try {
			JSONObject listaRestoContactos=getObjContactos().getJSONObject("1");			
			//cargando grupos
			Map<String, String> mapFichas = ordenaNombreFichas(listaRestoContactos);//hace parte de cargalistaRestoContactos					
			String nomFicha,keyFicha;
			for (Map.Entry<String, String> ficha : mapFichas.entrySet()) {
				keyFicha=ficha.getKey().trim();
				nomFicha=ficha.getValue();				

				headGrupoDeContactos headGrupoDeContactos=new headGrupoDeContactos(nomFicha);
				contactosMensajeria.add(headGrupoDeContactos);

				// Each group of section 1 keeps its contacts under grupo, T, contactos. A group
				// missing that path throws and ends the load, keeping the items added so far.
				JSONObject objContactos=listaRestoContactos.getJSONObject(keyFicha).getJSONObject("grupo").getJSONObject("T").getJSONObject("contactos");				
				//cargando Contactos
				Map<String, String> mapContactos = ordenaNombreContactos(objContactos);	
				String keyContacto,nombreContacto;
				for (Map.Entry<String, String> contacto:mapContactos.entrySet() ) {
					keyContacto=contacto.getKey();
					nombreContacto=contacto.getValue();
					// Contacts in this list carry no cargo.
					itemContacto itemContacto=new itemContacto(keyContacto,nombreContacto,"",false);
					contactosMensajeria.add(itemContacto);
					numTotalContactos++;
				}//fin for

			}//fin for

		} catch (JSONException e) {e.printStackTrace();}
	}//fin cargalistaRestoContactos
	
	public void cargaListaContactosSegunTipoFicha(String indicePadreFicha,String valorFicha){
		numTotalContactos=0;
		try {
			boolean ordenarPorKey;
			JSONObject objListaContactos=getObjContactos().getJSONObject(indicePadreFicha).getJSONObject(valorFicha).getJSONObject("grupo");
			// Sorting by key uses plain string order, so "10" sorts before "2".
			ordenarPorKey=indicePadreFicha.equals(gficha_FAM_ALU);
			ArrayList<String> keysListaContactos = ordenaKeysJSONObject(objListaContactos,ordenarPorKey);
			
			for (int i=0; i<keysListaContactos.size();i++) {				
				String keyListaContacto=keysListaContactos.get(i);				
				JSONObject objContactos=objListaContactos.getJSONObject(keyListaContacto).getJSONObject("contactos");				
				String headString=objListaContactos.getJSONObject(keyListaContacto).getString("nombre");				
				// A group with an empty nombre adds its contacts without a header, so they appear
				// under the previous group's header.
				if(!_funciones.esVacioString(headString))contactosMensajeria.add(new headGrupoDeContactos(headString));				
				//cargando Contactos
				Map<String, String> mapContactos = ordenaNombreContactos(objContactos);	
				String keyContacto,nombreContacto;
				for (Map.Entry<String, String> contacto:mapContactos.entrySet() ) {
					keyContacto=contacto.getKey();
					nombreContacto=contacto.getValue();
					//AÑADIR EL NUMERO DEL ALUMNO SI EXISTE
					String[] arrayIdContacto;
					String[] arrayNombre;
					StringBuilder keyContactoBuilder=new StringBuilder();
					StringBuilder cargoBuilder=new StringBuilder();
					String cargo="";
					// A key like "123@@@5" in group "g1" becomes "123--5--g1". "123@@@" splits
					// into one part, because trailing empty parts are dropped, and becomes just
					// "123".
					if(keyContacto.contains("@@@")){
						arrayIdContacto=keyContacto.split("@@@");
						keyContacto=arrayIdContacto[0];
						if(arrayIdContacto.length>1){
							keyContactoBuilder.setLength(0);
							keyContactoBuilder.append(keyContacto).append("--").append(arrayIdContacto[1]).append("--").append(keyListaContacto);
							keyContacto=keyContactoBuilder.toString();							
						}
					}//fin if contiene key numeroAlumn
					// A name like "Ana@@@Tutor" gives the name "Ana" and the cargo "\nTutor",
					// which the adapter shows on a second line.
					if(nombreContacto.contains("@@@")){
						arrayNombre=nombreContacto.split("@@@");
						nombreContacto=arrayNombre[0];
						if(arrayNombre.length>1){
							cargoBuilder.setLength(0);
							cargoBuilder.append("\n").append(arrayNombre[1]);
							cargo=cargoBuilder.toString();							
						}
					}//fin if contiene cargo
					itemContacto itemContacto=new itemContacto(keyContacto,nombreContacto,cargo,false);

					contactosMensajeria.add(itemContacto);
					numTotalContactos++;					
				}//fin for
			}//fin for			
						
		} catch (JSONException e) {}
	}//fin cargaListaContactosSegunTipoFicha
	
	public int getNumTotalContactos(){
		return numTotalContactos;
	}
	
	public ArrayList<ModelContactosMensajeria>getContactosMensaje(){//CONTACTOS
		return contactosMensajeria;
	}
	
	
	private Map<String, String> ordenaNombreFichas(JSONObject json){
		Map<String, String> map=new TreeMap<String, String>();
		Iterator<?> iterator=json.keys();

		String key,value;
		StringBuilder keyOKBuilder=new StringBuilder();
		while(iterator.hasNext()){
			try {
				key=iterator.next().toString();
				value=json.getJSONObject(key).getString("ficha");
				keyOKBuilder.setLength(0);
				// Putting the name first makes TreeMap order by name, case-sensitively with
				// uppercase before lowercase. The appended key keeps groups with equal names as
				// separate entries.
				keyOKBuilder.append(value).append("key").append(key);
				map.put(keyOKBuilder.toString(),value);//guardando valores nombreFicha normales
			} catch (JSONException e) {}
		}

		// LinkedHashMap keeps the sorted order while keying each entry by its original JSON key
		// again.
		Map<String, String> mapOrdenado=new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> contacto:map.entrySet() ) {
			// The name is the entry's value.
			mapOrdenado.put(keyOriginal(contacto.getKey()), contacto.getValue());//NombreFicha de key viene al final
		}
		return mapOrdenado;

	}

	private Map<String, String> ordenaNombreContactos(JSONObject json){//ITEM CONTACTO
		// Sorts the same way as ordenaNombreFichas, but each value here is the contact's name
		// string itself.
		Map<String, String> map=new TreeMap<String, String>();
		Iterator<?> iterator=json.keys();

		String key,value;
		StringBuilder keyOKBuilder=new StringBuilder();
		while(iterator.hasNext()){
			try {
				key=iterator.next().toString();
				value=json.getString(key);
				keyOKBuilder.setLength(0);
				keyOKBuilder.append(value).append("key").append(key);
				map.put(keyOKBuilder.toString(),value);//guardando valores NombreContacto normales
			} catch (JSONException e) {e.printStackTrace();}
		}

		Map<String, String> mapOrdenado=new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> contacto:map.entrySet() ) {
			mapOrdenado.put(keyOriginal(contacto.getKey()), contacto.getValue());//Nombre de key viene al final
		}
		return mapOrdenado;

	}

	/**
	 * The original key follows the last "key" of a sorting key (a name may hold those letters too).
	 */
	private static String keyOriginal(String keyOrdenada){
		// For example, "Primariakey7" gives "7".
		return keyOrdenada.substring(keyOrdenada.lastIndexOf("key")+"key".length());
	}

	/**
	 * Returns the group keys of json in display order: by key text when ordenarPorKey is true,
	 * otherwise by each group's nombre. In name mode a group without nombre is dropped; in key
	 * mode it is kept.
	 */
	private ArrayList<String> ordenaKeysJSONObject(JSONObject json,boolean ordenarPorKey){//HEAD GRUPO CONTACTOS
		ArrayList<String> keys=new ArrayList<String>();
		Map<String, String> mapOrdenadoPorValor=new TreeMap<String, String>();
		Iterator<?> iterator=json.keys();
		String key,value;
		StringBuilder keyOKBuilder=new StringBuilder();
		while(iterator.hasNext()){
			try {
				key=iterator.next().toString();	
				if(ordenarPorKey)
					keys.add(key);
				else{
					value=json.getJSONObject(key).getString("nombre");						
					keyOKBuilder.setLength(0);
					keyOKBuilder.append(value).append("key").append(key);
					mapOrdenadoPorValor.put(keyOKBuilder.toString(),key);
				}
			} catch (JSONException e) {
			}
		}
		if(ordenarPorKey){
			Collections.sort(keys);
		}else{
			// TreeMap values come out in sort-key order, so this list follows the names.
			keys = new ArrayList<String>(mapOrdenadoPorValor.values());
		}
		
		return keys;
	}//FIN ORDENAKEYS
	
	
}//fin clase
