/*
 * Lists a post's comments, one PostFeedCommentView per row, and lets the user delete a comment
 * with a long press. A confirmation dialog comes first, then a server delete through
 * GalleryPictureComments. On success the comment leaves the adapter's list and the rows refresh.
 */
package com.dortarex.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Comment;
import com.dortarex.fw.serverapi.gallery.GalleryPictureComments;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpGreenYesNo;
import com.dortarex.ui.views.PostFeedCommentView;

import java.util.ArrayList;
import java.util.List;

public class PostCommentAdapter extends BaseAdapter {

    private int lastPos = 0;
    private Context context;
    private List<Comment> comments;

    /**
     * A null list becomes an empty one. A non-null list is kept by reference, so deletions here
     * also remove the comment from the caller's list.
     */
    public PostCommentAdapter(Context context, List<Comment> comments){
        List<Comment> l = comments != null ? comments : new ArrayList<Comment>();
        this.context = context;
        this.comments = l;
    }

    /**
     * Caches the row's comment view so recycled rows skip findViewById.
     */
    public static class ViewHolderItem {
        PostFeedCommentView postFeedComments;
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
        // Ids are positions, so they shift after a deletion.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolderItem viewHolder;
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.park_feed_posts_comment_item_in_adapter, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.postFeedComments = (PostFeedCommentView) convertView.findViewById(R.id.item_post_feed_comment);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final Comment currentItem = getItem(position);

        // A null comment leaves a recycled view showing whatever it held before.
        if (currentItem != null){
            viewHolder.postFeedComments.setComment(currentItem);
        }
        final ViewHolderItem item = viewHolder;
        // Set again on every bind so a recycled row acts on the comment it now shows, not the one
        // it first displayed.
        viewHolder.postFeedComments.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Delete is offered only when the comment has no user, or its user equals the
                // current user. Otherwise false is returned so the long press is not consumed.
                if (currentItem.getUser() == null || currentItem.getUser().equals(UserManager.getInstance().getCurrentUser())) {
                    // Casts context to Activity, so this path needs the adapter built with an
                    // Activity. The TAction runs on confirm and receives the action that closes
                    // the dialog.
                    DialogGenerator.generate((Activity) context, new PopUpGreenYesNo("Delete", "Delete comment : \n" + currentItem.getText(), "Delete", "Cancel", new TAction<Action>() {
                        @Override
                        public void execute(final Action closeDialogAction) {
                            new GalleryPictureComments(context).delete(currentItem, new Action() {
                                @Override
                                public void execute() {
                                    // The list change, refresh and dialog close run on the
                                    // activity's UI thread. The dialog closes only after the server
                                    // delete succeeds; on error, StandartErrorAction runs and the
                                    // dialog stays open.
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
                        // Cancel needs no work here.
                        @Override
                        public void execute() {

                        }
                    }));
                    // Returning true consumes the long press once the dialog is shown.
                    return true;
                }
                return false;
            }
        });
        return convertView;
    }
}
