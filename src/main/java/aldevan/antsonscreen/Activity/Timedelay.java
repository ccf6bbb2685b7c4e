/*
 * Settings screen that picks a delay plus vibration and shake options, then starts or stops
 * AntsService. onCreate binds the views, and setupControls then shows or hides the banner area,
 * resets the shared shake preference and restores which of the start and stop buttons is visible
 * from a saved flag. Last, an interstitial ad is requested and shown as soon as it loads. Picking
 * a spinner entry writes the matching delay into the static delayMillis. The toggles and buttons
 * write to the "AntService" and "TimedelayBtn" preference files, and the buttons then start or
 * stop the service and close the screen.
 */
package aldevan.antsonscreen.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.List;

import aldevan.antsonscreen.R;
import aldevan.antsonscreen.Service.AntsService;
import aldevan.antsonscreen.utils.NetworkUtil;

public class Timedelay extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

        Button startButton, stopButton;
        Spinner delaySpinner;
        ToggleButton vibrateToggle, optionToggle, shakeToggle;
        LinearLayout adContainer;

    private InterstitialAd interstitialAd;

    /**
     * Static, so it can be read without an instance. It stays 0 until onItemSelected runs and
     * keeps its last value after the screen closes.
     */
    public static int delayMillis;

    private void bindViews() {
        startButton = (Button) findViewById(R.id.button1);
        delaySpinner = (Spinner) findViewById(R.id.spinner1);
        vibrateToggle = (ToggleButton) findViewById(R.id.checkBox1);

        optionToggle = (ToggleButton) findViewById(R.id.checkBox2);

        shakeToggle = (ToggleButton) findViewById(R.id.checkBox3);
        // Registered before the adapter is set, so the spinner's initial selection after layout
        // also reaches onItemSelected and fills delayMillis.
        delaySpinner.setOnItemSelectedListener(this);
        stopButton = (Button) findViewById(R.id.button2);

            adContainer = (LinearLayout) findViewById(R.id.llAdView);


    }

    private void loadInterstitialAd() {
        // Create the interstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);

        // Set the AdListener.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitialAd();
            }
        });
    }

    /**
     * Called from the ad listener. Nothing is shown unless interstitialAd is loaded.
     */
    private void showInterstitialAd() {
        // show is called only on an ad that has finished loading.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void setupControls() {

        // When offline the banner area is set to GONE, so the empty ad space takes no room.
        if (isNetworkConnected() == true) {

            adContainer.setVisibility(View.VISIBLE);
            showBannerAd();
        } else {


            adContainer.setVisibility(View.GONE);
        }


        // Each time the screen is created the stored shake flag is reset to false; it becomes true
        // again only through shakeToggle.
        SharedPreferences.Editor editor2 = getApplicationContext().getSharedPreferences("AntService", MODE_PRIVATE).edit();
        editor2.putBoolean("shake", false);
        editor2.commit();

        SharedPreferences sp = getApplicationContext().getSharedPreferences("TimedelayBtn", MODE_PRIVATE);

        // "btn" is true after start is pressed and false after stop, so reopening the screen shows
        // only the button that applies.
        boolean timerBtn = sp.getBoolean("btn", false);
        if (timerBtn) {
            startButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);

        }



        // These labels must match the strings compared in onItemSelected exactly; otherwise a
        // selection falls through to the warning toast.
        List<String> categories = new ArrayList<String>();
        categories.clear();
        categories.add("05 seconds");
        categories.add("10 seconds");
        categories.add("30 seconds");
        categories.add("1 minute");
        categories.add("5 minute");
        categories.add("10 minute");
        categories.add("30 minute");
        categories.add("1 hour");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        delaySpinner.setAdapter(dataAdapter);
        dataAdapter.notifyDataSetChanged();


        vibrateToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean on = ((ToggleButton) v).isChecked();
                if (on) {

                    Vibrator vv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrates for 500 ms each time the toggle is switched on; switching it off
                    // does nothing.
                    vv.vibrate(500);
                }
            }
        });

        optionToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean on = ((ToggleButton) v).isChecked();
                if (on) {

                }
            }
        });

        shakeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean on = ((ToggleButton) v).isChecked();
                if (on) {
                    // commit writes synchronously, so the flag is stored before the click handler
                    // returns.
                    SharedPreferences.Editor editor1 = getApplicationContext().getSharedPreferences("AntService", MODE_PRIVATE).edit();
                    editor1.putBoolean("shake", true);
                    editor1.commit();

                } else {

                    SharedPreferences.Editor editor1 = getApplicationContext().getSharedPreferences("AntService", MODE_PRIVATE).edit();
                    editor1.putBoolean("shake", false);
                    editor1.commit();
                }

            }
        });


        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("TimedelayBtn", MODE_PRIVATE).edit();
                // The flag is saved before the service starts, so the next visit to this screen
                // shows the stop button.
                editor.putBoolean("btn", true);
                editor.commit();
                startService(new Intent(Timedelay.this, AntsService.class));
                finish();
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("TimedelayBtn", MODE_PRIVATE).edit();
                editor.putBoolean("btn", false);
                editor.commit();

                stopService(new Intent(Timedelay.this, AntsService.class));
                // Closes the screen right after the service call, so the user lands back on the
                // previous screen.
                finish();

            }
        });


    }


    private void showBannerAd() {
        // Check to see if the ad needs to be displayed.
        if (NetworkUtil.isConnected(Timedelay.this)) {
            adContainer.setVisibility(View.VISIBLE);
            Log.v("hardy", "fdfdgdf");
            NativeExpressAdView nativeExpressAdView = (NativeExpressAdView) findViewById(R.id.adView1);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            // Loads the native banner held in adView1 inside adContainer.
            nativeExpressAdView.loadAd(adRequest);

        } else {

            adContainer.setVisibility(View.GONE);
        }
    }

    public boolean isNetworkConnected() {
        // Returns true only when an active network is connected or connecting and the wifi or
        // mobile network is as well; any other network type gives false.
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = false;
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) // connected to the internet
        {
            NetworkInfo mNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mNetworkRadio = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // connected over mobile data or wifi
            if (mNetworkRadio != null && mNetworkRadio.isConnectedOrConnecting() || (mNetwork != null && mNetwork.isConnectedOrConnecting()))
                isConnected = true;
        }
        return isConnected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timedelay);
        bindViews();
        setupControls();
        // bindViews has to run first, because setupControls uses the fields it fills.
        loadInterstitialAd();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Matches by label text, not by position. For example, "5 minute" gives 5 × 60 × 1000 =
        // 300000 ms, and "1 hour" gives 3600000.
        if (parent.getItemAtPosition(position).toString().equals("05 seconds")) {
            delayMillis = 5000;

        } else if (parent.getItemAtPosition(position).toString().equals("10 seconds")) {
            delayMillis = 10000;

        } else if (parent.getItemAtPosition(position).toString().equals("30 seconds")) {
            delayMillis = 30000;
        } else if (parent.getItemAtPosition(position).toString().equals("1 minute")) {
            delayMillis = 60000;
        } else if (parent.getItemAtPosition(position).toString().equals("5 minute")) {
            delayMillis = 300000;
        } else if (parent.getItemAtPosition(position).toString().equals("10 minute")) {
            delayMillis = 600000;
        } else if (parent.getItemAtPosition(position).toString().equals("30 minute")) {
            delayMillis = 1800000;
        } else if (parent.getItemAtPosition(position).toString().equals("1 hour")) {
            delayMillis = 3600000;
        } else {
            // Reached only for a label missing from the list built in setupControls; delayMillis
            // then keeps its previous value.
            Toast.makeText(parent.getContext(), "NOt Selected Delay Time: ", Toast.LENGTH_LONG).show();
        }

    }
}
