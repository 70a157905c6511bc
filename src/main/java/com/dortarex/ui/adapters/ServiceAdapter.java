/*
 * Fills a list of services with each one's name, its distance from a reference location, a
 * five-star rating and an icon for each known category, and opens the service's screen on tap. The
 * reference location comes from the constructor's coordinates or, when either is zero, from
 * LocManager's last known position. Paging is driven from getView: drawing a row near the end of a
 * list longer than ten makes checkIfPageIsNeeded fetch the next page for the current category,
 * search text and location. The new page is appended on the drawing thread and the list is
 * notified, while isInPageProcess keeps one request in flight at a time.
 */
package com.dortarex.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.interfaces.wrappers.TAction2Params;
import com.dortarex.fw.managers.CategoriesManager;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.models.Service;
import com.dortarex.fw.models.ServiceCategory;
import com.dortarex.fw.serverapi.service.ServiceGetPagableInCategory;
import com.dortarex.ui.activities.ServiceActivity;

import java.util.ArrayList;
import java.util.List;

public class ServiceAdapter extends BaseAdapter {

    private Context context;
    /**
     * Rows in display order. Later pages are appended to this same list object, which getServices
     * returns.
     */
    private List<Service> services;
    private int lastPos = 0;
    private final CategoriesManager categoriesManager;
    private Location currentLocation;
    /**
     * Server paging token sent with the next request and replaced by the token each page returns.
     * A null value or the text "null" means no more pages.
     */
    private String nextPage = "0.0";
    /**
     * True from the start of a page request until its rows are applied or it fails, so further
     * getView calls start no second request.
     */
    private boolean isInPageProcess;
    private String textToSearch = null;
    private final Activity activity;

    public static class ViewHolderItem {
        TextView name;
        TextView distance;
        ImageView pharmacy,dogwalking,shop,vet,fashions,beautys,hotel,taxi,dogshelter,club,training,cemetary;
        ImageView rate1,rate2,rate3,rate4,rate5;
    }

    /**
     * nextPage and textToSearch are passed unchanged to later page requests, and a null list
     * starts empty.
     */
    public ServiceAdapter(Activity activity, Context context, List<Service> objects, CategoriesManager categoriesManager, double lastLat, double lastLon, String nextPage, String textToSearch) {
        if (objects == null) {
            objects = new ArrayList<Service>();
        }
        this.context = context;
        this.services = objects;
        this.activity = activity;
        this.categoriesManager = categoriesManager;
        this.textToSearch = textToSearch;

        // A zero in either coordinate counts as unknown, and then both coordinates are replaced by
        // LocManager's last latitude and longitude.
        if(lastLat == 0 || lastLon == 0){
            lastLat = LocManager.getInstance().getLastLat();
            lastLon = LocManager.getInstance().getLastLon();
        }

        this.currentLocation = new Location("currentLocation");
        this.currentLocation.setLatitude(lastLat);
        this.currentLocation.setLongitude(lastLon);

        this.nextPage = nextPage;
    }

    /**
     * Returns the adapter's own list and current token, not copies, so the caller sees pages
     * appended later and token changes.
     */
    public List<Service> getServices() {
        return services;
    }

    public String getNextString() {
        return nextPage;
    }


    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public Service getItem(int position) {
        return services.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates item_service and caches the name, distance, five star and twelve category views on
     * first use. Recycled rows reuse the holder, and every view is rewritten below because it
     * still shows the previous service.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderItem viewHolder;

        // If view is null, inflate the appropriate layout
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_service, parent, false);

            viewHolder = new ViewHolderItem();

