/*
 * Turns a picture's comments into list rows showing the author's picture, the name with the
 * comment text, and the time. Each row reuses a ViewHolderItem kept in the view tag. Tapping the
 * picture opens the author's profile. A long press on the user's own comment asks for
 * confirmation, deletes the comment on the server through GalleryPictureComments and then removes
 * it from the list. The context is cast to Activity for profiles, dialogs and UI-thread work, so
 * it must be an Activity.
 */
package com.dortarex.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Comment;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.gallery.GalleryPictureComments;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpGreenYesNo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private Context context;
    private int lastPos = 0;

    private List<Comment> comments;

    /**
     * When set, name and time use the green feed colour; when unset, they keep the colours from
     * the layout.
     */
    private boolean inverseText = false;

    /**
     * A null list is replaced by an empty one, so getCount does not see null unless reloadList
     * passes one in.
     */
    public CommentAdapter(Context context, List<Comment> comments) {
        if (comments == null)
            comments = new ArrayList<Comment>();

        this.context = context;
        this.comments = comments;
    }


    /**
     * Returns the adapter so the call can be chained after the constructor.
     */
    public CommentAdapter setInverseText(boolean inverseText) {
        this.inverseText = inverseText;
        return this;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Comment getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;

        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_comment, parent, false);
            viewHolder = new ViewHolderItem();

            viewHolder.name = (TextView) convertView.findViewById(R.id.comment_adapter_name);
            viewHolder.timestamp = (TextView) convertView.findViewById(R.id.comment_adapter_date);
            viewHolder.userPicture = (ImageView) convertView.findViewById(R.id.comment_adapter_image);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.comment_text_layout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }
        final Comment currentItem = getItem(position);

        // For a null entry the row is returned as inflated or as it was last filled.
        if (currentItem == null)
            return convertView;

        if (inverseText) {
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.feed_background_green));

            viewHolder.timestamp.setTextColor(context.getResources().getColor(R.color.feed_background_green));
        }

        final User user = currentItem.getUser();
        // A missing user gives an empty name and picture URL, and a missing text shows the literal
        // word "null".
        final String userName = user != null ? user.getFirstName() : "";
        final String profilePicUrl = user != null ? user.getProfilePicUrl() : "";

        final String commentText = currentItem.getText() != null ? currentItem.getText() : "null";
        // Name and text are HTML-escaped before the bold tag is added, so only the tag counts as
        // markup: name Ann and text a<b become <B>Ann: </B>a&lt;b, shown as bold "Ann: " followed
        // by "a<b".
        viewHolder.name.setText(Html.fromHtml("<B>" + TextUtils.htmlEncode(userName != null ? userName : "null") + ": </B>" + TextUtils.htmlEncode(commentText)));
        // Comments from today show only hour and minute, such as 14:07; older ones also show day,
        // month and two-digit year before the time. The timestamp must be non-null.
        final SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy, HH:mm");

        if (DateUtils.isToday(currentItem.getTimestamp().getTime())) {
            df.applyPattern("HH:mm");
        }
        viewHolder.timestamp.setText(df.format(currentItem.getTimestamp()));
        // The placeholder is set before the load call so that a recycled row does not show the
        // previous row's picture.
        viewHolder.userPicture.setImageResource(R.drawable.user_placeholder);
        ImageLoaderUtils.loadProfilePicWithUrlVerify(profilePicUrl, viewHolder.userPicture, true);

        viewHolder.userPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the picture are ignored for rows without a user.
                if (user != null)
                    user.displayUserProfile((Activity) context);
            }
        });
        final ViewHolderItem item = viewHolder;
        viewHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The comparison uses equals, so a separately loaded User that equals the current
                // user counts as the author.
                if (currentItem.getUser() == null || currentItem.getUser().equals(UserManager.getInstance().getCurrentUser())) {
                    // The dialog gets a confirm action, which receives the action that closes the
                    // dialog, and a cancel action that does nothing.
                    DialogGenerator.generate((Activity) context, new PopUpGreenYesNo("Delete", "Delete comment : \n" + currentItem.getText(), "Delete", "Cancel", new TAction<Action>() {
                        @Override
                        public void execute(final Action closeDialogAction) {
                            // When the server delete succeeds, the row is removed; on failure
                            // StandartErrorAction runs and the dialog stays open.
                            new GalleryPictureComments(context).delete(currentItem, new Action() {
                                @Override
                                public void execute() {
                                    // Removal and refresh are run on the activity's UI thread
                                    // before the dialog is closed, so the list changes on the UI
                                    // thread.
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            comments.remove(currentItem);
                                            notifyDataSetChanged();
                                            closeDialogAction.execute();
                                        }
                                    });
                                }
                            }, new StandartErrorAction());
                        }
                    }, new Action() {
                        @Override
                        public void execute() {

                        }
                    }));
                    // Returning true consumes the long press once the dialog is shown; other
                    // users' comments return false, so the press passes on.
                    return true;
                }
                return false;
            }
        });


        return convertView;
    }

    /**
     * Swaps in the new list without calling notifyDataSetChanged, so callers must call it for the
     * rows to redraw; result must be non-null, because getCount reads it directly.
     */
    public void reloadList(List<Comment> result) {
        comments = result;
    }

    public static class ViewHolderItem {
        TextView name;
        TextView timestamp;
        ImageView userPicture;
        LinearLayout layout;
    }
}
