/*
 * Lists messages with a check box on each row so several can be picked and deleted. Clicking a box
 * sets the item's checked flag and redraws. getView then records each checked row in
 * mapCheckBoxSeleccionados as position to delete id, and drops unchecked rows. eliminarItems
 * deletes the checked rows found through that map, and eliminarItem removes one row and renumbers
 * the map. setData appends to the caller's list and clearData empties it.
 */
package com.tallanix.sieweb.adapter_model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallanix.sieweb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AdapterListaIndexMensajes extends BaseAdapter {

    /**
     * A TreeMap keeps positions in ascending order, which eliminarItems relies on to delete from
     * the highest position down.
     */
    private Map<Integer, String> mapCheckBoxSeleccionados = new TreeMap<Integer, String>();
    private Context context;
    private List<ModelListaIndexMensajes> arraylistaindexmensajes;
    private LayoutInflater vi;

    public AdapterListaIndexMensajes(Context context, List<ModelListaIndexMensajes> arraylistaindexmensajes)
    {
        this.context = context;
        this.arraylistaindexmensajes = arraylistaindexmensajes;
        vi = LayoutInflater.from(context);
    }

    public int getCount() {
        return arraylistaindexmensajes.size();
    }

    @Override
    public Object getItem(int posicion) {
        return arraylistaindexmensajes.get(posicion);
    }

    public long getItemId(int posicion) {
        return posicion;
    }
    @Override
    public View getView(final int posicion, View vistaConvert, ViewGroup parent)
    {
        final ViewHolder viewholder;

        if (vistaConvert == null)
        {
            vistaConvert = vi.inflate(R.layout.adapter_listaindexmensajes, null);
            viewholder = new ViewHolder();
            viewholder.iconoAdjunto = (ImageView) vistaConvert.findViewById(R.id.icono_adjunto_listaindexmensajes);
            viewholder.asunto = (TextView)vistaConvert.findViewById(R.id.listaindexmensajes_asunto);
            viewholder.subTituloListView = (TextView)vistaConvert.findViewById(R.id.listaindexmensajes_subtitulo);
            viewholder.mensaje_fecha = (TextView)vistaConvert.findViewById(R.id.listaindexmensajes_fecha);
            viewholder.checkBox = (CheckBox)vistaConvert.findViewById(R.id.checkBoxListaIndexMensajes);
            viewholder.iconoMensaje = (ImageView)vistaConvert.findViewById(R.id.icono_tipomensaje_listaindexmensajes);

            vistaConvert.setTag(viewholder);
        }
        else
        {
            viewholder = (ViewHolder)vistaConvert.getTag();
        }

        final ModelListaIndexMensajes listaindexmensajes = arraylistaindexmensajes.get(posicion);

        viewholder.asunto.setText(listaindexmensajes.getAsunto());
        viewholder.subTituloListView.setText(listaindexmensajes.getSubTituloListView());
        viewholder.mensaje_fecha.setText(listaindexmensajes.getFecha());
        String idEliminarMsj = listaindexmensajes.getIdEliminarMsj();

        // The delete id also travels on the check box tag.
        viewholder.checkBox.setTag(idEliminarMsj);

        // The box state comes from the model, not from the reused view, so checks never carry over
        // between rows.
        viewholder.checkBox.setChecked(listaindexmensajes.isChecked());

        // A new listener is set on every bind, replacing the one left from the row this view
        // showed before; it captures the item at this position.
        viewholder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                listaindexmensajes.setChecked(checkBox.isChecked());
                notifyDataSetChanged();
            }
        });

        // Cambia el color de las filas seleccionadas
        if (listaindexmensajes.isChecked())
        {
            vistaConvert.setBackgroundColor(context.getResources().getColor(R.color.color_msj_checked));
            // The map is filled here while rows are drawn, so a checked item whose row has not
            // been drawn since it became checked is not in it.
            mapCheckBoxSeleccionados.put(posicion, idEliminarMsj);
        }
        else
        {
            if (mapCheckBoxSeleccionados.containsKey(posicion))
            {
                mapCheckBoxSeleccionados.remove(posicion);
            }

            if (listaindexmensajes.isLeido())
            {
                vistaConvert.setBackgroundColor(context.getResources().getColor(R.color.color_msj_leido));
            }
            else
            {
                vistaConvert.setBackgroundColor(context.getResources().getColor(R.color.color_msj_no_leido));
            }
        }

        if (listaindexmensajes.isAdjunto())
        {
            viewholder.iconoAdjunto.setVisibility(View.VISIBLE);
        }
        else
        {
            viewholder.iconoAdjunto.setVisibility(View.GONE);
        }

        viewholder.iconoMensaje.setImageResource(listaindexmensajes.getIconoMensaje());
        return vistaConvert;
    }

    // Añadir nuevos elementos en la lista
    public void setData(List<ModelListaIndexMensajes> arraylistaindexmnsj)
    {
        this.arraylistaindexmensajes.addAll(arraylistaindexmnsj);
        notifyDataSetChanged();
    }

    /**
     * Returns the live map, not a copy, so later draws and deletions change what the caller holds.
     */
    public Map<Integer, String> getCheckBoxSeleccionados()
    {
        return  mapCheckBoxSeleccionados;
    }

    public void eliminarItems()
    {
        // Keys come out in ascending order, and the loop below walks them from the end.
        ArrayList<Integer> keys = new ArrayList<Integer>(mapCheckBoxSeleccionados.keySet());

        // se recorre de mayor a menor posición para no desplazar los índices pendientes
        for (int i = keys.size()- 1; i>=0;i--)
        {
            // With keys 2 and 5, removing 5 first leaves position 2 unchanged; removing 2 first
            // would move the item at 5 to 4.
            int posicion = keys.get(i);
            ModelListaIndexMensajes item = arraylistaindexmensajes.get(posicion);

            // A key whose item is no longer checked is skipped and stays in the map.
            if (item.isChecked())
            {
                arraylistaindexmensajes.remove(posicion);
                mapCheckBoxSeleccionados.remove(posicion);
            }
        }
        notifyDataSetChanged();
    }
    public void eliminarItem(int posicion)
    {
        // List.remove(int) removes by index, while the map's remove below takes the boxed key.
        arraylistaindexmensajes.remove(posicion);
        if (mapCheckBoxSeleccionados.containsKey(posicion))
        {
            mapCheckBoxSeleccionados.remove(posicion);
        }
        // Checked rows below the removed one move up a position, and so do their keys.
        Map<Integer, String> desplazados = new TreeMap<Integer, String>();
        for (Map.Entry<Integer, String> seleccion : mapCheckBoxSeleccionados.entrySet())
        {
            // For example, keys 1, 4 and 7 with position 4 removed become 1 and 6.
            desplazados.put(seleccion.getKey() > posicion ? seleccion.getKey() - 1 : seleccion.getKey(), seleccion.getValue());
        }
        mapCheckBoxSeleccionados.clear();
        mapCheckBoxSeleccionados.putAll(desplazados);
        notifyDataSetChanged();
    }

    /**
     * Colocar los elmentos de list a vacio.
     */
    public void clearData()
    {
        // Only the list is emptied; the selection map keeps its positions until
        // vaciarCheckBoxSeleccionados is called.
        this.arraylistaindexmensajes.clear();
        notifyDataSetChanged();
    }

    public void vaciarCheckBoxSeleccionados()
    {
        // Clears the map only; items still flagged checked are added back the next time their rows
        // are drawn.
        mapCheckBoxSeleccionados .clear();
    }

    public static class ViewHolder
    {
        ImageView iconoAdjunto;
        TextView asunto;
        TextView subTituloListView;
        TextView mensaje_fecha;
        ImageView iconoMensaje;
        CheckBox checkBox;
    }
}
