/*
 * A list adapter that shows services as rows with a name, a distance in kilometres from a fixed
 * reference point, a five-icon rating and category badges, and calls ServiceActivity.start when a
 * row is tapped. The constructor fixes the reference location once. getView binds each row through
 * a cached ViewHolderItem and, on every bind, calls checkIfPageIsNeeded, which requests the next
 * page by distance for the current category as the list nears its end. The nextPage cursor and the
 * isInPageProcess flag are shared between getView and the asynchronous paging callbacks, and
 * appended results are announced through notifyDataSetChanged posted to a Handler.
 */
package com.dortarex.flavor_base.ui.adapters;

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

/**
 * Adapter For Services List.
 *
 */
public class FlavourBaseServiceAdapter extends BaseAdapter {
    /**
     * Supplies the current category that each next-page request is made for.
     */
    private final CategoriesManager categoriesManager;
    /**
     * Backing list, never null after construction; paging appends to this same object, so the list
     * the caller passed in, and the one getServices returns, grows in place.
     */
    private List<Service> services;
    private Context context;
    /**
     * Reference point for every row's distance and the coordinates sent with paging requests; it
     * is set only in the constructor.
     */
    private Location currentLocation;
    /**
     * Passed unchanged to each paging request and may be null.
     */
    private String textToSearch=null;
    /**
     * True while a page request is pending, so later binds near the end do not start a second
     * request; cleared on an empty result, on error, or after the posted refresh.
     */
    private boolean isInPageProcess;
    final private Activity activity;
    private int lastPos=0;
    /**
     * Paging cursor; when it is null or the literal text "null", paging stops. The constructor
     * overwrites this initial value.
     */
    private String nextPage = "0.0";
    /**
     * Default Constuctor.
     *
     * @param services List Of Services To Show
     * @param context  Context
     */
    public FlavourBaseServiceAdapter(Activity activity,Context context, List<Service> services, CategoriesManager categoriesManager, double lat, double lon,String nextPage,String textToSearch) {
        // A null list becomes an empty one, so getCount and paging never see null.
        if (services == null)
            services = new ArrayList<Service>();
        this.context = context;
        this.services = services;
        this.activity = activity;
        this.categoriesManager = categoriesManager;
        this.textToSearch = textToSearch;
        // A zero in either coordinate makes both fall back to LocManager's last known values; for
        // example lat 0, lon 34.8 is replaced entirely, including the valid longitude.
        if (lat == 0 || lon ==0){
                lat = LocManager.getInstance().getLastLat();
                lon = LocManager.getInstance().getLastLon();
        }
        this.currentLocation = new Location("currentLocation");
        currentLocation.setLatitude(lat);
        currentLocation.setLongitude(lon);
        this.nextPage = nextPage;
    }

    public List<Service> getServices() {
        return services;
    }

