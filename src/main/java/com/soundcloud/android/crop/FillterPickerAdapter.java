/*
 * Backs a list of 32 photo filter rows, each showing a frame drawable and a caption, and reports
 * the chosen frame to the caller. A row's list position is first mapped to a filter id by
 * getCurrentSelection, and that id then picks the drawable in getFrame and the caption in getText,
 * so display order differs from id order. Tapping a row stores its filter id in currentSelection,
 * sends the matching drawable id to the TAction given at construction, and calls
 * notifyDataSetChanged so visible rows repaint their highlight. Position 0 and filter id 0 both
 * stand for the unframed option.
 */
package com.soundcloud.android.crop;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class FillterPickerAdapter extends BaseAdapter {
    /**
     * Filter ids run from 0 to 31 with no gaps. getCount, getFrame, getText and
     * getCurrentSelection must stay in step with this range, so a new filter needs a new id here,
     * a case in each switch and a larger count.
     */
    public static final int NORMAL = 0;
    public static final int BIATCH = 1;
    public static final int BONES_FRAME = 2;
    public static final int HUNTER = 3;
    public static final int FRIENDS = 4;
    public static final int HOTDOG = 5;
    public static final int LOVE_FOOD = 6;
    public static final int NIGHTY = 7;
    public static final int POOP_MACHINE = 8;
    public static final int POOP_FRAME = 9;
    public static final int PRINCESS = 10;
    public static final int STUPID = 11;
    public static final int WINTER = 12;
    public static final int CATS_FOR_LOSERS = 13;
    public static final int FALL = 14;
    public static final int FLOWERS = 15;
    public static final int HAPPY_FAMILY = 16;
    public static final int LETS_PLAY = 17;
    public static final int MY_DOG = 18;
    public static final int PARTY_TIME = 19;
    public static final int TAKE_ME_OUT = 20;
    public static final int FRIDAY = 21;
    public static final int HOME = 22;
    public static final int TREAT = 23;
    public static final int RULES = 24;
    public static final int SUMMER = 25;
    public static final int TALKING = 26;
    public static final int TWO = 27;
    public static final int OFFICE = 28;
    public static final int FRAME = 29;
    public static final int WOW = 30;
    public static final int CUTE = 31;

    /**
     * Only used to get the LayoutInflater system service when a row has to be inflated.
     */
    private Context context;
    /**
     * Must be non-null, because every row tap calls it with the chosen frame's drawable id.
     */
    private final TAction<Integer> onClickAction;

    /**
     * Holds a filter id, not a list position. It starts at NORMAL, so row 0 is highlighted before
     * any tap.
     */
    private int currentSelection = NORMAL;

    /**
     * Filter id of the last tapped row, or NORMAL if no row has been tapped.
     */
    public int getCurrentSelection() {
        return currentSelection;
    }

    public FillterPickerAdapter(final Context context, final TAction<Integer> onClickAction) {
        this.context = context;
        this.onClickAction = onClickAction;
    }

    /**
     * Drawable id of the current selection. It is 0 while NORMAL is selected, because getFrame has
     * no case for it.
     */
    public int getFrame() {
        return getFrame(currentSelection);
    }

    /**
     * Maps a filter id to its frame drawable. Ids with no case, including NORMAL and anything
     * outside 1..31, keep the initial 0. Example: TREAT (23) returns R.drawable.filter_look.
     */
    private int getFrame(int selection) {
        int filter = 0;
        switch (selection) {
            case BIATCH:
                filter = R.drawable.filter_biatch;
                break;
            case BONES_FRAME:
                filter = R.drawable.filter_bones_frame;
                break;
            case HUNTER:
                filter = R.drawable.filter_cat;
                break;
            case FRIENDS:
                filter = R.drawable.filter_friends_forever;
                break;
            case HOTDOG:
                filter = R.drawable.filter_hot_dog;
                break;
            case LOVE_FOOD:
                filter = R.drawable.filter_i_luv_food;
                break;
            case NIGHTY:
                filter = R.drawable.filter_nighty;
                break;
            case POOP_MACHINE:
                filter = R.drawable.filter_poop;
                break;
            case POOP_FRAME:
                filter = R.drawable.filter_poop_frame;
                break;
            case PRINCESS:
                filter = R.drawable.filter_princess;
                break;
            case STUPID:
                filter = R.drawable.filter_stupid;
                break;
            case WINTER:
                filter = R.drawable.filter_winter;
                break;
            case CATS_FOR_LOSERS:
                filter = R.drawable.filter_cats_for_losers;
                break;
            case FALL:
                filter = R.drawable.filter_fall;
                break;
            case FLOWERS:
                filter = R.drawable.filter_flowers;
                break;
            case HAPPY_FAMILY:
                filter = R.drawable.filter_happy_family;
                break;
            case LETS_PLAY:
                filter = R.drawable.filter_lets_play;
                break;
            case MY_DOG:
                filter = R.drawable.filter_my_dog;
                break;
            case PARTY_TIME:
                filter = R.drawable.filter_party_time;
                break;
            case TAKE_ME_OUT:
                filter = R.drawable.filter_take_me_out;
                break;
            case FRIDAY:
                filter = R.drawable.filter_friday;
                break;
            case HOME:
                filter = R.drawable.filter_home;
                break;
            case TREAT:
                filter = R.drawable.filter_look;
                break;
            case RULES:
                filter = R.drawable.filter_rules;
                break;
            case SUMMER:
                filter = R.drawable.filter_summer;
                break;
            case TALKING:
                filter = R.drawable.filter_talking;
                break;
            case TWO:
                filter = R.drawable.filter_two;
                break;
            case OFFICE:
                filter = R.drawable.filter_office;
                break;
            case FRAME:
                filter = R.drawable.filter_frame;
                break;
            case WOW:
                filter = R.drawable.filter_wow;
                break;
            case CUTE:
                filter = R.drawable.filter_cute;
                break;

        }
        return filter;
    }

    /**
     * Maps a filter id to its caption. Ids with no case keep the initial value, and NORMAL gets
     * "Normal" even though getView sets row 0's text itself.
     */
    private String getText(int selection) {
        String filter = "";
        switch (selection) {
            case NORMAL:
                filter = "Normal";
                break;
            case BIATCH:
                filter = "Biatch";
                break;
            case BONES_FRAME:
                filter = "Bones frame";
                break;
            case HUNTER:
                filter = "Cat hunter";
                break;
            case FRIENDS:
                filter = "Friends forever";
                break;
            case HOTDOG:
                filter = "Hot dog";
                break;
            case LOVE_FOOD:
                filter = "I love food";
                break;
            case NIGHTY:
                filter = "Nighty night";
                break;
            case POOP_MACHINE:
                filter = "Poop machine";
                break;
            case POOP_FRAME:
                filter = "Poop frame";
                break;
            case PRINCESS:
                filter = "Princess";
                break;
            case STUPID:
                filter = "Stupid dog";
                break;
            case WINTER:
                filter = "Winter";
                break;
            case CATS_FOR_LOSERS:
                filter = "Cats for losers";
                break;
            case FALL:
                filter = "Fall";
                break;
            case FLOWERS:
                filter = "Flowers";
                break;
            case HAPPY_FAMILY:
                filter = "Happy family";
                break;
            case LETS_PLAY:
                filter = "Lets play";
                break;
            case MY_DOG:
                filter = "My dog";
                break;
            case PARTY_TIME:
                filter = "Party time";
                break;
            case TAKE_ME_OUT:
                filter = "Take me out";
                break;
            case FRIDAY:
                filter = "Friday";
                break;
            case HOME:
                filter = "Home";
                break;
            case TREAT:
                filter = "Treat!";
                break;
            case RULES:
                filter = "I Rule";
                break;
            case SUMMER:
                filter = "Summer";
                break;
            case TALKING:
                filter = "Talking to me";
                break;
            case TWO:
                filter = "Just us";
                break;
            case OFFICE:
                filter = "Office";
                break;
            case FRAME:
                filter = "Frame";
                break;
            case WOW:
                filter = "WOW!";
                break;
            case CUTE:
                filter = "Cute";
                break;
        }
        return filter;
    }

    /**
     * Reuses a recycled row when the list supplies one. Otherwise it inflates item_filter_picker
     * and stores its image and text views in a ViewHolderItem tag, so later binds of that view
     * skip findViewById.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_filter_picker, parent, false);

            viewHolder = new ViewHolderItem();
            viewHolder.filter = (ImageView) convertView.findViewById(R.id.current_filter);
            viewHolder.name = (TextView) convertView.findViewById(R.id.filter_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        // Translate the position to a filter id before setting any content. Example: position 1
        // yields RULES (24), so row 1 shows R.drawable.filter_rules and "I Rule".
        final int filter = getCurrentSelection(position);

        // This switch tests the position, not the filter id; position 0 maps to id 0, so row 0 is
        // the unframed option. Its image is cleared explicitly because a recycled view may still
        // show another row's frame.
        switch (position) {
            case NORMAL:
                viewHolder.filter.setImageBitmap(null);
                viewHolder.name.setText("Normal");
                break;
            default:
                viewHolder.filter.setImageResource(getFrame(filter));
                viewHolder.name.setText(getText(filter));
                break;
        }

        // A new listener is attached on every bind because a recycled view may last have shown a
        // different position. The listener captures this call's position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the selection is set first so getFrame returns the tapped row's
                // drawable. notifyDataSetChanged then rebinds the rows so the highlight moves to
                // the new row.
                currentSelection = getCurrentSelection(position);
                onClickAction.execute(getFrame());
                notifyDataSetChanged();
            }
        });

        // currentSelection holds a filter id, so compare it with this row's filter id
        if (currentSelection == filter) {
            // Both branches set a color because a recycled view would otherwise keep the
            // background of the row it last showed.
            convertView.setBackgroundColor(Color.parseColor("#75B2AD"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#000000"));
        }

        return convertView;
    }

    // Maps a list position to the filter id shown at that position
    private int getCurrentSelection(int position) {
        // Within 0..31, only position 0 has no case, so it keeps this default and maps to NORMAL.
        // Positions 1..31 map onto ids 1..31 with each id used once. Every filter therefore
        // appears in exactly one row, and the highlight test in getView matches a single row.
        int thisSelection = 0;
        switch (position) {
            case BIATCH:
                thisSelection = RULES;
                break;
            case BONES_FRAME:
                thisSelection = TAKE_ME_OUT;
                break;
            case HUNTER:
                thisSelection = TWO;
                break;
            case FRIENDS:
                thisSelection = PRINCESS;
                break;
            case HOTDOG:
                thisSelection = POOP_MACHINE;
                break;
            case LOVE_FOOD:
                thisSelection = HOME;
                break;
            case NIGHTY:
                thisSelection = BIATCH;
                break;
            case POOP_MACHINE:
                thisSelection = HUNTER;
                break;
            case POOP_FRAME:
                thisSelection = TREAT;
                break;
            case PRINCESS:
                thisSelection = FRAME;
                break;
            case STUPID:
                thisSelection = POOP_FRAME;
                break;
            case WINTER:
                thisSelection = CATS_FOR_LOSERS;
                break;
            case CATS_FOR_LOSERS:
                thisSelection = FRIDAY;
                break;
            case FALL:
                thisSelection = NIGHTY;
                break;
            case FLOWERS:
                thisSelection = CUTE;
                break;
            case HAPPY_FAMILY:
                thisSelection = FRIENDS;
                break;
            case LETS_PLAY:
                thisSelection = PARTY_TIME;
                break;
            case MY_DOG:
                thisSelection = SUMMER;
                break;
            case PARTY_TIME:
                thisSelection = TALKING;
                break;
            case TAKE_ME_OUT:
                thisSelection = HAPPY_FAMILY;
                break;
            case FRIDAY:
                thisSelection = HOTDOG;
                break;
            case HOME:
                thisSelection = LOVE_FOOD;
                break;
            case TREAT:
                thisSelection = OFFICE;
                break;
            case RULES:
                thisSelection = FLOWERS;
                break;
            case SUMMER:
                thisSelection = FALL;
                break;
            case TALKING:
                thisSelection = BONES_FRAME;
                break;
            case TWO:
                thisSelection = STUPID;
                break;
            case OFFICE:
                thisSelection = WINTER;
                break;
            case FRAME:
                thisSelection = WOW;
                break;
            case WOW:
                thisSelection = MY_DOG;
                break;
            case CUTE:
                thisSelection = LETS_PLAY;
                break;
        }

        return thisSelection;
    }

    /**
     * Fixed at 32, one row per filter id from 0 to 31, which matches the positions
     * getCurrentSelection handles.
     */
    @Override
    public int getCount() {
        return 32;
    }

    /**
     * Returns the row's filter id boxed as an Integer, not a drawable id. Example: position 3
     * returns TWO (27).
     */
    @Override
    public Object getItem(int position) {
        return getCurrentSelection(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Child views of one row, kept as the row view's tag. getView fills filter with the frame and
     * name with the caption.
     */
    public static class ViewHolderItem {
        ImageView filter;
        ImageView original;
        TextView name;
    }
}
