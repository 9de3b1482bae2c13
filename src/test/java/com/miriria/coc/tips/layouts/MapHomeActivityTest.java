/*
 * Tests the launcher screen against the stub photo server. The tests cover the first page, the
 * error panel and Retry, the Maps and Mods tabs, the sort spinner, drawer albums and favourites,
 * and the grid/list toggle. They also cover paging through the ads wrapper, search suggestions,
 * menus, start-up permission, alarm and push set-up, and the rate dialog. launch builds the
 * activity, and settle waits until isFirst clears and queued work has run. A test calls settle
 * after any action that reloads the list. cards unwraps the ads adapter so that names reads data
 * rows, not ad slots. Tests needing a larger data set replace the shared server field with one
 * serving generated JSON.
 */
package com.miriria.coc.tips.layouts;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.support.design.widget.NavigationView;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.clockbyte.admobadapter.AdmobRecyclerAdapterWrapper;
import com.miriria.coc.tips.AppTestBase;
import com.miriria.coc.tips.R;
import com.miriria.coc.tips.alarm.AlarmReceiver;
import com.miriria.coc.tips.common.Keys;
import com.miriria.coc.tips.common.SharedPreferencesUtil;
import com.miriria.coc.tips.gcm.RegistrationIntentService;
import com.miriria.coc.tips.layouts.adapters.PhotoListRecycleAdapter;
import com.miriria.coc.tips.layouts.models.Photo;
import com.miriria.coc.tips.layouts.parser.PhotoParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import hotchemi.android.rate.AppRate;
import photoapi.stub.PhotoApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapHomeActivityTest extends AppTestBase {
    /**
     * Holds the generated photos.json that serve130Maps writes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Builds the launcher activity and waits until no page load is in flight. */
    private static MapHomeActivity launch() {
        MapHomeActivity a = Robolectric.buildActivity(MapHomeActivity.class).setup().get();
        settle(a);
        return a;
    }

    /** Waits for the first-page load (started by onCreate or a reload) to finish and lay out. */
    private static void settle(MapHomeActivity a) {
        // isFirst stays true until the first page has arrived; idling afterwards lets the posted
        // layout run so rows exist as children.
        waitFor(() -> !a.isFirst);
        idle();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.listViewRecycle);
    }

    /** The list's own adapter, inside the ads wrapper or not. */
    private static PhotoListRecycleAdapter cards(Activity a) {
        // The adapter is the plain one or wrapped for ads, so the cast goes through the wrapper
        // when present to keep positions aligned with data rows.
        RecyclerView.Adapter ad = list(a).getAdapter();
        return (PhotoListRecycleAdapter) (ad instanceof AdmobRecyclerAdapterWrapper ? ((AdmobRecyclerAdapterWrapper) ad).getAdapter() : ad);
    }

    /** Names of the rows the list's adapter holds (null for the loading row). */
    private static List<String> names(Activity a) {
        PhotoListRecycleAdapter inner = cards(a);
        List<String> out = new ArrayList<>();
        // getItem can be null for the loading row; the null is kept so tests can assert none is
        // left.
        for (int i = 0; i < inner.getItemCount(); i++) {
            Photo p = inner.getItem(i);
            out.add(p == null ? null : p.name);
        }
        return out;
    }

    private static Menu toolbarMenu(Activity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    private static String title(Activity a) {
        // The title is a TextView inside the toolbar, found from the window's decor view.
        return text(a.getWindow().getDecorView(), R.id.toolbar_title);
    }

    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void drawer(MapHomeActivity a, int itemId) {
        NavigationView nav = a.findViewById(R.id.nav_view);
        // performIdentifierAction returns false for an item it cannot find or handle, so the
        // assert catches a wrong id before the reload is awaited.
        assertTrue(nav.getMenu().performIdentifierAction(itemId, 0));
        settle(a);
    }

    @Test
    public void launcherShowsFirstPageOfMaps() throws Exception {
        // Resolving the launch intent from the package manager checks that this activity is the
        // app's launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MapHomeActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(MapHomeActivity.class, launch).setup().get();
        RecyclerView list = activity.findViewById(R.id.listViewRecycle);
        // Waits until the adapter is set and at least one row has been laid out.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);

        // The title is the app's name, or the list's once the spinner's first selection reloads it.
        assertFalse(text(activity.getWindow().getDecorView(), R.id.toolbar_title).isEmpty());
        assertEquals("Maps", text(activity.getWindow().getDecorView(), R.id.txtMapsMC));
        assertNotNull((DrawerLayout) activity.findViewById(R.id.drawer_layout));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("All Maps", nav.getMenu().getItem(0).getTitle().toString());
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Desert Survival", text(list.getChildAt(0), R.id.txtName));
    }

    @Test
    public void unreachableServerShowsErrorPanelAndRetryLoadsTheList() throws Exception {
        // With the server stopped the first load fails, which must show only the error panel.
        server.stop();
        MapHomeActivity a = launch();
        assertTrue(visible(a, R.id.errorContent));
        assertFalse(visible(a, R.id.listViewRecycle));
        assertFalse(visible(a, R.id.empty_list));

        // The server is restarted before Retry so the reload can succeed.
        server = PhotoApiServer.startDefault();
        // The error panel's second child is the Retry button.
        View retry = ((ViewGroup) a.findViewById(R.id.errorContent)).getChildAt(1); // the Retry button
        assertTrue(retry.performClick());
        settle(a);
        assertFalse(visible(a, R.id.errorContent));
        assertTrue(visible(a, R.id.listViewRecycle));
        assertEquals("Desert Survival", names(a).get(0));
        assertEquals(6, names(a).size());
    }

    @Test
    public void modsTabLoadsCategory83AndSwitchesDrawer() {
        MapHomeActivity a = launch();
        assertTrue(a.findViewById(R.id.txtModsMC).performClick());
        settle(a);
        // The Mods tab reloads the list with five mods in newest-first order.
        assertEquals(Arrays.asList("Zoo Animals", "Dinosaurs", "More Pets", "Medieval Swords", "Laser Guns"), names(a));
        NavigationView nav = a.findViewById(R.id.nav_view);
        assertEquals("All Mods", nav.getMenu().getItem(0).getTitle().toString());
        assertEquals("All Mods - Newest", title(a));
        assertEquals("All Mods", text(a.getWindow().getDecorView(), R.id.txtAll));
    }

    @Test
    public void votedSortPutsMostVotedMapFirst() {
        MapHomeActivity a = launch();
        ((Spinner) a.findViewById(R.id.spinnerSort)).setSelection(1);
        // The title changes before the reload ends, so the test waits on the title and then
        // settles the load.
        waitFor(() -> title(a).endsWith("Voted"));
        settle(a);
        assertEquals("All Maps - Voted", title(a));
        assertEquals(Arrays.asList("Castle Adventure", "Sky Parkour", "Island Survival", "Parkour Run",
                "Temple Quest", "Desert Survival"), names(a));
        assertEquals("Castle Adventure", text(list(a).getChildAt(0), R.id.txtName));
    }

    @Test
    public void drawerAlbumShowsOnlyThatAlbumAndAllResetsIt() {
        MapHomeActivity a = launch();
        drawer(a, R.id.nav_album_101);
        // Album 101 holds only these two maps, and the title and the All label take the album's
        // name.
        assertEquals(Arrays.asList("Sky Parkour", "Parkour Run"), names(a));
        assertEquals("Parkour - Newest", title(a));
        assertEquals("Parkour", text(a.getWindow().getDecorView(), R.id.txtAll));

        drawer(a, R.id.nav_all);
        assertEquals(6, names(a).size());
        assertEquals("All Maps - Newest", title(a));
    }

    @Test
    public void drawerFavoritesShowsEmptyPanelThenThisDevicesFavourites() {
        MapHomeActivity a = launch();
        drawer(a, R.id.nav_favorite);
        assertTrue(visible(a, R.id.empty_list));
        assertFalse(visible(a, R.id.errorContent));
        assertFalse(visible(a, R.id.listViewRecycle));

        // The favourite added for another device must not appear, so only photo 1003, Temple
        // Quest, is listed for this device.
        assertTrue(PhotoParser.favoritePhoto(1003, Keys.getDeviceNumber(a)).isFavorite);
        PhotoParser.favoritePhoto(2004, "another-device");
        drawer(a, R.id.nav_favorite);
        assertFalse(visible(a, R.id.empty_list));
        assertTrue(visible(a, R.id.listViewRecycle));
        assertEquals(Arrays.asList("Temple Quest"), names(a));
        assertEquals("Favorites", title(a));
        // The category buttons are hidden while favourites are shown and come back with All.
        assertFalse(visible(a, R.id.conBTNCategory));

        drawer(a, R.id.nav_all);
        assertEquals(6, names(a).size());
        assertTrue(visible(a, R.id.conBTNCategory));
    }

    @Test
    public void aCardRecycledFromAGuideShowsTheDownloadCountAgain() {
        MapHomeActivity a = launch();
        // Favouriting 5001 puts the guide How to Install Maps in the same list as a map.
        PhotoParser.favoritePhoto(5001, Keys.getDeviceNumber(a));
        PhotoParser.favoritePhoto(1003, Keys.getDeviceNumber(a));
        drawer(a, R.id.nav_favorite);
        PhotoListRecycleAdapter cards = cards(a);
        // One holder is made by hand so the same views can be bound twice, as recycling does.
        RecyclerView.ViewHolder card = cards.createViewHolder(list(a), cards.getItemViewType(0));
        View downloads = card.itemView.findViewById(R.id.txtDownloadCount);
        cards.bindViewHolder(card, names(a).indexOf("How to Install Maps"));
        assertEquals(View.GONE, downloads.getVisibility());
        cards.bindViewHolder(card, names(a).indexOf("Temple Quest"));
        // Binding a map after a guide must set the download count visible again rather than keep
        // GONE.
        assertEquals(View.VISIBLE, downloads.getVisibility());
    }

    @Test
    @Config(qualifiers = "w720dp-h1280dp-xhdpi")
    public void viewMenuTogglesListAndGridColumns() {
        MapHomeActivity a = launch();
        assertEquals(3, ((GridLayoutManager) list(a).getLayoutManager()).getSpanCount());
        MenuItem view = toolbarMenu(a).findItem(R.id.menu_view);
        assertTrue(view.isVisible());
        // The item's title names the layout it switches to, so it reads list while the grid is
        // shown.
        assertEquals("list", view.getTitle().toString());

        assertTrue(toolbarMenu(a).performIdentifierAction(R.id.menu_view, 0));
        settle(a);
        assertEquals(1, ((GridLayoutManager) list(a).getLayoutManager()).getSpanCount());
        assertEquals("grid", view.getTitle().toString());
        assertEquals(6, names(a).size());

        assertTrue(toolbarMenu(a).performIdentifierAction(R.id.menu_view, 0));
        settle(a);
        assertEquals(3, ((GridLayoutManager) list(a).getLayoutManager()).getSpanCount());
        assertEquals("list", view.getTitle().toString());
    }

    /** Serves 130 maps, "Map 1" to "Map 130" (the newest, shown first), so the list has a second page. */
    private void serve130Maps() throws Exception {
        // One album and 130 photos with ids 1 to 130; the newest comes first, so Map 130 tops the
        // list.
        StringBuilder json = new StringBuilder("{\"albums\":[{\"id\":101,\"categoryId\":82,\"name\":\"Parkour\"}],\"photos\":[");
        for (int i = 1; i <= 130; i++) {
            // A comma goes before every entry except the first.
            json.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"albumId\":101,\"name\":\"Map ")
                    .append(i).append("\",\"picture\":\"Parkour_Run.png\"}");
        }
        File data = tmp.newFile("photos.json");
        Files.write(data.toPath(), json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        // Pictures are served from stubs/data/files.
        server = PhotoApiServer.start(data, new File("stubs/data/files"));
    }

    @Test
    public void scrollingToTheEndLoadsPageTwoOnceThroughTheAdsWrapper() throws Exception {
        serve130Maps();
        MapHomeActivity a = launch();
        RecyclerView list = list(a);
        waitFor(() -> list.getChildCount() > 0);
        // a reload after some scrolling (here the Maps tab) must not leave the old list's pager armed
        list.scrollBy(0, 10);
        // Reloading through the Maps tab after a scroll must drop the old list's paging state.
        assertTrue(a.findViewById(R.id.txtMapsMC).performClick());
        settle(a);
        waitFor(() -> list.getChildCount() > 0);
        list.scrollBy(0, 10);
        // The first page holds 100 rows, and the small scroll after the reload must not add more.
        assertEquals(100, list.getAdapter().getItemCount());
        assertTrue(list.getAdapter() instanceof AdmobRecyclerAdapterWrapper);

        // Scrolling far past the end triggers page two: 100 plus the remaining 30 gives 130.
        list.scrollBy(0, 1_000_000);
        waitFor(() -> list.getAdapter().getItemCount() == 130);
        List<String> names = names(a);
        assertEquals(130, names.size());
        // 130 distinct names shows page two was appended once; a second append would repeat names.
        assertEquals(130, new HashSet<>(names).size());
        assertFalse(names.contains(null));
        assertEquals("Map 130", names.get(0));
        assertEquals("Map 1", names.get(129));

        // page 2 was short: scrolling to the end again asks for nothing more
        list.scrollBy(0, 1_000_000);
        // Page two returned 30 rows, fewer than a full page of 100, so another scroll to the end
        // must add nothing.
        idle();
        assertEquals(130, list.getAdapter().getItemCount());
        assertFalse(names(a).contains(null));
    }

    @Test
    public void aTabTappedWhilePageTwoLoadsShowsOnlyTheNewFirstPage() throws Exception {
        serve130Maps();
        MapHomeActivity a = launch();
        waitFor(() -> list(a).getChildCount() > 0);
        // Reads the stub server's thread pool so every thread can be occupied, leaving the
        // page-two request unanswered.
        ThreadPoolExecutor host = ReflectionHelpers.getField(server, "executor");
        CountDownLatch busy = new CountDownLatch(1);
        try {
            // One blocked task per thread up to the pool's maximum keeps the server from serving
            // any request.
            for (int i = 0; i < host.getMaximumPoolSize(); i++) host.execute(() -> { // the host answers nothing for now
                try {
                    busy.await();
                } catch (InterruptedException ignored) {
                }
            });
            list(a).scrollBy(0, 1_000_000);
            // pageIndex 1 means page two has been requested and is still pending.
            waitFor(() -> a.pageIndex == 1); // page 2 is being fetched
            assertTrue(a.findViewById(R.id.txtMapsMC).performClick());
        } finally {
            // Released in finally so the server threads are freed even if an assert fails; the
            // late page-two answer then arrives after the tab reload.
            busy.countDown();
        }
        settle(a);
        waitFor(() -> list(a).getChildCount() > 0);
        List<String> names = names(a);
        // The late page two must be ignored: only the new 100-row first page shows, and pageIndex
        // is back at 0.
        assertEquals(100, names.size());
        assertEquals("Map 130", names.get(0));
        assertEquals(0, a.pageIndex);
    }

    @Test
    public void aReloadOrLeavingStopsTheLastListsAdRefreshTimer() {
        ActivityController<MapHomeActivity> screen = Robolectric.buildActivity(MapHomeActivity.class).setup();
        MapHomeActivity a = screen.get();
        settle(a);
        // Keeps the first list's timer to check that the reload cancels it.
        Timer first = a.updateAdsTimer;
        assertTrue(a.findViewById(R.id.txtModsMC).performClick());
        settle(a);
        assertTrue(cancelled(first));
        assertFalse(cancelled(a.updateAdsTimer));
        // Destroying the screen must cancel the current list's timer too.
        screen.pause().stop().destroy();
        assertTrue(cancelled(a.updateAdsTimer));
    }

    /**
     * Timer exposes no cancelled flag, but schedule throws IllegalStateException once the timer is
     * cancelled, so a harmless task scheduled a minute ahead serves as the probe.
     */
    private static boolean cancelled(Timer timer) {
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    /** Types text into the toolbar's search box and returns the suggestion rows it then offers. */
    private static List<String> suggest(MapHomeActivity a, String text) {
        MenuItem item = toolbarMenu(a).findItem(R.id.action_search);
        SearchView search = (SearchView) item.getActionView();
        // The suggestions adapter is set in the background, so it is awaited before typing.
        waitFor(() -> search.getSuggestionsAdapter() != null);
        assertTrue(item.isVisible());
        // false only fills the box, without submitting the query.
        search.setQuery(text, false);
        idle();
        Cursor c = search.getSuggestionsAdapter().getCursor();
        List<String> rows = new ArrayList<>();
        // moveToPosition(-1) rewinds so moveToNext visits every row; each row's column 1 is the
        // text compared.
        for (c.moveToPosition(-1); c.moveToNext(); ) {
            rows.add(c.getString(1));
        }
        return rows;
    }

    @Test
    public void searchBoxSuggestsServerNamesFiltersAndOpensDetail() {
        MapHomeActivity a = launch();
        assertEquals(Arrays.asList("[Map] Desert Survival", "[Map] Island Survival"), suggest(a, "surv"));
        AutoCompleteTextView box = toolbarMenu(a).findItem(R.id.action_search).getActionView()
                .findViewById(R.id.search_src_text);
        box.showDropDown(); // as the box does when the filter finishes while it has focus
        idle();
        // The drop-down list is reached through AutoCompleteTextView's private mPopup field.
        ListView dropDown = ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView();
        int bg = ((GradientDrawable) box.getDropDownBackground()).getColor().getDefaultColor();
        TextView row = (TextView) dropDown.getChildAt(0);
        assertEquals("[Map] Desert Survival", row.getText().toString());
        // 4.5 is the WCAG minimum contrast ratio for normal text against the drop-down background.
        assertTrue("row text unreadable", ColorUtils.calculateContrast(row.getCurrentTextColor(), bg) >= 4.5);
        // Position 1 is the second suggestion, Island Survival, whose photo id is 1005.
        box.getOnItemClickListener().onItemClick(null, null, 1, 1); // the tap on the second row
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1005, detail.getIntExtra("photoId", 0));
    }

    @Test
    public void menusOfferStoreAndCloseTheScreen() {
        MapHomeActivity a = launch();
        assertTrue(toolbarMenu(a).performIdentifierAction(R.id.action_rate_app, 0));
        MaterialDialog rate = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.miriria.coc.tips", store.getDataString());

        assertTrue(toolbarMenu(a).performIdentifierAction(R.id.action_more_app, 0));
        MaterialDialog more = (MaterialDialog) ShadowDialog.getLatestDialog();
        more.getActionButton(DialogAction.POSITIVE).performClick();
        store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // More apps searches the store for the developer name in Keys.DevName.
        assertEquals("market://search?q=pub:" + Keys.DevName, store.getDataString());

        assertTrue(shadowOf(a).clickMenuItem(android.R.id.home));
        assertTrue(a.isFinishing());

        MapHomeActivity b = launch();
        // The imageAll view also closes the screen.
        assertTrue(b.findViewById(R.id.imageAll).performClick());
        assertTrue(b.isFinishing());
    }

    @Test
    public void startUpRequestsStoragePermissionOrPicksAWritableFolder() {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission denied, start-up asks for it and stores no image path yet.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MapHomeActivity denied = launch();
        ShadowActivity.PermissionsRequest req = shadowOf(denied).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(req.requestedPermissions));
        assertTrue(TextUtils.isEmpty(SharedPreferencesUtil.getPathImg(app)));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MapHomeActivity granted = launch();
        // Once the permission is held no request is made, and the stored path must be an existing
        // writable folder.
        assertNull(shadowOf(granted).getLastRequestedPermission());
        String path = SharedPreferencesUtil.getPathImg(app);
        assertFalse(path.isEmpty());
        assertTrue(new File(path).isDirectory());
        assertTrue(new File(path).canWrite());
    }

    @Test
    public void startUpArmsDailyReminderAndStartsPushRegistration() {
        Application app = RuntimeEnvironment.getApplication();
        launch();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The reminder repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void rateDialogShowsOnceInstallAgeAndLaunchCountAreMet() throws Exception {
        // AppRate reads its preferences through the context of the first Application of this JVM
        Field f = AppRate.class.getDeclaredField("context");
        f.setAccessible(true);
        Context rateCtx = (Context) f.get(AppRate.with(RuntimeEnvironment.getApplication()));
        SharedPreferences prefs = rateCtx.getSharedPreferences("android_rate_pref_file", 0);
        long day = 24L * 60 * 60 * 1000;

        // Installed one day ago with 10 launches: too early for the dialog.
        prefs.edit().putLong("android_rate_install_date", System.currentTimeMillis() - day)
                .putInt("android_rate_launch_times", 10).commit();
        MapHomeActivity early = launch();
        assertNull(rateDialog());
        early.finish();

        // Moving the install date back to 11 days with the same 10 launches makes the next launch
        // show it.
        prefs.edit().putLong("android_rate_install_date", System.currentTimeMillis() - 11 * day)
                .putInt("android_rate_launch_times", 10).commit();
        launch();
        assertNotNull(rateDialog());
    }

    private static AlertDialog rateDialog() {
        String title = RuntimeEnvironment.getApplication().getString(R.string.rate_dialog_title);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Other dialogs can be showing, so the rate dialog is found by its title among the
            // shown AlertDialogs.
            if (d instanceof AlertDialog && d.isShowing() && title.equals(shadowOf((AlertDialog) d).getTitle().toString())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }
}
