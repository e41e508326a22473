package net.evronia.flashlight;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * Fills the whole screen with the color given in the intent's "color" extra.
 */
public class ColorScreen extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View screen = new View(this);
		screen.setBackgroundColor(getIntent().getIntExtra("color", Color.WHITE));
		setContentView(screen);
	}
}
