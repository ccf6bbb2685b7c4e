/*
 * Serves as the app's main screen: its two buttons open Timedelay and Immediately, a four-column
 * list shows other apps fetched from the server, and the options menu offers rating, sharing, more
 * apps and the privacy page. onCreate sets full-screen mode, then runs initViews,
 * startTokenRegistration and setupListeners in that order. When online, setupListeners also starts
 * Last_activity.loadAds, so the exit ad data can arrive before the user leaves. The token receiver
 * built in onCreate is registered in onResume and unregistered in onPause. The back key leads to
 * Last_activity when online and to a press-twice exit when offline.
 */
package aldevan.antsonscreen.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.io.FileOutputStream;

import aldevan.antsonscreen.R;
import aldevan.antsonscreen.adapter.ShareAdapter;
import aldevan.antsonscreen.gcm_notification.RegistrationIntentService;
import aldevan.antsonscreen.utils.ApiClient;
import aldevan.antsonscreen.utils.AppConstants;
import aldevan.antsonscreen.utils.AppUrls;
import aldevan.antsonscreen.utils.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {
    LinearLayout timerButton;
    LinearLayout immediateButton;
    LinearLayout moreLayout;

    private BroadcastReceiver tokenReceiver;

    TextView rateUsText;


    RecyclerView appRecycler;
    ShareAdapter appAdapter;

    /**
     * Set by the first offline back press and cleared by a 5000 ms timer.
     */
    boolean backPressed = false;
    LinearLayout bannerLayout;
    public static boolean launched = false;

    private void initViews() {
        timerButton = (LinearLayout) findViewById(R.id.btn1);
        immediateButton = (LinearLayout) findViewById(R.id.btn2);

        moreLayout = (LinearLayout) findViewById(R.id.ll_More);
        rateUsText = (TextView) findViewById(R.id.txtrateus);
        appRecycler = (RecyclerView) findViewById(R.id.hvApplist);
        appRecycler.setHasFixedSize(true);
        // Four columns per row; for example, eight fetched apps fill two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        appRecycler.setLayoutManager(layoutManager);
        bannerLayout = (LinearLayout) findViewById(R.id.banner_layout);
    }

    /**
     * Shows the banner ad area and loads an ad when NetworkUtil reports a connection; otherwise
     * the area is hidden so it takes no space.
     */
    private void loadBanner() {
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.llAdView);
        if (NetworkUtil.isConnected(this)) {
            adLayout.setVisibility(View.VISIBLE);
            Log.v("devon", "fdfdgdf");
            NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adViewsplash);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Creates the receiver but doesn't register it; onResume does that, so onCreate must call this
     * first. The service is started right away, and a local broadcast sent before onResume
     * registers the receiver is not received.
     */
    private void startTokenRegistration() {
        tokenReceiver = new BroadcastReceiver() {
            @SuppressLint("LongLogTag")
            @Override
            public void onReceive(Context context, Intent intent) {

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences
                        .getBoolean("sentTokenToServer", false);
                // The token is copied into AppConstants only when the sent flag is true; otherwise
                // deviceToken keeps whatever value it had.
                if (sentToken) {
                    AppConstants.deviceToken = sharedPreferences.getString("device_token", null);
                    Log.d("sdsss", "onReceive() called: device token received");
                }

            }
        };
        // Start IntentService to register this application with GCM.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

    private void setupListeners() {
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent j = new Intent(Splash.this, Timedelay.class);
                startActivity(j);
            }
        });

        immediateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent j = new Intent(Splash.this, Immediately.class);
                startActivity(j);
            }
        });

        // Online, the ad banner is loaded and the local banner layout is hidden; offline, the
        // local banner layout is shown in its place.
        if (isNetworkAvailable()) {
            loadBanner();
            bannerLayout.setVisibility(View.GONE);
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
        }

        AppConstants.splashAppIcons.clear();
        AppConstants.splashAppNames.clear();
        AppConstants.splashAppLinks.clear();

        if (AppConstants.splashAppIcons.size() > 0) {
            showAppList();
        } else {
            fetchApps();
        }
        // Starts the exit ad fetch now, so the data has time to arrive before Last_activity checks
        // it in its onCreate. Offline, the ad fields are left as they are.
        if (isNetworkAvailable()) {
            Last_activity.loadAds();
            Log.e("Devon V", "Call CustomInterstitialAdDialog");
        }
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // moreAppsLink is set only when fetchApps gets a parsed reply, so until then a tap
                // shows the no-connection toast.
                if (isNetworkAvailable() && AppUrls.moreAppsLink != null) {
                    openMoreApps();
                } else {
                    Toast.makeText(Splash.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rateUsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRateUs();
            }
        });
    }

    /**
     * The adapter gets the shared lists in the order links, icons, names. Only setAdapter runs on
     * the UI thread, so this may be called from a worker thread.
     */
    private void showAppList() {
        appAdapter = new ShareAdapter(Splash.this, AppConstants.splashAppLinks, AppConstants.splashAppIcons, AppConstants.splashAppNames);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                appRecycler.setAdapter(appAdapter);
            }
        });
    }

    /**
     * Requests the app list on a background thread. On a parsed reply, it stores the more-apps and
     * privacy links in AppUrls and appends each app's icon, name and link to three parallel lists.
     * A failed request does nothing, leaving the list empty.
     */
    private void fetchApps() {
        AppConstants.splashAppIcons.clear();
        AppConstants.splashAppNames.clear();
        AppConstants.splashAppLinks.clear();
        Thread workerThread = new Thread() {
            public void run() {
                ApiClient.request("", "/app_link/spalsh1_live_ok/" + AppConstants.appId, false, new ApiClient.ResponseListener() {
                    @Override
                    public void onSuccess(int responseCode, String response) {
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + responseCode);

                        try {

                            JSONObject object = new JSONObject(response);

                            JSONArray jsonArray = object.getJSONArray("data");

                            // Both links are read before the loop, so a reply missing either one
                            // throws JSONException and adds no apps at all.
                            AppUrls.moreAppsLink = object.getString("ac_link");
                            AppUrls.privacyLink = object.getString("privacy_link");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject imageObject = jsonArray.getJSONObject(i);
                                    String app_name = imageObject.getString("application_name");
                                    String app_link = imageObject.getString("application_link");
                                    String app_icon = imageObject.getString("icon_link");
                                    System.out.println("photo_url -" + app_name);
                                    System.out.println("photo_url -" + app_link);
                                    System.out.println("photo_url -" + app_icon);
                                    System.out.println("photo_url_ -" + AppUrls.moreAppsLink);
                                    System.out.println("photo_url_ -" + AppUrls.privacyLink);
                                    AppConstants.splashAppIcons.add(app_icon);
                                    AppConstants.splashAppNames.add(app_name);
                                    AppConstants.splashAppLinks.add(app_link);
                                }

                            // Called from the worker thread; showAppList posts the adapter
                            // assignment to the UI thread.
                            showAppList();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int responseCode, String response) {

                    }

                });

            }
        };
        workerThread.start();

    }

    /**
     * Opens the link from the server reply; its callers check that it is not null first. If no app
     * can handle it, a toast is shown instead.
     */
    private void openMoreApps() {
        Uri uri = Uri.parse(AppUrls.moreAppsLink);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Writes the bundled banner image as image.png in the external cache, replacing any earlier
     * copy, and offers it with a Google Play link for this package through a chooser. Any failure
     * while writing is rethrown as a RuntimeException, which ends the app.
     */
    private void shareImage() {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.banner);
        File f = new File(getExternalCacheDir() + "/" + "image.png");
        try {
            FileOutputStream fout = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            fout.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
        startActivity(Intent.createChooser(share, "Share Image using"));
    }

    /**
     * True only when the active network is connected or connecting and the mobile or Wi-Fi network
     * also is; an active link of another type on its own gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            NetworkInfo networkInfoWifi = cm.getNetworkInfo(cm.TYPE_WIFI);
            NetworkInfo networkInfoMobile = cm.getNetworkInfo(cm.TYPE_MOBILE);
            isConnected = (networkInfoMobile != null && networkInfoMobile.isConnectedOrConnecting()) || (networkInfoWifi != null && networkInfoWifi.isConnectedOrConnecting());
        }
        return isConnected;
    }

    public void openRateUs() {
        // The market scheme targets a store app; when no app can handle it, the toast replaces a
        // crash.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Online, the exit screen opens with NEW_TASK and CLEAR_TASK, which removes the task's
        // existing screens, so the exit screen becomes the only one.
        if (isNetworkAvailable()) {
            Intent i = new Intent(this, Last_activity.class);
            // set the new task and clear flags
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // the animation that you are looking for
            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.push_up_in,
                            R.anim.push_up_out).toBundle();
            startActivity(i, bndlanimation);
        } else {
            // Offline, back must be pressed twice within 5000 ms. The first press sets backPressed
            // and shows a toast, and a second press within that time leaves through super. After
            // 5000 ms the flag is reset, so the next press only warns again.
            if (backPressed) {
                super.onBackPressed();
            } else {
                backPressed = true;
                Toast.makeText(this, "Please Click BACK Again to Exit", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressed = false;
                    }
                }, 5000);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting the no-title feature
        // after it throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);
        // initViews runs first because the later steps use its fields. startTokenRegistration
        // creates the receiver that onResume registers.
        initViews();
        startTokenRegistration();
        setupListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.rate:
                openRateUs();
                break;
            case R.id.share:
                // From API 23 (M), the share runs only when READ_EXTERNAL_STORAGE is granted.
                // Without it, the permission is requested with code 1 and nothing is shared on
                // this tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        shareImage();
                    } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        String[] array = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                        requestPermissions(array, 1);

                    }

                } else {
                    shareImage();
                }
                break;
            case R.id.more:
                // Both network actions also need a link from fetchApps; without it, the same
                // no-connection toast is shown.
                if (isNetworkAvailable() && AppUrls.moreAppsLink != null) {
                    openMoreApps();
                } else {
                    Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.privacy_policy:
                if (isNetworkAvailable() && AppUrls.privacyLink != null) {
                    Intent intent = new Intent(this, WebActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

        // true is returned for every item, including unknown ones, so the selection is treated as
        // handled here.
        return true;
    }

    @Override
    protected void onPause() {
        // Unregistered before super so no token broadcast reaches the receiver while paused;
        // broadcasts sent then are not delivered later.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered for local "registrationComplete" broadcasts each time the screen resumes; the
        // receiver is the one built in onCreate.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver,
                new IntentFilter("registrationComplete"));
    }
}
