package com.tallanix.sieweb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class MensajesBandejaTest extends PruebaMensajeria {

	@Test
	public void bandejasMuestranLosMensajesDelUsuarioYBuscaPorAsunto() throws Exception {
		IndexAplicacion app = iniciarSesion("familia.perez");
		FragmentMensajes f = abrirBandeja(app, ENTRADA);
		assertEquals("Simulacro de sismo|Avance de Lucía en Matemática|", asuntos(f));
		assertEquals("Mensajería", app.getSupportActionBar().getTitle());
		f.busquedaMensajes("sismo");
		esperar(() -> asuntos(f).equals("Simulacro de sismo|"));
		shadowOf(app).clickMenuItem(R.id.menu_mensajeria_index_actualizar);
		esperar(() -> asuntos(f).equals("Simulacro de sismo|"));
		assertEquals("Consulta sobre la tarea de fracciones|", asuntos(abrirBandeja(app, ENVIADOS)));
		assertEquals("Cambio de horario de tutoría|", asuntos(abrirBandeja(app, PAPELERA)));
	}
}
