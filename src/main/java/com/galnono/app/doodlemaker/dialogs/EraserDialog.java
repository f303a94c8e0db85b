/*
 * Shows an eraser-settings dialog in which a seek bar sets the eraser thickness and a preview view
 * redraws as the bar moves. The owner takes the shared instance, calls configure and setListener,
 * then shows it. onCreateDialog builds the views from the configured thickness and mode, and
 * onActivityCreated then either sizes the window to 90% of the screen or dismisses it at once when
 * no listener was set. The slider listeners keep the thickness field current, and Done writes it
 * to AppState.eraserThickness before calling applyEraserSettings on the callback.
 */
package com.galnono.app.doodlemaker.dialogs;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.galnono.app.doodlemaker.AppState;
import com.galnono.app.doodlemaker.ButtonAnimations;
import com.galnono.app.doodlemaker.FunctionListener;
import com.galnono.app.doodlemaker.R;
import com.galnono.app.doodlemaker.StampActionListener;
import com.galnono.app.doodlemaker.canvas.EraserPreviewView;

public class EraserDialog extends DialogFragment {

    /**
     * Starts at the configured value, then follows the slider. It reaches AppState only when Done
     * is pressed.
     */
    private int thickness;
    private SeekBar thicknessBar;
    private TextView thicknessTitle;
    private LinearLayout canvasContainer;
    private Context context;
    /**
     * A single shared instance, so configure and setListener must be called before each show; the
     * other fields keep their values from the previous use.
     */
    private static EraserDialog sInstance = new EraserDialog();
    /**
     * Compared with "NORMAL" to choose the smallest allowed thickness: 1 for NORMAL and 2 for any
     * other value, null included.
     */
    private String mode;
    private FunctionListener callback;
    /**
     * Only its nullness is used here, in onActivityCreated. onDetach resets it, so each show needs
     * a fresh setListener call.
     */
    private StampActionListener listener = null;

    public static EraserDialog getInstance() {
        return sInstance;
    }

    /**
     * Stores the initial thickness, the mode and the callback that receives applyEraserSettings when
     * Done is pressed. The dialog reads them when it is built.
     */
    public void configure(Context context, FunctionListener callback, int thickness, String mode, int state) {
        this.context = context;
        this.callback = callback;
        this.thickness = thickness;
        this.mode = mode;
    }

    public void setListener(StampActionListener l) {
        this.listener = l;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("DoodleMaker", "onActivityCreated");

        // Without a listener the dialog is closed before it appears, and the open flag is reset so
        // that the next request can show a dialog again.
        if (listener == null) {
            AppState.dialogShowing = false;
            dismiss();
        } else {
            Dialog dialog = getDialog();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Each screen dimension is scaled by 0.9 and truncated to an int; for example, 1080 x
            // 1920 pixels gives a 972 x 1728 window.
            int width = (int) (metrics.widthPixels * 0.9);
            int height = (int) (metrics.heightPixels * 0.9);
            lp.width = width;
            lp.height = height;
            dialog.getWindow().setAttributes(lp);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d("DoodleMaker", "onCreateDialog");
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_SubDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature must run before setContentView below, because the window rejects feature
        // requests once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.eraser_status_dialog);

        TextView title = (TextView) dialog.findViewById(R.id.eraser_dialog_title);
        title.setText(AppState.eraserDialogTitle);

        thicknessBar = (SeekBar) dialog.findViewById(R.id.thickness_er_seekbar);
        // No seek bar listener is attached yet, so this does not fire onProgressChanged. That is
        // why the title and the preview are set by hand just after.
        thicknessBar.setProgress(thickness);
        thicknessTitle = (TextView) dialog.findViewById(R.id.thickness_er_title);
        thicknessTitle.setText(AppState.thicknessErText + " : " + thicknessBar.getProgress());

        canvasContainer = (LinearLayout) dialog.findViewById(R.id.eraser_canvas);
        final EraserPreviewView preview = new EraserPreviewView(getActivity());
        canvasContainer.addView(preview);

        // Gives the preview its starting thickness. Later redraws happen only from
        // onProgressChanged.
        preview.setParam(thickness);

        thicknessBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.v("onStopTrackingTouch()", String.valueOf(seekBar.getProgress()));
                // On release, 0 or 1 is clamped to the mode's minimum. For example, releasing at 0
                // in a non-NORMAL mode leaves thickness at 2, while releasing at 7 keeps 7.
                if (seekBar.getProgress() <= 1) {
                    if ("NORMAL".equals(mode)) {
                        thickness = 1;
                    }else{
                        thickness = 2;
                    }
                } else {
                    thickness = seekBar.getProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                Log.v("onProgressChanged()", String.valueOf(progress) + ", " + String.valueOf(fromUser));
                // Takes the raw progress, so thickness can be 0 while the thumb is dragged. The
                // title shows 1 in that case, and onStopTrackingTouch raises the stored value when
                // the drag ends.
                thickness = progress;
                if (thickness == 0) {
                    thicknessTitle.setText(AppState.thicknessErText + " : 1");
                } else {
                    thicknessTitle.setText(AppState.thicknessErText + " : " + thicknessBar.getProgress());
                }
                preview.setParam(thickness);
                preview.drawPreview();
            }
        });

        final Button button = (Button) dialog.findViewById(R.id.ok_button);
        button.setText(AppState.defaultDecisionButton);
        button.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ButtonAnimations.animatePress(button);
                        break;
                }
                // Returning false lets the click listener still receive the tap after the press
                // animation starts.
                return false;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the non-NORMAL minimum of 2 again, so that a value of 0 or 1 from
                // configure or from a drag becomes 2 even if no drag ended on the slider.
                if ((!"NORMAL".equals(mode)) && (thickness <= 1)) {
                    thickness = 2;
                }
                AppState.eraserThickness = thickness;
                // AppState is updated before applyEraserSettings runs, so the callback sees the new
                // thickness.
                callback.applyEraserSettings();
                dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("DoodleMaker", "fragment_onPause");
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
        // Clears the open flag whichever way the dialog was closed, and lets go of the screen,
        // which sets both again before the next show.
        AppState.dialogShowing = false;
        callback = null;
        listener = null;
    }
}
