/*
 * Shows the app version and a button that opens a mail chooser, prefilled with a subject string
 * and the current user's name as the body. Layout and title come from getLayout and getTopTitle
 * for the SlideInActivity base. onStart and onStop open and close an analytics session for this
 * screen.
 */
package com.dortarex.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dortarex.R;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.ui.activities.abs.SlideInActivity;

public class AboutActivity extends SlideInActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class has not set up its layout, so the setup below stops before looking up any
        // views.
        if (getAllScreenLayout() == null) {
            return;
        }
        FlurryManager.sendTimedViewEvent(this);
        findViewById(R.id.share_thoughts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subject and body are joined into the mailto URI as they are, with the body taken
                // from the signed-in user.
                String uriText =
                        "mailto:contact@company.example" +
                                "?subject=" + getString(R.string.about_activity_my_thoughts_mail_txt) +
                                "&body=" + UserManager.getInstance().getCurrentUser().getName();

                Uri uri = Uri.parse(uriText);

                // ACTION_SENDTO with mailto data limits the chooser to apps that handle mailto.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(uri);

                startActivity(Intent.createChooser(sendIntent, getString(R.string.about_activity_chooser_header_txt)));
            }
        });


        // Stays empty if the package lookup fails, so the label still shows without a version.
        String versionCode = "";

        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ((TextView) findViewById(R.id.version_number)).setText(getString(R.string.about_activity_version_txt) + "" + versionCode);
        getAllScreenLayout().setBackgroundColor(getResources().getColor(R.color.salad_green));
    }

    @Override
    public int getLayout() {
        return R.layout.activity_about;
    }


    @Override
    public String getTopTitle() {
        return getString(R.string.about_activity_top_title_txt);
    }


    @Override
    protected void onStop() {
        FlurryManager.endSession(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        // Analytics logging is turned off before the session starts.
        FlurryAgent.setLogEnabled(false);
        FlurryManager.startSession(this);
        super.onStart();
    }
}
