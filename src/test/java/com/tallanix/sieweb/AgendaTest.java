/*
 * Drives the agenda screen through the shared screen-test base. Each test logs in as one profile,
 * opens the agenda from the menu and reads the month grid's adapter cell by cell to compare
 * per-day task counts. The helpers find a cell by day and month index, render a fresh view of it
 * to read its count label, and click it as a user would. Every step that starts a load is followed
 * by esperar or idle, so assertions run only after the background work lands. All dates derive
 * from HOY, so the expected months and years follow the current month.
 */
package com.tallanix.sieweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallanix.sieweb.adapter_model.AdapterCalendarioGridCell;
import com.tallanix.sieweb.adapter_model.ModelCalendario;

import java.util.Calendar;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 17: the agenda's month grid, its month buttons, its pickers by profile and a day's tasks. */
public class AgendaTest extends PruebaPantallas {

	/**
	 * Read once when the class loads; every test takes its month and year from this same instant.
	 */
	private static final Calendar HOY = Calendar.getInstance();

	private static GridView grilla(Fragment f) {
		return (GridView) f.getView().findViewById(R.id.gridView_CalendarioAgenda);
	}

	/** Grid position of a day of the month shown (0-based month index). */
	private static int celda(Fragment f, int dia, int indiceMes) {
		// Scans the adapter positions instead of computing an offset. Matching the month index as
		// well as the day keeps a same-numbered day of another month shown in the grid from
		// matching.
		GridView g = grilla(f);
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			ModelCalendario c = (ModelCalendario) g.getAdapter().getItem(i);
			if (c.getDia() == dia && c.getIndicemes() == indiceMes) return i;
		}
		// Fails with the day number instead of returning -1, so a missing cell is reported
		// clearly.
		throw new AssertionError("no hay celda para el día " + dia);
	}

	/** The task count drawn on a day's cell ("" for none). */
	private static String tareas(Fragment f, int dia, int indiceMes) {
		GridView g = grilla(f);
		// Passing a null convertView inflates a new cell, so the label reflects the adapter's
		// current data and not an old view.
		return ((TextView) g.getAdapter().getView(celda(f, dia, indiceMes), null, g).findViewById(R.id.num_events_per_day)).getText().toString();
	}

	private static String dias(Fragment f, int indiceMes, int... dias) {
		StringBuilder s = new StringBuilder();
		// Builds text such as "5=1 12=2 20= 25=1", where nothing after "=" means no tasks; trim
		// drops the trailing space.
		for (int d : dias) s.append(d).append('=').append(tareas(f, d, indiceMes)).append(' ');
		return s.toString().trim();
	}

	private static void tocarDia(Fragment f, int dia) {
		// Always looks in HOY's month, so it is only valid while the grid shows the current month.
		int i = celda(f, dia, HOY.get(Calendar.MONTH));
		// The position is also passed as the id, so the listener receives the same number twice.
		grilla(f).performItemClick(null, i, i);
		// Lets the click's queued work run before callers look for started activities or dialogs.
		idle();
	}

	private static String mesMostrado(Fragment f) {
		return ((Button) f.getView().findViewById(R.id.mesActualCalendarioAgenda)).getText().toString();
	}

	@Test
	public void laFamiliaVeLasTareasDelMesPorHijoYAbreLasDeUnDia() throws Exception {
		IndexAplicacion app = iniciarSesion("familia.perez");
		Fragment f = abrirMenu(app, R.string.act_text_menu_agenda);
		int mes = HOY.get(Calendar.MONTH), ano = HOY.get(Calendar.YEAR);
		String[] meses = app.getResources().getStringArray(R.array.meses);
		// The header is the year, " / ", then the month's name from R.array.meses, indexed from 0.
		assertEquals(ano + " / " + meses[mes], mesMostrado(f));
		// Polls because the month's tasks arrive asynchronously; one string comparison checks four
		// days at once.
		esperar(() -> dias(f, mes, 5, 12, 20, 25).equals("5=1 12=2 20=1 25=1"));
		// with no events left, a recycled cell loses its count
		GridView g = grilla(f);
		AdapterCalendarioGridCell a = (AdapterCalendarioGridCell) g.getAdapter();
		// Rendered while day 12 still has two tasks, so this view starts out showing "2".
		android.view.View dia12 = a.getView(celda(f, 12, mes), null, g);
		a.setDataEventos(new HashMap<String, Integer>());
		assertEquals("", ((TextView) a.getView(celda(f, 12, mes), dia12, g).findViewById(R.id.num_events_per_day)).getText().toString());

		// Picking one child filters the grid: days 12 and 20 go empty, so all their tasks belong
		// to the other child.
		elegir(f, R.id.spinner_calendar_hijofamilia, "Mateo Pérez Soto");
		esperar(() -> dias(f, mes, 5, 12, 20, 25).equals("5=1 12= 20= 25=1"));
		f.getView().findViewById(R.id.imgMesSiguienteCalendarioAgenda).performClick();
		// Modulo wraps December (11) to January (0), and the expected year then goes up by one.
		int siguiente = (mes + 1) % 12;
		assertEquals((mes == 11 ? ano + 1 : ano) + " / " + meses[siguiente], mesMostrado(f));
		esperar(() -> tareas(f, 3, siguiente).equals("1"));
		f.getView().findViewById(R.id.imgMesAnteriorCalendarioAgenda).performClick();
		// Back on the current month with every child selected, day 12 shows its full count of two
		// again.
		elegir(f, R.id.spinner_calendar_hijofamilia, app.getString(R.string.act_text_todos));
		esperar(() -> tareas(f, 12, mes).equals("2"));

		// Day 20 has one task, so a tap opens its detail at once.
		tocarDia(f, 20);
		assertEquals("Exposición: los ecosistemas", shadowOf(app).getNextStartedActivity().getStringExtra("mensajeasunto"));
		// Day 12 has two tasks, so a choice dialog comes first and nothing starts until an item is
		// picked; item 1 is the second task.
		tocarDia(f, 12);
		AlertDialog eleccion = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, eleccion.getListView().getCount());
		assertNull(shadowOf(app).getNextStartedActivity());
		eleccion.getListView().performItemClick(null, 1, 1);
		idle();
		Intent detalle = shadowOf(app).getNextStartedActivity();
		assertEquals(DetalleTareaAgenda.class.getName(), detalle.getComponent().getClassName());
		assertEquals("Problemas de fracciones", detalle.getStringExtra("mensajeasunto"));

		// mes + 1 backward steps from the current month end on December of last year; from March
		// (2), three steps reach December. One forward step then crosses back to January of this
		// year.
		for (int i = 0; i <= mes; i++) f.getView().findViewById(R.id.imgMesAnteriorCalendarioAgenda).performClick();
		assertEquals((ano - 1) + " / " + meses[11], mesMostrado(f));
		f.getView().findViewById(R.id.imgMesSiguienteCalendarioAgenda).performClick();
		assertEquals(ano + " / " + meses[0], mesMostrado(f));
	}

	@Test
	public void elDocenteEligeSalonYTipoDeActividad() throws Exception {
		IndexAplicacion app = iniciarSesion("ana.garcia");
		esperarSalones(app);
		Fragment f = abrirMenu(app, R.string.act_text_menu_agenda);
		int mes = HOY.get(Calendar.MONTH);
		// With no choice made, the teacher's default activity type hides day 5's task; choosing
		// all activity types brings it back.
		esperar(() -> dias(f, mes, 5, 12, 20, 25).equals("5= 12=2 20=1 25=1"));
		elegir(f, R.id.spinner_calendar_tipodeactividad, app.getString(R.string.act_text_todas_las_actividades));
		esperar(() -> dias(f, mes, 5, 12, 20, 25).equals("5=1 12=2 20=1 25=1"));
		// Choosing one classroom keeps only its tasks, so days 12 and 20 go empty.
		elegir(f, R.id.spinner_calendar_salones, "1° Secundaria B");
		esperar(() -> dias(f, mes, 5, 12, 20, 25).equals("5=1 12= 20= 25=1"));
	}

	@Test
	public void alPersonalSinSalonesGuardadosSeLePideDescargarlos() throws Exception {
		IndexAplicacion app = iniciarSesion("ana.garcia");
		esperarSalones(app);
		// Clearing the stored classrooms makes opening the agenda ask to download them instead of
		// filling the picker.
		app.getSharedPreferences("archivoPreferenciasAlumnosDeSalones", Context.MODE_PRIVATE).edit().clear().commit();
		Fragment f = abrirMenu(app, R.string.act_text_menu_agenda);
		AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.act_text_pregunta_actualizar_salones_y_alumnos), shadowOf(pregunta).getMessage().toString());
		pregunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Spinner salones = (Spinner) f.getView().findViewById(R.id.spinner_calendar_salones);
		// Confirming the prompt downloads the classrooms; the spinner must then hold three entries
		// and be visible.
		esperar(() -> salones.getCount() == 3 && salones.isShown());
	}

	@Test
	public void unMesSinTareasNoAbreLasDelMesAnterior() throws Exception {
		IndexAplicacion app = iniciarSesion("familia.perez");
		Fragment f = abrirMenu(app, R.string.act_text_menu_agenda);
		// Both values wrap modulo 12, so from November the next two months are December and
		// January.
		int siguiente = (HOY.get(Calendar.MONTH) + 1) % 12, despues = (siguiente + 1) % 12;
		f.getView().findViewById(R.id.imgMesSiguienteCalendarioAgenda).performClick();
		esperar(() -> tareas(f, 3, siguiente).equals("1"));
		f.getView().findViewById(R.id.imgMesSiguienteCalendarioAgenda).performClick();
		// Waits for the progress bar to disappear rather than for a count, because this month has
		// no task to wait for.
		esperar(() -> f.getView().findViewById(R.id.progressBarLoadingCalendar).getVisibility() == android.view.View.GONE);
		int i = celda(f, 3, despues);
		// Tapping day 3 of the empty month must start nothing, which shows the previous month's
		// task list is not reused.
		grilla(f).performItemClick(null, i, i);
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
