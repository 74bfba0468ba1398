/*
 * Hosts the main screen shown after login: a side drawer built from the menu switches saved at
 * login, and a content frame whose fragment is swapped when an option is tapped. onCreate
 * registers for push messages when online, then mostrarMenuLateral fills _MenuLateral and its
 * adapter, and on a fresh start displayView opens the first selectable option. displayView maps a
 * menu code to a fragment, sets the action bar title and subtitle and closes the drawer. The
 * logout code instead opens a confirmation that clears the stored preference files and returns to
 * LoginActivity. The drawer toggle, options menu and back key are kept in step through the
 * Activity callbacks.
 */
package com.tallanix.sieweb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallanix.sieweb.adapter_model.AdapterMenuLateral;
import com.tallanix.sieweb.adapter_model.ModelMenuLateral;
import com.tallanix.sieweb.clases.Constantes;
import com.tallanix.sieweb.clases.DatosLoginClass;
import com.tallanix.sieweb.clases.Funciones;
import com.tallanix.sieweb.notificaciones.RegistrarGcmWebService;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;

public class IndexAplicacion extends ActionBarActivity
{
    //variables para Menú Lateral
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Built from _MenuLateral plus a map from menu code to list position; displayView and the
     * click listener look entries up through it.
     */
    private AdapterMenuLateral _adapterMenuLateral;
    private ListView mDrawerList;
    /**
     * Activity title captured once in mostrarMenuLateral and shown in the action bar while the
     * drawer is open.
     */
    private CharSequence mDrawerTitle;
    /**
     * Current screen title, set by setTitleActionBar and put back in the action bar when the
     * drawer closes.
     */
    private CharSequence mTitle;
    /**
     * Filled by mostrarMenuLateral in display order: enabled optional entries first, then
     * configuration and logout, which are always the last two.
     */
    private ArrayList<ModelMenuLateral> _MenuLateral = new ArrayList<ModelMenuLateral>();
    private ActionBar actionBar;
    private DrawerLayout mDrawerLayout;

    /**
     * One helper instance shared by this class for connectivity checks, empty-string tests and
     * process shutdown.
     */
    private static final Funciones _funciones=new Funciones();

    //Declaración de codigos para opcion Menu
    private final int idMenuInicio=1;
    /**
     * Menu codes serve as switch labels in displayView and as keys of the adapter's position map.
     * For the optional options they equal the JSON keys read in mostrarMenuLateral. Code 2 is only
     * a group heading with no screen of its own.
     */
    private final int idMenuMensajeria=2;
    private final int idMenuMsjEntrada=3;
    private final int idMenuMsjEnviados=4;
    private final int idMenuMsjPapelera=5;
    private final int idMenuAgenda=6;
    private final int idMenuCalificaciones=7;
    private final int idMenuConfiguracion=8;
    private final int idMenuCerrarSesion=9;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Configuración de la orientación de la pantalla
        Funciones.orientacionPantallaConfig(this);
        setContentView(R.layout.indexaplicacion);

        // Push registration starts before the menu is built, and nothing here waits for its
        // result.
        registraGCM();