    /**
     * Returns the current cursor, which advances as pages load, so a caller can resume paging from
     * where this adapter stopped.
     */
    public String getNextString(){return this.nextPage;}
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
        // The row position doubles as its id, so ids are not stable when items are added.
        return position;
    }

    /**
     * View Holder.
     */
    public static class ViewHolderItem {
        /**
         * rate1 to rate5 are the rating icons filled by loadRate; the remaining image views are
         * category badges that loadCategories shows or hides.
         */
        TextView name;
        TextView distance;
        ImageView rate1;
        ImageView rate2;
        ImageView rate3;
        ImageView rate4;
        ImageView rate5;
        ImageView shop;
        ImageView vet;
        ImageView pharmacy;
        ImageView beautys;
        ImageView fashions;
        ImageView hotel;
        ImageView club;
        ImageView taxi;
        ImageView training;
        ImageView dogwalking;
        ImageView dogshelter;
        ImageView cemetary;
    }

    /**
     * Part Of Android's Adapter Mechanism:
     * Get View For The Specific item
     *
     * @param position    Index
     * @param convertView Ready Made View
     * @param parent      Parent
     * @return View - Item View.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final FlavourBaseServiceAdapter.ViewHolderItem viewHolder;
        if (convertView == null) {

            // Inflation and lookups happen only for a new row; the holder is stored as the view's
            // tag so recycled rows skip findViewById.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_service, parent, false);

            // use view holder paradigm for better performance.
            viewHolder = new FlavourBaseServiceAdapter.ViewHolderItem();

            viewHolder.name = (TextView) convertView.findViewById(R.id.service_name);

            viewHolder.distance = (TextView) convertView.findViewById(R.id.service_distance);

            viewHolder.rate1 = (ImageView) convertView.findViewById(R.id.rate_1);

            viewHolder.rate2 = (ImageView) convertView.findViewById(R.id.rate_2);

            viewHolder.rate3 = (ImageView) convertView.findViewById(R.id.rate_3);

            viewHolder.rate4 = (ImageView) convertView.findViewById(R.id.rate_4);

            viewHolder.rate5 = (ImageView) convertView.findViewById(R.id.rate_5);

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
            // recycle existing view.
            viewHolder = (FlavourBaseServiceAdapter.ViewHolderItem) convertView.getTag();
        }

        // object item based on the position
        final Service currentItem = getItem(position);

        // Runs for every bound position before the null check on the item, so scrolling near the
        // end triggers paging whatever the item holds.
        checkIfPageIsNeeded(position);

        // assign values if the object is not null
        if (currentItem != null) {

            viewHolder.name.setText(currentItem.getName());

            Location tempLocation = new Location("serviceLocation");
            tempLocation.setLatitude(currentItem.getLatLng().getLatitude());
            tempLocation.setLongitude(currentItem.getLatLng().getLongitude());

            // distanceTo gives metres; dividing by 1000 gives kilometres, so 2345 m becomes 2.345
            // and is shown as "2.3" plus the km suffix. String.format uses the default locale, so
            // the decimal separator may be a comma.
            float distance = currentLocation.distanceTo(tempLocation);
            distance = distance / 1000;

            viewHolder.distance.setText(String.valueOf(String.format("%.1f", distance) +
                    WoofApplication.getContext().getString(R.string.profile_walk_stats_partial_controller_km_txt)));

            // Rating and badges are rewritten on every bind, because a recycled row still shows
            // the previous item's icons.
            loadRate(viewHolder, currentItem);

            loadCategories(viewHolder, currentItem);

            // The listener is replaced on each bind so it captures this row's item rather than the
            // one the view last showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceActivity.start(activity, currentItem);
                }
            });

        }
        return convertView;
    }

    /**
     * Synchronized on the adapter. Paging needs more than ten items, a usable cursor, no request
     * in flight and a context. With 20 items, position 16 triggers a request (20 - 5 = 15 < 16)
     * but position 15 does not, so only the last four positions fire.
     */
    private synchronized void checkIfPageIsNeeded(final int position) {

        if (services != null && services.size() > 10 && nextPage != null &&
                nextPage.equals("null") == false && !isInPageProcess && context != null) {

            if (services.size() - 5 < position) {
                isInPageProcess = true;
                // The Handler attaches to the thread that calls getView, so the posted refresh
                // runs on that thread.
                final Handler handler = new Handler();
                ServiceGetPagableInCategory categoryGetPagable = new ServiceGetPagableInCategory(context);
                categoryGetPagable.getNextByDistance(categoriesManager.getCurrentCategory(), nextPage, currentLocation.getLatitude(), currentLocation.getLongitude(), textToSearch, new TAction2Params<List<Service>, String>() {
                    @Override
                    public void execute(final List<Service> newServices, String newNextPage) {

                        // An empty or null page ends paging by clearing the cursor; no refresh is
                        // needed since the list is unchanged.
                        if (newServices == null || newServices.size() == 0) {
                            nextPage = null;
                            isInPageProcess = false;
                        } else {
                            // The list grows before the posted refresh runs. isInPageProcess stays
                            // true until after notifyDataSetChanged, so no new request starts in
                            // between.
                            services.addAll(newServices);
                            FlavourBaseServiceAdapter.this.nextPage = newNextPage;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                    isInPageProcess = false;
                                }
                            });

                        }
                    }
                }, new TAction<String>() {
                    @Override
                    public void execute(String message) {
                        // On failure only the flag is cleared and the cursor is kept, so the next
                        // bind near the end retries the same page.
                        isInPageProcess = false;
                    }
                });
            }
        }
    }

    private void loadCategories(ViewHolderItem viewHolder, Service currentItem) {
        // Every badge is hidden first, so a recycled row shows only the current item's categories.
        clearAllCategories(viewHolder);

        if (currentItem.getServiceCategories() != null && currentItem.getServiceCategories().size() != 0) {
            List<ServiceCategory> categories = currentItem.getServiceCategories();
            // Names must match exactly and are case-sensitive; unknown names show nothing, and a
            // repeated category just sets the same badge visible again.
            for (ServiceCategory serviceCategory : categories) {
                if (serviceCategory.getName().equals("Pharmacies")) {
                    viewHolder.pharmacy.setVisibility(View.VISIBLE);
                } else if (serviceCategory.getName().equals("Vets")) {
                    viewHolder.vet.setVisibility(View.VISIBLE);
                } else if (serviceCategory.getName().equals("Shops")) {
                    viewHolder.shop.setVisibility(View.VISIBLE);
                } else if (serviceCategory.getName().equals("Clubs")) {
                    viewHolder.club.setVisibility(View.VISIBLE);
                } else if (serviceCategory.getName().equals("Fashion")) {
                    viewHolder.fashions.setVisibility(View.VISIBLE);
                } else if (serviceCategory.getName().equals("Beauty")) {
                    viewHolder.beautys.setVisibility(View.VISIBLE);
                } else if (serviceCategory.getName().equals("Training")) {
                    viewHolder.training.setVisibility(View.VISIBLE);
                } else if (serviceCategory.getName().equals("Dog Walking")) {
                    viewHolder.dogwalking.setVisibility(View.VISIBLE);
                } else if (serviceCategory.getName().equals("Hotels")) {
                    viewHolder.hotel.setVisibility(View.VISIBLE);
                } else if (serviceCategory.getName().equals("Cemetery")) {
                    viewHolder.cemetary.setVisibility(View.VISIBLE);
                } else if (serviceCategory.getName().equals("Adoption Center")) {
                    viewHolder.dogshelter.setVisibility(View.VISIBLE);
                } else if (serviceCategory.getName().equals("Taxi")) {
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

    private void loadRate(ViewHolderItem viewHolder, Service currentItem) {
        // Icon n is full when the rating is at least n. For example, rating 3 fills the first
        // three and empties the last two, a rating of 0 or less leaves all five empty, and
        // anything of 5 or more fills all five.
        if (currentItem.getRating() >= 1) {
            setRate(viewHolder.rate1, true);
        } else {
            setRate(viewHolder.rate1, false);
        }

        if (currentItem.getRating() >= 2) {
            setRate(viewHolder.rate2, true);
        } else {
            setRate(viewHolder.rate2, false);
        }

        if (currentItem.getRating() >= 3) {
            setRate(viewHolder.rate3, true);
        } else {
            setRate(viewHolder.rate3, false);
        }

        if (currentItem.getRating() >= 4) {
            setRate(viewHolder.rate4, true);
        } else {
            setRate(viewHolder.rate4, false);
        }

        if (currentItem.getRating() >= 5) {
            setRate(viewHolder.rate5, true);
        } else {
            setRate(viewHolder.rate5, false);
        }
    }

    /**
     * Chooses the full or the empty drawable for one rating icon.
     */
    private void setRate(ImageView rate, boolean isRated) {
        if (isRated) {
            rate.setImageResource(R.drawable.img_rate_list_full_omer_small);
        } else {
            rate.setImageResource(R.drawable.img_rate_list_empty_small);
        }
    }


}
