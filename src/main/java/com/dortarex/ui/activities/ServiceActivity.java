/*
 * Shows the detail screen for one service: category icons, address, phone, website, opening hours,
 * distance from the last known location, a five-star rating row and a map marker. The service
 * arrives through static fields that start() sets before launching; if they were never set,
 * onCreate sends the user to SplashActivity instead. The same five star views serve two modes: a
 * read-only view of the overall rating, and a rate mode where taps choose the user's own rating in
 * myTempRating. Leaving rate mode may send that rating to the server. Server callbacks post their
 * view work through a Handler made on the UI thread.
 */
package com.dortarex.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.models.Service;
import com.dortarex.fw.models.ServiceCategory;
import com.dortarex.fw.serverapi.service.ServiceGet;
import com.dortarex.fw.serverapi.service.ServiceRatingUpdate;
import com.dortarex.ui.activities.abs.SlideInActivity;
import com.dortarex.ui.common.ServiceMarkerGenerator;
import com.dortarex.ui.views.WoofMapBox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceActivity extends SlideInActivity
{
    /**
     * Shared between start() and the instance that start() launches; holds the service most
     * recently passed to start().
     */
    private static Service service;
    /**
     * Set only by start(). A recreated process reloads the class with this false, so onCreate can
     * tell that no service was handed over.
     */
    private static boolean isInit = false;
    private boolean isEditRatingMode = false;

    private int attendingHourDiff = 0;
    /**
     * True while the star row takes taps for the user's own rating. The rate button and Back
     * toggle it.
     */
    private boolean isInRateMode = false;
    /**
     * The pending own rating in rate mode, where 0 means no star chosen. It stays -1 until rate
     * mode is first entered.
     */
    private int myTempRating = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without a service from start(), every init step below would dereference a null service,
        // so the screen bails out to the splash screen.
        if (!isInit)
        {
            Intent intent = new Intent(this, SplashActivity.class);
            // CLEAR_TOP removes any activities above an existing SplashActivity in the task,
            // rather than stacking another copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            // Finishing here keeps this data-less screen from ever being shown or returned to.
            finish();
        }
        else
        {
            // getMyRating only starts an asynchronous fetch. The init calls after it build the
            // views at once from the cached service and do not wait for the reply.
            FlurryManager.sendTimedViewEvent(this);

            //get rating
            getMyRating();

            //init categories
            initCategories();

            //init info
            initInfo();

            //init service rating
            initServiceRating();

            //init rating
            initRating();

            //init rate btn
            initRatingBtn();

            //init map
            initMap();

            getAllScreenLayout().setBackgroundColor(getResources().getColor(R.color.bg_white));
        }
    }

    /**
     * Refreshes the overall rating and the user's own rating from the server, only for services
     * with an id. If the reply arrives while rate mode is on and no star has been chosen yet, the
     * stars are redrawn with the fetched own rating. For example, a user enters rate mode with no
     * cached own rating, so myTempRating is 0; the reply brings 4, so stars 1 to 4 show as the
     * user's own.
     */
    private void getMyRating()
    {
        if (service.getId() != null)
        {
            // Created on the UI thread inside onCreate, so runnables posted to it can safely touch
            // the views.
            final Handler handler = new Handler();
            new ServiceGet(this).get(service.getId(), new TAction<Service>()
            {
                @Override
                public void execute(Service param)
                {
                    service.setRating(param.getRating());
                    service.setMyRating(param.getMyRating());

                    // A star the user has already tapped (myTempRating not 0) wins over the server
                    // value, so their choice is not overwritten.
                    if (isInRateMode && myTempRating == 0)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // A null own rating becomes 0, which lights no star.
                                myTempRating = service.getMyRating() == null ? 0 : service.getMyRating();
                                initMyRating(false, myTempRating);
                            }
                        });
                    }

                }
            }, new StandartErrorAction());
        }
    }

    private void initRatingBtn()
    {
        findViewById(R.id.rate_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The one button both opens rate mode and, pressed again, closes it and submits.
                if (isInRateMode)
                    finishRateMode();
                else
                    switchToRateMode();
            }
        });
    }


    /**
     * Colours the rate box green and gives the button its finish look and text. It seeds
     * myTempRating from the cached own rating (null becomes 0) and lets initMyRating(true, ...)
     * attach tags and tap listeners to the five stars.
     */
    private void switchToRateMode()
    {
        isInRateMode = true;

        findViewById(R.id.rate_box).setBackgroundColor(getResources().getColor(R.color.service_green));

        ((Button) findViewById(R.id.rate_btn)).setTextColor(getResources().getColor(R.color.bg_white));
        ((Button) findViewById(R.id.rate_btn)).setBackgroundResource(R.drawable.btn_rate_businesscard_selected);
        ((Button) findViewById(R.id.rate_btn)).setText(getString(R.string.service_activity_finish_rate_txt));

        if (service.getMyRating() == null)
            myTempRating = 0;
        else
            myTempRating = service.getMyRating();

        initMyRating(true, myTempRating);
    }

    /**
     * Restores the normal look and the overall-rating view, then sends an update only when a star
     * was chosen and it differs from the cached own rating. For example, cached 3 and chosen 3
     * sends nothing, while chosen 5 sends an update. Back zeroes myTempRating first, so leaving
     * that way never submits.
     */
    private void finishRateMode()
    {
        isInRateMode = false;

        findViewById(R.id.rate_box).setBackgroundResource(0);

        ((Button) findViewById(R.id.rate_btn)).setTextColor(getResources().getColor(R.color.service_green));
        ((Button) findViewById(R.id.rate_btn)).setBackgroundResource(R.drawable.btn_rate_businesscard_normal);
        ((Button) findViewById(R.id.rate_btn)).setText(getString(R.string.service_activity_rate_txt));

        // Runs before the request, so the stars become read-only at once, with their listeners
        // removed, whatever the server answers.
        initRating();

        if (myTempRating != 0)
        {
            if (service.getMyRating() == null || service.getMyRating().intValue() != myTempRating)
            {
                final Handler handler = new Handler();

                new ServiceRatingUpdate(this).update(service, myTempRating, new TAction<Service>()
                {
                    @Override
                    public void execute(Service param)
                    {
                        service.setRating(param.getRating());
                        service.setMyRating(param.getMyRating());
                        // The locally chosen value replaces the own rating returned by the server,
                        // so the cache holds what the user picked.
                        service.setMyRating(myTempRating);

                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // If the user re-entered rate mode before the reply, redrawing the
                                // overall rating would wipe the editable own-rating stars, so the
                                // redraw is skipped.
                                if (!isInRateMode)
                                    initRating();
                            }
                        });
                    }
                }, new TAction<String>()
                {
                    @Override
                    public void execute(String param)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Failure only shows a toast. The cached own rating is left
                                // unchanged, so the same choice can be submitted again.
                                Toast.makeText(ServiceActivity.this, "there was a problem with your last action - please try again.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * The map is always centred on the service coordinates, but a marker is added only when the
     * service reports a location.
     */
    private void initMap()
    {
        WoofMapBox mapView = (WoofMapBox) findViewById(R.id.mapview);

        mapView.setCenter(service.getLatLng());

        if (service.hasLocation())
            mapView.addMarker(ServiceMarkerGenerator.generateServiceMarker(mapView, service), service);
    }

    /**
     * Each detail row is hidden when its value is null, empty, or the literal text "null";
     * otherwise its text is filled in. The distance line is always shown.
     */
    private void initInfo()
    {
        if (service.getAddress() == null || service.getAddress().isEmpty() || service.getAddress().equals("null"))
            findViewById(R.id.address_row).setVisibility(View.GONE);
        else
            ((TextView) findViewById(R.id.service_address)).setText(service.getAddress());

        if (service.getPhone() == null || service.getPhone().isEmpty() || service.getPhone().equals("null"))
            findViewById(R.id.phone_row).setVisibility(View.GONE);
        else
        {
            ((TextView) findViewById(R.id.phone_number)).setText(service.getPhone());

            findViewById(R.id.phone_number).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    // Spaces are stripped from the number before the tel: URI is built.
                    // ACTION_CALL places the call directly rather than opening the dialer.
                    callIntent.setData(Uri.parse("tel:" + service.getPhone().replace(" ", "").replace(" ", "")));
                    startActivity(callIntent);
                }
            });
        }

        if (service.getUrl() == null || service.getUrl().isEmpty() || service.getUrl().equals("null"))
            findViewById(R.id.website_row).setVisibility(View.GONE);
        else
        {
            ((TextView) findViewById(R.id.website)).setText(service.getUrl());

            findViewById(R.id.website).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Opens the site inside the app's own web view activity rather than an
                    // external browser.
                    WebkitActivity.openUrl(ServiceActivity.this, service.getUrl());
                }
            });
        }

        // Bad JSON in the opening times also hides this row, inside loadOpenHours.
        if (service.getOpenTimes() == null || service.getOpenTimes().isEmpty() || service.getOpenTimes().equals("null"))
            findViewById(R.id.activity_hours_row).setVisibility(View.GONE);
        else
            loadOpenHours();

        Location tempLocation = new Location("serviceLocation");
        tempLocation.setLatitude(service.getLatLng().getLatitude());
        tempLocation.setLongitude(service.getLatLng().getLongitude());

        Location currentLocation = new Location("currentLocation");
        // Uses whatever LocManager last stored, so the distance is only as fresh as the last
        // location fix.
        currentLocation.setLatitude(LocManager.getInstance().getLastLat());
        currentLocation.setLongitude(LocManager.getInstance().getLastLon());

        // distanceTo returns metres; dividing by 1000 gives kilometres. For example, 2345 m
        // becomes 2.345 and is shown as "2.3" plus the km suffix. The format uses the default
        // locale, so the decimal separator can be a comma.
        float distance = currentLocation.distanceTo(tempLocation) / 1000f;

        ((TextView) findViewById(R.id.service_distance)).setText(String.format("%.1f", distance) + getString(R.string.service_activity_km_txt));
    }

    /**
     * Draws the overall rating read-only: star n is lit when the rating is at least n. For
     * example, a rating of 3 lights stars 1 to 3 and leaves 4 and 5 dim. Clearing the listeners
     * first undoes any taps set up by rate mode.
     */
    private void initRating()
    {
        ImageView parkRating1 = (ImageView) findViewById(R.id.rate_1);
        ImageView parkRating2 = (ImageView) findViewById(R.id.rate_2);
        ImageView parkRating3 = (ImageView) findViewById(R.id.rate_3);
        ImageView parkRating4 = (ImageView) findViewById(R.id.rate_4);
        ImageView parkRating5 = (ImageView) findViewById(R.id.rate_5);

        parkRating1.setOnClickListener(null);
        parkRating2.setOnClickListener(null);
        parkRating3.setOnClickListener(null);
        parkRating4.setOnClickListener(null);
        parkRating5.setOnClickListener(null);

        if (service.getRating() >= 1)
            setRate(parkRating1, true);
        else
            setRate(parkRating1, false);

        if (service.getRating() >= 2)
            setRate(parkRating2, true);
        else
            setRate(parkRating2, false);

        if (service.getRating() >= 3)
            setRate(parkRating3, true);
        else
            setRate(parkRating3, false);

        if (service.getRating() >= 4)
            setRate(parkRating4, true);
        else
            setRate(parkRating4, false);

        if (service.getRating() >= 5)
            setRate(parkRating5, true);
        else
            setRate(parkRating5, false);
    }

    /**
     * Draws the user's own rating with the own-rating drawables: star n is pressed when rate is at
     * least n, and rate 0 leaves all five normal. With isWithInit true it also tags the stars 1 to
     * 5 and attaches one shared tap listener. Redraws after a tap pass false, so the listeners are
     * not rebuilt.
     */
    private void initMyRating(boolean isWithInit, int rate)
    {
        ImageView parkRating1 = (ImageView) findViewById(R.id.rate_1);
        ImageView parkRating2 = (ImageView) findViewById(R.id.rate_2);
        ImageView parkRating3 = (ImageView) findViewById(R.id.rate_3);
        ImageView parkRating4 = (ImageView) findViewById(R.id.rate_4);
        ImageView parkRating5 = (ImageView) findViewById(R.id.rate_5);

        if (isWithInit)
        {
            parkRating1.setTag(1);
            parkRating2.setTag(2);
            parkRating3.setTag(3);
            parkRating4.setTag(4);
            parkRating5.setTag(5);

            View.OnClickListener onMyRateClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The tag is the star's position, set above, so tapping the fourth star sets
                    // myTempRating to 4 and redraws with stars 1 to 4 pressed.
                    myTempRating = (Integer) view.getTag();
                    initMyRating(false, myTempRating);
                }
            };

            parkRating1.setOnClickListener(onMyRateClickListener);
            parkRating2.setOnClickListener(onMyRateClickListener);
            parkRating3.setOnClickListener(onMyRateClickListener);
            parkRating4.setOnClickListener(onMyRateClickListener);
            parkRating5.setOnClickListener(onMyRateClickListener);
        }

        if (rate >= 1)
            setMyRate(parkRating1, true);
        else
            setMyRate(parkRating1, false);

        if (rate >= 2)
            setMyRate(parkRating2, true);
        else
            setMyRate(parkRating2, false);

        if (rate >= 3)
            setMyRate(parkRating3, true);
        else
            setMyRate(parkRating3, false);

        if (rate >= 4)
            setMyRate(parkRating4, true);
        else
            setMyRate(parkRating4, false);

        if (rate >= 5)
            setMyRate(parkRating5, true);
        else
            setMyRate(parkRating5, false);
    }

    /**
     * Overall-rating stars use the park_ur_rate drawables, which keeps them visually apart from
     * the user's own stars drawn by setMyRate.
     */
    private void setRate(ImageView rate, boolean isRated)
    {
        if (isRated)
            rate.setImageResource(R.drawable.park_ur_rate_btn_pressed);
        else
            rate.setImageResource(R.drawable.park_ur_rate_btn_normal);
    }

    /**
     * Own-rating stars use the park_rate drawables.
     */
    private void setMyRate(ImageView rate, boolean isRated)
    {
        if (isRated)
            rate.setImageResource(R.drawable.park_rate_btn_pressed);
        else
            rate.setImageResource(R.drawable.park_rate_btn_normal);
    }

    private void initServiceRating()
    {
    }

    /**
     * Makes visible the icon matching each category name. The match is exact and case-sensitive,
     * names not listed are ignored, and a repeated category just sets the same icon visible again.
     * Icons for absent categories keep the visibility the layout gives them.
     */
    private void initCategories()
    {
        if (service.getServiceCategories() == null || service.getServiceCategories().size() == 0)
            return;

        for (ServiceCategory serviceCategory : service.getServiceCategories())
        {
            if (serviceCategory.getName().equals("Pharmacies"))
                findViewById(R.id.pharmacy).setVisibility(View.VISIBLE);
            else if (serviceCategory.getName().equals("Vets"))
                findViewById(R.id.vet).setVisibility(View.VISIBLE);
            else if (serviceCategory.getName().equals("Shops"))
                findViewById(R.id.shop).setVisibility(View.VISIBLE);
            else if (serviceCategory.getName().equals("Clubs"))
                findViewById(R.id.club).setVisibility(View.VISIBLE);
            else if (serviceCategory.getName().equals("Fashion"))
                findViewById(R.id.fashions).setVisibility(View.VISIBLE);
            else if (serviceCategory.getName().equals("Beauty"))
                findViewById(R.id.beautys).setVisibility(View.VISIBLE);
            else if (serviceCategory.getName().equals("Training"))
                findViewById(R.id.training).setVisibility(View.VISIBLE);
            else if (serviceCategory.getName().equals("Dog Walking"))
                findViewById(R.id.dogwalking).setVisibility(View.VISIBLE);
            else if (serviceCategory.getName().equals("Hotels"))
                findViewById(R.id.hotel).setVisibility(View.VISIBLE);
            else if (serviceCategory.getName().equals("Cemetery"))
                findViewById(R.id.cemetary).setVisibility(View.VISIBLE);
            else if (serviceCategory.getName().equals("Adoption Center"))
                findViewById(R.id.dogshelter).setVisibility(View.VISIBLE);
            else if (serviceCategory.getName().equals("Taxi"))
                findViewById(R.id.taxi).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayout()
    {
        return R.layout.activity_service;
    }

    @Override
    public String getTopTitle()
    {
        // Guards the case where the title is asked for with no service stored, such as on the
        // redirect path in onCreate.
        return (service != null) ? service.getName() : "";
    }

    /**
     * Stores the service and the flag statically before launching, because the new instance reads
     * them in onCreate. A later call replaces the service for any instance created afterwards.
     */
    public static void start(Activity activity, Service service)
    {
        ServiceActivity.service = service;
        isInit = true;
        SlideInActivity.start(activity, ServiceActivity.class);
    }

    /**
     * Draws the overall rating using the own-rating drawables: it resets all five to normal,
     * presses each star whose index the rating reaches, and removes the tap listeners.
     */
    private void initParkRating()
    {
        ImageView parkRating1 = (ImageView) findViewById(R.id.rate_1);
        ImageView parkRating2 = (ImageView) findViewById(R.id.rate_2);
        ImageView parkRating3 = (ImageView) findViewById(R.id.rate_3);
        ImageView parkRating4 = (ImageView) findViewById(R.id.rate_4);
        ImageView parkRating5 = (ImageView) findViewById(R.id.rate_5);

        //Reset to default
        parkRating1.setImageResource(R.drawable.park_rate_btn_normal);
        parkRating2.setImageResource(R.drawable.park_rate_btn_normal);
        parkRating3.setImageResource(R.drawable.park_rate_btn_normal);
        parkRating4.setImageResource(R.drawable.park_rate_btn_normal);
        parkRating5.setImageResource(R.drawable.park_rate_btn_normal);

        if (service.getRating() >= 1.0d)
            parkRating1.setImageResource(R.drawable.park_rate_btn_pressed);
        if (service.getRating() >= 2.0d)
            parkRating2.setImageResource(R.drawable.park_rate_btn_pressed);
        if (service.getRating() >= 3.0d)
            parkRating3.setImageResource(R.drawable.park_rate_btn_pressed);
        if (service.getRating() >= 4.0d)
            parkRating4.setImageResource(R.drawable.park_rate_btn_pressed);
        if (service.getRating() >= 5.0d)
            parkRating5.setImageResource(R.drawable.park_rate_btn_pressed);

        parkRating1.setOnClickListener(null);
        parkRating2.setOnClickListener(null);
        parkRating3.setOnClickListener(null);
        parkRating4.setOnClickListener(null);
        parkRating5.setOnClickListener(null);
    }

    private void initMyParkRating()
    {
    }

    @Override
    protected void onStop()
    {
        // Ends the analytics session begun in onStart, so each session spans exactly the time the
        // screen is visible.
        FlurryManager.endSession(this);
        super.onStop();
    }

    @Override
    protected void onStart()
    {
        // Turns off Flurry's own logging before the session starts.
        FlurryAgent.setLogEnabled(false);
        FlurryManager.startSession(this);
        super.onStart();
    }

    /**
     * Parses the opening times as a JSON array of objects with day, start_time and end_time, and
     * lists them two to a line. Each entry is prefixed with ", ", except even indices after the
     * first, which start a new line. Entries A, B and C build ", A, B\nC", and dropping the first
     * two characters gives "A, B\nC". A missing key or malformed JSON hides the whole row.
     */
    private void loadOpenHours()
    {
        try
        {
            String tempString = "";
            JSONArray ja = new JSONArray(service.getOpenTimes());

            for (int i = 0; i < ja.length(); i++)
            {
                JSONObject tempJo = ja.getJSONObject(i);
                String openHours = tempJo.getString("start_time");
                String closeHours = tempJo.getString("end_time");
                String day = tempJo.getString("day");
                day = loadDays(day);

                if (i % 2 == 0 && i != 0)
                    tempString += "\n" + day + " : " + openHours + " - " + closeHours;
                else
                    tempString += ", " + day + " : " + openHours + " - " + closeHours;
            }

            // The first entry always begins with ", ", so substring(2) drops that separator. An
            // empty array leaves the string empty and shows blank text.
            if (tempString.length() > 1)
                ((TextView) findViewById(R.id.activity_hours)).setText(tempString.substring(2));
            else
                ((TextView) findViewById(R.id.activity_hours)).setText("");
        }
        catch (JSONException e)
        {
            findViewById(R.id.activity_hours_row).setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Replaces every digit 0 to 6 in the day value with the localized day name, with 0 as Sunday
     * and 6 as Saturday. Because every occurrence is replaced, a value holding several digits
     * becomes several names joined together.
     */
    private String loadDays(String day)
    {
        day = day.replace("0", WoofApplication.getContext().getString(R.string.pop_up_shop_sun_txt));
        day = day.replace("1", WoofApplication.getContext().getString(R.string.pop_up_shop_mon_txt));
        day = day.replace("2", WoofApplication.getContext().getString(R.string.pop_up_shop_tue_txt));
        day = day.replace("3", WoofApplication.getContext().getString(R.string.pop_up_shop_wed_txt));
        day = day.replace("4", WoofApplication.getContext().getString(R.string.pop_up_shop_thu_txt));
        day = day.replace("5", WoofApplication.getContext().getString(R.string.pop_up_shop_fri_txt));
        day = day.replace("6", WoofApplication.getContext().getString(R.string.pop_up_shop_sat_txt));

        return day;
    }

    @Override
    public void onBackPressed()
    {
        // Zeroing the pending rating makes finishRateMode leave rate mode without sending
        // anything, so Back cancels the choice instead of closing the screen.
        if (isInRateMode)
        {
            myTempRating = 0;
            finishRateMode();
        }
        else
            super.onBackPressed();
    }
}
