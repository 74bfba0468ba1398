/*
 * Collects school, user and password, validates them and calls the login web service. On a
 * response, the service calls back guardarPreferencias, which stores the returned user data in
 * DatosLoginClass, opens IndexAplicacion and starts loading initial data. If DatosLoginClass
 * already holds a user code and school host, onCreate moves straight on to IndexAplicacion.
 */
package com.tallanix.sieweb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tallanix.sieweb.ajax_webservice.CargaDatosInicialesWS;
import com.tallanix.sieweb.ajax_webservice.LoginWebService;
import com.tallanix.sieweb.clases.DatosLoginClass;
import com.tallanix.sieweb.clases.Funciones;

import org.json.JSONArray;
import org.json.JSONException;

public class LoginActivity extends Activity
{
	//variables
	public static final String TAG_NAME = "LoginActivity ";
	
	/**
	 * Anonymous subclass created in onCreate; its guardarPreferenciasLogin override is this file's
	 * only call into guardarPreferencias.
	 */
	private LoginWebService _webServiceLogin;
	private static final Funciones _funciones=new Funciones();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Configuración de la orientación de la pantalla
		Funciones.orientacionPantallaConfig(this);
		// The layout is set before verificarLogin, which may finish this Activity at once. finish
		// does not return early, so the rest of onCreate still runs.
		setContentView(R.layout.login);

    	//verificar login del usuario
        verificarLogin();
		
		//inicializar clase de ejecutar ws
		_webServiceLogin=new LoginWebService(this){
					//Guardar los datos del usuario tras el login
					public void guardarPreferenciasLogin(JSONArray resultdata, JSONArray resultdata_hijos, JSONArray resultdata_menus, String hostColegio){
						guardarPreferencias(resultdata,resultdata_hijos,resultdata_menus,hostColegio);
					}
				};
				
		//Boton de inicio de sesion
		Button btnLogin=(Button)findViewById(R.id.btnLogin);
		// Trims all three fields, stops with a toast if any is empty, and calls the service only
		// when verificarConexionInternet reports a connection. A password typed as spaces becomes
		// "" before the check.
		btnLogin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//Obtener datos, nombre colegio, usuario y contraseña
				EditText txtuser=(EditText)findViewById(R.id.txtLoginUsuario);
				EditText txtpass=(EditText)findViewById(R.id.txtLoginPassword);
				EditText txtcole=(EditText)findViewById(R.id.txtLoginColegio);
				//eliminar espacios en blanco
				String usuario=txtuser.getText().toString().trim();
				String clave=txtpass.getText().toString().trim();
				String colegio=txtcole.getText().toString().trim();
				
