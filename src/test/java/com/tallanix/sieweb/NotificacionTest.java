/*
 * Checks GCM notices from arrival to the opened message. recibir sends a broadcast shaped like
 * GCM's, lets the app's receiver start GCMIntentService, runs that service's onHandleIntent by
 * reflection and answers every notification posted so far. The test shows that a notice appears
 * only when the user code, registration id and school code all match and notices are on. It also
 * shows that tapping a notice goes through GCM_MuestraNotificacionActivity to the message detail.
 */
package com.tallanix.sieweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tallanix.sieweb.clases.DatosLoginClass;
import com.tallanix.sieweb.notificaciones.GCMIntentService;
import com.tallanix.sieweb.notificaciones.GCM_MuestraNotificacionActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class NotificacionTest extends PruebaMensajeria {

	/**
	 * Uses a new service instance on every call, with message id "2" and that message's subject.
	 */
	static List<Notification> recibir(String usucod, String clave, String colcod) {
		return recibir(Robolectric.buildIntentService(GCMIntentService.class).get(), usucod, clave, colcod, "2", "Simulacro de sismo");
	}

	/** Broadcasts a GCM message as GCM delivers it, and has this service handle the intent the receiver starts. */
	static List<Notification> recibir(GCMIntentService servicioGcm, String usucod, String clave, String colcod, String id, String tema) {
		Context app = RuntimeEnvironment.getApplication();
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("usucod_recepcion", usucod).putExtra("keygcm", clave).putExtra("colcod", colcod)
				.putExtra("id", id).putExtra("idetiq", "1").putExtra("tema", tema)
				.putExtra("codenv", "4").putExtra("usunom", "Carlos Rojas Vega").putExtra("fecenv", "14/12/2026");
		// The broadcast is delivered through the main looper, so idling runs the receiver before
		// the started service is looked up.
		app.sendBroadcast(gcm);
		shadowOf(Looper.getMainLooper()).idle();
		Intent servicio = shadowOf((android.app.Application) app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), servicio.getComponent().getClassName());
		// onHandleIntent is protected, so it is called by reflection on the given instance. This
		// lets one instance handle several messages in a row.
		ReflectionHelpers.callInstanceMethod(servicioGcm, "onHandleIntent", ClassParameter.from(Intent.class, servicio));
		// The manager keeps earlier notices, so callers look for the one they expect instead of
		// assuming the last one.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void avisoDelUsuarioMuestraNotificacionQueAbreElMensaje() throws Exception {
		iniciarSesion("familia.perez");
		DatosLoginClass datos = DatosLoginClass.getInstance();
		// Notices count as on only once the background registration after login has stored an id.
		esperar(() -> datos.getGlobalRecibirNotificacionesGCM());
		String clave = datos.getGlobalIdRegistroGCM();
		// Each of these cases changes one thing: the user code, the key, the school code, or turns
		// notices off. None of them posts a notice.
		assertTrue(recibir("3", clave, "0001").isEmpty());
		assertTrue(recibir("1", clave + "x", "0001").isEmpty());
		assertTrue(recibir("1", clave, "0002").isEmpty());
		datos.setGlobalRecibirNotificacionesGCM(false);
		assertTrue(recibir("1", clave, "0001").isEmpty());
		datos.setGlobalRecibirNotificacionesGCM(true);

		// With everything matching, exactly one notice is posted, and its text is the message
		// subject.
		List<Notification> avisos = recibir("1", clave, "0001");
		assertEquals(1, avisos.size());
		assertEquals("Simulacro de sismo", shadowOf(avisos.get(0)).getContentText().toString());
		Intent tocar = shadowOf(avisos.get(0).contentIntent).getSavedIntent();
		// The bridging activity finishes right away; the detail screen is built from the activity
		// it started next.
		GCM_MuestraNotificacionActivity puente = Robolectric.buildActivity(GCM_MuestraNotificacionActivity.class, tocar).setup().get();
		assertTrue(puente.isFinishing());
		MensajeDetalle d = Robolectric.buildActivity(MensajeDetalle.class, shadowOf(puente).getNextStartedActivity()).setup().get();
		// pagina answers null until the detail has loaded its content.
		esperar(() -> MensajeDetalleTest.pagina(d) != null);
		assertTrue(MensajeDetalleTest.pagina(d).contains("<h2>Simulacro de sismo</h2>"));
		assertTrue(MensajeDetalleTest.pagina(d).contains("El jueves a las 10:00 haremos un simulacro de sismo."));

		// a second message handled by the same service: its notice opens that message
		GCMIntentService mismo = Robolectric.buildIntentService(GCMIntentService.class).get();
		recibir(mismo, "1", clave, "0001", "2", "Simulacro de sismo");
		avisos = recibir(mismo, "1", clave, "0001", "1", "Avance de Lucía en Matemática");
		Notification ultimo = null;
		// Picks the notice by its text because the manager holds notices from both messages. Its
		// content intent must carry id "1", not the earlier "2", even though one service instance
		// posted both.
		for (Notification n : avisos) if (shadowOf(n).getContentText().toString().equals("Avance de Lucía en Matemática")) ultimo = n;
		assertEquals("1", shadowOf(ultimo.contentIntent).getSavedIntent().getStringExtra("id"));
	}
}
