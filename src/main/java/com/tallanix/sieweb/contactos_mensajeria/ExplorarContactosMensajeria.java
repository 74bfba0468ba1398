/*
 * Activity that shows messaging contacts grouped under header rows, lets the user tick some and
 * returns the ticked ones to the caller. On creation a background thread builds a
 * CargaSeleccionFichasyContactos and reads its contact data string, then posts it to a handler. A
 * non-empty result opens a dialog of fichas, and an empty one offers to download contacts from the
 * server and reload. Picking a ficha replaces modelContactosMensajeria and rebuilds the adapter.
 * Searching builds a filtered list from the same itemContacto objects, so checks survive
 * filtering. finalizarAgregarContactos reads only the rows the adapter currently holds.
 */
package com.tallanix.sieweb.contactos_mensajeria;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallanix.sieweb.R;
import com.tallanix.sieweb.clases.Funciones;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * la clase ExplorarContactosMensajeria se encarga de mostrar
 * lista de contactos para ser seleccionados ,dependiendo de la ficha seleccionada se
 * cargaran diferentes opciones de contactos
 * se cargara y mostrara las listas de contactos agrupadas por cabecera
 * se podra realizar busqueda de contactos ,cargar la data desde el webservice.
 */
public class ExplorarContactosMensajeria extends ActionBarActivity {
	private String TAG_NAME = ExplorarContactosMensajeria.class
			.getSimpleName();
	/**
	 * Assigned inside the loader thread before it posts its message, so the handler and the dialog
	 * code read the instance built by the latest load.
	 */
	private CargaSeleccionFichasyContactos _seleccionContactos;
	private final static Funciones _funciones = new Funciones();

	/**
	 * Full row list for the selected ficha, with headers interleaved before their contacts;
	 * searches derive subsets from it and each ficha choice replaces it.
	 */
	private ArrayList<ModelContactosMensajeria> modelContactosMensajeria = new ArrayList<ModelContactosMensajeria>();
	private LinearLayout linlaProgressContactosMensajeria;
	private LinearLayout linlaBotonesExplorarContactosMensajeria;
	private ListView listViewContactos;
	/**
	 * Holds whatever is on screen, either the full model or a search subset; null until a ficha is
	 * chosen, and select-all and the final result act only on its rows.
	 */
	private AdapterContactosMensajeria adapter;
	private Button btnAgregarContactosMensajeria;
	private CheckBox checkBoxSelecionarTodosContactos;

