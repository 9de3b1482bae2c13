/*
 * Drives the dialog helpers in Keys, DialogAds and CustomAlertDialogBuilder on a Robolectric
 * activity, checking what each dialog shows and which store page its buttons open. opened() takes
 * the next started intent from the activity's shadow and requires it to be ACTION_VIEW, so each
 * call uses up one intent and a later null check proves nothing more was started. shown() takes
 * the latest dialog and requires a visible MaterialDialog with the given title. The promotion test
 * depends on the static Global.ViewItemCountPromote counter and on flags in shared preferences,
 * which is why it resets the counter first.
 */
package com.miriria.coc.tips.common;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.afollestad.materialdialogs.*;
import com.miriria.coc.tips.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogHelpersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private String opened() {
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing opened", i);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    private static MaterialDialog shown(String title) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A plain Dialog or a dismissed one fails here, before the cast below can throw.
        assertTrue(d instanceof MaterialDialog && d.isShowing());
        assertEquals(title, ((MaterialDialog) d).getTitleView().getText().toString());
        return (MaterialDialog) d;
    }

    @Test
    public void appDialogShowsTheAppAndInstallOpensItsStorePage() {
        Keys.showClashMapApp(activity);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Install Maps for Clash of Clans", ((TextView) d.findViewById(R.id.txtPopup)).getText().toString());
        assertEquals(R.drawable.ic_top_base, shadowOf(((ImageView) d.findViewById(R.id.imgAds)).getDrawable()).getCreatedFromResId());
        d.findViewById(R.id.btnPopupOK).performClick();
        assertFalse(d.isShowing());
        // The install button both dismisses the popup and starts a view intent for the store
        // details page of Keys.ClashMaps.
        assertEquals("market://details?id=" + Keys.ClashMaps, opened());

        Keys.showCSGO(activity);
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btnPopupCancel).performClick();
        assertFalse(d.isShowing());
        // Cancel only dismisses. The null also proves that the earlier OK click started exactly
        // one intent, because opened() has already taken it.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device
    public void popupAdsShowsWholeTitleAndButtonsOkOpensPublisherAndCloseTellsListener() {
        final int[] closed = {0};
        DialogAds.showPopupAds(activity, () -> closed[0]++);
        Dialog d = ShadowDialog.getLatestDialog();
        // Runs the queued layout so that getLineCount() reports measured lines rather than zero.
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the three texts must fit on one line; the message includes the text, so a
        // failure names the view that wrapped.
        for (int id : new int[]{R.id.txtPopup, R.id.btnPopupCancel, R.id.btnPopupOK})
            assertEquals(((TextView) d.findViewById(id)).getText() + " wraps", 1, ((TextView) d.findViewById(id)).getLineCount());
        d.findViewById(R.id.btnPopupOK).performClick();
        assertEquals("market://search?q=pub:ExamplePublisher", opened());
        // OK opens the publisher search but leaves the popup open without calling the listener;
        // only the close icon dismisses it and calls the listener, exactly once.
        assertTrue(d.isShowing() && closed[0] == 0);
        d.findViewById(R.id.imgClosePopup).performClick();
        assertFalse(d.isShowing());
        assertEquals(1, closed[0]);
    }

    @Test
    public void openAppDialogsGetAppOpensTheStorePage() {
        Keys.openApp(activity, "Skins Pro", "com.example.skins");
        MaterialDialog d = shown("Skins Pro");
        // openApp puts the name in the title and "Open <name>?" in the content, while openApp2
        // (below) puts that question in the title itself.
        assertEquals("Open Skins Pro?", d.getContentView().getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=com.example.skins", opened());

        Keys.openApp2(activity, "Crafting", Keys.AppCraftingPackage, R.drawable.ic_mc_toolkit);
        shown("Open Crafting?").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=" + Keys.AppCraftingPackage, opened());
    }

    @Test
    public void everyThirdViewPromotesRateThenAppsUntilTickedOff() {
        Global.ViewItemCountPromote = 0; // statics outlive a test in Robolectric's sandbox
        Keys.checkPromote(activity);
        Keys.checkPromote(activity);
        // The counter goes 1, 2, 3 over these calls: the first two show nothing and the third
        // shows the rate dialog.
        assertNull(ShadowDialog.getLatestDialog());
        Keys.checkPromote(activity);
        shown(activity.getString(R.string.rate_us)).dismiss();
        // Once the rate dialog has been dismissed its flag is stored as true, and the next third
        // call (the sixth overall) shows the first promoted app instead.
        assertTrue(SharedPreferencesUtil.getBool(activity, "proApp_Rate", false));

        for (int i = 0; i < 3; i++) Keys.checkPromote(activity);
        MaterialDialog wp = shown("Clash Maps & Wallpapers HD");
        View box = wp.findViewById(R.id.md_promptCheckbox);
        // Each click on the dialog's checkbox writes its new state at once: ticked stores true,
        // the next click stores false, and the third ticks it again.
        box.performClick();
        assertTrue(SharedPreferencesUtil.getBool(activity, "proApp_ClashMaps_WP", false));
        box.performClick();
        assertFalse(SharedPreferencesUtil.getBool(activity, "proApp_ClashMaps_WP", true));
        box.performClick();
        // The box is left ticked before the positive button is pressed, so the flag is still true
        // after the store page opens.
        wp.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=com.nextspace.maps_wallpaper_coc", opened());
        assertTrue(SharedPreferencesUtil.getBool(activity, "proApp_ClashMaps_WP", false));

        for (int i = 0; i < 3; i++) Keys.checkPromote(activity);
        // After the first promoted app is ticked off, the next third call moves on to the second
        // app; its box is never touched, so its flag is stored as false even though the store page
        // opened.
        shown("Clash Maps 2018").getActionButton(DialogAction.POSITIVE).performClick(); // box unticked
        assertEquals("market://details?id=com.ruby.coc.maps", opened());
        assertFalse(SharedPreferencesUtil.getBool(activity, "proApp_ClashMaps2018", true));
    }

    @Test
    public void customAlertShowsItsMessageAndOnlyButtonsWithListeners() {
        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(activity);
        // build sets only the message; the title is fixed by the builder, and the dialog is shown
        // as not cancelable.
        builder.build("Free maps inside");
        builder.show();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unlimited Free Gems for you now!", shadowOf(d).getTitle().toString());
        assertEquals("Free maps inside", shadowOf(d).getMessage().toString());
        assertFalse(shadowOf(d).isCancelable());
        // The positive button is checked only for closing the dialog; no listener result is
        // asserted.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(); // AlertDialog delivers clicks through a handler
        assertFalse(d.isShowing());

    }
}
