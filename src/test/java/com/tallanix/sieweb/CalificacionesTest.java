/*
 * Checks that the grades screen loads its WebView with exactly the address the app builds for each
 * profile's way of choosing a student, and that the test server really serves that page. direccion
 * rebuilds the expected address on its own, including the current year and the GenerarHash of the
 * student code. Any change to the parameter order or to the hashing therefore breaks these
 * assertions. The result of obtener holds the HTTP status first, and texto reads the page body
 * from it.
 */
package com.tallanix.sieweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 18: the grades page of the chosen student, as the school's server shows it. */
public class CalificacionesTest extends PruebaPantallas {

	private static String cargada(Fragment f) {
		// getLastLoadedUrl stays null until the fragment calls loadUrl, which the tests use to
		// prove that nothing has loaded yet.
		return shadowOf((WebView) f.getView().findViewById(R.id.webViewCalificaciones)).getLastLoadedUrl();
	}

	/** The page address the app builds for that student and user. */
	private static String direccion(String alucod, String tipcod, String usucod) {
		// The comparison is string equality on the whole address, so the parameter order here must
		// match the app's exactly.
		return servidor.getHostColegio() + "/movil/calificaciones/mostrar?alucod=" + alucod + "&ano=" + Calendar.getInstance().get(Calendar.YEAR)
				+ "&tipcod=" + tipcod + "&usucod=" + usucod + "&tipomovil=android&hash=" + new GenerarHash().encriptarMultiple(alucod);
	}

	@Test
	public void elAlumnoVeSusNotasAlAbrirYUnHashErradoSeRechaza() throws Exception {
		IndexAplicacion app = iniciarSesion("lucia.perez");
		Fragment f = abrirMenu(app, R.string.act_text_menu_calificaciones);
		String url = cargada(f);
		assertEquals(direccion("A001", "005", "2"), url);
		Object[] pagina = obtener(url);
		assertEquals(200, pagina[0]);
		assertTrue(texto(pagina), texto(pagina).contains("Lucía Pérez Soto") && texto(pagina).contains("<td>AD</td>"));
		// Swaps only the hash for that of a different code and keeps alucod, so the server must
		// check the pair together and answer 403.
		Object[] rechazo = obtener(url.replaceAll("hash=.*", "hash=" + new GenerarHash().encriptarMultiple("A002")));
		assertEquals(403, rechazo[0]);
	}

	@Test
	public void laFamiliaEligeUnHijoYSinElegirActualizarPideUno() throws Exception {
		IndexAplicacion app = iniciarSesion("familia.perez");
		Fragment f = abrirMenu(app, R.string.act_text_menu_calificaciones);
		// Refreshing before a child is chosen shows a toast and loads no page.
		shadowOf(app).clickMenuItem(R.id.menu_calificaciones_actualizar);
		assertEquals(app.getString(R.string.act_text_por_favor_seleccionar_alumno), ShadowToast.getTextOfLatestToast());
		assertNull(cargada(f));
		elegir(f, R.id.spinnercalificaciones_hijo, "Mateo Pérez Soto");
		assertEquals(direccion("A002", "004", "1"), cargada(f));
		assertTrue(texto(obtener(cargada(f))).contains("Mateo Pérez Soto"));
	}

	@Test
	public void elPersonalEligeSalonYLuegoAlumno() throws Exception {
		IndexAplicacion app = iniciarSesion("ana.garcia");
		esperarSalones(app);
		Fragment f = abrirMenu(app, R.string.act_text_menu_calificaciones);
		elegir(f, R.id.spinner_calificaciones_salones, "1° Secundaria B");
		// A classroom alone is not enough; the page waits until a student is chosen.
		assertNull(cargada(f));
		elegir(f, R.id.spinner_calificaciones_alumnosdesalones, "Diego Torres Vila");
		assertEquals(direccion("A004", "002", "3"), cargada(f));
		// The row text proves the served page belongs to the student chosen in the second spinner.
		assertTrue(texto(obtener(cargada(f))).contains("<td>Historia</td><td>14</td><td>17</td>"));
	}
}
