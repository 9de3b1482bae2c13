package com.miriria.coc.tips.layouts;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.miriria.coc.tips.AppTestBase;
import com.miriria.coc.tips.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

import static com.miriria.coc.tips.layouts.DetailActivityTest.openLoaded;
import static com.miriria.coc.tips.layouts.DetailActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Where a map, a mod, a skin and the full image land on a phone-like storage (mounted, Pictures
 * inside it) with no Minecraft folder yet: the storage folder is chosen after a grant at the
 * start-up prompt (B), at the detail screen's prompt (C), or at start-up with the permission held (D).
 */
public class InstallFolderTest extends AppTestBase {
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();
    File mc; // the first storage root probed is Pictures

    @Before
    public void phoneStorage() throws IOException {
        File sd = tmp.newFolder("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(sd.toPath());
        mc = new File(sd, "Pictures/games/com.mojang");
    }

    /** Starts the launcher, waits for its first page, and answers a start-up prompt if it asks. */
    MapHomeActivity launch(boolean allow) {
        MapHomeActivity home = Robolectric.buildActivity(MapHomeActivity.class).setup().get();
        waitFor(() -> !home.isFirst);
        if (shadowOf(home).getLastRequestedPermission() != null) {
            assertEquals(112, shadowOf(home).getLastRequestedPermission().requestCode);
            if (allow) shadowOf(app).grantPermissions(WRITE);
            home.onRequestPermissionsResult(112, new String[]{WRITE}, new int[]{allow ? GRANTED : PackageManager.PERMISSION_DENIED});
        }
        return home;
    }

    /** Installs the item from its detail screen; a prompt there is answered with Allow. */
    static void install(int photoId, int albumId) {
        DetailActivity a = openLoaded(photoId, albumId);
        a.findViewById(R.id.btnInstall).performClick();
        if (shadowOf(a).getLastRequestedPermission() != null) {
            shadowOf(a.getApplication()).grantPermissions(WRITE);
            a.onRequestPermissionsResult(112, new String[]{WRITE}, new int[]{GRANTED});
        }
        waitFor(() -> shown(a, R.id.rlMapInstalled) && !a.dialogHolder.dialog.isShowing()); // unzipped too
    }

    void installEachKindAndOpenTheFullImage() {
        install(1001, 101);
        install(2001, 201);
        install(3001, 301);
        DetailActivity a = openLoaded(1001, 101);
        shadowOf(a).clearNextStartedActivities(); // the permission prompts
        a.findViewById(R.id.imageView).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

        assertTrue(new File(mc, "mcpedownload/Maps/Map_1001.zip").isFile());
        assertTrue(new File(mc, "minecraftWorlds/Map_1001/Parkour Run/level.dat").isFile());
        assertTrue(new File(mc, "mcpedownload/Mods/Mod_2001.zip").isFile());
        assertTrue(new File(mc, "behavior_packs/Mod_2001/Laser Guns/manifest.json").isFile());
        assertTrue(new File(mc, "mcpedownload/Skins/Skin_3001.png").isFile());
        assertTrue(new File(mc, "qg-craft/photos/craft-1001.jpeg").isFile());
        assertFalse("doubled", new File(mc, "games").exists());
        assertFalse("relative", new File("null").exists());
    }

    @Test
    public void allowAtTheStartUpPromptChoosesMinecraftsFolder() {
        shadowOf(app).denyPermissions(WRITE);
        launch(true);
        installEachKindAndOpenTheFullImage();
    }

    @Test
    public void allowLaterAtTheDetailPromptResumesTheInstallIntoMinecraftsFolder() {
        shadowOf(app).denyPermissions(WRITE);
        launch(false);
        installEachKindAndOpenTheFullImage();
    }

    @Test
    public void heldPermissionCreatesMinecraftsFolderOnceAndRemovesItsProbe() {
        launch(true);
        assertTrue(mc.isDirectory());
        assertFalse(new File(mc, "foo_test.png").exists());
        installEachKindAndOpenTheFullImage();
    }
}
