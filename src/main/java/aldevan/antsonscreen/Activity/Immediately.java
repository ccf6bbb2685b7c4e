/*
 * Lets the user start or stop AntsService at once from one screen. onCreate runs initViews, then
 * setupViews, then loadInterstitial, because the setup steps use the view fields. A boolean "btn1"
 * in the "ImmBtn" preferences records whether the service was started here, and it decides which
 * of the start and stop buttons is visible. The shake toggle writes its state to "shake" in the
 * "AntService" preferences. A banner ad is loaded when a network is found, and an interstitial is
 * shown as soon as it loads.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import aldevan.antsonscreen.R;
import aldevan.antsonscreen.Service.AntsService;
import aldevan.antsonscreen.utils.NetworkUtil;

public class Immediately extends AppCompatActivity {
    Button startButton;
    ToggleButton vibrateToggle;
    ToggleButton optionToggle;
    ToggleButton shakeToggle;
    Button stopButton;
    private InterstitialAd interstitialAd;
    LinearLayout adLayout;


    private void initViews() {
        startButton = (Button) findViewById(R.id.button1);
        vibrateToggle = (ToggleButton) findViewById(R.id.checkBox1);
        optionToggle = (ToggleButton) findViewById(R.id.checkBox2);
        shakeToggle = (ToggleButton) findViewById(R.id.checkBox3);
        adLayout = (LinearLayout) findViewById(R.id.llAdView);
        stopButton = (Button) findViewById(R.id.button2);
    }


    /**
     * The ad is shown from the listener callback through showInterstitial, which shows it only
     * when interstitialAd is loaded.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    /**
     * Called from onAdLoaded; the isLoaded check keeps show from running on an ad that is not
     * ready.
     */
    private void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Wires each button and toggle and sets the screen's starting state. When offline, the ad
     * layout is set to GONE so it takes no space.
     */
    private void setupViews() {

        if (isNetworkAvailable()) {
            adLayout.setVisibility(View.VISIBLE);
            loadBannerAd();
        } else {
            adLayout.setVisibility(View.GONE);
        }

        // Each creation of this screen resets "shake" to false, so the stored flag is true only
        // after the shake toggle is switched on during this visit.
        SharedPreferences shake = getApplicationContext().getSharedPreferences("AntService", MODE_PRIVATE);
        SharedPreferences.Editor editor = shake.edit();
        editor.putBoolean("shake", false);
        editor.commit();

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("ImmBtn", MODE_PRIVATE);


        // A stored true means Start was pressed last, so only Stop is offered. With no stored
        // value, the default false shows only Start.
        if (sharedPreferences.getBoolean("btn1", false)) {
            startButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);

        }

        vibrateToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (((ToggleButton) v).isChecked()) {
                    Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrates for 500 ms as feedback when the toggle is switched on; switching it
                    // off does nothing.
                    v1.vibrate(500);
                }
            }
        });

        optionToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (((ToggleButton) v).isChecked()) {

                }
            }
        });

        shakeToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (((ToggleButton) v).isChecked()) {
                    // Writes the toggle state at once with commit, so the preference matches the
                    // toggle after every tap.
                    SharedPreferences shake = getApplicationContext().getSharedPreferences("AntService", MODE_PRIVATE);
                    SharedPreferences.Editor editor = shake.edit();
                    editor.putBoolean("shake", true);
                    editor.commit();

                } else {
                    SharedPreferences shake = getApplicationContext().getSharedPreferences("AntService", MODE_PRIVATE);
                    SharedPreferences.Editor editor = shake.edit();
                    editor.putBoolean("shake", false);
                    editor.commit();
                }
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Written before startService, so the static field already holds zero when the
                // service is started from this screen.
                Timedelay.delayMillis = 0;

                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("ImmBtn", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Recording true before starting the service makes the next visit show the stop
                // button.
                editor.putBoolean("btn1", true);
                editor.commit();

                startService(new Intent(Immediately.this, AntsService.class));

                // Closing the screen returns to the previous one; the saved flag restores the
                // right button next time.
                finish();
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("ImmBtn", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Cleared before stopService so the next visit offers Start again.
                editor.putBoolean("btn1", false);
                editor.commit();

                stopService(new Intent(Immediately.this, AntsService.class));

                finish();
            }
        });
    }

    private void loadBannerAd() {
        if (NetworkUtil.isConnected(this)) {
            adLayout.setVisibility(View.VISIBLE);
            Log.v("devon", "fdfdgdf");
            NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView1);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the active network is connected or connecting and the mobile or Wi-Fi network
     * also is. For example, with only an Ethernet link active, both type checks fail and the
     * result is false.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.immediately);
        initViews();
        setupViews();
        loadInterstitial();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
