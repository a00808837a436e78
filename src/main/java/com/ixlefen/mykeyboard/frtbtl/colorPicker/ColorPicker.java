/*
 * A colour chooser dialog that keeps the current choice in the field color. Tapping a palette cell
 * sets the field and repaints the preview strip, and the OK button reads the field. The dialog is
 * built once in the constructor and shown by show().
 */
package com.ixlefen.mykeyboard.frtbtl.colorPicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ixlefen.mykeyboard.frtbtl.AppSettings;
import com.ixlefen.mykeyboard.frtbtl.adapter.ColorAdapter;

/**
 * Colour dialog: a palette (ColorAdapter) under a strip showing the chosen colour, which starts
 * as the initial colour. OK hands the chosen colour to the listener; Cancel and Back call onCancel.
 * The palette is opaque, so showAlpha changes nothing.
 */
public class ColorPicker {

	public interface OnColorSelectedListener {
		void onColorSelected(ColorPicker picker, int color);

		void onCancel(ColorPicker picker);
	}

	/**
	 * 24 opaque colours, shown six per row, which makes four rows.
	 */
	static final int[] colors = { 0xFFFFFFFF, 0xFFBDBDBD, 0xFF757575, 0xFF000000, 0xFFF44336, 0xFFE91E63,
			0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50,
			0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF607D8B,
			0xFF00E5FF, 0xFFFF80AB };

	AlertDialog dialog;
	/**
	 * Starts as the initial colour and changes only on palette taps, so pressing OK without a tap
	 * returns the initial colour.
	 */
	int color;

	public ColorPicker(Context context, int initialColor, boolean showAlpha, final OnColorSelectedListener listener) {
		color = initialColor;
		final View chosen = new View(context);
		chosen.setBackgroundColor(color);
		GridView grid = new GridView(context);
		grid.setNumColumns(6);
		grid.setAdapter(new ColorAdapter(context, colors));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes colors directly, so the palette must show the colours in this
				// order.
				color = colors[position];
				chosen.setBackgroundColor(color);
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The strip is the full width and 40 dp high.
		layout.addView(chosen, LinearLayout.LayoutParams.MATCH_PARENT, AppSettings.dpToPx(context, 40));
		layout.addView(grid);
		dialog = new AlertDialog.Builder(context).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onColorSelected(ColorPicker.this, color);
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onCancel(ColorPicker.this);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						// Reached by Back or an outside touch, so these report the same as the
						// Cancel button.
						listener.onCancel(ColorPicker.this);
					}
				}).create();
	}

	public void show() {
		// Shows the same dialog each time it is called, keeping the last colour chosen.
		dialog.show();
	}
}
