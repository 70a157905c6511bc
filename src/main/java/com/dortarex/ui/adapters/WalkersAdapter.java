/*
 * Shows users as rows with a name and a round profile picture. A long press on a row lets the user
 * remove that person as a walker of the current dog. The long press opens a yes/no dialog, and
 * confirming calls the server remove. On either outcome, the result is posted back through a
 * handler made at long-press time, which then calls the onFinish action handed to the confirm
 * step. reloadList swaps the list and redraws on a given handler, while updateList only swaps the
 * reference.
 */
package com.dortarex.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.dog.DogDogWalkersRemove;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpGreenYesNo;
import com.dortarex.ui.views.CircularImageView;

import java.util.List;

public class WalkersAdapter extends BaseAdapter {

    //region constructor & vars
    //region private vars

    private static final int TRANSLATE_ANIMATION_DURATION = 200;


    private final Activity activity;
    private List<User> users;
    private Context context;

    //endregion



    public WalkersAdapter(Activity activity, Context context, List<User> users) {
        this.context = context;
        this.users = users;
        this.activity = activity;
    }
    //endregion

    public void reloadList(final List<User> users, Handler handler) {
        // The list is swapped and redrawn together in a task posted to the given handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                WalkersAdapter.this.users = users;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Replaces the list without notifyDataSetChanged, so rows already shown stay stale until
     * something triggers a redraw. Since getView reads users, this should run on the thread that
     * draws the list.
     */
    public void updateList(List<User> users) {
        this.users = users;
    }

    //region interface implementation
    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are asked for.
        return users != null ? users.size() : 0;
    }

    @Override
    public User getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderItem viewHolder;
        // A row is inflated only when there is no view to recycle. Its holder is kept in the
        // view's tag for reuse.
        if (convertView == null) {

            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.item_user_walker,
                    parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.image = (CircularImageView) convertView.findViewById(R.id.image);
            viewHolder.image.setBorderColor(context.getResources().getColor(R.color.bg_white));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final User currentItem = getItem(position);
        viewHolder.userName.setText(currentItem.getName());
        // The placeholder is set first so a recycled row does not show the previous user's
        // picture.
        viewHolder.image.setImageResource(R.drawable.user_placeholder);

        // Only null is filtered here. An empty URL or the text "null" is still passed to the
        // loader.
        if (currentItem.getProfilePicUrl() != null) {
            ImageLoaderUtils.loadProfilePicWithUrlVerify(currentItem.getProfilePicUrl(), viewHolder.image, false);

        }


        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The long-press callback runs on the UI thread, so this handler lets the server
                // callbacks below post their UI work back to that thread.
                final Handler handler = new Handler();

                DialogGenerator.generate(activity, new PopUpGreenYesNo(
                        WoofApplication.getContext().getString(R.string.walker_adapter_delete_walker_header_txt),
                        WoofApplication.getContext().getString(R.string.walker_adapter_delete_walker_body_1_txt)+currentItem.getFirstName() + WoofApplication.getContext().getString(R.string.walker_adapter_delete_walker_body_2_txt),
                        null, null, new TAction<Action>() {
                    @Override
                    public void execute(final Action onFinish) {

                        new DogDogWalkersRemove(context).remove(UserManager.getInstance().getCurrentDog(), currentItem, new Action() {
                            @Override
                            public void execute() {
                                // The analytics event is recorded only after the server reports
                                // success.
                                FlurryManager.sendActionEvent("Delete Dog Walker");
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Redraws from the list this adapter currently holds, then
                                        // calls onFinish.
                                        notifyDataSetChanged();
                                        onFinish.execute();
                                    }
                                });
                            }
                        }, new TAction<String>() {
                            @Override
                            public void execute(String errorMsg) {
                                // On error, only onFinish runs, and the rows are not redrawn.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onFinish.execute();
                                    }
                                });
                            }

                        });
                    }
                }, null));


                // Returning false leaves the long press unconsumed, so the view's normal touch
                // handling continues after it.
                return false;
            }
        });


        return convertView;
    }
    //endregion


    //region special classes
    public static class ViewHolderItem {
        TextView userName;
        CircularImageView image;
    }
    //endregion
}
