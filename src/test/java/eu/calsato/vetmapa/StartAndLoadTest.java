/*
 * End-to-end checks of the app start and of LoadDataActivity's download, under Robolectric. Apps
 * prepares storage, serves a data folder and starts the app. The download tests then take the
 * intent MainActivity started for result and build LoadDataActivity from it. They answer the group
 * dialog, wait for the next dialog, and pass the result back to MainActivity by hand.
 * GroupsDataHolder is a shared singleton, so setUp clears it, while tearDown runs Apps.stopGis
 * after every test.
 */
package eu.calsato.vetmapa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import eu.calsato.vetmapa.entity.Layer;
import eu.calsato.vetmapa.entity.LayerGroup;
import eu.calsato.vetmapa.utils.GroupsDataHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start with and without stored data, and the download of the data.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoadTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Before
	public void setUp() {
		// Without this, the groups handed over in one test would still be present in the next.
		GroupsDataHolder.getInstance().setData(null);
	}

	@After
	public void tearDown() {
		Apps.stopGis();
	}

	@Test
	public void startHandsOverOnlyGroupsWithStoredData() throws Exception {
		Apps.store("ai-op-2024");
		// ai-pd-2025.kml comes through a pipe, written only once the main thread has run a message
		// while the splash reads it.
		File pipe = new File(Apps.storage(), "ai-pd-2025.kml");
		// mkfifo makes a named pipe, so the test needs a system that has that command. Opening the
		// pipe for writing blocks until the splash opens it for reading.
		assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
		AtomicBoolean mainThreadFree = new AtomicBoolean();
		new Thread(() -> {
			try (OutputStream out = new FileOutputStream(pipe)) {
				CountDownLatch ran = new CountDownLatch(1);
				// Posted while the splash holds the pipe open for reading. If the message runs
				// within 5 seconds, that reading is not blocking the main thread.
				new Handler(Looper.getMainLooper()).post(ran::countDown);
				mainThreadFree.set(ran.await(5, TimeUnit.SECONDS));
				// The content is written only now, so the splash cannot finish reading before the
				// main-thread check.
				out.write(Files.readAllBytes(new File(Apps.DATA, "ai-pd-2025.kml").toPath()));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}).start();
		long start = System.currentTimeMillis();
		MainActivity main = Apps.startApp().get();
		// The start holds for at least one second.
		assertTrue(System.currentTimeMillis() - start >= 1000);
		assertTrue(mainThreadFree.get());
		List<LayerGroup> groups = main.getGroups();
		// Only the group with stored data is handed to MainActivity. Its second layer takes its
		// colour and its single placemark from the piped file.
		assertEquals(1, groups.size());
		assertEquals("Aviární influenza", groups.get(0).getTitle());
		Layer pd = groups.get(0).getLayers().get(1);
		assertEquals(0x7fffff00, pd.getColor());
		assertEquals(1, pd.getItems().get(0).getPlacemarks().size());
		// With data present, no download screen is started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void startWithNothingStoredAsksForDownload() {
		MainActivity main = Apps.startApp().get();
		// With empty storage, MainActivity shows no groups and starts LoadDataActivity for result
		// with REQUEST_LOAD_DATA.
		assertTrue(main.getGroups().isEmpty());
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoadDataActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(MainActivity.REQUEST_LOAD_DATA, next.requestCode);
	}

	/** Opens LoadDataActivity as MainActivity asks for it, and waits for the group dialog. */
	private ActivityController<LoadDataActivity> openLoadData(MainActivity main) {
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		// setup() takes the activity through create, start and resume. The group dialog appears
		// only some time later, hence the wait.
		ActivityController<LoadDataActivity> controller = Robolectric.buildActivity(LoadDataActivity.class, intent).setup();
		Apps.waitFor(() -> Apps.latestDialog() != null);
		return controller;
	}

	private static String progressText(Activity activity) {
		return ((TextView) activity.findViewById(R.id.load_textProgress)).getText().toString();
	}

	@Test
	public void downloadBringsChosenGroupsToMainScreen() throws Exception {
		Apps.serve(Apps.DATA);
		MainActivity main = Apps.startApp().get();
		ActivityController<LoadDataActivity> controller = openLoadData(main);
		LoadDataActivity load = controller.get();
		AlertDialog groupsDialog = (AlertDialog) Apps.latestDialog();
		assertEquals("Stáhnout vrstvy", shadowOf(groupsDialog).getTitle().toString());
		// The dialog lists the two groups of the served list, and the positive button starts the
		// download of the chosen ones.
		assertEquals(2, shadowOf(groupsDialog).getItems().length);
		groupsDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Hands window focus back to the activity, as happens once a dialog closes, before waiting
		// for the dialog that follows the loading.
		controller.windowFocusChanged(true);
		Apps.waitFor(() -> Apps.latestDialog() != null && Apps.latestDialog() != groupsDialog);
		// The progress text ends at 5 of 5 files.
		assertEquals("Načteno: 5/5", progressText(load));
		AlertDialog done = (AlertDialog) Apps.latestDialog();
		assertEquals(load.getString(R.string.loading_done), shadowOf(done).getTitle().toString());
		// Leaving the app and coming back keeps the loaded files and the dialog.
		controller.pause().stop().restart().resume();
		assertSame(done, Apps.latestDialog());
		// The done dialog's neutral button finishes the activity, and the downloaded layer file
		// stays in storage.
		done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Apps.waitFor(load::isFinishing);
		assertTrue(new File(Apps.storage(), "ai-op-2024.kml").exists());

		// Robolectric does not deliver the result on its own, so it is handed to MainActivity,
		// which then shows both groups and a row in the danger list.
		shadowOf(main).receiveResult(new Intent(main, LoadDataActivity.class), Activity.RESULT_OK, new Intent());
		List<LayerGroup> groups = main.getGroups();
		assertEquals(2, groups.size());
		assertEquals(2, groups.get(0).getLayers().get(0).getItems().get(1).getPlacemarks().size());
		TextView row = Apps.findText(main.findViewById(R.id.danger_linearList), "Africký mor prasat");
		assertNotNull(row);
	}

	@Test
	public void listDownloadFailureWithNothingStoredSaysSo() {
		// Nothing is served here, so the list download fails. With nothing stored, the heading
		// reports the failure and no group dialog opens.
		MainActivity main = Apps.startApp().get();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		LoadDataActivity load = Robolectric.buildActivity(LoadDataActivity.class, intent).setup().get();
		TextView heading = load.findViewById(R.id.load_textHeading);
		Apps.waitFor(() -> heading.getText().toString().equals(load.getString(R.string.warning_loading_failed)));
		assertNull(Apps.latestDialog());
	}

	@Test
	public void listDownloadFailureFallsBackToStoredData() throws Exception {
		// Data are stored but nothing is served; the menu item whose id is REQUEST_LOAD_DATA opens
		// the download screen.
		MainActivity main = Apps.startWithData().get();
		shadowOf(main).clickMenuItem(MainActivity.REQUEST_LOAD_DATA);
		ActivityController<LoadDataActivity> controller = openLoadData(main);
		LoadDataActivity load = controller.get();
		TextView heading = load.findViewById(R.id.load_textHeading);
		// The failed list download falls back to the stored data. The heading says so, the group
		// dialog is still offered, and loading finishes at 5 of 5 with both groups in the holder.
		assertEquals(load.getString(R.string.warning_loading_from_memory), heading.getText().toString());
		AlertDialog groupsDialog = (AlertDialog) Apps.latestDialog();
		groupsDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		controller.windowFocusChanged(true);
		Apps.waitFor(() -> Apps.latestDialog() != groupsDialog);
		assertEquals("Načteno: 5/5", progressText(load));
		assertEquals(2, GroupsDataHolder.getInstance().getData().size());
	}

	@Test
	public void missingKmlRemovesFilesAndHandsOverEmptyList() throws Exception {
		File dir = temp.newFolder();
		// The served folder has the list but only two KML files, so the load runs into a layer
		// file it cannot fetch.
		for (String name : new String[] { "foldersapp.xml", "ai-op-2020.kml", "ai-op-2024.kml" }) {
			Files.copy(new File(Apps.DATA, name).toPath(), new File(dir, name).toPath());
		}
		Apps.serve(dir);
		MainActivity main = Apps.startApp().get();
		ActivityController<LoadDataActivity> controller = openLoadData(main);
		AlertDialog groupsDialog = (AlertDialog) Apps.latestDialog();
		groupsDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		controller.windowFocusChanged(true);
		Apps.waitFor(() -> Apps.latestDialog() != null && Apps.latestDialog() != groupsDialog);
		AlertDialog error = (AlertDialog) Apps.latestDialog();
		assertEquals(controller.get().getString(R.string.warning_error_during_loading), shadowOf(error).getMessage().toString());
		// After the error every stored file is removed, the list included, and the holder gets an
		// empty list rather than null.
		assertEquals(0, Apps.storage().listFiles().length);
		assertEquals(new ArrayList<LayerGroup>(), GroupsDataHolder.getInstance().getData());
	}

	@Test
	public void backRemovesDownloadedFiles() throws Exception {
		Apps.serve(Apps.DATA);
		MainActivity main = Apps.startApp().get();
		ActivityController<LoadDataActivity> controller = openLoadData(main);
		// The list is already stored under seznam.xml once the group dialog shows. Back removes it
		// and every other stored file at once, with no wait.
		assertTrue(new File(Apps.storage(), "seznam.xml").exists());
		controller.get().onBackPressed();
		assertEquals(0, Apps.storage().listFiles().length);
		assertFalse(new File(Apps.storage(), "seznam.xml").exists());
	}
}
