/*
 * Shows a message with save-as, overwrite or cancel buttons and passes the user's choice to a
 * StampActionListener. Callers get the one shared static object from newInstance, which stores the
 * message and layout type in its arguments bundle, then set the listener before showing it.
 * onCreateDialog reads those arguments to pick a layout and wire the buttons. onActivityCreated
 * then sizes the window to 85% of the screen, or dismisses it at once when no listener is set. The
 * AppState dialogShowing flag is cleared on detach and on that early dismiss.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galnono.app.doodlemaker.ButtonAnimations;
import com.galnono.app.doodlemaker.AppState;
import com.galnono.app.doodlemaker.R;
import com.galnono.app.doodlemaker.StampActionListener;

public class SaveDialog extends DialogFragment {
    private TextView messageView;
    /**
     * Every newInstance call returns this same object, so the listener and arguments from an
     * earlier show stay on it until they are replaced.
     */
    private static  SaveDialog instance = new SaveDialog();
    /**
     * Stays null until setListener is called; onActivityCreated treats null as a reason to close
     * the dialog, and the click handlers expect it to be set by the time a button is tapped.
     */
    private StampActionListener listener = null;
    /**
     * Layout selector from the "type" argument: 1 shows save-as and cancel, and 2 uses a layout
     * that also has an overwrite button.
     */
    private int dialogType;

    /**
     * Stores the message and type under the keys onCreateDialog reads back, and hands back the
     * shared instance rather than a new fragment.
     */
    public static SaveDialog newInstance(String message, int type) {
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putInt("type", type);
        instance.setArguments(args);
        return instance;
    }

    public void setListener(StampActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        Log.d("DoodleMaker", "onActivityCreated");
        // With no listener none of the buttons could report a choice, so the dialog closes and the
        // flag is cleared; the return skips the window sizing.
        if(listener == null) {
            AppState.state.dialogShowing = false;
            dismiss();
            return;
        }
        final Dialog dialog = getDialog();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Each dimension is 85% of the screen, truncated to an int: on a 1080×1920 display the
        // window becomes 918×1632 pixels.
        int width = (int) (dm.widthPixels * 0.85);
        int height = (int) (dm.heightPixels * 0.85);
        lp.width = width;
        lp.height = height;
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Arguments must already have been set through newInstance; otherwise getArguments()
        // returns null here.
        String message = getArguments().getString("message");
        dialogType = getArguments().getInt("type");

        // The window is set up first because requestFeature must be called before setContentView;
        // the transparent background, missing title and fullscreen flag leave the custom layout to
        // draw the whole frame.
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_CustomDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        switch(dialogType) {
            case 1:
                dialog.setContentView(R.layout.save_dialog);

                final Button save_Button = (Button) dialog.findViewById(R.id.save_button);
                save_Button.setText(AppState.state.saveAs);
                // Only plays the press animation on ACTION_DOWN, and returns false so the touch
                // still reaches the click listener below; the other buttons repeat this pattern.
                save_Button.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                ButtonAnimations.animatePress(save_Button);
                                break;
                            case MotionEvent.ACTION_UP:
                                break;
                        }
                        return false;
                    }
                });
                save_Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the listener is told, so whatever the
                        // listener does happens after this dialog has started closing.
                        dismiss();
                        listener.onSaveAsRequested();
                    }
                });

                final Button cancel_Button = (Button) dialog.findViewById(R.id.cancel_button);
                cancel_Button.setText(AppState.state.defaultCancelButton);
                cancel_Button.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                ButtonAnimations.animatePress(cancel_Button);
                                break;
                            case MotionEvent.ACTION_UP:
                                break;
                        }
                        return false;
                    }
                });
                cancel_Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog and sends nothing to the listener.
                        dismiss();
                    }
                });
                break;
            // The saved_dialog layout has overwrite, save-as and cancel buttons. Save-as and
            // cancel behave the same as in type 1.
            case 2:
                dialog.setContentView(R.layout.saved_dialog);

                final Button overwrite_Button = (Button) dialog.findViewById(R.id.overwrite_button);
                overwrite_Button.setText(AppState.state.overwriteAndSave);
                overwrite_Button.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                ButtonAnimations.animatePress(overwrite_Button);
                                break;
                            case MotionEvent.ACTION_UP:
                                break;
                        }
                        return false;
                    }
                });
                overwrite_Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // Overwrite is the only path that calls onOverwriteRequested.
                        listener.onOverwriteRequested();
                    }
                });

                final Button save__Button = (Button) dialog.findViewById(R.id.save_button);
                save__Button.setText(AppState.state.saveAs);
                save__Button.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                ButtonAnimations.animatePress(save__Button);
                                break;
                            case MotionEvent.ACTION_UP:
                                break;
                        }
                        return false;
                    }
                });
                save__Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        listener.onSaveAsRequested();
                    }
                });

                final Button cancel__Button = (Button) dialog.findViewById(R.id.cancel_button);
                cancel__Button.setText(AppState.state.defaultCancelButton);
                cancel__Button.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                ButtonAnimations.animatePress(cancel__Button);
                                break;
                            case MotionEvent.ACTION_UP:
                                break;
                        }
                        return false;
                    }
                });
                cancel__Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                break;
        }

        // Both layouts must contain a view with the id message. It is looked up after the switch
        // so either layout works.
        messageView = (TextView) dialog.findViewById(R.id.message);

        messageView.setText(message);

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("DoodleMaker", "fragment_onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("DoodleMaker", "fragment_onDetach");
        // Clearing the flag on detach covers button taps and dismissals that come from outside the
        // buttons.
        AppState.state.dialogShowing = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("DoodleMaker", "fragment_onPause");
    }
}
