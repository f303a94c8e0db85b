/*
 * Sets the stamp-dialog-open flag in AppState, fetches the StampPagerDialog instance, wires its
 * dismiss listener, action listener, function listener and screen type, and shows it under the tag
 * stamp_dialog, all from doInBackground. When the task finishes, onPostExecute dismisses the
 * dialog kept in stampDialog.
 */
package com.galnono.app.doodlemaker;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

import com.galnono.app.doodlemaker.dialogs.StampPagerDialog;

/**
 * Opens the stamp pager dialog with the given listeners and screen type.
 */
public class StampDialogTask extends AsyncTask<String, Void, StampPagerDialog> {
	private BaseDialog loadingDialog = null;
	private int type;
	private StampActionListener listener = null;
	private FunctionListener functionListener = null;
	private FragmentManager fragmentManager = null;
	/**
	 * Kept so onPostExecute can reach the same dialog; the result passed there is always null
	 * because createStampDialog returns null.
	 */
	private StampPagerDialog stampDialog;
	
	public StampDialogTask(StampActionListener listener, FragmentManager fragmentManager, FunctionListener functionListener, int type) {
		this.listener = listener;
		this.fragmentManager = fragmentManager;
		this.functionListener = functionListener;
		this.type = type;
	}
	
	protected StampPagerDialog createStampDialog(String... param) {
		AppState.instance.stampDialogOpen = true;
		this.stampDialog = StampPagerDialog.getInstance();
		this.stampDialog.setDismissListener(this.loadingDialog);
		this.stampDialog.setListener(this.listener);
		this.stampDialog.setCallback(this.listener, this.functionListener, this.type);
		this.stampDialog.show(this.fragmentManager, "stamp_dialog");
		return null;
	}

	/**
	 * Ignores its argument and uses the stored field instead, since the argument is null.
	 */
	protected void onStampDialogReady(StampPagerDialog stampDialog) {
		this.stampDialog.dismiss();
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected StampPagerDialog doInBackground(String... param) {
		return createStampDialog(param);
	}
	
	@Override
	protected void onCancelled() {
		// No loading dialog is ever set, so there may be none to dismiss.
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
		}
	}
	
	@Override
	protected void onPostExecute(StampPagerDialog dialog) {
		onStampDialogReady(dialog);
	}
}
