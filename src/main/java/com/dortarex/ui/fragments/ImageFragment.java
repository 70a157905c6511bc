package com.dortarex.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dortarex.R;

public class ImageFragment extends Fragment {

    private int imgRes;
    private boolean isCenterCrop;
    
    public ImageFragment() {

    }

    /**
     * Must be called before the view is created. Both values go in the fragment's arguments, which
     * the system keeps when it rebuilds the fragment, and onCreateView reads them back into the
     * fields. Returns this so it can be chained after the constructor.
     */
    public ImageFragment init(int imgRes, boolean isCenterCrop) {
        Bundle args = new Bundle();
        args.putInt("imgRes", imgRes);
        args.putBoolean("isCenterCrop", isCenterCrop);
        setArguments(args);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        imgRes = getArguments().getInt("imgRes");
        isCenterCrop = getArguments().getBoolean("isCenterCrop");

        // CENTER_CROP fills the view and crops the overflow. FIT_XY stretches the image to both
        // dimensions and ignores its aspect ratio.
        if (isCenterCrop) {
            ((ImageView) view.findViewById(R.id.image)).setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            ((ImageView) view.findViewById(R.id.image)).setScaleType(ImageView.ScaleType.FIT_XY);
        }

        ((ImageView) view.findViewById(R.id.image)).setImageResource(imgRes);
        
        // The last tutorial page has a close button that ends the activity
        if(imgRes == R.drawable.tutorial5) {
        	view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
        }

        return view;
    }
}
