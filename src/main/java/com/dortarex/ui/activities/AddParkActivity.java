/*
 * Screen for proposing a new park. The user places a park marker by tapping the map or by
 * geocoding a typed address, toggles seven facility views, and confirms a yes/no dialog that sends
 * ParkCreateRequest. The static isInit flag, set only by start(), gates setup; without it onCreate
 * sends the user to SplashActivity instead. parkMarker is shared state: initCurrentAddress, map
 * taps and the find button each replace it, and the submit dialog reads its coordinates. Geocoding
 * and request callbacks post through a Handler made on the calling thread, so view updates run on
 * that thread's looper.
 */
package com.dortarex.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Icon;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.MapViewListener;
import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.interfaces.wrappers.TAction2Params;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.CategoriesManager;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.serverapi.park.ParkCreateRequest;
import com.dortarex.fw.service.GeocodingService;
import com.dortarex.ui.activities.abs.SlideInActivity;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpGreenYesNo;
import com.dortarex.ui.views.ParkThingView;
import com.dortarex.ui.views.WoofMapBox;

import java.util.HashSet;

public class AddParkActivity extends SlideInActivity {


    private static CategoriesManager categoriesManager;
    private String resultHours = "";

    private HashSet<Long> serviceCategories = new HashSet<>();

    /**
     * The marker whose position is submitted. It is set in initCurrentAddress during onCreate, so
     * it is non-null by the time the submit dialog reads it.
     */
    private Marker parkMarker;

    /**
     * Static, so it outlives each activity instance but resets when the process restarts. Only
     * start() sets it, and nothing shown clears it.
     */
    private static boolean isInit = false;

