/*
 * Shows a profile's gallery as rows of up to three thumbnails. The flat list given to the
 * constructor or setPictures is kept in basicPictures and chopped into row lists in pictures.
 * getCount and getItem work on rows, while a tap on a thumbnail opens BigPictureActivity on the
 * whole flat list at that picture's flat index. Each notifyDataSetChanged call first rebuilds the
 * rows from basicPictures, so changes the owner makes to that list appear on the next refresh.
 */
package com.dortarex.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dortarex.R;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.ui.activities.BigPictureActivity;

import java.util.ArrayList;
import java.util.List;

public class ProfileGalleryAdapter extends BaseAdapter {

    private int lastPos = 0;
    private Context context;
    /**
     * Row lists of one to three images; for 7 images the rows are [0,1,2], [3,4,5] and [6], giving
     * a count of 3.
     */
    private List<List<GalleryImage>> pictures;
    /**
     * Held by reference, not copied.
     */
    private List<GalleryImage> basicPictures;
    /**
     * Background put behind each filled slot, parsed once here instead of on every bind.
     */
    private final int alphaBg;

    public ProfileGalleryAdapter(Context context, List<GalleryImage> models) {
        this.context = context;
        this.alphaBg = Color.parseColor("#30FFFFFF");
        initPics(models);
    }

    /**
     * Null models give zero rows. The loop steps by 3 and each bounds check adds a slot only if
     * that index exists, so only the last row can be short.
     */
    private void initPics(List<GalleryImage> models) {
        basicPictures = models;
        this.pictures = new ArrayList<>();
        if (models != null) {
            for (int i = 0; i < models.size(); i += 3) {
                List<GalleryImage> arr = new ArrayList<>(3);
                if (i < models.size()) {
                    arr.add(models.get(i));
                }

                if (i + 1 < models.size()) {
                    arr.add(models.get(i + 1));
                }

                if (i + 2 < models.size()) {
                    arr.add(models.get(i + 2));
                }
                pictures.add(arr);
            }
        }
    }

    public static class ViewHolderItem {
        ImageView img1;
        ImageView img2;
        ImageView img3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolderItem viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_profile_gallery, parent, false);

            viewHolder = new ViewHolderItem();

            viewHolder.img1 = (ImageView) convertView.findViewById(R.id.profile_gallery_grid_1);
            viewHolder.img2 = (ImageView) convertView.findViewById(R.id.profile_gallery_grid_2);
            viewHolder.img3 = (ImageView) convertView.findViewById(R.id.profile_gallery_grid_3);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }
        // Cleared before binding so a recycled row never shows another row's thumbnail, above all
        // in slots the new row leaves empty.
        viewHolder.img1.setImageDrawable(null);
        viewHolder.img2.setImageDrawable(null);
        viewHolder.img3.setImageDrawable(null);
        final List<GalleryImage> galleryImagesTriple = pictures.get(position);

        if (galleryImagesTriple != null) {
            viewHolder.img1.setTag(null);
            viewHolder.img2.setTag(null);
            viewHolder.img3.setTag(null);
            // Thumbnails animate unless this row lies above the last bound one, as when scrolling
            // back up. lastPos is updated on every bind.
            boolean shouldAnimate = true;
            if (lastPos > position) {
                shouldAnimate = false;
            }
            lastPos = position;
            if (galleryImagesTriple.size() > 0) {
                ImageLoaderUtils.loadSmallPictureWithUrlVerify(galleryImagesTriple.get(0).getImageURL(), viewHolder.img1, shouldAnimate);
                viewHolder.img1.setBackgroundColor(alphaBg);
            }
            else{
                // Empty slots drop the background so they show nothing.
                viewHolder.img1.setBackgroundResource(0);
            }

            if (galleryImagesTriple.size() > 1) {
                ImageLoaderUtils.loadSmallPictureWithUrlVerify(galleryImagesTriple.get(1).getImageURL(), viewHolder.img2, shouldAnimate);
                viewHolder.img2.setBackgroundColor(alphaBg);
            }
            else {
                viewHolder.img2.setBackgroundResource(0);
            }

            if (galleryImagesTriple.size() > 2) {
                ImageLoaderUtils.loadSmallPictureWithUrlVerify(galleryImagesTriple.get(2).getImageURL(), viewHolder.img3, shouldAnimate);
                viewHolder.img3.setBackgroundColor(alphaBg);
            }
            else {
                viewHolder.img3.setBackgroundResource(0);
            }

            viewHolder.img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (galleryImagesTriple.size() > 0) {
                        // Row and slot map back to the flat list: row 2, slot 0 gives index 6. The
                        // size check keeps taps on empty slots from opening the viewer.
                        BigPictureActivity.start(context, basicPictures, position*3);
                    }
                }
            });

            viewHolder.img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (galleryImagesTriple.size() > 1) {
                        BigPictureActivity.start(context, basicPictures, position*3+1);
                    }
                }
            });

            viewHolder.img3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (galleryImagesTriple.size() > 2) {
                        BigPictureActivity.start(context, basicPictures, position*3+2);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Replaces the source list without refreshing. A later notifyDataSetChanged redraws the grid
     * and rebuilds the rows again.
     */
    public void setPictures(List<GalleryImage> pictures) {
        initPics(pictures);
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    /**
     * Returns the row list for that position, not a single image.
     */
    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rows are rebuilt before observers are told, so the view reads counts from the fresh
        // rows.
        reinitPics();
        super.notifyDataSetChanged();
    }

    /**
     * Same grouping as initPics, but from the stored basicPictures, which it keeps.
     */
    private void reinitPics() {
        this.pictures = new ArrayList<>();
        if (basicPictures != null) {
            for (int i = 0; i < basicPictures.size(); i += 3) {
                List<GalleryImage> arr = new ArrayList<>(3);
                if (i < basicPictures.size()) {
                    arr.add(basicPictures.get(i));
                }

                if (i + 1 < basicPictures.size()) {
                    arr.add(basicPictures.get(i + 1));
                }

                if (i + 2 < basicPictures.size()) {
                    arr.add(basicPictures.get(i + 2));
                }
                pictures.add(arr);
            }
        }
    }
}
