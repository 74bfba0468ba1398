/*
 * Binds a list of ModelMenuLateral side-menu entries to rows and keeps each row's child views in a
 * ViewHolder stored in the view tag, so recycled rows skip the lookups. getView styles each row
 * from the entry's subitem and checked flags. cambiaEstadoChecked marks one position as checked
 * and clears every other entry, also checking a subitem's parent, whose position getPosicionMenu
 * finds through the menu-id map. It then calls notifyDataSetChanged so the list redraws. The
 * adapter keeps the caller's list and map references and changes the entries' checked flags in
 * place.
 */
package com.tallanix.sieweb.adapter_model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallanix.sieweb.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class AdapterMenuLateral extends BaseAdapter {

	private LayoutInflater vi;
	private Context _context;
	private ArrayList<ModelMenuLateral> arrayopcionesmenu;
	/**
	 * Maps a menu id to its position in arrayopcionesmenu; the constructor replaces this empty
	 * TreeMap with the caller's map.
	 */
	private Map<Integer, Integer> mapPosicionesMenu = new TreeMap<Integer, Integer>();

	public AdapterMenuLateral(Context context, ArrayList<ModelMenuLateral> opcionesmenu, Map<Integer, Integer> posicionesmenu) { 
		arrayopcionesmenu = opcionesmenu;
		mapPosicionesMenu = posicionesmenu;
		_context = context;
		vi = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return arrayopcionesmenu.size();
	}

	@Override
	public Object getItem(int posicion) {
		return arrayopcionesmenu.get(posicion);
	}

	@Override
	public long getItemId(int posicion) {
		// The row position doubles as the item id.
		return posicion;
	}

	@Override
	public View getView(int posicion, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only a fresh row is inflated and has its views looked up; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {		
	        convertView = vi.inflate(R.layout.adapter_menulateral, null); 
			holder = new ViewHolder();			
			holder.imgIcono = (ImageView) convertView.findViewById(R.id.icono_menulat);
			holder.txtTitulo = (TextView) convertView.findViewById(R.id.titulo_menulat);
			holder.checked_menulat = (LinearLayout) convertView.findViewById(R.id.checked_menulat);
			convertView.setTag(holder);
		} else{
		    holder = (ViewHolder) convertView.getTag(); 
		}

		ModelMenuLateral opcionesmenu = arrayopcionesmenu.get(posicion);
		
		// Titulo
		holder.txtTitulo.setText(opcionesmenu.getTitulo());
		
		// Colores
		if (opcionesmenu.isSubItem()){
			convertView.setBackgroundColor(_context.getResources().getColor(R.color.bg_submenu_menulat));
			if(opcionesmenu.isChecked()){
				holder.txtTitulo.setTextColor(_context.getResources().getColor(R.color.color_menu_menulat));
			} else {
				holder.txtTitulo.setTextColor(_context.getResources().getColor(R.color.color_submenu_menulat));
			}
		} else {
			convertView.setBackgroundColor(_context.getResources().getColor(R.color.bg_menu_menulat));
			holder.txtTitulo.setTextColor(_context.getResources().getColor(R.color.color_menu_menulat));
		}

		
		// Icono
		if(opcionesmenu.isChecked() && !opcionesmenu.isSubItem()){
			holder.imgIcono.setImageResource(opcionesmenu.getIconoSelected());
			holder.checked_menulat.setBackgroundColor(_context.getResources().getColor(R.color.color_azul_oscuro));
		} else {
			holder.imgIcono.setImageResource(opcionesmenu.getIcono());
			holder.checked_menulat.setBackgroundColor(_context.getResources().getColor(R.color.color_transparente));
		}
		
		return convertView;
	}

	/*
	 * Encuentra la posicion del menu actual
	 */
	public int getPosicionMenu(int idMenu){
		// Falls back to the id itself when the map has no entry, so id 3 with no mapping gives
		// position 3.
		int resultado = idMenu;		
		if(mapPosicionesMenu.containsKey(idMenu)){
			resultado = mapPosicionesMenu.get(idMenu);
		}		
		return resultado;			
	}
	
	/*
	 * Cambia estado Checked del item de menu
	 */
	public void cambiaEstadoChecked(int posicion){		
		int idMenuPadre;
		int posicionPadre;		
		for (int i = 0; i < this.getCount(); i++) {
			if(i == posicion){
				// For a subitem, the parent entry at the mapped position is checked as well, so
				// the parent and the child are both marked.
				if(arrayopcionesmenu.get(i).isSubItem()){
					idMenuPadre = arrayopcionesmenu.get(i).getIdMenuPadre();
					posicionPadre = getPosicionMenu(idMenuPadre);
					arrayopcionesmenu.get(posicionPadre).setChecked(true);
				}
				arrayopcionesmenu.get(i).setChecked(true);
			} else {			
				arrayopcionesmenu.get(i).setChecked(false);
			}		
		}
		// Without this call the rows would keep showing the old checked state until the next
		// redraw.
		notifyDataSetChanged();
	}
	
	private static class ViewHolder {
	    ImageView imgIcono;
	    TextView txtTitulo;
	    LinearLayout checked_menulat;
	}
	
}
