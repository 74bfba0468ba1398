/*
 * Robolectric tests that feed hand-built JSON and saved preferences to the app's loaders, adapters
 * and helpers, then check the rows, maps and strings that come back. The fila helper writes the
 * same keys that Colegio's fila answers with. The stored salones string has the shape of Colegio's
 * salonesyAlumnos answer, so both ends share one format. Several tests put values on
 * DatosLoginClass.getInstance() or in SharedPreferences before they build the object under test,
 * which reads those values. Private members are reached by reflection, through leer and a
 * constructor lookup.
 */
package com.tallanix.sieweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ProgressBar;

import com.tallanix.sieweb.adapter_model.AdapterCalendarioGridCell;
import com.tallanix.sieweb.adapter_model.AdapterListaIndex;
import com.tallanix.sieweb.adapter_model.ModelCalendario;
import com.tallanix.sieweb.adapter_model.ModelListaIndex;
import com.tallanix.sieweb.ajax_webservice.CargarDataIndexWebService;
import com.tallanix.sieweb.clases.DatosLoginClass;
import com.tallanix.sieweb.clases.EndlessScrollListener;
import com.tallanix.sieweb.clases.Funciones;
import com.tallanix.sieweb.datos_spinner.DatosSpinnerHijosFamilia;
import com.tallanix.sieweb.datos_spinner.DatosSpinnerSalonesyAlumnos;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the feed, the agenda and the pickers rest on. */
@RunWith(RobolectricTestRunner.class)
public class ReglasTest {

	/**
	 * JUnit builds a new test object for each test method, so every test gets its own activity.
	 * get() returns it without running onCreate, and it is used only as a Context.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).get();

	/**
	 * Every key other than the four given is set to its own name, so a row carries every field the
	 * loader reads, and one key can be removed to make a malformed row.
	 */
	private static JSONObject fila(String id, String recurso, String leido, String adjunto) throws Exception {
		JSONObject f = new JSONObject().put("id", id).put("recurso", recurso).put("leido", leido).put("adjunto", adjunto);
		for (String k : new String[] {"titulo", "emisor", "fecha", "nemodes", "cursonom", "grupodes", "detalle", "ruta_adjunto", "fechaf", "profesor", "codemisor", "tipo", "alumno"})
			f.put(k, k);
		return f;
	}

	@Test
	public void cadaFilaDelFeedLlevaSuIconoLeidoYAdjuntoYUnLoteMalFormadoNoEntra() throws Exception {
		// The adapter is built over this list, and the assertions read the list directly, so every
		// accepted row shows up here.
		List<ModelListaIndex> filas = new ArrayList<>();
		CargarDataIndexWebService ws = new CargarDataIndexWebService(activity, new AdapterListaIndex(activity, filas), new ProgressBar(activity));
		// The test expects " S " to count as read but lowercase "s" not to. It expects adjunto "S"
		// and "1" to count as attached and "0" not to. The letter X is expected to get
		// enlaces_tab.
		ws.cargaDatosEnListView(new JSONArray().put(fila("42", "R", " S ", "S")).put(fila("7", "E", "N", "1")).put(fila("8", "X", "s", "0")));
		assertEquals(3, filas.size());
		ModelListaIndex r = filas.get(0);
		assertEquals(R.drawable.ic_respuesta_tarea, r.getIcono());
		assertTrue(r.isLeido() && r.isAdjunto());
		assertEquals("42-1-b$", r.getIdEliminarMsj());
		assertTrue(!filas.get(1).isLeido() && filas.get(1).isAdjunto());
		assertEquals(R.drawable.enlaces_tab, filas.get(2).getIcono());
		assertFalse(filas.get(2).isLeido() || filas.get(2).isAdjunto());

		JSONObject sinDetalle = fila("9", "C", "N", "0");
		sinDetalle.remove("detalle");
		// Row 10 is complete but arrives in the same batch as the row without detalle. The size
		// staying at 3 means the whole batch is expected to be refused, and an empty batch to add
		// nothing.
		ws.cargaDatosEnListView(new JSONArray().put(fila("10", "D", "N", "0")).put(sinDetalle));
		ws.cargaDatosEnListView(new JSONArray());
		assertEquals(3, filas.size());
	}

