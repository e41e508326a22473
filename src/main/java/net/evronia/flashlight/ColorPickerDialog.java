package net.evronia.flashlight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A strip of color swatches: the initial color first, then twelve hues around the color wheel.
 * Picking one hands its color to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	public ColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
		super(context);
		setTitle("Pick a Color");
		LinearLayout swatches = new LinearLayout(context);
		for (int i = -1; i < 12; i++) {
			final int color = i < 0 ? initialColor : Color.HSVToColor(new float[] {i * 30, 1, 1});
			View swatch = new View(context);
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onColorSelected(color);
					dismiss();
				}
			});
			swatches.addView(swatch, new LinearLayout.LayoutParams(0, 120, 1));
		}
		setContentView(swatches);
	}
}
