/*
 * Exercises the messaging mailboxes end to end against the server's sample data. Each test logs in
 * through PruebaConServidor, opens a mailbox by its side-menu row with abrirBandeja, and reads the
 * list back with asuntos or fila. The first test drives the search view and the refresh item, the
 * second checks how inbox and sent rows fill their model fields, and the third stops the server
 * before a refresh to get the error toast.
 */
package com.tallanix.sieweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

import com.tallanix.sieweb.adapter_model.ModelListaIndexMensajes;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MensajesBandejaTest extends PruebaMensajeria {

	@Test
	public void bandejasMuestranLosMensajesDelUsuarioYBuscaPorAsunto() throws Exception {
		IndexAplicacion app = iniciarSesion("familia.perez");
		FragmentMensajes f = abrirBandeja(app, ENTRADA);
		// This user's inbox holds two subjects in this order; asuntos ends each subject with a
		// bar, so an empty list compares as "".
		assertEquals("Simulacro de sismo|Avance de Lucía en Matemática|", asuntos(f));
		assertEquals("Mensajería", app.getSupportActionBar().getTitle());
		MenuItem buscar = shadowOf(app).getOptionsMenu().findItem(R.id.menu_mensajeria_index_buscar);
		MenuItemCompat.expandActionView(buscar);
		((SearchView) MenuItemCompat.getActionView(buscar)).setQuery("SISMO", true);
		esperar(() -> asuntos(f).equals("Simulacro de sismo|"));
		// Refreshing while a query is set must keep the list filtered instead of reloading both
		// rows.
		shadowOf(app).clickMenuItem(R.id.menu_mensajeria_index_actualizar);
		esperar(() -> asuntos(f).equals("Simulacro de sismo|"));
		// Collapsing the search view clears the filter and brings the whole inbox back.
		MenuItemCompat.collapseActionView(buscar);
		esperar(() -> asuntos(f).equals("Simulacro de sismo|Avance de Lucía en Matemática|"));
		assertEquals("Consulta sobre la tarea de fracciones|", asuntos(abrirBandeja(app, ENVIADOS)));
		assertEquals("Cambio de horario de tutoría|", asuntos(abrirBandeja(app, PAPELERA)));
	}

	/**
	 * Answers the model at row i of the mailbox list; the cast holds for every row before the
	 * loading footer, which is the adapter's last item.
	 */
	static ModelListaIndexMensajes fila(FragmentMensajes f, int i) {
		return (ModelListaIndexMensajes) lista(f).getAdapter().getItem(i);
	}

	@Test
	public void filasDeEntradaYDeEnviados() throws Exception {
		IndexAplicacion app = iniciarSesion("carlos.rojas");
		ModelListaIndexMensajes enviado = fila(abrirBandeja(app, ENVIADOS), 0);
		assertEquals("4 contactos", enviado.getSubTituloListView());
		// A sent row shows the recipient count both as its subtitle and as its recipient field,
		// and its delete id has a different form from an inbox row's, as the assertion on the
		// inbox row below shows.
		assertEquals("Carlos Rojas Vega|4|4 contactos|2-2-e$", enviado.getMensajede() + "|" + enviado.getCodenv() + "|" + enviado.getMensajepara() + "|" + enviado.getIdEliminarMsj());
		assertEquals(R.drawable.mensajes_enviados, enviado.getIconoMensaje());
		ModelListaIndexMensajes recibido = fila(abrirBandeja(app, ENTRADA), 0);
		// An inbox row's subtitle is its sender, unlike a sent row's subtitle.
		assertEquals("Ana García Ruiz|Ana García Ruiz|3|Carlos Rojas Vega|1-1-b$", recibido.getSubTituloListView() + "|" + recibido.getMensajede()
				+ "|" + recibido.getCodenv() + "|" + recibido.getMensajepara() + "|" + recibido.getIdEliminarMsj());
		assertEquals(R.drawable.bandeja_entrada, recibido.getIconoMensaje());
		// The first inbox row of this user carries an attachment and has not been read yet.
		assertTrue(recibido.isAdjunto() && !recibido.isLeido());
	}

	@Test
	public void sinServidorLaBandejaAvisaElError() throws Exception {
		IndexAplicacion app = iniciarSesion("familia.perez");
		FragmentMensajes f = abrirBandeja(app, ENTRADA);
		// Stopping and clearing the shared server makes the next refresh fail; servidorNuevo of
		// the next test sees null and starts a new one.
		servidor.detener();
		servidor = null;
		shadowOf(app).clickMenuItem(R.id.menu_mensajeria_index_actualizar);
		esperar(() -> app.getString(R.string.act_text_error_webservice).equals(ShadowToast.getTextOfLatestToast()));
		// The failed refresh leaves no rows at all, not the two rows loaded before it.
		assertEquals("", asuntos(f));
	}
}
