/*
 * Tests the options menu: the shake setting, the background color, and the about and privacy
 * dialogs. select fires a menu item as if the user chose it and returns the latest alert dialog,
 * which the tests answer by item index. jolt feeds one accelerometer reading to every listener
 * registered with the sensor manager, so its effect shows only while shake listening is on.
 * Preferences written here persist within a test, so a second launch sees them.
 */
package net.evronia.flashlight;

import static net.evronia.flashlight.FlashLightTest.background;
import static net.evronia.flashlight.FlashLightTest.image;
import static net.evronia.flashlight.FlashLightTest.soundPlayed;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.Window;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/** Selects an item of the inflated options menu and returns the dialog that it shows. */
	static AlertDialog select(FlashLight activity, int item) {
		// Runs the activity's option-item handling for the item id as though it were picked from
		// the options panel.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0);
		// Returns whichever alert dialog was shown last, so the item must show one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static ShadowSensorManager sensors(FlashLight activity) {
		return shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
	}

	/** A reading whose size, 25 m/s², jumps by more than 12 from rest. */
	static void jolt(FlashLight activity) {
		// The accelerometer that Device.start added; the call fails if the app was started without
		// one.
		Sensor accelerometer = sensors(activity).getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
		sensors(activity).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 25}).build());
	}

	@Test
	public void shakeOnTogglesTheTorchOnAJoltAndOffStopsListening() {
		FlashLight activity = Device.<FlashLight>start(true, true).get();
		AlertDialog shake = select(activity, R.id.flashlight_shake);
		assertEquals("FlashLight Shake", shadowOf(shake).getTitle());
		assertArrayEquals(new CharSequence[] {"ON", "OFF"}, shadowOf(shake).getItems());
		// OFF on a fresh install, where shake was never on.
		shadowOf(shake).clickOnItem(1);
		// OFF unregisters, and with nothing ever registered the list stays empty.
		assertTrue(sensors(activity).getListeners().isEmpty());

		shadowOf(select(activity, R.id.flashlight_shake)).clickOnItem(0);
		// ON is stored under shake in the default preferences.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("shake", false));
		// A jolt during SOS leaves the one strobe in charge.
		activity.findViewById(R.id.sos_mode).performClick();
		Object runner = ReflectionHelpers.getField(activity, "t");
		jolt(activity);
		// The jolt left the strobe thread field unchanged.
		assertSame(runner, ReflectionHelpers.getField(activity, "t"));
		// The torch did not toggle either.
		assertEquals(R.drawable.button_switch_off, image(activity, R.id.btnSwitch));
		activity.findViewById(R.id.sos_mode).performClick();

		// With SOS stopped, the jolt toggles the torch on as the switch does, sound included.
		jolt(activity);
		assertTrue(soundPlayed(activity));
		assertEquals(R.drawable.button_switch_on, image(activity, R.id.btnSwitch));
		assertFalse(activity.findViewById(R.id.sos_mode).isClickable());

		// OFF stops listening, so the next jolt leaves the torch on.
		shadowOf(select(activity, R.id.flashlight_shake)).clickOnItem(1);
		jolt(activity);
		assertEquals(R.drawable.button_switch_on, image(activity, R.id.btnSwitch));
	}

	@Test
	public void shakeSavedOnListensFromTheNextStart() {
		// commit writes at once, before the second launch reads the value.
		PreferenceManager.getDefaultSharedPreferences(Device.start(true, true).get()).edit()
				.putBoolean("shake", true).commit();
		// The device set up by start stays in place, so launch alone is enough.
		FlashLight activity = Device.<FlashLight>launch().get();
		jolt(activity);
		assertEquals(R.drawable.button_switch_on, image(activity, R.id.btnSwitch));
	}

	@Test
	public void shakeWithoutAccelerometerShowsAToast() {
		FlashLight activity = Device.<FlashLight>start(true, false).get();
		shadowOf(select(activity, R.id.flashlight_shake)).clickOnItem(0);
		// ON is refused with this toast when no accelerometer exists.
		assertEquals("Device is not supported", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shakeWithoutFlashShowsTheErrorInstead() {
		FlashLight noFlash = Device.<FlashLight>start(false, true).get();
		AlertDialog shake = select(noFlash, R.id.flashlight_shake);
		shadowOf(shake).clickOnItem(0);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing ON brings up a new error dialog instead of turning shake on.
		assertNotSame(shake, error);
		assertEquals("Error", shadowOf(error).getTitle());
		assertEquals("Sorry, your device doesn't support flash light", shadowOf(error).getMessage());
		// Nothing is stored, so shake stays unset.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(noFlash).contains("shake"));
	}

	@Test
	public void backgroundColorChangesAtOnceAndOnTheNextStart() {
		FlashLight activity = Device.<FlashLight>start(true, true).get();
		AlertDialog colors = select(activity, R.id.background_color_option);
		assertEquals("Background Color", shadowOf(colors).getTitle());
		assertArrayEquals(new CharSequence[] {"White", "Black"}, shadowOf(colors).getItems());
		shadowOf(colors).clickOnItem(0);
		assertEquals(Color.WHITE, background(activity));
		// A fresh launch reads the saved color, proving it was persisted.
		assertEquals(Color.WHITE, background(Device.<FlashLight>launch().get()));

		shadowOf(select(activity, R.id.background_color_option)).clickOnItem(1);
		assertEquals(Color.BLACK, background(activity));
		// Stored as an int in the bgColor file; the default 0 differs from Color.BLACK, which is
		// 0xFF000000, so a missing value would fail this check.
		assertEquals(Color.BLACK, activity.getSharedPreferences("bgColor", 0).getInt("BgColor", 0));
	}

	@Test
	public void aboutAndPrivacyPolicyShowTheirText() {
		FlashLight activity = Device.<FlashLight>start(true, true).get();
		AlertDialog about = select(activity, R.id.about);
		assertEquals("About", shadowOf(about).getTitle());
		// Only the start of the message is checked.
		assertTrue(shadowOf(about).getMessage().toString().startsWith("Copyright 2015."));

		AlertDialog privacy = select(activity, R.id.Privacy_Policy);
		assertEquals("Privacy Policy", shadowOf(privacy).getTitle());
		assertEquals("http://www.privacy.example/Flashlight_Privacy_Policy.html", shadowOf(privacy).getMessage());
	}
}
