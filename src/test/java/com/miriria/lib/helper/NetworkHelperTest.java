/*
 * Drives NetworkHelper through Robolectric's connectivity shadow: each case sets the active
 * network info and checks whether the helper calls the network available. While it is available
 * the check methods show nothing; with no network, the check without a message shows a toast and
 * the check with a message shows a Quit dialog.
 */
package com.miriria.lib.helper;

import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The shadow lets the test set which network the system reports as active.
     */
    private final ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));

    private boolean availableWhen(DetailedState detailed, State state) {
        // Only the states change between cases; the network is always Wi-Fi and marked available.
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
        return NetworkHelper.isNetworkAvailable(activity);
    }

    @Test
    public void availableOnlyWhileConnectedOrConnecting() {
        assertTrue(availableWhen(DetailedState.CONNECTING, State.CONNECTING));
        assertFalse(availableWhen(DetailedState.DISCONNECTED, State.DISCONNECTED));
        assertTrue(availableWhen(DetailedState.CONNECTED, State.CONNECTED));
        // While the network counts as available, neither check method shows a toast or a dialog.
        NetworkHelper.checkNetworkAvailable(activity);
        NetworkHelper.checkNetworkAvailable(activity, "No connection");
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With no active network at all the helper reports unavailable.
        cm.setActiveNetworkInfo(null);
        assertFalse(NetworkHelper.isNetworkAvailable(activity));
        // Without a message the check only shows a toast.
        NetworkHelper.checkNetworkAvailable(activity);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Network is not available"));
        // With a message it shows an alert titled Quit that carries the message and an Exit
        // button.
        NetworkHelper.checkNetworkAvailable(activity, "No connection");
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(quit.isShowing());
        assertEquals("Quit", shadowOf(quit).getTitle().toString());
        assertEquals("No connection", shadowOf(quit).getMessage().toString());
        assertEquals("Exit", quit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // not clicked: the button kills the process
    }
}
