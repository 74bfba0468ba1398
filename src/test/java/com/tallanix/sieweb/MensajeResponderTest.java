/*
 * Tests replying to and forwarding a message from its detail screen. redactar picks a menu option
 * in an activity and builds the MensajeEnviar it started; original reads the quoted message,
 * enviar sends and waits for the screen to close, and elegirContactos fakes the contact picker's
 * result. ultimoRecibido asks the server for a user's first inbox row and its detail, so each send
 * can be checked at the receiving end.
 */
package com.tallanix.sieweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MensajeResponderTest extends PruebaMensajeria {

	static MensajeEnviar redactar(Activity desde, int opcion) {
		shadowOf(desde).clickMenuItem(opcion);
		// Uses the intent the menu click started, so the click must start exactly that activity.
		return Robolectric.buildActivity(MensajeEnviar.class, shadowOf(desde).getNextStartedActivity()).setup().get();
	}

	static String original(MensajeEnviar e) {
		// Reads the quoted original message, which is rendered with loadDataWithBaseURL.
		return shadowOf((WebView) e.findViewById(R.id.webViewMensajeDetalleEnviar)).getLastLoadDataWithBaseURL().data;
	}

	static void enviar(MensajeEnviar e) throws Exception {
		e.findViewById(R.id.btnMensajeResponder).performClick();
		// A successful send finishes the screen, and then its toast must read msj_enviado.
		esperar(() -> e.isFinishing());
		assertEquals(e.getString(R.string.act_text_msj_enviado), ShadowToast.getTextOfLatestToast());
	}

	/** Adds contacts as the picker returns them: id and name. */
	static void elegirContactos(MensajeEnviar e, int lista, String... idNombre) {
		e.findViewById(lista).performClick();
		Intent selector = shadowOf(e).getNextStartedActivityForResult().intent;
		ArrayList<HashMap<String, String>> elegidos = new ArrayList<>();
		// Arguments come in id-then-name pairs: ("5", "Familia Díaz León") gives a single contact,
		// and an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < idNombre.length; i += 2) {
			HashMap<String, String> c = new HashMap<>();
			c.put("dataIdContacto", idNombre[i]);
			c.put("dataNombreContacto", idNombre[i + 1]);
			c.put("dataTextoDescriptivo", "");
			elegidos.add(c);
		}
		// The contacts are returned as an ArrayList of maps under the dataContactosResult extra.
		shadowOf(e).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("dataContactosResult", elegidos));
	}

	/** The newest message in a user's inbox, with its detail. */
	static JSONObject ultimoRecibido(String usucod) throws Exception {
		// Takes row 0 of page 1 as the newest message.
		JSONObject fila = new JSONObject(preguntar("misMensajes", usucod, "1", "20")).getJSONArray("data").getJSONObject(0);
		JSONObject d = new JSONObject(preguntar("mensajedetalle", fila.getString("id"), "b", usucod, "")).getJSONObject("data");
		// The detail's text and files are added to the row, so callers read tema, texto and
		// archivos from one object.
		return fila.put("texto", d.getJSONArray("datamensaje").getJSONObject(0).getString("texto")).put("archivos", d.getJSONArray("archivos"));
	}

	@Test
	public void responderYReenviarDesdeElDetalle() throws Exception {
		IndexAplicacion app = iniciarSesion("familia.perez");
		// Opens the second row of the inbox.
		MensajeDetalle d = MensajeDetalleTest.abrirMensaje(app, abrirBandeja(app, ENTRADA), 1);

		MensajeEnviar re = redactar(d, R.id.menu_mensaje_detalle_responder);
		assertEquals("RE: Avance de Lucía en Matemática", ((EditText) re.findViewById(R.id.txtMensajeEnviarAsunto)).getText().toString());
		LinearLayout para = (LinearLayout) re.findViewById(R.id.linlaContactosMensajeEnviar);
		assertEquals(1, para.getChildCount());
		assertEquals("Ana García Ruiz", ((TextView) para.getChildAt(0).findViewById(R.id.text_contacto_msjenviar)).getText().toString());
		// The quoted original shows the sender's name and id wrapped in escaped angle brackets.
		assertTrue(original(re).contains("Ana García Ruiz &lt;3&gt; "));
		assertTrue(original(re).contains("Lucía avanza muy bien"));
		CheckBox incluir = (CheckBox) re.findViewById(R.id.checkBoxMensajeDetalleEnviar);
		// When replying, the include-original box is visible and checked by default.
		assertTrue(incluir.isShown() && incluir.isChecked());
		((EditText) re.findViewById(R.id.txtMensajeRespuesta)).setText("Gracias, profesora.");
		enviar(re);
		JSONObject recibido = ultimoRecibido("3");
		assertEquals("RE: Avance de Lucía en Matemática", recibido.getString("tema"));
		// The reply text is followed by an empty paragraph and then the quoted original, which
		// ends with its closing div.
		assertTrue(recibido.getString("texto"), recibido.getString("texto").startsWith("Gracias, profesora.<p>&nbsp;</p><p>"));
		assertTrue(recibido.getString("texto").endsWith("Lucía avanza muy bien en fracciones. Les adjunto un resumen.</p></div>"));

		re = redactar(d, R.id.menu_mensaje_detalle_responder);
		((CheckBox) re.findViewById(R.id.checkBoxMensajeDetalleEnviar)).setChecked(false);
		assertEquals(View.GONE, re.findViewById(R.id.webViewMensajeDetalleEnviar).getVisibility());
		((EditText) re.findViewById(R.id.txtMensajeRespuesta)).setText("Sin el original.");
		enviar(re);
		assertEquals("Sin el original.", ultimoRecibido("3").getString("texto"));

		MensajeEnviar rv = redactar(d, R.id.menu_mensaje_detalle_reenviar);
		assertEquals("RV: Avance de Lucía en Matemática", ((EditText) rv.findViewById(R.id.txtMensajeEnviarAsunto)).getText().toString());
		// A forward starts with no recipients but keeps the original's attachment.
		assertEquals(0, ((LinearLayout) rv.findViewById(R.id.linlaContactosMensajeEnviar)).getChildCount());
		assertTrue(original(rv).contains("avance-lucia.txt</span>"));
		elegirContactos(rv, R.id.txtAgregarContacto, "5", "Familia Díaz León");
		enviar(rv);
		JSONObject reenviado = ultimoRecibido("5");
		assertEquals("RV: Avance de Lucía en Matemática", reenviado.getString("tema"));
		// estadj "1" and a single file whose path is the original's attachment path.
		assertEquals("1", reenviado.getString("estadj"));
		assertEquals(1, reenviado.getJSONArray("archivos").length());
		assertEquals("archivos/mensajes/avance-lucia.txt", reenviado.getJSONArray("archivos").getString(0));
	}
}
