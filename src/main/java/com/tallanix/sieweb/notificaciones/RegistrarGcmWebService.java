package com.tallanix.sieweb.notificaciones;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tallanix.sieweb.R;
import com.tallanix.sieweb.ajax_webservice.WebService;
import com.tallanix.sieweb.clases.DatosLoginClass;
import com.tallanix.sieweb.clases.Funciones;

import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Registers the device with GCM only when no registration id is stored yet, then sends it to the
 * school's server. Subclasses handle the reply in funcionOnPostExecute.
 */
public abstract class RegistrarGcmWebService
{
	private final static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	private final static String TAG_NAME = "RegistrarGcmWebService";
	
	private final static Funciones _funciones = new Funciones();
	
	private GoogleCloudMessaging gcm;
	
	private Activity activity;
	
	/**
	 * These fields are read when the object is built, so later login changes are not seen by this
	 * instance.
	 */
	private WebService WEB_SERVICE	= new WebService( DatosLoginClass.getInstance().getGlobalHostColegio() + "/webservice/servicio-mensajeria" );
	
	private String globalUsuCod				= DatosLoginClass.getInstance().getGlobalUsuCod();
	private String regIdAntiguo				= DatosLoginClass.getInstance().getGlobalIdRegistroGCM_Antiguo();
	
	private boolean efecto;
	
	private boolean cargandoData = false;
	
	private ProgressDialog pDialog;
	
	private WebServiceAsincrono myTask = null;
	
	public RegistrarGcmWebService( boolean efecto, Activity activity )
	{
		this.activity			= activity;
		this.efecto 			= efecto;
		
		if( efecto )
		{
			pDialog					= new ProgressDialog( activity );
			pDialog.setTitle( activity.getString( R.string.act_text_titulo_pDialog ) );
			pDialog.setMessage( activity.getString( R.string.act_text_registrando ) );
			pDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
			pDialog.setIndeterminate( true );
			pDialog.setCancelable( true );
			
			pDialog.setOnCancelListener( new DialogInterface.OnCancelListener()
			{
				@Override
			    public void onCancel( DialogInterface dialog )
				{
			        if( myTask != null )
			        {
			            myTask.cancel( true );
			        }
			    }
			}); 
		}
	}
	
	//Metodo que debe realizar su efecto despues de terminar la ejecucion del WS según caso
	public abstract void funcionOnPostExecute( String result );
	
	@SuppressLint("NewApi")
	public void ejecutaWS()
	{
		// Stops a second task from starting while one is running. onPreExecute sets the flag and
		// onPostExecute clears it.
		if( !cargandoData )
		{
			// An AsyncTask can run only once, so each call creates a new one.
			myTask = new WebServiceAsincrono();
			
			if( _funciones.checkPlayServices( this.activity, efecto ) )
			{
				gcm = GoogleCloudMessaging.getInstance( this.activity );
				
				//Este dato esta en la clase DatosLoginClass, ya que esta es una clase estatica de JAVA que maneja los datos con el patron SINGLETON
				String regid = DatosLoginClass.getInstance().getGlobalIdRegistroGCM();
				
				//Solo se registra si el dispositivo aun no tiene RegistrationID
				if( regid.trim().equals("") )
				{
					// From API 11 execute() runs tasks one after another. The thread pool lets
					// this task run alongside others.
					if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			    		myTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, new String[]{} );
			    	}
			    	else
			    	{
			    		myTask.execute( new String[]{} );
			    	}
				}
			}
		}
	}
	
	private class WebServiceAsincrono extends AsyncTask<String, String, String>
	{
		private String regid = "";
		
		@Override
		protected void onPreExecute()
		{
			cargandoData = true;

			if( efecto )
			{
				pDialog.show();
			}
		}

		@Override
		protected void onCancelled()
		{
			if( efecto )
			{
				_funciones.muestraMensajeCancelarWebService( activity );

				cargandoData = false;
			}
		}

		@Override
		protected String doInBackground( String... params )
		{
			String msg = "";

			try
			{
				if( gcm == null )
				{
					gcm = GoogleCloudMessaging.getInstance( activity );
				}

				regid = gcm.register( SENDER_ID );

				/*
				 * Mediante este metodo registro el RegistrationID primeramente en la base de datos para despues
				 * En el registro anterior se traera el RegistrationID
				 */
				
				Vector<String> stringArray = new Vector<String>();
				
				// The server receives these in this order: user code, new registration id,
				// previous registration id.
				stringArray.add( globalUsuCod );
				stringArray.add( regid );
				stringArray.add( regIdAntiguo );

				PropertyInfo parametros = new PropertyInfo();
				
				parametros.setName("parametros");
				parametros.setValue( stringArray );

				msg = WEB_SERVICE.getDataString( "registrarGcm", parametros );
			}
			catch ( Exception e ) {}

			// Any exception leaves msg as "", so onPostExecute treats the call as failed and
			// stores nothing.
			return msg;
		}

		@Override
		protected void onPostExecute( String msg )
		{
			cargandoData = false;

			if( efecto )
			{
				pDialog.dismiss();

				if( msg.equals( "error_en_web_service" ) )
				{
					_funciones.muestraMensajeErrorWebService( activity );
				}
			}

			// The id is saved only on a "1" reply with a non-empty id. Otherwise the stored id
			// stays unchanged, and the next ejecutaWS tries again if it is still empty.
			if( msg.trim().equals("1") //Registro completado exitosamente
					&& !regid.equals("")
			){
				//El RegistrationID se guarda en la clase DatosLoginClass, ya que esta es una clase estatica de JAVA que maneja los datos con el patron SINGLETON
				DatosLoginClass.getInstance().setGlobalIdRegistroGCM( regid );
				DatosLoginClass.getInstance().setGlobalRecibirNotificacionesGCM( true );
			}
			
			// Runs for every finished task, including failures with "". A cancelled task goes to
			// onCancelled instead.
			funcionOnPostExecute( msg );
		}

	}
}
