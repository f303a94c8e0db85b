/*
 * Exercises PaintPlayActivity end to end through strokes, undo and redo, and the pen, eraser,
 * colour, stamp, delete, save, share and return controls. It checks results through the pixels the
 * canvas draws and the files and intents it produces. The static helpers, which DialogRulesTest
 * imports, open a screen with AppState reset and wait out background tasks by polling while idling
 * the main looper. They also send touch events, read pixels and find dialogs by fragment tag.
 * Scanner replaces the media scanner so that sharing, which waits for a scanned uri, gets one. Pen
 * strokes default to opaque red on a white canvas, and most pixel checks rely on that.
 */
package com.galnono.app.doodlemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnono.app.doodlemaker.canvas.DoodleCanvasView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintScreenTest {

    static final int RED = Color.RED;

    /**
     * The media scanner: Robolectric's only records the paths; this one answers with the file's
     * uri, from a thread of its own as the real one does.
     */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context c, String[] paths, String[] types,
                MediaScannerConnection.OnScanCompletedListener l) throws InterruptedException {
            // Without a listener nothing waits for an answer, so none is sent.
            if (l == null) return;
            // The answer comes on a new thread, like the real scanner's. join makes sure it has
            // run before scanFile returns, so the caller can idle the main looper right after.
            Thread answer = new Thread(() -> l.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0]))));
            answer.start();
            answer.join();
        }
    }

    ActivityController<PaintPlayActivity> controller;
    PaintPlayActivity act;
    DoodleCanvasView canvas;

    @Before
    public void setUp() {
        controller = open();
        act = controller.get();
        canvas = canvasOf(act);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        idle();
    }

    // ---- helpers, shared with DialogRulesTest ----

    static ActivityController<PaintPlayActivity> open() {
        // AppState's static fields can outlive a test, so the ones the screen reads at start are
        // put in a known state first.
        AppState.maskFilter = null;
        AppState.brushType = "NORMAL";
        AppState.picturePath = null;
        AppState.exportFlag = false;
        AppState.loggedIn = false;
        AppState.saveTrigger = null;
        ActivityController<PaintPlayActivity> c = Robolectric.buildActivity(PaintPlayActivity.class).setup();
        // onCreate's StampDialogTask shows the stamp dialog from the background and dismisses it after
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return c;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitUntil(BooleanSupplier done) {
        // Polls up to 500 times, 20 ms apart, about 10 s in all. It idles the main looper each
        // time so that results posted by background tasks get handled.
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.getAsBoolean()) {
                // One more idle lets whatever the met condition triggered also run.
                idle();
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    static DoodleCanvasView canvasOf(FragmentActivity a) {
        // Relies on the layout: content's first child is a frame whose second child is the canvas.
        ViewGroup frame = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        return (DoodleCanvasView) frame.getChildAt(1);
    }

    static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Recycled after dispatch because obtain takes events from a shared pool.
        e.recycle();
    }

    /** A horizontal stroke from (x0, y) to (x1, y) in 10 px moves. */
    static void stroke(View v, float x0, float x1, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y);
        // From 50 to 200 this sends 15 moves, the last at exactly 200, then UP at 200.
        for (float x = x0 + 10; x <= x1; x += 10) {
            touch(v, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(v, MotionEvent.ACTION_UP, x1, y);
        idle();
    }

    /** Draws the view as the screen would and returns the pixel at (x, y). */
    static int pixel(View v, int x, int y) {
        // A fresh bitmap the size of the view, so the pixel reflects everything the view draws.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    /** Each channel within 24 (JPEG and filters move colours a little). */
    static void assertNear(int expected, int actual) {
        // Shifts 0, 8, 16 and 24 pick blue, green, red and alpha in turn, and each must be within
        // 24.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xff, (actual >> shift) & 0xff, 24);
        }
    }

    static Dialog dialog(FragmentActivity a, String tag) {
        // Idling first commits pending fragment transactions. An unknown tag gives null, and
        // getDialog on it throws NullPointerException.
        idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Idling after the click runs what it posted, such as a dialog being shown.
        idle();
    }

    static void click(FragmentActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Picks the colour at the given angle on the picker's hue ring, then taps the centre circle. */
    static void pickHue(double degrees, float brightnessX) {
        // The picker's view is the first child of the latest dialog's content.
        View wheel = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        int w = wheel.getMeasuredWidth();
        int h = wheel.getMeasuredHeight();
        float cx = w / 2;
        float cy = h / 2 - 50;
        // The ring's centre sits 50 px above the view's. w / 2 is integer division, so for w =
        // 400, cx = 200 and r = 200 × 0.7 − 25 = 115.
        float r = w / 2 * 0.7f - 25;
        double a = Math.toRadians(degrees);
        // Angles run clockwise from the right, since screen y grows downward.
        tap(wheel, cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)));
        if (!Float.isNaN(brightnessX)) {
            // the strip spans the ring's outer diameter, 15 px below its outer edge plus half the miter
            tap(wheel, cx + brightnessX * (r + 25), cy + r + 25 + 2 + 15 + 25);
        }
        // The centre tap is what sets the colour, which callers read afterwards.
        tap(wheel, cx, cy);
    }

    /** DOWN, a frame, UP. */
    static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        // pixel() draws one frame between DOWN and UP, and its result is discarded.
        pixel(v, 0, 0);
        touch(v, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    // ---- tests ----

    @Test
    public void strokeDrawsAndUndoRedo() {
        // The blank canvas is white, and the default pen is opaque red.
        assertEquals(Color.WHITE, pixel(canvas, 100, 200));
        stroke(canvas, 50, 200, 200);
        assertEquals(RED, pixel(canvas, 100, 200));
        click(act, R.id.undo_button);
        assertEquals(Color.WHITE, pixel(canvas, 100, 200));
        click(act, R.id.redo_button);
        assertEquals(RED, pixel(canvas, 100, 200));

        // a tap leaves a dot
        touch(canvas, MotionEvent.ACTION_DOWN, 100, 300);
        touch(canvas, MotionEvent.ACTION_UP, 100, 300);
        idle();
        // A DOWN and UP with no move still leaves a dot.
        assertEquals(RED, pixel(canvas, 100, 300));
        // undo, a new stroke, redo: nothing is left to redo, and the new stroke stays
        click(act, R.id.undo_button);
        assertEquals(Color.WHITE, pixel(canvas, 100, 300));
        stroke(canvas, 50, 200, 400);
        click(act, R.id.redo_button);
        assertEquals(RED, pixel(canvas, 100, 400));
        assertEquals(Color.WHITE, pixel(canvas, 100, 300));
    }

    @Test
    public void penDialogAppliesAndReopensAtValues() {
        click(act, R.id.pen_button);
        Dialog d = dialog(act, "pen_dialog");
        ((SeekBar) d.findViewById(R.id.thickness_seekbar)).setProgress(40);
        ((SeekBar) d.findViewById(R.id.opacity_seekbar)).setProgress(128);
        // pen_radio2 is EMBOSS. The bars need no release here, as 40 and 128 are above every
        // floor.
        click(d, R.id.pen_radio2);
        click(d, R.id.pen_status_ok);
        assertEquals(40, AppState.penThickness);
        assertEquals(128, AppState.opacity);
        assertEquals("EMBOSS", AppState.brushType);
        assertTrue(AppState.maskFilter instanceof EmbossMaskFilter);
        stroke(canvas, 50, 200, 200);
        // half-opaque red over white at the centre; 16 px off the line is still inside a 40 px
        // stroke, shaded by the emboss (a plain stroke would be the same pink there)
        assertEquals(127, Color.green(pixel(canvas, 100, 200)), 20);
        assertTrue(Color.red(pixel(canvas, 100, 216)) < 230);

        click(act, R.id.pen_button);
        d = dialog(act, "pen_dialog");
        // Reopening reads the values back from AppState into the bars and the radio buttons.
        assertEquals(40, ((SeekBar) d.findViewById(R.id.thickness_seekbar)).getProgress());
        assertEquals(128, ((SeekBar) d.findViewById(R.id.opacity_seekbar)).getProgress());
        assertTrue(((RadioButton) d.findViewById(R.id.pen_radio2)).isChecked());
    }

    @Test
    public void eraserClearsStrokeAndDialogSetsWidth() {
        stroke(canvas, 50, 200, 200);
        click(act, R.id.eraser_button);
        assertEquals("ERASER", AppState.toolMode);
        // Erasing from 80 to 120 across the red stroke clears x 100 but leaves x 150.
        stroke(canvas, 80, 120, 200);
        assertEquals(Color.WHITE, pixel(canvas, 100, 200));
        assertEquals(RED, pixel(canvas, 150, 200));

        // The eraser is now the tool, so the second tap opens its dialog.
        click(act, R.id.eraser_button);
        Dialog d = dialog(act, "eraser_dialog");
        ((SeekBar) d.findViewById(R.id.thickness_er_seekbar)).setProgress(45);
        click(d, R.id.ok_button);
        assertEquals(45, AppState.eraserThickness);
    }

    @Test
    public void pickedColoursDrawAndFill() {
        click(act, R.id.color_button);
        pickHue(120, Float.NaN); // a third of the way round: blue
        stroke(canvas, 50, 200, 200);
        assertEquals(Color.BLUE, pixel(canvas, 100, 200));
        // The paint button fills the canvas with the picked colour, and the blue stroke stays on
        // top.
        click(act, R.id.paint_button);
        pickHue(240, Float.NaN); // two thirds: green
        assertEquals(Color.GREEN, pixel(canvas, 100, 300));
        assertEquals(Color.BLUE, pixel(canvas, 100, 200));
    }

    @Test
    public void pickedStampIsPlacedAtTap() {
        click(act, R.id.stamp_button);
        Dialog d = dialog(act, "stamp_dialog");
        ViewPager pager = (ViewPager) d.findViewById(R.id.view_pager);
        // Three pages, the first holding 26 stamps.
        assertEquals(3, pager.getAdapter().getCount());
        GridView grid = (GridView) pager.getChildAt(0).findViewById(R.id.stamp_grid_view);
        assertEquals(26, grid.getAdapter().getCount());
        // Item 1 is the second stamp, drawn from stamp_type1_2.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        idle();
        assertEquals("STAMP", AppState.toolMode);
        // The stamp button shows its hover image, and the pen button goes back to its normal one.
        assertEquals(R.drawable.menu_stamp_hover, shadowOf(act.findViewById(R.id.stamp_button).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.menu_pen, shadowOf(act.findViewById(R.id.pen_button).getBackground()).getCreatedFromResId());

        touch(canvas, MotionEvent.ACTION_DOWN, 160, 300);
        touch(canvas, MotionEvent.ACTION_UP, 160, 300);
        idle();
        Bitmap stamp = BitmapFactory.decodeResource(act.getResources(), R.drawable.stamp_type1_2);
        // The canvas pixel at the tap equals the stamp image's pixel at (32, 32), which ties the
        // tap point to that spot in the stamp.
        assertEquals(stamp.getPixel(32, 32), pixel(canvas, 160, 300));
        assertEquals(Color.WHITE, pixel(canvas, 100, 200));
    }

    @Test
    public void deleteOkClearsCanvas() {
        stroke(canvas, 50, 200, 200);
        click(act, R.id.delete_button);
        // The delete confirmation is tagged dialog, and its OK clears the drawing back to white.
        click(dialog(act, "dialog"), R.id.default_ok);
        assertEquals(Color.WHITE, pixel(canvas, 100, 200));
    }

    @Test
    public void saveWritesJpegAndOverwriteRewritesIt() {
        // Saving writes under external storage, which must be mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "DoodleMaker");
        stroke(canvas, 50, 200, 200);
        click(act, R.id.folder_button);
        click(dialog(act, "save_dialog"), R.id.save_button);
        // Saving runs off the main thread, and checked_dialog shows once the file is written.
        waitUntil(() -> act.getSupportFragmentManager().findFragmentByTag("checked_dialog") != null);
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg"));
        // JPEG shifts colours slightly, hence assertNear.
        assertNear(RED, BitmapFactory.decodeFile(files[0].getPath()).getPixel(100, 200));
        Dialog d = dialog(act, "checked_dialog");
        assertEquals(dir.getPath(), ((TextView) d.findViewById(R.id.path)).getText().toString());
        assertEquals(files[0].getName(), ((TextView) d.findViewById(R.id.name)).getText().toString());
        click(d, R.id.default_ok);

        // a new name would carry a later time stamp
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        stroke(canvas, 50, 200, 300);
        click(act, R.id.folder_button);
        click(dialog(act, "save_dialog"), R.id.overwrite_button);
        waitUntil(() -> act.getSupportFragmentManager().findFragmentByTag("checked_dialog") != null);
        // There is still one file, and it now holds the second stroke, so overwrite reused the
        // path saved above.
        assertEquals(1, dir.listFiles().length);
        assertNear(RED, BitmapFactory.decodeFile(files[0].getPath()).getPixel(100, 300));
    }

    @Test
    @Config(shadows = Scanner.class)
    public void shareSendsSavedPicture() {
        // Set directly, as if the picture had been saved. Share sends this path's uri, answered by
        // the Scanner shadow.
        AppState.picturePath = "/sdcard/DoodleMaker/IMG_1.jpg";
        click(act, R.id.share_button);
        Intent sent = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/jpeg", sent.getType());
        assertEquals(Uri.fromFile(new File(AppState.picturePath)), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // no app takes the picture: the alert toast
        shadowOf(act.getApplication()).checkActivities(true);
        click(act, R.id.share_button);
        assertEquals(AppState.openExAppAlert, ShadowToast.getTextOfLatestToast());
    }

    /** Saves through the save dialog and sees the failure's toast, and no saved dialog. */
    static void saveFails(FragmentActivity a, String toast) {
        // Reset so that an earlier toast can't satisfy the wait.
        ShadowToast.reset();
        click(a, R.id.folder_button);
        click(dialog(a, "save_dialog"), R.id.save_button);
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // A failed save must not show the saved dialog.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("checked_dialog"));
    }

    @Test
    public void failedSaveToastsAndShowsNoSavedDialog() throws IOException {
        stroke(canvas, 50, 200, 200);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Unmounted storage fails with its own message.
        saveFails(act, "Can't mount SDCARD");
        // a file where the DoodleMaker folder should be
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        // A plain file named DoodleMaker stops the folder being made, which gives the generic
        // message.
        new File(Environment.getExternalStorageDirectory(), "DoodleMaker").createNewFile();
        saveFails(act, "ERROR");
    }

    @Test
    public void cancelledStampTaskEndsQuietly() {
        StampDialogTask task = new StampDialogTask(act, act.getSupportFragmentManager(), canvas, 1);
        // Cancelled before it runs, the AsyncTask calls onCancelled instead of onPostExecute. The
        // task only has to reach FINISHED without throwing.
        task.cancel(false);
        task.execute();
        waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void returnAndBackConfirmGoToMainMenu() {
        click(act, R.id.return_button);
        click(dialog(act, "dialog"), R.id.default_ok);
        // Return's OK starts the menu and finishes the screen.
        assertEquals(MainMenuActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
        act.onBackPressed();
        // Back asks through its own dialog, tagged backKey_daialog, and its OK also starts the
        // menu.
        click(dialog(act, "backKey_daialog"), R.id.default_ok);
        assertEquals(MainMenuActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
