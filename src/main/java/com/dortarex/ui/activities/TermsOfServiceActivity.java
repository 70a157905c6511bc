/*
 * Shows the terms of service in a WebView and switches to the privacy policy and back with one
 * button, with analytics sessions started in onStart and ended in onStop.
 */
package com.dortarex.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dortarex.R;
import com.dortarex.common.utils.HtmlUtils;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.ui.activities.abs.SlideInActivity;

public class TermsOfServiceActivity extends SlideInActivity
{

    /**
     * True while the terms are shown; it starts true because onCreate loads the terms first.
     */
    private boolean isInTermsMode = true;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FlurryManager.sendTimedViewEvent(this);

        final WebView webView = (WebView) findViewById(R.id.web_view);

        // If the layout has no WebView, the screen closes at once instead of failing on the calls
        // below.
        if (webView == null)
        {
            this.finish();
            return;
        }

        webView.loadUrl(HtmlUtils.getTosHtml());

        findViewById(R.id.switch_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Flipping first means the branch below loads the document being switched to; the
                // button label then names the other document.
                isInTermsMode = !isInTermsMode;
                if (isInTermsMode)
                {
                    FlurryManager.sendActionEvent("Show Terms of Services");
                    // Scrolls to the top both before and after loadUrl, so the newly chosen page
                    // starts at the top.
                    webView.scrollTo(0, 0);
                    webView.loadUrl(HtmlUtils.getTosHtml());
                    webView.scrollTo(0, 0);
                    ((TextView) findViewById(R.id.switch_button)).setText(TermsOfServiceActivity.this.getString(R.string.terms_of_service_activity_show_pp_txt));

                }
                else
                {
                    FlurryManager.sendActionEvent("Show Privacy Policy");
                    webView.scrollTo(0, 0);
                    webView.loadUrl(HtmlUtils.getPrivacyHtml());
                    webView.scrollTo(0, 0);
                    ((TextView) findViewById(R.id.switch_button)).setText(TermsOfServiceActivity.this.getString(R.string.terms_of_service_activity_show_terms_txt));
                }

            }
        });
    }

    @Override
    public int getLayout()
    {
        return R.layout.activity_terms_of_service;
    }

    @Override
    public String getTopTitle()
    {
        return getString(R.string.terms_of_service_activity_top_header_txt);
    }

    @Override
    protected void onStop()
    {
        // Ends the analytics session before the superclass stop, matching the session start in
        // onStart.
        FlurryManager.endSession(this);
        super.onStop();
    }

    @Override
    protected void onStart()
    {
        // Turns off Flurry's log output and then opens the session before the superclass start.
        FlurryAgent.setLogEnabled(false);
        FlurryManager.startSession(this);
        super.onStart();
    }
}
