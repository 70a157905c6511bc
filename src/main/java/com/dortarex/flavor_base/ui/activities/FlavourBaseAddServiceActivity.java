/*
 * Form screen for submitting a new service with name, address, phone, site, opening hours and
 * category toggles. start() must run first because it sets the static categories manager and the
 * init flag. When the flag is unset, onCreate sends the user to the splash screen and finishes.
 * Otherwise onCreate tags each category toggle with its id, pre-fills the address from the last
 * known location, and wires the hours popup and the submit button. Hours are kept as JSON text in
 * resultHours and rendered into the hours view. Selected ids collect in serviceCategories and are
 * sent as a comma-joined string. Request and geocoding callbacks are posted through a Handler so
 * the UI work runs on the thread that created it.
 */
package com.dortarex.flavor_base.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.CategoriesManager;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.models.Service;
import com.dortarex.fw.serverapi.search.ServiceCreateRequest;
import com.dortarex.fw.service.GeocodingService;
import com.dortarex.ui.activities.AddServiceActivity;
import com.dortarex.ui.activities.SplashActivity;
import com.dortarex.ui.activities.abs.SlideInActivity;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpDefault;
import com.dortarex.ui.dialog.inflatable.PopUpServiceHoursEdit;
import com.dortarex.ui.views.ServiceThingView;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FlavourBaseAddServiceActivity extends SlideInActivity {
    /**
     * Static, so it is shared by all instances; start() assigns it before launching the screen.
     */
    protected static CategoriesManager categoriesManager;
    /**
     * JSON array text returned by the hours popup; it stays empty until the user edits the hours.
     */
    private String resultHours = "";
    /**
     * False until start() runs; the shown code never resets it, so it stays true for the rest of
     * the process.
     */
    private static boolean isInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without start() there is no categories manager to tag the toggles, so the user is sent
        // to the splash screen instead. CLEAR_TOP removes any activities that sit above an
        // existing splash instance.
        if (!isInit) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            this.startActivity(intent);
            finish();
        } else {
            initServiceFeatures();
            initCurrentAddress();

            //shop hours
            findViewById(R.id.hours_text_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup receives the current hours so it can show them. Its callback
                    // replaces resultHours and re-renders the hours text.
                    DialogGenerator.generate(FlavourBaseAddServiceActivity.this, new PopUpServiceHoursEdit(resultHours, new TAction<String>() {
                        @Override
                        public void execute(String param) {
                            resultHours = param;
                            loadActivityHours();
                        }
                    }));
                }
            });

            initSubmitBtn();
        }
    }

    private void initSubmitBtn() {
        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created inside onClick on the UI thread, so runnables posted by the request
                // callbacks run on that thread.
                final Handler handler = new Handler();

                String serviceName = ((EditText) findViewById(R.id.name_edit_text)).getText().toString();
                String serviceAddress = ((EditText) findViewById(R.id.address_edit_text)).getText().toString();
                String servicePhone = ((EditText) findViewById(R.id.phone_edit_text)).getText().toString();

                String serviceSite = ((EditText) findViewById(R.id.site_edit_text)).getText().toString();

                String serviceCategoriesString = "";
                // HashSet.toString gives text like "[3, 7]"; removing the brackets and spaces
                // leaves "3,7". The order follows the set's iteration order, and an empty set
                // sends "".
                if(!serviceCategories.isEmpty()) {
                    serviceCategoriesString = serviceCategories.toString().replace("[", "").replace("]","").replaceAll(" ", "");
                }

                // On success, a popup is shown and the activity finishes once it is acknowledged.
                // On failure, a toast is shown.
                new ServiceCreateRequest(FlavourBaseAddServiceActivity.this).create(serviceName, serviceAddress, serviceSite, servicePhone, resultHours, serviceCategoriesString, new TAction<Service>() {
                    @Override
                    public void execute(Service param) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DialogGenerator.generate(FlavourBaseAddServiceActivity.this, new PopUpDefault(getString(R.string.add_service_activity_headet_txt), getString(R.string.your_service_sent_for_review), new Action() {
                                    @Override
                                    public void execute() {
                                        finish();
                                    }
                                }));
                            }
                        });
                    }
                }, new TAction<String>() {
                    @Override
                    public void execute(String param) {
                        // The error text is ignored; the toast always asks for a name and a
                        // category.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(FlavourBaseAddServiceActivity.this, getString(R.string.please_select_a_name_and_a_category), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Currently only re-renders the hours text.
     */
    private void loadActivityHours() {
        loadOpenHours();
    }

    /**
     * Shows a loading message while the address is resolved. On failure the field is cleared and a
     * hint is shown instead.
     */
    private void initCurrentAddress() {
        ((EditText) findViewById(R.id.address_edit_text)).setText(getString(R.string.loading_your_current_location));
        final Handler handler = new Handler();
        // Geocodes the last coordinates cached by LocManager.
        new GeocodingService(this).getAddressString(LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon(), new TAction<String>() {
            @Override
            public void execute(final String param) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((EditText) findViewById(R.id.address_edit_text)).setText(param);
                    }
                });
            }
        }, new Action() {
            @Override
            public void execute() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((EditText) findViewById(R.id.address_edit_text)).setText("");
                        ((EditText) findViewById(R.id.address_edit_text)).setHint("write service address here...");
                    }
                });
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_add_service;
    }

    @Override
    public String getTopTitle() {
        return getString(R.string.add_service_activity_headet_txt);
    }


    /**
     * Sets the flag and the manager before launching the concrete AddServiceActivity through the
     * base-class start helper, so its onCreate finds both ready.
     */
    public static void start(Activity activity, CategoriesManager categoriesManager) {
        isInit = true;
        AddServiceActivity.categoriesManager = categoriesManager;
        start(activity,AddServiceActivity.class);
    }


    /**
     * Each toggle's tag is the category id from getNum, boxed as a Long. A code the manager does
     * not know gives -1, so such toggles would share the tag -1.
     */
    protected void initServiceFeatures() {
        ServiceThingView descHotel = (ServiceThingView) findViewById(R.id.park_thing_1);
        descHotel.setTag(categoriesManager.getNum(CategoriesManager.HOTEL));
        ServiceThingView descPharmacy = (ServiceThingView) findViewById(R.id.park_thing_2);
        descPharmacy.setTag(categoriesManager.getNum(CategoriesManager.PHARMACY));
        ServiceThingView descVets = (ServiceThingView) findViewById(R.id.park_thing_3);
        descVets.setTag(categoriesManager.getNum(CategoriesManager.VET));
        ServiceThingView descShops = (ServiceThingView) findViewById(R.id.park_thing_4);
        descShops.setTag(categoriesManager.getNum(CategoriesManager.SHOP));
        ServiceThingView descBeauty = (ServiceThingView) findViewById(R.id.park_thing_5);
        descBeauty.setTag(categoriesManager.getNum(CategoriesManager.BEAUTY));
        ServiceThingView descDogWalking = (ServiceThingView) findViewById(R.id.park_thing_6);
        descDogWalking.setTag(categoriesManager.getNum(CategoriesManager.DOG_WALKING));
        ServiceThingView descDogShelter = (ServiceThingView) findViewById(R.id.park_thing_7);
        descDogShelter.setTag(categoriesManager.getNum(CategoriesManager.SHELTER));
        ServiceThingView descCemetary = (ServiceThingView) findViewById(R.id.park_thing_8);
        descCemetary.setTag(categoriesManager.getNum(CategoriesManager.CEMETERY));
        ServiceThingView descFashion = (ServiceThingView) findViewById(R.id.park_thing_9);
        descFashion.setTag(categoriesManager.getNum(CategoriesManager.FASHION));
        ServiceThingView descTraining = (ServiceThingView) findViewById(R.id.park_thing_10);
        descTraining.setTag(categoriesManager.getNum(CategoriesManager.TRAINING));
        ServiceThingView descTaxi = (ServiceThingView) findViewById(R.id.park_thing_11);
        descTaxi.setTag(categoriesManager.getNum(CategoriesManager.TAXI));
        ServiceThingView descClub = (ServiceThingView) findViewById(R.id.park_thing_12);
        descClub.setTag(categoriesManager.getNum(CategoriesManager.CLUB));

        // images: normal and pressed state
        descHotel.setImage(R.drawable.btn_add_hotel_normal, R.drawable.btn_add_hotel_pressed);
        descPharmacy.setImage(R.drawable.btn_add_pharmacies_normal, R.drawable.btn_add_pharmacies_pressed);
        descVets.setImage(R.drawable.btn_add_vets_normal, R.drawable.btn_add_vets_pressed);
        descShops.setImage(R.drawable.btn_add_shops_normal, R.drawable.btn_add_shops_pressed);
        descBeauty.setImage(R.drawable.btn_add_beauty_normal, R.drawable.btn_add_beauty_pressed);
        descDogWalking.setImage(R.drawable.btn_add_dogwalking_normal, R.drawable.btn_add_dogwalking_pressed);
        descDogShelter.setImage(R.drawable.btn_add_dogshelter_normal, R.drawable.btn_add_dogshelter_pressed);
        descCemetary.setImage(R.drawable.btn_add_cemetary_normal, R.drawable.btn_add_cemetary_pressed);
        descFashion.setImage(R.drawable.btn_add_fashion_normal, R.drawable.btn_add_fashion_pressed);
        descTraining.setImage(R.drawable.btn_add_training_normal, R.drawable.btn_add_training_pressed);
        descTaxi.setImage(R.drawable.btn_add_taxi_normal, R.drawable.btn_add_taxi_pressed);
        descClub.setImage(R.drawable.btn_add_clubs_normal, R.drawable.btn_add_clubs_pressed);

        // One listener serves all twelve toggles. It flips the toggle's state and then adds or
        // removes that toggle's id in the selected set.
        View.OnClickListener btnOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v instanceof ServiceThingView) {

                    ((ServiceThingView) v).switchState();

                    if (((ServiceThingView) v).isVi()) {
                        // The cast works because the tag was set from getNum's long, which
                        // autoboxes to Long. Adding an id already in the set has no effect.
                        serviceCategories.add((Long) v.getTag());
                    } else {
                        // Removal uses Long.equals on the tag, so deselecting drops exactly that
                        // id.
                        serviceCategories.remove(v.getTag());
                    }
                }
            }
        };
        descHotel.setOnClickListener(btnOnClick);
        descPharmacy.setOnClickListener(btnOnClick);
        descVets.setOnClickListener(btnOnClick);
        descShops.setOnClickListener(btnOnClick);
        descBeauty.setOnClickListener(btnOnClick);
        descDogWalking.setOnClickListener(btnOnClick);
        descDogShelter.setOnClickListener(btnOnClick);
        descCemetary.setOnClickListener(btnOnClick);
        descFashion.setOnClickListener(btnOnClick);
        descTraining.setOnClickListener(btnOnClick);
        descTaxi.setOnClickListener(btnOnClick);
        descClub.setOnClickListener(btnOnClick);
    }


    private void loadOpenHours() {
        try {
            String tempString = "";
            // Empty or malformed hours text throws a JSONException, which is caught below, and the
            // hours view is left unchanged.
            JSONArray ja = new JSONArray(resultHours);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject tempJo = ja.getJSONObject(i);
                String openHours = tempJo.getString("start_time");
                String closeHours = tempJo.getString("end_time");
                String day = tempJo.getString("day");
                day = loadDays(day);
                // "24/7" is shown on its own, without an end time. For example, an entry with day
                // "1", start "09:00" and end "18:00" renders as the Monday label followed by " :
                // 09:00 - 18:00".
                if (openHours.equals("24/7")) {
                    tempString += ", " + day + " : " + openHours;
                } else {
                    tempString += ", " + day + " : " + openHours + " - " + closeHours;

                }

            }
            // drop the leading ", " separator
            ((TextView) findViewById(R.id.hours_text_view)).setText(tempString.isEmpty() ? "" : tempString.substring(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces every digit 0 to 6 found anywhere in the string with the localized day name, where
     * 0 is Sunday and 6 is Saturday. A string such as "12" becomes the Monday label immediately
     * followed by the Tuesday label.
     */
    private String loadDays(String day) {
        day = day.replace("0", WoofApplication.getContext().getString(R.string.pop_up_shop_sun_txt))
                .replace("1", WoofApplication.getContext().getString(R.string.pop_up_shop_mon_txt))
                .replace("2", WoofApplication.getContext().getString(R.string.pop_up_shop_tue_txt))
                .replace("3", WoofApplication.getContext().getString(R.string.pop_up_shop_wed_txt))
                .replace("4", WoofApplication.getContext().getString(R.string.pop_up_shop_thu_txt))
                .replace("5", WoofApplication.getContext().getString(R.string.pop_up_shop_fri_txt))
                .replace("6", WoofApplication.getContext().getString(R.string.pop_up_shop_sat_txt));
        return day;
    }

    /**
     * Ids of the selected categories. The field initializer runs at construction, so the set
     * exists before any click listener fires.
     */
    protected HashSet<Long> serviceCategories = new HashSet<Long>();
}
