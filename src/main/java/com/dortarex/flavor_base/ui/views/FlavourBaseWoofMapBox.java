/*
 * Extends the clustering map view with two jobs: fitting the viewport to a route and supplying
 * marker icons. Fitting centres the map on the average of the route points, then steps the zoom
 * down from 19 until every point falls inside the visible bounding box. The inner MapIconGenerator
 * builds each fixed icon from a drawable on first request and hands back the same instance
 * afterwards. Dog and "you" icons are delivered through a callback, because a dog's photo is
 * loaded asynchronously. loadYouIcon also records whether the user is walking, which
 * isYouIconInWalk reports.
 */
package com.dortarex.flavor_base.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Icon;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.tileprovider.MapTileLayerBase;
import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.DpUtils;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.Location;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.models.Service;
import com.dortarex.ui.views.ClusterMapBox;

import java.util.ArrayList;
import java.util.List;

public class FlavourBaseWoofMapBox extends ClusterMapBox {
    /**
     * Reports the walk flag last passed to MapIconGenerator.loadYouIcon; it is false before any
     * call.
     */
    public boolean isYouIconInWalk() {
        return youIconInWalk;
    }

    private boolean youIconInWalk = false;

    public FlavourBaseWoofMapBox(Context aContext) {
        super(aContext);
    }

    protected FlavourBaseWoofMapBox(Context aContext, int tileSizePixels, MapTileLayerBase aTileProvider) {
        super(aContext, tileSizePixels, aTileProvider);
    }

    protected FlavourBaseWoofMapBox(Context aContext, int tileSizePixels, MapTileLayerBase tileProvider, Handler tileRequestCompleteHandler, AttributeSet attrs) {
        super(aContext, tileSizePixels, tileProvider, tileRequestCompleteHandler, attrs);
    }

    public FlavourBaseWoofMapBox(Context aContext, AttributeSet attrs) {
        super(aContext, attrs);
    }

    /**
     * An empty path leaves the centre unchanged. Otherwise the centre is the plain average of the
     * non-null points, e.g. (10,20) and (12,24) give (11,22).
     */
    private void setCenterOfPath(ArrayList<LatLng> path) {
        if (path.size() > 0) {
            double sumOfLat = 0;
            double sumOfLon = 0;
            int count = 0;
            for (LatLng latLng : path) {
                if (latLng == null)
                    continue;
                sumOfLat += latLng.getLatitude();
                sumOfLon += latLng.getLongitude();
                count++;
            }
            // A path made only of null points also leaves the centre unchanged, instead of
            // dividing by a zero count.
            if (count > 0)
                setCenter(new LatLng(sumOfLat/(double)count, sumOfLon/(double)count));
        }
    }

    /**
     * Converts app locations to map points, dropping null locations and any with a null latitude
     * or longitude, then fits the map to the points that remain.
     */
    public void setOptimalZoomForPathByLocations(List<Location> path) {
        ArrayList<LatLng> latLngList = new ArrayList<>();
        for (Location location : path) {
            if (location != null && location.getLat() != null && location.getLng() != null)
                latLngList.add(new LatLng(location.getLat(), location.getLng()));
        }
        setOptimalZoomForPath(latLngList);
    }

    /**
     * Zoom starts at 19 and drops by a twentieth of the zoom range on each pass; with levels 0 to
     * 22 the step is 1.1, trying 19, 17.9, 16.8 and so on. The loop stops at the first zoom where
     * no point lies outside the bounding box, or once the zoom reaches the minimum level. An empty
     * path stops at 19 after one pass.
     */
    public void setOptimalZoomForPath(ArrayList<LatLng> path) {
        setCenterOfPath(path);
        float currentZoom = 19f;
        float zoomJump = (getMaxZoomLevel() - getMinZoomLevel()) / 20f;
        boolean shouldDecreaseSize = false;
        while (!shouldDecreaseSize && currentZoom > getMinZoomLevel()) {
            setZoom(currentZoom);
            shouldDecreaseSize = true;
            for (LatLng latlng : path) {
                // Null points count as inside, and so does any point checked while
                // getBoundingBox() returns null; a single outside point forces another pass.
                if (getBoundingBox() != null && latlng != null && !getBoundingBoxInternal().contains(latlng))
                    shouldDecreaseSize = false;
            }
            // Decrementing after the check does not undo the fit, because setZoom is not called
            // again once the loop exits.
            currentZoom -= zoomJump;
        }
    }

    /**
     * The cached icons belong to this generator instance and use this map's resources, so each
     * drawable is wrapped in an Icon once per generator.
     */
    public class MapIconGenerator {
        private Icon you = null;
        private Icon park = null;
        private Icon parkFav = null;
        private Icon shop = null;
        private Icon vet =null;
        private Icon dogMale =null;
        private Icon dogFemale =null;
        private Icon dogCluster =null;
        private Icon whistle =null;
        private Icon caffe =null;
        private Icon shelter =null;
        private Icon business =null;
        private Icon poisoner =null;

        /**
         * Returns one shared business icon whatever service is passed.
         */
        public Icon getBusiness(Service service) {
            if (business == null)
                business = new Icon(getResources().getDrawable(R.drawable.icon_business_map));
            return business;
        }


