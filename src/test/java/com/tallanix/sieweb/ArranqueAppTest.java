/*
 * Runs the launch sequence under Robolectric's paused main looper and advances virtual time by
 * hand, so the splash's delay is pinned between 2250 and 2350 ms after launch. The login screen is
 * then built from the exact intent the splash fired. mostrar draws each activity's decor view into
 * a bitmap with native graphics and writes it as a PNG, so a run leaves images to inspect
 * alongside its assertions.
 */
package com.tallanix.sieweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does: the splash, then after 2.3 s the login screen. Prints the
 * screen shown and saves a screenshot of each under target/pantallas (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArranqueAppTest {

	@Test
	public void elSplashAbreElLoginTrasDosSegundosYMedio() throws Exception {
		// Read before setup so the wait is measured from launch, not from when setup returns.
		long inicio = SystemClock.uptimeMillis();
		ActivityController<IndexActivity> splash = Robolectric.buildActivity(IndexActivity.class).setup().visible();
		mostrar(splash.get());
		assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());

		// setup already runs the logo's animation, moving the clock
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(inicio + 2250 - SystemClock.uptimeMillis()));
		assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
		// Another 100 ms, reaching 2350 ms, must fire the navigation, which brackets the delay on
		// both sides.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		Intent siguiente = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), siguiente.getComponent().getClassName());
		// The splash must also finish itself, not just start the login.
		assertTrue(splash.get().isFinishing());

		// Built from the splash's own intent, so any extras it set reach the login.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, siguiente).setup().visible().get();
		mostrar(login);
		assertNotNull((EditText) login.findViewById(R.id.txtLoginColegio));
		assertNotNull((EditText) login.findViewById(R.id.txtLoginUsuario));
		assertNotNull((EditText) login.findViewById(R.id.txtLoginPassword));
		assertTrue(((Button) login.findViewById(R.id.btnLogin)).isShown());
	}

	/** Prints which screen is shown and saves its screenshot. */
	static void mostrar(Activity activity) throws Exception {
		String nombre = activity.getClass().getSimpleName();
		System.out.println("Pantalla mostrada: " + nombre);
		View raiz = activity.getWindow().getDecorView();
		// Sized from the laid-out decor view; createBitmap throws on a zero width or height, so
		// the activity must be visible and laid out first.
		Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(imagen));
		File carpeta = new File("target/pantallas");
		// mkdirs also returns false when the folder already exists, so its result isn't checked.
		carpeta.mkdirs();
		// The file is named by the simple class name, so a later run overwrites the same file.
		try (FileOutputStream salida = new FileOutputStream(new File(carpeta, nombre + ".png"))) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
	}
}
