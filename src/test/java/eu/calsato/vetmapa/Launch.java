package eu.calsato.vetmapa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import gisstub.GisServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start with Robolectric as its host: the GIS stand-in on the proxy port, the launcher
 * activity, and each activity that the app asks for, until the screen waits for the user. Prints
 * what each screen shows and writes PNGs of the last one under target/screens/. Clicks nothing.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		HttpServer gis = GisServer.start(Integer.getInteger("test.proxy.port"), new File("stubs/data"));
		try {
			Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
			print(activity);
			Dialog shown = null;
			long quietSince = System.currentTimeMillis();
			while (System.currentTimeMillis() - quietSince < 3000) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
				Intent next = shadowOf(activity).getNextStartedActivity();
				if (next != null) {
					Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
					activity = Robolectric.buildActivity(cls, next).setup().get();
					print(activity);
					quietSince = System.currentTimeMillis();
				}
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog != shown && dialog.isShowing()) {
					shown = dialog;
					printDialog(dialog);
					quietSince = System.currentTimeMillis();
				}
			}
			File screens = new File("target/screens");
			screens.mkdirs();
			png(activity.getWindow().getDecorView(), new File(screens, activity.getClass().getSimpleName() + ".png"));
			if (shown != null && shown.isShowing()) {
				png(shown.getWindow().getDecorView(), new File(screens, activity.getClass().getSimpleName() + "-dialog.png"));
			}
			System.out.println("Obrazovky: " + screens.getAbsolutePath());
		} finally {
			gis.stop(0);
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		texts(activity.getWindow().getDecorView());
	}

	private static void printDialog(Dialog dialog) {
		System.out.println("-- dialog");
		if (dialog instanceof AlertDialog) {
			ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
			System.out.println("   titulek: " + shadow.getTitle());
			System.out.println("   zpráva: " + shadow.getMessage());
			if (shadow.getItems() != null) {
				for (CharSequence item : shadow.getItems()) {
					System.out.println("   položka: " + item);
				}
			}
		} else {
			texts(dialog.getWindow().getDecorView());
		}
	}

	private static void texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void png(View view, File file) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
