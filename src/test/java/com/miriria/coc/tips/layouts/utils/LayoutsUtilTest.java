/*
 * Checks the two UIUtil classes and the paging scroll listener under Robolectric. Sharing runs in
 * the background, so the tests poll with await, advancing the main looper and sleeping, until the
 * chooser activity starts, then read the shared image back through the content resolver. Other
 * tests cover dismissing dialogs of a living or a finishing activity, toggling the error and
 * content panels, and a fake layout manager that makes the scroll listener's load trigger exact.
 */
package com.miriria.coc.tips.layouts.utils;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.*;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.miriria.coc.tips.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LayoutsUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Tries up to 500 times, each advancing the main looper by 20 ms of virtual time and sleeping
     * 10 ms of real time so the background thread can progress, which gives roughly 5 seconds of
     * real time before failing.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits for the background share, then checks the chooser offers a readable image of width w. */
    private Intent assertChooserShares(String name, int w) throws Exception {
        // Sharing finishes on a background thread, so the chooser appears only after some waiting.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // This call removes the intent it returns, so the next share's check sees the next
        // chooser.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue("type " + send.getType(), send.getType() != null && send.getType().startsWith("image/"));
        assertEquals(app.getString(R.string.app_name) + " " + name, send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Without this flag the app picked in the chooser could not open the stream URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = app.getContentResolver().openInputStream(stream)) { // as the picked app reads it
            // Matching the width shows the stream holds the bitmap that was passed in, not some
            // other image.
            assertEquals(w, BitmapFactory.decodeStream(in).getWidth());
        }
        return send;
    }

    @Test
    public void sharingShowsProgressThenOffersTheImageThroughAChooser() throws Exception {
        // The progress dialog is shown at once, before the background work ends.
        UIUtil.sharing(activity, Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), "Castle Adventure");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertChooserShares("Castle Adventure", 30);
        // The dialog closes only after the share is done.
        await(() -> !progress.isShowing());
        UIUtil.sharing(activity, null, "No picture"); // the launcher icon stands in
        // A null bitmap is shared as the launcher icon, so the expected width comes from decoding
        // that resource.
        assertChooserShares("No picture", BitmapFactory.decodeResource(app.getResources(), R.mipmap.ic_launcher).getWidth());

        // The common UIUtil variant also sets the intent data to the stream URI, which the next
        // lines check.
        com.miriria.coc.tips.common.UIUtil.sharing(activity, Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888), "Common");
        Intent send = assertChooserShares("Common", 9);
        assertEquals(send.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sharingThatEndsAfterItsScreenIsDestroyedDoesNotCrash() throws Exception {
        // A separate screen so that destroying it leaves the shared activity untouched.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        UIUtil.sharing(screen.get(), Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), "Rotated");
        screen.pause().stop().destroy();
        // as Android does at destroy: the screen's windows, its progress dialog's too, are removed
        WindowManagerGlobal.getInstance().closeAll(ReflectionHelpers.getField(screen.get(), "mToken"), "Rotated", "Activity");
        // The share still reaches the chooser after its screen is gone.
        assertChooserShares("Rotated", 30);
        for (int i = 0; i < 20; i++) { // lets the task's end run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    @Test
    public void dialogsCloseOnlyWhileTheirActivityLivesAndPanelsToggle() {
        Activity closing = Robolectric.buildActivity(Activity.class).setup().get();
        // Each owner gets four dialogs; the second owner is finished before dismissal.
        for (Activity owner : new Activity[]{activity, closing}) {
            Dialog a = new Dialog(owner), b = new Dialog(owner);
            ProgressDialog c = new ProgressDialog(owner), d = new ProgressDialog(owner);
            for (Dialog x : new Dialog[]{a, b, c, d}) x.show();
            if (owner == closing) closing.finish();
            UIUtil.dismissProgressDialog(a);
            UIUtil.dismissProgressDialog(c);
            com.miriria.coc.tips.common.UIUtil.dismissProgressDialog(b);
            com.miriria.coc.tips.common.UIUtil.dismissProgressDialog(d);
            // Dialogs of the living activity must all be closed, while those of the finishing one
            // must all stay showing.
            for (Dialog x : new Dialog[]{a, b, c, d}) assertEquals(owner == closing, x.isShowing());
        }
        // A null dialog must be ignored by both variants without throwing.
        UIUtil.dismissProgressDialog((Dialog) null);
        com.miriria.coc.tips.common.UIUtil.dismissProgressDialog((ProgressDialog) null);

        View error = new View(activity), content = new View(activity);
        // true hides the error panel and shows the content; false does the reverse.
        UIUtil.setUIOk(true, error, content);
        assertTrue(error.getVisibility() == View.GONE && content.getVisibility() == View.VISIBLE);
        UIUtil.setUIOk(false, error, content);
        assertTrue(error.getVisibility() == View.VISIBLE && content.getVisibility() == View.GONE);
    }

    /** Reports a chosen scroll position, 8 rows in view. */
    static class FakeLayoutManager extends LinearLayoutManager {
        /**
         * Set by each step of the scroll test, which stands for the list size and the first
         * visible row.
         */
        int items, first;

        FakeLayoutManager(Context context) {
            super(context);
        }

        @Override
        public int getChildCount() {
            // A fixed eight visible rows make the load point easy to work out.
            return 8;
        }

        @Override
        public int getItemCount() {
            return items;
        }

        @Override
        public int findFirstVisibleItemPosition() {
            return first;
        }
    }

    @Test
    public void nextPageIsRequestedOnceNearTheEndOfADownwardScroll() {
        FakeLayoutManager lm = new FakeLayoutManager(activity);
        final int[] loads = {0};
        LazyPagingRecycleScrollListener listener = new LazyPagingRecycleScrollListener(lm) {
            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        };
        RecyclerView rv = new RecyclerView(activity);
        // The expected loads follow first + 8 visible + 5 reaching items: 26 + 13 = 39 stays below
        // 40, 27 + 13 = 40 loads, then 31 loads no more while that load is pending and an upward
        // scroll (dy -10) never loads; once items grow to 80, 67 + 13 = 80 loads again and 70 does
        // not.
        int[][] steps = { // items, first visible, dy, loads after (threshold 5)
                {40, 10, 10, 0}, {40, 26, 10, 0}, {40, 27, 10, 1}, {40, 31, 10, 1}, {40, 32, -10, 1},
                {80, 30, 10, 1}, {80, 67, 10, 2}, {80, 70, 10, 2}};
        for (int[] s : steps) {
            lm.items = s[0];
            lm.first = s[1];
            listener.onScrolled(rv, 0, s[2]);
            assertEquals("items=" + s[0] + " first=" + s[1] + " dy=" + s[2], s[3], loads[0]);
        }
        listener.setLoaded(); // a load that added nothing reopens paging
        listener.onScrolled(rv, 0, 10);
        // After setLoaded the same downward scroll at 70 of 80 loads a third time.
        assertEquals(3, loads[0]);
    }
}