        //mostrar menu lateral
        mostrarMenuLateral();
        // Runs only on a fresh start; after recreation the fragment manager brings back the
        // fragment already in the frame, so opening the first option again would replace it.
        if (savedInstanceState == null){
            int totalOpciones=_MenuLateral.size();
            if(totalOpciones>0) {
                int idMenu=_MenuLateral.get(0).getIdMenu();
                //si la primera opcion es mensajería
                if(idMenu==idMenuMensajeria)
                    idMenu=_MenuLateral.get(1).getIdMenu();
                displayView(idMenu); //llamar al 1ra opcion fragmento
            }
        }
    }

    /**
     * Registers for push messages only when a connection is found, checked without an alert. The
     * empty funcionOnPostExecute ignores the result, and any exception is dropped so the screen
     * still opens.
     */
    private void registraGCM(){
        //insertar registro Gcm
        try{
            boolean tieneInternet = _funciones.verificarConexionInternetSinAlerta(IndexAplicacion.this);
            if(tieneInternet){
                //ejecutar webservice
                new RegistrarGcmWebService(false,IndexAplicacion.this){
                    public void funcionOnPostExecute(String result) {}
                }.ejecutaWS();
            }
        }catch(Exception ex){}
    }

    /**
     * Case-sensitive match after trimming: " S " shows the option, while "s" or "N" hides it.
     */
    private boolean mostrarOpcionMenu(String estado){
        //la opcion se muestra si el estado es S
        return estado.trim().equals("S");
    }

    /**
     * Builds the drawer entries from the saved menu switches, indexes them by code, adds a header
     * with the user and school names, and wires the click listener and drawer toggle. It must run
     * before displayView, which relies on the adapter, actionBar and mDrawerLayout set here.
     * Entries are appended to _MenuLateral on each call.
     */
    public void mostrarMenuLateral(){
        actionBar=getSupportActionBar();
        //establecer datos
        String opcionesMenu=DatosLoginClass.getInstance().getGlobalOpcionesMenu();
        boolean esVacioString=_funciones.esVacioString(opcionesMenu);
        try {

            //si no tiene datos, crear JSON vacio
            opcionesMenu=(esVacioString)?"[]":opcionesMenu;
            //convertir string a json
            JSONArray datosOpcionesMenu=new JSONArray(opcionesMenu);

            //ver opcion para cada modulo
            String inicio=datosOpcionesMenu.getJSONObject(0).getString("1");
            // All switches come from the first object of the array. Every read happens before any
            // entry is added, so a missing key throws and leaves only the two fixed entries.
            String msjbandeja=datosOpcionesMenu.getJSONObject(0).getString("3");
            String msjenviados=datosOpcionesMenu.getJSONObject(0).getString("4");
            String msjpapelera=datosOpcionesMenu.getJSONObject(0).getString("5");
            String agenda=datosOpcionesMenu.getJSONObject(0).getString("6");
            String calificaciones=datosOpcionesMenu.getJSONObject(0).getString("7");

            if(mostrarOpcionMenu(inicio))
                _MenuLateral.add(new ModelMenuLateral(idMenuInicio,false,0,
                        getString(R.string.act_text_menu_inicio),R.drawable.inicio_menu_lateral,R.drawable.inicio_select,true));
            // The messaging heading is added when any of its three sub-options is on. Each enabled
            // sub-option is added right after it, passing the heading's code.
            if(mostrarOpcionMenu(msjbandeja) || mostrarOpcionMenu(msjenviados) || mostrarOpcionMenu(msjpapelera)) {
                _MenuLateral.add(new ModelMenuLateral(idMenuMensajeria, false, 0,
                        getString(R.string.act_text_menu_mensajeria), R.drawable.mensaje_menu_lateral,R.drawable.mensajeria_select,false));
                if (mostrarOpcionMenu(msjbandeja))
                    _MenuLateral.add(new ModelMenuLateral(idMenuMsjEntrada, true, idMenuMensajeria,
                            getString(R.string.act_text_menu_mensajes_entrada), -1, -1, false));
                if (mostrarOpcionMenu(msjenviados))
                    _MenuLateral.add(new ModelMenuLateral(idMenuMsjEnviados, true, idMenuMensajeria,
                            getString(R.string.act_text_menu_mensajes_enviados), -1, -1, false));
                if (mostrarOpcionMenu(msjpapelera))
                    _MenuLateral.add(new ModelMenuLateral(idMenuMsjPapelera, true, idMenuMensajeria,
                            getString(R.string.act_text_menu_mensajes_papelera), -1, -1, false));
            }
            if(mostrarOpcionMenu(agenda))
                _MenuLateral.add(new ModelMenuLateral(idMenuAgenda,false,0,
                        getString(R.string.act_text_menu_agenda),R.drawable.agenda_menu_lateral,R.drawable.agenda_select,false));

            if(mostrarOpcionMenu(calificaciones))
                _MenuLateral.add(new ModelMenuLateral(idMenuCalificaciones,false,0,
                        getString(R.string.act_text_menu_calificaciones),R.drawable.calificacines_menu_lateral,R.drawable.calificaciones_select,false));

        }catch (JSONException e) {e.printStackTrace();}

        //agregar menu config y cerrar sesion
        _MenuLateral.add(new ModelMenuLateral(idMenuConfiguracion,false,0,
                getString(R.string.act_text_menu_configuracion), R.drawable.configuraciones_menu_lateral, R.drawable.configuraciones_select,false));
        // Configuration and logout are added outside the try, so they appear even when the menu
        // JSON is empty or malformed.
        _MenuLateral.add(new ModelMenuLateral(idMenuCerrarSesion,false,0,
                getString(R.string.act_text_menu_cerrar_sesion),R.drawable.salir_menu_lateral,R.drawable.cerrar_sesion_select,false));

        //llena data la posicion en lista segun codigo menu
        Map<Integer,Integer> mapPosicionesMenu=new TreeMap<Integer, Integer>();
        // Maps each code to its index in _MenuLateral. With inicio, messaging and inbox on, this
        // gives 1→0, 2→1, 3→2, 8→3, 9→4. The header belongs to the ListView and not the adapter,
        // so these indexes suit getItem directly.
        int totalOpciones = _MenuLateral.size();
        for(int posicion=0;posicion<totalOpciones;posicion++)
            mapPosicionesMenu.put(_MenuLateral.get(posicion).getIdMenu(),posicion);
        _adapterMenuLateral = new AdapterMenuLateral(this, _MenuLateral,mapPosicionesMenu);

        //crear head menu lateral
        View head_menulateral=getLayoutInflater().inflate(R.layout.adapter_head_menulateral,null);
        // The header shows the user name and school name held by DatosLoginClass from the login.
        TextView textViewNomUsu=(TextView)head_menulateral.findViewById(R.id.head_menu_lateral);
        TextView textViewNomColegio=(TextView)head_menulateral.findViewById(R.id.head_menu_lateral_nomcolegio);

        textViewNomUsu.setText(DatosLoginClass.getInstance().getGlobalUsuNom());
        textViewNomColegio.setText(DatosLoginClass.getInstance().getGlobalNombreColegio());

        //Obtener los elementos graficos
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_menulateral);

        //asignar head y adapter menu lateral
        mDrawerList.addHeaderView(head_menulateral);
        // The header is added before setAdapter, so it takes list position 0 and shifts every
        // adapter row by one in click positions.
        mDrawerList.setAdapter(_adapterMenuLateral);
        //asignar evento
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

        // Both titles start as the Activity title; only mTitle changes later.
        mTitle = mDrawerTitle = getTitle();

        // The toggle swaps the action bar title between the screen title and the Activity title.
        // It also invalidates the options menu so that onPrepareOptionsMenu hides the items while
        // the drawer is open.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name)
        {
            public void onDrawerClosed(View view) {
                actionBar.setTitle(mTitle);
                supportInvalidateOptionsMenu(); //crear de nuevo el menu de opciones
            }

            public void onDrawerOpened(View drawerView) {
                actionBar.setTitle(mDrawerTitle);
                supportInvalidateOptionsMenu(); //crear de nuevo el menu de opciones
            }
        };
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Stores the title so that onDrawerClosed can restore it after the drawer has shown
     * mDrawerTitle.
     */
    public void setTitleActionBar(CharSequence title){
        mTitle=title;
        actionBar.setTitle(mTitle);
    }

    /**
     * Turns a list click into a menu code and opens it. Position 0 is the header and is ignored;
     * position 3 reads adapter item 2. Tapping the messaging heading does nothing, and logout
     * skips cambiaEstadoChecked because it only opens a dialog.
     */
    private class SlideMenuClickListener implements ListView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {
            //restar porque head es 0 y resto 1 para datos de adapter
            if(posicion>0){
                int positionDatos=posicion-1;
                int idMenu=((ModelMenuLateral)_adapterMenuLateral.getItem(positionDatos)).getIdMenu();
                //si es la opcion mensajeria no la ejecuta
                if(idMenu!=idMenuMensajeria){
                    //no cambia estado si es cerrar sesión
                    if(idMenu!=idMenuCerrarSesion)
                        _adapterMenuLateral.cambiaEstadoChecked(positionDatos);
                    displayView(idMenu);
                }
            }
        }
    }

    /**
     * Chooses the fragment for a menu code, puts it in frame_container, then sets the titles from
     * the adapter entries found through getPosicionMenu. The messaging heading and logout leave
     * fragment null, so the frame, titles and drawer are left as they are.
     */
    private void displayView(int idMenu)
    {
        Fragment fragment = null;
        switch (idMenu) {
            case idMenuInicio:
                fragment = new FragmentIndex();
                break;
            // The three mail folders share one fragment class and differ only in their arguments:
            // the folder constant, the web service method name and the tag.
            case idMenuMsjEntrada: case idMenuMsjEnviados: case idMenuMsjPapelera:
                Bundle parametros = new Bundle();
                String inboxMensaje="";
                String metodoWebService="";
                String TAG_NAME="";
                //verificar cual opcion
                if(idMenu==idMenuMsjEntrada){
                    inboxMensaje=Constantes.INBOX_MENSAJESENTRANTES; metodoWebService="misMensajes"; TAG_NAME="FragmentMensajes";
                }else if(idMenu==idMenuMsjEnviados){
                    inboxMensaje=Constantes.INBOX_MENSAJESENVIADOS; metodoWebService="enviados"; TAG_NAME="FragmentMensajesEnviados";
                }else if(idMenu==idMenuMsjPapelera){
                    inboxMensaje=Constantes.INBOX_MENSAJESPAPELERA; metodoWebService="carpetasPapelera"; TAG_NAME="FragmentMensajesPapelera";
                }

                if(!metodoWebService.equals("")){
                    parametros.putString("key_inboxMensaje", inboxMensaje);
                    parametros.putString("key_metodoWebService", metodoWebService);
                    parametros.putString("key_TAG_NAME", TAG_NAME);
                    fragment = new FragmentMensajes();
                    fragment.setArguments(parametros);
                }
                break;
            case idMenuAgenda:
                fragment = new FragmentAgenda();
                break;
            case idMenuCalificaciones:
                fragment = new FragmentCalificaciones();
                break;
            case idMenuConfiguracion:
                fragment = new FragmentConfiguraciones();
                break;
            case idMenuCerrarSesion:
                //cerrar sesión del usuario
                cerrarSesion();
                break;
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // commit() schedules the replacement instead of running it at once; the title updates
            // below do not depend on it.
            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();

            // The code must be a key of the adapter's map; both callers pass codes taken from the
            // drawer list.
            int posicion=_adapterMenuLateral.getPosicionMenu(idMenu);
            String tituloMenuLateral = ((ModelMenuLateral)_adapterMenuLateral.getItem(posicion)).getTitulo(); //titulo menu lateral
            //ver si poner menu mensajeria como titulo
            if(idMenu==idMenuMsjEntrada || idMenu==idMenuMsjEnviados || idMenu==idMenuMsjPapelera){
                //obtener el titulo menu mensajeria
                int posicionMensajeria =_adapterMenuLateral.getPosicionMenu(idMenuMensajeria);
                String tituloMensaje = ((ModelMenuLateral)_adapterMenuLateral.getItem(posicionMensajeria)).getTitulo();//titulo mensajeria
                setTitleActionBar(tituloMensaje);
                actionBar.setSubtitle(tituloMenuLateral);
            }else{
                setTitleActionBar(tituloMenuLateral);
                actionBar.setSubtitle(null);
            }
            // cierra menú lateral
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    /***** Funciones privadas propias*****/
    private void cerrarSesion(){

        //alert de confirmación para cerrar sesión
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Logout proceeds only through the positive button; cancel just dismisses the dialog.
        alertDialogBuilder.setTitle(getString(R.string.act_text_titulo_alerta))
                    .setMessage(getString(R.string.act_text_seguro_que_quiere_cerrar_sesion))
                    .setNegativeButton(getString(R.string.act_text_btn_cancelar), null)
                    .setPositiveButton(getString(R.string.act_text_btn_aceptar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            //guardar id idioma de nuevo
                            String idioma=DatosLoginClass.getInstance().getGlobalIdioma();
                            // Language and GCM id are read before the login file is cleared, then
                            // handed back to DatosLoginClass afterwards, the id through the
                            // Antiguo setter.
                            String idRegistroGCM_Antiguo=DatosLoginClass.getInstance().getGlobalIdRegistroGCM();
                            // limpiar todo el archivo de preferencias
                            SharedPreferences datosLoginSharedPreferences = getSharedPreferences("archivoPreferenciasLogin", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editorLogin = datosLoginSharedPreferences.edit();
                            editorLogin.clear();
                            // commit() writes synchronously, so the file is already empty when the
                            // next step runs.
                            editorLogin.commit();
                            DatosLoginClass.getInstance().setGlobalIdioma(idioma);
                            DatosLoginClass.getInstance().setGlobalIdRegistroGCM_Antiguo(idRegistroGCM_Antiguo);
                            // limpiar todo el archivo de preferencias de contactos
                            SharedPreferences datosCtcsMensajeriaSharedPreferences = getSharedPreferences("archivoPreferenciasContactosMensajeria", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editorContactos = datosCtcsMensajeriaSharedPreferences.edit();
                            editorContactos.clear();
                            // The contacts file and the classroom-students file are emptied the
                            // same way.
                            editorContactos.commit();
                            // limpiar todo el archivo de preferencias de alumnos de salones
                            SharedPreferences datosAlumnosSalones = getSharedPreferences("archivoPreferenciasAlumnosDeSalones", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editorAlumnos = datosAlumnosSalones.edit();
                            editorAlumnos.clear();
                            editorAlumnos.commit();
                            // abrir pantalla de login con un intent
                            Intent intent = new Intent(IndexAplicacion.this, LoginActivity.class);
                            startActivity(intent);
                            // Finishing removes this screen, so pressing back on the login screen
                            // does not return here.
                            finish();
                        }
                    }).show();
    }
    /*****************************************/

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state restoration so that the drawer indicator matches whether the drawer is
        // open.
        mDrawerToggle.syncState(); //sincronizar estado
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must get configuration changes too, so that its indicator is redrawn for the
        // new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);  // pasar ajustes al drawer toggle
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean resultado=true;
        // menu controlado por drawer toggle
        if (!mDrawerToggle.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case R.id.menu_index_cerrar_sesion:
                    //cerrar sesión
                    cerrarSesion();
                    break;
                default: resultado=super.onOptionsItemSelected(item);
            }
        }
        return resultado;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Called after each supportInvalidateOptionsMenu from the toggle. Every item is hidden
        // while the drawer is open and shown again once it closes.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);    // si menu lateral se abre, esconder opciones
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(!drawerOpen);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //activar el onActivityResult del fragment
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Forwards results to the fragment currently in frame_container, so a fragment that
        // started an activity receives the outcome; super is not called.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        //Al pulsar atrás, volver en el historial Web o preguntar si desea salir.
        WebView mWebView = (WebView) findViewById(R.id.webViewCalificaciones);
        // The grades WebView is found only while its fragment is in the frame. Back first steps
        // through its history, and the exit confirmation appears only when there is no history or
        // no such view.
        if (mWebView != null && mWebView.canGoBack()) mWebView.goBack();
        else {
            //alert
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(R.string.act_text_titulo_alerta))
                    .setMessage(getString(R.string.act_text_seguro_que_quiere_salir_de_la_aplicacion))
                    .setNegativeButton(getString(R.string.act_text_btn_cancelar), null)
                    .setPositiveButton(getString(R.string.act_text_btn_aceptar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Accepting runs the default back action, which finishes the Activity,
                            // and then finalizarProcesos.
                            IndexAplicacion.super.onBackPressed();
                            _funciones.finalizarProcesos();
                        }
                    }).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
