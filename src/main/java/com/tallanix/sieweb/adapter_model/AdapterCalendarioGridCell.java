/*
 * Builds a 42-cell month grid (six rows of seven, Monday first) for a GridView and draws each
 * cell. The grid holds the last days of the previous month, every day of the requested month, then
 * the first days of the next month. The constructor reads today's date before calling imprimeMes,
 * so that method can tag today's cell. Each cell carries a colour key that getView turns into a
 * text colour. setDataEventos replaces the per-day event counts and redraws, so days of the shown
 * month that have events get a count and a highlighted background.
 */
package com.tallanix.sieweb.adapter_model;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallanix.sieweb.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdapterCalendarioGridCell extends BaseAdapter{

    private static final String tag = "AdapterCalendarioGridCell";

    private Context _context;
    /**
     * Filled once by imprimeMes with exactly 42 cells; nothing else adds or removes cells, so
     * getCount is always 42.
     */
    private final List<ModelCalendario> list;
    private int diasDelMes;

    /**
     * Zero-based column of Sunday in a Monday-first row; used both to shift the leading padding
     * and to spot Sunday cells.
     */
    private final int POSICION_DOMINGO  = 6;
    /**
     * Non-leap month lengths indexed 0 to 11, matching Calendar.JANUARY through Calendar.DECEMBER;
     * imprimeMes adds the leap day itself.
     */
    private final int[] numeroDeDiasPorMes = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private int diaActualDelMes;
    private LayoutInflater vi;
    private int mes;
    /**
     * Today's month (0-based) and year, read in the constructor and compared against each day so
     * only today's cell is tagged BLUE.
     */
    private int MES_ACTUAL_CALENDARIO;
    private int ANO_ACTUAL_CALENDARIO;
    /**
     * Event counts keyed by day of month as unpadded text, for example "5", because getView looks
     * them up with String.valueOf of the day.
     */
    private HashMap<String, Integer> mapEventosPorMes = new HashMap<>();

    public AdapterCalendarioGridCell(Context context, int mes, int ano) {
        super();
        _context = context;
        list = new ArrayList<>();
        this.mes = mes;
        Calendar calendario = Calendar.getInstance(Locale.getDefault());

        // Today's date must be stored before imprimeMes runs, since that method compares every day
        // against these fields.
        setDiaActualDelMes(calendario.get(Calendar.DAY_OF_MONTH));

        MES_ACTUAL_CALENDARIO = calendario.get(Calendar.MONTH);
        ANO_ACTUAL_CALENDARIO = calendario.get(Calendar.YEAR);

        imprimeMes(mes, ano);

        vi = LayoutInflater.from(context);
    }

    /**
     * An index outside 0-11 throws ArrayIndexOutOfBoundsException, so a mes outside 1-12 fails in
     * the constructor.
     */
    private int getNumerosDeDiaPorMes(int mes) {
        return numeroDeDiasPorMes[mes];
    }

    public int getDiaActualDelMes() {
        return diaActualDelMes;
    }

    private void setDiaActualDelMes(int diaActualDelMes) {
        this.diaActualDelMes = diaActualDelMes;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Llena la cuadrícula de 42 celdas para el mes indicado (1-12).
     */
    private void imprimeMes(int mes, int ano) {

        // Converts the 1-12 month to Calendar's 0-based index; every comparison below uses
        // Calendar constants.
        int indiceMesActual = mes - 1;
        diasDelMes = getNumerosDeDiaPorMes(indiceMesActual);

        int mes_Anterior = 0;
        int mes_siguiente = 0, anoPrevio = 0, proximo_ano = 0;
        int diasMesPrevio = 0;

        // Neighbouring months and years are chosen so the padding crosses year boundaries: January
        // borrows December of ano - 1, and December hands over to January of ano + 1.
        if (indiceMesActual == Calendar.DECEMBER)
        {
            mes_Anterior = indiceMesActual - 1;
            diasMesPrevio = getNumerosDeDiaPorMes(mes_Anterior);
            mes_siguiente = Calendar.JANUARY;
            anoPrevio = ano;
            proximo_ano = ano + 1;
        }
        else if (indiceMesActual == Calendar.JANUARY)
        {
            mes_Anterior = Calendar.DECEMBER;
            anoPrevio = ano - 1;
            proximo_ano = ano;
            diasMesPrevio = getNumerosDeDiaPorMes(mes_Anterior);
            mes_siguiente = Calendar.FEBRUARY;
        }
        else
        {
            mes_Anterior = indiceMesActual - 1;
            diasMesPrevio = getNumerosDeDiaPorMes(mes_Anterior);
            mes_siguiente = indiceMesActual + 1;
            anoPrevio = ano;
            proximo_ano = ano;
        }

        GregorianCalendar cal = new GregorianCalendar(ano, indiceMesActual, 1);

        // Calcula el numero de dias que deberia retroceder para calcular los espacios antes del primer dia del mes
        int espacios_atras = (cal.get(Calendar.DAY_OF_WEEK) - 1) + POSICION_DOMINGO;

        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so the sum is 6 to 12; folding values
        // above 7 gives Tuesday 1, Wednesday 2 through Saturday 5, Sunday 6 and Monday 7. A month
        // starting on a Tuesday gets one leading cell, and one starting on a Monday gets a full
        // row of seven.
        espacios_atras = (espacios_atras > 7 ? espacios_atras - 7 : espacios_atras);

        // Detecta si hay un nuevo año  bisiesto
        if (cal.isLeapYear(cal.get(Calendar.YEAR)) && indiceMesActual == Calendar.FEBRUARY)
        {
            // The leap test uses the grid's own year, so a leap-year February gets 29 day cells.
            diasDelMes += 1;
        }

        if (cal.isLeapYear(cal.get(Calendar.YEAR)) && indiceMesActual == Calendar.MARCH)
        {
            // In a leap-year March the padding comes from a 29-day February, so the leading days
            // end at 29 instead of 28.
            diasMesPrevio += 1;
        }

        // Calendario rellena espacios con los ultimos días del mes anterior
        for (int i = 1; i <= espacios_atras; i++)
        {
            // Counts up to the last day of the previous month: with 30 days and 2 spaces it adds
            // 29 and then 30.
            list.add(new ModelCalendario(diasMesPrevio - espacios_atras + i, mes_Anterior, anoPrevio, "GREY"));
        }

        for (int i = 1; i <= diasDelMes; i++)
        {
            // Today's highlight takes priority over the Sunday colour.
            if (i == getDiaActualDelMes() && MES_ACTUAL_CALENDARIO == indiceMesActual && ANO_ACTUAL_CALENDARIO == ano)
            {
                list.add(new ModelCalendario(i, indiceMesActual, ano, "BLUE"));
            }
            // la séptima columna de cada fila corresponde al domingo
            else if ((getCount() - POSICION_DOMINGO) % 7 == 0)
            {
                // getCount() before the add is this cell's index, so indices 6, 13, 20 and so on
                // are Sundays; indices below 6 give negative remainders and never match.
                list.add(new ModelCalendario(i, indiceMesActual, ano, "RED"));
            }
            else
            {
                list.add(new ModelCalendario(i, indiceMesActual, ano, "WHITE"));
            }
        }

        // Rellena cuadrículas con espacios restantes para imprimir día del mes siguiente
        int agregar_mas_dias = 42 - getCount();
        // At most 7 leading cells plus 31 days makes 38, so at least 4 trailing cells are added.
        // For example, 6 + 31 = 37 leaves 5 next-month days numbered from 1.
        for (int i = 0; i < agregar_mas_dias; i++)
        {
            list.add(new ModelCalendario(i + 1, mes_siguiente, proximo_ano, "GREY"));
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null)
        {
            // Inflated against parent without attaching it, so the grid's layout params apply; the
            // holder is kept in the tag so reused cells skip the lookups.
            convertView = vi.inflate(R.layout.adapter_calendar, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.gridcell = (TextView)convertView.findViewById(R.id.calendar_day_gridcell);
            viewHolder.textViewNumEventosPorDia = (TextView)convertView.findViewById(R.id.num_events_per_day);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ModelCalendario datosCalendario  = list.get(position);

        String eldia = String.valueOf(datosCalendario.getDia());
        int indice_mes  = datosCalendario.getIndicemes();
        String elcolor = datosCalendario.getColor();

        viewHolder.gridcell.setText(eldia);

        // Every colour key resets the text colour, so a reused cell never keeps the white text of
        // an earlier event cell.
        if (elcolor.equals("RED"))
        {
            viewHolder.gridcell.setTextColor(Color.RED);
        }
        else if (elcolor.equals("GREY"))
        {
            viewHolder.gridcell.setTextColor(Color.LTGRAY);
        }
        else if(elcolor.equals("WHITE"))
        {
            viewHolder.gridcell.setTextColor(_context.getResources().getColor(R.color.color_gris));
        }
        else if(elcolor.equals("BLUE"))
        {
            viewHolder.gridcell.setTextColor(_context.getResources().getColor(R.color.color_azul_oscuro));
        }

        // Runs for an empty map too, so a recycled cell loses the count and colour of a day that no
        // longer has events.
        if (mapEventosPorMes != null)
        {
            // The month check keeps padding days with the same number from being highlighted;
            // indice_mes is 0-based while mes is 1-12.
            if (mapEventosPorMes.containsKey(eldia) && mes == (indice_mes + 1)){
                Integer numEventos = mapEventosPorMes.get(eldia);
                viewHolder.textViewNumEventosPorDia.setText(String.valueOf(numEventos));
                convertView.setBackgroundColor(_context.getResources().getColor(R.color.color_azul_oscuro));
                viewHolder.gridcell.setTextColor(Color.WHITE);
            }
            else {
                // si no contiene eventos, entonces vacia el TextView
                viewHolder.textViewNumEventosPorDia.setText("");
                convertView.setBackgroundColor(_context.getResources().getColor(R.color.color_plomo));
            }
        }

        return convertView;
    }

    /**
     * Reemplaza el número de eventos por día en nuestro HashMap y actualiza el adaptador
     */
    public void setDataEventos(Map<String, Integer> encontrarNumTareasPorMes) {
        // Clearing first makes this a replacement, so days missing from the new map lose their
        // highlight on the next draw.
        mapEventosPorMes.clear();
        mapEventosPorMes.putAll(encontrarNumTareasPorMes);
        notifyDataSetChanged();
    }

    public static class ViewHolder
    {
        private TextView gridcell;
        private TextView textViewNumEventosPorDia;
    }
}
