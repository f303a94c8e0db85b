package com.galnono.app.doodlemaker;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galnono.app.doodlemaker.canvas.DoodleCanvasView;

/**
 * Shows a cancelable spinner while the canvas saves off the UI thread, then dismisses the spinner
 * and opens the save dialog, or toasts why the save failed.
 */
public class SaveTask extends AsyncTask<String, Void, String> {
	private Context context;
	private ProgressDialog progressDialog = null;
	private DoodleCanvasView callback;
	
	public SaveTask(Context context, DoodleCanvasView callback) {
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	protected void onPreExecute() {
    	progressDialog = new ProgressDialog(this.context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(AppState.instance.saveProcess);
        // Back dismisses only the spinner; the task keeps running and onSaveFinished still runs.
        progressDialog.setCancelable(true);
        progressDialog.show();
	}
	
	/**
	 * Runs on the background thread. The parameters are ignored and the result is the failure's
	 * text, or null once the picture is saved.
	 */
	protected String save(String... param) {
		return this.callback.saveImage();
	}

	/**
	 * Reached through onPostExecute on the UI thread, so the dialogs can be handled here.
	 */
	protected void onSaveFinished(String result) {
		this.progressDialog.dismiss();
		if (result != null) {
			Toast.makeText(this.context, result, Toast.LENGTH_SHORT).show();
		} else {
			this.callback.showSaveDialog();
		}
	}

	@Override
	protected String doInBackground(String... param) {
		return save(param);
	}
	
	@Override
	protected void onPostExecute(String result) {
		onSaveFinished(result);
	}
}
