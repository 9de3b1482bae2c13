/*
 * Tests the full-image screen reached by tapping a detail screen's picture. The tap saves the
 * picture in the photos folder and opens the picture at full size. On that screen, taps hide and
 * show the toolbar. Its menu sets the wallpaper, reports the saved file, shares, and opens the
 * rate and more-apps dialogs. Every test but the first builds the screen from the intent that
 * tapDetailImage captures. The wallpaper shadow keeps the bitmap it is given in a static field,
 * and the @Before method clears that field for each test.
 */
package com.miriria.coc.tips.layouts;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.miriria.coc.tips.AppTestBase;
import com.miriria.coc.tips.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static com.miriria.coc.tips.layouts.DetailActivityTest.materialDialogTitles;
import static com.miriria.coc.tips.layouts.DetailActivityTest.openLoaded;
import static com.miriria.coc.tips.layouts.DetailActivityTest.sharedImage;
import static com.miriria.coc.tips.layouts.DetailActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Robolectric's own WallpaperManager shadow can't load on SDK 35 here (it names a class of SDK 36),
// so this one records the wallpaper set.
@Config(shadows = ImageActivityTest.RecordingWallpaperManager.class)
public class ImageActivityTest extends AppTestBase {
    @Implements(WallpaperManager.class)
    public static class RecordingWallpaperManager {
        /**
         * Static so a test can read it without finding the shadow instance; cleared before each
         * test so a wallpaper from an earlier test cannot pass assertFullImage.
         */
        static Bitmap wallpaper;

        @Implementation
        protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
            wallpaper = fullImage;
            return 1;
        }
    }

    File mc;
    DetailActivity detail;

    @Before
    public void minecraftInstalled() {
        // Every expected file path in these tests is resolved against this folder.
        mc = DetailActivityTest.minecraftFolder();
        RecordingWallpaperManager.wallpaper = null;
    }

    /** Taps the detail's image: it is downloaded, then the full-image screen is started. */
    Intent tapDetailImage() {
        // Opens a loaded detail screen for photo 1001 in album 101.
        detail = openLoaded(1001, 101);
        detail.findViewById(R.id.imageView).performClick();
        // The download runs in the background, so the test waits for a recorded start; peek leaves
        // the intent in place, and get then removes it so later checks see only newer starts.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        return shadowOf(detail).getNextStartedActivity();
    }

    ImageActivity openImage() {
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(ImageActivity.class, tapDetailImage()).setup().get();
    }

    static void assertFullImage(Bitmap b) { // the file is 320x240; the detail's preview is cropped to 320x192
        // Comparing two lists reports width and height together in one failure message.
        assertEquals(Arrays.asList(320, 240), Arrays.asList(b.getWidth(), b.getHeight()));
    }

    @Test
    public void tapOnDetailImageSavesItInThePhotosFolderAndShowsItFull() {
        Intent start = tapDetailImage();
        assertEquals(ImageActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(new File(mc, "qg-craft/photos/craft-1001.jpeg").isFile());
        // Checks that the folder and file name were joined with a separator.
        assertFalse(new File(mc, "qg-craft/photoscraft-1001.jpeg").exists());

        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, start).setup().get();
        assertFalse(image.isFinishing());
        ImageView photo = image.findViewById(R.id.iv_photo);
        assertFullImage(((BitmapDrawable) photo.getDrawable()).getBitmap());

        // With the file already on disk the start is recorded at once, so no wait is needed before
        // reading it.
        detail.findViewById(R.id.imageView).performClick(); // saved already: opened at once
        assertEquals(ImageActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOnPhotoHidesThenShowsTheToolbar() {
        ImageActivity image = openImage();
        ImageView photo = image.findViewById(R.id.iv_photo);
        assertTrue(image.getSupportActionBar().isShowing());
        tap(photo, photo);
        // The toolbar hides and shows over time, so each change is awaited before the view's state
        // is checked.
        waitFor(() -> !image.getSupportActionBar().isShowing());
        assertFalse(image.findViewById(R.id.toolbar).isShown());
        tap(photo, photo);
        waitFor(() -> image.getSupportActionBar().isShowing());
        assertTrue(image.findViewById(R.id.toolbar).isShown());
    }

    @Test
    public void menuSetsWallpaperReportsTheSavedImageAndShares() throws Exception {
        ImageActivity image = openImage();
        shadowOf(image).clickMenuItem(R.id.action_set_as_wallpaper);
        // The wallpaper is set in the background; the success toast marks the end.
        waitFor(() -> "Set wallpaper successfuly!".equals(ShadowToast.getTextOfLatestToast()));
        // The recorded bitmap must be the full 320x240 file, not the cropped preview.
        assertFullImage(RecordingWallpaperManager.wallpaper);

        shadowOf(image).clickMenuItem(R.id.action_download);
        assertEquals("This Image has already been saved at:\n" + new File(mc, "qg-craft/photos/craft-1001.jpeg"),
                ShadowToast.getTextOfLatestToast());
        // The download item also starts an ImageActivity.
        assertEquals(ImageActivity.class.getName(), shadowOf(image).getNextStartedActivity().getComponent().getClassName());

        shadowOf(image).clickMenuItem(R.id.action_share);
        assertFullImage(sharedImage(image, "Parkour Run"));
    }

    @Test
    public void rateAndMoreAppsEachShowOneDialog() {
        ImageActivity image = openImage();
        shadowOf(image).clickMenuItem(R.id.action_rate_app);
        assertEquals(Arrays.asList("Rate us"), materialDialogTitles());
        shadowOf(image).clickMenuItem(R.id.action_more_app);
        // The titles pile up in order, so the second click adds exactly one dialog.
        assertEquals(Arrays.asList("Rate us", "More apps"), materialDialogTitles());
    }
}
