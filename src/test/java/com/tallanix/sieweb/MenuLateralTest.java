/*
 * Checks the side menu of IndexAplicacion: the entries it builds from the menu flags in
 * DatosLoginClass, the fragment and action-bar titles each entry opens, how AdapterMenuLateral
 * moves the checked mark, and what logging out and pressing back do. entradas reads the titles
 * through the adapter. abrirCon opens the screen with a flag string set by hand instead of logging
 * in. pulsar taps a dialog button and idles the main looper so that the button's handler runs.
 */
package com.tallanix.sieweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.tallanix.sieweb.adapter_model.AdapterMenuLateral;
import com.tallanix.sieweb.adapter_model.ModelMenuLateral;
import com.tallanix.sieweb.clases.DatosLoginClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

public class MenuLateralTest extends PruebaConServidor {

	/**
	 * Starts at 1 to skip the header row. It renders each row through the adapter and reads its
	 * title view, so the answer is the entries in the order shown.
	 */
	static List<String> entradas(IndexAplicacion app) {
		ListView lista = (ListView) app.findViewById(R.id.list_menulateral);
		List<String> r = new ArrayList<>();
		for (int i = 1; i < lista.getAdapter().getCount(); i++)
			r.add(((TextView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.titulo_menulat)).getText().toString());
		return r;
	}

