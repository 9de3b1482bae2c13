/*
 * End-to-end tests of DetailActivity under Robolectric against a local photo API server held in
 * the inherited server field: loading and the error panel, moving between items, related rows,
 * voting and favourites, installs with download, unzip, retry and cancel, sharing, guides and the
 * rate prompt. Static helpers open the activity with the same extras the list adapter uses, wait
 * until content and image are shown, and read texts, visibility and adapter ids; downCount and
 * PhotoParser ask the server for current counters. holdServerPort stops that server and takes its
 * port with a raw socket, so a test can make the service unreachable or control a download byte by
 * byte. Before each test the game folder is created and must be the one findBestSdCardPath
 * chooses, so install paths are predictable.
 */
package com.miriria.coc.tips.layouts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miriria.coc.tips.AppTestBase;
import com.miriria.coc.tips.R;
import com.miriria.coc.tips.common.HelperPath;
import com.miriria.coc.tips.common.Keys;
import com.miriria.coc.tips.layouts.adapters.SimilarRecycleAdapter;
import com.miriria.coc.tips.layouts.models.Photo;
import com.miriria.coc.tips.layouts.parser.PhotoParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import photoapi.stub.PhotoApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailActivityTest extends AppTestBase {
    /**
     * Expected HTML for item 1001's long description, compared with the data last loaded into the
     * WebView.
     */
    static final String DES_LONG_1001 = "<h3>How to play Parkour Run</h3><p>Jump across 20 floating stages.</p><ul>"
            + "<li>Tap Install.</li><li>Open Minecraft PE and pick <i>Parkour Run</i>.</li><li>Have fun!</li></ul>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File mc;

    @Before
    public void minecraftInstalled() {
        mc = minecraftFolder();
    }

    /** Minecraft's games/com.mojang on the SD card, picked at start-up as the launcher does. */
    static File minecraftFolder() {
        File mc = new File(Environment.getExternalStorageDirectory(), "games/com.mojang");
        assertTrue(mc.mkdirs());
        // If another folder were chosen, the install files checked below would be written
        // somewhere else.
        assertEquals(mc.getPath(), HelperPath.findBestSdCardPath(RuntimeEnvironment.getApplication(), null));
        return mc;
    }

    /** Opens the detail as the list adapter does. */
    static DetailActivity open(int photoId, int albumId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("catTypeId", 15).putExtra("photoId", photoId).putExtra("albumId", albumId);
        // Each call builds a new activity, so tests that open several items get separate screens.
        return Robolectric.buildActivity(DetailActivity.class, i).setup().get();
    }

    /** Opens the detail and waits for its content and main image. */
    static DetailActivity openLoaded(int photoId, int albumId) {
        DetailActivity a = open(photoId, albumId);
        ImageView image = a.findViewById(R.id.imageView);
        // Both the content panel and the main image must be ready; the image loads separately from
        // the text.
        waitFor(() -> shown(a, R.id.mapContent) && image.getDrawable() != null);
        return a;
    }

    static String text(Object parent, int id) {
        // Anything that is not an Activity is cast to Dialog, so passing another type throws
        // ClassCastException.
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((Dialog) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The screen's own description, the view before imgDes (the sub-image cards have a txtDes too). */
    static String description(Activity a) {
        View image = a.findViewById(R.id.imgDes);
        ViewGroup box = (ViewGroup) image.getParent();
        // Relies on the layout placing the description directly before imgDes in the same parent.
        return ((TextView) box.getChildAt(box.indexOfChild(image) - 1)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static List<Integer> ids(RecyclerView list) {
        SimilarRecycleAdapter adapter = (SimilarRecycleAdapter) list.getAdapter();
        List<Integer> ids = new ArrayList<>();
        // Ids come from the adapter's items, not from bound children, so items not yet laid out
        // are counted too.
        for (int i = 0; i < adapter.getItemCount(); i++) ids.add(adapter.getItem(i).id);
        return ids;
    }

    /** A real finger tap (down, up) at the centre of child, sent through parent. */
    static void tap(View parent, View child) {
        // getLeft and getTop are relative to the parent, so these are the child's centre in the
        // parent's coordinates; for example, a child at left 100 and width 50 gives x = 125.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t and the up comes 40 ms later, so the pair reads as a
        // short tap at one point.
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    static int downCount(int photoId) {
        // Queries the server as device "test", which reads the current download count without
        // acting as the device under test.
        return PhotoParser.getPhotoById(photoId, "test").Photo.downCount;
    }

    static List<String> materialDialogTitles() {
        List<String> titles = new ArrayList<>();
        // Collects every dialog shown so far, not just the latest, so the list grows across opens
        // within one test.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof MaterialDialog) titles.add(((MaterialDialog) d).getTitleView().getText().toString());
        return titles;
    }

    /**
     * Takes the server's port (after stopping the stand-in) with a host that drops every request,
     * except that file downloads go to onDownload.
     */
    ServerSocket holdServerPort(Consumer<Socket> onDownload) throws Exception {
        server.stop();
        // The server's host on port 80 is bound, so the app's requests reach this socket instead
        // of the server.
        InetSocketAddress at = new InetSocketAddress(InetAddress.getByName("api.photoservice.example"), 80);
        // Binding is retried every 100 ms for up to 60 seconds before the BindException is
        // rethrown.
        long end = System.currentTimeMillis() + 60000;
        ServerSocket ss;
        while (true) {
            // A fresh socket for each attempt, because a ServerSocket whose bind failed is closed
            // and cannot be bound again.
            ss = new ServerSocket();
            try {
                ss.bind(at);
                break;
            } catch (BindException e) { // another test JVM has the port for now
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(100);
            }
        }
        ServerSocket port = ss;
        Thread accept = new Thread(() -> {
            while (!port.isClosed()) {
                try {
                    Socket s = port.accept();
                    // Each connection is handled on its own thread, so a download handler that
                    // blocks does not stop further connections from being accepted.
                    new Thread(() -> {
                        try {
                            String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                            // Only the request line is read: requests that are not downloads are
                            // closed with no response, so the app sees them fail, while downloads
                            // go to onDownload, which writes its own response before the socket is
                            // closed.
                            if (onDownload != null && line != null && line.contains("/photoapi/downFile")) onDownload.accept(s);
                            s.close();
                        } catch (Exception ignored) {
                        }
                    }).start();
                } catch (Exception e) {
                    // accept throws once the caller closes the port, usually through
                    // try-with-resources, which ends this thread.
                    return;
                }
            }
        });
        // A daemon thread cannot keep the test JVM alive after the tests finish.
        accept.setDaemon(true);
        accept.start();
        return port;
    }

    // ---- jobs ----

    @Test
    public void detailShowsItemCountsSubImagesNeighboursRandomRowsAndHowToPlay() {
        DetailActivity a = openLoaded(1001, 101);
        assertEquals("MCPE Maps", text(a, R.id.toolbar_title));
        assertEquals("Parkour Run", text(a, R.id.txtName));
        assertEquals("Jump across 20 floating stages.", description(a));
        assertEquals("120", text(a, R.id.txt_vote));
        // Counts are shown abbreviated: the install test expects 2101 downloads after one more, so
        // 2100 is shown here as 2.1k.
        assertEquals("5.4k", text(a, R.id.txtView));
        assertEquals("2.1k", text(a, R.id.txtDownload));
        assertTrue(shown(a, R.id.listImageSubs));
        assertEquals(Arrays.asList(1101, 1102), ids(a.findViewById(R.id.listImageSubs)));
        // 1001 is the oldest map: a previous (1002) but no next
        assertTrue(shown(a, R.id.tabBack));
        assertFalse(shown(a, R.id.tabNext));
        RecyclerView sameAlbum = a.findViewById(R.id.list_similar_clash), others = a.findViewById(R.id.list_similar_other);
        // The related rows load after the main content, so their adapters may still be null when
        // the content first shows.
        waitFor(() -> sameAlbum.getAdapter() != null && others.getAdapter() != null);
        assertTrue(shown(a, R.id.linear_layout_related));
        assertEquals(Arrays.asList(1002), ids(sameAlbum));
        // The other-items row holds ten items and never the open item itself.
        assertEquals(10, ids(others).size());
        assertFalse(ids(others).contains(1001));
        assertEquals(DES_LONG_1001, shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadData().data);
    }

    @Test
    public void unknownItemShowsErrorPanelAndRetryAfterOutageShowsItem() throws Exception {
        DetailActivity unknown = open(9999, 101);
        waitFor(() -> shown(unknown, R.id.errorContent));
        assertFalse(shown(unknown, R.id.mapContent));

        DetailActivity a;
        // With no download handler, every request to the held port is dropped, so loading fails
        // and the error panel shows.
        try (ServerSocket down = holdServerPort(null)) {
            a = open(1001, 101);
            waitFor(() -> shown(a, R.id.errorContent));
        }
        // The default server is started again only after the held port has been released by the
        // try block.
        server = PhotoApiServer.startDefault();
        ((ViewGroup) a.findViewById(R.id.errorContent)).getChildAt(1).performClick(); // Retry: reLoad
        waitFor(() -> shown(a, R.id.mapContent));
        assertFalse(shown(a, R.id.errorContent));
        assertEquals("Parkour Run", text(a, R.id.txtName));
    }

    @Test
    public void nextPreviousAndSimilarRowsLoadInPlaceWithTheirOwnDescription() {
        DetailActivity a = openLoaded(1003, 102);
        RecyclerView subs = a.findViewById(R.id.listImageSubs);
        waitFor(() -> subs.getChildCount() > 0);
        // Next and back reload in the same activity, each with its own name and description.
        a.findViewById(R.id.tabNext).performClick();
        waitFor(() -> text(a, R.id.txtName).equals("Sky Parkour"));
        assertEquals("Parkour high above the clouds.", description(a));
        a.findViewById(R.id.tabBack).performClick();
        waitFor(() -> text(a, R.id.txtName).equals("Temple Quest"));
        RecyclerView sameAlbum = a.findViewById(R.id.list_similar_clash), others = a.findViewById(R.id.list_similar_other);
        // Waits until the same-album row has been rebound for the item now open, not just until it
        // has children.
        waitFor(() -> sameAlbum.getChildCount() > 0 && ids(sameAlbum).equals(Arrays.asList(1004)));
        sameAlbum.getChildAt(0).performClick();
        waitFor(() -> text(a, R.id.txtName).equals("Castle Adventure"));
        assertEquals("Explore a haunted castle.", description(a));
        // Waits for the random row to be refilled for the new item, shown by the open item 1004 no
        // longer being in it.
        waitFor(() -> others.getChildCount() > 0 && !ids(others).contains(1004));
        // The expected name and description of the first random card are fetched from the server
        // before it is tapped.
        Photo random = PhotoParser.getPhotoById(ids(others).get(0), "test").Photo;
        others.getChildAt(0).performClick();
        waitFor(() -> text(a, R.id.txtName).equals(random.name));
        assertEquals(random.des, description(a));
        // No activity was started, so every move in this test happened in place.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aRecycledRelatedCardShowsItsOwnStatsDescriptionAndDownloads() {
        DetailActivity a = openLoaded(1001, 101);
        Photo map = PhotoParser.getPhotoById(1003, "test").Photo, guide = PhotoParser.getPhotoById(5001, "test").Photo,
                screenshot = PhotoParser.getPhotoById(1101, "test").Photo;
        // The description is cleared so the card must show an empty text rather than keep the
        // previous item's.
        guide.des = null;
        SimilarRecycleAdapter row = new SimilarRecycleAdapter(a, Arrays.asList(map, guide, screenshot), R.layout.item_similar_grid, 15, a);
        // One holder is bound to positions 0, 1, 2 and then 0 again, so any visibility or text
        // left over from an earlier bind would show up in these checks.
        RecyclerView.ViewHolder card = row.createViewHolder(a.findViewById(R.id.list_similar_other), 0);
        View stats = card.itemView.findViewById(R.id.relative_layout_stats), downloads = card.itemView.findViewById(R.id.txtDownloadCount);
        TextView des = card.itemView.findViewById(R.id.txtDes);
        row.bindViewHolder(card, 0);
        row.bindViewHolder(card, 1); // a guide with no description
        assertEquals("", des.getText().toString());
        assertEquals(View.GONE, downloads.getVisibility());
        row.bindViewHolder(card, 2); // a sub-image
        assertEquals(View.GONE, stats.getVisibility());
        row.bindViewHolder(card, 0);
        // Binding the map again must bring back every view that the guide and sub-image binds hid.
        for (View v : new View[]{stats, des, downloads}) assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals(map.des, des.getText().toString());
    }

    @Test
    public void voteAndFavouriteToggleIconAndCountWithServer() {
        DetailActivity a = openLoaded(1001, 101);
        ImageView vote = a.findViewById(R.id.ic_vote), fav = a.findViewById(R.id.ic_favorite);
        // Votes and favourites are queried for this device, since the server reads them per
        // device.
        String device = Keys.getDeviceNumber(a);
        assertEquals(R.drawable.ic_star_border_white_18dp, shadowOf(vote.getDrawable()).getCreatedFromResId());

        a.findViewById(R.id.tabVote).performClick();
        // Voting switches the icon to the filled star and raises the server count from 120 to 121;
        // a second click takes both back.
        waitFor(() -> shadowOf(vote.getDrawable()).getCreatedFromResId() == R.drawable.ic_star_white_18dp);
        assertEquals(121, PhotoParser.getPhotoById(1001, device).Photo.voteCount);
        assertEquals("121", text(a, R.id.txt_vote));
        a.findViewById(R.id.tabVote).performClick();
        waitFor(() -> shadowOf(vote.getDrawable()).getCreatedFromResId() == R.drawable.ic_star_border_white_18dp);
        assertEquals(120, PhotoParser.getPhotoById(1001, device).Photo.voteCount);
        assertEquals("120", text(a, R.id.txt_vote));

        assertEquals(R.drawable.ic_favorite_border_white_18dp, shadowOf(fav.getDrawable()).getCreatedFromResId());
        a.findViewById(R.id.tabFavorite).performClick();
        waitFor(() -> shadowOf(fav.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_white_18dp);
        assertTrue(PhotoParser.getPhotoById(1001, device).isFavorite);
        a.findViewById(R.id.tabFavorite).performClick();
        waitFor(() -> shadowOf(fav.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_border_white_18dp);
        assertFalse(PhotoParser.getPhotoById(1001, device).isFavorite);
    }

    @Test
    public void installDownloadsUnzipsIntoMinecraftWorldsAndReportsAlreadyInstalled() {
        DetailActivity a = openLoaded(1001, 101);
        a.findViewById(R.id.btnInstall).performClick();
        // The progress dialog opens as soon as install is pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitFor(() -> shown(a, R.id.rlMapInstalled));
        assertEquals("Map: Parkour Run install success!", text(a, R.id.progressTxt));
        // The dialog is closed by the time the installed panel shows, but its percent label still
        // reads 100%.
        assertEquals("100%", text(dialog, R.id.percent));
        assertFalse(dialog.isShowing());
        // The downloaded zip is kept under the download folder, and its contents are unzipped
        // under minecraftWorlds in a folder named Map_1001.
        assertTrue(new File(mc, "mcpedownload/Maps/Map_1001.zip").isFile());
        assertEquals(53, new File(mc, "minecraftWorlds/Map_1001/Parkour Run/level.dat").length());
        // A finished install raises the item's download count on the server from 2100 to 2101.
        waitFor(() -> downCount(1001) == 2101);

        a.findViewById(R.id.btnInstall).performClick();
        // Installing again does not download; it reports that the map is already installed.
        waitFor(() -> text(a, R.id.progressTxt).equals("This Map has already been installed!"));
    }

    @Test
    public void failedDownloadOffersRetryThatInstallsOnceTheFileIsThere() throws Exception {
        // The album copy holds only the PNG images, so the server can show the item but has no zip
        // to serve.
        File files = tmp.newFolder("files"), album = new File(files, "101"), stubAlbum = new File("stubs/data/files/101");
        assertTrue(album.mkdir());
        for (String name : stubAlbum.list())
            if (name.endsWith(".png")) Files.copy(new File(stubAlbum, name).toPath(), new File(album, name).toPath());
        server.stop();
        // The server is restarted on the new files folder so that the download request fails.
        server = PhotoApiServer.start(new File("stubs/data/photos.json"), files);

        DetailActivity a = openLoaded(1001, 101);
        a.findViewById(R.id.btnInstall).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View retry = dialog.findViewById(R.id.btnRetry);
        // A failed download shows the retry button and message in the progress dialog, and nothing
        // is installed.
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.retry_message).getVisibility());
        assertFalse(shown(a, R.id.rlMapInstalled));

        Files.copy(new File(stubAlbum, "Parkour_Run.zip").toPath(), new File(album, "Parkour_Run.zip").toPath());
        // With the zip now in place, retry runs the whole download and install again.
        retry.performClick();
        waitFor(() -> shown(a, R.id.rlMapInstalled));
        assertTrue(new File(mc, "minecraftWorlds/Map_1001/Parkour Run/level.dat").isFile());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        DetailActivity a = openLoaded(1001, 101);
        // The latch keeps the download handler blocked after 100 of 1000 bytes, so progress stays
        // at 10% until the test releases it.
        CountDownLatch release = new CountDownLatch(1);
        File zip = new File(mc, "mcpedownload/Maps/Map_1001.zip");
        Dialog dialog;
        try (ServerSocket host = holdServerPort(s -> { // 100 of 1000 bytes, then waits
            try {
                OutputStream out = s.getOutputStream();
                // The Content-Length of 1000 gives the app a total to compute progress from: 100
                // of 1000 bytes is 10%.
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\nConnection: close\r\n\r\n".getBytes());
                out.write(new byte[100]);
                out.flush();
                release.await();
                out.write(new byte[900]);
            } catch (Exception ignored) {
            }
        })) {
            a.findViewById(R.id.btnInstall).performClick();
            dialog = ShadowDialog.getLatestDialog();
            waitFor(() -> text(dialog, R.id.percent).equals("10%"));
            // The partial file already exists while the transfer is paused.
            assertTrue(zip.isFile());
            dialog.findViewById(R.id.btnCancel).performClick();
            // Cancel closes the dialog at once, before the transfer thread has stopped.
            assertFalse(dialog.isShowing());
            // Releasing the handler lets it finish writing and the connection end, after which the
            // partial zip is deleted.
            release.countDown();
            waitFor(() -> !zip.exists()); // the partial file goes once the transfer has stopped
        }
        idle();
        // After cancel, progress stays at 10%, the installed panel stays hidden and nothing is
        // unzipped.
        assertEquals("10%", text(dialog, R.id.percent));
        assertFalse(shown(a, R.id.rlMapInstalled));
        assertFalse(new File(mc, "minecraftWorlds/Map_1001").exists());
    }

    /** Waits for the share chooser and reads its image stream back, as the picked app would. */
    public static Bitmap sharedImage(Activity a, String text) throws Exception {
        // Waits until a chooser has been started and the latest dialog is no longer showing.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null && !ShadowDialog.getLatestDialog().isShowing());
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent; its type, text and stream are checked below.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue("type " + send.getType(), send.getType() != null && send.getType().startsWith("image/"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(text));
        // The stream URI is read through the content resolver as a receiving app would read it,
        // then decoded to a Bitmap.
        try (InputStream in = a.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void shareOffersTheItemImageThroughAChooser() throws Exception {
        DetailActivity a = openLoaded(1001, 101);
        a.findViewById(R.id.tabShare).performClick();
        Bitmap shared = sharedImage(a, "Parkour Run");
        assertEquals(Arrays.asList(320, 192), Arrays.asList(shared.getWidth(), shared.getHeight())); // the preview
    }

    @Test
    public void guideButtonOpensGuidesAndPlayPromptAlertsWithoutMinecraft() {
        DetailActivity a = openLoaded(1001, 101);
        a.findViewById(R.id.btnGuide).performClick();
        // The guide button opens the home screen for category 86, which Keys names "Install
        // Guide".
        Intent guides = shadowOf(a).getNextStartedActivity();
        assertEquals(MapHomeActivity.class.getName(), guides.getComponent().getClassName());
        assertEquals(86, guides.getIntExtra("categoryId", 0));

        // The game is not installed in this sandbox, so the play prompt shows an alert instead of
        // launching it.
        a.findViewById(R.id.success_text_view_play_prompt).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Minecraft PE not found on your device.", shadowOf(alert).getMessage().toString());

        // on a guide itself there is nothing to install and the button goes back to the guides
        DetailActivity guide = openLoaded(5001, 501);
        // A guide item hides the install button, and its guide button finishes the activity
        // without starting another.
        assertFalse(shown(guide, R.id.btnInstall));
        guide.findViewById(R.id.btnGuide).performClick();
        assertTrue(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void thirdDetailOpenShowsTheRateDialog() {
        openLoaded(1001, 101);
        openLoaded(1002, 101);
        // Two opens show no MaterialDialog; the third shows only the rate dialog.
        assertEquals(0, materialDialogTitles().size());
        openLoaded(1003, 102);
        assertEquals(Arrays.asList("Rate us"), materialDialogTitles());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void promotedAppsFollowTheRateDialogEveryThirdOpenUntilTickedOff() {
        Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> shownAt = new ArrayList<>();
        // Fifteen simulated opens record the number and title of each newly shown dialog; from the
        // ninth open the "don't show again" box is ticked before the dialog is dismissed.
        for (int openNo = 1; openNo <= 15; openNo++) {
            int before = materialDialogTitles().size();
            Keys.checkPromote(ctx);
            List<String> titles = materialDialogTitles();
            // No new dialog at this open, so nothing is recorded.
            if (titles.size() == before) continue;
            shownAt.add(openNo + ": " + titles.get(titles.size() - 1));
            MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
            if (openNo >= 9) d.setPromptCheckBoxChecked(true); // "don't show again", from the 9th open on
            d.dismiss();
        }
        // Open 6 shows the first promoted app unticked, so it comes back at 9; it is ticked there,
        // so 12 shows the second app, which is ticked too, so open 15 shows nothing.
        assertEquals(Arrays.asList("3: Rate us", "6: Clash Maps & Wallpapers HD", "9: Clash Maps & Wallpapers HD",
                "12: Clash Maps 2018"), shownAt);
    }

    @Test
    public void subImageTapShowsTheScreenshotInTheMainImageAndStaysOnTheItem() {
        DetailActivity a = openLoaded(1001, 101);
        RecyclerView subs = a.findViewById(R.id.listImageSubs);
        // Item 1001 has two sub-images, and both must be laid out before one can be tapped.
        waitFor(() -> subs.getChildCount() == 2);
        ImageView main = a.findViewById(R.id.imageView);
        // The preview drawable is kept so the wait below can see that the main image has been
        // replaced.
        Object preview = main.getDrawable();
        // The second sub-image is tapped with touch events sent through the list rather than with
        // performClick.
        tap(subs, subs.getChildAt(1));
        // Waits for a new main image and for any progress dialog to close.
        waitFor(() -> main.getDrawable() != null && main.getDrawable() != preview
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("Parkour Run", text(a, R.id.txtName));
    }

    @Test
    public void nextItemFromAnotherAlbumInstallsItsOwnFile() {
        DetailActivity a = openLoaded(1003, 102);
        a.findViewById(R.id.tabNext).performClick();
        // From 1003 in album 102, next is 1002 in album 101, so the install must fetch that item's
        // own file from album 101.
        waitFor(() -> text(a, R.id.txtName).equals("Sky Parkour")); // 1002, album 101
        a.findViewById(R.id.btnInstall).performClick();
        View retry = ShadowDialog.getLatestDialog().findViewById(R.id.btnRetry);
        // Waits for success or a visible retry button, so a failed download ends the wait at once
        // rather than timing out.
        waitFor(() -> shown(a, R.id.rlMapInstalled) || retry.getVisibility() == View.VISIBLE);
        assertEquals("the download failed", View.GONE, retry.getVisibility());
        assertTrue(new File(mc, "minecraftWorlds/Map_1002/Sky Parkour/level.dat").isFile());
    }
}
