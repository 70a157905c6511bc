/*
 * Adapter that binds each gallery image URL into a recycled image cell. A tap on a cell opens the
 * full-size viewer with the whole list and that cell's index.
 */
package com.dortarex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dortarex.R;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.ui.activities.BigPictureActivity;

import java.util.List;

/**
 * The pictures taken on a walk, in a horizontal strip. A tap opens the full-size viewer at that
 * picture.
 */
public class DogWalkImagesAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, so later changes to the caller's list reach the adapter.
     */
    private final List<GalleryImage> images;

    public DogWalkImagesAdapter(Context context, List<GalleryImage> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public GalleryImage getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_walk_gallery, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.uploaded_image);
        // Cleared first so a recycled cell does not show the previous picture while the new one
        // loads.
        image.setImageDrawable(null);
        ImageLoaderUtils.loadPictureWithUrlVerify(getItem(position).getImageURL(), image, true);
        // A new listener is set on every bind, so the click uses the position this cell was last
        // bound to.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigPictureActivity.start(context, images, position);
            }
        });
        return convertView;
    }
}
