/*
 * Unit checks for the static helpers in Keys: sort-name lookup, grid column counts for several
 * screen widths, category names and folders, folder creation and deletion, the interstitial
 * counter, MIME types, content URIs and the device number. Tests share the Robolectric application
 * as their context. The @Before step empties FileProvider's static root cache so that
 * getUriFromPath resolves against this test's storage directories rather than those of an earlier
 * test. Static counters in Global are reset by the tests that rely on them.
 */
package com.miriria.coc.tips.common;

import android.app.*;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.miriria.coc.tips.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class KeysTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetFileProviderRoots() { // cached per process, but Robolectric moves storage per test
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void everySpinnerLabelMapsToItsServerSortAndUnknownIsNewest() {
        List<String> spinner = Arrays.asList(app.getResources().getStringArray(R.array.spiner_sort));
        // Position i in this array is sort i + 1; for example "Voted" at index 2 must map to sort
        // 3.
        String[] bySort = {"Newest", "Oldest", "Voted", "Viewed", "Downloaded", "Random"}; // sorts 1..6
        // Equal sizes, together with the contains checks below, mean the spinner has no label
        // without a sort and no sort without a label.
        assertEquals(bySort.length, spinner.size());
        for (int i = 0; i < bySort.length; i++) {
            assertTrue(bySort[i], spinner.contains(bySort[i]));
            assertEquals(bySort[i], i + 1, Keys.getSortType(bySort[i]));
        }
        // Matching is case-sensitive: lower-case "voted" and the empty string both fall back to
        // SortNew.
        assertEquals(Keys.SortNew, Keys.getSortType("voted"));
        assertEquals(Keys.SortNew, Keys.getSortType(""));
    }

    private static Activity screen(String qualifiers) {
        // The qualifiers apply only to activities built after this call, so each screen() call
        // builds a new activity at the given width.
        RuntimeEnvironment.setQualifiers(qualifiers);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void gridColumnsFollowScreenWidth() {
        Activity phone = screen("w360dp-h640dp");
        assertEquals(2, Keys.getColumnForGridDefault(phone));
        // getColumnForGrid takes a wanted item width: 500 on the 360dp phone gives 2 columns and
        // 180 on the tablet gives 4.
        assertEquals(2, Keys.getColumnForGrid(phone, 500));
        Activity tablet = screen("w720dp-h1024dp");
        assertEquals(3, Keys.getColumnForGridDefault(tablet));
        assertEquals(4, Keys.getColumnForGrid(tablet, 180));
        Activity wide = screen("w1000dp-h600dp");
        assertEquals(5, Keys.getColumnForGridDefault(wide));
        assertEquals(1, Keys.getColumnForGrid(wide, 2000));
        // Both a very wide item (2000) and a zero width still give one column rather than none.
        assertEquals(1, Keys.getColumnForGrid(wide, 0));
        assertEquals(1, Keys.getColumnForGridDefault(app)); // not an activity: no display
    }

    @Test
    public void categoryNamesFoldersAndDownloadUrl() {
        // Id 7 is not one of 82 to 86 but still maps to the Map name, with no folder.
        int[] ids = {82, 83, 84, 85, 86, 7};
        String[] names = {"Map", "Mod", "Skin", "Texture Pack", "Install Guide", "Map"};
        // An empty string stands for a category that has no install folder under the game
        // directory.
        String[] folders = {"minecraftWorlds", "behavior_packs", "", "resource_packs", "", ""};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(names[i], Keys.getCatNamebyId(ids[i]));
            assertEquals(folders[i], Keys.getFolderMinPE(ids[i]));
        }
        // The download URL carries the album id and the file name as query parameters.
        assertEquals("http://api.photohost.example/photoapi/downFile?albumId=101&fileName=Parkour_Run.zip",
                Keys.getUrlFileDownload(101, "Parkour_Run.zip"));
    }

    @Test
    public void folderChecksAndDelete() throws Exception {
        File root = new File(app.getCacheDir(), "checks");
        // checkFolder creates every missing parent directory and also writes a probe file, which
        // the next line finds.
        assertTrue(Keys.checkFolder(new File(root, "a/b").getPath()));
        assertTrue(new File(root, "a/b/foo_test.txt").isFile()); // proven writable
        // checkFolder2 creates the directories without leaving a probe file behind.
        assertTrue(Keys.checkFolder2(new File(root, "c/d").getPath()));
        assertTrue(new File(root, "c/d").isDirectory());
        File file = new File(root, "plain");
        assertTrue(file.createNewFile());
        // Null, empty, an existing plain file and a path beneath a plain file are all rejected by
        // both checks.
        for (String bad : new String[]{null, "", file.getPath(), file.getPath() + "/under"}) {
            assertFalse(bad, Keys.checkFolder(bad));
            assertFalse(bad, Keys.checkFolder2(bad));
        }
        assertTrue(Keys.deleteFile(file.getPath()));
        assertFalse(file.exists());
        // deleteFile returns true only when it removed something: a path already deleted, null and
        // empty all give false.
        for (String gone : new String[]{file.getPath(), null, ""})
            assertFalse(Keys.deleteFile(gone));
    }

    @Test
    public void interstitialEveryThirdViewAndNoAdsOnceRemoved() {
        Global.ViewItemCount = 0;
        // Boxed Booleans let Arrays.asList compare element by element with the expected list.
        Boolean[] shown = new Boolean[6];
        for (int i = 0; i < 6; i++) shown[i] = Keys.checkAdsInter();
        // Every third call returns true, here at counts 3 and 6.
        assertEquals(Arrays.asList(false, false, true, false, false, true), Arrays.asList(shown));
        // Ads stay on by default until the remove-ads flag is set.
        assertTrue(Keys.checkIsAds(app));
        SharedPreferencesUtil.setRemoveAds(app, true);
        assertFalse(Keys.checkIsAds(app));
    }

    @Test
    public void mimeTypesAndShareableUris() throws Exception {
        assertEquals("image/png", Keys.getMimeType("http://h/Albums/101/Parkour_Run.png"));
        assertEquals("image/jpeg", Keys.getMimeType("/sdcard/a.jpg"));
        assertEquals("application/zip", Keys.getMimeType("/sdcard/Parkour_Run.zip"));
        assertEquals("image/*", Keys.getMimeType("/sdcard/images/image"));
        File shot = new File(Environment.getExternalStorageDirectory(), "maps/shot.png");
        // The file is created under external storage before its URI is requested.
        assertTrue(shot.getParentFile().mkdirs() && shot.createNewFile());
        // The URI is the provider authority, then the external_files root name, then the path
        // relative to external storage.
        assertEquals("content://com.miriria.coc.tips.provider/external_files/maps/shot.png",
                Keys.getUriFromPath(app, shot.getPath()).toString());
        assertNull(Keys.getUriFromPath(app, null));
    }

    @Test
    public void deviceNumberStaysTheSameOnEveryCallAndStart() {
        String first = Keys.getDeviceNumber(app);
        // A second call in the same run returns the identical value.
        assertEquals(first, Keys.getDeviceNumber(app));
        // A later start reads the kept identity back, even where ANDROID_ID now differs.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "another-id");
        assertEquals(first, Keys.getDeviceNumber(app));
    }
}
