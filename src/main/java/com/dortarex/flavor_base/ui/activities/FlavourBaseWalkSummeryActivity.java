/*
 * Shows the summary of one dog walk: its date, start time, duration and distance, a strip of walk
 * images, a pager of summary pages, and a map that animates a marker along the recorded path. The
 * static startActivity stores the dog, the walk and the end-of-walk flag before launching, and
 * onCreate reads them back, so startActivity must run first in the same process. The bottom button
 * has two modes. In "done" mode it saves the pager's edits through DogDogWalksUpdate and closes;
 * in share mode it uploads a screenshot and opens a share chooser. Map updates start in onResume
 * and stop in finish, and the Flurry session is tied to onStart and onStop.
 */
package com.dortarex.flavor_base.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Icon;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.common.utils.RLog;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.AWSManager;
import com.dortarex.fw.managers.AmazonException;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.models.Location;
import com.dortarex.fw.serverapi.dog.DogDogWalksGetSpecific;
import com.dortarex.fw.serverapi.dog.DogDogWalksUpdate;
import com.dortarex.ui.activities.SplashActivity;
import com.dortarex.ui.activities.WalkSummeryActivity;
import com.dortarex.ui.activities.abs.WoofActivity;
import com.dortarex.ui.adapters.DogWalkImagesAdapter;
import com.dortarex.ui.adapters.DogWalkSummeryPagerAdapter;
import com.dortarex.ui.views.WoofMapBox;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class FlavourBaseWalkSummeryActivity extends WoofActivity {
    /**
     * Static so the values survive from startActivity to onCreate; they are shared by every
     * instance, so a later startActivity call replaces them for any summary screen still open.
     */
    private static Dog currentDog;
    private static DogWalk currentDogWalk;
    protected static boolean isEndWalk;
    private static boolean isInit = false; //in case the activity restart after been killed

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pager's pages are not restored from a saved state: the system would rebuild them
        // without init. The pager makes them anew below.
        super.onCreate(null);
        // After the process is rebuilt the static fields are back to their defaults, so there is
        // no walk to show. The screen hands off to the splash screen and finishes without calling
        // setContentView.
        if (!isInit) {

            Intent i = new Intent(this, SplashActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            finish();
        } else {
            FlurryManager.sendTimedViewEvent(this);
            setContentView(R.layout.activity_walk_summery);
            initSummeryPageViewer();
            initImages();
            initDetails();
            final WoofMapBox mapView = (WoofMapBox) findViewById(R.id.summery_mapview);
            // The path is drawn only in two cases: the shown dog is the very object UserManager
            // holds as its current dog and that dog belongs to the current user, or the walk's
            // walking user is the very object held as the current user. Both tests compare
            // references with ==, so an equal but separate object fails. In every other case a
            // notice is shown and the map is centred on the device's location.
            if ((UserManager.getInstance().getCurrentDog() != null &&
                    currentDog == UserManager.getInstance().getCurrentDog() &&
                    UserManager.getInstance().getCurrentDog().isDogOfCurrentUser()) ||
                    ((UserManager.getInstance().getCurrentUser() != null) && currentDogWalk != null && currentDogWalk.getWalkingUser() != null &&
                            currentDogWalk.getWalkingUser() == UserManager.getInstance().getCurrentUser())) {
                // Clears earlier markers so that only the marker added in initPath is on the map.
                mapView.removeAllMarkers();
                initPath();
            } else {
                findViewById(R.id.summery_hidden_textview).setVisibility(View.VISIBLE);
                mapView.setCenter(LocManager.getInstance().getLatLng());
            }
        }

    }

    /**
     * Never returns null: a null or empty input gives an empty list, and entries with a null
     * latitude or longitude are skipped. For example, three locations whose middle one lacks a
     * longitude give two LatLngs.
     */
    private ArrayList<LatLng> convertToLatLngList(List<Location> locations) {
        ArrayList<LatLng> latLngs;
        if (locations == null || locations.size() == 0) {
            latLngs = new ArrayList<LatLng>();
        } else {
            latLngs = new ArrayList<LatLng>();
            for (Location loc : locations) {
                if (loc != null && loc.getLat() != null && loc.getLng() != null) {
                    latLngs.add(new LatLng(loc.getLat(), loc.getLng()));
                }
            }
        }
        return latLngs;
    }

    private void initPath() {
        final Handler handler = new Handler();
        final WoofMapBox mapView = (WoofMapBox) findViewById(R.id.summery_mapview);
        // This may run inside a network callback, so only the path points are added directly.
        // Centring, the marker icon and the zoom are posted to the handler that was made when
        // initPath ran from onCreate.
        final TAction<DogWalk> addMarkerAndPathToAction = new TAction<DogWalk>() {
            @Override
            public void execute(final DogWalk dogWalk) {
                LatLng first = null;
                for (final Location loc : dogWalk.getLocations()) {
                    if (loc != null && loc.getLat() != null && loc.getLng() != null) {
                        // The first valid location becomes the marker's start point; invalid
                        // entries before it are passed over.
                        if (first == null) {
                            first = new LatLng(loc.getLat(), loc.getLng());
                        }
                        mapView.addPointToPathOverlay(new LatLng(loc.getLat(), loc.getLng()));
                        // One centring runnable is posted per valid point. Because they run in
                        // order, the map ends on the last point, and then the zoom runnable posted
                        // after the loop runs.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mapView.setCenter(new LatLng(loc.getLat(), loc.getLng()));
                            }
                        });
                    }
                }


                // The marker starts at the first valid recorded location and is animated along the
                // walk's location list.
                if (first != null) {
                    final Marker m = new Marker(mapView, first);
                    m.setTranslateSpeed(3);

                    mapView.addMarker(m, new Dog());
                    // The animation path is filtered by the same null rules as the loop above, so
                    // the marker follows exactly the drawn points.
                    mapView.animateMarkerInPath(m, convertToLatLngList(dogWalk.getLocations()));
                    // The icon arrives through a callback, and setIcon is posted to the handler so
                    // the marker changes on that handler's thread.
                    mapView.new MapIconGenerator().loadYouIcon(true, m, new TAction<Icon>() {
                        @Override
                        public void execute(Icon param) {
                            final Icon icon = param;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    m.setIcon(icon);
                                }
                            });

                        }
                    });
                }
                // Runs even when there were no valid points and so no marker; only the zoom is
                // applied then.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mapView.setOptimalZoomForPathByLocations(dogWalk.getLocations());
                    }
                });
            }
        };
        // A null location list means the walk has not been loaded in full, so it is fetched by dog
        // and id and then drawn. An empty list is drawn at once, which leaves only the zoom step
        // to run.
        if (currentDogWalk != null) {
            if (currentDogWalk.getLocations() == null) {
                DogDogWalksGetSpecific dogDogWalksGetSpecific = new DogDogWalksGetSpecific(this);
                dogDogWalksGetSpecific.get(currentDog, currentDogWalk.getId(), new TAction<DogWalk>() {
                    @Override
                    public void execute(DogWalk param) {

                        addMarkerAndPathToAction.execute(param);
                    }
                }, new StandartErrorAction());
            } else {
                addMarkerAndPathToAction.execute(currentDogWalk);
            }
        }

    }

    private void initDetails() {
        if (currentDogWalk != null) {
            // Date and time come from the walk's start. Neither format sets a locale or time zone,
            // so the device defaults apply.
            SimpleDateFormat format = new SimpleDateFormat("dd.MM");
            SimpleDateFormat hourAndMin = new SimpleDateFormat("H:mm");
            String dateString = format.format(currentDogWalk.getStartTime());

            String timeString = hourAndMin.format(currentDogWalk.getStartTime());
            // Duration is end minus start in milliseconds. For example, 10:00 to 11:30 gives
            // 5,400,000 ms.
            double timeLengthInMillis = currentDogWalk.getEndTime()
                    .getTime() - currentDogWalk.getStartTime()
                    .getTime();
            // Dividing by 3,600,000 ms per hour turns 5,400,000 ms into 1.5 hours, so the duration
            // reads "1.5" with the plural hour text. Exactly one hour gives 1.0: it shows "1.0"
            // with the singular text, because the plural suffix needs more than 1.
            double timeLengthInHours = timeLengthInMillis / (60 * 60 * 1000);
            String timeLengthString;
            String lengthText;
            if (timeLengthInHours >= 1) {
                timeLengthString = String.format("%.1f", timeLengthInHours);
                lengthText = getString(R.string.walk_summery_activity_hour_txt);
                if (timeLengthInHours > 1) {
                    lengthText += getString(R.string.walk_summery_activity_added_s_txt);
                }
            } else {
                // Under one hour the minutes are cut down, not rounded. For example, 2,700,000 ms
                // gives 45, and 59.9 minutes shows as 59.
                double timeLengthInMinutes = timeLengthInMillis / (60 * 1000);
                timeLengthString = String.valueOf((int) timeLengthInMinutes);
                lengthText = getResources().getString(R.string.activity_walk_summery_min_txt);
            }
            // The distance is shown in km with one decimal. String.format uses the default locale,
            // so the decimal separator may be a comma.
            String distanceString = String.format("%.1f", currentDogWalk.getDistanceInKm());
            ((TextView) findViewById(R.id.date_text)).setText(dateString);
            ((TextView) findViewById(R.id.time_text)).setText(timeString);
            ((TextView) findViewById(R.id.length_text)).setText(timeLengthString);
            ((TextView) findViewById(R.id.length_unit_text)).setText(lengthText);
            ((TextView) findViewById(R.id.distance_text)).setText(distanceString);

        }

    }


    private void initImages() {
        final HListView hlv = (HListView) findViewById(R.id.image_gallery_list_view);
        // With no walk, nothing here runs and the gallery keeps its layout state.
        if (currentDogWalk != null) {
            // A null image list means the images were not loaded. The walk is fetched by a request
            // of its own, and the result feeds only the gallery; currentDogWalk is not replaced.
            if (currentDogWalk.getImages() == null) {
                final Handler handler = new Handler();
                DogDogWalksGetSpecific dogDogWalksGetSpecific = new DogDogWalksGetSpecific(this);
                dogDogWalksGetSpecific.get(currentDog, currentDogWalk.getId(), new TAction<DogWalk>() {
                    @Override
                    public void execute(final DogWalk param) {

                        if (currentDogWalk != null) {
                            RLog.d("testimages", currentDogWalk.toString());
                        }
                        // The view changes are posted to the handler made while onCreate ran, so
                        // they happen on that thread whatever thread delivers the callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Whether or not there are images, map_frame is made visible; the
                                // gallery is shown only for a non-empty list.
                                if (param.getImages() != null &&
                                        param.getImages()
                                                .size() != 0) {
                                    hlv.setVisibility(View.VISIBLE);
                                    findViewById(R.id.map_frame).setVisibility(View.VISIBLE);
                                    hlv.setAdapter(
                                            new DogWalkImagesAdapter(FlavourBaseWalkSummeryActivity.this, param.getImages()));
                                } else {
                                    hlv.setVisibility(View.GONE);
                                    findViewById(R.id.map_frame).setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }, new StandartErrorAction());
            } else if (currentDogWalk.getImages() != null &&
                    currentDogWalk.getImages()
                            .size() != 0) {
                hlv.setVisibility(View.VISIBLE);
                findViewById(R.id.map_frame).setVisibility(View.VISIBLE);
                hlv.setAdapter(
                        new DogWalkImagesAdapter(FlavourBaseWalkSummeryActivity.this, currentDogWalk.getImages()));
            } else {
                hlv.setVisibility(View.GONE);
                findViewById(R.id.map_frame).setVisibility(View.VISIBLE);
            }
        }

    }

    private void initSummeryPageViewer() {
        final Handler handler = new Handler();
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter gets the walk, the end-of-walk flag and a callback. When the adapter runs
        // the callback, the button switches to the same "done" mode that isEndWalk sets up below.
        viewPager.setAdapter(
                new DogWalkSummeryPagerAdapter(this, getFragmentManager(), viewPager, currentDogWalk, isEndWalk,
                        new Action() {
                            @Override
                            public void execute() {
                                ((TextView) findViewById(R.id.done_share_btn)).setText(
                                        getString(R.string.walk_summery_activity_done_txt));
                                findViewById(R.id.done_share_btn).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Nothing is sent when the adapter's updateWalk returns
                                        // false. When it returns true, the walk is sent with the
                                        // current dog.
                                        if (((DogWalkSummeryPagerAdapter) viewPager.getAdapter()).updateWalk()) {
                                            new DogDogWalksUpdate(FlavourBaseWalkSummeryActivity.this).updateCurrent(
                                                    currentDog, currentDogWalk, true, null, new TAction<DogWalk>() {
                                                        @Override
                                                        public void execute(DogWalk dogWalk) {
                                                            // The server's copy of the walk replaces the static
                                                            // one before the screen closes.
                                                            currentDogWalk = dogWalk;

                                                            finish();
                                                        }
                                                    }, new TAction<String>() {
                                                        @Override
                                                        public void execute(String s) {
                                                            // The update's error callback may come from another
                                                            // thread, so the toast is posted to the handler.
                                                            handler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(
                                                                            FlavourBaseWalkSummeryActivity.this,
                                                                            getString(
                                                                                    R.string.walk_summery_activity_error_txt),
                                                                            Toast.LENGTH_SHORT)
                                                                            .show();
                                                                }
                                                            });

                                                        }
                                                    });
                                        }

                                    }
                                });
                            }
                        }));
        // The button starts in "done" mode after a walk has just ended; otherwise it shares the
        // walk.
        if (isEndWalk) {
            ((TextView) findViewById(R.id.done_share_btn)).setText(getString(R.string.walk_summery_activity_done_txt));
            findViewById(R.id.done_share_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((DogWalkSummeryPagerAdapter) viewPager.getAdapter()).updateWalk()) {
                        new DogDogWalksUpdate(FlavourBaseWalkSummeryActivity.this).updateCurrent(currentDog,
                                currentDogWalk, true, null, new TAction<DogWalk>() {
                                    @Override
                                    public void execute(DogWalk dogWalk) {
                                        currentDogWalk = dogWalk;

                                        finish();
                                    }
                                }, new TAction<String>() {
                                    @Override
                                    public void execute(String s) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(FlavourBaseWalkSummeryActivity.this,
                                                        getString(R.string.walk_summery_activity_error_txt),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        });

                                    }
                                });
                    }
                }
            });
        } else {
            findViewById(R.id.done_share_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareWalk();
                }
            });
        }
        // Keeps up to four pages on each side of the current one alive instead of rebuilding them
        // on swipe.
        viewPager.setOffscreenPageLimit(4);
        if (isEndWalk) {
            // At the end of a walk the pager opens on its second page, index 1, instead of the
            // first.
            viewPager.setCurrentItem(1);
        }
        if (currentDogWalk != null) {
            // The walker's picture is loaded only when the walk has a walking user with a profile
            // picture URL.
            if (currentDogWalk.getWalkingUser() != null &&
                    currentDogWalk.getWalkingUser()
                            .getProfilePicUrl() != null) {
                ImageLoaderUtils.loadPictureWithUrlVerify(currentDogWalk.getWalkingUser()
                        .getProfilePicUrl(), (ImageView) findViewById(R.id.walker_pic), false);
            }
        }

    }

    /**
     * The pager is moved to page 0 and the button is disabled until the chooser is posted, which
     * keeps repeat taps from starting a second upload. The screenshot is taken on the calling
     * thread, and only the upload runs on the new thread.
     */
    private synchronized void shareWalk() {
        FlurryManager.sendActionEvent("Share");
        ((ViewPager) findViewById(R.id.viewPager)).setCurrentItem(0, true);
        findViewById(R.id.done_share_btn).setEnabled(false);
        final Handler handler = new Handler();
        final String url = printScreenAndSaveToFile();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String amazonUrl = null;
                try {
                    // The upload is given the cached file path from printScreenAndSaveToFile and
                    // returns the URL that goes into the shared text.
                    amazonUrl = new AWSManager().uploadPic(url, AWSManager.PicType.TYPE_GALLERY_IMAGE);
                } catch (AmazonException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FlavourBaseWalkSummeryActivity.this,
                                    getString(R.string.walk_summery_activity_share_error_txt), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });

                }


                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                final Intent chooser = Intent.createChooser(sendIntent,
                        getString(R.string.walk_summery_activity_chooser_txt));
                sendIntent.setType("text/plain");
                // The text is the share string, the dog's name, " - " and the upload URL.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.walk_summery_activity_share_txt) +
                        currentDog.getName() + " - " + amazonUrl);
                // The button is enabled again and the chooser started through the handler, so both
                // happen on the thread that called shareWalk.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.done_share_btn).setEnabled(true);
                        FlavourBaseWalkSummeryActivity.this.startActivity(chooser);
                    }
                });
            }
        }).start();

    }


    /**
     * onCreate here passes activity_walk_summery to setContentView itself instead of using this
     * value.
     */
    public int getLayout() {
        return R.layout.activity_main;
    }

    /**
     * Sets every static the screen reads, and isInit marks them valid for this process.
     * WalkSummeryActivity is launched, not this abstract class.
     */
    public static void startActivity(Context context, Dog dog, DogWalk dogWalk, boolean isEndWalk) {
        isInit = true;
        currentDogWalk = dogWalk;
        currentDog = dog;
        FlavourBaseWalkSummeryActivity.isEndWalk = isEndWalk;
        Intent intent = new Intent(context, WalkSummeryActivity.class);
        context.startActivity(intent);
    }


    public String printScreenAndSaveToFile() {
        // The file goes in the app's cache directory, named after the current time in milliseconds
        // with a ".jpg" ending, so each screenshot gets a new name.
        String mPath = WoofApplication.getContext()
                .getCacheDir() + "/" + (new Date()).getTime() + ".jpg";


        View v1 = getWindow().getDecorView()
                .getRootView();
        // The drawing cache is switched on only long enough to copy it into a new bitmap, and the
        // copy is what gets saved.
        v1.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);


        File imageFile = new File(mPath);

        OutputStream fout = null;
        try {
            fout = new FileOutputStream(imageFile);
            // Written as JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
            fout.flush();
            fout.close();

        } catch (FileNotFoundException e) {
            // On a file error only the stack trace is printed and the path is still returned, so
            // the upload gets a path that may have no complete image.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mPath;
    }

    @Override
    public void finish() {
        // The map view is null when onCreate redirected to the splash screen before
        // setContentView, hence the check.
        WoofMapBox mapView = (WoofMapBox) findViewById(R.id.summery_mapview);
        if (mapView != null) {
            mapView.stopUpdates();
        }
        super.finish();
    }

    @Override
    public void onResume() {
        // The image adapter is refreshed on every resume, and the instanceof test also skips a
        // gallery that has no adapter yet.
        HListView hlv = (HListView) findViewById(R.id.image_gallery_list_view);
        if (hlv != null && hlv.getAdapter() instanceof DogWalkImagesAdapter) {
            ((DogWalkImagesAdapter) hlv.getAdapter()).notifyDataSetChanged();
        }
        super.onResume();
        WoofMapBox mv = (WoofMapBox) findViewById(R.id.summery_mapview);
        // finish stops the map updates and they are restarted here. The loop check keeps a second
        // update loop from starting.
        if (mv != null && !mv.isInUpdateLoop()) {
            mv.startUpdates();
        }
    }

    @Override
    protected void onStop() {
        FlurryManager.endSession(this);
        super.onStop();
    }

    @Override
    protected void onStart() {

        // Flurry logging is turned off before the session opens; onStop closes the session.
        FlurryAgent.setLogEnabled(false);
        FlurryManager.startSession(this);
        super.onStart();
    }
}
