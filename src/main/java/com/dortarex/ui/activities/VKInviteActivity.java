/*
 * Empty VK invite screen: on creation it only makes a Handler and decodes the launcher icon, and
 * it sets no layout and keeps neither result.
 */
package com.dortarex.ui.activities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.City;

public class VKInviteActivity extends FragmentActivity
{

    private static String sTokenKey = "VK_ACCESS_TOKEN";
    private static TAction<City> onCitySelectedAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		new Handler();
		
		BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

	}
}
