package com.tallanix.sieweb.ajax_webservice;

import android.app.Activity;

import com.tallanix.sieweb.clases.Funciones;
import com.tallanix.sieweb.contactos_mensajeria.CargaContactosMensajeriaWebservice;

/*
 * Ejecuta todos los webservice con carga inicial
 * Si hubiese un nuevo webservice con carga inicial se coloca dentro del método ejecutarCargaInicial()
 */
public class CargaDatosInicialesWS {
	
	private static final Funciones _funciones = new Funciones();	
	private Activity activity;
	
	public CargaDatosInicialesWS(Activity activity){
		this.activity = activity;
	}
	
	/*
	 * Puede contener todos los llamados a los webservice con su respectiva carga inicial
	 */
	public void ejecutarCargaInicial(){
		// If the first load throws, the second is skipped. Both are caught here so startup
		// continues.
		try{
			cargaContactosMensajeria();
			cargaSalonesyAlumnos();
		} catch (Exception e) {
			
		}		
	}
	
	/*
	 * Llamada al WS de contactos de mensajería
	 */
	private void cargaContactosMensajeria(){
		// Carga Contactos de Mensajería
		if(_funciones.verificarConexionInternetSinAlerta(activity)){	
		
			// The empty funcionOnPostExecute means nothing runs after the contacts finish loading.
			new CargaContactosMensajeriaWebservice(false, activity){		
				public void funcionOnPostExecute(){}
			}.ejecutaWS();
		}
	}
	
	/*
	 * Llamada a los alumnos y salones
	 */
	private void cargaSalonesyAlumnos(){
		// Carga datos alumnos y salones
		if(_funciones.verificarConexionInternetSinAlerta(activity) && !_funciones.esTipCodFamiliaAlumno()){	
		
			new CargaSalonesyAlumnosPorUsuario(false, activity){		
				public void funcionOnPostExecute(){}
			}.ejecutaWS();
		}
	}
}
