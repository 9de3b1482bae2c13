/*
 * Tests the snackbar and image-loading helpers in UIUtil on a Robolectric activity, using
 * AppTestBase's idle() and waitFor() to run queued work before checking. snackColour drains the
 * main looper, then looks through the content frame for a snackbar with the given text and returns
 * its text colour, so each show call is checked right after it runs. The image test gives one view
 * a fixed-size request and another a size from its layout, and waits for both to be drawn. It then
 * checks that a missing file and a null RequestManager leave a third view empty.
 */
package com.miriria.coc.tips.common;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.*;

import com.bumptech.glide.*;
import com.bumptech.glide.request.RequestOptions;
import com.miriria.coc.tips.AppTestBase;
import com.miriria.coc.tips.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;

public class CommonUIUtilTest extends AppTestBase {
    /**
     * JUnit builds a new test instance for each test method, so every test starts with a fresh,
     * set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private int snackColour(String text) {
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content); // where the snackbar goes
        // Several snackbars from one test may be present at once, so the one to check is matched
        // by its text rather than by its position.
        for (int i = 0; i < content.getChildCount(); i++) {
            TextView t = content.getChildAt(i).findViewById(R.id.snackbar_text);
            if (t != null && text.equals(t.getText().toString())) return t.getCurrentTextColor();
        }
        // Reached only when no child holds a snackbar with this exact text, so the failure names
        // the message that is missing.
        throw new AssertionError("no snackbar " + text);
    }

    @Test
    public void snackbarsShowTheMessageInTheirColour() {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        UIUtil.showToastSuccess(root, "Saved", false);
        assertEquals(Color.YELLOW, snackColour("Saved"));
        UIUtil.showToastError(root, "Failed", true);
        assertEquals(Color.RED, snackColour("Failed"));
        UIUtil.showToastInfo(root, "Note", false);
        assertEquals(Color.WHITE, snackColour("Note"));
        UIUtil.showToastError(null, "nowhere", true); // no view: nothing shown, nothing thrown
    }

    @Test
    public void loadImageFetchesThePictureIntoTheView() {
        RequestManager glide = Glide.with(activity);
        String url = Keys.getFolderPhoto(101) + "Parkour_Run.png";
        ImageView sized = new ImageView(activity), laidOut = new ImageView(activity), missing = new ImageView(activity);
        // A fixed 64 by 48 override lets this request finish without the view ever being attached
        // or laid out.
        UIUtil.loadImage(glide, url, sized, RequestOptions.overrideOf(64, 48));
        FrameLayout root = new FrameLayout(activity);
        root.addView(laidOut, new FrameLayout.LayoutParams(80, 60));
        activity.setContentView(root);
        // No size override here: the view is loaded only after it sits in a parent with 80 by 60
        // params, so the request can take its size from layout.
        UIUtil.loadImage(glide, url, laidOut);
        waitFor(() -> sized.getDrawable() != null && laidOut.getDrawable() != null);

        UIUtil.loadImage(glide, Keys.getFolderPhoto(101) + "no_such.png", missing, RequestOptions.overrideOf(10, 10));
        UIUtil.loadImage(null, url, missing); // a request that cannot start is swallowed
        // The expected result here is that nothing arrives, so there is no condition to wait on;
        // the looper is drained a fixed 20 times instead.
        for (int i = 0; i < 20; i++) idle();
        assertNull(missing.getDrawable());
    }
}
