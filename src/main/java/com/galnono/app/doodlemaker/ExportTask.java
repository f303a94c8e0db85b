package com.galnono.app.doodlemaker;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galnono.app.doodlemaker.canvas.DrawView;

/**
 * Shows a cancelable spinner while the drawing is written to a file off the UI thread, then opens
 * the save dialog, or toasts why the write failed.
 */
public class ExportTask extends AsyncTask<String, Void, String> {
	private Context context;
	private ProgressDialog progressDialog = null;
	private DrawView callback;
	
	public ExportTask(Context context, DrawView callback) {
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	protected void onPreExecute() {
    	this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage(AppState.instance.saveProcess);
        // Back dismisses only the spinner; the task keeps running and onExportFinished still runs.
        this.progressDialog.setCancelable(true);
        this.progressDialog.show();
	}
	
	/**
	 * Runs on the background thread. The parameters are ignored and the result is the failure's
	 * text, or null once the picture is written.
	 */
	protected String export(String... param) {
		return this.callback.saveToFile();
	}

	protected void onExportFinished(String result) {
		this.progressDialog.dismiss();
		if (result != null) {
			Toast.makeText(this.context, result, Toast.LENGTH_SHORT).show();
		} else {
			this.callback.showSaveDialog();
		}
	}

	@Override
	protected String doInBackground(String... param) {
		return export(param);
	}
	
	@Override
	protected void onPostExecute(String result) {
		onExportFinished(result);
	}
}
