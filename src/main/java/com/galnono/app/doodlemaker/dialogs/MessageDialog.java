/*
 * Shows a message dialog whose layout and OK action depend on an integer type passed along with
 * the message. newInstance stores the message and type as arguments on a single shared instance,
 * and the caller also sets the listener, plus the callback for type 3, before showing it.
 * onCreateDialog picks the layout, fills its texts from AppState and wires the buttons. OK asks
 * the listener to clear (type 1) or exit (type 2); for type 3 it calls sharePicture when the save
 * came from the share button. onActivityCreated closes the dialog at once if no listener is set,
 * and onDetach resets AppState.dialogShowing.
 */
package com.galnono.app.doodlemaker.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galnono.app.doodlemaker.AppState;
import com.galnono.app.doodlemaker.ButtonAnimations;
import com.galnono.app.doodlemaker.FunctionListener;
import com.galnono.app.doodlemaker.R;
import com.galnono.app.doodlemaker.StampActionListener;

public class MessageDialog extends DialogFragment {

    private TextView messageView;
    private TextView textView1, textView2, pathView, nameView;
    /**
     * There is one shared instance, and each newInstance call replaces its arguments, so the
     * latest message and type are the ones shown.
     */
    private static MessageDialog sInstance = new MessageDialog();
    /**
     * Read from the arguments in onCreateDialog and read again by the OK handler to choose the
     * action.
     */
    private int type;
    private FunctionListener callback;
    /**
     * Set through setListener and not reset in onDetach, so it stays for later shows. A null value
     * makes onActivityCreated close the dialog.
     */
    private StampActionListener listener = null;

    public static MessageDialog newInstance(String message, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putInt("type", type);
        sInstance.setArguments(bundle);
        return sInstance;
    }

    public void setCallback(FunctionListener callback) {
        this.callback = callback;
    }

    public void setListener(StampActionListener l) {
        this.listener = l;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("DoodleMaker", "onActivityCreated");

        // With no listener the dialog is dismissed before it appears, and the open flag is cleared
        // so that another dialog can be requested.
        if (listener == null) {
            AppState.dialogShowing = false;
            dismiss();
        } else {
            Dialog dialog = getDialog();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The window is sized to 90% of the screen, truncated; a 720 x 1280 display gives 648
            // x 1152.
            int width = (int) (metrics.widthPixels * 0.9);
            int height = (int) (metrics.heightPixels * 0.9);
            lp.width = width;
            lp.height = height;
            dialog.getWindow().setAttributes(lp);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("message");
        type = getArguments().getInt("type");
        final Button okButton;
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 1 and 2 show a plain message, 3 shows the saved-file details
        switch (type) {
            case 1:
            case 2:
                dialog.setContentView(R.layout.default_dialog);
                break;
            case 3:
                // The saved-file layout adds two label and value pairs, filled with the save
                // location label and the picture directory, and with the file name label and the
                // picture name.
                dialog.setContentView(R.layout.saved_check_dialog);
                textView1 = (TextView) dialog.findViewById(R.id.text1);
                textView1.setText(AppState.saveDialogLocation);
                textView2 = (TextView) dialog.findViewById(R.id.text2);
                textView2.setText(AppState.saveDialogFileName);
                pathView = (TextView) dialog.findViewById(R.id.path);
                pathView.setText(AppState.pictureDir);
                nameView = (TextView) dialog.findViewById(R.id.name);
                nameView.setText(AppState.pictureName);
                break;
        }
        // The message view and the OK button are looked up by the same ids in both layouts, so
        // this code is shared by every type.
        messageView = (TextView) dialog.findViewById(R.id.message);
        messageView.setText(message);
        okButton = (Button) dialog.findViewById(R.id.default_ok);
        okButton.setText(AppState.defaultOkButton);
        okButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ButtonAnimations.animatePress(okButton);
                        break;
                }
                return false;
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so the requested action runs while the dialog is
                // already closing.
                dismiss();
                switch (type) {
                    case 1:
                        listener.onClearRequested();
                        break;
                    case 2:
                        listener.onExitRequested();
                        break;
                    case 3:
                        dismiss();
                        // Sharing follows only when the save was started by the share button. Any
                        // other trigger leaves OK as a plain close.
                        if ("SHARE_BUTTON".equals(AppState.saveTrigger)) {
                            callback.sharePicture();
                        }
                        break;
                }
            }
        });

        // A cancel button is wired only when the chosen layout contains one. Otherwise the lookup
        // returns null and this block is skipped.
        if (dialog.findViewById(R.id.default_cancel) != null) {
            final Button cancelButton = (Button) dialog.findViewById(R.id.default_cancel);
            cancelButton.setText(AppState.defaultCancelButton);
            dialog.findViewById(R.id.default_cancel).setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ButtonAnimations.animatePress(cancelButton);
                            break;
                    }
                    return false;
                }
            });
            dialog.findViewById(R.id.default_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog and does not call the listener or the
                    // callback.
                    dismiss();
                }
            });
        }

        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("DoodleMaker", "fragment_onDetach");
        // Resets the open flag however the dialog was closed. The listener and callback are kept.
        AppState.dialogShowing = false;
    }
}
