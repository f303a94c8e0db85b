/*
 * Builds the ColorMatrixColorFilter for one picture mode off the UI thread while a spinner shows.
 * It then passes the filter to the DrawView on the UI thread and redraws the view. The mode is
 * fixed at construction, so each choice needs a new task.
 */
package com.galnono.app.doodlemaker;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;

import com.galnono.app.doodlemaker.canvas.DrawView;

/**
 * Shows a spinner while the colour filter of the chosen picture mode is built, then hands it to
 * the view. The index follows the picture dialog: 0 original, 1 sepia, 2 retro, 3 monochrome,
 * 4 reverse.
 */
public class PictureApplyTask extends AsyncTask<String, Void, ColorMatrixColorFilter> {
	private Context context;
	private ProgressDialog progressDialog = null;
	private DrawView callback;
	private int choice;
	
	public PictureApplyTask(Context context, DrawView callback, int choice) {
		this.context = context;
		this.callback = callback;
		this.choice = choice;
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(AppState.instance.pictureModeChanging);
		// Back only closes the spinner. Nothing cancels the task, so the filter is still applied
		// when it finishes.
		progressDialog.setCancelable(true);
		progressDialog.show();
	}
	
	/**
	 * Original gives no filter, so the picture is drawn as it is.
	 */
	@Override
	protected ColorMatrixColorFilter doInBackground(String... param) {
		ColorMatrix matrix = new ColorMatrix();
		switch (choice) {
			case 1:
				// Each output channel is a weighted sum of red, green and blue. The first two rows
				// sum above 1 and clip, so white becomes (255, 255, 239).
				matrix.set(new float[] {
						0.393f, 0.769f, 0.189f, 0, 0,
						0.349f, 0.686f, 0.168f, 0, 0,
						0.272f, 0.534f, 0.131f, 0, 0,
						0, 0, 0, 1, 0 });
				break;
			case 2:
				// faded colours with a warm cast
				matrix.setSaturation(0.4f);
				ColorMatrix warm = new ColorMatrix();
				warm.setScale(1.1f, 0.95f, 0.7f, 1);
				// postConcat applies the scale after the desaturation, so the greyed red ends at
				// 110%, green at 95% and blue at 70%.
				matrix.postConcat(warm);
				break;
			case 3:
				// Zero saturation turns each pixel into the grey of equal brightness.
				matrix.setSaturation(0);
				break;
			case 4:
				// Each colour channel becomes 255 minus itself and alpha stays, so red (255, 0, 0)
				// turns cyan (0, 255, 255).
				matrix.set(new float[] {
						-1, 0, 0, 0, 255,
						0, -1, 0, 0, 255,
						0, 0, -1, 0, 255,
						0, 0, 0, 1, 0 });
				break;
			default:
				// Index 0 lands here, and so does any index outside 1 to 4.
				return null;
		}
		return new ColorMatrixColorFilter(matrix);
	}
	
	@Override
	protected void onPostExecute(ColorMatrixColorFilter filter) {
		progressDialog.dismiss();
		// The null filter from Original is passed on as it is. invalidate makes the view draw
		// again with the new filter.
		callback.applyColorFilter(filter, 255);
		callback.invalidate();
	}
}
