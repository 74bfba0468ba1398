/*
 * Covers deleting messages from the mailbox list and from the detail screen. marcar ticks a
 * visible row's checkbox, and eliminarConfirmando taps the delete item and accepts its dialog.
 * Deleting in the inbox moves rows to the trash, deleting in the trash removes them for good, a
 * deletion from the detail keeps the other row's mark, and a deletion the server refuses leaves
 * the list as it was.
 */
package com.tallanix.sieweb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MensajesEliminarTest extends PruebaMensajeria {

	/**
	 * getChildAt counts only the rows on screen, so this works for rows that are visible. Idling
	 * afterwards runs the click's handlers before the next step.
	 */
	private static void marcar(FragmentMensajes f, int fila) {
		ListView l = lista(f);
		l.getChildAt(fila).findViewById(R.id.checkBoxListaIndexMensajes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Needs at least one marked row, because with none the delete item only shows a toast, as the
	 * first test checks, and no new dialog is opened.
	 */
	private static void eliminarConfirmando(IndexAplicacion app) {
		shadowOf(app).clickMenuItem(R.id.menu_mensajeria_index_eliminar);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void eliminarMarcadosLosPasaAPapeleraYDesdeAhiParaSiempre() throws Exception {
		IndexAplicacion app = iniciarSesion("familia.perez");
		FragmentMensajes f = abrirBandeja(app, ENTRADA);
		// With nothing marked, the delete item answers with a toast instead of the dialog.
		shadowOf(app).clickMenuItem(R.id.menu_mensajeria_index_eliminar);
		assertEquals(app.getString(R.string.act_text_pregunta_debe_seleccionar_un_msj), ShadowToast.getTextOfLatestToast());
		marcar(f, 0);
		marcar(f, 1);
		eliminarConfirmando(app);
		esperar(() -> asuntos(f).isEmpty());
		assertEquals(app.getString(R.string.act_text_msj_eliminado_s), ShadowToast.getTextOfLatestToast());
		FragmentMensajes papelera = abrirBandeja(app, PAPELERA);
		// The trash now holds the two moved messages, followed by the one it already held.
		assertEquals("Simulacro de sismo|Avance de Lucía en Matemática|Cambio de horario de tutoría|", asuntos(papelera));
		marcar(papelera, 0);
		// Marking the first and third rows leaves the middle message as the only one left.
		marcar(papelera, 2);
		eliminarConfirmando(app);
		esperar(() -> asuntos(papelera).equals("Avance de Lucía en Matemática|"));
		// Opening the trash again reloads it from the server, which shows the deletion was stored
		// there and not only removed from the list on screen.
		assertEquals("Avance de Lucía en Matemática|", asuntos(abrirBandeja(app, PAPELERA)));
		assertEquals("", asuntos(abrirBandeja(app, ENTRADA)));
	}

	@Test
	public void borrarDesdeElDetalleUnaFilaDeArribaDejaMarcadaLaDeAbajo() throws Exception {
		IndexAplicacion app = iniciarSesion("familia.perez");
		FragmentMensajes f = abrirBandeja(app, ENTRADA);
		// The second row is marked before the first is deleted from the detail screen. Its mark
		// must follow the message as it moves up to the first row, so eliminarConfirmando can
		// delete it without marking it again.
		marcar(f, 1);
		MensajeDetalle d = MensajeDetalleTest.abrirMensaje(app, f, 0);
		shadowOf(d).clickMenuItem(R.id.menu_mensaje_detalle_eliminar);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(() -> d.isFinishing());
		// Hands the detail's result back to the mailbox; the intent's class is set so that
		// receiveResult matches it to the request the mailbox started, and the list then drops the
		// deleted row.
		shadowOf(app).receiveResult(d.getIntent().setClass(app, MensajeDetalle.class), Activity.RESULT_OK, shadowOf(d).getResultIntent());
		assertEquals("Avance de Lucía en Matemática|", asuntos(f));
		eliminarConfirmando(app);
		esperar(() -> asuntos(f).isEmpty());
		assertEquals(app.getString(R.string.act_text_msj_eliminado_s), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void siElServidorNoLosEliminaLaListaQuedaIgual() throws Exception {
		IndexAplicacion app = iniciarSesion("familia.perez");
		FragmentMensajes f = abrirBandeja(app, ENTRADA);
		marcar(f, 0);
		// Calls eliminarMensaje on the server directly beforehand, with the service's reply "1",
		// so the app's later request for the marked row is refused.
		assertEquals("1", preguntar("eliminarMensaje", "1", "2-1-b$", "4"));
		eliminarConfirmando(app);
		esperar(() -> app.getString(R.string.act_text_no_se_puedo_eliminar_msj_s).equals(ShadowToast.getTextOfLatestToast()));
		// Both rows stay, because a refused deletion is not applied to the list.
		assertEquals("Simulacro de sismo|Avance de Lucía en Matemática|", asuntos(f));
	}
}
