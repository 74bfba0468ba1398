/*
 * Drives the Inicio feed under Robolectric: each test logs a user in, finds the feed ListView
 * inside the fragment held in R.id.frame_container, and waits until the adapter holds the expected
 * number of rows before asserting. The adapter always ends with a footer item, so every count
 * subtracts one and filas leaves the last item out. Rows are located by their subject text rather
 * than a fixed position. abrirFila clicks a row and returns the Intent it started, which the tests
 * hand to Robolectric.buildActivity to build and check the detail screen.
 */
package com.tallanix.sieweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tallanix.sieweb.adapter_model.ModelListaIndex;
import com.tallanix.sieweb.clases.DatosLoginClass;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** Jobs 7-10: the feed of Inicio, its filters and search, opening an item and downloading its attachment. */
public class InicioTest extends PruebaPantallas {

	/**
	 * Looks the fragment up again on each call, so it always reads whatever fragment is in
	 * frame_container at that moment; getView() is null if that fragment has no view yet.
	 */
	private static ListView lista(IndexAplicacion app) {
		return (ListView) app.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.listViewIndex);
	}

	/** The feed's rows (the footer left out). */
	private static List<ModelListaIndex> filas(ListView lista) {
		List<ModelListaIndex> r = new ArrayList<>();
		// Stops at getCount() - 1 so the footer is never cast to ModelListaIndex; an adapter
		// holding only the footer gives an empty list.
		for (int i = 0; i < lista.getAdapter().getCount() - 1; i++) r.add((ModelListaIndex) lista.getAdapter().getItem(i));
		return r;
	}

	private static int posicion(ListView lista, String titulo) {
		List<ModelListaIndex> f = filas(lista);
		// Matches subjects exactly with equals and returns the first hit, so a duplicated subject
		// always resolves to its earliest row.
		for (int i = 0; i < f.size(); i++) if (f.get(i).getAsunto().equals(titulo)) return i;
		throw new AssertionError("no está en la lista: " + titulo);
	}

	/** Waits for the feed to hold this many rows. */
	private static void esperarFilas(ListView lista, int n) throws Exception {
		// Subtracts the footer, as filas does: waiting for 14 rows means the adapter reports 15
		// items.
		esperar(() -> lista.getAdapter().getCount() - 1 == n);
	}

	private static Intent abrirFila(IndexAplicacion app, String titulo) {
		ListView lista = lista(app);
		int i = posicion(lista, titulo);
		// A null view is passed; the position doubles as the row id.
		lista.performItemClick(null, i, i);
		// getNextStartedActivity consumes the recorded intent, so each click's intent can be read
		// only once, and it is null if the click started nothing.
		return shadowOf(app).getNextStartedActivity();
	}

	private static String html(DetalleIndex detalle) {
		// Reads the data of the last loadDataWithBaseURL call, so this only works for details
		// rendered through that method.
		return shadowOf((WebView) detalle.findViewById(R.id.webViewDetalleListaIndex)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void elFeedMuestraIconoLeidoYAdjuntoYTraeLaPaginaSiguienteAlFinal() throws Exception {
		servidor();
		// A page size of 5 forces paging: the 14 items arrive in loads of 5, 5 and 4.
		DatosLoginClass.getInstance().setNumItems("5");
		IndexAplicacion app = iniciarSesion("familia.perez");
		ListView lista = lista(app);
		esperarFilas(lista, 5);
		// Each pass selects position n, the footer just past the loaded rows, then waits for more
		// rows; with 5 per page the count goes 5, 10, 14.
		while (filas(lista).size() < 14) {
			int n = filas(lista).size();
			lista.setSelection(n);
			esperar(() -> filas(lista).size() > n);
		}
		assertEquals(14, filas(lista).size());
		// Each entry holds the subject, the expected icon resource, whether the row has the read
		// background, and whether the attachment icon shows.
		Object[][] esperadas = {{"Reunión de padres de 3° Primaria A", R.drawable.circulares_tab, true, true},
				{"Simulacro de sismo", R.drawable.mensajes_tab, false, false},
				{"Respuesta: Problemas de fracciones", R.drawable.ic_respuesta_tarea, false, true},
				{"Ejercicios de ecuaciones", R.drawable.tareasl_tab, false, false},
				{"Biblioteca digital del colegio", R.drawable.enlaces_tab, false, false},
				{"Guía de fracciones", R.drawable.material_tab, false, true}};
		for (Object[] e : esperadas) {
			String t = (String) e[0];
			// getView builds a fresh row for that position, so rows not laid out on screen can
			// still be checked.
			View fila = lista.getAdapter().getView(posicion(lista, t), null, lista);
			ImageView icono = (ImageView) fila.findViewById(R.id.icono_listaindex);
			// getCreatedFromResId reports which drawable resource the icon was inflated from.
			assertEquals(t, (int) (Integer) e[1], shadowOf(icono.getDrawable()).getCreatedFromResId());
			int fondo = app.getResources().getColor((Boolean) e[2] ? R.color.color_msj_leido : R.color.color_msj_no_leido);
			assertEquals(t, fondo, ((ColorDrawable) fila.getBackground()).getColor());
			assertEquals(t, (Boolean) e[3] ? View.VISIBLE : View.GONE, fila.findViewById(R.id.icono_adjunto_listaindex).getVisibility());
		}
	}

	@Test
	public void elFeedDelPersonalEsElDeSusRecursos() throws Exception {
		// A staff user's feed must include items of their own resources and leave out one that
		// belongs to another.
		ListView lista = lista(iniciarSesion("ana.garcia"));
		// More than one item means at least one real row besides the footer.
		esperar(() -> lista.getAdapter().getCount() > 1);
		List<String> titulos = new ArrayList<>();
		for (ModelListaIndex m : filas(lista)) titulos.add(m.getAsunto());
		assertTrue(titulos.toString(), titulos.contains("Duda sobre la exposición") && titulos.contains("Ejercicios de ecuaciones"));
		assertTrue(titulos.toString(), !titulos.contains("Worksheet: present simple"));
	}

	@Test
	public void filtrosBusquedaYActualizarRecarganLaPrimeraPagina() throws Exception {
		IndexAplicacion app = iniciarSesion("familia.perez");
		ListView lista = lista(app);
		esperarFilas(lista, 14);
		LinearLayout pestanas = (LinearLayout) app.findViewById(R.id.listafiltrorecursos);
		// Each tab keeps its TextView in its tag, so the fourth child (index 3) is read through
		// getTag.
		TextView circulares = (TextView) pestanas.getChildAt(3).getTag();
		assertEquals(app.getString(R.string.text_ic_circulares), circulares.getText().toString());
		// The same tab works as a toggle: the first click narrows the feed to the 2 circulars, all
		// with tiporecurso "C", and the second click brings back all 14.
		circulares.performClick();
		esperarFilas(lista, 2);
		for (ModelListaIndex m : filas(lista)) assertEquals("C", m.getTiporecurso());
		circulares.performClick();
		esperarFilas(lista, 14);

		// The search item is read from the menu of the first ActionMenuView found under the
		// window's decor view.
		MenuItem buscar = buscarVista(app.getWindow().getDecorView(), ActionMenuView.class).getMenu().findItem(R.id.menu_fragment_index_buscar);
		MenuItemCompat.expandActionView(buscar);
		((SearchView) MenuItemCompat.getActionView(buscar)).setQuery("fracciones", true);
		esperarFilas(lista, 3);
		for (ModelListaIndex m : filas(lista)) assertTrue(m.getAsunto(), m.getAsunto().contains("fracciones"));
		// Collapsing the search view drops the query and the full 14 rows come back.
		MenuItemCompat.collapseActionView(buscar);
		esperarFilas(lista, 14);

		shadowOf(app).clickMenuItem(R.id.menu_fragment_index_actualizar);
		// Refresh empties the list before reloading, so zero rows can be seen before the wait.
		assertEquals(0, filas(lista).size());
		esperarFilas(lista, 14);

		// a view made again on the same fragment has one row of tabs
		assertEquals(6, ((LinearLayout) recrearVista(app).getView().findViewById(R.id.listafiltrorecursos)).getChildCount());
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T buscarVista(View v, Class<T> clase) {
		// A depth-first walk that returns the first view of the class in pre-order, or null when
		// none is found; the instanceof check in the loop condition makes leaf views skip the
		// loop.
		if (clase.isInstance(v)) return (T) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T r = buscarVista(((ViewGroup) v).getChildAt(i), clase);
			if (r != null) return r;
		}
		return null;
	}

	@Test
	public void abrirCadaTipoMuestraSuDetalle() throws Exception {
		IndexAplicacion app = iniciarSesion("familia.perez");
		ListView lista = lista(app);
		esperarFilas(lista, 14);

		// setup() runs the activity through create, start and resume, so its HTML is already
		// loaded when read.
		DetalleIndex circular = Robolectric.buildActivity(DetalleIndex.class, abrirFila(app, "Reunión de padres de 3° Primaria A")).setup().get();
		assertEquals(app.getString(R.string.activity_detalle_circular), circular.getTitle().toString());
		assertTrue(html(circular).contains("href='" + servidor.getHostColegio() + "/colegio-demo/archivos/circulares/reunion-padres.pdf'"));
		WebView pdf = (WebView) circular.findViewById(R.id.webViewPdfCircular);
		// Ticking the PDF box opens a confirmation first; nothing is loaded until its positive
		// button is clicked and the main looper is idled.
		circular.findViewById(R.id.checkBoxVerPdfCircular).performClick();
		assertNull(shadowOf(pdf).getLastLoadedUrl());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		String visor = shadowOf(pdf).getLastLoadedUrl();
		assertTrue(visor, visor.startsWith(servidor.getHostColegio() + "/movil/ver-pdf?file="));
		// The viewer page is fetched from the stub server and must point at the download endpoint
		// with the file path URL-encoded, its slashes written as %2F.
		assertTrue(texto(obtener(visor)).contains("descargamovil?file=colegio-demo%2Farchivos%2Fcirculares%2Freunion-padres.pdf"));

		String enlace = html(Robolectric.buildActivity(DetalleIndex.class, abrirFila(app, "Biblioteca digital del colegio")).setup().get());
		assertTrue(enlace, enlace.contains("<a href='http://biblioteca.example.org'>") && enlace.contains("Lucía Pérez Soto, Mateo Pérez Soto"));
		DetalleIndex material = Robolectric.buildActivity(DetalleIndex.class, abrirFila(app, "Guía de fracciones")).setup().get();
		assertEquals(app.getString(R.string.activity_detalle_material), material.getTitle().toString());
		assertTrue(html(material).contains("Matemática") && html(material).contains("guia-fracciones.pdf"));

		DetalleTareaAgenda tarea = Robolectric.buildActivity(DetalleTareaAgenda.class, abrirFila(app, "Ejercicios de ecuaciones")).setup().get();
		String htmlTarea = shadowOf((WebView) tarea.findViewById(R.id.webViewDetalleTarea)).getLastLoadDataWithBaseURL().data;
		assertTrue(htmlTarea, htmlTarea.contains("<h2>Ejercicios de ecuaciones</h2>") && htmlTarea.contains("Ejercicios 1 al 15."));
		Intent mensaje = abrirFila(app, "Simulacro de sismo");
		assertEquals(MensajeDetalle.class.getName(), mensaje.getComponent().getClassName());
		// Once the message detail is built, the row below is drawn with the read color.
		Robolectric.buildActivity(MensajeDetalle.class, mensaje).setup();
		assertEquals("2", mensaje.getStringExtra("idmensaje"));
		View fila = lista.getAdapter().getView(posicion(lista, "Simulacro de sismo"), null, lista);
		assertEquals(app.getResources().getColor(R.color.color_msj_leido), ((ColorDrawable) fila.getBackground()).getColor());
	}

	@Test
	public void tocarUnAdjuntoPideSuDescargaYElServidorLaEntrega() throws Exception {
		IndexAplicacion app = iniciarSesion("familia.perez");
		esperarFilas(lista(app), 14);
		DetalleIndex material = Robolectric.buildActivity(DetalleIndex.class, abrirFila(app, "Guía de fracciones")).setup().get();
		WebView web = (WebView) material.findViewById(R.id.webViewDetalleListaIndex);
		// Extracts the href of the anchor with class link_descarga; (?s) lets .* span line breaks,
		// and on no match replaceAll returns the whole HTML unchanged.
		String enlace = html(material).replaceAll("(?s).*class='link_descarga' href='([^']*)'.*", "$1");
		// True means the WebViewClient handled the link itself, queuing a download instead of
		// navigating.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, enlace));

		ShadowDownloadManager descargas = shadowOf((DownloadManager) material.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, descargas.getRequestCount());
		ShadowDownloadManager.ShadowRequest pedido = null;
		// Request ids are not known, so ids are scanned upward from 0 until one holds a request;
		// the count of 1 checked above ensures the loop ends.
		for (long id = 0; pedido == null; id++) if (descargas.getRequest(id) != null) pedido = shadowOf(descargas.getRequest(id));
		String direccion = pedido.getUri().toString();
		assertEquals(servidor.getHostColegio() + "/webservice/procesar-mensajeria/descargamovil?file=colegio-demo/archivos/material/guia-fracciones.pdf", direccion);
		// The download title is "Sieweb-", then digits, then "-" and the file name.
		assertTrue(pedido.getTitle().toString(), pedido.getTitle().toString().matches("Sieweb-\\d+-guia-fracciones\\.pdf"));
		Object[] archivo = obtener(direccion);
		assertEquals(200, archivo[0]);
		// The bytes the server delivers must equal the stub file on disk, byte for byte.
		assertArrayEquals(Files.readAllBytes(Path.of("stubs/servidor/archivos/material/guia-fracciones.pdf")), (byte[]) archivo[1]);
	}
}
