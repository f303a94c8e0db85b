/*
 * Shows a pen-settings dialog with thickness and opacity sliders, a radio group for NORMAL, EMBOSS
 * or BLUR strokes, and a preview that redraws on each change. The owner takes the shared instance,
 * calls configure and setListener, then shows it. onCreateDialog builds the views and seeds the
 * mode and filter from AppState, and onActivityCreated sizes the window or dismisses it when no
 * listener is set. The slider and radio listeners keep the thickness, opacity, mode and current
 * filter fields in step. Done copies these into AppState and calls setBrush on the callback, and
 * onDetach clears the open flag and drops the callback and listener.
 */
package com.galnono.app.doodlemaker.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.galnono.app.doodlemaker.AppState;
import com.galnono.app.doodlemaker.ButtonAnimations;
import com.galnono.app.doodlemaker.FunctionListener;
import com.galnono.app.doodlemaker.R;
import com.galnono.app.doodlemaker.StampActionListener;
import com.galnono.app.doodlemaker.canvas.BrushPreviewView;

public class PenDialog extends DialogFragment {

    /**
     * Seeded by configure and then overwritten by the slider listeners. They reach AppState only
     * when Done is pressed.
     */
    private int thickness, opacity;
    private SeekBar thicknessBar, opacityBar;
    private RadioGroup typeGroup;
    private RadioButton radioNormal, radioEmboss, radioBlur;
    private TextView thicknessTitle, opacityTitle, penTypeTitle;
    private MaskFilter embossFilter;
    /**
     * Both filters are rebuilt on each onCreateDialog. currentFilter holds whichever filter the
     * chosen radio button set, or null for NORMAL, and starts from AppState.maskFilter.
     */
    private MaskFilter blurFilter, currentFilter;
    private LinearLayout canvasContainer;
    private Context context;
    /**
     * A single shared instance, so configure and setListener must be called before each show; the
     * other fields persist between uses.
     */
    private static PenDialog sInstance = new PenDialog();
    /**
     * Overwritten from AppState.brushType in onCreateDialog, so the mode passed to configure does
     * not decide the initial radio selection.
     */
    private String mode;
    private FunctionListener callback;
    private StampActionListener listener = null;

    public static PenDialog getInstance() {
        return sInstance;
    }

    /**
     * Thickness and opacity set the initial slider positions. The callback receives setBrush
     * with the chosen mode when Done is pressed.
     */
    public void configure(Context context, FunctionListener callback, int thickness, int opacity, String mode, int state) {
        this.context = context;
        this.callback = callback;
        this.thickness = thickness;
        this.opacity = opacity;
        this.mode = mode;
    }

