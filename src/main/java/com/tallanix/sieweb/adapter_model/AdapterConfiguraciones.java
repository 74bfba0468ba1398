/*
 * Renders a settings list with two row kinds, chosen by each item's tipo: 0 for a section header
 * showing only the title, and 1 for an item with title, subtitle and a check box. The list given
 * to the constructor is shared with ArrayAdapter and kept in modelConfiguraciones.
 * actualizarChecked changes an item in that list in place and then redraws.
 */
package com.tallanix.sieweb.adapter_model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tallanix.sieweb.R;

import java.util.ArrayList;

public class AdapterConfiguraciones extends ArrayAdapter<ModelConfiguraciones>{
    private LayoutInflater mInflater;
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_ITEM = 1;

    public ArrayList<ModelConfiguraciones> modelConfiguraciones;

    public AdapterConfiguraciones(Context context, ArrayList<ModelConfiguraciones> listadatos) {
        super(context, 0, listadatos);
        modelConfiguraciones = listadatos;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException; otherwise the row is redrawn
     * from the updated model.
     */
    public void actualizarChecked(int posicion, boolean checked)
    {
        modelConfiguraciones.get(posicion).setChecked(checked);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelConfiguraciones config = modelConfiguraciones.get(position);
        int type = config.getTipo();
        switch (type) {
            case TYPE_ITEM:
                // A fresh row is inflated on every call and convertView is ignored, so no state
                // from a reused row carries over; a tipo other than 0 or 1 returns convertView as
                // received.
                convertView = mInflater.inflate(R.layout.adapter_listaconfiguraciones, null);
                TextView titulo = (TextView) convertView.findViewById(R.id.listaconfiguraciones_titulo);
                TextView subTitulo = (TextView)convertView.findViewById(R.id.listaconfiguraciones_subtitulo);
                CheckBox checkbox = (CheckBox)convertView.findViewById(R.id.listaconfiguraciones_checbox);
                titulo.setText(config.getTitulo());
                subTitulo.setText(config.getSubTitulo());
                int icono = config.getIcono();
                // A positive icono is a drawable resource for the check box button, -2 hides the
                // check box, and any other value keeps the layout's default button.
                if (icono > 0)
                {
                    checkbox.setButtonDrawable(icono);
                }
                else if (icono == -2)
                {
                    checkbox.setVisibility(View.GONE);
                }
                // Only the checked case is applied; an unchecked item keeps whatever the freshly
                // inflated layout sets.
                if(config.isChecked())
                {
                    checkbox.setChecked(true);
                }
                break;
            case TYPE_HEAD:
                convertView = mInflater.inflate(R.layout.adapter_listaconfiguraciones_head, null);
                TextView cabecera = (TextView) convertView.findViewById(R.id.listaconfiguraciones_head);
                cabecera.setText(config.getTitulo());
                break;
        }


        return convertView;
    }
}