	@Test
	public void elScrollPideUnaPaginaPorCrecimientoYReiniciaAlVaciarse() {
		List<Integer> paginas = new ArrayList<>();
		// The subclass only records the page numbers asked for, so the test checks when onLoadMore
		// fires, not what it loads.
		EndlessScrollListener s = new EndlessScrollListener() {
			@Override
			public void onLoadMore(int page, int ultimo) {
				paginas.add(page);
			}
		};
		// The arguments are in onScroll's order: first visible item, visible count, total. No page
		// is expected from the first call, although 0 + 6 reaches the total of 6. None is expected
		// either after the list grows to 21 with its top in view.
		s.onScroll(null, 0, 6, 6);
		s.onScroll(null, 0, 5, 21);
		assertTrue(paginas.isEmpty());
		// 16 + 5 reaches the total of 21, so page 2 is asked for once. Repeating the same call
		// must not ask again while the total has not grown.
		s.onScroll(null, 16, 5, 21);
		s.onScroll(null, 16, 5, 21);
		assertEquals(List.of(2), paginas);
		// Growing to 41 asks for nothing by itself. Only reaching the new end, 36 + 5 = 41, asks
		// for page 3.
		s.onScroll(null, 16, 5, 41);
		s.onScroll(null, 36, 5, 41);
		assertEquals(List.of(2, 3), paginas);
		// A total that drops to 1 is expected to reset the count, so refilling to 21 and reaching
		// its end asks for page 2 again.
		s.onScroll(null, 0, 1, 1);
		s.onScroll(null, 0, 5, 21);
		s.onScroll(null, 16, 5, 21);
		assertEquals(List.of(2, 3, 2), paginas);
	}

	/**
	 * A task row with recurso "T" and an empty id. put replaces the titulo and fechaf that fila
	 * had set to their own names.
	 */
	private static JSONObject tarea(String titulo, String fechaf) throws Exception {
		return fila("", "T", "N", "0").put("titulo", titulo).put("fechaf", fechaf);
	}

