/*
 * Shows the page at AppUrls.privacyLink in a WebView with JavaScript, pinch zoom and page-fit
 * scaling, plus a toolbar back icon that acts like the system back key. Links with http or https
 * schemes load inside the WebView, and any other scheme is handed to the system as a view intent.
 */
package aldevan.antsonscreen.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import aldevan.antsonscreen.R;
import aldevan.antsonscreen.utils.AppUrls;

public class WebActivity extends AppCompatActivity {


    private WebView webView;
    Toolbar toolbar;
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        backButton=(ImageView)toolbar.findViewById(R.id.backWeb);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        WebSettings settings;


        webView = (WebView) findViewById(R.id.wvPrivacyPolicy);
        settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // A scale of 1, together with overview mode and a wide viewport, starts the page zoomed
        // out to its full width.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Shows the WebView's own error description as a short toast.
                Toast.makeText(WebActivity.this, description, Toast.LENGTH_SHORT).show();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Schemes other than http and https, such as mailto or tel, go to another app;
                // returning true keeps the WebView from loading them itself.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // If no installed app handles the scheme, a toast appears instead of the
                        // exception escaping.
                        Toast.makeText(WebActivity.this, "No app can open this link", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // Returning false lets the WebView load http and https links in place.
                return false;
            }
        });


        webView.loadUrl(AppUrls.privacyLink);
    }
}
