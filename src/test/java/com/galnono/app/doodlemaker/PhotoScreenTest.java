/*
 * Robolectric tests drive PictureDrawActivity with a 200 x 100 photo built in memory and check it
 * through the rendered pixels of its DrawView. The photo is scaled to the display width and
 * centred, and the tests cover the drawing tools, stamps, picture modes, saving, sharing and the
 * alert shown when there is no photo. reset() seeds the static AppState fields before each test.
 * start() builds the activity, waits for its background dialog work and measures the geometry in
 * width, top and height that the pixel checks depend on. The input helpers idle the main looper
 * after each action, so posted work has run before any assertion reads state. waitUntil, saveFails
 * and Scanner come from PaintScreenTest.
 */
package com.galnono.app.doodlemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.galnono.app.doodlemaker.canvas.DrawView;
import com.galnono.app.doodlemaker.dialogs.StampPagerDialog;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics mode makes Canvas drawing produce real pixels, which every getPixel check below
 * relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoScreenTest {
    // the test photo: left half teal, right half grey, 200 x 100
    static final int TEAL = Color.rgb(40, 160, 200), GREY = Color.rgb(128, 128, 128);

    PictureDrawActivity activity;
    DrawView view;
    /**
     * height is width / 2 because the 200 x 100 photo has a 2:1 aspect and is scaled to the full
     * display width.
     */
    int width, top, height; // the display's width, the photo's first row and scaled height

    @Before
    public void reset() {
        // The whole bitmap is filled grey first, then the clip limits the teal fill to columns 0
        // to 99, which leaves the left half teal.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(GREY);
        Canvas c = new Canvas(photo);
        c.clipRect(0, 0, 100, 100);
        c.drawColor(TEAL);
        // The activity reads its photo from this static field, and a test that sets it to null
        // gets the termination alert.
        AppState.sourceBitmap = photo;
        // AppState fields are static and keep whatever an earlier test left in them, so every flag
        // is cleared before each test.
        AppState.dialogShowing = AppState.isSaved = AppState.isPictureApplied = false;
        AppState.stampDialogOpen = AppState.exportFlag = AppState.redrawHistory = false;
        AppState.pictureChoice = 0;
        AppState.toolMode = AppState.picturePath = AppState.saveTrigger = null;
        // Storage starts out mounted so that saves succeed; the failure test unmounts it on
        // purpose.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    void start() {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // once this returns.
        activity = Robolectric.buildActivity(PictureDrawActivity.class).setup().get();
        // StampDialogTask shows the stamp dialog from its background thread, then dismisses it
        // (a screen without a photo stops before it)
        PaintScreenTest.waitUntil(() -> AppState.sourceBitmap == null || AppState.stampDialogOpen && !StampPagerDialog.getInstance().isAdded());
        // The DrawView is looked for as the first child of the layout's root inside the content
        // frame.
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (frame.getChildAt(0) instanceof DrawView) view = (DrawView) frame.getChildAt(0); // none without a photo
        width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int screen = activity.getWindowManager().getDefaultDisplay().getHeight();
        int icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.menu_pen).getHeight();
        height = width / 2;
        // The photo is expected centred in the screen height minus the strip's icon height; e.g.
        // screen 800, icon 100 and width 320 give height 160 and top = 350 - 80 = 270.
        top = (screen - icon) / 2 - height / 2;
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs anything the click posted to the main looper, such as fragment transactions,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Dialog shown(String tag) {
        // This finds the DialogFragment by its tag, and it throws if no fragment with that tag is
        // added.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    void press(String tag, int button) {
        shown(tag).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // a finger from x0 to x1 along row y; the path reaches about three quarters of the way
    void swipe(float x0, float x1, float y) {
        // All four events share one down time and get event times t to t+3, so they form a single
        // gesture.
        long t = SystemClock.uptimeMillis();
        // swipe(10, 150, y) sends x = 10, 80, 150, 150: a down, two moves and an up at the last
        // point.
        float[] xs = {x0, (x0 + x1) / 2, x1, x1};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], xs[i], y, 0));
    }

    // picks a mode in the picture dialog, presses OK and waits for PictureApplyTask's spinner to go
    void applyMode(int which) {
        click(R.id.picture_button);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d.getListView()).performItemClick(which);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog spinner = ShadowDialog.getLatestDialog();
        // This confirms the newest dialog is the spinner and not the picture dialog, so the wait
        // below watches the right one.
        assertTrue(spinner instanceof ProgressDialog);
        // The mode is applied off the main thread, so the test polls until the spinner is hidden.
        PaintScreenTest.waitUntil(() -> !spinner.isShowing());
    }

    // presses a button of the save dialog and waits for ExportTask to open the saved dialog
    void save(int button) {
        press("save_dialog", button);
        // The export finishes on another thread, and the checked_dialog fragment is only added
        // once it is done.
        PaintScreenTest.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("checked_dialog") != null);
    }

    Bitmap shot() {
        // The bitmap has the view's own size, so pixel coordinates match the view's coordinate
        // space.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    /**
     * Each ARGB channel is compared separately, alpha included. With tolerance 2, teal read as
     * (41, 158, 200) passes, but (43, 160, 200) fails on red.
     */
    static void assertColor(int expected, int actual, int tolerance) {
        int[] e = {Color.alpha(expected), Color.red(expected), Color.green(expected), Color.blue(expected)};
        int[] a = {Color.alpha(actual), Color.red(actual), Color.green(actual), Color.blue(actual)};
        for (int i = 0; i < 4; i++)
            assertTrue(String.format("expected #%08x, was #%08x", expected, actual),
                    Math.abs(e[i] - a[i]) <= tolerance);
    }

    @Test
    public void photoIsDrawnAtDisplayWidthBetweenBlackBorders() {
        start();
        assertEquals(width, view.getBitmap().getWidth());
        assertEquals(height, view.getBitmap().getHeight());
        Bitmap s = shot();
        int x = width / 4;
        // The rows just outside the photo must be exactly black. The rows checked inside stay one
        // or two away from the edges, where scaling may blend colours.
        assertColor(Color.BLACK, s.getPixel(x, top - 1), 0);
        assertColor(TEAL, s.getPixel(x, top + 1), 2);
        assertColor(TEAL, s.getPixel(x, top + height / 2), 2);
        // width - 3 lies near the right edge, in the grey half, while width / 4 lies in the teal
        // half.
        assertColor(GREY, s.getPixel(width - 3, top + height / 2), 2);
        assertColor(TEAL, s.getPixel(x, top + height - 2), 2);
        assertColor(Color.BLACK, s.getPixel(x, top + height + 1), 0);
    }

    // the strip's text buttons sit over the black border: opaque light, dark words, darker pressed
    @Test
    public void stripWordsAreDarkOnLightAndPressShows() {
        start();
        View screen = activity.getWindow().getDecorView(), button = activity.findViewById(R.id.color_button);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        int light = 0, dark = 0;
        for (boolean pressed : new boolean[] {false, true}) {
            button.setPressed(pressed);
            Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(b));
            // The pixel 3 px inside the button's corner stands for its background, and the middle
            // row's darkest red value stands for its text.
            int back = b.getPixel(at[0] + 3, at[1] + 3), darkest = 255;
            for (int x = at[0]; x < at[0] + button.getWidth(); x++)
                darkest = Math.min(darkest, Color.red(b.getPixel(x, at[1] + button.getHeight() / 2)));
            if (pressed) dark = Color.red(back); else light = Color.red(back);
            assertEquals(255, Color.alpha(back));
            assertTrue(darkest < 80);
        }
        // Pressing must darken the background by more than 40 in the red channel compared with the
        // light unpressed state.
        assertTrue(light > 200 && dark < light - 40);
    }

    @Test
    public void penEraserUndoRedoAndDeleteActOnTheDrawingOverThePhoto() {
        start();
        int y = top + height / 2;
        // The default tool draws red, and x = 60 falls inside the stroke drawn from x = 10.
        swipe(10, 150, y);
        assertColor(Color.RED, shot().getPixel(60, y), 2);
        click(R.id.eraser_button);
        swipe(10, 150, y);
        // The eraser removes the red stroke but leaves the photo below it intact.
        assertColor(TEAL, shot().getPixel(60, y), 2);
        click(R.id.undo_button);
        assertColor(Color.RED, shot().getPixel(60, y), 2);
        click(R.id.redo_button);
        assertColor(TEAL, shot().getPixel(60, y), 2);
        click(R.id.undo_button);
        assertColor(Color.RED, shot().getPixel(60, y), 2);
        // a tap leaves a dot; after an undo and a new stroke, redo leaves the new stroke
        click(R.id.pen_button);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, y, 0));
        assertColor(Color.RED, shot().getPixel(200, y), 2);
        // Undoing the tap removes only the dot, so the photo's grey shows again at x = 200.
        click(R.id.undo_button);
        assertColor(GREY, shot().getPixel(200, y), 2);
        swipe(10, 150, y + 20);
        // The new stroke clears the redo history, so this redo does not bring back the undone dot
        // at x = 200.
        click(R.id.redo_button);
        assertColor(Color.RED, shot().getPixel(60, y + 20), 2);
        assertColor(GREY, shot().getPixel(200, y), 2);
        click(R.id.delete_button);
        // Delete asks for confirmation first, and its OK clears the drawing while the photo and
        // the black border stay.
        press("dialog", R.id.default_ok);
        Bitmap s = shot();
        assertColor(TEAL, s.getPixel(60, y), 2);
        assertColor(Color.BLACK, s.getPixel(60, top - 1), 0);
    }

    @Test
    public void pickedStampIsPlacedWhereTapped() {
        start();
        click(R.id.stamp_button);
        GridView grid = (GridView) shown("stamp_dialog").findViewById(R.id.stamp_grid_view);
        // The first grid item selects stamp_type1_1 and switches the tool to STAMP.
        shadowOf(grid).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("STAMP", AppState.toolMode);
        assertEquals(R.drawable.stamp_type1_1, AppState.stampResId);
        Bitmap stamp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.stamp_type1_1);
        int y = top + height / 2;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, y, 0));
        click(R.id.pen_button); // the stamp stays once the tool changes
        // The centre pixel of the stamp image shows at the tap point, so the stamp is centred on
        // where the finger touched.
        assertColor(stamp.getPixel(stamp.getWidth() / 2, stamp.getHeight() / 2), shot().getPixel(60, y), 2);
    }

    @Test
    public void pictureModesAreListedInOrderAndRecolourThePhoto() {
        start();
        click(R.id.picture_button);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        int[] names = {R.string.photoModeOriginal, R.string.photoModeSepia, R.string.photoModeRetro,
                R.string.photoModeMonochrome, R.string.photoModeReverse};
        // The dialog must list exactly five modes, in this order, with the names taken from the
        // string resources.
        assertEquals(names.length, d.getListView().getCount());
        for (int i = 0; i < names.length; i++)
            assertEquals(activity.getString(names[i]), d.getListView().getAdapter().getItem(i).toString());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // tx and gx are the centres of the teal and grey halves on the middle row of the photo.
        int y = top + height / 2, tx = width / 4, gx = width * 3 / 4;

        applyMode(1); // sepia: the grey turns warm brown
        int g = shot().getPixel(gx, y);
        assertTrue(Color.red(g) > Color.green(g) + 10 && Color.green(g) > Color.blue(g) + 10);
        applyMode(3); // monochrome
        int t = shot().getPixel(tx, y);
        assertColor(Color.rgb(Color.green(t), Color.green(t), Color.green(t)), t, 1);
        // Equal channels show the teal became grey. A green value away from 160 shows the result
        // is not just teal's green copied into every channel.
        assertTrue(Math.abs(Color.green(t) - 160) > 10);
        applyMode(4); // reverse
        // The reverse result matches TEAL's inverse exactly within 2, so each mode is applied to
        // the original photo and not stacked on the previous mode.
        assertColor(Color.rgb(215, 95, 55), shot().getPixel(tx, y), 2);
        applyMode(2); // retro: the teal fades, the grey turns warm
        Bitmap s = shot();
        t = s.getPixel(tx, y);
        g = s.getPixel(gx, y);
        // Teal starts with blue 160 above red, and retro must leave blue still above red but by
        // less than 80.
        assertTrue(Color.blue(t) - Color.red(t) > 0 && Color.blue(t) - Color.red(t) < 80);
        assertTrue(Color.red(g) > Color.blue(g) + 20);
        applyMode(0);
        assertColor(TEAL, shot().getPixel(tx, y), 2);
        assertColor(GREY, shot().getPixel(gx, y), 2);
        // The flag stays set even after going back to the original mode.
        assertTrue(AppState.isPictureApplied);
    }

    @Test
    public void saveWritesThePhotoAsJpegAndOverwriteRewritesIt() throws IOException {
        start();
        click(R.id.folder_button);
        save(R.id.save_button);
        File file = new File(AppState.picturePath);
        // Saves go to a DoodleMaker folder directly under the external storage root.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DoodleMaker"), file.getParentFile());
        assertTrue(AppState.isSaved);
        Bitmap jpeg = BitmapFactory.decodeFile(file.getPath());
        // The JPEG has the photo's scaled size and not the view's, so the black border is cropped
        // away.
        assertEquals(width, jpeg.getWidth());
        assertEquals(height, jpeg.getHeight());
        // Tolerance 8 allows for JPEG loss. Rows 2 and height - 3 show that the crop starts and
        // ends on photo rows.
        assertColor(TEAL, jpeg.getPixel(width / 4, 2), 8);
        assertColor(TEAL, jpeg.getPixel(width / 4, height - 3), 8);
        assertColor(GREY, jpeg.getPixel(width * 3 / 4, height / 2), 8);
        press("checked_dialog", R.id.default_ok);
        // After a plain save, closing the saved dialog starts no other activity, unlike the share
        // path.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the overwrite writes the file at picturePath again, now with a stroke on it
        swipe(10, 150, top + height / 2);
        click(R.id.folder_button);
        save(R.id.overwrite_button);
        assertTrue(AppState.exportFlag);
        assertEquals(file.getPath(), AppState.picturePath);
        // Only one file is in the folder, so the overwrite reused the same file instead of adding
        // a new one.
        assertEquals(1, file.getParentFile().list().length);
        // The wider tolerance of 24 allows for JPEG blur on a thin red stroke.
        assertColor(Color.RED, BitmapFactory.decodeFile(file.getPath()).getPixel(60, height / 2), 24);
        press("checked_dialog", R.id.default_ok);
    }

    @Test
    public void saveOfAViewEndingInsideThePhotoKeepsTheRowsShown() {
        start();
        // Shrinking the view so it ends halfway down the photo leaves only the photo's upper half
        // shown.
        view.getLayoutParams().height = top + height / 2;
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.folder_button);
        save(R.id.save_button);
        Bitmap jpeg = BitmapFactory.decodeFile(AppState.picturePath);
        assertEquals(width, jpeg.getWidth());
        // Only the rows visible in the view are written to the file, which gives height / 2 rows.
        assertEquals(height / 2, jpeg.getHeight());
        press("checked_dialog", R.id.default_ok);
    }

    @Test
    public void failedSaveToastsAndShowsNoSavedDialog() throws IOException {
        start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted, saving must fail with this toast.
        PaintScreenTest.saveFails(activity, "Can't mount SDCARD");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        // A plain file named DoodleMaker takes the folder's name and path, which makes the save
        // fail with the ERROR toast; mkdirs first creates the storage root it sits in.
        new File(Environment.getExternalStorageDirectory(), "DoodleMaker").createNewFile();
        PaintScreenTest.saveFails(activity, "ERROR");
    }

    @Test
    @Config(shadows = PaintScreenTest.Scanner.class)
    public void shareSendsThePhotoOrAfterAModeSavesItFirst() throws IOException {
        start();
        // no mode applied: the picture at picturePath is shared straight away
        AppState.picturePath = "/sdcard/DCIM/photo.jpg";
        click(R.id.share_button);
        assertFalse(AppState.dialogShowing);
        assertEquals(Uri.fromFile(new File(AppState.picturePath)), sent().getParcelableExtra(Intent.EXTRA_STREAM));
        // no app takes it: the alert toast
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.id.share_button);
        assertEquals(AppState.openExAppAlert, ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getApplication()).checkActivities(false);

        applyMode(1);
        click(R.id.share_button);
        // After a mode is applied, sharing opens the save dialog first and records that the share
        // button asked for it.
        assertEquals("SHARE_BUTTON", AppState.saveTrigger);
        save(R.id.save_button);
        // The share intent is held back until the saved dialog is closed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        press("checked_dialog", R.id.default_ok);
        assertTrue(AppState.picturePath.contains("/DoodleMaker/"));
        assertEquals(Uri.fromFile(new File(AppState.picturePath)), sent().getParcelableExtra(Intent.EXTRA_STREAM));
        int g = BitmapFactory.decodeFile(AppState.picturePath).getPixel(width * 3 / 4, height / 2);
        assertTrue(Color.red(g) > Color.blue(g) + 30); // saved in sepia
    }

    Intent sent() {
        // getNextStartedActivity removes the intent it returns, so each call checks a different
        // start.
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(activity.getString(R.string.twitterShareMessage), send.getStringExtra(Intent.EXTRA_TEXT));
        return send;
    }

    @Test
    public void missingPhotoShowsTerminationAlertLeadingToMainMenu() {
        AppState.sourceBitmap = null;
        // With no photo, start() returns without waiting, and no DrawView is found.
        start();
        String message = activity.getString(R.string.termination);
        assertEquals(message, AppState.errorMessage);
        AlertDialog alert = null;
        // The termination alert is found by its message among all dialogs shown so far. If none
        // matches, alert stays null and the test fails when it reaches onBackPressed.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && message.equals(shadowOf((AlertDialog) d).getMessage().toString()))
                alert = (AlertDialog) d;
        // no tools behind the alert, which back does not close; its OK leaves the screen
        assertNull(activity.findViewById(R.id.pen_button));
        alert.onBackPressed();
        assertTrue(alert.isShowing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
