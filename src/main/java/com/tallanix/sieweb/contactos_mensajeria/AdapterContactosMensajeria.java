/*
 * Shows a flat list of contact rows in which header items split the contacts into groups. The
 * constructor records header positions once in listaCabecera, and getPosicionActualHead searches
 * them to find the group a row belongs to. Each contact checkbox writes its state back into the
 * item and redraws the list, so the row background follows the selection.
 */
package com.tallanix.sieweb.contactos_mensajeria;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tallanix.sieweb.R;

import java.util.ArrayList;

public class AdapterContactosMensajeria extends ArrayAdapter<ModelContactosMensajeria>{
	private ArrayList<ModelContactosMensajeria> contactosMensajeria;
	private LayoutInflater vi;
	private Context context;

	/**
	 * Ascending positions of header items. It is filled only in the constructor, so it does not
	 * follow later changes to the list.
	 */
	private ArrayList<Integer> listaCabecera=new ArrayList<Integer>();

	public AdapterContactosMensajeria(Context context, ArrayList<ModelContactosMensajeria> contactosMensajeria) {
		super(context,0,contactosMensajeria);	
		this.context=context;
		this.contactosMensajeria=contactosMensajeria;
		vi=LayoutInflater.from(context);

		//GUARDA POSICION DE LAS CABECERAS
		for (int i = 0; i < contactosMensajeria.size(); i++) {
			if(contactosMensajeria.get(i).esCabecera())listaCabecera.add(i);
		}

	}

	/**
	 * Returns the last header position at or before posicionHoja by stepping through listaCabecera
	 * until a header lies past it. Example: with headers [0,3,7] and posicionHoja 5, the loop
	 * stops with indexHead 2 and returns 3. A position past the last header returns that last
	 * header. Expects listaCabecera to hold at least one entry.
	 */
	public int getPosicionActualHead(int posicionHoja){
		int indexHead=0,posicionHead=0,totalHead=listaCabecera.size();
		while(posicionHead<=posicionHoja && indexHead<totalHead){		
			indexHead++;
			if(indexHead<totalHead)posicionHead=listaCabecera.get(indexHead);
		}//fin while

		return listaCabecera.get(indexHead-1);
	}

	public ArrayList<Integer> getListaCabecera(){return listaCabecera;}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView titulo;
		CheckBox checkbox;				
		ModelContactosMensajeria contactosMsj=contactosMensajeria.get(position);//obteniendo POJO

		final itemContacto itemContacto1;

		if(contactosMensajeria!=null){
			if(contactosMsj.esCabecera()){
				convertView=vi.inflate(R.layout.adapter_listacontactosmsj_head, null);
				convertView.setOnClickListener(null);
				convertView.setOnLongClickListener(null);
				convertView.setLongClickable(false);
				headGrupoDeContactos headContactos=(headGrupoDeContactos)contactosMsj;
				((TextView) convertView).setText(headContactos.getTituloGrupoDeContactos());
			}else{
				convertView=vi.inflate(R.layout.adapter_listacontactosmsj_cnts, null);

				titulo=(TextView) convertView.findViewById(R.id.listacontactosmsj_titulo);			
				checkbox=(CheckBox) convertView.findViewById(R.id.listacontactosmsj_checbox);

				itemContacto1=(itemContacto)contactosMsj;

				checkbox.setChecked(itemContacto1.isChecked());
				// Storing the new state in the item and notifying the adapter redraws the list,
				// which repaints this row's background below.
				checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						itemContacto1.setChecked(isChecked);
						notifyDataSetChanged();
					}
				});

				StringBuilder tituloBuilder=new StringBuilder();
				// When cargo is present it already starts with a line break, so the role shows
				// under the name.
				tituloBuilder.append(itemContacto1.nombrecontacto).append(itemContacto1.cargo);
				titulo.setText(tituloBuilder.toString());

				if(itemContacto1.isChecked()){
					convertView.setBackgroundColor(context.getResources().getColor(R.color.color_contacto_checked));
				}else{
					convertView.setBackgroundColor(context.getResources().getColor(R.color.color_blanco));
				}

			}

		}

		return convertView;
	}
}//fin clase
