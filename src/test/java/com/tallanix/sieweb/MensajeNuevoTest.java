/*
 * Tests composing a new message: nuevo opens the inbox, picks the new-message menu item and builds
 * MensajeEnviar from the started intent. Recipients come from
 * MensajeResponderTest.elegirContactos, attachments come from temporary files fed back as the
 * picker's result, and checks against the server use preguntar. The tests cover the alerts for a
 * missing recipient, a missing subject, a bad file type and a file that is too large, removing
 * contacts and attachments, delivery to To and Cc recipients, and a rejected send followed by a
 * confirmed discard.
 */
package com.tallanix.sieweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MensajeNuevoTest extends PruebaMensajeria {

	static MensajeEnviar nuevo(IndexAplicacion app) throws Exception {
		// The new-message item is in the messaging menu, so the inbox is opened first.
		abrirBandeja(app, ENTRADA);
		shadowOf(app).clickMenuItem(R.id.menu_mensajeria_index_nuevomsj);
		return Robolectric.buildActivity(MensajeEnviar.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	static File archivo(String nombre, int bytes) throws Exception {
		// Each file goes into its own new temp directory so equal names cannot collide; its
		// content is the given number of zero bytes.
		File f = new File(Files.createTempDirectory("adjuntos").toFile(), nombre);
		Files.write(f.toPath(), new byte[bytes]);
		return f;
	}

	static void adjuntar(MensajeEnviar e, File f) {
		shadowOf(e).clickMenuItem(R.id.menu_mensaje_enviar_adjuntar);
		Intent elegir = shadowOf(e).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, elegir.getAction());
		// Answers the GET_CONTENT request as the picker would, with a file Uri as the result data.
		shadowOf(e).receiveResult(elegir, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	static String aviso() {
		// Reads the latest alert's message and dismisses that alert.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		String texto = shadowOf(d).getMessage().toString();
		d.dismiss();
		return texto;
	}

	static int enviados(String usucod) throws Exception {
		// Counts the sent messages on page 1, 20 per page, of the given user.
		return new JSONObject(preguntar("enviados", usucod, "1", "20")).getJSONArray("data").length();
	}

	@Test
	public void nuevoMensajeConContactosCopiaYAdjuntosLlegaAlServidor() throws Exception {
		IndexAplicacion app = iniciarSesion("familia.perez");
		MensajeEnviar e = nuevo(app);
		e.findViewById(R.id.btnMensajeResponder).performClick();
		// Sending with no recipient is stopped by an alert.
		assertEquals(e.getString(R.string.act_text_ingrese_destinatario), aviso());
		MensajeResponderTest.elegirContactos(e, R.id.txtAgregarContacto, "3", "Ana García Ruiz", "4", "Carlos Rojas Vega", "6", "Jorge Mendoza Paz");
		MensajeResponderTest.elegirContactos(e, R.id.txtAgregarContactoConCopia, "5", "Familia Díaz León");
		LinearLayout para = (LinearLayout) e.findViewById(R.id.linlaContactosMensajeEnviar);
		// Removing the third To contact leaves 2, and the field's label ends with the count "
		// (2)".
		para.getChildAt(2).findViewById(R.id.btn_contacto_eliminar_msjenviar).performClick();
		assertEquals(2, para.getChildCount());
		assertTrue(((TextView) e.findViewById(R.id.txtAgregarContacto)).getText().toString().endsWith(" (2)"));
		e.findViewById(R.id.btnMensajeResponder).performClick();
		assertEquals(e.getString(R.string.act_text_ingrese_asunto_del_msj), aviso());
		// The sent count is still 1, so nothing reached the server while the subject was missing.
		assertEquals(1, enviados("1"));

		adjuntar(e, archivo("programa.exe", 10));
		assertEquals(e.getString(R.string.act_text_el_archivo_invalido), aviso());
		// One byte over 3 MB is rejected, while exactly 3 MB is accepted on the next line, so the
		// limit is inclusive.
		adjuntar(e, archivo("grande.pdf", 3 * 1024 * 1024 + 1));
		assertEquals(e.getString(R.string.act_text_el_archivo_debe_ser_menor_a_3mb), aviso());
		adjuntar(e, archivo("horario.pdf", 3 * 1024 * 1024));
		adjuntar(e, archivo("quitado.txt", 5));
		adjuntar(e, archivo("notas.txt", 7));
		// Attachments fill slots 1 to 3 in order; removing slot 2 hides it, and notas.txt stays in
		// slot 3.
		e.findViewById(R.id.imgBotonElimnarAdjunto2).performClick();
		assertEquals(View.GONE, e.findViewById(R.id.rl_adjunto2).getVisibility());
		assertTrue(((TextView) e.findViewById(R.id.txtArchivoAdjunto3)).getText().toString().startsWith("notas.txt\n"));

		((EditText) e.findViewById(R.id.txtMensajeEnviarAsunto)).setText("Reunión de padres");
		((EditText) e.findViewById(R.id.txtMensajeRespuesta)).setText("<p>Confirmamos asistencia.</p>");
		MensajeResponderTest.enviar(e);
		// Users 3 and 4 were in To and user 5 in Cc; each must get the subject, the body and the
		// two attachments that remain.
		for (String usucod : new String[] {"3", "4", "5"}) {
			JSONObject m = MensajeResponderTest.ultimoRecibido(usucod);
			assertEquals("Reunión de padres", m.getString("tema"));
			assertEquals("<p>Confirmamos asistencia.</p>", m.getString("texto"));
			JSONArray a = m.getJSONArray("archivos");
			assertEquals(2, a.length());
			assertTrue(a.getString(0).endsWith("/horario.pdf") && a.getString(1).endsWith("/notas.txt"));
		}
		// User 6 was removed from To, so the message must not reach them.
		assertFalse(preguntar("misMensajes", "6", "1", "20").contains("Reunión de padres"));
		assertEquals(2, enviados("1"));
		assertTrue(preguntar("enviados", "1", "1", "20").contains("Reunión de padres"));
	}

	@Test
	public void envioRechazadoDejaElMensajeAbiertoYAtrasPreguntaAntesDeDescartar() throws Exception {
		MensajeEnviar e = nuevo(iniciarSesion("ana.garcia"));
		// Contact 99 makes the server refuse the send; a toast appears and the screen stays open.
		MensajeResponderTest.elegirContactos(e, R.id.txtAgregarContacto, "99", "Nadie");
		((EditText) e.findViewById(R.id.txtMensajeEnviarAsunto)).setText("Prueba");
		e.findViewById(R.id.btnMensajeResponder).performClick();
		esperar(() -> e.getString(R.string.act_text_no_se_pudo_enviar_msj).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(e.isFinishing());
		// Back asks before discarding; the activity finishes only after the positive button is
		// clicked and the main looper is idled.
		e.onBackPressed();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(e.getString(R.string.act_text_descartar_mensaje), shadowOf(d).getMessage().toString());
		assertFalse(e.isFinishing());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(e.isFinishing());
	}
}
