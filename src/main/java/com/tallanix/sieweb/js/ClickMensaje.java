/*
 * Opens the message detail screen by packing one message's fields into an Intent and starting
 * MensajeDetalle for a result. VistaDetalleIndexClickListener and VistaDetalleMensajeClickListener
 * both call enviarDetalle.
 */
package com.tallanix.sieweb.js;

import android.app.Activity;
import android.content.Intent;

import com.tallanix.sieweb.MensajeDetalle;
import com.tallanix.sieweb.clases.Constantes;

public class ClickMensaje {
	
	Activity activity;

	public ClickMensaje(Activity activity) {
		this.activity = activity;
	}
	
	public void enviarDetalle(String get_id, String mensajede, String mensajeasunto, String fecha, String tipo, String inboxMensajes, String idEliminarMsj, String codenv, String mensajepara, int posicion) {
		
		Intent intentDetalle = new Intent(activity, MensajeDetalle.class);
		
		intentDetalle.putExtra("idmensaje", get_id);
		intentDetalle.putExtra("mensajede", mensajede);
		intentDetalle.putExtra("mensajeasunto", mensajeasunto);
		intentDetalle.putExtra("fecha", fecha);
		intentDetalle.putExtra("tipoMensaje", tipo);
		intentDetalle.putExtra("inboxMensajes", inboxMensajes);
		intentDetalle.putExtra("idEliminarMsj", idEliminarMsj);
		
		intentDetalle.putExtra("codenv", codenv);
		intentDetalle.putExtra("mensajepara", mensajepara);

		// The tapped row's list position travels as an int extra under "posicionListView", so the
		// detail screen receives which row opened it.
		intentDetalle.putExtra("posicionListView", posicion);
		
		// The calling activity must match this request code to handle the result.
		activity.startActivityForResult(intentDetalle, Constantes.requestCodeMensajeria);		
		
	}
}
