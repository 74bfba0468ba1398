/*
 * Shows one message folder as a paged list, with the folder and the web-service method that lists
 * it taken from the fragment's arguments. Listing and text search call different methods, and
 * scrolling loads the next page in whichever mode textoBuscar selects, where empty text means
 * plain listing. Loading page 1 empties the rows and the checkbox selection first. Deletion
 * gathers the checked rows, asks for confirmation, then moves them to the trash or deletes them
 * for good depending on the folder, removing the rows once the server answers "1".
 */
package com.tallanix.sieweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tallanix.sieweb.adapter_model.AdapterListaIndexMensajes;
import com.tallanix.sieweb.adapter_model.ModelListaIndexMensajes;
import com.tallanix.sieweb.ajax_webservice.CargaDataMensajesWebService;
import com.tallanix.sieweb.ajax_webservice.EliminarMensajesWebService;
import com.tallanix.sieweb.clases.Constantes;
import com.tallanix.sieweb.clases.DatosLoginClass;
import com.tallanix.sieweb.clases.EndlessScrollListener;
import com.tallanix.sieweb.clases.Funciones;
import com.tallanix.sieweb.js.VistaDetalleMensajeClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class FragmentMensajes extends Fragment 
{
    /**
     * Filled in onCreateView from the argument bundle, and the user code from the login singleton.
     */
    private String  TAG_NAME,
                    inboxMensaje,
                    metodoWebServiceMensajeria,
                    globalUsuCod;

    /**
     * Web-service method used for every search page, whatever folder is shown.
     */
    private String metodoWebServiceBusqueda = "buscarMensaje";
    private static final Funciones _funciones = new Funciones();
    private CargaDataMensajesWebService _cargaDataMensajesWebService;
    private View rootView;
    private List<ModelListaIndexMensajes> listaIndexModelMensajes = new ArrayList<ModelListaIndexMensajes>();
    private ListView listViewIndexMensajes;
    private AdapterListaIndexMensajes _adapter;
    private  ProgressBar progressBarLoadingFooter;
    /**
     * Empty means listing mode; scrolling and refresh use it to choose between listing and search.
     */
    private String textoBuscar = "";

    /**
     * A public no-argument constructor lets the framework recreate the fragment; its settings come
     * only from arguments.
     */
    public FragmentMensajes(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_index_mensajes, container, false);
        setHasOptionsMenu(true);

        // The fragment must be created with an arguments bundle holding these keys, since
        // getString is called on it directly.
        Bundle bundle = this.getArguments();

        inboxMensaje = bundle.getString("key_inboxMensaje");
        metodoWebServiceMensajeria = bundle.getString("key_metodoWebService");
        TAG_NAME = bundle.getString("key_TAG_NAME");

        globalUsuCod = DatosLoginClass.getInstance().getGlobalUsuCod();

        listViewIndexMensajes = (ListView) rootView.findViewById(R.id.listViewIndexMensajes);

        LayoutInflater linf = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerLinearLayout = linf.inflate(R.layout.loading_footer, null);
        // Added before setAdapter, which older ListView versions require for footers to show.
        listViewIndexMensajes.addFooterView(footerLinearLayout);

        progressBarLoadingFooter = (ProgressBar) footerLinearLayout.findViewById(R.id.progressBarLoadingFooter);

        _adapter = new AdapterListaIndexMensajes(getActivity(), listaIndexModelMensajes);
        listViewIndexMensajes.setAdapter(_adapter);

        // The click listener gets the folder, so detail views know which folder the row came from.
        listViewIndexMensajes.setOnItemClickListener(new VistaDetalleMensajeClickListener(getActivity(), inboxMensaje));

        // Each further page follows the current mode: listing while textoBuscar is empty,
        // otherwise search with the same text.
        listViewIndexMensajes.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (_funciones.esVacioString(textoBuscar)) {
                    traerDatos(String.valueOf(page));
                } else {
                    buscarMensaje(String.valueOf(page), textoBuscar);
                }
            }
        });

        // The helper is bound to this folder and to the adapter and footer, and must exist before
        // cargarDatos sends the first request.
        _cargaDataMensajesWebService = new CargaDataMensajesWebService(getActivity(), _adapter, progressBarLoadingFooter, inboxMensaje);

        cargarDatos();

        return rootView;
    }

    /**
     * Nothing is sent without a connection. Page "1" clears both the rows and the checked set, so
     * a fresh list keeps no selection from old rows.
     */
    private void traerDatos(String pagina) {

        if (_funciones.verificarConexionInternet(getActivity())){

            if (pagina.equals("1")) {
                _adapter.clearData();
                _adapter.vaciarCheckBoxSeleccionados();
            }

            // Listing sends the user code and page, in that order, to the method from the
            // arguments.
            String[] params = {globalUsuCod, pagina};

            _cargaDataMensajesWebService.ejecutaWS(metodoWebServiceMensajeria, params);
        }
    }

    /**
     * The parameter hides the field of the same name; callers pass the text to search. Parameters
     * go as user code, page, text.
     */
    private void buscarMensaje(String pagina, String textoBuscar) {

        if (_funciones.verificarConexionInternet(getActivity())){

            if (pagina.equals("1")) {
                _adapter.clearData();
                _adapter.vaciarCheckBoxSeleccionados();
            }

            String[] params = {globalUsuCod, pagina, textoBuscar};

            _cargaDataMensajesWebService.ejecutaWS(metodoWebServiceBusqueda, params);
        }
    }

    /**
     * Leaves search mode and reloads page 1 of the plain listing.
     */
    private void cargarDatos(){
        textoBuscar = "";
        traerDatos("1");
    }

    /**
     * Enters search mode with trimmed text and restarts at page 1.
     */
    public void busquedaMensajes(String textoabuscar){

        textoBuscar = textoabuscar.trim();
        buscarMensaje("1", textoBuscar);
    }

    /**
     * Values are appended with nothing between them, in the map's iteration order, so any
     * separator the server needs must already be part of each value.
     */
    private void accionEliminarMensajes(Map<Integer, String> checkBoxSeleccionados) {
        String returnCheckBoxSeleccionados;
        String inboxDestino;
        String value;
        StringBuilder checkboxBuilder = new StringBuilder();
        EliminarMensajesWebService eliminarMensajesWS;

        for (Map.Entry<Integer, String> seleccion : checkBoxSeleccionados.entrySet()) {
            value = seleccion.getValue();

            checkboxBuilder.append(value);
        }

        returnCheckBoxSeleccionados = checkboxBuilder.toString();

        //VERIFICANDO INBOX DESTINO
        inboxDestino = inboxMensaje.equals(Constantes.INBOX_MENSAJESPAPELERA) ? Constantes.idetiq_eliminar_definitivamente : Constantes.idetiq_mover_a_papelera;

        //ELIMINANDO MENSJAES DEL SERVIDOR
        eliminarMensajesWS = new EliminarMensajesWebService(getActivity()) {
            // Only a reply that is "1" after trimming counts as success, and then the checked rows
            // are removed from the adapter; any other reply only shows a failure toast.
            @Override
            public void funcionOnPostExecute(String result) {
                String mensaje;
                if (result.trim().equals("1")) {
                    _adapter.eliminarItems();

                    mensaje = getString(R.string.act_text_msj_eliminado_s);
                    Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();

                } else {
                    mensaje = getString(R.string.act_text_no_se_puedo_eliminar_msj_s);
                    Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // The reply arrives later in funcionOnPostExecute above.
        eliminarMensajesWS.ejecutaEliminarMensajesWS(globalUsuCod, returnCheckBoxSeleccionados, inboxDestino);
    }

    /**
     * Reads the checked set once; the dialog callback captures that same map. With nothing
     * checked, only a toast is shown and no dialog opens.
     */
    public void eliminarMensajes(){
        String mensajeConfirm;
        AlertDialog.Builder alertDialogBuilder;

        final Map<Integer, String> checkBoxSeleccionados = _adapter.getCheckBoxSeleccionados();

        if(checkBoxSeleccionados.size() > 0) {
            //MOSTRANDO CONFIRMACIÓN
            mensajeConfirm = getString(R.string.act_text_pregunta_eliminar_msj);

            // The question changes to a permanent-delete warning when the folder is the trash.
            if(inboxMensaje.equals(Constantes.INBOX_MENSAJESPAPELERA)){
                mensajeConfirm = getString(R.string.act_text_pregunta_eliminar_definitivamente_msj);
            }

            alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(getString(R.string.act_text_titulo_alerta))
                    .setMessage(mensajeConfirm)
                    .setPositiveButton(getString(R.string.act_text_btn_aceptar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            accionEliminarMensajes(checkBoxSeleccionados);
                        }
                    })
                    .setNegativeButton(getString(R.string.act_text_btn_cancelar), null);

            alertDialogBuilder.show();
        }else {
            Toast.makeText(getActivity(), getString(R.string.act_text_pregunta_debe_seleccionar_un_msj), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Removes the row at that adapter position.
     */
    public void eliminarMsjAdapter(int posicion) {
        _adapter.eliminarItem(posicion);
    }

    /**
     * Adds search, new-message, refresh and delete actions. Search runs only on submit, as
     * onQueryTextChange returns false without reloading.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item;
        MenuItemCompat.OnActionExpandListener _onActionExpandListener;

        getActivity().getMenuInflater().inflate(R.menu.menu_mensajeria_index, menu);

        //ACCION DEL BUSCAR
        item = menu.findItem(R.id.menu_mensajeria_index_buscar);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

        searchView.setQueryHint(getString(R.string.act_text_hint_buscar));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String textoabuscar) {
                busquedaMensajes(textoabuscar);
                // Returning false lets SearchView carry out its default handling after the search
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
                // Collapsing the search returns to the plain listing only if a search was active;
                // returning true lets the collapse happen.
                if(!_funciones.esVacioString(textoBuscar)){
                    cargarDatos();
                }
                return true;
            }
        };
        MenuItemCompat.setOnActionExpandListener(item, _onActionExpandListener);
    }

    /**
     * New message opens MensajeEnviar with "accionmensaje" set to "nuevo"; refresh reloads page 1
     * in the current mode; delete goes through the confirmation; anything else goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean consumido = true;

        switch (id) {

            case R.id.menu_mensajeria_index_nuevomsj:
                Intent intent = new Intent(getActivity(), MensajeEnviar.class);
                intent.putExtra("accionmensaje", "nuevo");
                startActivity(intent);

                break;
            case R.id.menu_mensajeria_index_actualizar:
                if(_funciones.esVacioString(textoBuscar)) {
                    cargarDatos();
                } else {
                    busquedaMensajes(textoBuscar);
                }
                break;
            case R.id.menu_mensajeria_index_eliminar:
                eliminarMensajes();
                break;
            default:
                consumido = super.onOptionsItemSelected(item);
                break;
        }

        return consumido;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a result for the messaging request code, with RESULT_OK and a "posicionListView"
        // extra, removes the row at that position.
        if (requestCode == Constantes.requestCodeMensajeria
                && resultCode == Activity.RESULT_OK && data.hasExtra("posicionListView")) {

            int posicionListView = data.getExtras().getInt("posicionListView");
            eliminarMsjAdapter(posicionListView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the loading helper to cancel any request it still has running.
        _cargaDataMensajesWebService.cancelarWS();
    }
}
