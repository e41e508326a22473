package net.evronia.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * The device that the start and the tests share, and the launcher's part in starting the app.
 */
final class Device {

	/** Sets up the device (a back camera, a battery at 45 of 50 on USB, a playable click sound) and starts the app. */
	static <T extends Activity> ActivityController<T> start(boolean flash, boolean accelerometer) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
		if (accelerometer) {
			shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE))
					.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		app.sendStickyBroadcast(battery(BatteryManager.BATTERY_PLUGGED_USB));
		return launch();
	}

	/** Starts the activity that the manifest names for the app's launch intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		try {
			Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(activity, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static Intent battery(int plugged) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
				.putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
