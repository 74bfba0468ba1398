/*
 * Shows the recipients of one message as rows. Each row has the user's name followed by their user
 * type in small grey text, a date, and a label from getParaConCopia with an icon to its right.
 * Rows are reused through a ViewHolder kept in the view tag. Every field is rewritten on each
 * call, so a reused row shows only the current item.
 */
package com.tallanix.sieweb.adapter_model;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tallanix.sieweb.R;

import java.util.ArrayList;

public class AdapterContactosMensajeDetalle extends ArrayAdapter<ModelContactosMensajeDetalle>{

    /**
     * The same list handed to ArrayAdapter, so getCount, which reads it directly, agrees with the
     * superclass.
     */
    private ArrayList<ModelContactosMensajeDetalle> arrayContactosMensajeDetalle;
    private static  class ViewHolder
    {
        TextView textIcono;
        TextView txtTitulo;
        TextView txtFecha;
    }

    private LayoutInflater vi;
    public AdapterContactosMensajeDetalle(Context context, ArrayList<ModelContactosMensajeDetalle> contactosmensajedetalle) {
        super(context, 0, contactosmensajedetalle);
        this.arrayContactosMensajeDetalle = contactosmensajedetalle;
        vi = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.arrayContactosMensajeDetalle.size();
    }

    @Override
    public View getView (int posicion, View convertView, ViewGroup parent)
    {
        ViewHolder viewholder;

        if (convertView == null)
        {
            convertView = vi.inflate(R.layout.adapter_contactosmensajedetalle, null);
            viewholder =  new ViewHolder();
            viewholder.textIcono = (TextView)convertView.findViewById(R.id.tipo_contactosmensajedetalle);
            viewholder.txtTitulo = (TextView)convertView.findViewById(R.id.titulo_contactosmensajedetalle);
            viewholder.txtFecha = (TextView)convertView.findViewById(R.id.fecha_contactosmensajedetalle);
            convertView.setTag(viewholder);
        }
        else
        {
            viewholder = (ViewHolder)convertView.getTag();
        }

        ModelContactosMensajeDetalle contactosMensajeDetalle = arrayContactosMensajeDetalle.get(posicion);

        StringBuilder textoBuilder = new StringBuilder();

        // The title is built as HTML so Html.fromHtml can give the user type a smaller grey style
        // beside the plain name, with a space between them.
        textoBuilder.append("<font>");
        textoBuilder.append(contactosMensajeDetalle.getUsunom());
        textoBuilder.append("</font>");
        textoBuilder.append(" ");

        textoBuilder.append("<small><font color='#999999'>");
        textoBuilder.append(contactosMensajeDetalle.getDestipousuario());
        textoBuilder.append("</font></small>");

        viewholder.txtTitulo.setText(Html.fromHtml(textoBuilder.toString()));
        viewholder.txtFecha.setText(contactosMensajeDetalle.getFecha());
        viewholder.textIcono.setText(contactosMensajeDetalle.getParaConCopia());
        // The arguments are left, top, right and bottom drawable resource ids, so the icon sits to
        // the right of the label; 0 in a slot draws nothing there.
        viewholder.textIcono.setCompoundDrawablesWithIntrinsicBounds(0,0, contactosMensajeDetalle.getIcono(),0);

        return convertView;
    }
}
