/*
 * Drives MainMenuActivity under Robolectric. Each button must start its screen once, after an 800
 * ms delay, and the back key must move the task back instead of finishing. A picture from the
 * gallery or the camera must be decoded at half size, turned upright, stored in AppState, and open
 * PictureDrawActivity. A local content provider plays the gallery, serving a JPEG the test writes.
 * A failed pick or a missing camera file must show AppState.errorMessage as a toast and start
 * nothing.
 */
package com.galnono.app.doodlemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

    /** Stands in for the gallery: answers the DATA query and opens the picked image. */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself. Each test sets it before
         * registering the provider.
         */
        static File image;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the uri or projection, the cursor has one row holding the file path in the
            // DATA column, which the menu stores as picturePath.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA});
            cursor.addRow(new Object[] {image.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Read-only is enough for decoding. The uri is ignored, so any id under this authority
            // gives the same file.
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private ActivityController<MainMenuActivity> controller;
    private MainMenuActivity menu;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // These static fields survive between tests, and failedPickShowsToastAndStays needs
        // sourceBitmap to start null.
        AppState.sourceBitmap = null;
        AppState.picturePath = null;
        controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        menu = controller.get();
    }

    /**
     * Taps a menu button twice and returns what it started: nothing before 800 ms, then one
     * intent (the second tap during the delay is ignored).
     */
    private Intent tap(int buttonId) {
        View button = menu.findViewById(buttonId);
        // on screen, not pushed off it by the banner
        assertTrue(button.getHeight() > 0 && button.getBottom() <= menu.getWindow().getDecorView().getHeight());
        button.performClick();
        button.performClick();
        // Idling 799 ms and then 1 ms pins the delay to exactly 800 ms. Nothing may start before
        // it, and something must start at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(799));
        assertNull(shadowOf(menu).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertNotNull(started);
        // The second click, made during the delay, must not have queued another start.
        assertNull(shadowOf(menu).getNextStartedActivity());
        return started;
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static File writeJpeg(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The pixels don't matter, only the size that the menu decodes and turns.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void buttonsOpenTheirScreensAfterFlickerDelayOnce() {
        assertOpens(SettingActivity.class, tap(R.id.settingButton));

        // Each further tap follows a pause and resume, as if returning from the screen the last
        // tap opened.
        controller.pause().resume();
        Intent pick = tap(R.id.pictureButton);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        controller.pause().resume();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, tap(R.id.cameraButton).getAction());
    }

    private static boolean hasBanner(Activity activity) {
        ViewGroup ads = activity.findViewById(R.id.adLayout);
        // The banner counts only if the ad layout's first child is an AdView.
        return ads.getChildCount() > 0 && ads.getChildAt(0) instanceof AdView;
    }

    @Test
    public void backSendsTaskBackAlsoInJapan() {
        Locale before = Locale.getDefault();
        try {
            // Locale.setDefault is JVM-wide, so the finally block restores it for the other tests.
            Locale.setDefault(Locale.JAPAN);
            MainMenuActivity japanMenu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
            // Both DOWN and UP are sent, as a real key press delivers them.
            japanMenu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            japanMenu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(shadowOf(japanMenu).isTaskMovedToBack());
            // the menu is kept, not finished into a new splash
            assertFalse(japanMenu.isFinishing());
            // Japan takes the other ad SDK, not the banner
            assertFalse(hasBanner(japanMenu));
        } finally {
            Locale.setDefault(before);
        }
        // The menu built in setUp under the default locale kept its task and shows the banner.
        assertFalse(shadowOf(menu).isTaskMovedToBack());
        assertTrue(hasBanner(menu));
    }

    @Test
    public void recreatedMenuOpensNoSplash() {
        // Recreating must not start the splash again; getNextStartedActivity would hold it if it
        // did.
        controller.recreate();
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void startOpensPaintScreen() {
        Intent intent = tap(R.id.startButton);
        assertOpens(PaintPlayActivity.class, intent);
        // The paint screen is built from the tapped intent, so it receives whatever extras the
        // menu put there.
        Activity paint = Robolectric.buildActivity(PaintPlayActivity.class, intent).setup().get();
        // Runs whatever onCreate posted to the main looper before checking that the screen didn't
        // finish itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(paint.isFinishing());
        assertNotNull(paint.findViewById(R.id.pen_button));
    }

    @Test
    public void pickedLandscapeImageOpensPhotoScreenUpright() throws IOException {
        GalleryProvider.image = writeJpeg(new File(menu.getCacheDir(), "wide.jpg"), 200, 100);
        // Registered under the authority of the picked uri below, so the menu's query and open
        // reach GalleryProvider.
        Robolectric.setupContentProvider(GalleryProvider.class, "menutest.gallery");
        Intent pick = tap(R.id.pictureButton);
        Uri picked = Uri.parse("content://menutest.gallery/images/1");
        // Delivers the gallery's answer to the menu's pick request, as onActivityResult would.
        shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        assertOpens(PictureDrawActivity.class, shadowOf(menu).getNextStartedActivity());
        assertEquals(GalleryProvider.image.getPath(), AppState.picturePath);
        // decoded at half size (100x50), then turned upright
        assertEquals(50, AppState.sourceBitmap.getWidth());
        assertEquals(100, AppState.sourceBitmap.getHeight());
    }

    @Test
    public void failedPickShowsToastAndStays() {
        // A null result and a uri that no provider answers are both treated as a failed read.
        Intent[] results = {null, new Intent().setData(Uri.parse("content://menutest.nowhere/1"))};
        for (Intent result : results) {
            controller.pause().resume();
            Intent pick = tap(R.id.pictureButton);
            ShadowToast.reset();
            shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, result);
            assertNotNull(ShadowToast.getTextOfLatestToast());
            assertEquals(AppState.errorMessage, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(menu).getNextStartedActivity());
            // sourceBitmap stays null, so no half-loaded picture is left behind.
            assertNull(AppState.sourceBitmap);
        }
    }

    @Test
    public void cameraPictureOpensPhotoScreen() throws IOException {
        Intent capture = tap(R.id.cameraButton);
        // The menu hands the camera a file uri to write into, and records its path as picturePath
        // before the camera returns.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(output.getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DoodleMaker"), photo.getParentFile());
        assertEquals(photo.getPath(), AppState.picturePath);

        // an upright picture stays as it is, at half size
        writeJpeg(photo, 120, 160);
        // There is no data intent: the camera writes to the path it was given, so the result
        // carries nothing.
        shadowOf(menu).receiveResult(capture, Activity.RESULT_OK, null);
        assertOpens(PictureDrawActivity.class, shadowOf(menu).getNextStartedActivity());
        // 120x160 is already portrait, so only halving applies, giving 60x80.
        assertEquals(60, AppState.sourceBitmap.getWidth());
        assertEquals(80, AppState.sourceBitmap.getHeight());
    }

    @Test
    public void cameraWithoutFileToastsAndRecreatedMenuKeepsThePhoto() throws IOException {
        Intent capture = tap(R.id.cameraButton);
        ShadowToast.reset();
        // No file was written, so decoding fails and the error toast shows.
        shadowOf(menu).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(AppState.errorMessage, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());

        // the menu is recreated while the camera app is open
        controller.pause().resume();
        capture = tap(R.id.cameraButton);
        // The menu is recreated between handing out the path and the camera's answer, and the new
        // instance must still open the photo.
        controller.recreate();
        menu = controller.get();
        // The file is written only now, at the path from the first instance's intent.
        writeJpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 120, 160);
        shadowOf(menu).receiveResult(capture, Activity.RESULT_OK, null);
        assertOpens(PictureDrawActivity.class, shadowOf(menu).getNextStartedActivity());
    }
}
