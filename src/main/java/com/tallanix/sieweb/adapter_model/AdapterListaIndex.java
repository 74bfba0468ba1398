/*
 * Lists messages in an index, each with an icon, subject, sender and date, a background colour for
 * read or unread, and an attachment icon shown only when the message has one. The adapter works
 * directly on the list given to its constructor. setData appends to it, clearData empties it and
 * eliminarItem removes one entry, and each then calls notifyDataSetChanged so the list view
 * redraws. Because the list is the caller's own object, the caller also sees these changes.
 */
package com.tallanix.sieweb.adapter_model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallanix.sieweb.R;

import java.util.List;

public class AdapterListaIndex extends BaseAdapter {

    private Context context;
    /**
     * Package-private and shared with the caller; every read and change goes through this one
     * reference.
     */
    List<ModelListaIndex> arraylistaindex;

    public AdapterListaIndex(Context context, List<ModelListaIndex> arraylistaindex) {
        this.context = context;
        this.arraylistaindex = arraylistaindex;
    }

    public int getCount() {
        return arraylistaindex.size();
    }

    @Override
    public Object getItem(int posicion) {
        return arraylistaindex.get(posicion);
    }

    public long getItemId(int posicion) {
        return posicion;
    }
    @Override
    public View getView(int posicion, View vistaConvert, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (vistaConvert == null)
        {
            // Inflated only when there is no view to reuse; the holder is stored in the tag so
            // reused rows skip the findViewById lookups.
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vistaConvert = mInflater.inflate(R.layout.adapter_listaindex, null);

            viewHolder = new ViewHolder();

            viewHolder.imgIcon = (ImageView)vistaConvert.findViewById(R.id.icono_listaindex);
            viewHolder.iconoAdjunto = (ImageView) vistaConvert.findViewById(R.id.icono_adjunto_listaindex);
            viewHolder.asunto = (TextView)vistaConvert.findViewById(R.id.listaindex_asunto);
            viewHolder.mensajede = (TextView)vistaConvert.findViewById(R.id.listaindex_mensajede);
            viewHolder.mensaje_fecha = (TextView)vistaConvert.findViewById(R.id.listaindex_fecha);

            vistaConvert.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)vistaConvert.getTag();
        }

        ModelListaIndex listaindex = arraylistaindex.get(posicion);

        viewHolder.imgIcon.setImageResource(listaindex.getIcono());
        viewHolder.asunto.setText(listaindex.getAsunto());
        viewHolder.mensajede.setText(listaindex.getMensajede());
        viewHolder.mensaje_fecha.setText(listaindex.getFecha());

        // Both outcomes of each state are set explicitly, so a reused row never keeps the
        // background or attachment icon of the message it showed before.
        if(listaindex.isLeido())
        {
            vistaConvert.setBackgroundColor(context.getResources().getColor(R.color.color_msj_leido));
        }
        else
        {
            vistaConvert.setBackgroundColor(context.getResources().getColor(R.color.color_msj_no_leido));
        }

        if (listaindex.isAdjunto())
        {
            viewHolder.iconoAdjunto.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.iconoAdjunto.setVisibility(View.GONE);
        }

        return vistaConvert;
    }

    /**
     * Añadir nuevos elementos en la lista
     */
    public void setData(List<ModelListaIndex> arraylistaindex)
    {
        // Appends rather than replaces; call clearData first to show only the new items.
        this.arraylistaindex.addAll(arraylistaindex);
        notifyDataSetChanged();
    }

    public void clearData()
    {
        this.arraylistaindex.clear();
        notifyDataSetChanged();
    }

    public void eliminarItem(int posicion)
    {
        // posicion is an int, so List.remove(int) removes by index and throws for a position
        // outside the list.
        this.arraylistaindex.remove(posicion);
        notifyDataSetChanged();
    }

    public static class ViewHolder
    {
        private ImageView imgIcon;
        private ImageView iconoAdjunto;
        private TextView asunto;
        private TextView mensajede;
        private TextView mensaje_fecha;
    }

}
