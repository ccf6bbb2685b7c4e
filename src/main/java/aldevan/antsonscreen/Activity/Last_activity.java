/*
 * Shows the exit screen, where Yes closes the app's task and No returns to Splash, with a grid of
 * other apps and an optional full-screen banner ad. The static loadAds, started earlier from
 * Splash, fills the ad fields in AppConstants from a background request. onCreate later reads
 * those fields in showLoadingThenAd and, after a two-second loading dialog, opens the ad dialog.
 * The app grid is filled by fetchMoreApps into three parallel AppConstants lists, where index i
 * describes one app. The back key is ignored, so the screen is left only through its two buttons.
 */
package aldevan.antsonscreen.Activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import aldevan.antsonscreen.R;
import aldevan.antsonscreen.adapter.AppStoreAdapter;
import aldevan.antsonscreen.utils.ApiClient;
import aldevan.antsonscreen.utils.AppConstants;
import aldevan.antsonscreen.utils.AppUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Last_activity extends Activity{
    TextView yesButton;
    TextView noButton;
    GridView moreAppsGrid;
    private ImageView bannerImage;
    private ImageView closeImage;

    /**
     * Runs the request on a new thread and returns at once, so callers can't expect the fields to
     * be filled yet. The three ad fields are emptied first. If the request fails, or the reply has
     * an empty data array, the empty banner URL keeps showLoadingThenAd from showing anything.
     */
    public static void loadAds() {

        AppConstants.adName = "";
        AppConstants.adBannerUrl = "";
        AppConstants.adLink = "";
        Thread workerThread = new Thread() {
            public void run() {
                ApiClient.request("", "ads/" + AppConstants.appId, false, new ApiClient.ResponseListener() {
                    @Override
                    public void onSuccess(int responseCode, String response) {
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + responseCode);
                        Log.e("Devon v Response-", response);
                        try {

                            JSONObject object = new JSONObject(response);

                            // data is read before status, so a reply without a data array leaves
                            // adStatus at its earlier value.
                            JSONArray jsonArray = object.getJSONArray("data");
                            AppConstants.adStatus = object.getString("status");

                                // Each entry overwrites the same three fields, so only the last
                                // entry is kept: with three entries, the fields hold the third
                                // ad's name, link and banner.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject imageObject = jsonArray.getJSONObject(i);
                                    String ads_link = imageObject.getString("ads_link");
                                    String banner = AppUrls.BASE_URL + "images/banner/" + imageObject.getString("banner");
                                    String ads_name = imageObject.getString("ads_name");
                                    System.out.println("ads_link -" + ads_link);
                                    System.out.println("banner -" + banner);
                                    System.out.println("ads_name -" + ads_name);
                                    AppConstants.adBannerUrl = banner;
                                    AppConstants.adLink = ads_link;
                                    AppConstants.adName = ads_name;
                                }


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
     * Checks the ad fields once, when onCreate runs; a loadAds reply that arrives later is not
     * shown on this screen.
     */
    private void showLoadingThenAd() {
        Log.e("Devon v",AppConstants.adStatus);
        // Goes on only when status is exactly "true" (matches tests the whole string) and a banner
        // URL was received; otherwise the screen stays without an ad.
        if (AppConstants.adStatus != null && AppConstants.adStatus.matches("true") && !AppConstants.adBannerUrl.matches("")) {
            Log.e("Devon vv",AppConstants.adStatus);
            final ProgressDialog pD = new ProgressDialog(Last_activity.this);
            pD.setMessage("Loading...");
            pD.show();
            final Runnable r = new Runnable() {
                public void run() {
                    pD.cancel();
                    // A yes or no tap within the two seconds finishes this screen; no ad is shown
                    // on it then.
                    if (!isFinishing()) {
                        showAdDialog();
                    }
                }
            };
            Handler h = new Handler();
            // The Handler is created on the main thread, so the runnable runs on the UI thread
            // 2000 ms later.
            h.postDelayed(r, 2000);
        }
    }

    /**
     * Builds a translucent, untitled, full-screen dialog over the whole display. Tapping the
     * banner opens adLink; tapping the close icon dismisses the dialog.
     */
    private void showAdDialog() {
        final Dialog ADDialog = new Dialog(Last_activity.this, android.R.style.Theme_Translucent);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // The dialog is sized to the full display, for example 1080 by 1920 pixels on a screen of
        // that size.
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        ADDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ADDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ADDialog.setContentView(R.layout.dialog_ad);
        ADDialog.getWindow().setLayout(width, height);
        ADDialog.setCanceledOnTouchOutside(true);

        bannerImage = (ImageView) ADDialog.findViewById(R.id.set_banner);
        // Glide loads the banner with the application context, so the request is tied to the
        // application's lifecycle rather than to this dialog's.
        Glide.with(getApplicationContext())
                .load(AppConstants.adBannerUrl)
                .into(bannerImage);
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdLink();
            }
        });
        closeImage = (ImageView) ADDialog.findViewById(R.id.ic_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ADDialog.dismiss();
            }
        });
        // The same two conditions as in showLoadingThenAd are tested again at the moment of
        // showing, after the two-second wait.
        if (AppConstants.adStatus.matches("true") && !AppConstants.adBannerUrl.matches("")) {
            ADDialog.show();
        }
    }

    private void initMoreApps() {
        AppConstants.exitAppIcons.clear();
        AppConstants.exitAppNames.clear();
        AppConstants.exitAppLinks.clear();

        if (AppConstants.exitAppIcons.size() > 0) {
            setupGrid();
        } else {
            fetchMoreApps();
        }
    }

    private void initViews() {
        yesButton = (TextView) findViewById(R.id.btnYes);
        noButton = (TextView) findViewById(R.id.btnNo);
        moreAppsGrid = (GridView) findViewById(R.id.grid_More_Apps);
    }

    /**
     * Queries the server on a background thread and appends each entry's icon, name and link to
     * the three exit lists in step, so one index describes one app. On failure nothing happens and
     * the grid stays empty. On a parse error, the entries added so far stay in the lists but
     * setupGrid is not called.
     */
    private void fetchMoreApps() {
        AppConstants.exitAppIcons.clear();
        AppConstants.exitAppNames.clear();
        AppConstants.exitAppLinks.clear();
        Thread workerThread = new Thread() {
            public void run() {
                ApiClient.request("", "/app_link/exit1_live_ok/" + AppConstants.appId, false, new ApiClient.ResponseListener() {
                    @Override
                    public void onSuccess(int responseCode, String response) {
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + responseCode);

                        try {

                            JSONObject object = new JSONObject(response);

                            JSONArray jsonArray = object.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject imageObject = jsonArray.getJSONObject(i);
                                String app_name = imageObject.getString("application_name");
                                String app_link = imageObject.getString("application_link");
                                String app_icon = imageObject.getString("icon_link");
                                System.out.println("photo_url -" + app_name);
                                System.out.println("photo_url -" + app_link);
                                System.out.println("photo_url -" + app_icon);
                                AppConstants.exitAppIcons.add(app_icon);
                                AppConstants.exitAppNames.add(app_name);
                                AppConstants.exitAppLinks.add(app_link);
                            }
                            // Called on the worker thread; setupGrid moves the adapter assignment
                            // onto the UI thread.
                            setupGrid();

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
     * The adapter receives the shared lists in the order links, icons, names, and a grid position
     * is used as an index into exitAppLinks.
     */
    private void setupGrid() {
        final AppStoreAdapter appStoreAdapter = new AppStoreAdapter(this, AppConstants.exitAppLinks, AppConstants.exitAppIcons, AppConstants.exitAppNames);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                moreAppsGrid.setAdapter(appStoreAdapter);
            }
        });
        moreAppsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Relies on the lists being parallel: the item at position 2 opens
                // exitAppLinks.get(2). A link that no installed app can open shows the toast
                // instead of crashing.
                Uri uri = Uri.parse(AppConstants.exitAppLinks.get(position));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(Last_activity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });

    }
    /**
     * String.valueOf turns a null adLink into the text "null". loadAds sets adLink to an empty
     * string first, so it is either empty or a received link.
     */
    public void openAdLink() {
        Uri uri = Uri.parse(String.valueOf(AppConstants.adLink));
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Left empty so the back key does nothing on this screen; Yes or No must be used.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last);
        initViews();
        initMoreApps();

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Splash opens this screen with a cleared task, so finishing here leaves none of
                // this task's screens behind.
                finish();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Last_activity.this, Splash.class);

                // set the animation
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation1,
                                R.anim.animation2).toBundle();
                // The custom enter and exit animations travel in the options bundle; this screen
                // then finishes, leaving Splash on top.
                startActivity(i, bndlanimation);
                finish();
            }
        });

        // Called last in onCreate; its two-second delay starts here.
        showLoadingThenAd();
    }
}
