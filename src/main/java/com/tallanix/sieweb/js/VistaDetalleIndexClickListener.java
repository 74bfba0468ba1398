/*
 * Handles taps on the combined index list, where each row's trimmed tiporecurso decides the
 * destination. Rows of type M are treated as incoming messages: they are marked read, the list is
 * redrawn, and ClickMensaje opens the message detail for a result. Every other type opens a detail
 * screen, DetalleTareaAgenda for T and R and DetalleIndex otherwise, with the row's fields copied
 * into Intent extras.
 */
package com.tallanix.sieweb.js;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;

import com.tallanix.sieweb.DetalleIndex;
import com.tallanix.sieweb.DetalleTareaAgenda;
import com.tallanix.sieweb.adapter_model.ModelListaIndex;
import com.tallanix.sieweb.clases.Constantes;
import com.tallanix.sieweb.clases.DatosLoginClass;

public class VistaDetalleIndexClickListener implements AdapterView.OnItemClickListener {

	private Activity activity;
	private ModelListaIndex listaIndexModel;
	private ClickMensaje _clickMensaje;
	
	public VistaDetalleIndexClickListener(Activity activity) {
		this.activity = activity;
		_clickMensaje = new ClickMensaje(activity);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int posicion, long id) {
		// The item comes from the list's adapter. A null item, such as a header row added without
		// data, is ignored.
		listaIndexModel = (ModelListaIndex) adapter.getAdapter().getItem(posicion);

		if (listaIndexModel != null) {
		
			// The type is trimmed before the comparisons, so padded values still match. Every
			// getter used with trim must return a non-null string.
			String GET_TIPORECURSO = listaIndexModel.getTiporecurso().trim();
			
			if (GET_TIPORECURSO.equals("M")) {
				
				String get_id = listaIndexModel.getId().trim();
				String codenv = listaIndexModel.getCodenv().trim();
				String mensajede = listaIndexModel.getMensajede().trim();
				String mensajeasunto = listaIndexModel.getAsunto().trim();
				String fecha = listaIndexModel.getFecha().trim();
				// The recipient is the global user name from DatosLoginClass rather than a row
				// field. tipo is fixed to b for these rows.
				String mensajepara = DatosLoginClass.getInstance().getGlobalUsuNom();
				String tipo = "b";
				String idEliminarMsj = listaIndexModel.getIdEliminarMsj().trim();
				
				// Marking the model read and notifying the wrapped adapter redraws the row before
				// the detail opens. The cast requires the list's adapter to be a
				// HeaderViewListAdapter wrapping a BaseAdapter.
				if (!listaIndexModel.isLeido()) {
					
					listaIndexModel.setLeido(true);
					
					HeaderViewListAdapter headerListAdapter = (HeaderViewListAdapter) adapter.getAdapter();
							
					((BaseAdapter) headerListAdapter.getWrappedAdapter()).notifyDataSetChanged();
					
				}
				
				String inboxMensajes = Constantes.INBOX_MENSAJESENTRANTES;
				_clickMensaje.enviarDetalle(get_id, mensajede, mensajeasunto, fecha, tipo, inboxMensajes, idEliminarMsj, codenv, mensajepara, posicion);
				
			}
			else {
				// DetalleIndex is the default target and is replaced only for types T and R, so
				// any other or unknown type goes to DetalleIndex.
				Intent intentDetalle = new Intent(activity, DetalleIndex.class);
				
				if (GET_TIPORECURSO.equals("T") || GET_TIPORECURSO.equals("R")) {
					intentDetalle = new Intent(activity, DetalleTareaAgenda.class);
				}
				
				String mensajede = listaIndexModel.getMensajede().trim();
				String mensajeasunto = listaIndexModel.getAsunto().trim();
				String fecha = listaIndexModel.getFecha().trim();
				String nemodes = listaIndexModel.getNemodes().trim();
				String cursonom = listaIndexModel.getCursonom().trim();
				String grupodes = listaIndexModel.getGrupodes().trim();
				String detalle = listaIndexModel.getDetalle().trim();
				String rutaadjunto = listaIndexModel.getRutaadjunto().trim();
				String fechaf = listaIndexModel.getFechaf().trim();
				String profesor = listaIndexModel.getProfesor().trim();
				
				String tipotarea = listaIndexModel.getTipotarea().trim();
				String alumno = listaIndexModel.getAlumno().trim();
				
				intentDetalle.putExtra("tipotarea", tipotarea);
				intentDetalle.putExtra("alumno", alumno);
				
				intentDetalle.putExtra("tiporecurso", GET_TIPORECURSO);
				intentDetalle.putExtra("mensajeasunto", mensajeasunto);
				intentDetalle.putExtra("mensajede", mensajede);
				intentDetalle.putExtra("cursonom", cursonom);
				intentDetalle.putExtra("nemodes", nemodes);
				intentDetalle.putExtra("grupodes", grupodes);
				intentDetalle.putExtra("fecha", fecha);
				intentDetalle.putExtra("profesor", profesor);
				intentDetalle.putExtra("fechaf", fechaf);
				intentDetalle.putExtra("detalle", detalle);
				intentDetalle.putExtra("rutaadjunto", rutaadjunto);
				
				activity.startActivity(intentDetalle);
				
			}
	
		}
		
	}

}
