package com.dortarex.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.ui.activities.ProfileActivity;
import com.dortarex.ui.views.CircularImageView;

import java.util.List;

/**
 * Adapter for the dogs currently in a park
 */
public class ParkDogsInAdapter extends BaseAdapter {

    private Context context;
    private List<Dog> dogsIn;
    private int lastPos = 0;
    private static final int TRANSLATE_ANIMATION_DURATION = 200;

    public ParkDogsInAdapter(Context context, List<Dog> dogsIn) {
        this.context = context;
        initFromATnds(dogsIn);
    }

    /**
     * Called when some of the lists changed
     */
    public void reloadList(final List<Dog> dogsIn, Handler mainHandler) {
        // The list is swapped in the posted refresh, so getCount and getItem change together with
        // the notification.
        // notifyDataSetChanged must run on the UI thread, so it is posted to the given main-thread
        // handler.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                initFromATnds(dogsIn);
                notifyDataSetChanged();
            }
        });

    }

    /*
     *  Sets the new list of dogs for this adapter
     */
    public void initFromATnds(List<Dog> dogsIn) {
        this.dogsIn = dogsIn;
    }


    @Override
    public int getCount() {
        // A null list shows as zero rows.
        return dogsIn != null ? dogsIn.size() : 0;
    }

    @Override
    public Dog getItem(int position) {
        // Expects a non-null list and a position below getCount.
        return dogsIn.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderItem viewHolder;
        // inflate the layout
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_dog_in_park, parent, false);
            // set up the ViewHolder
            viewHolder = new ViewHolderItem();
            viewHolder.image = (CircularImageView) convertView.findViewById(R.id.dog_grid_image);
            viewHolder.text = (TextView) convertView.findViewById(R.id.dog_grid_text);
            // store the holder with the view.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final Dog currentItem = getItem(position);

        // Recycled views keep their last picture, so it is cleared before any new load to
        // avoid showing the previous dog.
        viewHolder.image.setImageDrawable(null);
        if (currentItem.getPictureUrl() != null) {
            ImageLoaderUtils.loadProfilePicWithUrlVerify(currentItem.getPictureUrl(), viewHolder.image, false);
        }
        viewHolder.text.setText(currentItem.getName());
        if (currentItem.isMale()) {
            viewHolder.image.setBorderColor(Color.parseColor("#77B3AE"));
        } else {
            viewHolder.image.setBorderColor(Color.parseColor("#D86E6E"));//red
        }

        // The current dog gets no click action. The listener is reset in both branches because a
        // recycled view would otherwise keep the previous row's listener.
        if ( !currentItem.isCurrent() ) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryManager.sendActionEvent("Open Dog Profile");
                    // The adapter's context must be an Activity, or this cast fails.
                    ProfileActivity.start((Activity) context, currentItem);
                }
            });
        } else {
            convertView.setOnClickListener(null);
        }

        return convertView;

    }


    public static class ViewHolderItem {
        CircularImageView image;
        TextView text;
    }

}
