/*
 * Checks the login screen against the stub server: a good login fills the DatosLoginClass
 * singleton and stores the messaging contacts, and for a teacher also the classrooms and students.
 * A saved session skips the form, and each failure case (blank field, unknown school, wrong
 * password, no network, a reply with empty data) must show its own toast or alert and leave
 * LoginActivity open. sinConexion and alerta are shared helpers: one marks every network as
 * disconnected and the other reads the alert currently showing.
 */
package com.tallanix.sieweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;
import com.tallanix.sieweb.clases.DatosLoginClass;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends PruebaConServidor {

	/**
	 * Returns null when the key has never been written, which the tests read as "not stored yet".
	 */
	static String guardado(Context ctx, String archivo, String clave) {
		return ctx.getSharedPreferences(archivo, Context.MODE_PRIVATE).getString(clave, null);
	}

	@Test
	public void loginDeFamiliaGuardaLaSesionYAbreLaAplicacion() throws Exception {
		final IndexAplicacion app = iniciarSesion("familia.perez");
		DatosLoginClass datos = DatosLoginClass.getInstance();
		assertEquals("1", datos.getGlobalUsuCod());
		assertEquals("004", datos.getGlobalTipCod());
		assertEquals("F001", datos.getGlobalFamCod());
		assertEquals("Familia Pérez Soto", datos.getGlobalUsuNom());
		assertEquals("Colegio Demo San Martín", datos.getGlobalNombreColegio());
		assertEquals("0001", datos.getGlobalCodigoColegio());
		assertEquals(servidor.getHostColegio(), datos.getGlobalHostColegio());
		// The stored year must be the current calendar year, so this assertion follows the test
		// machine's clock.
		assertEquals(String.valueOf(java.time.Year.now().getValue()), datos.getGlobalAno());
		JSONArray hijos = new JSONArray(datos.getGlobalHijosFamilia());
		assertEquals("A001", hijos.getJSONObject(0).getString("alucod"));
		assertEquals("A002", hijos.getJSONObject(1).getString("alucod"));
		// The first menu-options object must have key "7" set to "S".
		assertEquals("S", new JSONArray(datos.getGlobalOpcionesMenu()).getJSONObject(0).getString("7"));
		assertFalse(app.isFinishing());
		// the first load stores the messaging contacts; a family gets no classrooms
		esperar(() -> guardado(app, "archivoPreferenciasContactosMensajeria", "preferencias_contactosmensajeria") != null);
		assertTrue(new JSONObject(guardado(app, "archivoPreferenciasContactosMensajeria", "preferencias_contactosmensajeria")).has("data"));
		assertNull(guardado(app, "archivoPreferenciasAlumnosDeSalones", "contactosmensajeria_preferencias"));
	}

	@Test
	public void elDocenteGuardaAdemasSusSalonesYAlumnos() throws Exception {
		final IndexAplicacion app = iniciarSesion("ana.garcia");
		esperar(() -> guardado(app, "archivoPreferenciasAlumnosDeSalones", "contactosmensajeria_preferencias") != null
				&& guardado(app, "archivoPreferenciasContactosMensajeria", "preferencias_contactosmensajeria") != null);
		JSONObject salones = new JSONObject(guardado(app, "archivoPreferenciasAlumnosDeSalones", "contactosmensajeria_preferencias"));
		// A teacher's stored data must hold a non-empty salones array and a non-empty alumnos
		// object.
		assertTrue(salones.getJSONArray("salones").length() > 0);
		assertTrue(salones.getJSONObject("alumnos").length() > 0);
	}

	@Test
	public void conSesionGuardadaElLoginPasaDirectoALaAplicacion() throws Exception {
		iniciarSesion("lucia.perez");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With a stored session the login screen finishes at once and starts IndexAplicacion,
		// without showing its form.
		assertTrue(login.isFinishing());
		assertEquals(IndexAplicacion.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unCampoVacioDaSuAvisoYNoLlamaAlServidor() throws Exception {
		servidor();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A username made only of spaces gets the same toast as an empty one, and no dialog of any
		// kind is opened.
		escribirLogin(login, COLEGIO, "   ", CLAVE);
		assertEquals(login.getString(R.string.act_text_ingrese_todos_los_datos), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		// checklogindata is true only when none of its three arguments is empty.
		assertFalse(login.checklogindata("", "u", "c"));
		assertFalse(login.checklogindata("c", "u", ""));
		assertTrue(login.checklogindata("c", "u", "c"));
	}

	@Test
	public void colegioDesconocidoClaveErradaYSinConexionDanSuAlerta() throws Exception {
		servidor();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		escribirLogin(login, "otro-colegio", "familia.perez", CLAVE);
		// An unknown school gives the colegio_no_valido alert.
		esperar(() -> alerta() != null && login.getString(R.string.act_text_colegio_no_valido).equals(alerta()));

		escribirLogin(login, COLEGIO, "familia.perez", "mala");
		// A wrong password shows the server's message word for word, and the user code stays
		// empty.
		esperar(() -> "Usuario o contraseña incorrectos.".equals(alerta()));
		assertFalse(login.isFinishing());
		assertEquals("", DatosLoginClass.getInstance().getGlobalUsuCod());

		// With every network disconnected the alert is already showing right after the submit, so
		// no wait is needed.
		sinConexion(login);
		escribirLogin(login, COLEGIO, "familia.perez", CLAVE);
		assertEquals(login.getString(R.string.act_text_comprueba_tu_conexion_a_internet), alerta());
		assertFalse(login.isFinishing());
	}

	@Test
	public void unLoginSinDatosEnLaRespuestaDaSuAlerta() throws Exception {
		// a server that gives its own address as the school's host, then a login with an empty data array
		HttpServer otro = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The host uses this server's own port, so requests for the school come back here as well.
		String host = "http://localhost:" + otro.getAddress().getPort();
		otro.createContext("/", ex -> {
			// A request whose body mentions obtenerHostColegio gets this server's address; every
			// other request gets estado 0 with empty data and datahijo arrays.
			String valor = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).contains("obtenerHostColegio")
					? host : "{\"estado\":0,\"data\":[],\"datahijo\":[]}";
			// The value is wrapped in a minimal SOAP envelope whose return element carries it.
			byte[] sobre = ("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><r><return>" + valor
					+ "</return></r></S:Body></S:Envelope>").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, sobre.length);
			ex.getResponseBody().write(sobre);
			ex.close();
		});
		otro.start();
		// Repointing http.proxyPort at this server sends the app's requests here instead of to the
		// stub server; the finally block always sets it back to the stub server's port.
		System.setProperty("http.proxyPort", String.valueOf(otro.getAddress().getPort()));
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			escribirLogin(login, COLEGIO, "familia.perez", CLAVE);
			esperar(() -> login.getString(R.string.act_text_no_se_pudo_iniciar_sesion).equals(alerta()));
			assertFalse(login.isFinishing());
		} finally {
			otro.stop(0);
			System.setProperty("http.proxyPort", String.valueOf(servidor.getPuerto()));
		}
	}

	/** Every network the device knows turns disconnected. */
	static void sinConexion(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each known network keeps its type, but its info is replaced with a disconnected one.
		for (NetworkInfo red : cm.getAllNetworkInfo())
			shadowOf(cm).setNetworkInfo(red.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					red.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
	}

	static String alerta() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert has been shown or the latest one was dismissed, so esperar can poll
		// until an alert is actually on screen.
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}
}
