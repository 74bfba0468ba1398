/*
 * Gives the tests one in-process school server and the UI helpers that drive the app against it.
 * servidorNuevo replaces the server before every test. iniciarSesion logs in through LoginActivity
 * and opens IndexAplicacion. elegir, recrearVista and esperar move the UI forward by running the
 * Robolectric main looper, and esperar also polls until background work shows its result.
 */
package com.tallanix.sieweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servidor.ServidorColegio;

/**
 * Base of the job tests: the school server stand-in runs in-process, and the JVM's proxy setting
 * points the app's fixed central-service address at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaConServidor {

	/**
	 * The school code and password every sample user logs in with.
	 */
	protected static final String COLEGIO = "colegio-demo";
	protected static final String CLAVE = "demo123";
	/**
	 * Shared by every test and helper. A test may stop it and set it to null, and the next call to
	 * servidor() then starts a new one.
	 */
	protected static ServidorColegio servidor;

	/**
	 * Starts the server only when there is none, from the sample data file on port 0, with the
	 * port in use read back through getPuerto. The proxy properties are set only at that moment,
	 * with the new port. Synchronized so that two callers cannot start two servers.
	 */
	protected static synchronized ServidorColegio servidor() throws Exception {
		if (servidor == null) {
			servidor = ServidorColegio.iniciar(0, "stubs/servidor/colegio.json");
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(servidor.getPuerto()));
		}
		return servidor;
	}

	/** Each test starts from the sample data, as tests change mailboxes, read marks and GCM ids. */
	@Before
	public void servidorNuevo() throws Exception {
		// Stops the server left by the previous test, so the next one starts again from the file.
		if (servidor != null) servidor.detener();
		servidor = null;
		servidor();
	}

	/** Runs the main looper until the condition holds, while AsyncTasks work in the background. */
	protected static void esperar(Callable<Boolean> condicion) throws Exception {
		// Limit of 20000 ms, checked every 20 ms. The looper is idled before each check so
		// callbacks posted by finished tasks have run.
		long limite = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < limite) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.call()) return;
			Thread.sleep(20);
		}
		// Fails the test instead of returning, so a caller never goes on with an unmet condition.
		fail("la condición no se cumplió a tiempo");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the side-menu row (0 is the header) and answers the fragment then shown. */
	protected static Fragment elegir(IndexAplicacion app, int posicion) {
		ListView lista = (ListView) app.findViewById(R.id.list_menulateral);
		// With a null view, the list's item listener still gets the row as both its position and
		// its id.
		lista.performItemClick(null, posicion, posicion);
		// Idling applies the fragment transaction started by the click before frame_container is
		// read.
		idle();
		return app.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	/** Detaches and attaches the fragment shown, so that its view is made again on the same instance. */
	protected static Fragment recrearVista(IndexAplicacion app) {
		FragmentManager fm = app.getSupportFragmentManager();
		Fragment f = fm.findFragmentById(R.id.frame_container);
		fm.beginTransaction().detach(f).commit();
		// Each transaction is executed at once, so the detach has removed the view before the
		// attach makes a new one.
		fm.executePendingTransactions();
		fm.beginTransaction().attach(f).commit();
		fm.executePendingTransactions();
		return f;
	}

	/** Fills the login screen and taps its button. */
	protected static void escribirLogin(Activity login, String colegio, String usuario, String clave) {
		((EditText) login.findViewById(R.id.txtLoginColegio)).setText(colegio);
		((EditText) login.findViewById(R.id.txtLoginUsuario)).setText(usuario);
		((EditText) login.findViewById(R.id.txtLoginPassword)).setText(clave);
		// The login request runs in the background, so callers wait for its outcome.
		login.findViewById(R.id.btnLogin).performClick();
	}

	/**
	 * Logs the user in through the real login screen and answers the IndexAplicacion it opens,
	 * started from that intent.
	 */
	protected static IndexAplicacion iniciarSesion(String usuario) throws Exception {
		// Makes sure a server is running, even if a test stopped the previous one.
		servidor();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		escribirLogin(login, COLEGIO, usuario, CLAVE);
		// LoginActivity finishes once it has logged in and started the next screen.
		esperar(() -> login.isFinishing());
		Intent siguiente = shadowOf(login).getNextStartedActivity();
		assertEquals(IndexAplicacion.class.getName(), siguiente.getComponent().getClassName());
		// Building from the same intent gives IndexAplicacion the extras the login passed to it.
		return Robolectric.buildActivity(IndexAplicacion.class, siguiente).setup().get();
	}
}
