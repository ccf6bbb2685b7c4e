/*
 * Checks the exit path: Splash loading the exit ad into AppConstants, Last_activity's grid of apps
 * and its yes/no buttons, the two-second loading dialog followed by the ad dialog, and ApiClient's
 * failure codes. The ad tests depend on AppConstants keeping what Splash stored, so they run
 * Splash first; the other checks build Last_activity directly against the server.
 */
package aldevan.antsonscreen;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import aldevan.antsonscreen.Activity.Last_activity;
import aldevan.antsonscreen.Activity.Splash;
import aldevan.antsonscreen.utils.ApiClient;
import aldevan.antsonscreen.utils.AppConstants;
import aldevan.antsonscreen.utils.AppUrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExitTest extends AppTestBase {

    /** Splash, when online, has loadAds fetch the exit ad before Last_activity opens. */
    private static void loadAdThroughSplash() throws Exception {
        // Cleared first, so the wait below sees only the value this Splash loads and not one left
        // by an earlier test.
        AppConstants.adStatus = "";
        Robolectric.buildActivity(Splash.class).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both must hold, status true and a non-empty name, before the ad fields are read.
                return AppConstants.adStatus.equals("true") && !AppConstants.adName.isEmpty();
            }
        });
    }

    @Test
    public void splashLoadsTheExitAdFromTheServer() throws Exception {
        loadAdThroughSplash();
        assertEquals("Demo Compass", AppConstants.adName);
        assertEquals("market://details?id=com.example.compass", AppConstants.adLink);
        assertEquals(AppUrls.BASE_URL + "images/banner/compass.png", AppConstants.adBannerUrl);
    }

    @Test
    public void exitScreenListsMoreAppsAndAsksYesOrNo() throws Exception {
        Last_activity exit = Robolectric.buildActivity(Last_activity.class).setup().get();
        final GridView grid = (GridView) exit.findViewById(R.id.grid_More_Apps);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Three cards in the grid means the server's exit list has arrived and been laid
                // out.
                return grid.getChildCount() == 3;
            }
        });
        assertEquals("Demo Clock", ((TextView) grid.getChildAt(1).findViewById(R.id.txtname)).getText().toString());
        // Clicking the second card opens that app's store link.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("market://details?id=com.example.clock", shadowOf(exit).getNextStartedActivity().getDataString());

        // Back leaves the screen open, and only the buttons close it: No reopens Splash and
        // finishes, Yes just finishes.
        exit.onBackPressed();
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.btnNo).performClick();
        assertEquals(Splash.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(exit.isFinishing());

        exit = Robolectric.buildActivity(Last_activity.class).setup().get();
        exit.findViewById(R.id.btnYes).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void adDialogFollowsTwoSecondsOfLoadingOnlyForStatusTrueWithABanner() throws Exception {
        loadAdThroughSplash();
        Last_activity exit = Robolectric.buildActivity(Last_activity.class).setup().get();
        // The loading dialog shows first; after 2 s it closes and the ad dialog takes its place.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        idleFor(2000);
        assertFalse(loading.isShowing());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The banner opens the ad's link, and the close icon dismisses the dialog.
        ad.findViewById(R.id.set_banner).performClick();
        assertEquals("market://details?id=com.example.compass", shadowOf(exit).getNextStartedActivity().getDataString());
        ad.findViewById(R.id.ic_close).performClick();
        assertFalse(ad.isShowing());
        // Yes on a new screen finishes it before the 2 s pass, so no ad dialog follows and the
        // latest dialog is still the loading one.
        exit = Robolectric.buildActivity(Last_activity.class).setup().get();
        exit.findViewById(R.id.btnYes).performClick();
        idleFor(2000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // Reset so that any dialog from the two cases below would be the latest: status false, and
        // status true with an empty banner, must each show none.
        ShadowDialog.reset();
        AppConstants.adStatus = "false";
        Robolectric.buildActivity(Last_activity.class).setup();
        AppConstants.adStatus = "true";
        AppConstants.adBannerUrl = "";
        Robolectric.buildActivity(Last_activity.class).setup();
        idleFor(3000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aServerAnswerThatIsNotOkOrNoServerReachesOnFailure() {
        final int[] codes = new int[2];
        ApiClient.ResponseListener listener = new ApiClient.ResponseListener() {
            public void onSuccess(int responseCode, String response) {
                codes[0] = responseCode;
            }

            public void onFailure(int responseCode, String response) {
                codes[1] = responseCode;
            }
        };
        // An unknown app id gets 404 from the server. Port 1 refuses the connection, giving -1.
        // onSuccess is never reached, so codes[0] stays 0.
        ApiClient.request("", "ads/unknown.app", false, listener);
        assertEquals(404, codes[1]);
        AppUrls.BASE_URL = "http://127.0.0.1:1/";
        ApiClient.request("", "ads/" + AppConstants.appId, false, listener);
        assertEquals(-1, codes[1]);
        assertEquals(0, codes[0]);
    }
}