	private ActionBar actionBar;
	private MenuItem searchItem;
	private TextView textViewHeadTotalContactosMensaje; // mostrara el
														// total de contactos
														// de la lista
	private TextView textViewHeadListView; // mostrara los encabezados de la
											// lsita
	private String textoBuscar = "";
	/**
	 * Total reported by the loader for the current ficha; shown again in the header when a search
	 * is cleared.
	 */
	private int numContactos = 0;
	/**
	 * When true, each returned contact also carries the title of the header above it.
	 */
	private boolean enviarTextoDescriptivo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Funciones.orientacionPantallaConfig(this);
		setContentView(R.layout.explorarcontactosmensajeria);
		actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.activity_explorar_contactos);
		actionBar.setDisplayHomeAsUpEnabled(true);
		textViewHeadTotalContactosMensaje = (TextView) findViewById(R.id.textViewHeadTotalContactosMensaje);
		textViewHeadListView = (TextView) findViewById(R.id.includeTextViewHeadListViewContactosMensaje);
		listViewContactos = (ListView) findViewById(R.id.listViewContactosMensaje);
		// Keeps the floating header text in step with the group at the top of the visible rows.
		listViewContactos.setOnScrollListener(new scrollListView());
		linlaProgressContactosMensajeria = (LinearLayout) findViewById(R.id.linlaProgressContactosMensajeria);
		linlaBotonesExplorarContactosMensajeria = (LinearLayout) findViewById(R.id.linlaBotonesExplorarContactosMensajeria);
		btnAgregarContactosMensajeria = (Button) findViewById(R.id.btnAgregarContactosMensajeria);
		btnAgregarContactosMensajeria
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finalizarAgregarContactos();
					}
				});
		// button seleccionar todos
		checkBoxSelecionarTodosContactos = (CheckBox) findViewById(R.id.checkBoxSelecionarTodosContactos);
		checkBoxSelecionarTodosContactos
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton view,
							boolean ischecked) {
						checkedAll(ischecked);
					}
				});
		// Tapping anywhere on this row flips the checkbox, which fires the listener above and so
		// runs checkedAll.
		LinearLayout linlaCheckBoxSelecionarTodosContactos = (LinearLayout) findViewById(R.id.linlaCheckBoxSelecionarTodosContactos);
		linlaCheckBoxSelecionarTodosContactos
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						boolean isChecked = checkBoxSelecionarTodosContactos
								.isChecked();
						checkBoxSelecionarTodosContactos.setChecked(!isChecked);
					}
				});

		// Runs after every view is bound, because the thread constructor shows the progress layout
		// and the handler later touches the list views.
		iniciaActivity();

	}

	// metodos para verificar y desverificar los checked del adapter contactos
	private void checkedAll(boolean ischecked) {
		// Null before any ficha is chosen, so the call does nothing. During a search only the
		// filtered contacts change; hidden ones keep their state.
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// Headers are skipped; the cast relies on every non-header row being an
				// itemContacto.
				if (!adapter.getItem(i).esCabecera()) {
					itemContacto contacto = (itemContacto) adapter.getItem(i);
					contacto.setChecked(ischecked);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void iniciaActivity() {
		// Each call starts a fresh thread, which is why a completed web service download can
		// simply call this again.
		CargaDataContactosThread cargaDataContactosThread = new CargaDataContactosThread();
		cargaDataContactosThread.start();
	}

	private class CargaDataContactosThread extends Thread {
		HandlerContactos handler;

		public CargaDataContactosThread() {
			// The constructor runs on the caller's thread, so the progress view is shown there and
			// the handler binds to that thread's looper.
			linlaProgressContactosMensajeria.setVisibility(View.VISIBLE);
			handler = new HandlerContactos() {
				public void handleMessage(Message msg) {
					// Reads the key written by threadMsg.
					String dataContactos = msg.getData().getString("message");
					linlaProgressContactosMensajeria.setVisibility(View.GONE);
					// Non-empty data leads to the ficha dialog; an empty string leads to the offer
					// to download contacts from the server.
					if (!_funciones.esVacioString(dataContactos)) {
						muestraDialogSeleccionData(); // se muestra el dialog
														// de seleccion
					} else {
						alertaParaCargaContactosWebService();
					}
				}
			};
		};

		public void run() {
			/*
			 * metodo que se encarga de cargar la informacion de los
			 * contactos mediante la clase CargaSeleccionFichasyContactos
			 */
			_seleccionContactos = new CargaSeleccionFichasyContactos(
					ExplorarContactosMensajeria.this);
			// The blocking load happens here, off the thread that owns the views; only the
			// resulting string crosses back through the handler.
			String dataContactos = _seleccionContactos.getStringDataContactos();
			threadMsg(dataContactos);
		}

		private void threadMsg(String msg) {
			Message msgObj = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("message", msg);
			msgObj.setData(b);
			handler.sendMessage(msgObj);
		}
	}

	private void muestraDialogSeleccionData() {
		// An empty contacts object gives a toast and no dialog, so the list stays as it was.
		if (_funciones.esVacioJsonObject(_seleccionContactos
				.getObjContactos())) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.act_text_nohaycontactos),
					Toast.LENGTH_LONG).show();
		} else {
			/*
			 * obtencion de las fichas a mostrar en el dialog
			 */
			_seleccionContactos
					.cargaSeleccionFichas(ExplorarContactosMensajeria.this);
			// Keys and labels are parallel arrays by index; each key has the form "parent-value".
			final ArrayList<String> opcionesFichaKey = _seleccionContactos
					.getOpcionesFichaKey();
			final String[] itemsFicha = _seleccionContactos.getitemsFicha();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(
					getString(R.string.act_text_selecione_tipo_de_contactos))
					.setItems(itemsFicha, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int index) {
							// For example "2-1" gives parent "2" and value "1"; a key without '-'
							// yields one element and the tap changes nothing.
							String[] arrayKeysFicha = opcionesFichaKey.get(index)
									.split("-");
							if (arrayKeysFicha.length > 1) {
								String indicePadreFicha = arrayKeysFicha[0];
								String valorFicha = arrayKeysFicha[1];
								String nombreFicha = itemsFicha[index];
								modelContactosMensajeria.clear();
								// Parent "1" loads the remaining contacts through
								// cargalistaRestoContactos and never sends descriptive text.
								if (indicePadreFicha.equals("1")) {
									_seleccionContactos.cargalistaRestoContactos();
									numContactos = _seleccionContactos
											.getNumTotalContactos();
									modelContactosMensajeria = _seleccionContactos.getContactosMensaje();
									enviarTextoDescriptivo = false;
								} else {
									// The descriptive-text flag is set only for parent "2" with a
									// value other than "3". In other cases it is cleared.
									enviarTextoDescriptivo = false;
									if (indicePadreFicha.equals("2")
											&& !valorFicha.equals("3")) {
										// Example: key "2-1" sets the flag unless
										// esTipCodFamiliaAlumno is true; key "2-3" always leaves
										// it false.
										if (!_funciones
												.esTipCodFamiliaAlumno()) {
											enviarTextoDescriptivo = true; // se
																			// envia
																			// el
																			// texto
																			// descriptivo
										}
									}

									_seleccionContactos
											.cargaListaContactosSegunTipoFicha(
													indicePadreFicha, valorFicha);
									modelContactosMensajeria = _seleccionContactos
											.getContactosMensaje();
									numContactos = _seleccionContactos
											.getNumTotalContactos();
								}
								// If the box was checked, this fires checkedAll(false) on the
								// previous adapter before the new one replaces it.
								checkBoxSelecionarTodosContactos.setChecked(false);
								// mostramos el nombre de la ficha seleccionada
								subTituloActionBar(nombreFicha);
								// Collapsing the search runs onMenuItemActionCollapse, which
								// clears any active text so the new list is not shown filtered.
								MenuItemCompat.collapseActionView(searchItem);
								muestraTextviewHead("", numContactos);
								adapter = new AdapterContactosMensajeria(
										ExplorarContactosMensajeria.this,
										modelContactosMensajeria);
								adaptarListView();
							}
						}
					});
			builder.show();
		}
	}

	private void adaptarListView() {
		// The floating header stays hidden until scrolling gives it a title.
		textViewHeadListView.setText("");
		textViewHeadListView.setVisibility(View.GONE);
		listViewContactos.setAdapter(adapter);
	}

	// asignamos un subtitulo para el actionbar
	private void subTituloActionBar(String SubTitle) {
		actionBar.setSubtitle(SubTitle);
	}

	/**
	 * Builds an optional search line followed by the count line, e.g. text "juan" with 3 matches
	 * gives two lines; it also reveals the button bar.
	 */
	private void muestraTextviewHead(String textoBusqueda, int numCoincidencias) {
		StringBuilder builderTextHeadTotalContactos = new StringBuilder();
		if (!_funciones.esVacioString(textoBusqueda)) {
			builderTextHeadTotalContactos
					.append(getString(R.string.act_text_realizando_busqueda))
					.append(" ").append(textoBusqueda);
			builderTextHeadTotalContactos.append("\n");
		}
		builderTextHeadTotalContactos.append(getString(R.string.act_text_se_muestran)).append(" ")
				.append(numCoincidencias).append(" ").append(getString(R.string.act_text_contactos));
		textViewHeadTotalContactosMensaje.setVisibility(View.VISIBLE);
		textViewHeadTotalContactosMensaje.setText(builderTextHeadTotalContactos
				.toString());
		linlaBotonesExplorarContactosMensajeria.setVisibility(View.VISIBLE);
	}

	// buscar en la lista
	@SuppressLint("DefaultLocale")
	private void cargarDatosBusqueda(String textoabuscar) {
		// Trimmed and lower-cased, so whitespace-only input counts as empty and restores the full
		// list.
		textoBuscar = textoabuscar.trim().toLowerCase();
		if (!_funciones.esVacioString(textoBuscar)) {
			ArrayList<Integer> indicesCabecera = new ArrayList<Integer>();
			int indiceHead = 0;
			// localizamos los indices
			for (int index = 0; index < modelContactosMensajeria.size(); index++) {
				if (modelContactosMensajeria.get(index).esCabecera()) {
					indiceHead = index;
				} else {
					itemContacto contacto = (itemContacto) modelContactosMensajeria
							.get(index);
					String nombreContacto = contacto.nombrecontacto;
					if (nombreContacto.toLowerCase().contains(textoBuscar)
							|| contacto.isChecked()) {
						// Avoids duplicate header indices when several contacts under one header
						// match.
						if (!indicesCabecera.contains(indiceHead)) {
							indicesCabecera.add(indiceHead);
						}
					}
				}
			}

			ArrayList<ModelContactosMensajeria> tempArrayListBusqueda = new ArrayList<ModelContactosMensajeria>();
			int numCoincidencias = 0;
			// Second pass keeps the original order, emitting recorded headers and the contacts
			// that match or are checked.
			for (int index_j = 0; index_j < modelContactosMensajeria.size(); index_j++) {
				// mostrara los head que contengan la coincidencia encontrada
				if (modelContactosMensajeria.get(index_j).esCabecera()
						&& indicesCabecera.contains(index_j)) {
					headGrupoDeContactos headGrupoContactos = (headGrupoDeContactos) modelContactosMensajeria
							.get(index_j);
					tempArrayListBusqueda.add(headGrupoContactos);
				}
				// mostraremos los contactos de la busqueda
				else if (!modelContactosMensajeria.get(index_j).esCabecera()) {
					itemContacto contacto = (itemContacto) modelContactosMensajeria
							.get(index_j);
					String nombreContacto = contacto.nombrecontacto;
					if (nombreContacto.toLowerCase().contains(textoBuscar)
							|| contacto.isChecked()) {
						tempArrayListBusqueda.add(contacto);
						// The count includes checked contacts even when their names do not match
						// the text.
						numCoincidencias++;
					}
				}
			}
			muestraTextviewHead(textoBuscar, numCoincidencias);
			// The subset holds the same itemContacto objects as the full model, so ticking here
			// also ticks them in the full list.
			adapter = new AdapterContactosMensajeria(
					ExplorarContactosMensajeria.this, tempArrayListBusqueda);
		} else {
			muestraTextviewHead("", numContactos);
			adapter = new AdapterContactosMensajeria(
					ExplorarContactosMensajeria.this, modelContactosMensajeria);
		}
		adaptarListView();
	}

	private void finalizarAgregarContactos() {
		ArrayList<HashMap<String, String>> contactosListaResult = new ArrayList<HashMap<String, String>>();
		// With no adapter the result list stays empty and the activity returns RESULT_CANCELED.
		if (adapter != null) {
			/*
			 * hacemos un recorrido completo de toda la lista del adapter
			 * (modeloMensaje)
			 */
			for (int posicion = 0; posicion < adapter.getCount(); posicion++) {
				if (!adapter.getItem(posicion).esCabecera()) {
					itemContacto contacto = (itemContacto) adapter
							.getItem(posicion);
					if (contacto.isChecked()) {
						String dataIdContacto = contacto.idcontacto;
						// Name and cargo are joined with no separator.
						String dataNombreContacto = contacto.nombrecontacto
								+ contacto.cargo;
						String dataTextoDescriptivo = "";
						if (enviarTextoDescriptivo) {
							// recuperamos la head(grupodecontacto) anterior al
							// contacto seleccionado
							for (int i = posicion; i >= 0; i--) {
								if (adapter.getItem(i).esCabecera()) {
									headGrupoDeContactos headGrupoContactos = (headGrupoDeContactos) adapter
											.getItem(i);
									dataTextoDescriptivo = headGrupoContactos
											.getTituloGrupoDeContactos();
									break;
								}
							}
						}
						HashMap<String, String> contactoAdd = new HashMap<String, String>();
						// These map keys are what the caller reads from each entry of
						// dataContactosResult.
						contactoAdd.put("dataIdContacto", dataIdContacto);
						contactoAdd.put("dataNombreContacto",
								dataNombreContacto);
						contactoAdd.put("dataTextoDescriptivo",
								dataTextoDescriptivo);
						contactosListaResult.add(contactoAdd);
					}
				}
			}
		}
		Intent data = new Intent();
		// No checked contacts gives RESULT_CANCELED with an empty intent.
		if (contactosListaResult.size() > 0) {
			data.putExtra("dataContactosResult", contactosListaResult);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED, data);
		}
		super.finish();
	}

	private void alertaParaCargaContactosWebService() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				ExplorarContactosMensajeria.this);
		alertDialogBuilder
				.setTitle(getString(R.string.act_text_titulo_alerta))
				.setMessage(
						getString(R.string.act_text_desea_cargar_contactos_desde_el_servidor))
				.setPositiveButton(getString(R.string.act_text_btn_aceptar),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								cargaDatosContactosWebService();
							}
						})
				.setNegativeButton(getString(R.string.act_text_btn_cancelar),
						null);
		alertDialogBuilder.show();
	}

	private void cargaDatosContactosWebService() {
		// With no internet connection this method starts no download.
		if (_funciones.verificarConexionInternet(ExplorarContactosMensajeria.this)) {
			new CargaContactosMensajeriaWebservice(true, ExplorarContactosMensajeria.this) {
				@Override
				public void funcionOnPostExecute() {
					// After the download finishes the load thread runs again, leading back to the
					// handler and the ficha dialog.
					iniciaActivity();
				}
			}.ejecutaWS();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_explorar_contactos, menu);
		// opcion buscar
		searchItem = menu.findItem(R.id.menu_explorar_contactos_buscar);
		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(searchItem);
		searchView.setQueryHint(getString(R.string.act_text_hint_buscar));
		// capturar texto que realizara la busqueda en la lista
		searchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String textoabuscar) {
						cargarDatosBusqueda(textoabuscar);
						// Returning false leaves the SearchView's default handling in place.
						return false;
					}

					@Override
					public boolean onQueryTextChange(String textoabuscar) {
						// cargarDatosBusqueda overwrites this with the trimmed, lower-cased text.
						textoBuscar = textoabuscar;
						cargarDatosBusqueda(textoabuscar);
						return false;
					}
				});
		// agregamos para cuando se cierre la busqueda regrese a los datos
		// normales
		MenuItemCompat.setOnActionExpandListener(searchItem,
				new MenuItemCompat.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionExpand(MenuItem menuItem) {
						return true; // Return true to expand action view
					}

					@Override
					public boolean onMenuItemActionCollapse(MenuItem menuItem) {
						// Only rebuilds the list when a search was active; otherwise collapsing
						// leaves the adapter untouched.
						if (!_funciones.esVacioString(textoBuscar)) {
							textoBuscar = "";
							cargarDatosBusqueda(textoBuscar);
						}
						return true; // Return true to collapse action view
					}
				});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Closes without setting a result, so the caller receives the default RESULT_CANCELED.
			finish();
			break;
		case R.id.menu_explorar_contactos_seleccionar:
			// Reopens the ficha dialog so the user can switch contact types.
			muestraDialogSeleccionData();
			break;
		case R.id.menu_explorar_contactos_cargardata_ws:
			alertaParaCargaContactosWebService();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	private class scrollListView implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The floating header only matters when the list is longer than the screen.
			if (totalItemCount > visibleItemCount) {
				if(adapter.getListaCabecera().size()>0){
					/*
					 * indicamos el indice anterior mas cercano a la primera
					 * vista de la lista
					 */
					int posicionActualHead = adapter
							.getPosicionActualHead(firstVisibleItem);

					// The title is updated only when the returned position really is a header row.
					if (adapter.getItem(posicionActualHead).esCabecera()) {
						String headCabecera = ((headGrupoDeContactos) adapter
								.getItem(posicionActualHead))
								.getTituloGrupoDeContactos();
						textViewHeadListView.setText(headCabecera);
					}

					// When the first row is itself a header the floating copy is hidden, since the
					// real header is on screen.
					if (firstVisibleItem == 0
							&& adapter.getItem(0).esCabecera()) {
						textViewHeadListView.setVisibility(View.GONE);
					} else if (firstVisibleItem > 0) {
						// When the row after the first visible one is a header, the floating
						// header is hidden; otherwise it is shown.
						if (adapter.getItem(firstVisibleItem + 1).esCabecera()) {
							textViewHeadListView.setVisibility(View.GONE);
						} else {
							textViewHeadListView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}
}
