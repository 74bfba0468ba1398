package com.tallanix.sieweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tallanix.sieweb.clases.DatosLoginClass;

import org.junit.Test;

public class LoginTest extends PruebaConServidor {

	@Test
	public void loginDeFamiliaGuardaLaSesionYAbreLaAplicacion() throws Exception {
		IndexAplicacion app = iniciarSesion("familia.perez");
		DatosLoginClass datos = DatosLoginClass.getInstance();
		assertEquals("1", datos.getGlobalUsuCod());
		assertEquals("004", datos.getGlobalTipCod());
		assertEquals(servidor.getHostColegio(), datos.getGlobalHostColegio());
		assertFalse(app.isFinishing());
	}
}