    public void setListener(StampActionListener l) {
        this.listener = l;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("DoodleMaker", "onActivityCreated");

        // A missing listener closes the dialog before it appears, and the open flag is cleared so
        // that another dialog can be requested.
        if (listener == null) {
            AppState.dialogShowing = false;
            dismiss();
        } else {
            Dialog dialog = getDialog();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Each screen dimension is scaled by 0.9 and truncated; a 1080 x 1920 screen gives a
            // 972 x 1728 window.
            int width = (int) (metrics.widthPixels * 0.9);
            int height = (int) (metrics.heightPixels * 0.9);
            lp.width = width;
            lp.height = height;
            dialog.getWindow().setAttributes(lp);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_SubDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature has to come before setContentView, since the window refuses feature
        // requests after content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.pen_status_dialog);

        final TextView title = (TextView) dialog.findViewById(R.id.pen_dialog_title);
        title.setText(AppState.penDialogTitle);

        thicknessBar = (SeekBar) dialog.findViewById(R.id.thickness_seekbar);
        // Both progress values are set before any listener is attached, so no callbacks fire. The
        // titles are therefore filled by hand below.
        thicknessBar.setProgress(thickness);
        opacityBar = (SeekBar) dialog.findViewById(R.id.opacity_seekbar);
        opacityBar.setProgress(opacity);
        embossFilter = new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4f, 6f, 3.5f);
        blurFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
        // The starting mode and filter come from AppState, so the radio selection and the preview
        // filter match the brush last applied with Done.
        mode = AppState.brushType;
        currentFilter = AppState.maskFilter;

        thicknessTitle = (TextView) dialog.findViewById(R.id.thickness_title);
        thicknessTitle.setText(AppState.thicknessText + " : " + thicknessBar.getProgress());
        opacityTitle = (TextView) dialog.findViewById(R.id.opacity_title);
        opacityTitle.setText(AppState.opacityText + " : " + opacityBar.getProgress());

        penTypeTitle = (TextView) dialog.findViewById(R.id.pen_type);
        penTypeTitle.setText(AppState.penTypeText + " :");
        typeGroup = (RadioGroup) dialog.findViewById(R.id.radio_group);
        radioNormal = (RadioButton) dialog.findViewById(R.id.pen_radio1);
        radioEmboss = (RadioButton) dialog.findViewById(R.id.pen_radio2);
        radioBlur = (RadioButton) dialog.findViewById(R.id.pen_radio3);

        radioNormal.setText(AppState.penTypeNormal);
        radioEmboss.setText(AppState.penTypeEmboss);
        radioBlur.setText(AppState.penTypeBlur);

        // A mode other than these three names leaves no radio button checked, although the mode is
        // still passed to setBrush on Done.
        if ("NORMAL".equals(mode)) {
            typeGroup.check(R.id.pen_radio1);
        } else if ("EMBOSS".equals(mode)) {
            typeGroup.check(R.id.pen_radio2);
        } else if ("BLUR".equals(mode)) {
            typeGroup.check(R.id.pen_radio3);
        }

        canvasContainer = (LinearLayout) dialog.findViewById(R.id.pen_canvas);
        // During setup the preview receives no applyStroke call. It first gets stroke values when
        // a slider or a radio button changes.
        final BrushPreviewView preview = new BrushPreviewView(getActivity());
        canvasContainer.addView(preview);

        thicknessBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.v("onStopTrackingTouch()", String.valueOf(seekBar.getProgress()));
                // On release, 0 or 1 is clamped to the mode's minimum. For example, releasing at 1
                // in BLUR mode stores 2, in NORMAL mode it stores 1, and releasing at 12 stores
                // 12.
                if (seekBar.getProgress() <= 1) {
                    if ("NORMAL".equals(mode)) {
                        thickness = 1;
                    } else {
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
                // Takes the raw progress, so 0 is possible while dragging. The title then shows 1,
                // and onStopTrackingTouch raises the stored value when the drag ends.
                thickness = progress;
                if (thickness == 0) {
                    thicknessTitle.setText(AppState.thicknessText + " : 1");
                } else {
                    thicknessTitle.setText(AppState.thicknessText + " : " + thicknessBar.getProgress());
                }
                // Each redraw passes all three current values, so changing one setting keeps the
                // others in the preview.
                preview.applyStroke(thickness, opacity, currentFilter);
                preview.drawPreview();
            }
        });

        opacityBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.v("onStopTrackingTouch()", String.valueOf(seekBar.getProgress()));
                // An opacity released at 0 is stored as 1, matching the 1 shown in the title. Any
                // other value is kept as it is.
                if (seekBar.getProgress() == 0) {
                    opacity = 1;
                } else {
                    opacity = seekBar.getProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                Log.v("onProgressChanged()", String.valueOf(progress) + ", " + String.valueOf(fromUser));
                // Like thickness, this is the raw progress during a drag, so the preview can
                // briefly use an opacity of 0.
                opacity = progress;
                if (opacity == 0) {
                    opacityTitle.setText(AppState.opacityText + " : 1");
                } else {
                    opacityTitle.setText(AppState.opacityText + " : " + opacityBar.getProgress());
                }
                preview.applyStroke(thickness, opacity, currentFilter);
                preview.drawPreview();
            }
        });

        radioNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = "NORMAL";
                // NORMAL uses no mask filter, while EMBOSS and BLUR reuse the filter objects built
                // in onCreateDialog.
                currentFilter = null;
                preview.applyStroke(thickness, opacity, currentFilter);
                preview.drawPreview();
            }
        });

        radioEmboss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = "EMBOSS";
                currentFilter = embossFilter;
                preview.applyStroke(thickness, opacity, currentFilter);
                preview.drawPreview();
            }
        });

        radioBlur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = "BLUR";
                currentFilter = blurFilter;
                preview.applyStroke(thickness, opacity, currentFilter);
                preview.drawPreview();
            }
        });

        final Button button = (Button) dialog.findViewById(R.id.pen_status_ok);
        button.setText(AppState.defaultDecisionButton);
        button.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ButtonAnimations.animatePress(button);
                        break;
                }
                // Returning false lets the tap still reach the click listener after the press
                // animation starts.
                return false;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-NORMAL brush is never applied thinner than 2, even if the slider value was
                // never settled by onStopTrackingTouch.
                if ((!"NORMAL".equals(mode)) && (thickness <= 1)) {
                    thickness = 2;
                }
                // Thickness, opacity and filter are stored in AppState before setBrush runs, so
                // they are already set when the callback reacts to the mode.
                AppState.penThickness = thickness;
                AppState.opacity = opacity;
                AppState.maskFilter = currentFilter;
                callback.setBrush(mode);
                // Closing happens after setBrush returns, so the callback runs while the dialog is
                // still attached.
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
