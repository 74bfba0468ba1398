/*
 * Shows a paged list of index items from a web service, narrowed by a row of filter tabs and by a
 * search action in the menu. onCreateView builds the tabs, the list with its loading footer and
 * the web-service helper, then loads page 1. Scrolling near the end asks for the next page, using
 * the filter and search text held in fields at that moment. Tab clicks rebuild the filter string
 * and reload from page 1 only when it changes, and search submit, search collapse and refresh also
 * restart at page 1, which first empties the adapter. onDestroy asks the helper to cancel its
 * work.
 */
package com.tallanix.sieweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallanix.sieweb.adapter_model.AdapterListaIndex;
import com.tallanix.sieweb.adapter_model.ModelFiltrosListaIndex;
import com.tallanix.sieweb.adapter_model.ModelListaIndex;
import com.tallanix.sieweb.ajax_webservice.CargarDataIndexWebService;
import com.tallanix.sieweb.clases.Constantes;
import com.tallanix.sieweb.clases.DatosLoginClass;
import com.tallanix.sieweb.clases.EndlessScrollListener;
import com.tallanix.sieweb.clases.Funciones;
import com.tallanix.sieweb.js.VistaDetalleIndexClickListener;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class FragmentIndex extends Fragment 
{
    private static final String TAG_NAME = FragmentIndex.class.getSimpleName();
    private CargarDataIndexWebService _cargarDataIndexWebService;
    private static final Funciones _funciones = new Funciones();
    private View rootView;

    private List<ModelListaIndex> _listaIndexModel = new ArrayList<ModelListaIndex>();
    private ListView listViewIndex;
    private AdapterListaIndex _adapter;
    private ProgressBar progressBarLoadingFooter;
    private String filtro = "";
    /**
     * Trimmed search text, empty when no search is active; scrolling, refresh and search collapse
     * all read it.
     */
    private String textoBuscar = "";
    private String seleccionActualFiltro = "";
    /**
     * Tab models in the order their views are added to the tab row, so index j here matches child
     * j of that row, which the click handler relies on when it resets icons.
     */
    private List<ModelFiltrosListaIndex> listaFiltros = new ArrayList<ModelFiltrosListaIndex>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_index, container, false);
        // Needs rootView from the line above, since it looks up the tab container inside it.
        filtrosRecursos();
        setHasOptionsMenu(true);
        listViewIndex = (ListView) rootView.findViewById(R.id.listViewIndex);

        //Loading generado por el footer del listview
        LayoutInflater linf = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerLinearLayout = linf.inflate(R.layout.loading_footer, null);
        // The footer is added before setAdapter below, which older ListView versions require for
        // footers to show.
        listViewIndex.addFooterView(footerLinearLayout);

        progressBarLoadingFooter = (ProgressBar) footerLinearLayout.findViewById(R.id.progressBarLoadingFooter);

        // The adapter wraps _listaIndexModel, and the same adapter is handed to the web-service
        // helper so loaded rows land in this list.
        _adapter = new AdapterListaIndex(getActivity(), _listaIndexModel);
        listViewIndex.setAdapter(_adapter);

        listViewIndex.setOnItemClickListener(new VistaDetalleIndexClickListener(getActivity()));
        // onLoadMore gets the page number to request; filter and search text are read from the
        // fields when it fires, not captured here.
        listViewIndex.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                traerDatosFiltroBusqueda(String.valueOf(page), filtro, textoBuscar);
            }
        });

        // Created after the adapter and footer because it takes both, and before cargarDatos
        // because every load goes through it.
        _cargarDataIndexWebService = new CargarDataIndexWebService(getActivity(), _adapter, progressBarLoadingFooter);

        cargarDatos();

        return rootView;
    }

    /**
     * Builds one tab view per entry in listaFiltros and wires their selection. mSelectedItems
     * holds at most one key at a time, because each branch either clears it and adds one key or
     * removes the one key.
     */
    private void filtrosRecursos(){

        final ArrayList<String> mSelectedItems = new ArrayList<String>();
        int numListaFiltros;
        LayoutInflater vi;
        View convertView;
        int posicion;
        final LinearLayout linlay_listarecursos;

        // Login-wide flags decide whether the tasks and incoming-messages tabs exist, so the row
        // has four to six tabs.
        boolean muestraMsjDeEntrada = DatosLoginClass.getInstance().getGlobalMostrarMensajesDeEntrada();
        boolean muestraTareas = DatosLoginClass.getInstance().getGlobalMostrarTareas();

        // A recreated view keeps this instance, so the tabs are built again from an empty list.
        listaFiltros.clear();
        listaFiltros.add(new ModelFiltrosListaIndex("todos", R.drawable.todos, R.drawable.todos_select, getString(R.string.text_ic_todos)));
        if(muestraTareas){
            listaFiltros.add(new ModelFiltrosListaIndex("'T'", R.drawable.tareasl_tab, R.drawable.tareas_tab_selec, getString(R.string.text_ic_tareas)));
        }

        if(muestraMsjDeEntrada){
            listaFiltros.add(new ModelFiltrosListaIndex("'M'", R.drawable.mensajes_tab, R.drawable.mensajes_tab_select, getString(R.string.text_ic_mensajes)));
        }

        listaFiltros.add(new ModelFiltrosListaIndex("'C'", R.drawable.circulares_tab, R.drawable.circulares_tab_select, getString(R.string.text_ic_circulares)));
        listaFiltros.add(new ModelFiltrosListaIndex("'E'", R.drawable.enlaces_tab, R.drawable.enlaces_tab_select, getString(R.string.text_ic_enlaces)));
        listaFiltros.add(new ModelFiltrosListaIndex("'D'", R.drawable.material_tab, R.drawable.material_tab_selec, getString(R.string.text_ic_materialacademico)));
        numListaFiltros = listaFiltros.size();

        vi = LayoutInflater.from(getActivity());
        linlay_listarecursos = (LinearLayout) rootView.findViewById(R.id.listafiltrorecursos);

        for(posicion=0; posicion < numListaFiltros; posicion++)
        {
            final ModelFiltrosListaIndex filtroRecurso = listaFiltros.get(posicion);
            final String keyFiltro = filtroRecurso.getKeyfiltro();

            // A fresh tab view is inflated per entry and added to the row in list order, keeping
            // child indexes aligned with listaFiltros.
            convertView = vi.inflate(R.layout.adapter_listafiltrosrecursos, null);

            final TextView textfiltrorecursos = (TextView) convertView.findViewById(R.id.textfiltrorecursos);
            textfiltrorecursos.setText(filtroRecurso.getTextfiltro());

            // The tag keeps the TextView so efectoSelected can reach it from the row child without
            // another lookup.
            convertView.setTag(textfiltrorecursos);

            linlay_listarecursos.addView(convertView);

            // Every tab is first drawn unselected; only position 0 is then switched to its
            // selected look and recorded as the current choice.
            toggleSelected(textfiltrorecursos, filtroRecurso.getIcono(), false);

            if(posicion == 0){
                mSelectedItems.add("todos");
                toggleSelected(textfiltrorecursos, filtroRecurso.getIconoSelected(), true);
                seleccionActualFiltro = "todos";
            }

            // A final copy of the count, so the anonymous listener below can read it.
            final int numListaFiltros_f = numListaFiltros;

            textfiltrorecursos.setOnClickListener(new View.OnClickListener() {

                // Draws every tab unselected with its normal icon, then marks only the clicked tab
                // as selected and makes its key the only entry in mSelectedItems.
                private void efectoSelected(){
                    TextView textfiltrorecursos_2;
                    mSelectedItems.clear();

                    for(int j=0; j < numListaFiltros_f; j++){

                        textfiltrorecursos_2 = (TextView) linlay_listarecursos.getChildAt(j).getTag();

                        toggleSelected(textfiltrorecursos_2, listaFiltros.get(j).getIcono(), false);
                    }

                    seleccionActualFiltro = keyFiltro;

                    mSelectedItems.add(keyFiltro);

                    toggleSelected(textfiltrorecursos, filtroRecurso.getIconoSelected(), true);
                }

                @Override
                public void onClick(View v) {
                    boolean estaSeleccionado = mSelectedItems.contains(keyFiltro);
                    boolean cargarDatosFiltro = false;
                    String filtroNuevo;
                    StringBuilder filtroBuilder;

                    if (keyFiltro.equals("todos") && seleccionActualFiltro != "todos") {
                        efectoSelected();
                    }else if(estaSeleccionado){

                        mSelectedItems.remove(keyFiltro);
                        toggleSelected(textfiltrorecursos, filtroRecurso.getIcono(), false);

                        seleccionActualFiltro = "todos";

                        toggleSelected((TextView) linlay_listarecursos.getChildAt(0).getTag(), listaFiltros.get(0).getIconoSelected(), true);
                    } else {
                        efectoSelected();
                    }

                    int numSelectedFiltros = mSelectedItems.size();
                    int numSelectedOk = 0;
                    filtroBuilder = new StringBuilder();

                    for (int i = 0; i < numSelectedFiltros; i++) {
                        if(!mSelectedItems.get(i).equals("todos")){
                            filtroBuilder.append("," + mSelectedItems.get(i));
                            numSelectedOk++;
                        }
                    }

                    if(numSelectedOk > 0) cargarDatosFiltro = true;

                    // Each key is appended with a leading comma, so substring(1) drops the first
                    // one: [",'C'"] becomes "'C'".
                    if(cargarDatosFiltro) filtroNuevo = filtroBuilder.toString().substring(1);
                    else filtroNuevo = "";

                    if(!filtroNuevo.equals(filtro)){
                        filtro = filtroNuevo;
                        cargarDatosBusqueda(textoBuscar);
                    }
                }
            });
        }
    }

    /**
     * Sets the given icon as the top drawable and applies the selected or unselected text color
     * and underline background.
     */
    private void toggleSelected(TextView textfiltrorecursos, int icono, boolean selected){
        textfiltrorecursos.setCompoundDrawablesWithIntrinsicBounds(0, icono, 0, 0);

        //GUARDANDO PADDING DE TEXTFILTRORECURSOS, EL FONDO LO REINICIA
        int pL = textfiltrorecursos.getPaddingLeft();
        int pT = textfiltrorecursos.getPaddingTop();
        int pR = textfiltrorecursos.getPaddingRight();
        int pB = textfiltrorecursos.getPaddingBottom();

        if(selected){
            textfiltrorecursos.setTextColor(getResources().getColor(R.color.color_azul_oscuro));
            textfiltrorecursos.setBackgroundResource(R.drawable.border_bottom_filtrorecursos_selected);
        }else{
            textfiltrorecursos.setTextColor(getResources().getColor(R.color.color_gris));
            textfiltrorecursos.setBackgroundResource(R.drawable.border_bottom_filtrorecursos);
        }

        //RESTAURANDO PADDING DE TEXTFILTRORECURSOS
        textfiltrorecursos.setPadding(pL, pT, pR, pB);
    }

    /**
     * Does nothing when verificarConexionInternet reports no connection, so the current rows stay.
     * Page "1" starts a new list, so the adapter is emptied before the request.
     */
    public void traerDatosFiltroBusqueda(String pagina, String filtro, String textoBuscar) {

        if (_funciones.verificarConexionInternet(getActivity())) {

            if (pagina.equals("1")) {
                _adapter.clearData();
            }

            // Passed in the order filter, search text, page.
            String[] params = {filtro, textoBuscar, pagina};

            _cargarDataIndexWebService.ejecutaWS(params);
        }
    }

    /**
     * Drops any search but keeps the current tab filter, then loads from page 1.
     */
    public void cargarDatos() {
        textoBuscar = "";
        traerDatosFiltroBusqueda("1", filtro, textoBuscar);
    }

    /**
     * Trims the text, keeps the current tab filter and restarts at page 1; refresh calls it with
     * the current text.
     */
    public void cargarDatosBusqueda(String textoabuscar) {
        textoBuscar = textoabuscar.trim();
        traerDatosFiltroBusqueda("1", filtro, textoBuscar);
    }

    //VERIFICA SI EL VALOR ESTA EN EL ARREGLO DE OPCIONES
    public boolean isCheckedOpciones(String[] array, String valor){
        // Linear scan stopping at the first equal element; an empty array gives false, and a null
        // element throws NullPointerException.
        boolean encontrado = false;
        for (int i = 0; i < array.length; i++) {
            if(array[i].equals(valor)) {
                encontrado = true;
                break;
            }
        }

        return encontrado;
    }

    /**
     * Adds the search and refresh actions. Search runs only on submit, since onQueryTextChange
     * returns false without reloading.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        MenuItem item;
        MenuItemCompat.OnActionExpandListener _onActionExpandListener;
        // Inflated with the activity's menu inflater, not the one passed in.
        getActivity().getMenuInflater().inflate(R.menu.menu_fragment_index, menu);

        //ACCION DEL BUSCAR
        item = menu.findItem(R.id.menu_fragment_index_buscar);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

        searchView.setQueryHint(getString(R.string.act_text_hint_buscar));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String textoabuscar) {
                cargarDatosBusqueda(textoabuscar);
                // Returning false lets SearchView carry out its default handling after the reload
                // starts.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String textoabuscar) {
                return false;
            }
        });
        _onActionExpandListener = new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search reloads page 1 without search text only if a search was
                // active; returning true lets the collapse happen.
                if(!_funciones.esVacioString(textoBuscar)){
                    cargarDatos();
                }
                return true;
            }
        };
        MenuItemCompat.setOnActionExpandListener(item, _onActionExpandListener);

    }

    /**
     * Refresh reruns the current search text and filter from page 1; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean consumido = true;

        switch (id) {

            case R.id.menu_fragment_index_actualizar:
                cargarDatosBusqueda(textoBuscar);
                break;
            default:
                consumido = super.onOptionsItemSelected(item);
                break;
        }

        return consumido;
    }

    /**
     * Removes the row at that adapter position.
     */
    public void eliminarMsjAdapter(int posicion) {
        _adapter.eliminarItem(posicion);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a result for the messaging request code, with RESULT_OK and a "posicionListView"
        // extra, removes a row; that extra is the position passed on.
        if (requestCode == Constantes.requestCodeMensajeria
                && resultCode == Activity.RESULT_OK && data.hasExtra("posicionListView")) {

            int posicionListView = data.getExtras().getInt("posicionListView");
            eliminarMsjAdapter(posicionListView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the helper to cancel any request it still has running.
        _cargarDataIndexWebService.cancelarWS();
    }
}
