/*
 * Tests the message detail screen: abrirMensaje taps a row of a box, builds MensajeDetalle from
 * the intent started for a result, and waits for its HTML, which pagina reads from the WebView.
 * The tests check the rendered fields, the recipients dialog opened through the page's JavaScript
 * interface and its read marks, deleting a message into the trash, escaping of the subject and
 * stripping of scripts from the body, and the read marks shown on a sent message.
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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.tallanix.sieweb.adapter_model.ModelContactosMensajeDetalle;
import com.tallanix.sieweb.adapter_model.ModelListaIndexMensajes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MensajeDetalleTest extends PruebaMensajeria {

	/** Taps a row of the box and answers the detail screen it opens, once its page is loaded. */
	static MensajeDetalle abrirMensaje(IndexAplicacion app, FragmentMensajes f, int fila) throws Exception {
		ListView l = lista(f);
		// The row's on-screen child is passed as the view, so that row must already be laid out.
		l.performItemClick(l.getChildAt(fila), fila, fila);
		// The detail is started for a result, so its intent comes from the started-for-result
		// record rather than the plain started queue.
		Intent i = shadowOf(app).getNextStartedActivityForResult().intent;
		MensajeDetalle d = Robolectric.buildActivity(MensajeDetalle.class, i).setup().get();
		// The page is loaded asynchronously, so the detail is returned only after
		// loadDataWithBaseURL has run.
		esperar(() -> pagina(d) != null);
		return d;
	}

	static String pagina(MensajeDetalle d) {
		WebView w = (WebView) d.findViewById(R.id.webViewMensajeDetalle);
		// Null until the first loadDataWithBaseURL call.
		return shadowOf(w).getLastLoadDataWithBaseURL() == null ? null : shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void detalleMuestraElMensajeLoMarcaLeidoYEliminarloQuitaLaFila() throws Exception {
		IndexAplicacion app = iniciarSesion("lucia.perez");
		FragmentMensajes f = abrirBandeja(app, ENTRADA);
		String fecha = ((ModelListaIndexMensajes) lista(f).getAdapter().getItem(0)).getFecha();
		MensajeDetalle d = abrirMensaje(app, f, 0);
		String html = pagina(d);
		// The expected date is the box row's date followed by the time 15:30.
		for (String parte : new String[] {"<h2>Material de inglés</h2>", "De:</span>Jorge Mendoza Paz", "Para:</span>Lucía Pérez Soto",
				"Fecha:</span>" + fecha + " 15:30", "<p>Hi Lucía, here is the vocabulary list.</p>",
				"href='" + servidor.getHostColegio() + "/colegio-demo/archivos/mensajes/vocabulario.txt'",
				"onClick='verContactosDe();'></b><div id='vermensajede' style='display:none'><b>Jorge Mendoza Paz</b><br>Docente</div>"})
			assertTrue(parte, html.contains(parte));
		// the page calls its interface on the WebView's own thread
		Object js = shadowOf((WebView) d.findViewById(R.id.webViewMensajeDetalle)).getJavascriptInterface("funcionesAndroidJS");
		// The interface object is reached by reflection, through the name it was registered under.
		Thread puente = new Thread(() -> { try { js.getClass().getMethod("verContactosPara").invoke(js); } catch (Exception e) { throw new RuntimeException(e); } });
		// The dialog showing before the call is kept, so the wait below can tell a newly opened
		// dialog from an earlier one.
		Object antes = ShadowAlertDialog.getLatestAlertDialog();
		puente.start();
		puente.join();
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != antes);
		AlertDialog para = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The title is the recipient count followed by the destinatarios text.
		assertEquals("1 " + d.getString(R.string.act_text_titulo_alerta_destinatarios), shadowOf(para).getTitle().toString());
		ModelContactosMensajeDetalle lucia = (ModelContactosMensajeDetalle) para.getListView().getAdapter().getItem(0);
		assertEquals(R.drawable.leido, lucia.getIcono());
		// Opening the inbox again shows its first row as read.
		assertTrue(((ModelListaIndexMensajes) lista(abrirBandeja(app, ENTRADA)).getAdapter().getItem(0)).isLeido());
		para.dismiss();

		f = abrirBandeja(app, ENTRADA);
		d = abrirMensaje(app, f, 0);
		shadowOf(d).clickMenuItem(R.id.menu_mensaje_detalle_eliminar);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MensajeDetalle cerrado = d;
		esperar(() -> cerrado.isFinishing());
		// The finished detail's result is delivered to the app by hand; the intent's class is set
		// to MensajeDetalle so it matches the request started earlier.
		shadowOf(app).receiveResult(d.getIntent().setClass(app, MensajeDetalle.class), Activity.RESULT_OK, shadowOf(d).getResultIntent());
		// asuntos joins subjects with "|": the inbox is now empty and the trash holds the deleted
		// message.
		assertEquals("", asuntos(f));
		assertEquals("Material de inglés|", asuntos(abrirBandeja(app, PAPELERA)));
	}

	@Test
	public void elAsuntoSeMuestraComoTextoYElCuerpoSinSusScripts() throws Exception {
		IndexAplicacion app = iniciarSesion("ana.garcia");
		MensajeEnviar e = MensajeNuevoTest.nuevo(app);
		// The sender picks herself (id 3) as recipient, so the message lands in her own inbox.
		MensajeResponderTest.elegirContactos(e, R.id.txtAgregarContacto, "3", "Ana García Ruiz");
		((EditText) e.findViewById(R.id.txtMensajeEnviarAsunto)).setText("Notas <b>3° A</b> & B");
		((EditText) e.findViewById(R.id.txtMensajeRespuesta)).setText("<p onclick=\"document.title='x'\">Vean las notas.</p><script>document.title='x';</script>");
		MensajeResponderTest.enviar(e);
		String html = pagina(abrirMensaje(app, abrirBandeja(app, ENTRADA), 0));
		// The subject is shown escaped, as plain text; the body keeps its markup but loses both
		// the script and the onclick handler.
		assertTrue(html, html.contains("<h2>Notas &lt;b&gt;3° A&lt;/b&gt; &amp; B</h2>"));
		assertTrue(html, html.contains("<p>Vean las notas.</p>"));
		assertFalse(html, html.contains("document.title"));
	}

	@Test
	public void detalleDeUnEnviadoMuestraQuienLoLeyo() throws Exception {
		IndexAplicacion app = iniciarSesion("carlos.rojas");
		MensajeDetalle d = abrirMensaje(app, abrirBandeja(app, ENVIADOS), 0);
		assertTrue(pagina(d).contains("De:</span>Carlos Rojas Vega</li><li><span>Para:</span>4 contactos<b class='ver_al_detalle'"));
		Object js = shadowOf((WebView) d.findViewById(R.id.webViewMensajeDetalle)).getJavascriptInterface("funcionesAndroidJS");
		// Here the interface is called on the test thread, so the main looper is idled for the
		// dialog to appear.
		js.getClass().getMethod("verContactosPara").invoke(js);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.widget.ListAdapter a = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().getAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			ModelContactosMensajeDetalle c = (ModelContactosMensajeDetalle) a.getItem(i);
			s.append(c.getUsunom()).append(c.getIcono() == R.drawable.leido ? " leído|" : "|");
		}
		// Recipients are listed in order, and only Ana García Ruiz has the read icon.
		assertEquals("Familia Pérez Soto|Familia Díaz León|Ana García Ruiz leído|Jorge Mendoza Paz|", s.toString());
	}
}
