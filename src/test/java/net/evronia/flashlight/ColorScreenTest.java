/*
 * Checks that the white-screen button and the color picker each start ColorScreen in the right
 * color: the helpers replay the intent the app started into a real ColorScreen and read the color
 * of the view it shows. Each helper call consumes one started intent, so it must follow exactly
 * one action that starts a screen.
 */
package net.evronia.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ColorScreenTest {

	/** Opens the screen that the app started, as the system would, and returns its color. */
	static int openedScreenColor(FlashLight activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Fails unless the intent resolves to an activity that the manifest declares.
		assertNotNull(activity.getPackageManager().resolveActivity(intent, 0));
		Activity screen = Robolectric.buildActivity(ColorScreen.class, intent).setup().get();
		ViewGroup content = screen.findViewById(android.R.id.content);
		return ((ColorDrawable) content.getChildAt(0).getBackground()).getColor();
	}

	static int pick(FlashLight activity, int swatch) {
		activity.findViewById(R.id.color_picker).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ViewGroup content = picker.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(swatch).performClick();
		assertFalse(picker.isShowing());
		return openedScreenColor(activity);
	}

	@Test
	public void whiteScreenButtonOpensAWhiteScreen() {
		FlashLight activity = Device.<FlashLight>start(true, true).get();
		activity.findViewById(R.id.white_screen).performClick();
		assertEquals(Color.WHITE, openedScreenColor(activity));
	}

	@Test
	public void pickedColorsOpenScreensInThoseColors() {
		FlashLight activity = Device.<FlashLight>start(true, true).get();
		assertEquals(0xff4488cc, pick(activity, 0));
		// Swatch 1 is hue 0 and swatch 5 is hue 120, so the two screens must differ.
		assertNotEquals(pick(activity, 1), pick(activity, 5));
	}
}
