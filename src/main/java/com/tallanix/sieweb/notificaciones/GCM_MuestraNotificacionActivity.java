/*
 * Opens a message's detail when its notification is tapped. It reads the message fields from the
 * intent extras, adds the current user's name from the DatosLoginClass singleton, and hands them
 * to ClickMensaje.enviarDetalle, then closes itself.
 */
package com.tallanix.sieweb.notificaciones;

import android.app.Activity;
import android.os.Bundle;

import com.tallanix.sieweb.clases.DatosLoginClass;
import com.tallanix.sieweb.clases.Funciones;
import com.tallanix.sieweb.js.ClickMensaje;

public class GCM_MuestraNotificacionActivity extends Activity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		Funciones.orientacionPantallaConfig( this );
		
		try
		{
			Bundle extras = this.getIntent().getExtras();
			
			// A missing "id" or "idetiq" throws here; the activity still finishes below.
			String id = extras.getString("id").trim();
			
			// A blank id skips the detail call, but the activity still finishes.
			if( !id.equals("") )
			{
				String codenv			= extras.getString("codenv");
				String mensajede		= extras.getString("usunom");
				String fecha			= extras.getString("fecenv");
				String asunto			= extras.getString("tema");
				String idetiq			= extras.getString("idetiq").trim();
				String tipo				= "b";
				String inboxMensajes	= "1";
				String mensajepara		= DatosLoginClass.getInstance().getGlobalUsuNom();
				
				// For example, id "12" and idetiq "3" give "12-3-b$".
				String idEliminarMsj 	= id + "-" + idetiq + "-" + tipo + "$";
				
				new ClickMensaje(this).enviarDetalle( id, mensajede, asunto, fecha, tipo, inboxMensajes, idEliminarMsj, codenv, mensajepara, 0 );
			}
		}
		catch ( Exception e ) {}
		
		// This runs after any caught exception too, so the activity never stays open.
		this.finish();
	}
}
