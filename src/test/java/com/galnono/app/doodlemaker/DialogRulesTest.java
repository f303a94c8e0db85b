/*
 * Tests the rules that PaintPlayActivity's dialogs enforce, driving them through PaintScreenTest's
 * helpers. It covers the lower limits on thickness and opacity for each pen type and checks that a
 * second dialog never opens over the first. It also checks how the colour picker turns a hue angle
 * and a strip position into a colour, how far undo reaches back, and what each MessageDialog type
 * does. Each test starts a fresh screen with the shared AppState fields reset. Afterwards it
 * destroys the screen and idles the main looper, so leftover work finishes before the next test.
 */
package com.galnono.app.doodlemaker;

import static com.galnono.app.doodlemaker.PaintScreenTest.click;
import static com.galnono.app.doodlemaker.PaintScreenTest.dialog;
import static com.galnono.app.doodlemaker.PaintScreenTest.idle;
import static com.galnono.app.doodlemaker.PaintScreenTest.pickHue;
import static com.galnono.app.doodlemaker.PaintScreenTest.pixel;
import static com.galnono.app.doodlemaker.PaintScreenTest.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnono.app.doodlemaker.canvas.DoodleCanvasView;
import com.galnono.app.doodlemaker.dialogs.EraserDialog;
import com.galnono.app.doodlemaker.dialogs.MessageDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogRulesTest {

    ActivityController<PaintPlayActivity> controller;
    PaintPlayActivity act;
    DoodleCanvasView canvas;

    @Before
    public void setUp() {
        controller = PaintScreenTest.open();
        act = controller.get();
        canvas = PaintScreenTest.canvasOf(act);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        idle();
    }

    /** Moves the bar and lets go of it there. */
    static void release(Dialog d, int bar, int progress) {
        SeekBar s = (SeekBar) d.findViewById(bar);
        s.setProgress(progress);
        // setProgress alone never calls onStopTrackingTouch, so the listener is invoked by hand to
        // act like lifting the finger. The NORMAL floors are applied in that callback.
        shadowOf(s).getOnSeekBarChangeListener().onStopTrackingTouch(s);
    }

    Dialog penDialog() {
        // Opens the dialog tagged pen_dialog, which dialog() looks up after idling.
        click(act, R.id.pen_button);
        return dialog(act, "pen_dialog");
    }

    @Test
    public void thicknessAndOpacityFloors() {
        // NORMAL: letting go at 0 gives thickness 1 and opacity 1
        Dialog d = penDialog();
        release(d, R.id.thickness_seekbar, 0);
        release(d, R.id.opacity_seekbar, 0);
        click(d, R.id.pen_status_ok);
        assertEquals(1, AppState.penThickness);
        assertEquals(1, AppState.opacity);

        // EMBOSS: letting go at 1 gives 2, kept after switching back to NORMAL
        d = penDialog();
        click(d, R.id.pen_radio2);
        // Release applies the EMBOSS floor of 2 at once. Choosing NORMAL afterwards doesn't lower
        // it back to 1.
        release(d, R.id.thickness_seekbar, 1);
        click(d, R.id.pen_radio1);
        click(d, R.id.pen_status_ok);
        assertEquals(2, AppState.penThickness);

        // BLUR: Done raises 1 to 2 even without a drag
        d = penDialog();
        click(d, R.id.pen_radio3);
        ((SeekBar) d.findViewById(R.id.thickness_seekbar)).setProgress(1);
        // No release callback ran, so this checks that Done itself applies the BLUR floor.
        click(d, R.id.pen_status_ok);
        assertEquals(2, AppState.penThickness);
        assertEquals("BLUR", AppState.brushType);

        // eraser, NORMAL: letting go at 0 gives 1
        click(act, R.id.eraser_button);
        // The first tap makes the eraser the tool, and a second tap on the current tool opens its
        // dialog.
        click(act, R.id.eraser_button);
        d = dialog(act, "eraser_dialog");
        release(d, R.id.thickness_er_seekbar, 0);
        click(d, R.id.ok_button);
        assertEquals(1, AppState.eraserThickness);

        // eraser outside NORMAL (the photo screen passes its pen type): Done raises 1 to 2
        EraserDialog eraser = EraserDialog.getInstance();
        eraser.setListener(act);
        eraser.configure(act, canvas, 1, "EMBOSS", 2);
        eraser.show(act.getSupportFragmentManager(), "eraser_dialog");
        click(dialog(act, "eraser_dialog"), R.id.ok_button);
        assertEquals(2, AppState.eraserThickness);
    }

    @Test
    public void oneDialogAtATime() {
        penDialog();
        // Opening the pen dialog sets dialogShowing, which every other button and the back key
        // check.
        assertTrue(AppState.dialogShowing);
        click(act, R.id.delete_button);
        click(act, R.id.return_button);
        click(act, R.id.folder_button);
        act.onBackPressed();
        idle();
        // Only the pen dialog's fragment exists, because delete, return, save and back were all
        // ignored.
        assertEquals(1, act.getSupportFragmentManager().getFragments().size());

        click(dialog(act, "pen_dialog"), R.id.pen_status_ok);
        // OK clears the flag, so the next button can open its own dialog.
        assertFalse(AppState.dialogShowing);
        click(act, R.id.delete_button);
        assertTrue(dialog(act, "dialog").isShowing());
    }

    @Test
    public void pickerHueAndBrightness() {
        // Colours run red at 0°, magenta at 60°, blue at 120°, green at 240° and yellow at 300°,
        // blended linearly in between. At 45°, three quarters of the way to magenta, blue = 0.75 ×
        // 255 ≈ 191. At 135°, 15° past blue, green rises by 15/60 of 255 ≈ 64.
        double[] angles = {45, 135, 300};
        int[] colours = {Color.rgb(255, 0, 191), Color.rgb(0, 64, 255), Color.YELLOW};
        for (int i = 0; i < angles.length; i++) {
            click(act, R.id.color_button);
            pickHue(angles[i], Float.NaN);
            // On failure the message shows the picked colour in hex.
            assertEquals(Integer.toHexString(AppState.penColor), colours[i], AppState.penColor);
        }
        // magenta, then a quarter of the strip from the left (toward black) or the centre (toward white)
        click(act, R.id.color_button);
        // The strip spans -1 to 1 across the ring. At -0.75 the brightness is 0.25, so magenta's
        // full channels drop to 0.25 × 255 ≈ 64.
        pickHue(60, -0.75f);
        assertEquals(Color.rgb(64, 0, 64), AppState.penColor);
        click(act, R.id.color_button);
        // Right of centre blends toward white. A quarter of the way lifts the zero green channel
        // to 64 and leaves the full channels at 255.
        pickHue(60, 0.25f);
        assertEquals(Color.rgb(255, 64, 255), AppState.penColor);
    }

    @Test
    public void undoKeepsSevenSteps() {
        for (int i = 0; i < 10; i++) {
            // Ten strokes at y = 40, 70, ..., 310, each a separate undo step.
            stroke(canvas, 50, 200, 40 + 30 * i);
        }
        for (int i = 0; i < 8; i++) {
            click(act, R.id.undo_button);
        }
        // Only seven undos take effect, removing strokes 3 to 9, and the eighth does nothing.
        // Stroke 2 at y 100 is still red, while stroke 3 at y 130 is gone.
        assertEquals(Color.RED, pixel(canvas, 100, 40 + 30 * 2));
        assertEquals(Color.WHITE, pixel(canvas, 100, 40 + 30 * 3));
    }

    /**
     * The Scanner shadow answers the media scan that sharing waits for.
     */
    @Test
    @Config(shadows = PaintScreenTest.Scanner.class)
    public void messageDialogTypes() {
        // types 1 and 2: cancel closes without calling the screen
        for (int type = 1; type <= 2; type++) {
            MessageDialog md = MessageDialog.newInstance("m", type);
            md.setListener(act);
            // Set by hand, as the screen does when it opens a dialog, so the check sees cancel
            // clear it.
            AppState.dialogShowing = true;
            md.show(act.getSupportFragmentManager(), "dialog");
            click(dialog(act, "dialog"), R.id.default_cancel);
            assertFalse(AppState.dialogShowing);
            // Cancel also removes the fragment, leaving the tag free for the next round.
            assertNull(act.getSupportFragmentManager().findFragmentByTag("dialog"));
        }
        // type 3: folder and file, no cancel; OK shares only after the share button
        AppState.pictureDir = "/pictures";
        AppState.pictureName = "IMG_1.jpg";
        AppState.picturePath = "/pictures/IMG_1.jpg";
        for (String trigger : new String[] {"SAVE_BUTTON", "SHARE_BUTTON"}) {
            AppState.saveTrigger = trigger;
            MessageDialog md = MessageDialog.newInstance("saved", 3);
            md.setListener(act);
            md.setCallback(canvas);
            md.show(act.getSupportFragmentManager(), "checked_dialog");
            Dialog d = dialog(act, "checked_dialog");
            assertEquals("/pictures", ((TextView) d.findViewById(R.id.path)).getText().toString());
            assertEquals("IMG_1.jpg", ((TextView) d.findViewById(R.id.name)).getText().toString());
            assertNull(d.findViewById(R.id.default_cancel));
            click(d, R.id.default_ok);
        }
        Intent sent = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Across both runs exactly one send was started, because OK after SAVE_BUTTON only closes
        // the dialog.
        assertNull(shadowOf(act).getNextStartedActivity());
    }
}
