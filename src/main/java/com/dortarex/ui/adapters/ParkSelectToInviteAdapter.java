/*
 * Backs a grid of dogs that the user taps to pick for an invitation. baseList holds every dog
 * given through init, and displayList is the part currently shown: all of them, or those passing
 * filterByName. getView binds each shown dog with its picture and name, a border colored by
 * gender, dimming from alphaSet and a checkmark from selectedSet. A tap on a picture toggles that
 * dog in selectedSet, reports the new selection count through onSelect and re-binds all rows.
 * Selection and dimming are sets of Dog objects, so they survive filtering and rely on Dog's
 * equals and hashCode.
 */
package com.dortarex.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.fw.models.Dog;
import com.dortarex.ui.views.CircularImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ParkSelectToInviteAdapter extends BaseAdapter {

    private static final int TRANSLATE_ANIMATION_DURATION = 200;
    private int lastPos = 0;
    /**
     * When true, taps still fire onSelect and refresh the grid but leave selectedSet unchanged.
     */
    private boolean noSelectMode = false;
    private Context context;
    private List<Dog> displayList;
    private List<Dog> baseList;
    /**
     * Dogs marked as invited; membership here drives each row's checkmark. It may be a set handed
     * in through setSelectedSet, which taps, inviteAll and inviteNone then change in place.
     */
    private Set<Dog> selectedSet;
    /**
     * Dogs drawn at half opacity.
     */
    private Set<Dog> alphaSet;
    private TAction<Integer> onSelect;

    public boolean isNoSelectMode() {
        return noSelectMode;
    }

    /**
     * Builder-style switch meant to follow the constructor; nothing in this class turns the mode
     * back off.
     */
    public ParkSelectToInviteAdapter withNoSelect(){
        this.noSelectMode = true;
        return this;
    }
    /**
     * The selection starts empty. onSelect may be null, and then taps are not reported.
     */
    public ParkSelectToInviteAdapter(Context context, List<Dog> models, TAction<Integer> onSelect){
        this.context = context;
        this.selectedSet = new HashSet<>();
        this.alphaSet = new HashSet<>();
        init(models);
        this.onSelect = onSelect;
    }

    /**
     * Rebuilds both lists from baseList plus the new dog, so any name filter is dropped and every
     * dog shows again. It does not notify the view itself.
     */
    public void addDog(Dog dog){
        baseList.add(dog);
        init(baseList);
    }

    /**
     * Returns the live set, not a copy, so the caller sees later taps.
     */
    public Set<Dog> getSelectedSet() {
        return selectedSet;
    }

    /**
     * The lists are replaced on the calling thread and only the refresh is posted to handler, so
     * the view re-reads getCount after the swap.
     */
    public void reloadList(List<Dog> models, Handler handler){
        init(models);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Copies list into two new lists, so the filter always starts from the full set. selectedSet
     * and alphaSet are left alone, so entries for dogs no longer listed stay in them.
     */
    public void init(List<Dog> list){
        displayList = new ArrayList<Dog>();
        baseList = new ArrayList<Dog>();
        for(Dog t : list){
            baseList.add(t);
            displayList.add(t);
        }
    }

    /**
     * Keeps dogs whose name starts with firstLetters, ignoring case: "re" keeps "Rex" and "rey"
     * but not "Bree". An empty string keeps every dog.
     */
    public void filterByName(String firstLetters){
        displayList = new ArrayList<Dog>();
        for(Dog t : baseList){
            if (t.getName().toLowerCase().startsWith(firstLetters.toLowerCase())){
                displayList.add(t);
            }
        }
        this.notifyDataSetChanged();
    }

    public void inviteNone(){
        selectedSet.clear();
        notifyDataSetChanged();
    }

    /**
     * Selects every dog in baseList, including ones hidden by the current filter.
     */
    public void inviteAll(){
        selectedSet.clear();
        for (Dog t : baseList){
            selectedSet.add(t);
        }
        notifyDataSetChanged();
    }

    public void setSelectedSet(Set<Dog> selectedSet) {
        this.selectedSet = selectedSet;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return displayList != null ? displayList.size() : 0;
    }

    @Override
    public Dog getItem(int position) {
        return  displayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolderItem {
        CircularImageView image;
        public ImageView vi;
        TextView text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolderItem viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_dog_selected, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.image = (CircularImageView) convertView.findViewById(R.id.dog_grid_image);
            viewHolder.vi = (ImageView) convertView.findViewById(R.id.dog_selected_vi);
            viewHolder.text = (TextView) convertView.findViewById(R.id.dog_grid_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final Dog currentItem = getItem(position);

        // Cleared first so a recycled row does not keep the previous dog's picture, or shows none
        // when the URL is null.
        viewHolder.image.setImageDrawable(null);
        if (currentItem.getPictureUrl() != null) {
            ImageLoaderUtils.loadProfilePicWithUrlVerify(currentItem.getPictureUrl(), viewHolder.image, false);
        }

        viewHolder.text.setText(currentItem.getName());

        // Male dogs get one border color, all others the second.
        if (currentItem.isMale()){
            viewHolder.image.setBorderColor(Color.parseColor("#77B3AE"));
        }else{
            viewHolder.image.setBorderColor(Color.parseColor("#D86E6E"));
        }

        if (alphaSet.contains(currentItem)){
            viewHolder.image.setAlpha(0.5f);
        }else{
            viewHolder.image.setAlpha(1f);
        }

        if (selectedSet.contains(currentItem)){
            viewHolder.vi.setVisibility(View.VISIBLE);
        }else{
            viewHolder.vi.setVisibility(View.GONE);
        }

        final ViewHolderItem item = viewHolder;

        // The toggle reads the checkmark's visibility, which was set from selectedSet when this
        // row was bound. notifyDataSetChanged then redraws every checkmark from the updated set.
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!noSelectMode) {
                    if (item.vi.getVisibility() == View.VISIBLE) {
                        selectedSet.remove(currentItem);
                    } else {
                        selectedSet.add(currentItem);
                    }
                }

                if (onSelect != null){
                    // Receives the total selected count, for example 3 after a third dog is added.
                    onSelect.execute(selectedSet.size());
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Dims each currently displayed dog that is not in dogs. Dogs hidden by the filter at this
     * moment never enter alphaSet, so they show at full opacity once the filter clears.
     */
    public void setNonAlphaDogs(Set<Dog> dogs) {
        alphaSet = new HashSet<>();
        for (Dog d : displayList){
            if (!dogs.contains(d)){
                alphaSet.add(d);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removing a dog that is not in alphaSet changes nothing beyond the refresh.
     */
    public void addNonAlphaDog(Dog dog){
        alphaSet.remove(dog);
        notifyDataSetChanged();
    }

}