            viewHolder.name = (TextView) convertView.findViewById(R.id.service_name);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.service_distance);

            viewHolder.rate1 = (ImageView) convertView.findViewById(R.id.rate_1);
            viewHolder.rate2= (ImageView) convertView.findViewById(R.id.rate_2);
            viewHolder.rate3= (ImageView) convertView.findViewById(R.id.rate_3);
            viewHolder.rate4= (ImageView) convertView.findViewById(R.id.rate_4);
            viewHolder.rate5= (ImageView) convertView.findViewById(R.id.rate_5);

            viewHolder.shop = (ImageView) convertView.findViewById(R.id.shop);
            viewHolder.vet = (ImageView) convertView.findViewById(R.id.vet);
            viewHolder.pharmacy = (ImageView) convertView.findViewById(R.id.pharmacy);
            viewHolder.beautys = (ImageView) convertView.findViewById(R.id.beautys);
            viewHolder.fashions = (ImageView) convertView.findViewById(R.id.fashions);
            viewHolder.club = (ImageView) convertView.findViewById(R.id.club);
            viewHolder.hotel = (ImageView) convertView.findViewById(R.id.hotel);
            viewHolder.dogwalking = (ImageView) convertView.findViewById(R.id.dogwalking);
            viewHolder.training = (ImageView) convertView.findViewById(R.id.training);
            viewHolder.taxi = (ImageView) convertView.findViewById(R.id.taxi);
            viewHolder.dogshelter = (ImageView) convertView.findViewById(R.id.dogshelter);
            viewHolder.cemetary = (ImageView) convertView.findViewById(R.id.cemetary);

            convertView.setTag(viewHolder);
        } else {
            //the view has already been generated, just reuse its view holder
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final Service currentItem = getItem(position);

        // Checked on each row drawn, before the row is filled, so scrolling toward the end loads
        // the next page ahead of time.
        checkIfPageIsNeeded(position);

        if (currentItem != null) {


            viewHolder.name.setText(currentItem.getName());

            Location serviceLocation = new Location("serviceLocation");
            serviceLocation.setLatitude(currentItem.getLatLng().getLatitude());
            serviceLocation.setLongitude(currentItem.getLatLng().getLongitude());

            // distanceTo gives metres, which are divided by 1000 for kilometres and shown with one
            // decimal: 2345 m becomes "2.3" followed by the kilometre suffix. String.format uses
            // the default locale, so the decimal separator can be a comma.
            float distance = currentLocation.distanceTo(serviceLocation)/1000;
            viewHolder.distance.setText(String.valueOf(String.format("%.1f",distance) + WoofApplication.getContext().getString(R.string.profile_walk_stats_partial_controller_km_txt)));

            loadRate(viewHolder,currentItem);
            loadCategories(viewHolder,currentItem);

            // The listener is set on each call so that a recycled row opens the service it now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceActivity.start(activity,currentItem);
                }
            });

        }
        return convertView;
    }

    /**
     * Synchronized on the adapter so the check and the setting of isInPageProcess happen together.
     * A request starts only when the list has more than ten services, a token is left, no request
     * is running, a context exists and the drawn position is within the last four rows. With 20
     * services, 20 - 5 = 15, so positions 16 to 19 trigger it.
     */
    private synchronized void checkIfPageIsNeeded(final int position) {

        if (services != null && services.size() > 10 && (nextPage != null && !nextPage.equals("null"))  && !isInPageProcess && context != null) {
            if (services.size()-5 < position) {
                isInPageProcess = true;
                // Created on the thread calling getView, so the append and notify below run there
                // rather than on the response's thread.
                final Handler handler = new Handler();

                new ServiceGetPagableInCategory(context).getNextByDistance(categoriesManager.getCurrentCategory(), nextPage, currentLocation.getLatitude(), currentLocation.getLongitude(), textToSearch, new TAction2Params<List<Service>, String>() {
                    @Override
                    public void execute(List<Service> newObject, String newNextString) {
                        // A null or empty page ends paging by clearing the token. The flag is
                        // cleared at once because nothing is added.
                        if (newObject == null || newObject.size() == 0) {
                            nextPage = null;
                            isInPageProcess = false;
                        } else {
                            // The token is updated right away, while the append, notify and flag
                            // reset are posted together. No new request can start until the new
                            // rows are in the list.
                            nextPage = newNextString;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    services.addAll(newObject);
                                    notifyDataSetChanged();
                                    isInPageProcess = false;
                                }
                            });
                        }

                    }
                }, new TAction<String>() {
                    @Override
                    public void execute(String errorMessage) {
                        // A failed request only clears the flag and keeps the token, so the next
                        // row drawn near the end retries the same page.
                        isInPageProcess = false;
                    }
                });

            }
        }
    }

    /**
     * Hides every icon first, because a recycled row keeps the previous service's icons. It then
     * shows one icon per category whose name matches exactly, case included. Unmatched names show
     * nothing, and a service in several categories shows several icons.
     */
    private void loadCategories(ViewHolderItem viewHolder, Service currentItem) {

        //clear prev usages
        clearAllCategories(viewHolder);

        if(currentItem.getServiceCategories() != null && currentItem.getServiceCategories().size() != 0){
            for (ServiceCategory current : currentItem.getServiceCategories()){
                // Each continue skips the remaining comparisons once a name has matched.
                if(current.getName().equals("Pharmacies")){
                    viewHolder.pharmacy.setVisibility(View.VISIBLE);
                    continue;
                }
                if(current.getName().equals("Vets")){
                    viewHolder.vet.setVisibility(View.VISIBLE);
                    continue;
                }
                if(current.getName().equals("Shops")){
                    viewHolder.shop.setVisibility(View.VISIBLE);
                    continue;
                }
                if(current.getName().equals("Clubs")){
                    viewHolder.club.setVisibility(View.VISIBLE);
                    continue;
                }
                if(current.getName().equals("Fashion")){
                    viewHolder.fashions.setVisibility(View.VISIBLE);
                    continue;
                }
                if(current.getName().equals("Beauty")){
                    viewHolder.beautys.setVisibility(View.VISIBLE);
                    continue;
                }
                if(current.getName().equals("Training")){
                    viewHolder.training.setVisibility(View.VISIBLE);
                    continue;
                }
                if(current.getName().equals("Dog Walking")){
                    viewHolder.dogwalking.setVisibility(View.VISIBLE);
                    continue;
                }
                if(current.getName().equals("Hotels")){
                    viewHolder.hotel.setVisibility(View.VISIBLE);
                    continue;
                }
                if(current.getName().equals("Cemetery")){
                    viewHolder.cemetary.setVisibility(View.VISIBLE);
                    continue;
                }
                if(current.getName().equals("Adoption Center")){
                    viewHolder.dogshelter.setVisibility(View.VISIBLE);
                    continue;
                }
                if(current.getName().equals("Taxi")){
                    viewHolder.taxi.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void clearAllCategories(ViewHolderItem viewHolder) {
        viewHolder.shop.setVisibility(View.GONE);
        viewHolder.vet.setVisibility(View.GONE);
        viewHolder.pharmacy.setVisibility(View.GONE);
        viewHolder.beautys.setVisibility(View.GONE);
        viewHolder.fashions.setVisibility(View.GONE);
        viewHolder.club.setVisibility(View.GONE);
        viewHolder.hotel.setVisibility(View.GONE);
        viewHolder.dogwalking.setVisibility(View.GONE);
        viewHolder.training.setVisibility(View.GONE);
        viewHolder.taxi.setVisibility(View.GONE);
        viewHolder.dogshelter.setVisibility(View.GONE);
        viewHolder.cemetary.setVisibility(View.GONE);
    }

    /**
     * Star n is full when the rating is at least n. A rating of 3 gives three full stars and two
     * empty ones, and 0 gives five empty stars.
     */
    private void loadRate(ViewHolderItem viewHolder, Service currentItem) {
        //set rate 1
        if(currentItem.getRating() >= 1)setRate(viewHolder.rate1,true);
        else setRate(viewHolder.rate1,false);

        //set rate 2
        if(currentItem.getRating() >= 2)setRate(viewHolder.rate2,true);
        else setRate(viewHolder.rate2,false);

        //set rate 3
        if(currentItem.getRating() >= 3)setRate(viewHolder.rate3,true);
        else setRate(viewHolder.rate3,false);

        //set rate 4
        if(currentItem.getRating() >= 4)setRate(viewHolder.rate4,true);
        else setRate(viewHolder.rate4,false);

        //set rate 5
        if(currentItem.getRating() >= 5)setRate(viewHolder.rate5,true);
        else setRate(viewHolder.rate5,false);

    }

    /**
     * Switches one star between the small full image and the small empty image.
     */
    private void setRate(ImageView rate,boolean isYellow) {

        if(isYellow){
            rate.setImageResource(R.drawable.img_rate_list_full_omer_small);
        }else{
            rate.setImageResource(R.drawable.img_rate_list_empty_small);
        }
    }

}
