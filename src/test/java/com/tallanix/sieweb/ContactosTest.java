/*
 * Tests the contact picker opened from the compose screen's "Para": which ficha lists each profile
 * gets, how rows group under header rows, search, select-all, and what the picker hands back to
 * the message being written. The helpers build the picker from the intent the compose screen
 * started for a result, then read its rows by rendering every adapter position. They hand the
 * result back by hand through receiveResult. Stored contacts live in one SharedPreferences string,
 * which tests wait for, or clear to force a download.
 */
package com.tallanix.sieweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.tallanix.sieweb.contactos_mensajeria.AdapterContactosMensajeria;
import com.tallanix.sieweb.contactos_mensajeria.ExplorarContactosMensajeria;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ContactosTest extends PruebaMensajeria {

	static String guardados(Context c) {
		// Returns "" when nothing is stored, which the tests treat as not yet downloaded.
		return c.getSharedPreferences("archivoPreferenciasContactosMensajeria", Context.MODE_PRIVATE).getString("preferencias_contactosmensajeria", "");
	}

	/** Opens the picker from the compose screen's "Para" and answers it with the ficha dialog shown. */
	static ExplorarContactosMensajeria abrirSelector(MensajeEnviar e) throws Exception {
		// Remembered so that the wait below ends on a newly shown dialog, not one left over from
		// earlier.
		Object antes = ShadowAlertDialog.getLatestAlertDialog();
		e.findViewById(R.id.txtAgregarContacto).performClick();
		// Built from the intent captured for a result, as the compose screen would start it.
		ExplorarContactosMensajeria x = Robolectric.buildActivity(ExplorarContactosMensajeria.class,
				shadowOf(e).getNextStartedActivityForResult().intent).setup().get();
		// Waits for whichever dialog the picker shows first: the ficha list, or the download
		// prompt when nothing is stored.
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != antes);
		return x;
	}

	/** The rows shown: headers as "#title", contacts by name and cargo. */
	static String filas(ExplorarContactosMensajeria x) {
		ListView l = (ListView) x.findViewById(R.id.listViewContactosMensaje);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			TextView v = (TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.listacontactosmsj_titulo);
			// Header rows lack listacontactosmsj_titulo and are themselves a TextView, so they
			// print as "#" plus their text; every row ends with "|".
			s.append(v == null ? "#" + ((TextView) l.getAdapter().getView(i, null, l)).getText() : v.getText()).append('|');
		}
		return s.toString();
	}

	/** Hands the picker's result back to the compose screen that opened it. */
	static void devolver(MensajeEnviar e, ExplorarContactosMensajeria x) {
		// setClass makes the intent match the pending request, so receiveResult delivers it; the
		// code and data are whatever the picker set before finishing.
		shadowOf(e).receiveResult(x.getIntent().setClass(e, ExplorarContactosMensajeria.class), shadowOf(x).getResultCode(), shadowOf(x).getResultIntent());
	}

	static void buscar(ExplorarContactosMensajeria x, String texto) {
		MenuItem item = shadowOf(x).getOptionsMenu().findItem(R.id.menu_explorar_contactos_buscar);
		// The SearchView only exists once the action item is expanded; submitting with true runs
		// the query at once.
		MenuItemCompat.expandActionView(item);
		((SearchView) MenuItemCompat.getActionView(item)).setQuery(texto, true);
	}

	@Test
	public void selectorMuestraGruposBuscaMarcaTodosYDevuelveLosContactos() throws Exception {
		IndexAplicacion app = iniciarSesion("familia.perez");
		esperar(() -> !guardados(app).isEmpty());
		MensajeEnviar e = MensajeNuevoTest.nuevo(app);
		ExplorarContactosMensajeria x = abrirSelector(e);
		AlertDialog fichas = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// This profile is offered three ficha lists.
		assertEquals(3, shadowOf(fichas).getItems().length);
		assertEquals("Docentes de Lucía Pérez Soto", shadowOf(fichas).getItems()[1].toString());
		shadowOf(fichas).clickOnItem(1);
		// Ficha 1 shows one classroom header followed by two contacts, each with its cargo on a
		// second line.
		assertEquals("#3° Primaria A|Ana García Ruiz\nTutor(a), Matemática, Comunicación|Jorge Mendoza Paz\nInglés|", filas(x));
		shadowOf(x).clickMenuItem(R.id.menu_explorar_contactos_seleccionar);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("#Dirección|Carlos Rojas Vega|#Docente|Ana García Ruiz|Jorge Mendoza Paz|", filas(x));
		AdapterContactosMensajeria a = (AdapterContactosMensajeria) ((ListView) x.findViewById(R.id.listViewContactosMensaje)).getAdapter();
		// Rows are header 0, contact 1, header 2, contacts 3 and 4, so row 1 maps to 0, and rows 2
		// and 4 map to 2, since a header maps to itself.
		assertEquals(0, a.getPosicionActualHead(1));
		assertEquals(2, a.getPosicionActualHead(2));
		assertEquals(2, a.getPosicionActualHead(4));

		// Matching ignores case, and headers with no matching contact drop out.
		buscar(x, "GARCÍA");
		assertEquals("#Docente|Ana García Ruiz|", filas(x));
		// Clearing the search restores every row before select-all, so all three contacts are
		// chosen.
		buscar(x, "");
		x.findViewById(R.id.linlaCheckBoxSelecionarTodosContactos).performClick();
		x.findViewById(R.id.btnAgregarContactosMensajeria).performClick();
		assertTrue(x.isFinishing());
		devolver(e, x);
		// The "Para" field ends with the number of chosen contacts in parentheses.
		assertTrue(((TextView) e.findViewById(R.id.txtAgregarContacto)).getText().toString().endsWith(" (3)"));
	}

	@Test
	public void sinContactosGuardadosLosDescargaYElDocentePorSalonLlevaElSalonAlMensaje() throws Exception {
		IndexAplicacion app = iniciarSesion("ana.garcia");
		esperar(() -> !guardados(app).isEmpty());
		// Clearing the stored contacts makes the picker ask to download them.
		app.getSharedPreferences("archivoPreferenciasContactosMensajeria", Context.MODE_PRIVATE).edit().clear().commit();
		MensajeEnviar e = MensajeNuevoTest.nuevo(app);
		ExplorarContactosMensajeria x = abrirSelector(e);
		AlertDialog descargar = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(x.getString(R.string.act_text_desea_cargar_contactos_desde_el_servidor), shadowOf(descargar).getMessage().toString());
		descargar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits past both the prompt and the ProgressDialog shown during the download, ending on
		// the ficha list.
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != descargar && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog fichas = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// This profile gets five ficha lists, with the per-classroom list at index 1.
		assertEquals("[Listar el resto de contactos, Docentes por salón, Tutores, Alumnos, Familias]", java.util.Arrays.toString(shadowOf(fichas).getItems()));
		shadowOf(fichas).clickOnItem(1);
		assertEquals("#1° Secundaria B|Jorge Mendoza Paz\nTutor(a), Inglés, Historia|#3° Primaria A|Jorge Mendoza Paz\nInglés|", filas(x));
		ListView l = (ListView) x.findViewById(R.id.listViewContactosMensaje);
		// Idling lays the list out, so getChildAt returns real row views.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Child 1 is the first contact under the first classroom header.
		l.getChildAt(1).findViewById(R.id.listacontactosmsj_checbox).performClick();
		x.findViewById(R.id.btnAgregarContactosMensajeria).performClick();
		devolver(e, x);
		// Choosing from the per-classroom list carries that classroom's name into the descriptive
		// text.
		assertEquals("1° Secundaria B", ((TextView) e.findViewById(R.id.txtMensajeTextoDescriptivo)).getText().toString().trim());
		((android.widget.EditText) e.findViewById(R.id.txtMensajeEnviarAsunto)).setText("Horario");
		((android.widget.EditText) e.findViewById(R.id.txtMensajeRespuesta)).setText("Texto.");
		MensajeResponderTest.enviar(e);
		// The server receives the classroom as a paragraph placed before the body.
		assertEquals("<p>1° Secundaria B</p>Texto.", MensajeResponderTest.ultimoRecibido("6").getString("texto"));
	}

	@Test
	public void otraFichaTrasDocentesPorSalonYaNoLlevaElSalonAlMensaje() throws Exception {
		IndexAplicacion app = iniciarSesion("ana.garcia");
		esperar(() -> !guardados(app).isEmpty());
		MensajeEnviar e = MensajeNuevoTest.nuevo(app);
		ExplorarContactosMensajeria x = abrirSelector(e);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(x).clickMenuItem(R.id.menu_explorar_contactos_seleccionar);
		// Switching to ficha 3 through the select menu must drop the classroom carried over from
		// ficha 1.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("#3° Primaria A|Lucía Pérez Soto|", filas(x));
		x.findViewById(R.id.linlaCheckBoxSelecionarTodosContactos).performClick();
		x.findViewById(R.id.btnAgregarContactosMensajeria).performClick();
		devolver(e, x);
		assertTrue(((TextView) e.findViewById(R.id.txtAgregarContacto)).getText().toString().endsWith(" (1)"));
		// After the switch, the descriptive text stays empty.
		assertEquals("", ((TextView) e.findViewById(R.id.txtMensajeTextoDescriptivo)).getText().toString().trim());
	}

	@Test
	public void familiasSeOrdenanPorSalonYLlevanElNumeroDelAlumno() throws Exception {
		IndexAplicacion app = iniciarSesion("ana.garcia");
		esperar(() -> !guardados(app).isEmpty());
		MensajeEnviar e = MensajeNuevoTest.nuevo(app);
		ExplorarContactosMensajeria x = abrirSelector(e);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		// Family rows are grouped under the student's classroom, so the same family can appear
		// under two headers.
		assertEquals("#3° Primaria A|Familia Díaz León\nAlumno(a): Sofía Díaz León|Familia Pérez Soto\nAlumno(a): Lucía Pérez Soto|"
				+ "#1° Secundaria B|Familia Pérez Soto\nAlumno(a): Mateo Pérez Soto|", filas(x));
		ListView l = (ListView) x.findViewById(R.id.listViewContactosMensaje);
		// Scrolling to position 4 puts the row on screen; subtracting the first visible position
		// turns it into a child index.
		l.setSelection(4);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		l.getChildAt(4 - l.getFirstVisiblePosition()).findViewById(R.id.listacontactosmsj_checbox).performClick();
		x.findViewById(R.id.btnAgregarContactosMensajeria).performClick();
		java.util.ArrayList<?> elegidos = (java.util.ArrayList<?>) shadowOf(x).getResultIntent().getSerializableExtra("dataContactosResult");
		// The chosen family row returns an id whose parts are joined by "--".
		assertEquals("1--2--S2", ((java.util.Map<?, ?>) elegidos.get(0)).get("dataIdContacto"));
		devolver(e, x);
		((android.widget.EditText) e.findViewById(R.id.txtMensajeEnviarAsunto)).setText("Sobre Mateo");
		MensajeResponderTest.enviar(e);
		// The message arrives under "1", which matches the first part of that id.
		assertEquals("Sobre Mateo", MensajeResponderTest.ultimoRecibido("1").getString("tema"));
	}
}
