/*
 * Exercises the settings list reached from the side menu, one fixed adapter position at a time:
 * the notices toggle, language, school year, contact and classroom downloads, and the web link. It
 * reuses static helpers from LoginTest and MenuLateralTest and the test server from
 * PruebaConServidor, which records GCM registration ids per user code so tests can see what the
 * app sent. DatosLoginClass is a shared singleton that the tests read and overwrite directly to
 * steer the app. Because rows are hit by index, reordering the settings list changes what each
 * tocar touches.
 */
package com.tallanix.sieweb;

import static com.tallanix.sieweb.LoginTest.guardado;
import static com.tallanix.sieweb.MenuLateralTest.entradas;
import static com.tallanix.sieweb.MenuLateralTest.pulsar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tallanix.sieweb.adapter_model.ModelConfiguraciones;
import com.tallanix.sieweb.clases.DatosLoginClass;

import java.time.Year;
import java.util.Arrays;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class ConfiguracionesTest extends PruebaConServidor {

	/**
	 * Each file name pairs with the key checked through guardado: CONTACTOS with
	 * preferencias_contactosmensajeria, SALONES with contactosmensajeria_preferencias.
	 */
	private static final String CONTACTOS = "archivoPreferenciasContactosMensajeria", SALONES = "archivoPreferenciasAlumnosDeSalones";

	/** Waits for the registration the main screen starts. */
	static void esperarGcm() throws Exception {
		// Polls until the singleton holds a non-empty registration id.
		esperar(() -> !DatosLoginClass.getInstance().getGlobalIdRegistroGCM().isEmpty());
	}

	/** Opens the settings from the side menu. */
	static ListView abrirConfiguracion(IndexAplicacion app) throws Exception {
		// The entry's index is shifted by one before elegir, so a title at index 7 opens position
		// 8; a missing title would pass 0.
		return (ListView) elegir(app, entradas(app).indexOf("Configuración") + 1).getView().findViewById(R.id.listViewConfiguraciones);
	}

	static ModelConfiguraciones fila(ListView lista, int pos) {
		return (ModelConfiguraciones) lista.getAdapter().getItem(pos);
	}

	static boolean marcada(ListView lista, int pos) {
		// Renders a fresh row view so the checkbox reflects the adapter's current state.
		return ((CheckBox) lista.getAdapter().getView(pos, null, lista).findViewById(R.id.listaconfiguraciones_checbox)).isChecked();
	}

	static void tocar(ListView lista, int pos) {
		// Passes a null view and uses the position as the id, as the other tests' click helpers
		// do.
		lista.performItemClick(null, pos, pos);
	}

	@Test
	public void abrirLaAplicacionRegistraEnGcmUnaSolaVez() throws Exception {
		iniciarSesion("carlos.rojas");
		esperarGcm();
		String id = DatosLoginClass.getInstance().getGlobalIdRegistroGCM();
		// The id the app stored must be among those the server recorded under "4".
		assertTrue(servidor.getRegistrosGcm("4").contains(id));
		assertTrue(DatosLoginClass.getInstance().getGlobalRecibirNotificacionesGCM());

		Set<String> antes = servidor.getRegistrosGcm("4");
		// A second launch of the main screen, with the same singleton, must not register again.
		// The sleep gives any background request time to reach the server before the looper
		// drains.
		Robolectric.buildActivity(IndexAplicacion.class).setup();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(id, DatosLoginClass.getInstance().getGlobalIdRegistroGCM());
		// An unchanged set before and after proves that no new registration was sent.
		assertEquals(antes, servidor.getRegistrosGcm("4"));
	}

	@Test
	public void ajustesDelDocente() throws Exception {
		final IndexAplicacion app = iniciarSesion("ana.garcia");
		esperarGcm();
		esperar(() -> guardado(app, CONTACTOS, "preferencias_contactosmensajeria") != null
				&& guardado(app, SALONES, "contactosmensajeria_preferencias") != null);
		ListView lista = abrirConfiguracion(app);
		// A teacher gets 10 rows, while the student in the language test gets 9, so the row count
		// depends on the profile.
		assertEquals(10, lista.getAdapter().getCount());
		assertEquals("Versión: 1.0", fila(lista, 9).getSubTitulo());

		// notices: with an id stored a tap only flips them
		assertTrue(marcada(lista, 1));
		tocar(lista, 1);
		assertFalse(marcada(lista, 1));
		assertFalse(DatosLoginClass.getInstance().getGlobalRecibirNotificacionesGCM());
		tocar(lista, 1);
		assertTrue(DatosLoginClass.getInstance().getGlobalRecibirNotificacionesGCM());

		// Row 8 opens an outside view with an http address.
		tocar(lista, 8);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http", web.getData().getScheme());

		// update contacts, then classrooms and students
		app.getSharedPreferences(CONTACTOS, Context.MODE_PRIVATE).edit().clear().commit();
		tocar(lista, 5);
		esperar(() -> guardado(app, CONTACTOS, "preferencias_contactosmensajeria") != null);
		assertEquals(app.getString(R.string.act_text_carga_de_datos_exitosa), ShadowToast.getTextOfLatestToast());
		app.getSharedPreferences(SALONES, Context.MODE_PRIVATE).edit().clear().commit();
		// Reset so the next toast check can't pass on the previous success message.
		ShadowToast.reset();
		tocar(lista, 6);
		esperar(() -> guardado(app, SALONES, "contactosmensajeria_preferencias") != null);
		assertEquals(app.getString(R.string.act_text_carga_de_datos_exitosa), ShadowToast.getTextOfLatestToast());
		assertTrue(new JSONObject(guardado(app, SALONES, "contactosmensajeria_preferencias")).getJSONArray("salones").length() > 0);

		// school year: the previous one is stored, shown, and the first loads run for it
		String anterior = String.valueOf(Year.now().getValue() - 1);
		tocar(lista, 3);
		// Confirming without picking keeps the current year, which is listed first.
		pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(String.valueOf(Year.now().getValue()), DatosLoginClass.getInstance().getGlobalAno());
		tocar(lista, 3);
		AlertDialog anos = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(String.valueOf(Year.now().getValue()), shadowOf(anos).getItems()[0]);
		shadowOf(anos).clickOnItem(1);
		pulsar(anos, DialogInterface.BUTTON_POSITIVE);
		assertEquals(anterior, DatosLoginClass.getInstance().getGlobalAno());
		assertEquals(anterior, fila(lista, 3).getSubTitulo());
		// Loading for the previous year leaves the stored classroom list empty, which the test
		// waits for.
		esperar(() -> new JSONObject(guardado(app, SALONES, "contactosmensajeria_preferencias")).getJSONArray("salones").length() == 0);
	}

	@Test
	public void sinIdGuardadoLasNoticiasSeRegistranYSeMarcan() throws Exception {
		final IndexAplicacion app = iniciarSesion("familia.diaz");
		esperarGcm();
		// Blanking the id leaves the notices row unticked and makes a tap register instead of just
		// flipping it.
		DatosLoginClass.getInstance().setGlobalIdRegistroGCM("");
		ListView lista = abrirConfiguracion(app);
		assertFalse(marcada(lista, 1));
		// a user the server doesn't know: not "1", nothing stored, not ticked
		DatosLoginClass.getInstance().setGlobalUsuCod("99");
		tocar(lista, 1);
		esperar(() -> app.getString(R.string.act_text_no_se_pudo_registar_gcm).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(marcada(lista, 1));
		assertEquals("", DatosLoginClass.getInstance().getGlobalIdRegistroGCM());
		// A known code then succeeds: the row becomes ticked, a success toast shows and the server
		// lists the new id under "5".
		DatosLoginClass.getInstance().setGlobalUsuCod("5");
		tocar(lista, 1);
		esperar(() -> marcada(lista, 1));
		assertEquals(app.getString(R.string.act_text_registro_gcm_correcto), ShadowToast.getTextOfLatestToast());
		String id = DatosLoginClass.getInstance().getGlobalIdRegistroGCM();
		assertTrue(servidor.getRegistrosGcm("5").contains(id));
		assertTrue(DatosLoginClass.getInstance().getGlobalRecibirNotificacionesGCM());
	}

	@Test
	public void elegirInglesTerminaLaAplicacionYAlVolverSaleEnIngles() throws Exception {
		IndexAplicacion app = iniciarSesion("lucia.perez");
		abrirConfiguracion(app);
		// a view made again on the same fragment lists each row once
		ListView lista = (ListView) recrearVista(app).getView().findViewById(R.id.listViewConfiguraciones);
		// This profile has 9 rows; rows added twice when the view is recreated would raise the
		// count.
		assertEquals(9, lista.getAdapter().getCount());
		tocar(lista, 2);
		// Picking item 0 and confirming leaves the process alive; only item 1 ends it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		tocar(lista, 2);
		AlertDialog idiomas = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(idiomas).clickOnItem(1);
		pulsar(idiomas, DialogInterface.BUTTON_POSITIVE);
		assertEquals("en", DatosLoginClass.getInstance().getGlobalIdioma());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// the app starts again: its Application applies the stored language, then the login skips to the main screen
		DatosLoginClass.getInstance().onCreate();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		IndexAplicacion otra = Robolectric.buildActivity(IndexAplicacion.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// Entry titles in English prove the language reached the resources, not just the
		// singleton.
		assertEquals(Arrays.asList("Home", "Messaging", "Inbox", "Sent", "Trash", "Calendar", "Grades", "Settings", "Log out"), entradas(otra));
		assertEquals("Home", otra.getSupportActionBar().getTitle());
	}
}
