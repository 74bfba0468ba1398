/*
 * Adds helpers for the messaging tests: opening a mailbox and waiting for its first load, reading
 * the subjects in its list, and asking the messaging web service directly through WebService to
 * see what the server holds.
 */
package com.tallanix.sieweb;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.tallanix.sieweb.adapter_model.ModelListaIndexMensajes;
import com.tallanix.sieweb.ajax_webservice.WebService;

import java.util.Arrays;
import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;

/** Messaging tests: opens a mailbox through the side menu. */
public abstract class PruebaMensajeria extends PruebaConServidor {

	/** Side-menu rows of a user with every messaging option: 3 inbox, 4 sent, 5 trash. */
	protected static final int ENTRADA = 3, ENVIADOS = 4, PAPELERA = 5;

	/**
	 * The loading footer's progress bar turning GONE marks the end of the first load. The view
	 * already exists here because elegir idles the looper before answering.
	 */
	protected static FragmentMensajes abrirBandeja(IndexAplicacion app, int fila) throws Exception {
		Fragment f = elegir(app, fila);
		View cargando = f.getView().findViewById(R.id.progressBarLoadingFooter);
		esperar(() -> cargando.getVisibility() == View.GONE);
		return (FragmentMensajes) f;
	}

	/** Asks the messaging service directly, as the app's tasks do, to see what the server holds. */
	protected static String preguntar(String metodo, String... parametros) {
		// Sends the parameters as one property named "parametros" holding a Vector of the strings,
		// and answers the service's reply as text.
		PropertyInfo p = new PropertyInfo();
		p.setName("parametros");
		p.setValue(new Vector<String>(Arrays.asList(parametros)));
		return new WebService(servidor.getHostColegio() + "/webservice/servicio-mensajeria").getDataString(metodo, p);
	}

	protected static ListView lista(FragmentMensajes f) {
		return (ListView) f.getView().findViewById(R.id.listViewIndexMensajes);
	}

	/** The subjects shown, the loading footer left out. */
	protected static String asuntos(FragmentMensajes f) {
		StringBuilder s = new StringBuilder();
		ListView l = lista(f);
		// Stops one short of the count because the last item is the loading footer; an empty
		// mailbox therefore answers "".
		for (int i = 0; i < l.getAdapter().getCount() - 1; i++)
			s.append(((ModelListaIndexMensajes) l.getAdapter().getItem(i)).getAsunto()).append('|');
		return s.toString();
	}
}