	/**
	 * getDeclaredMethod finds a method declared on the object's own class whatever its access, but
	 * not an inherited one. setAccessible lets the test call it.
	 */
	private static Object leer(Object o, String metodo) throws Exception {
		java.lang.reflect.Method m = o.getClass().getDeclaredMethod(metodo);
		m.setAccessible(true);
		return m.invoke(o);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void lasTareasSeCuentanPorDiaDelMesYCadaDiaApuntaASuUltimaFila() throws Exception {
		// The class is looked up by name and its (int, int, JSONArray) constructor is made
		// accessible, so the test never names the type.
		Constructor<?> c = Class.forName("com.tallanix.sieweb.ajax_webservice.TareasPorMes").getDeclaredConstructor(int.class, int.class, JSONArray.class);
		c.setAccessible(true);
		// For month 3 of 2026, a falls on the 5th and b and c on the 12th. The April row and the
		// 2025 row must be left out of all three results.
		Object t = c.newInstance(3, 2026, new JSONArray().put(tarea("a", "05/03/2026")).put(tarea("b", "12/03/2026")).put(tarea("otro mes", "12/04/2026"))
				.put(tarea("otro año", "12/03/2025")).put(tarea("c", "12/03/2026")));
		Map<String, Integer> porDia = (Map<String, Integer>) leer(t, "getMapTareasPorMes");
		Map<String, Integer> posicion = (Map<String, Integer>) leer(t, "getMapPosicionListaTareas");
		List<ModelListaIndex> lista = (List<ModelListaIndex>) leer(t, "get_modelListaTareas");
		// porDia counts rows per day: "12" has b and c. posicion gives each day's last index in
		// the kept list. That is 2 for c, because a and b fill 0 and 1, which also shows the
		// other-month rows were dropped.
		assertEquals(Map.of("5", 1, "12", 2), porDia);
		assertEquals(Map.of("5", 0, "12", 2), posicion);
		assertEquals("c", lista.get(2).getAsunto());
	}

	/**
	 * Builds the grid for mes (1 is January, as the calls show) and ano, checks that it has 42
	 * cells, six weeks of seven, and writes cells desde to hasta - 1 as "day/month/yearC", where C
	 * is the first letter of the cell's colour.
	 */
	private String celdas(int mes, int ano, int desde, int hasta) {
		AdapterCalendarioGridCell a = new AdapterCalendarioGridCell(activity, mes, ano);
		assertEquals(42, a.getCount());
		StringBuilder s = new StringBuilder();
		for (int i = desde; i < hasta; i++) {
			ModelCalendario c = (ModelCalendario) a.getItem(i);
			s.append(c.getDia()).append('/').append(c.getIndicemes() + 1).append('/').append(c.getAno()).append(c.getColor().charAt(0)).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void laCuadriculaDelMesEmpiezaEnLunesConLosDiasVecinosYElBisiesto() {
		// February 2024 (leap) starts on Thursday: Monday to Wednesday are January's last days.
		assertEquals("29/1/2024G 30/1/2024G 31/1/2024G 1/2/2024W", celdas(2, 2024, 0, 4));
		// February 1 is in cell 3, so the 29th lands in cell 3 + 28 = 31 and March 1 in cell 32,
		// with the neighbouring-month letter G.
		assertEquals("29/2/2024W 1/3/2024G", celdas(2, 2024, 31, 33));
		// March 2024 begins on a Friday, cell 4, so cell 3 holds February 29 of the leap year.
		assertEquals("29/2/2024G 1/3/2024W", celdas(3, 2024, 3, 5));
		// January's previous month is December of the year before; December's next is January.
		assertEquals("31/12/2026G 1/1/2027W", celdas(1, 2027, 3, 5));
		// December 2026 begins on a Tuesday, cell 1, so cell 0 is November 30.
		assertEquals("30/11/2026G 1/12/2026W", celdas(12, 2026, 0, 2));
		// December 31 falls in cell 1 + 30 = 31, and cell 32 takes January 1 of the next year.
		assertEquals("31/12/2026W 1/1/2027G", celdas(12, 2026, 31, 33));
		// The seventh column is Sunday.
		assertEquals("3/3/2024R 4/3/2024W", celdas(3, 2024, 6, 8));
	}

	@Test
	public void losHijosDeLaFamiliaLlevanUnaOpcionTodosOSeleccioneSoloSiSonVarios() throws Exception {
		// A2's estado is "R" and A3's is " V " with spaces, to see which children survive with
		// each set of arguments.
		DatosLoginClass.getInstance().setGlobalHijosFamilia(new JSONArray()
				.put(new JSONObject().put("alucod", "A1").put("nombres", "Uno").put("estado", "V"))
				.put(new JSONObject().put("alucod", "A2").put("nombres", "Dos").put("estado", "R"))
				.put(new JSONObject().put("alucod", "A3").put("nombres", "Tres").put("estado", " V ")).toString());
		assertEquals("{=Todos, A1=Uno, A3=Tres}", new DatosSpinnerHijosFamilia(activity, "1", true).getOpcionesHijosFamilia().toString());
		// With "2" and false, all three children are kept, and the empty-key first option is the
		// act_text_selecione string.
		assertEquals("{=" + activity.getString(R.string.act_text_selecione) + ", A1=Uno, A2=Dos, A3=Tres}",
				new DatosSpinnerHijosFamilia(activity, "2", false).getOpcionesHijosFamilia().toString());
		DatosLoginClass.getInstance().setGlobalHijosFamilia("[{\"alucod\":\"A1\",\"nombres\":\"Uno\",\"estado\":\"V\"}]");
		// With a single child, no empty-key first option is expected.
		assertEquals("{A1=Uno}", new DatosSpinnerHijosFamilia(activity, "2", false).getOpcionesHijosFamilia().toString());
	}

	@Test
	public void losSalonesYSusAlumnosSalenDeLoGuardado() throws Exception {
		String datos = "{\"salones\":[{\"key\":\"S1\",\"value\":\"Uno\"},{\"key\":\"S2\",\"value\":\"Dos\"}],"
				+ "\"alumnos\":{\"S1\":[{\"key\":\"A1\",\"value\":\"Ana\"},{\"key\":\"A2\",\"value\":\"Beto\"}],\"S2\":[{\"key\":\"A3\",\"value\":\"Ciro\"}]}}";
		// commit writes before it returns, so the reader built next finds the data. Mode 0 is
		// Context.MODE_PRIVATE.
		activity.getSharedPreferences("archivoPreferenciasAlumnosDeSalones", 0).edit().putString("contactosmensajeria_preferencias", datos).commit();
		DatosSpinnerSalonesyAlumnos d = new DatosSpinnerSalonesyAlumnos(activity);
		String seleccione = activity.getString(R.string.act_text_selecione);
		// "1" expects act_text_todos as the empty-key first option and "2" expects
		// act_text_selecione.
		assertEquals("{=" + activity.getString(R.string.act_text_todos) + ", S1=Uno, S2=Dos}", d.getOpcionesSalones("1").toString());
		assertEquals("{=" + seleccione + ", S1=Uno, S2=Dos}", d.getOpcionesSalones("2").toString());
		// S1 has two students and gets the act_text_selecione first option. S2 has one and gets
		// none, as with a family's single child.
		assertEquals("{=" + seleccione + ", A1=Ana, A2=Beto}", d.getOpcionesAlumnosPorSalon("S1").toString());
		assertEquals("{A3=Ciro}", d.getOpcionesAlumnosPorSalon("S2").toString());
		assertTrue(d.getOpcionesAlumnosPorSalon("").isEmpty() && d.getOpcionesAlumnosPorSalon("S9").isEmpty());
		activity.getSharedPreferences("archivoPreferenciasAlumnosDeSalones", 0).edit().clear().commit();
		// With the preferences cleared, a fresh reader gives an empty map even for "2", so no
		// first option is added when there is no data.
		assertTrue(new DatosSpinnerSalonesyAlumnos(activity).getOpcionesSalones("2").isEmpty());
	}

	@Test
	public void losArchivosSeRevisanPorNombreExtensionYTamano() throws Exception {
		Funciones f = new Funciones();
		// The name is what follows the last slash, inner dots kept. The extension is what follows
		// the last dot, case unchanged.
		assertEquals("guia.v2.PDF", f.getNombreArchivoConExtension("colegio/archivos/guia.v2.PDF"));
		assertEquals("PDF", f.getExtensionArchivo("colegio/archivos/guia.v2.PDF"));
		// With null as the list, the test expects PDF to pass in upper case and exe to be refused.
		// With {"mp3"}, mp3 passes.
		assertTrue(f.validarExtensionArchivo("guia.v2.PDF", null));
		assertFalse(f.validarExtensionArchivo("programa.exe", null));
		assertTrue(f.validarExtensionArchivo("nota.mp3", new String[] {"mp3"}));
		DatosLoginClass.getInstance().setGlobalHostColegio("http://colegio");
		DatosLoginClass.getInstance().setGlobalCarpetaDescargaHostColegio("demo/");
		// The URL joins the host, a slash, the download folder and the path. A leading slash on
		// the path, as in the next call, must not be doubled.
		assertEquals("http://colegio/demo/archivos/a.pdf", f.urlDescarga("archivos/a.pdf"));
		assertEquals("http://colegio/demo/archivos/a.pdf", f.urlDescarga("/archivos/a.pdf"));

		// setLength on a RandomAccessFile sets an exact length, so the limit can be probed byte by
		// byte.
		File archivo = File.createTempFile("adjunto", ".pdf");
		try (RandomAccessFile r = new RandomAccessFile(archivo, "rw")) {
			// 3 * 1024 * 1024 = 3,145,728 bytes passes and one byte more fails, so the limit is
			// inclusive.
			r.setLength(3 * 1024 * 1024);
			assertTrue(f.validarTamanoFile(archivo));
			r.setLength(3 * 1024 * 1024 + 1);
			assertFalse(f.validarTamanoFile(archivo));
			// 5L * 1024 * 1024 * 1024 / 2 = 2,684,354,560 bytes, which is past Integer.MAX_VALUE.
			// The L keeps the product in long, because 5 * 1024^3 overflows an int. A size that
			// cannot fit in an int must still be refused.
			r.setLength(5L * 1024 * 1024 * 1024 / 2);
			assertFalse(f.validarTamanoFile(archivo));
		} finally {
			// The try-with-resources closes the file before this runs, and the delete happens even
			// when an assertion fails.
			archivo.delete();
		}
	}
}