    /**
     * Built once in initCurrentAddress and reused for every marker added later.
     */
    private Icon youIcon;
    private Icon parkIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Redirects to SplashActivity with CLEAR_TOP, which removes activities above an existing
        // splash instance. finish() then drops this screen from the back stack.
        if (!isInit) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            finish();
        } else {
            initFacilities();

            // initDoneBtn runs later and sets its own listener on the same submit_btn, so its
            // listener is the one that stays.
            initSubmitBtn();

            // initMap calls initCurrentAddress first, which creates the icons and the first park
            // marker that the map listeners and the submit dialog rely on.
            initMap();
            initDoneBtn();
        }


    }

    /**
     * Sets the submit button to open a confirmation dialog. Only its positive action reads the
     * form and sends the create request.
     */
    private void initDoneBtn() {
        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogGenerator.generate(AddParkActivity.this, new PopUpGreenYesNo(
                        getString(R.string.add_park),
                        getString(R.string.are_you_sure_you_want_to_add_a_new_park),
                        getString(R.string.send),
                        getString(R.string.cancel),
                        new TAction<Action>() {
                            @Override
                            public void execute(final Action dialogAction) {
                                // Binds to the looper of the thread running this dialog callback;
                                // both request callbacks post their work through it.
                                final Handler handler = new Handler();
                                String parkName = ((EditText) findViewById(R.id.name_edit_text)).getText().toString();
                                String parkAddress = ((EditText) findViewById(R.id.address_edit_text)).getText().toString();
                                LatLng parkLatLng = parkMarker.getOriginalLatLng();

                                // If any of the seven facility views is missing, the method
                                // returns before casting them, so no request is sent and the
                                // dialog action is not run.
                                if (findViewById(R.id.park_thing_1) == null)
                                    return;
                                if (findViewById(R.id.park_thing_2) == null)
                                    return;
                                if (findViewById(R.id.park_thing_3) == null)
                                    return;
                                if (findViewById(R.id.park_thing_4) == null)
                                    return;
                                if (findViewById(R.id.park_thing_5) == null)
                                    return;
                                if (findViewById(R.id.park_thing_6) == null)
                                    return;
                                if (findViewById(R.id.park_thing_7) == null)
                                    return;

                                // The facility flags are passed in the order of views 3, 1, 4, 2,
                                // 7, 6, 5, not in view order. Any change must keep matching the
                                // parameter order of ParkCreateRequest.create.
                                new ParkCreateRequest(AddParkActivity.this).create(parkName,
                                        parkLatLng.getLatitude(),
                                        parkLatLng.getLongitude(),
                                        0.1,
                                        parkAddress,
                                        ((ParkThingView) findViewById(R.id.park_thing_3)).isVi(),
                                        ((ParkThingView) findViewById(R.id.park_thing_1)).isVi(),
                                        ((ParkThingView) findViewById(R.id.park_thing_4)).isVi(),
                                        ((ParkThingView) findViewById(R.id.park_thing_2)).isVi(),
                                        ((ParkThingView) findViewById(R.id.park_thing_7)).isVi(),
                                        ((ParkThingView) findViewById(R.id.park_thing_6)).isVi(),
                                        ((ParkThingView) findViewById(R.id.park_thing_5)).isVi(),
                                        new TAction<Park>() {
                                            @Override
                                            public void execute(Park param) {
                                                // On success it runs the dialog's action and then
                                                // closes this screen.
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dialogAction.execute();
                                                        finish();
                                                    }
                                                });
                                            }
                                        }, new TAction<String>() {
                                            @Override
                                            public void execute(String param) {
                                                // On failure only a toast is shown. The dialog
                                                // action is not run and the screen stays open for a
                                                // retry.
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(AddParkActivity.this, "there was a problem with your last action - please try again", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        });
                            }
                        }, new Action() {
                    // The negative button does nothing beyond what the dialog itself does.
                    @Override
                    public void execute() {

                    }
                }));
            }
        });
        ParkThingView v1 = ((ParkThingView) findViewById(R.id.park_thing_1));
        ParkThingView v2 = ((ParkThingView) findViewById(R.id.park_thing_2));
        ParkThingView v3 = ((ParkThingView) findViewById(R.id.park_thing_3));
        ParkThingView v4 = ((ParkThingView) findViewById(R.id.park_thing_4));
        ParkThingView v5 = ((ParkThingView) findViewById(R.id.park_thing_5));
        ParkThingView v6 = ((ParkThingView) findViewById(R.id.park_thing_6));
        ParkThingView v7 = ((ParkThingView) findViewById(R.id.park_thing_7));

    }

    /**
     * Places the starting markers, then wires map taps and the find button. Both replace all
     * markers with a fresh park marker plus the user marker.
     */
    private void initMap() {
        initCurrentAddress();
        final WoofMapBox mapView = ((WoofMapBox) findViewById(R.id.mapview));
        mapView.setMapViewListener(new MapViewListener() {
            @Override
            public void onShowMarker(MapView pMapView, Marker pMarker) {

            }

            @Override
            public void onHidemarker(MapView pMapView, Marker pMarker) {

            }

            @Override
            public void onTapMarker(MapView pMapView, Marker pMarker) {

            }

            @Override
            public void onLongPressMarker(MapView pMapView, Marker pMarker) {

            }

            @Override
            public void onTapMap(final MapView pMapView, final ILatLng pPosition) {
                // Clearing everything first leaves exactly two markers: the park at the tapped
                // point and the user at the current location.
                mapView.removeAllMarkers();

                parkMarker = new Marker(mapView, new LatLng(pPosition.getLatitude(), pPosition.getLongitude()), true);
                parkMarker.setIcon(parkIcon);
                mapView.addMarker(parkMarker, new Park());

                Marker youMarker = new Marker(mapView, LocManager.getInstance().getLatLng(), true);
                youMarker.setIcon(youIcon);
                mapView.addMarker(youMarker, UserManager.getInstance().getCurrentUser());

                mapView.setCenter(pPosition);

                // Reverse-geocodes the tapped point so the address field follows the marker.
                getAddressForLatLon(pPosition.getLatitude(), pPosition.getLongitude());
            }

            @Override
            public void onLongPressMap(MapView pMapView, ILatLng pPosition) {

            }
        });

        // Forward-geocodes the typed address. An empty field does nothing; on success the marker
        // moves there and the field is replaced by the full address returned. Errors go to
        // StandartErrorAction.
        findViewById(R.id.find_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText addressEditText = ((EditText) findViewById(R.id.address_edit_text));
                String addressToFind = addressEditText.getText().toString();
                if (addressToFind == null || addressToFind.isEmpty())
                    return;

                final Handler handler = new Handler();
                new GeocodingService(AddParkActivity.this).getFullLocationAndCoordsFromAddress(addressToFind, new TAction2Params<LatLng, String>() {
                    @Override
                    public void execute(final LatLng currentPosition, final String fullAddress) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mapView.removeAllMarkers();

                                Marker youMarker = new Marker(mapView, LocManager.getInstance().getLatLng(), true);
                                youMarker.setIcon(youIcon);
                                mapView.addMarker(youMarker, UserManager.getInstance().getCurrentUser());

                                parkMarker = new Marker(mapView, currentPosition, true);
                                parkMarker.setIcon(parkIcon);
                                mapView.addMarker(parkMarker, new Park());

                                mapView.setCenter(currentPosition);
                                addressEditText.setText(fullAddress);
                            }
                        });
                    }
                }, new StandartErrorAction());
            }
        });
    }

    /**
     * The listener set here is replaced once initDoneBtn sets one on the same submit_btn.
     */
    private void initSubmitBtn() {
        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler();
                final String serviceName = ((EditText) findViewById(R.id.name_edit_text)).getText().toString();
                final String serviceAddress = ((EditText) findViewById(R.id.address_edit_text)).getText().toString();
            }
        });

    }


    /**
     * The placeholder text stays until the reverse geocode below replaces or clears it. Both
     * markers start at the user's current location, so the form can be submitted without tapping
     * the map.
     */
    private void initCurrentAddress() {
        ((EditText) findViewById(R.id.address_edit_text)).setText("Loading your current location...");
        final WoofMapBox mapView = ((WoofMapBox) findViewById(R.id.mapview));

        if (youIcon == null)
            youIcon = new Icon(getResources().getDrawable(R.drawable.icon_you));
        if (parkIcon == null)
            parkIcon = new Icon(getResources().getDrawable(R.drawable.icon_park));

        parkMarker = new Marker(mapView, LocManager.getInstance().getLatLng(), true);
        parkMarker.setIcon(parkIcon);
        mapView.addMarker(parkMarker, new Park());

        Marker youMarker = new Marker(mapView, LocManager.getInstance().getLatLng(), true);
        youMarker.setIcon(youIcon);
        mapView.addMarker(youMarker, UserManager.getInstance().getCurrentUser());
        mapView.setCenter(LocManager.getInstance().getLatLng());

        getAddressForLatLon(LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon());
    }

    private void getAddressForLatLon(double lat, double lon) {
        // Created on the thread that calls this method, which is onCreate or a map or button
        // callback here, so the posted updates run on that thread's looper.
        final Handler handler = new Handler();
        // Both callbacks post through the handler. Success replaces the text; failure clears the
        // loading text so that the hint shows.
        new GeocodingService(AddParkActivity.this).getAddressString(lat, lon, new TAction<String>() {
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
        return R.layout.activity_add_park;
    }


    @Override
    public String getTopTitle() {
        return getString(R.string.add_park_activity_headet_txt);
    }

    /**
     * Sets the flag before launching so that onCreate runs the full setup instead of redirecting.
     */
    public static void start(Activity activity) {
        isInit = true;
        SlideInActivity.start(activity, AddParkActivity.class);
    }

    /**
     * Sets up all seven facility views the same way: clickable, green text, a label, and a normal
     * and a selected image. One shared listener flips each view's state on click.
     */
    private void initFacilities() {

        ParkThingView v1 = ((ParkThingView) findViewById(R.id.park_thing_1));
        ParkThingView v2 = ((ParkThingView) findViewById(R.id.park_thing_2));
        ParkThingView v3 = ((ParkThingView) findViewById(R.id.park_thing_3));
        ParkThingView v4 = ((ParkThingView) findViewById(R.id.park_thing_4));
        ParkThingView v5 = ((ParkThingView) findViewById(R.id.park_thing_5));
        ParkThingView v6 = ((ParkThingView) findViewById(R.id.park_thing_6));
        ParkThingView v7 = ((ParkThingView) findViewById(R.id.park_thing_7));


        v1.setClickable(true);
        v2.setClickable(true);
        v3.setClickable(true);
        v4.setClickable(true);
        v5.setClickable(true);
        v6.setClickable(true);
        v7.setClickable(true);

        v1.setTextColor(getResources().getColor(R.color.service_green));
        v2.setTextColor(getResources().getColor(R.color.service_green));
        v3.setTextColor(getResources().getColor(R.color.service_green));
        v4.setTextColor(getResources().getColor(R.color.service_green));
        v5.setTextColor(getResources().getColor(R.color.service_green));
        v6.setTextColor(getResources().getColor(R.color.service_green));
        v7.setTextColor(getResources().getColor(R.color.service_green));

        v1.setText(getString(R.string.park_activity_drinking_point_txt));
        v2.setText(getString(R.string.park_activity_bench_txt));
        v3.setText(getString(R.string.park_activity_facilities_txt));

        v4.setText(getString(R.string.park_activity_fence_txt));
        v5.setText(getString(R.string.park_activity_send_txt));


        v6.setText(getString(R.string.park_activity_shade_txt));
        v7.setText(getString(R.string.park_activity_grass_txt));


        v1.setImage(R.drawable.park_drinking_point_btn, R.drawable.park_drinking_point_btn_selected);
        v2.setImage(R.drawable.park_bench_btn, R.drawable.park_bench_btn_selected);
        v3.setImage(R.drawable.park_facilities_btn, R.drawable.park_facilities_btn_selected);
        v4.setImage(R.drawable.park_fence_btn, R.drawable.park_fence_btn_selected);
        v5.setImage(R.drawable.park_sand_btn, R.drawable.park_sand_btn_selected);
        v6.setImage(R.drawable.park_shadow_btn, R.drawable.park_shadow_btn_selected);
        v7.setImage(R.drawable.park_grass_btn, R.drawable.park_grass_btn_selected);


        View.OnClickListener btnOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instanceof check keeps the shared listener from casting a view of another
                // type if it is reused.
                if (v instanceof ParkThingView) {
                    ((ParkThingView) v).switchState();
                }
            }
        };

        v1.setOnClickListener(btnOnClick);
        v2.setOnClickListener(btnOnClick);
        v3.setOnClickListener(btnOnClick);
        v4.setOnClickListener(btnOnClick);
        v5.setOnClickListener(btnOnClick);
        v6.setOnClickListener(btnOnClick);
        v7.setOnClickListener(btnOnClick);

    }

}
