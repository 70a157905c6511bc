/*
 * Shows one gallery image at full size with pinch zoom through PhotoViewAttacher, and toggles a
 * details overlay. init must be called before the view is created, because onCreateView reads the
 * image, the callback and the adapter that init stores. The overlay state is the adapter's
 * isDetailsShown flag, so every page built with the same adapter reads and writes one shared
 * value. Each time detailsAction is told to show or hide, the flag is updated right after.
 */
package com.dortarex.ui.fragments;

import android.app.Fragment;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.common.utils.RLog;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.ui.adapters.BigPicturePagerAdapter;

import uk.co.senab.photoview.PhotoViewAttacher;

public class BigPictureFragment extends Fragment{

    private GalleryImage galleryImage;
    private TAction<Boolean> detailsAction;
    private BigPicturePagerAdapter bigPicturePagerAdapter;
    private PhotoViewAttacher mAttacher;
    private boolean isCenterCrop;
    private int imgRes;

    public BigPictureFragment() {
    }

    /**
     * Returns this so the call can be chained onto the constructor. The values are kept only in
     * fields and not in the fragment's arguments.
     */
    public BigPictureFragment init(GalleryImage galleryImage, TAction<Boolean> detailsAction, BigPicturePagerAdapter bigPicturePagerAdapter) {
        this.galleryImage = galleryImage;
        this.detailsAction = detailsAction;
        this.bigPicturePagerAdapter = bigPicturePagerAdapter;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_big_picture_image, container, false);
        ImageView iv = (ImageView)view.findViewById(R.id.big_picture_image);

        mAttacher = new PhotoViewAttacher(iv);
        iv.setTag(null);

        // A one-element array lets the anonymous callback write the value, because locals captured
        // by inner classes must be effectively final.
        final boolean[] isLoaded = {false};

        ImageLoaderUtils.loadBigPictureImage(galleryImage.getImageURL(), iv, mAttacher, new Action() {

            @Override
            public void execute() {
                isLoaded[0] = true;
            }
        });

        // Hide the details overlay once the user zooms in
        mAttacher.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rectF) {
                // Any zoom above the base scale hides the overlay if it is showing. Zooming back
                // out does not show it again; only a tap can do that.
                if (mAttacher.getScale()>1f) {
                    if (bigPicturePagerAdapter.isDetailsShown) {
                        detailsAction.execute(false);
                        bigPicturePagerAdapter.isDetailsShown = false;
                    }
                }
            }
        });

        mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                RLog.d("scale", String.valueOf(mAttacher.getScale()));
                if(bigPicturePagerAdapter.isDetailsShown) {
                    detailsAction.execute(false);
                    bigPicturePagerAdapter.isDetailsShown = false;
                } else if(!bigPicturePagerAdapter.isDetailsShown && mAttacher.getScale() <=1.01f) {
                    detailsAction.execute(true);
                    bigPicturePagerAdapter.isDetailsShown = true;
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // mAttacher is still null if onCreateView never ran, so cleanup is skipped in that case.
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
        super.onDestroy();
    }
}
