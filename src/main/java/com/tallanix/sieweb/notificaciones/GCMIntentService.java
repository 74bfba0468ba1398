package com.tallanix.sieweb.notificaciones;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tallanix.sieweb.R;
import com.tallanix.sieweb.clases.DatosLoginClass;

public class GCMIntentService extends IntentService
{
	public static final String TAG = "GCMIntentService";
	
	/**
	 * Set once per service instance from the clock, keeping only the low 32 bits, so it may be
	 * negative. Messages handled by the same instance share this id, and each replaces the
	 * previous one.
	 */
	public final int NOTIFICACION_ID = (int) System.currentTimeMillis();
	
	//Este clase sirve para mostrar la notificacion en la barra superior del dispositivo movil
	private NotificationManager mNotificationManager;
	
	public GCMIntentService()
	{
		super( "GCMIntentService" );
	}
	
	@Override
	protected void onHandleIntent( Intent intent )
	{
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance( this );
		String messageType = gcm.getMessageType( intent );
		Bundle extras = intent.getExtras();
		
	    // A message with no extras is not shown, but the wake lock below is still released.
	    if( !extras.isEmpty() )
	    {
	        /*
	         * Filter messages based on message type. Since it is likely that GCM will be extended in the future 
	         * with new message types, just ignore any message types you're not interested in, or that you don't 
	         * recognize.
	         **/
	        if ( GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals( messageType ) )
	        {
	        }
	        else if ( GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals( messageType ) )
	        {
	        }
	        /*If it's a regular GCM message, do some work.*/ 
	        else if ( GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals( messageType ) )
	        {
	            //Post notification of received message.
	        	mostrarNotification( extras );
	        }
	    }
		
		//Release the wake lock provided by the WakefulBroadcastReceiver.
	    GCMBroadcastReceiver.completeWakefulIntent( intent );
	}
	
	/**
	 * Shows the notification only when both login settings are on and the user, GCM key and school
	 * in the message all match the stored login data. A null on either side counts as a mismatch.
	 */
	private void mostrarNotification( Bundle extras )
	{
		String globalUsucod	= DatosLoginClass.getInstance().getGlobalUsuCod();
		String globalkeygcm	= DatosLoginClass.getInstance().getGlobalIdRegistroGCM();
		String globalCodigoColegio = DatosLoginClass.getInstance().getGlobalCodigoColegio();
		
		String usucod_recepcion	= extras.getString("usucod_recepcion");
		String keygcm			= extras.getString("keygcm");
		String colcod			= extras.getString("colcod");
		
		boolean esMismoUsuario	= false;
		boolean esMismoKeyGCM	= false;
		boolean esMismoColegio	= false;
		
		// instanceof is false for null, so this also acts as the null check.
		if( usucod_recepcion instanceof String && globalUsucod instanceof String )
		{
			esMismoUsuario = usucod_recepcion.equals( globalUsucod );
		}
		
		if( keygcm instanceof String && globalkeygcm instanceof String )
		{
			esMismoKeyGCM = keygcm.equals( globalkeygcm );
		}
		
		if( colcod instanceof String && globalCodigoColegio instanceof String )
		{
			esMismoColegio = colcod.equals( globalCodigoColegio );
		}
		
		boolean muestraMsjDeEntrada = DatosLoginClass.getInstance().getGlobalMostrarMensajesDeEntrada();
		boolean recibirNotificaciones = DatosLoginClass.getInstance().getGlobalRecibirNotificacionesGCM();
		
		if( recibirNotificaciones && muestraMsjDeEntrada && esMismoUsuario && esMismoKeyGCM && esMismoColegio )
		{
			CharSequence textoBarraSuperior	= this.getString(R.string.act_text_notificacion_ha_recibido_un_nuevo_mensaje);
			
			Intent notificacionIntent		= new Intent(this, GCM_MuestraNotificacionActivity.class);
			// Extras do not make PendingIntents distinct, so the action carries the id. Messages of
			// the same instance share that action, and FLAG_UPDATE_CURRENT gives the PendingIntent
			// this message's extras.
			notificacionIntent.setAction(""+NOTIFICACION_ID);
			notificacionIntent.putExtras(extras);
			
			String titulo					= this.getString( R.string.act_text_notificacion_nuevo_mensaje );
			String msg						= extras.getString("tema");
	        
			PendingIntent pendingIntent = PendingIntent.getActivity( this, 0, notificacionIntent, PendingIntent.FLAG_UPDATE_CURRENT );

	        mNotificationManager = (NotificationManager) this.getSystemService( Context.NOTIFICATION_SERVICE );
	        NotificationCompat.Builder mBuilder =
	                new NotificationCompat.Builder(this)
	        		.setSmallIcon(android.R.drawable.stat_sys_warning)
					.setContentTitle( titulo )
					.setContentText( msg );
	        
	        mBuilder.setContentIntent( pendingIntent );
	        
	        Notification notification = mBuilder.build();
	        
	        //Alerta de sistema ("tilin")
	        notification.defaults |= Notification.DEFAULT_SOUND;
	        
	        //Tipo de notificacion
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;	//Elimina notificacion automaticamente
	        
	        notification.tickerText = textoBarraSuperior;
	        
	        // Reusing this id replaces this instance's earlier notification instead of adding one.
	        this.mNotificationManager.notify( this.NOTIFICACION_ID, notification );
		}
	}
}
