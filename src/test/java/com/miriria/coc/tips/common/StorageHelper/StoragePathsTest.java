/*
 * Checks how HelperPath picks a writable storage folder and how the storage helper classes list
 * candidate paths, with every path required to lie inside this test's Robolectric sandbox. sandbox
 * is the directory two levels above filesDir, and assertInSandbox requires a path to start with
 * it. The chosen folder is stored through SharedPreferencesUtil, and a path passed to
 * findBestSdCardPath as the second argument is added to a bad-path list that removeBadPath can
 * clear. A separate test checks the mount-point rules in StorageUtils on literal host paths,
 * without touching the file system.
 */
package com.miriria.coc.tips.common.StorageHelper;

import android.app.Application;
import android.os.Environment;

import com.miriria.coc.tips.common.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.util.*;

import static org.junit.Assert.*;

/** Storage folders under Robolectric: every one must lie in this test's own sandbox, never the host's. */
@RunWith(RobolectricTestRunner.class)
public class StoragePathsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The trailing slash stops a sibling directory whose name only begins the same way from
     * passing the prefix check.
     */
    private final String sandbox = app.getFilesDir().getParentFile().getParent() + "/";
    private static final String MOJANG = "/games/com.mojang";

    private void assertInSandbox(String path) {
        // A null path fails too, instead of throwing inside startsWith.
        assertTrue(path + " is not in " + sandbox, path != null && path.startsWith(sandbox));
    }

    @Test
    public void bestFolderIsMinecraftsWritableFolderKeptForLaterInstalls() {
        File mc = new File(Environment.getExternalStorageDirectory(), "games/com.mojang");
        // mkdirs must create the folder, which proves it did not already exist in this sandbox.
        assertTrue(mc.mkdirs());
        // With no path to reject, the game folder that now exists is chosen.
        String best = HelperPath.findBestSdCardPath(app, null);
        assertEquals(mc.getPath(), best);
        assertTrue(new File(best).canWrite());
        // The choice is stored as the image path, so later installs reuse it without probing
        // again.
        assertEquals(best, SharedPreferencesUtil.getPathImg(app));
        // Installs go into its category folders.
        assertEquals(best + "/minecraftWorlds", HelperPath.getFilePath("minecraftWorlds", app, true));
        assertTrue(new File(mc, "minecraftWorlds").isDirectory());
    }

    @Test
    public void candidatesComeFromTheSandboxInProbeOrderWithoutRepeats() {
        List<String> all = HelperPath.getListFilePathALL(app);
        // A set the same size as the list means no candidate appears twice.
        assertEquals(new HashSet<>(all).size(), all.size());
        int last = -1;
        // last starts at -1, so each of these five must be present (indexOf would give -1) and
        // must come after the previous one; for example, external storage must follow the public
        // pictures folder.
        for (File f : new File[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                Environment.getExternalStorageDirectory(), app.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                app.getFilesDir(), app.getExternalCacheDir()}) {
            int at = all.indexOf(f.getPath());
            assertTrue(f + " out of order in " + all, at > last);
            last = at;
        }

        // Every helper's list is added to the candidates so each of their paths is held to the
        // sandbox rule.
        List<String> found = new ArrayList<>(all);
        found.addAll(Arrays.asList(ExternalMount.getPhysicalPaths()));
        found.addAll(ExternalMount.getExternalMounts());
        found.addAll(Arrays.asList(ExternalMount.getStorageDirectories2(app)));
        found.addAll(Arrays.asList(ExternalSDCard.getStorageDirectories(app)));
        for (StorageUtils.StorageInfo s : StorageUtils.getStorageList()) found.add(s.path);
        for (File f : StorageHelper.ExternalStorageHelper.getAllStorageLocations().values()) found.add(f.getPath());
        if (StorageHelper.getExternalStoragePath() != null) found.add(StorageHelper.getExternalStoragePath());
        for (String p : found) assertInSandbox(p);

        // Root, mount and emulated primary-storage paths must not count as card mount points.
        for (String host : new String[]{"/", "/mnt", "/storage", "/data", "/storage/emulated/0", "/mnt/runtime/default/emulated",
                "/mnt/asec", "/storage/self/primary"})
            assertFalse(host, StorageUtils.isCardMountPoint(host));
        // Volume-id style names under /storage and /mnt/media_rw do count as card mount points.
        assertTrue(StorageUtils.isCardMountPoint("/storage/1234-5678") && StorageUtils.isCardMountPoint("/mnt/media_rw/1234-5678"));
        // An app-specific path on a card is cut back to the card's root.
        assertEquals("/storage/1234-5678", StorageUtils.storageRoot(new File("/storage/1234-5678/Android/data/p/files")));
    }

    @Test
    public void aBadFolderIsSkippedAndRemembered() {
        // The first candidate plus the game suffix is passed as the path to reject.
        String first = HelperPath.getListFilePathALL(app).get(0) + MOJANG;
        String best = HelperPath.findBestSdCardPath(app, first);
        assertInSandbox(best);
        // The fallback must be a different path that still ends with the game suffix and exists as
        // a directory.
        assertTrue(best, !best.equals(first) && best.endsWith(MOJANG) && new File(best).isDirectory());
        assertTrue(HelperPath.getBadPaths(app).contains(first));
        HelperPath.removeBadPath(first, app);
        assertFalse(HelperPath.getBadPaths(app).contains(first));
    }

    @Test
    public void picturesFolderProbesKeepTheirOrder() {
        // With false, the named subfolder is made under the pictures candidate and returned.
        String pictures = HelperPath.getFilePath1("img", app, false);
        assertInSandbox(pictures);
        assertTrue(pictures.endsWith("/img") && new File(pictures).isDirectory());
        assertEquals(pictures, HelperPath.getFilePath1("other", app, true)); // the stored folder as it is

    }
}
