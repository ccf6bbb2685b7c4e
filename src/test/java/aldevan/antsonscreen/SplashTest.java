/*
 * Covers Splash and what it opens: the full-screen window and its two mode buttons, the server's
 * app list and links, more, rate, share, the privacy policy in WebActivity, back to the exit
 * screen, offline behaviour, and token registration. nextStarted reads Robolectric's queue of
 * started activities one at a time, so each assert uses up the intent the last click queued, and
 * null means nothing was started. Tests that need server data wait in startWithAppList; the others
 * check only what Splash does at once.
 */
package aldevan.antsonscreen;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import aldevan.antsonscreen.Activity.Immediately;
import aldevan.antsonscreen.Activity.Last_activity;
import aldevan.antsonscreen.Activity.Splash;
import aldevan.antsonscreen.Activity.Timedelay;
import aldevan.antsonscreen.Activity.WebActivity;
import aldevan.antsonscreen.gcm_notification.RegistrationIntentService;
import aldevan.antsonscreen.utils.AppConstants;
import aldevan.antsonscreen.utils.AppUrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestBase {

    /** Splash as the launcher starts it, once the server's app list is shown. */
    private Splash startWithAppList() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        final RecyclerView list = (RecyclerView) splash.findViewById(R.id.hvApplist);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // More than one child means the server's list has arrived and at least two cards
                // are laid out, so the second card can be used.
                return list.getChildCount() > 1;
            }
        });
        return splash;
    }

    private static Intent nextStarted(Splash splash) {
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void opensFullScreenAndItsButtonsOpenTimerAndImmediate() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        splash.findViewById(R.id.btn1).performClick();
        assertEquals(Timedelay.class.getName(), nextStarted(splash).getComponent().getClassName());
        splash.findViewById(R.id.btn2).performClick();
        assertEquals(Immediately.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void appListComesFromTheServerAndACardOpensItsApp() throws Exception {
        Splash splash = startWithAppList();
        RecyclerView list = (RecyclerView) splash.findViewById(R.id.hvApplist);
        // The server lists five apps, and the second card is the compass app.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Demo Compass", ((TextView) list.getChildAt(1).findViewById(R.id.txtName)).getText().toString());
        assertEquals("market://search?q=pub:Example+Apps", AppUrls.moreAppsLink);
        assertEquals(AppUrls.BASE_URL + "privacy.html", AppUrls.privacyLink);

        final ImageView logo = (ImageView) list.getChildAt(1).findViewById(R.id.imgLogo);
        // Waits for the loaded icon to replace the BitmapDrawable on the logo before clicking the
        // card.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !(logo.getDrawable() instanceof BitmapDrawable);
            }
        });
        list.getChildAt(1).performClick();
        Intent open = nextStarted(splash);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=com.example.compass", open.getDataString());
    }

    @Test
    public void moreOpensTheMoreAppsLinkOnceLoaded() throws Exception {
        // An unreachable port: the links never load, so More only shows a toast and starts
        // nothing. pointAtServer then restores the server for the second half.
        AppUrls.BASE_URL = "http://127.0.0.1:1/";
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        splash.findViewById(R.id.ll_More).performClick();
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(splash));

        pointAtServer();
        splash = startWithAppList();
        splash.findViewById(R.id.ll_More).performClick();
        assertEquals("market://search?q=pub:Example+Apps", nextStarted(splash).getDataString());
        // The options menu's more item opens the same link as the More row.
        shadowOf(splash).clickMenuItem(R.id.more);
        assertEquals("market://search?q=pub:Example+Apps", nextStarted(splash).getDataString());
    }

    @Test
    public void rateUsOpensThisAppsStorePageOrToastsWithoutAStore() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        splash.findViewById(R.id.txtrateus).performClick();
        assertEquals("market://details?id=aldevan.antsonscreen", nextStarted(splash).getDataString());
        shadowOf(splash).clickMenuItem(R.id.rate);
        assertEquals("market://details?id=aldevan.antsonscreen", nextStarted(splash).getDataString());

        // With activity checking on, nothing resolves the store intent, so Splash shows a toast
        // instead of starting it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        splash.findViewById(R.id.txtrateus).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAsksForStorageFirstThenSendsTheBanner() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(splash).clickMenuItem(R.id.share);
        // Without the grant, share only requests storage with request code 1; the request also
        // shows up as one started permission intent, and nothing else is queued after it.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(splash).getAction());
        assertNull(nextStarted(splash));

        // Once storage is granted, share puts an ACTION_SEND in a chooser, with the store page as
        // text and a banner file as the stream; that file decodes to a bitmap 320 px wide.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(splash).clickMenuItem(R.id.share);
        Intent chooser = nextStarted(splash);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=aldevan.antsonscreen", share.getStringExtra(Intent.EXTRA_TEXT));
        File banner = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(320, BitmapFactory.decodeFile(banner.getPath()).getWidth());
    }

    @Test
    public void privacyPolicyShowsTheServersPage() throws Exception {
        Splash splash = startWithAppList();
        shadowOf(splash).clickMenuItem(R.id.privacy_policy);
        Intent intent = nextStarted(splash);
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());

        // Built with the intent Splash sent, WebActivity loads the server's privacy page.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.wvPrivacyPolicy);
        assertEquals(AppUrls.BASE_URL + "privacy.html", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A page on the server stays in the WebView (false). A mailto link goes to an activity
        // (true), or to a toast when no activity resolves it.
        assertFalse(client.shouldOverrideUrlLoading(webView, AppUrls.BASE_URL + "other.html"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:someone@example.com"));
        assertEquals("mailto:someone@example.com", shadowOf(web).getNextStartedActivity().getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:someone@example.com"));
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
        // A load error shows its description as a toast.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "http://x/");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());

        web.findViewById(R.id.backWeb).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void backOpensTheExitScreenInANewTask() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        splash.onBackPressed();
        Intent exit = nextStarted(splash);
        assertEquals(Last_activity.class.getName(), exit.getComponent().getClassName());
        // The exit screen replaces the task: new task plus clear task, and no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, exit.getFlags());
    }

    @Test
    public void offlineBackExitsOnASecondPressWithinFiveSeconds() {
        goOffline();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The first press shows a toast. After 5 s that window has passed, so the next press only
        // arms it again, and the third, immediate press finishes Splash without opening the exit
        // screen.
        splash.onBackPressed();
        assertEquals("Please Click BACK Again to Exit", ShadowToast.getTextOfLatestToast());
        idleFor(5000);
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        assertNull(nextStarted(splash));
    }

    @Test
    public void offlineShowsTheLocalBannerAndRefusesMoreAndPrivacy() {
        Splash online = Robolectric.buildActivity(Splash.class).setup().get();
        // Online, the local banner stays hidden.
        assertEquals(View.GONE, online.findViewById(R.id.banner_layout).getVisibility());

        goOffline();
        // The links are set by hand, so the refusals below come from the offline check and not
        // from links that were never loaded.
        AppUrls.moreAppsLink = "market://search?q=pub:Example+Apps";
        AppUrls.privacyLink = AppUrls.BASE_URL + "privacy.html";
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.banner_layout).getVisibility());
        shadowOf(splash).clickMenuItem(R.id.more);
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        // Cleared so the second toast check cannot pass on the first toast.
        ShadowToast.reset();
        shadowOf(splash).clickMenuItem(R.id.privacy_policy);
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(splash));
    }

    @Test
    public void registrationStoresTheTokenAndSplashCopiesIt() {
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        // Setting up Splash starts the registration service. Running its intent here stores the
        // token, and the idle delivers the broadcast on the main thread, where Splash copies the
        // token into AppConstants.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(controller.get());
        assertTrue(prefs.getBoolean("sentTokenToServer", false));
        assertNotNull(prefs.getString("device_token", null));
        assertEquals(prefs.getString("device_token", null), AppConstants.deviceToken);
    }
}
