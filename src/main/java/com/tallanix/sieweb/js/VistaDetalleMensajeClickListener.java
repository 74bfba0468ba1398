/*
 * Handles taps on a message list: the tapped model is marked read, the list is redrawn, and
 * ClickMensaje opens its detail. Unlike the index listener, tipo and mensajepara come from the row
 * itself. The inbox value is fixed for each listener by its constructor argument.
 */
package com.tallanix.sieweb.js;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;

import com.tallanix.sieweb.adapter_model.ModelListaIndexMensajes;

public class VistaDetalleMensajeClickListener implements AdapterView.OnItemClickListener {
	
	private ModelListaIndexMensajes listaIndexModelMensajes;
	private ClickMensaje _clickMensaje;
	private String inboxMensajes;
	
	public VistaDetalleMensajeClickListener(Activity activity, String inboxMensajes) {
		this.inboxMensajes = inboxMensajes;
		_clickMensaje = new ClickMensaje(activity);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int posicion, long id) {
		
		listaIndexModelMensajes = (ModelListaIndexMensajes) adapter.getAdapter()
				.getItem(posicion);

		if (listaIndexModelMensajes != null) {
			
			// Read state is set before the fields are copied. The cast requires the list's adapter
			// to be a HeaderViewListAdapter wrapping a BaseAdapter, or a ClassCastException is
			// thrown.
			if (!listaIndexModelMensajes.isLeido()) {
				
				listaIndexModelMensajes.setLeido(true);
				HeaderViewListAdapter headerListAdapter = (HeaderViewListAdapter) adapter.getAdapter();
						
				((BaseAdapter) headerListAdapter.getWrappedAdapter()).notifyDataSetChanged();
				
			}
			
			// Every field is trimmed, so each getter must return a non-null string.
			String get_id = listaIndexModelMensajes.getId().trim();
			String mensajede = listaIndexModelMensajes.getMensajede().trim();
			String mensajeasunto = listaIndexModelMensajes.getAsunto().trim();
			String fecha = listaIndexModelMensajes.getFecha().trim();
			String codenv = listaIndexModelMensajes.getCodenv().trim();
			String tipo = listaIndexModelMensajes.getTipo().trim();
			String mensajepara = listaIndexModelMensajes.getMensajepara().trim();
			String idEliminarMsj = listaIndexModelMensajes.getIdEliminarMsj().trim();
			
			_clickMensaje.enviarDetalle(get_id, mensajede, mensajeasunto, fecha, tipo, inboxMensajes, idEliminarMsj, codenv, mensajepara, posicion);
			
		}
		
	}
	
}
