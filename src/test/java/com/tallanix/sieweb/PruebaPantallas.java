/*
 * Helpers for the screen tests. abrirMenu finds a side-menu row by its title and taps it through
 * elegir, the other elegir picks a spinner entry, esperarSalones waits for the data a staff login
 * loads, and obtener with texto fetches pages from the server over plain HTTP.
 */
package com.tallanix.sieweb;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.Spinner;

import com.tallanix.sieweb.adapter_model.ModelMenuLateral;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/** Helpers of the screen tests: the side menu, the main looper and plain HTTP to the server. */
public abstract class PruebaPantallas extends PruebaConServidor {

	/** Taps the side-menu entry with this title, as the user does, and answers the fragment shown. */
	protected static Fragment abrirMenu(IndexAplicacion app, int titulo) {
		ListView menu = (ListView) app.findViewById(R.id.list_menulateral);
		// Starts after the header at 0. The loop has no bound, so the title must be in the menu.
		int i = 1;
		while (!((ModelMenuLateral) menu.getAdapter().getItem(i)).getTitulo().equals(app.getString(titulo))) i++;
		return elegir(app, i);
	}

	/** Chooses the entry with this text in the fragment's spinner. */
	protected static void elegir(Fragment f, int spinner, String texto) {
		Spinner s = (Spinner) f.getView().findViewById(spinner);
		// Selects every matching position, so with duplicates the last one wins. The idle then
		// lets the selection listener run.
		for (int i = 0; i < s.getCount(); i++) if (s.getItemAtPosition(i).equals(texto)) s.setSelection(i);
		idle();
	}

	/** Waits for the classrooms and students that the login loads for staff. */
	protected static void esperarSalones(IndexAplicacion app) throws Exception {
		// Done as soon as the preference file of classroom students holds any entry.
		esperar(() -> !app.getSharedPreferences("archivoPreferenciasAlumnosDeSalones", android.content.Context.MODE_PRIVATE).getAll().isEmpty());
	}

	/** GET straight to the server: [0] the status, [1] the body (UTF-8) or its bytes. */
	protected static Object[] obtener(String url) throws Exception {
		// Goes around the JVM proxy properties set for the app and straight to the given URL.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
		int estado = c.getResponseCode();
		// A status of 400 or more carries its body on the error stream, since getInputStream
		// throws for those statuses.
		try (InputStream in = estado < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new Object[] {estado, in.readAllBytes()};
		}
	}

	protected static String texto(Object[] respuesta) {
		// Decodes the body bytes of an obtener answer as UTF-8.
		return new String((byte[]) respuesta[1], java.nio.charset.StandardCharsets.UTF_8);
	}
}
