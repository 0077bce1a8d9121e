package eu.calsato.vetmapa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.vending.expansion.downloader.Helpers;

import eu.calsato.vetmapa.components.CustomViewPager;
import eu.calsato.vetmapa.fragments.dialog.LayerDetailDialog;
import eu.calsato.vetmapa.fragments.dialog.MoreLayersDialog;
import eu.calsato.vetmapa.utils.GroupsDataHolder;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import org.joda.time.DateMidnight;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.overlay.ListOverlay;
import org.mapsforge.android.maps.overlay.Marker;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.model.MapPosition;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen, started with the sample data stored: pages, groups, validity, maps, taps,
 * the offline map's download and the location service.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static final String AI = "Aviární influenza";

	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		GroupsDataHolder.getInstance().setData(null);
	}

	private void start() throws Exception {
		controller = Apps.startWithData();
		main = controller.get();
	}

	private void page(int position) {
		((CustomViewPager) main.findViewById(R.id.pager)).setCurrentItem(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View dangerRow(String group) {
		return Apps.row(main.findViewById(R.id.danger_linearList), group);
	}

	private void tickGroup(String group) {
		dangerRow(group).findViewById(R.id.group_item_check).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private GoogleMap googleMap() {
		return ((MapView) main.findViewById(R.id.googlemap)).getMap();
	}

	private DialogFragment dialog(String tag) {
		return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void tabsAndPagesStayInStepAndMapPageDoesNotSwipe() throws Exception {
		start();
		ActionBar bar = main.getActionBar();
		CustomViewPager pager = main.findViewById(R.id.pager);
		assertEquals(3, bar.getTabCount());
		assertEquals("Nastavení", bar.getTabAt(2).getText().toString());
		bar.selectTab(bar.getTabAt(2));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		page(1);
		assertEquals(1, bar.getSelectedNavigationIndex());
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		assertFalse(pager.onInterceptTouchEvent(down));
		assertFalse(pager.onTouchEvent(down));
		page(0);
		assertTrue(pager.onTouchEvent(down));
	}

	@Test
	public void groupTickDrawsItsLayersAndSwatches() throws Exception {
		start();
		tickGroup(AI);
		assertEquals(3, Apps.size(googleMap(), "polygons"));
		assertEquals(1, Apps.size(googleMap(), "markers"));
		assertTrue(((CheckBox) dangerRow(AI).findViewById(R.id.group_item_check)).isChecked());
		assertEquals(2, ((ViewGroup) dangerRow(AI).findViewById(R.id.group_item_colors)).getChildCount());
		tickGroup(AI);
		assertEquals(0, Apps.size(googleMap(), "polygons"));
		assertEquals(0, Apps.size(googleMap(), "markers"));
		assertEquals(0, ((ViewGroup) dangerRow(AI).findViewById(R.id.group_item_colors)).getChildCount());
	}

	private void pickDate(int fieldId, int year, int month, int day) {
		main.findViewById(fieldId).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void validityIntervalChoosesTheHistoryItemsOnTheMap() throws Exception {
		start();
		tickGroup(AI);
		assertEquals(3, Apps.size(googleMap(), "polygons"));
		CheckBox current = main.findViewById(R.id.danger_checkCurrent);
		assertTrue(current.isChecked());
		current.performClick();
		DateMidnight today = new DateMidnight();
		String todayText = today.getDayOfMonth() + "." + today.getMonthOfYear() + "." + today.getYear();
		assertEquals(todayText, ((TextView) main.findViewById(R.id.danger_textOd)).getText().toString());
		assertEquals(today, main.getValidityEnd());
		assertEquals(3, Apps.size(googleMap(), "polygons"));
		pickDate(R.id.danger_textOd, 2020, 2, 1);
		assertEquals(4, Apps.size(googleMap(), "polygons"));
		pickDate(R.id.danger_textDo, 2020, 3, 1);
		assertEquals("1.4.2020", ((TextView) main.findViewById(R.id.danger_textDo)).getText().toString());
		assertEquals(1, Apps.size(googleMap(), "polygons"));
		assertEquals(0, Apps.size(googleMap(), "markers"));
		current.performClick();
		assertEquals(3, Apps.size(googleMap(), "polygons"));
	}

	@Test
	public void layerTickInSettingsDrawsItAndTheDangerListFollows() throws Exception {
		start();
		page(2);
		View settingsList = main.findViewById(R.id.settings_expandableDangers);
		Apps.row(settingsList, "Pásma dozoru").findViewById(R.id.layer_item_check).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, Apps.size(googleMap(), "polygons"));
		assertTrue(((CheckBox) dangerRow(AI).findViewById(R.id.group_item_check)).isChecked());
		Apps.row(settingsList, "Pásma dozoru").findViewById(R.id.layer_item_check).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, Apps.size(googleMap(), "polygons"));
		assertFalse(((CheckBox) dangerRow(AI).findViewById(R.id.group_item_check)).isChecked());
	}

	@Test
	public void onlineMapDrawsLayersKeepsCameraAndFindsLocation() throws Exception {
		start();
		tickGroup(AI);
		List<Object> polygons = Apps.field(googleMap(), "polygons");
		assertEquals(0x7fff0000, (int) Apps.field(polygons.get(0), "fillColor"));
		List<com.google.android.gms.maps.model.Marker> markers = Apps.field(googleMap(), "markers");
		assertEquals(new LatLng(50.2411, 14.3115), markers.get(0).getPosition());

		googleMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(49.2, 16.6), 11));
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		CameraPosition camera = googleMap().getCameraPosition();
		assertEquals(49.2, camera.target.latitude, 1e-5);
		assertEquals(16.6, camera.target.longitude, 1e-5);
		assertEquals(11f, camera.zoom, 0f);

		LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		main.findViewById(R.id.map_button_location).performClick();
		assertEquals(main.getString(R.string.warning_no_location_provider), ShadowToast.getTextOfLatestToast());
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(50.5, 14.9, 10));
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(50.6, 15.0, 500));
		main.findViewById(R.id.map_button_location).performClick();
		assertEquals(new LatLng(50.5, 14.9), googleMap().getCameraPosition().target);
	}

	private static Location location(double latitude, double longitude, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		return location;
	}

	private static String detailText(DialogFragment detail) {
		return ((TextView) detail.getDialog().findViewById(R.id.detail_layer_textDetail)).getText().toString();
	}

	@Test
	public void offlineMapShowsLayersAndTapDetailWithMarker() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File obb = new File(Helpers.generateSaveFileName(context, Helpers.getExpansionAPKFileName(context, false, 11)));
		obb.getParentFile().mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
			file.setLength(39141277L);
		}
		start();
		tickGroup(AI);
		assertEquals(View.VISIBLE, main.findViewById(R.id.settings_inside_wrapper).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.settings_downloadOfflineMap).getVisibility());
		main.findViewById(R.id.settings_toggleOfflineMap).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(main.findViewById(R.id.googlemap));
		assertNull(ShadowToast.getLatestToast());
		org.mapsforge.android.maps.MapView mapView = (org.mapsforge.android.maps.MapView) ((ViewGroup) main.findViewById(R.id.linearMap)).getChildAt(0);
		// the border, then one overlay for each showing layer
		assertEquals(3, mapView.getOverlays().size());
		assertEquals(2, ((ListOverlay) mapView.getOverlays().get(2)).getOverlayItems().size());

		mapView.getMapViewPosition().setMapPosition(new MapPosition(new GeoPoint(50.355, 14.485), (byte) 10));
		Apps.tapCentre(mapView);
		DialogFragment detail = dialog(LayerDetailDialog.TAG);
		assertTrue(detailText(detail).startsWith("Pásmo dozoru Praha a Mělník"));
		ListOverlay tapMarker = (ListOverlay) mapView.getOverlays().get(3);
		assertTrue(tapMarker.getOverlayItems().get(0) instanceof Marker);
		detail.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, mapView.getOverlays().size());

		main.findViewById(R.id.settings_toggleOfflineMap).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, Apps.size(googleMap(), "polygons"));
	}

	@Test
	public void tapOpensDetailOrListOfPlacemarksUnderIt() throws Exception {
		start();
		tickGroup(AI);
		MapView mapView = main.findViewById(R.id.googlemap);
		// the camera starts in Prague, inside both layers' zones
		Apps.tapCentre(mapView);
		DialogFragment list = dialog(MoreLayersDialog.TAG);
		ViewGroup rows = list.getDialog().findViewById(R.id.dialog_more_list);
		assertEquals(2, rows.getChildCount());
		Apps.row(rows, "Pásma dozoru").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(dialog(MoreLayersDialog.TAG));
		DialogFragment detail = dialog(LayerDetailDialog.TAG);
		assertEquals("Pásma dozoru", ((TextView) detail.getDialog().findViewById(R.id.detail_layer_textTitle)).getText().toString());
		assertEquals("Pásmo dozoru Praha a Mělník\nPlatnost: 1.1.2025 - ", detailText(detail));
		assertEquals(0x7fffff00, ((ColorDrawable) detail.getDialog().findViewById(R.id.detail_layer_viewColor).getBackground()).getColor());
		detail.dismiss();
		shadowOf(Looper.getMainLooper()).idle();

		googleMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(50.355, 14.485)));
		Apps.tapCentre(mapView);
		assertTrue(detailText(dialog(LayerDetailDialog.TAG)).startsWith("Pásmo dozoru Praha a Mělník"));
		dialog(LayerDetailDialog.TAG).dismiss();
		shadowOf(Looper.getMainLooper()).idle();

		googleMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(49.0, 13.0)));
		Apps.tapCentre(mapView);
		assertNull(dialog(LayerDetailDialog.TAG));
		assertNull(dialog(MoreLayersDialog.TAG));
	}

	@Test
	public void downloadButtonOpensGooglePlayPage() throws Exception {
		start();
		assertEquals(View.GONE, main.findViewById(R.id.settings_inside_wrapper).getVisibility());
		main.findViewById(R.id.settings_downloadOfflineMap).performClick();
		AlertDialog dialog = (AlertDialog) Apps.latestDialog();
		assertEquals(main.getString(R.string.download_map_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=eu.calsato.vetmapa", intent.getDataString());
	}

	@Test
	public void gpsSwitchedOffAndOnIsToldInToasts() throws Exception {
		start();
		LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Služba gps byla zakázána", ShadowToast.getTextOfLatestToast());
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Služba gps byla povolena", ShadowToast.getTextOfLatestToast());
	}
}
