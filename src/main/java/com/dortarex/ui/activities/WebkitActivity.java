/*
 * Shows a web page inside the app: openUrl puts a URL into the launch intent, onCreate reads it
 * back, and init sets up a JavaScript-enabled WebView with browser-style controls. init wires
 * several buttons to the same WebView: back and forward, copying the current URL, opening it in an
 * external browser, and showing or hiding a share panel. Loading state reaches the screen through
 * two callbacks. The chrome client drives the progress bar, and the inner view client, after each
 * finished page, fills in title and URL, hides the loader and dims the back or forward icon when
 * that direction is unavailable.
 */
package com.dortarex.ui.activities;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.ui.activities.abs.WoofActivity;

import java.util.Stack;

public class WebkitActivity extends WoofActivity {

    /**
     * Key shared by openUrl and onCreate for the URL extra; both must use it for the page address
     * to arrive.
     */
    private static String URL_EXTRA = "url_Extra";

    /**
     * Takes a View so it fits a click handler signature; it only finishes the activity.
     */
    public void onBtnWebkitClose(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryManager.sendTimedViewEvent(this);

        setContentView(R.layout.activity_webkit);

        final Intent intent = getIntent();
        final String url = intent.getStringExtra(URL_EXTRA);
        init(url);
    }

    /**
     * The page panel, progress bar and loader are shown before loading starts; the chrome client
     * hides the progress bar at 100 and onPageFinished hides the loader.
     */
    private void init(String url) {
        findViewById(R.id.webkit_part).setVisibility(View.VISIBLE);
        findViewById(R.id.webkit_progress).setVisibility(View.VISIBLE);
        ((ProgressBar) findViewById(R.id.webkit_loader)).setVisibility(View.VISIBLE);

        final WebView wv = (WebView) findViewById(R.id.webkit_component);
        wv.getSettings().setJavaScriptEnabled(true);

        wv.setWebViewClient(new InsideWebViewClient());
        if (!url.startsWith("http"))
            url = "http://" + url;
        wv.loadUrl(url);

        findViewById(R.id.btnWebViewBackClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At either end of the history these buttons do nothing; the icon dimming in
                // onPageFinished is only visual.
                if (wv.canGoBack())
                    wv.goBack();
            }
        });

        findViewById(R.id.btnWebViewForwardClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wv.canGoForward())
                    wv.goForward();
            }
        });

        findViewById(R.id.web_kit_copy_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stringToCopy = wv.getUrl();
                // Below Honeycomb only the older text clipboard exists; from Honeycomb on, the URL
                // is stored as a plain-text ClipData labelled "Copied Text".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(stringToCopy);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", stringToCopy);
                    clipboard.setPrimaryClip(clip);
                }
            }
        });

        findViewById(R.id.web_kit_copy_open_in_browser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the page showing now, not the URL first passed in, and hands it to
                // whichever app handles ACTION_VIEW for it.
                String urlToOpen = wv.getUrl();

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(urlToOpen));
                startActivity(i);
            }
        });

        // Share and cancel only switch web_kit_button_layout between visible and gone.
        findViewById(R.id.web_kit_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.web_kit_button_layout).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.web_kit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.web_kit_button_layout).setVisibility(View.GONE);
            }
        });

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                ((ProgressBar) findViewById(R.id.webkit_progress)).setProgress(progress);
                // Progress runs from 0 to 100, and the bar is hidden when it reaches 100.
                if (progress == 100)
                    findViewById(R.id.webkit_progress).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Entry point for other screens: stores the URL under URL_EXTRA and starts this activity from
     * the given context.
     */
    public static void openUrl(Context context, String url) {
        final Intent intent = new Intent(context, WebkitActivity.class);
        intent.putExtra(URL_EXTRA, url);
        context.startActivity(intent);
    }

    /**
     * Declared as an inner class so its callbacks can reach the activity's views through
     * findViewById.
     */
    public class InsideWebViewClient extends WebViewClient {

        private Stack<String> urlStack = new Stack<String>();

        private InsideWebViewClient() {}

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            ((TextView) findViewById(R.id.webkit_part_title)).setText(view.getTitle());
            ((TextView) findViewById(R.id.webkit_part_url)).setText(view.getUrl());
            ((ProgressBar) findViewById(R.id.webkit_loader)).setVisibility(View.GONE);

            // After each finished page, icons follow the WebView's own history: the full icon when
            // that direction is possible, the light one otherwise.
            if (view.canGoBack())
                ((ImageButton) findViewById(R.id.btnWebViewBackClick)).setImageResource(R.drawable.icon_back);
            else
                ((ImageButton) findViewById(R.id.btnWebViewBackClick)).setImageResource(R.drawable.icon_back_light);
            if (view.canGoForward())
                ((ImageButton) findViewById(R.id.btnWebViewForwardClick)).setImageResource(R.drawable.icon_forward);
            else
                ((ImageButton) findViewById(R.id.btnWebViewForwardClick)).setImageResource(R.drawable.icon_forward_light);
        }
    }
}