        public Icon getPoisoner() {
            if (poisoner == null)
                poisoner = new Icon(getResources().getDrawable(R.drawable.btn_dog_huntaer_normal));
            return poisoner;
        }

        /**
         * Chooses a dog's marker icon and passes it to action. The current user's dog with a
         * picture always shows its photo. Another dog with a picture shows it only when its
         * owner's visibility allows it and the marker holds no clustered markers. Otherwise the
         * icon depends on clustering and gender. For a null dog, action is never called.
         */
        public void loadDogMarker(final Marker marker, final Dog dog, final TAction<Icon> action) {
            final Action loadDogsPicture = new Action() {
                @Override
                public void execute() {
                    int pictureSize = DpUtils.getPixelsFromDP(WoofApplication.getContext(), 64);
                    // The round photo, sized at 64dp in pixels, arrives in the loader's callback,
                    // so action may run after loadDogMarker has returned.
                    ImageLoaderUtils.loadSmallRoundPicture(pictureSize, dog.getPictureUrl(), new TAction<Bitmap>() {
                        @Override
                        public void execute(Bitmap param) {
                            action.execute(new Icon(new BitmapDrawable(param)));
                        }
                    },true);
                }
            };

            final Action loadDogByGender = new Action() {
                @Override
                public void execute() {
                    // A marker that groups other markers, for example one holding 3 clustered
                    // markers, gets the shared cluster icon whatever the dog's gender.
                    if (marker.getClusteredMarkers().size() <= 0) {
                        if (dog.isMale()) {
                            action.execute(getDogMale());
                        } else {
                            action.execute(getDogFemale());
                        }
                    } else {
                        action.execute(getDogCluster());
                    }
                }
            };

            if (dog != null && dog.getPictureUrl() != null && !dog.getPictureUrl().isEmpty()) {
                if (UserManager.getInstance().getCurrentDog() != null && dog.getId().equals(UserManager.getInstance().getCurrentDog().getId())) {
                    loadDogsPicture.execute();
                } else {
                    if (dog.shouldPictureBeDisplayedByOwnersVisibility() && marker.getClusteredMarkers().size() <= 0) {
                        loadDogsPicture.execute();
                    } else {
                        loadDogByGender.execute();
                    }
                }
            } else if (dog != null && (dog.getPictureUrl() == null || dog.getPictureUrl().isEmpty())) {
                loadDogByGender.execute();
            }
        }


        /**
         * Cached like the fields above, but built only by getUserLocation.
         */
        private Icon userLocation;

        /**
         * Stores the walk state for isYouIconInWalk before choosing an icon. While the user is
         * walking with a current dog, the marker uses that dog's icon through loadDogMarker,
         * possibly asynchronously. Otherwise the cached "you" icon is passed to action at once.
         */
        public void loadYouIcon(boolean isInWalk, Marker youMarker, TAction<Icon> action) {
            youIconInWalk = isInWalk;
            if (isInWalk && UserManager.getInstance().getCurrentDog() != null)
                loadDogMarker(youMarker, UserManager.getInstance().getCurrentDog(), action);
            else {
                if (you == null)
                    you = new Icon(getResources().getDrawable(R.drawable.icon_you));
                action.execute(you);
            }
        }

        /**
         * Favourite parks get a separate cached icon, so two park icons can exist at the same
         * time.
         */
        public Icon getPark(Park p) {
            Icon parkAvatar;
            if (p.isFavoriteByCurrentUser()) {
                if (parkFav == null)
                    parkFav = new Icon(getResources().getDrawable(R.drawable.icon_park_fav));
                parkAvatar = parkFav;
            } else {
                if (park == null)
                    park = new Icon(getResources().getDrawable(R.drawable.map_park_btn));
                parkAvatar = park;
            }
            return parkAvatar;
        }

        public Icon getShop() {
            if (shop == null)
                shop = new Icon(getResources().getDrawable(R.drawable.icon_shop));
            return shop;
        }

        public Icon getVet() {
            if (vet == null)
                vet = new Icon(getResources().getDrawable(R.drawable.icon_vat));
            return vet;
        }

        public Icon getWhistle() {
            if (whistle == null)
                whistle = new Icon(getResources().getDrawable(R.drawable.btn_alert_whistle));
            return whistle;
        }

        public Icon getDogFemale() {
            if (dogFemale == null)
                dogFemale = new Icon(getResources().getDrawable(R.drawable.btn_female_dog));
            return dogFemale;
        }

        public Icon getDogMale() {
            if (dogMale == null)
                dogMale = new Icon(getResources().getDrawable(R.drawable.btn_male_dog));
            return dogMale;
        }

        public Icon getDogCluster() {
            if (dogCluster == null)
                dogCluster = new Icon(getResources().getDrawable(R.drawable.map_anotation_dog_btn));
            return dogCluster;
        }

        public Icon getCaffes() {
            if (caffe == null)
                caffe = new Icon(getResources().getDrawable(R.drawable.icon_caffe));
            return caffe;
        }


        public Icon getShelters() {
            if (shelter == null)
                shelter = new Icon(getResources().getDrawable(R.drawable.icon_shelter));
            return shelter;
        }

        public Icon getUserLocation() {
            if (userLocation == null)
                userLocation = new Icon(getResources().getDrawable(R.drawable.walk_beach_btn_normal));
            return userLocation;
        }
    }
}