	static void pulsar(AlertDialog dialogo, int boton) {
		dialogo.getButton(boton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the user code, user type and menu flags on the singleton directly and builds the
	 * activity with no intent, so no login request is made. The flag string is a JSON array whose
	 * first object maps option keys to flags.
	 */
	static IndexAplicacion abrirCon(String menus) {
		DatosLoginClass.getInstance().setGlobalUsuCod("1");
		DatosLoginClass.getInstance().setGlobalTipCod("004");
		DatosLoginClass.getInstance().setGlobalOpcionesMenu(menus);
		return Robolectric.buildActivity(IndexAplicacion.class).setup().get();
	}

	@Test
	public void elMenuLateralMuestraLasOpcionesDelUsuarioYCadaUnaAbreSuPantalla() throws Exception {
		IndexAplicacion app = iniciarSesion("familia.perez");
		ListView lista = (ListView) app.findViewById(R.id.list_menulateral);
		TextView cabecera = (TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.head_menu_lateral);
		assertEquals("Familia Pérez Soto", cabecera.getText().toString());
		assertEquals("Colegio Demo San Martín", ((TextView) lista.getAdapter().getView(0, null, lista)
				.findViewById(R.id.head_menu_lateral_nomcolegio)).getText().toString());
		assertEquals(Arrays.asList("Inicio", "Mensajería", "Bandeja de entrada", "Enviados", "Papelera", "Agenda", "Calificaciones",
				"Configuración", "Cerrar sesión"), entradas(app));
		assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentIndex);
		assertEquals("Inicio", app.getSupportActionBar().getTitle());

		// Both arrays are indexed by menu row. A null screen is skipped: row 0 is the header and
		// row 2, Mensajería, only heads the mailbox group.
		Class<?>[] pantallas = {null, FragmentIndex.class, null, FragmentMensajes.class, FragmentMensajes.class, FragmentMensajes.class,
				FragmentAgenda.class, FragmentCalificaciones.class, FragmentConfiguraciones.class};
		String[] subtitulos = {null, null, null, "Bandeja de entrada", "Enviados", "Papelera", null, null, null};
		// Starts at 8, so row 9, which logs out, is never tapped here.
		for (int pos = 8; pos >= 1; pos--) {
			if (pantallas[pos] == null) continue;
			Fragment f = elegir(app, pos);
			assertEquals(pantallas[pos], f.getClass());
			// Screens outside messaging take their entry's title and have no subtitle. Mailboxes
			// keep "Mensajería" as the title and show the mailbox name as the subtitle. entradas
			// leaves out the header, hence pos - 1.
			assertEquals(subtitulos[pos] == null ? entradas(app).get(pos - 1) : "Mensajería", app.getSupportActionBar().getTitle());
			assertEquals(subtitulos[pos], app.getSupportActionBar().getSubtitle());
		}
		// The trash row hands "3" to FragmentMensajes as its mailbox argument.
		assertEquals("3", elegir(app, 5).getArguments().getString("key_inboxMensaje"));
	}

	@Test
	public void elMenuSeArmaSoloConLasBanderasEnS() throws Exception {
		// This user's flags leave Calificaciones out.
		assertEquals(Arrays.asList("Inicio", "Mensajería", "Bandeja de entrada", "Enviados", "Papelera", "Agenda", "Configuración",
				"Cerrar sesión"), entradas(iniciarSesion("jorge.mendoza")));
		// Of the two mailbox flags here, the lowercase "s" hides its entry while the space-padded
		// " S " shows its entry. Flags are therefore trimmed but compared with case, and
		// Mensajería still appears because one of its mailboxes is on.
		IndexAplicacion app = abrirCon("[{\"1\":\"N\",\"3\":\"s\",\"4\":\" S \",\"5\":\"N\",\"6\":\"N\",\"7\":\"S\"}]");
		assertEquals(Arrays.asList("Mensajería", "Enviados", "Calificaciones", "Configuración", "Cerrar sesión"), entradas(app));
		// Mensajería only heads its group, so the first screen is its first mailbox
		assertEquals("Enviados", app.getSupportActionBar().getSubtitle());
		// "2" is the sent mailbox's argument, as "3" is the trash's.
		assertEquals("2", app.getSupportFragmentManager().findFragmentById(R.id.frame_container).getArguments().getString("key_inboxMensaje"));
		elegir(app, 1);
		assertEquals("Enviados", app.getSupportActionBar().getSubtitle());

		// An empty flag string leaves only the two fixed entries, and the first screen falls back
		// to FragmentConfiguraciones.
		IndexAplicacion vacia = abrirCon("");
		assertEquals(Arrays.asList("Configuración", "Cerrar sesión"), entradas(vacia));
		assertTrue(vacia.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentConfiguraciones);
		// a missing key drops every module entry
		assertEquals(Arrays.asList("Configuración", "Cerrar sesión"), entradas(abrirCon("[{\"1\":\"S\",\"3\":\"S\"}]")));
	}

	@Test
	public void lasBanderasDeMensajesYTareasSoloSeApaganConOtraCosaQueS() throws Exception {
		// Before any menu string is set, the singleton reads both the inbox-messages flag and the
		// tasks flag as on.
		DatosLoginClass d = DatosLoginClass.getInstance();
		assertTrue(d.getGlobalMostrarMensajesDeEntrada());
		assertTrue(d.getGlobalMostrarTareas());
		assertEquals("es", d.getGlobalIdioma());
		assertEquals("20", d.getGlobalNumItems());
		assertFalse(d.getGlobalRecibirNotificacionesGCM());
		// Setting key 6 to "N" turns tasks off, while key 3 padded as " S" keeps inbox messages
		// on.
		d.setGlobalOpcionesMenu("[{\"3\":\" S\",\"6\":\"N\"}]");
		assertTrue(d.getGlobalMostrarMensajesDeEntrada());
		assertFalse(d.getGlobalMostrarTareas());
		// A lowercase "s" for key 3 turns inbox messages off, while a missing key 6 leaves tasks
		// on. The menu is the opposite, since there a missing key drops entries.
		d.setGlobalOpcionesMenu("[{\"3\":\"s\"}]");
		assertFalse(d.getGlobalMostrarMensajesDeEntrada());
		assertTrue(d.getGlobalMostrarTareas());
		// notices count as on only with a registration id stored
		d.setGlobalRecibirNotificacionesGCM(true);
		assertFalse(d.getGlobalRecibirNotificacionesGCM());
		d.setGlobalIdRegistroGCM("id");
		assertTrue(d.getGlobalRecibirNotificacionesGCM());
		// The text "null" stored as the user code reads back as empty.
		d.setGlobalUsuCod("null");
		assertEquals("", d.getGlobalUsuCod());
	}

	@Test
	public void marcarUnaSubopcionMarcaASuPadreYDesmarcaLasDemas() {
		// Four rows built by hand. The row with id 4 names id 2 as its parent, and the adapter
		// finds that parent through posiciones. Inicio starts out checked.
		ArrayList<ModelMenuLateral> items = new ArrayList<>();
		items.add(new ModelMenuLateral(1, false, 0, "Inicio", 0, 0, true));
		items.add(new ModelMenuLateral(2, false, 0, "Mensajería", 0, 0, false));
		items.add(new ModelMenuLateral(4, true, 2, "Enviados", -1, -1, false));
		items.add(new ModelMenuLateral(6, false, 0, "Agenda", 0, 0, false));
		TreeMap<Integer, Integer> posiciones = new TreeMap<>();
		// Maps each row's menu id to its list position, the lookup the adapter uses to reach a
		// parent row.
		for (int i = 0; i < items.size(); i++) posiciones.put(items.get(i).getIdMenu(), i);
		AdapterMenuLateral adapter = new AdapterMenuLateral(DatosLoginClass.getInstance(), items, posiciones);
		// Checking position 2 also checks its parent at position 1 and clears the initial mark on
		// Inicio.
		adapter.cambiaEstadoChecked(2);
		assertEquals(Arrays.asList(false, true, true, false), marcas(items));
		// Checking a top-level row clears both the sub-option and its parent.
		adapter.cambiaEstadoChecked(3);
		assertEquals(Arrays.asList(false, false, false, true), marcas(items));
	}

	private static List<Boolean> marcas(List<ModelMenuLateral> items) {
		List<Boolean> r = new ArrayList<>();
		for (ModelMenuLateral m : items) r.add(m.isChecked());
		return r;
	}

	@Test
	public void cerrarSesionConfirmadoBorraTodoMenosIdiomaEIdGcmYVuelveAlLogin() throws Exception {
		final IndexAplicacion app = iniciarSesion("familia.perez");
		// Waits for the GCM id and the saved messaging contacts, which arrive after login in the
		// background, so the logout has both of them to clear.
		esperar(() -> !DatosLoginClass.getInstance().getGlobalIdRegistroGCM().isEmpty()
				&& LoginTest.guardado(app, "archivoPreferenciasContactosMensajeria", "preferencias_contactosmensajeria") != null);
		String idGcm = DatosLoginClass.getInstance().getGlobalIdRegistroGCM();
		// A language other than the default, to show that logout keeps it.
		DatosLoginClass.getInstance().setGlobalIdioma("fr");

		// Row 9 is Cerrar sesión for this user, whose menu has nine entries after the header.
		elegir(app, 9);
		AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.act_text_seguro_que_quiere_cerrar_sesion), shadowOf(confirmar).getMessage());
		// Declining keeps the session, so the user code is still "1".
		pulsar(confirmar, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("1", DatosLoginClass.getInstance().getGlobalUsuCod());

		elegir(app, 9);
		pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		DatosLoginClass d = DatosLoginClass.getInstance();
		assertEquals("", d.getGlobalUsuCod());
		assertEquals("", d.getGlobalHostColegio());
		assertEquals("", d.getGlobalIdRegistroGCM());
		assertEquals("fr", d.getGlobalIdioma());
		// The cleared GCM id is kept as the old id.
		assertEquals(idGcm, d.getGlobalIdRegistroGCM_Antiguo());
		// guardado answers null once the saved contacts preference has been removed.
		assertNull(LoginTest.guardado(app, "archivoPreferenciasContactosMensajeria", "preferencias_contactosmensajeria"));
		assertTrue(app.isFinishing());
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen started after logout stays open, which shows it no longer finds a
		// session.
		assertFalse(Robolectric.buildActivity(LoginActivity.class, login).setup().get().isFinishing());
	}

	@Test
	public void atrasPreguntaYAceptarTerminaLaAplicacion() throws Exception {
		IndexAplicacion app = iniciarSesion("lucia.perez");
		// Pressing back asks for confirmation before leaving.
		app.onBackPressed();
		AlertDialog salir = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.act_text_seguro_que_quiere_salir_de_la_aplicacion), shadowOf(salir).getMessage());
		pulsar(salir, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(app.isFinishing());
		// ShadowProcess only records the kill of this process id, so the test can check whether
		// the app asked to end its process.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		app.onBackPressed();
		pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
