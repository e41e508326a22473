/*
 * Tests the main flash light screen under Robolectric: the battery read-out, the missing-flash
 * error, the torch switch, the SOS strobe, a busy camera and the pause-resume cycle. A custom
 * camera shadow returns copies of its parameters and logs each flash mode set, so tests see only
 * what the activity actually applied. Small helpers read drawables, texts, the background color,
 * the sound state and the camera shadow straight from the activity, some through its private
 * fields.
 */
package net.evronia.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.widget.ImageButton;
import android.widget.TextView;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Replaces the default camera shadow with CopyingCamera for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlashLightTest.CopyingCamera.class)
public class FlashLightTest {

	/** A camera that, as a real one does, hands out a fresh copy of its parameters, and records the flash modes set. */
	@Implements(Camera.class)
	public static class CopyingCamera extends ShadowCamera {
		/**
		 * Modes are appended while the SOS strobe runs and the test thread sleeps, then read by
		 * the test, hence a copy-on-write list.
		 */
		final List<String> flashModes = new CopyOnWriteArrayList<>();
		/**
		 * The Camera instance this shadow belongs to; the Parameters constructor needs it.
		 */
		@RealObject Camera realCamera;
		/** Set while another app holds the camera. */
		static boolean busy;

		@Implementation
		protected static Camera open() {
			// Mimics a failed connection; the flag is static, so it stays set until a test clears
			// it.
			if (busy) throw new RuntimeException("Fail to connect to camera service");
			return ShadowCamera.open();
		}

		@Implementation
		@Override
		protected Camera.Parameters getParameters() {
			// Builds an empty Parameters by reflection, owned by the real camera.
			Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
					ReflectionHelpers.ClassParameter.from(Camera.class, realCamera));
			// Copies every stored value through the flattened string form, so edits to the result
			// reach the camera only through setParameters.
			copy.unflatten(super.getParameters().flatten());
			return copy;
		}

