package eu.calsato.vetmapa;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import gisstub.GisServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests share: the GIS stand-in on the proxy port, stored data, the app's start as
 * Android runs it, waiting for background work, and looking at screens.
 */
final class Apps {

	static final File DATA = new File("stubs/data");

	private static HttpServer gis;

	private Apps() {
	}

	/** Serves dir on the proxy port, in place of any server started before. */
	static void serve(File dir) throws IOException {
		stopGis();
		gis = GisServer.start(Integer.getInteger("test.proxy.port"), dir);
	}

	static void stopGis() {
		if (gis != null) {
			gis.stop(0);
			gis = null;
		}
	}

	static File storage() {
		return RuntimeEnvironment.getApplication().getExternalFilesDir(null);
	}

	/** Stores the list as the app names it (seznam.xml) and the KML files of the given keys. */
	static void store(String... keys) throws IOException {
		Files.copy(new File(DATA, "foldersapp.xml").toPath(), new File(storage(), "seznam.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
		for (String key : keys) {
			Files.copy(new File(DATA, key + ".kml").toPath(), new File(storage(), key + ".kml").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Runs the main looper, with short sleeps for the background threads, until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** The launcher, then the activity that it starts, as Android would start it. */
	static ActivityController<MainActivity> startApp() {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
	}

	/** Stores all sample data and starts the app with it. */
	static ActivityController<MainActivity> startWithData() throws IOException {
		store("ai-op-2020", "ai-op-2024", "ai-pd-2025", "amp-io-2023", "amp-io-2099");
		return startApp();
	}

	static Dialog latestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The view with that text under root, or null. */
	static TextView findText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The row (the text's parent) that shows the text. */
	static View row(View root, String text) {
		TextView title = findText(root, text);
		assertNotNull("no row " + text, title);
		return (View) title.getParent();
	}

	/** A finger down and up at the view's centre. */
	static void tapCentre(View view) {
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A stand-in's private state, read for the assertions only. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static int size(Object owner, String listName) {
		return Apps.<List<?>>field(owner, listName).size();
	}
}
