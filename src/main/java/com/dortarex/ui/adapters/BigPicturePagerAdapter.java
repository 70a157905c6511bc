package com.dortarex.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Parcelable;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.ui.fragments.BigPictureFragment;

import java.util.List;

/**
 * Pager holding one BigPictureFragment per GalleryImage. isDetailsShown starts true and is public
 * so pages can share it.
 */
public class BigPicturePagerAdapter extends FragmentStatePagerAdapter {

    public boolean isDetailsShown;
    private Context context;
    private final List<GalleryImage> images;
    private TAction<Boolean> detailsAction;

    public BigPicturePagerAdapter(Context context, FragmentManager fm, List<GalleryImage> images, TAction<Boolean> detailsAction) {
        super(fm);
        this.context = context;
        this.images = images;
        this.detailsAction = detailsAction;
        this.isDetailsShown = true;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager.
        return images == null ? 0 : images.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment and passes it this adapter along with the image and
        // action.
        return new BigPictureFragment().init(images.get(position), detailsAction, BigPicturePagerAdapter.this);
    }

    @Override
    public int getItemPosition(Object object) {
        return 0;
    }

    /**
     * Pages are built only through getItem and init, so no page state is kept for the system to
     * rebuild them without it; the pager still keeps its position.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
