/*
 * Lists breeds as rows with a name and a picture, and lets the user pick one by tapping it. The
 * picked row shows a highlight layout, and getSelectedBreed returns that breed. The choice is kept
 * as a row index in selectedWalker, with -1 meaning nothing is chosen, and reloadList clears it
 * whenever a new list arrives.
 */
package com.dortarex.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.fw.models.Breed;
import com.dortarex.ui.views.CircularImageView;

import java.util.List;

public class SingleBreedAdapter extends BaseAdapter {

    private Context context;
    private List<Breed> breeds;
    private static final int TRANSLATE_ANIMATION_DURATION = 200;
    private int selectedWalker = -1;

    public static class ViewHolderItem {
        TextView userName;
        CircularImageView image;
        RelativeLayout backgroundLayout;
    }

    public SingleBreedAdapter(Context context, List<Breed> objects) {
        this.context = context;
        this.breeds = objects;
    }

    /**
     * Clears the selection at once, before the posted notifyDataSetChanged runs on the handler's
     * thread, so the redrawn rows show no highlight.
     */
    public void reloadList(List<Breed> newObject, Handler handler) {
        this.breeds = newObject;
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
        selectedWalker = -1;
    }

    /**
     * Returns null when nothing is selected or when the index is past the end of the current list,
     * for example index 5 with only 3 breeds.
     */
    public Breed getSelectedBreed(){
        return selectedWalker != -1 && breeds.size() > selectedWalker ?  breeds.get(selectedWalker) : null;
    }

    @Override
    public int getCount() {
        return breeds != null ? breeds.size() : 0;
    }

    @Override
    public Breed getItem(int position) {
        return breeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates item_user_walker on first use and gives its circular image a white border once per
     * inflated row. Later calls reuse the cached holder.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolderItem viewHolder;

        // If view is null, inflate the appropriate layout
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_user_walker, parent, false);

            viewHolder = new ViewHolderItem();

            viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.image = (CircularImageView) convertView.findViewById(R.id.image);
            viewHolder.image.setBorderColor(context.getResources().getColor(R.color.bg_white));
            viewHolder.backgroundLayout = (RelativeLayout) convertView.findViewById(R.id.background_layout_selected);

            convertView.setTag(viewHolder);
        } else {
            //the view has already been generated, just reuse its view holder
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final Breed currentItem = getItem(position);

        viewHolder.userName.setText(currentItem.getName());
        // The placeholder is shown first and is replaced only when the picture URL is non-null,
        // non-empty and not the text "null".
        viewHolder.image.setImageResource(R.drawable.dog_placeholder);

        if(currentItem.getPictureUrl() != null && !currentItem.getPictureUrl().isEmpty() && !currentItem.getPictureUrl().equals("null")){
            ImageLoaderUtils.loadProfilePicWithUrlVerify(currentItem.getPictureUrl(), viewHolder.image, false);
        }

        if (position == selectedWalker) {
            viewHolder.backgroundLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.backgroundLayout.setVisibility(View.GONE);
        }

        // Tapping a row stores its position and redraws every visible row, so the old highlight
        // disappears and the new one appears. The listener is reset on each call so that a
        // recycled row selects the position it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedWalker = position;
                notifyDataSetChanged();
            }
        });


        return convertView;
    }

}