		@Implementation
		@Override
		protected void setParameters(Camera.Parameters parameters) {
			// Logs the mode before storing it, one entry per call, even when the mode is
			// unchanged.
			flashModes.add(parameters.getFlashMode());
			super.setParameters(parameters);
		}
	}

	static int image(FlashLight activity, int id) {
		// Drawables are compared by the resource id they were created from.
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String text(FlashLight activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int background(FlashLight activity) {
		return ((ColorDrawable) activity.findViewById(R.id.flashLightLayout).getBackground()).getColor();
	}

	static boolean soundPlayed(FlashLight activity) {
		// Reads the activity's private MediaPlayer field mp; STARTED means the click sound began
		// playing.
		MediaPlayer player = ReflectionHelpers.getField(activity, "mp");
		return shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
	}

	static CopyingCamera camera(FlashLight activity) {
		return Shadow.extract(ReflectionHelpers.getField(activity, "camera"));
	}

	@Test
	public void startShowsTheMainScreenWithTheBatteryReadOut() {
		FlashLight activity = Device.<FlashLight>start(true, true).get();
		assertEquals(R.drawable.button_switch_off, image(activity, R.id.btnSwitch));
		assertEquals(R.drawable.sos_color_red, image(activity, R.id.sos_mode));
		assertEquals(Color.BLACK, background(activity));
		// Device.start reports a battery at 45 of 50, which reads as 90%.
		assertEquals("90%", text(activity, R.id.battery_percent));
		assertEquals("Charging", text(activity, R.id.charging_status));

		activity.sendStickyBroadcast(Device.battery(BatteryManager.BATTERY_PLUGGED_AC));
		// Runs the main looper so registered receivers get the broadcast.
		Device.idle();
		assertEquals("Charging", text(activity, R.id.charging_status));
		activity.sendStickyBroadcast(Device.battery(0));
		Device.idle();
		assertEquals("Not Charging", text(activity, R.id.charging_status));
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		Device.idle();
		assertEquals("-1%", text(activity, R.id.battery_percent));
	}

	@Test
	public void withoutFlashAnErrorThatOnlyOkClosesDisablesTheLightButtons() {
		FlashLight activity = Device.<FlashLight>start(false, true).get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error", shadowOf(alert).getTitle());
		assertEquals("Sorry, your device doesn't support flash light", shadowOf(alert).getMessage());
		// Neither back nor a touch outside closes it, which leaves OK as the only way out.
		assertFalse(shadowOf(alert).isCancelable());
		assertFalse(shadowOf(alert).isCancelableOnTouchOutside());

		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		// The buttons are disabled only once OK's handler has run on the idled looper.
		assertFalse(activity.findViewById(R.id.btnSwitch).isEnabled());
		assertFalse(activity.findViewById(R.id.sos_mode).isEnabled());
	}

	@Test
	public void switchTurnsTheTorchOnAndOff() {
		FlashLight activity = Device.<FlashLight>start(true, true).get();
		activity.findViewById(R.id.btnSwitch).performClick();
		assertTrue(soundPlayed(activity));
		assertEquals(R.drawable.button_switch_on, image(activity, R.id.btnSwitch));
		// getParameters returns a fresh copy, so this is the mode the activity last applied.
		assertEquals("torch", camera(activity).getParameters().getFlashMode());
		assertTrue(camera(activity).isPreviewing());
		// SOS cannot be started while the torch is on.
		assertFalse(activity.findViewById(R.id.sos_mode).isClickable());

		activity.findViewById(R.id.btnSwitch).performClick();
		assertEquals(R.drawable.button_switch_off, image(activity, R.id.btnSwitch));
		assertEquals("off", camera(activity).getParameters().getFlashMode());
		assertTrue(activity.findViewById(R.id.sos_mode).isClickable());
	}

	@Test
	public void sosFlashesThePatternUntilTappedAgain() throws Exception {
		FlashLight activity = Device.<FlashLight>start(true, true).get();
		activity.findViewById(R.id.sos_mode).performClick();
		assertTrue(soundPlayed(activity));
		assertEquals(R.drawable.sos_color_green, image(activity, R.id.sos_mode));
		assertFalse(activity.findViewById(R.id.btnSwitch).isClickable());
		// Kept so that the same thread can be joined after SOS is tapped off.
		Thread runner = ReflectionHelpers.getField(activity, "t");
		// Short flashes: on at 0 ms, off at 200, on again at 700, off at 900.
		Thread.sleep(800);
		// Timing-bound: the log holds only the modes set in the first 800 ms of the strobe.
		assertEquals(Arrays.asList("torch", "off", "torch"), camera(activity).flashModes);

		activity.findViewById(R.id.sos_mode).performClick();
		// Waits up to 3 seconds for the strobe thread to see the stop and end.
		runner.join(3000);
		assertFalse(runner.isAlive());
		List<String> modes = camera(activity).flashModes;
		// The strobe ends with the flash off, whatever step it was at.
		assertEquals("off", modes.get(modes.size() - 1));
		assertEquals(R.drawable.sos_color_red, image(activity, R.id.sos_mode));
		assertTrue(activity.findViewById(R.id.btnSwitch).isClickable());
	}

	@Test
	public void aCameraBusyAtTheStartLeavesTheLightOffWithoutACrash() {
		// Set before start, so every Camera.open during start-up throws.
		CopyingCamera.busy = true;
		try {
			ActivityController<FlashLight> app = Device.start(true, true);
			// Tapping the switch with no camera must not throw.
			app.get().findViewById(R.id.btnSwitch).performClick();
			app.pause();
			assertNull(ReflectionHelpers.getField(app.get(), "camera"));
		} finally {
			// The flag is static state, so it is reset here and later tests get a working camera.
			CopyingCamera.busy = false;
		}
	}

	@Test
	public void leavingTurnsTheLightOffAndComingBackReopensTheCamera() {
		ActivityController<FlashLight> app = Device.start(true, true);
		FlashLight activity = app.get();
		activity.findViewById(R.id.btnSwitch).performClick();
		CopyingCamera first = camera(activity);

		app.pause().stop();
		// Leaving set the flash off before releasing the camera.
		assertEquals("off", first.getParameters().getFlashMode());
		assertTrue(first.isReleased());
		assertEquals(R.drawable.button_switch_off, image(activity, R.id.btnSwitch));
		assertEquals(R.drawable.sos_color_red, image(activity, R.id.sos_mode));
		assertTrue(activity.findViewById(R.id.sos_mode).isClickable());

		// Restart and resume must open a new camera, since the first one was released.
		app.restart().resume();
		activity.findViewById(R.id.btnSwitch).performClick();
		assertNotSame(first, camera(activity));
		assertEquals("torch", camera(activity).getParameters().getFlashMode());
	}
}
