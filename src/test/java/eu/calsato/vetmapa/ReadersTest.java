/*
 * Checks what the readers produce and how they reject bad input, under Robolectric. Each test
 * writes its input as UTF-8 into a fresh temporary folder. GroupsReader reports through a
 * LayerLoader, so readGroups waits on the Loader's flag, while XmlReader and LoadLayersTask are
 * awaited through get(). The download tests serve that folder with Apps.serve, and tearDown runs
 * after every test. Throughout, a rejected file must be both reported as null or empty and deleted
 * from disk.
 */
package eu.calsato.vetmapa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import eu.calsato.vetmapa.components.interfaces.FileDownloaderParent;
import eu.calsato.vetmapa.components.interfaces.LayerLoader;
import eu.calsato.vetmapa.entity.HistoricalLayer;
import eu.calsato.vetmapa.entity.Layer;
import eu.calsato.vetmapa.entity.LayerGroup;
import eu.calsato.vetmapa.entity.Placemark;
import eu.calsato.vetmapa.readers.FileDownloader;
import eu.calsato.vetmapa.readers.GroupsReader;
import eu.calsato.vetmapa.readers.LoadLayersTask;
import eu.calsato.vetmapa.readers.XmlReader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The readers' rules and error paths: the layer list, the KML files and the download.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadersTest {

	/**
	 * Colours are in KML order: alpha, then blue, green and red. The first placemark's outer ring
	 * separates its points with spaces, a newline and tabs, and one point has no altitude, so four
	 * points must come out of it. Its inner ring is present, but assertReadLikeKml still expects
	 * one entry in the polygon list. Coordinates are longitude first, so the point gives latitude
	 * 50.2.
	 */
	private static final String KML = "<kml><Document>"
			+ "<Style id=\"a\"><PolyStyle><color>7f0000ff</color></PolyStyle></Style>"
			+ "<Style id=\"b\"><PolyStyle><color>7f00ff00</color></PolyStyle></Style>"
			+ "<Placemark><name>Zóna</name><styleUrl>#b</styleUrl><Polygon><outerBoundaryIs><LinearRing>"
			+ "<coordinates>\n\t\t14.0,50.0,0  14.1,50.0,0\n\t\t14.1,50.1 14.0,50.0,0\n\t</coordinates></LinearRing></outerBoundaryIs>"
			+ "<innerBoundaryIs><LinearRing><coordinates>14.02,50.02 14.05,50.02 14.02,50.02</coordinates>"
			+ "</LinearRing></innerBoundaryIs></Polygon></Placemark>"
			+ "<Placemark><name>Bod</name><Point><coordinates>14.2,50.2</coordinates></Point></Placemark></Document></kml>";

	/**
	 * The only point has a latitude that is not a number. The tests expect the whole file to be
	 * rejected and deleted, not just this placemark skipped.
	 */
	private static final String BAD_KML = "<kml><Document><Placemark><name>Bod</name>"
			+ "<Point><coordinates>14.1,abc,0</coordinates></Point></Placemark></Document></kml>";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Runs after every test, including those that never call Apps.serve, so Apps.stopGis has to
	 * cope with nothing having been served.
	 */
	@After
	public void tearDown() {
		Apps.stopGis();
	}

	/**
	 * Overwrites any file of that name in the temporary folder. The text is stored as UTF-8, so
	 * accented names reach the readers as UTF-8 bytes.
	 */
	private File write(String name, String text) throws Exception {
		File file = new File(temp.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Keeps the last list given to setGroupArrayList. The called flag tells a null list apart from
	 * no callback yet, which readGroups needs because a rejected list file is handed over as null.
	 * History-item notices are ignored.
	 */
	private static class Loader implements LayerLoader {
		final AtomicReference<ArrayList<LayerGroup>> groups = new AtomicReference<ArrayList<LayerGroup>>();
		boolean called;

		@Override
		public void setGroupArrayList(ArrayList<LayerGroup> items) {
			groups.set(items);
			called = true;
		}

		@Override
		public void onHistoryItemLoaded() {
		}
	}

	/**
	 * Returns only after the callback has come, with whatever list it carried, so a rejected file
	 * yields null here.
	 */
	private ArrayList<LayerGroup> readGroups(File file) {
		Loader loader = new Loader();
		new GroupsReader(RuntimeEnvironment.getApplication(), "", loader).execute(file);
		Apps.waitFor(() -> loader.called);
		return loader.groups.get();
	}

	@Test
	public void brokenLayerListIsDeletedAndHandedOverAsNull() throws Exception {
		File good = write("good.xml", "<Folders><Folder title=\"A\"><Layer title=\"L\">\n"
				+ "<History validfrom=\"2024-03-01\" key=\"k\"/>\n</Layer></Folder></Folders>");
		assertEquals("L", readGroups(good).get(0).getLayers().get(0).getTitle());

		// The file ends inside a History tag, so the XML is not well formed.
		File cut = write("cut.xml", "<Folders><Folder title=\"A\"><Layer title=\"L\">\n<History validfrom=\"2024-03-01\"");
		assertNull(readGroups(cut));
		assertFalse(cut.exists());

		// This file is well formed, but its History entry has an end and no validfrom; that one
		// entry is enough to reject the whole list.
		File noStart = write("nostart.xml", "<Folders><Folder title=\"A\"><Layer title=\"L\">\n"
				+ "<History validto=\"2024-03-01\" key=\"k\"/>\n</Layer></Folder></Folders>");
		assertNull(readGroups(noStart));
		assertFalse(noStart.exists());
	}

	/**
	 * Shared by the stored and the downloaded KML tests. Style a's 7f0000ff becomes 7fff0000 once
	 * blue and red are swapped into ARGB order. The zone's style must be the very object in the
	 * layer's style list, found through its #b reference. The outer ring must give four points,
	 * including the one written without altitude.
	 */
	private static void assertReadLikeKml(HistoricalLayer layer) {
		assertEquals("7fff0000", layer.getStyles().get(0).getPolyColor());
		Placemark zone = layer.getPlacemarks().get(0);
		assertSame(layer.getStyles().get(1), zone.getStyle());
		assertEquals(1, zone.getPolygonList().size());
		assertEquals(4, zone.getPolygonList().get(0).size());
		assertEquals(50.2, layer.getPlacemarks().get(1).getPoint().latitude, 0);
	}

	@Test
	public void storedKmlIsReadAndABadCoordinateRejectsTheFile() throws Exception {
		XmlReader reader = new XmlReader(RuntimeEnvironment.getApplication(), new Loader());
		assertReadLikeKml(reader.execute(write("good.kml", KML)).get());

		File bad = write("bad.kml", BAD_KML);
		// For the bad file get() answers null. Its removal is polled instead of asserted at once,
		// so the deletion may finish after the result is delivered.
		assertNull(new XmlReader(RuntimeEnvironment.getApplication(), new Loader()).execute(bad).get());
		Apps.waitFor(() -> !bad.exists());
	}

	@Test
	public void downloadedKmlIsReadAndABadCoordinateRejectsTheFile() throws Exception {
		write("good.kml", KML);
		write("bad.kml", BAD_KML);
		// Both files sit in the served root, named after their keys. The task downloads into the
		// separate app folder, so any file found there was written by the task.
		Apps.serve(temp.getRoot());
		File folder = temp.newFolder("app");
		ArrayList<LayerGroup> groups = new ArrayList<LayerGroup>();
		// Builds one group per key, each with a single layer holding one history item; the item's
		// key names the file to fetch.
		for (String key : new String[] { "good", "bad" }) {
			HistoricalLayer item = new HistoricalLayer();
			item.setKey(key);
			Layer layer = new Layer();
			layer.setTitle(key);
			layer.setItems(new ArrayList<HistoricalLayer>(Arrays.asList(item)));
			LayerGroup group = new LayerGroup();
			group.setLayers(new ArrayList<Layer>(Arrays.asList(layer)));
			groups.add(group);
		}
		LoadDataActivity parent = Robolectric.buildActivity(LoadDataActivity.class).create().get();
		LoadLayersTask task = new LoadLayersTask(parent, groups, folder.getPath());
		// The task answers true even though one of its two files is rejected.
		assertTrue(task.execute().get());
		// The progress updates reach the main thread after the activity has let the task go.
		task.detach();
		shadowOf(Looper.getMainLooper()).idle();

		Layer good = groups.get(0).getLayers().get(0);
		assertReadLikeKml(good.getItems().get(0));
		// The layer colour equals style a's converted colour, 0x7fff0000, even though the
		// placemark uses style b (7f00ff00).
		assertEquals(0x7fff0000, good.getColor());
		assertTrue(new File(folder, "good.kml").exists());
		// The rejected file leaves its item with no placemarks and is removed from the app folder,
		// while the good file stays.
		assertTrue(groups.get(1).getLayers().get(0).getItems().get(0).getPlacemarks().isEmpty());
		assertFalse(new File(folder, "bad.kml").exists());
	}

	@Test
	public void failedDownloadAnswersFalseAndLeavesNoFile() throws Exception {
		Apps.serve(temp.getRoot());
		// Nothing of this name exists in the served folder, so the download has to fail.
		File target = new File(temp.getRoot(), "missing.kml");
		AtomicReference<Boolean> result = new AtomicReference<Boolean>();
		// The callback sets the result, so a null value means it has not been called yet.
		FileDownloaderParent parent = success -> result.set(success);
		new FileDownloader(parent).execute(LoadDataActivity.BASE_URL + "missing", target.getPath());
		Apps.waitFor(() -> result.get() != null);
		assertFalse(result.get());
		// No file, not even a partial one, may be left at the target path.
		assertFalse(target.exists());
	}
}