				if(checklogindata(colegio,usuario,clave)) {
					//verificar conexión a internet
					boolean tieneInternet = _funciones.verificarConexionInternet(LoginActivity.this);
					if(tieneInternet) {
						//cargar webservice Login						
						_webServiceLogin.cargaWebServiceLogin(colegio, usuario, clave);
					}
				}
			}//fin onClick
		}); 
	}//fin oncreate
	
	/**
	 * Returns true only when none of the three values is empty per esVacioString; otherwise it
	 * shows a short toast asking for all the data and returns false.
	 */
	public boolean checklogindata(String colegio, String loginuser, String loginpass){
		boolean resultado=false;
		if(!_funciones.esVacioString(colegio) && !_funciones.esVacioString(loginuser) && !_funciones.esVacioString(loginpass)){
			resultado=true;
		} else{
			Toast.makeText(getApplicationContext(), getString(R.string.act_text_ingrese_todos_los_datos), Toast.LENGTH_SHORT).show();
		}
		return resultado;
	}

	/**
	 * Both a stored user code and a school host are needed to skip the form; if either is empty,
	 * the login screen stays.
	 */
	public void verificarLogin(){
    	//verificar si existe al menos usuario y host colegio
		String getGlobalUsuCod = DatosLoginClass.getInstance().getGlobalUsuCod();
		String getGlobalHostColegio = DatosLoginClass.getInstance().getGlobalHostColegio();
    	if(!_funciones.esVacioString(getGlobalUsuCod) && !_funciones.esVacioString(getGlobalHostColegio)){
    		//abrir IndexAplicacion y finalizar LoginActivity
    		Intent intent = new Intent(this, IndexAplicacion.class);
    		startActivity(intent);
    		finish();
    	}
	}

	/**
	 * The host is stored before any parsing, so it stays set even when a later field is missing.
	 */
	public void guardarPreferencias(JSONArray resultdata, JSONArray resultdata_hijos, JSONArray resultdata_menus, String hostColegio){
        //guardar variables globales 
        DatosLoginClass.getInstance().setGlobalHostColegio(hostColegio);
		
		try{
			// Every user field comes from the first object of resultdata, and all of them are read
			// before any is stored. A missing key throws JSONException, which is caught at the
			// end, so nothing else is saved and the login screen stays.
			String globalUsuCod 				= resultdata.getJSONObject(0).getString("usucod");
			String globalFamCod 				= resultdata.getJSONObject(0).getString("famcod");
			String globalAlucod 				= resultdata.getJSONObject(0).getString("alucod");
			String globalUsuNom 				= resultdata.getJSONObject(0).getString("usunom");
			String globalTipCod 				= resultdata.getJSONObject(0).getString("tipcod");
			String globalProfCod 				= resultdata.getJSONObject(0).getString("profcod");
			String globalAnoVigente 			= resultdata.getJSONObject(0).getString("ano");
			String globalNombreColegio			=resultdata.getJSONObject(0).getString("nombrecolegio");
			String globalCodigoColegio			=resultdata.getJSONObject(0).getString("colcod");
			String globalCarpetaDescargaHostColegio=resultdata.getJSONObject(0).getString("carpetacolegio");
            String globalHijosFamilia			= "";
            String globalOpcionesMenus			= "";

            // The children and menu arrays are saved as JSON text, or as "" when empty.
            // IndexAplicacion turns an empty menu string into "[]" and then shows only its fixed
            // options.
            if(!_funciones.esVacioJsonArray(resultdata_hijos))
                globalHijosFamilia=resultdata_hijos.toString();

            if(!_funciones.esVacioJsonArray(resultdata_menus))
                globalOpcionesMenus=resultdata_menus.toString();
			
			DatosLoginClass.getInstance().setGlobalUsuCod(globalUsuCod);
			DatosLoginClass.getInstance().setGlobalFamCod(globalFamCod);
			DatosLoginClass.getInstance().setGlobalAluCod(globalAlucod);
			DatosLoginClass.getInstance().setGlobalUsuNom(globalUsuNom);
			DatosLoginClass.getInstance().setGlobalTipCod(globalTipCod);
			DatosLoginClass.getInstance().setGlobalProfCod(globalProfCod);
			DatosLoginClass.getInstance().setGlobalAno(globalAnoVigente);
			DatosLoginClass.getInstance().setGlobalHijosFamilia(globalHijosFamilia);
			DatosLoginClass.getInstance().setGlobalCarpetaDescargaHostColegio(globalCarpetaDescargaHostColegio);
			DatosLoginClass.getInstance().setGlobalNombreColegio(globalNombreColegio);
			DatosLoginClass.getInstance().setGlobalCodigoColegio(globalCodigoColegio);
			DatosLoginClass.getInstance().setGlobalOpcionesMenu(globalOpcionesMenus);

            //abrir IndexAplicacion y finalizar LoginActivity
			Intent intent = new Intent(this, IndexAplicacion.class);
			// IndexAplicacion starts before cargaDatosIniciales, which runs with this Activity as
			// context after finish has been requested.
			startActivity(intent);
			finish();
			
			//--------------Ejecutar web services iniciales--------------//
				cargaDatosIniciales();
			//--------------Ejecutar web services iniciales--------------//
			
		}catch(JSONException e){}
	}
	
	public void cargaDatosIniciales(){
		//carga ws de datos iniciales
		new CargaDatosInicialesWS(this).ejecutarCargaInicial();
    }
}//Fin Clase
