/*
 * Shows a privacy policy page from the app's assets in a WebView created in code with JavaScript
 * enabled, and shows a short toast with the error text if loading fails.
 */
package com.talridex.videoconverternative;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class PrivacyPolicyActivity extends AppCompatActivity {
    private WebView mWebview ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebview  = new WebView(this);

        mWebview .getSettings().setJavaScriptEnabled(true); // enable javascript
        final Activity activity = this;

        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }
        });

        mWebview.loadUrl("file:///android_asset/PrivacyPolicy_AudioVideoConverter.html");
        // The WebView itself is the whole content view, with no layout file.
        setContentView(mWebview );
    }
}
