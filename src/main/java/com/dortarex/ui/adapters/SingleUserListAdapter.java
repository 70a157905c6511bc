/*
 * Shows users as rows with a name and a round profile picture and lets one row be picked. The
 * picked row gets a visible highlight layer, and the picked user goes to an optional callback. The
 * pick is kept only as a row position, where -1 means none. getView compares each row's position
 * with it, and a click stores the new position and redraws every row. reloadList swaps the list
 * later on a handler and clears the pick at once.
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
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.fw.models.User;
import com.dortarex.ui.views.CircularImageView;

import java.util.List;

public class SingleUserListAdapter extends BaseAdapter {

    //region constructor & vars
    //region private vars

    private static final int TRANSLATE_ANIMATION_DURATION = 200;


    private List<User> users;
    private Context context;
    /**
     * Row position of the picked user in users, or -1 for none. Because it is an index rather than
     * a user, it only stays meaningful while the same list is shown.
     */
    private int selectedWalker = -1;
    //endregion

    //region action
    private TAction<User> onUserSelectedAction;
    //endregion

    public SingleUserListAdapter(Context context, List<User> users) {
        this.context = context;
        this.users = users;
    }
    //endregion

    public void reloadList(final List<User> users, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SingleUserListAdapter.this.users = users;
                notifyDataSetChanged();
            }
        });

        // The selection is cleared immediately on every reload, because an old position would
        // point at a different user in the new list. The swap and the redraw run later, together,
        // on the handler's thread.
        selectedWalker = -1;
    }

    public User getSelectedUser() {
        // Returns null when nothing is picked or when the stored position is past the end of the
        // list. For example, with selectedWalker 3 and a two-user list, it returns null instead of
        // throwing.
        return selectedWalker != -1 && users.size() > selectedWalker ? users.get(selectedWalker) : null;
    }

    public TAction<User> getOnUserSelectedAction() {
        return onUserSelectedAction;
    }

    public void setOnUserSelectedAction(TAction<User> onUserSelectedAction) {
        this.onUserSelectedAction = onUserSelectedAction;
    }

    //region interface implementation
    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are asked for. getItem has no such guard and
        // assumes a non-null list.
        return users != null ? users.size() : 0;
    }

    @Override
    public User getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change meaning after a reload.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolderItem viewHolder;
        // A row is inflated only when there is no view to recycle. The holder kept in the view's
        // tag saves repeated findViewById calls on reuse.
        if (convertView == null) {

            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.item_user_walker,
                    parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.image = (CircularImageView) convertView.findViewById(R.id.image);
            viewHolder.image.setBorderColor(context.getResources().getColor(R.color.bg_white));
            viewHolder.backgroundLayout = (RelativeLayout) convertView.findViewById(R.id.background_layout_selected);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final User currentItem = getItem(position);
        viewHolder.userName.setText(currentItem.getName());
        // The placeholder is set first so a recycled row does not keep the previous user's picture
        // while the new one loads, or when there is no usable URL.
        viewHolder.image.setImageResource(R.drawable.user_placeholder);

        // An empty string and the literal text "null" are treated like a missing URL, so the
        // placeholder stays.
        if (currentItem.getProfilePicUrl() != null && !currentItem.getProfilePicUrl().isEmpty() && !currentItem.getProfilePicUrl().equals("null")) {
            ImageLoaderUtils.loadProfilePicWithUrlVerify(currentItem.getProfilePicUrl(), viewHolder.image, false);

        }


        // Both branches set visibility because a recycled row may still carry the highlight from
        // another position.
        if (position == selectedWalker) {
            viewHolder.backgroundLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.backgroundLayout.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click stores the position captured when this row was bound, then redraws all
                // rows so the old highlight disappears. The callback runs last and is skipped when
                // none is set.
                selectedWalker = position;
                notifyDataSetChanged();

                if (onUserSelectedAction != null)
                    onUserSelectedAction.execute(currentItem);


            }
        });


        return convertView;
    }
    //endregion


    //region special classes
    public static class ViewHolderItem {
        TextView userName;
        CircularImageView image;
        RelativeLayout backgroundLayout;
    }
    //endregion
}
