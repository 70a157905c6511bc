/*
 * Feeds a list view with the comments of one recommendation, one row per comment showing the
 * author's first name in bold, the text, a time stamp and the profile picture. getView fills
 * recycled rows through a ViewHolderItem kept in the row's tag. On rows written by the signed-in
 * user, a long press opens a yes/no dialog. Confirming it deletes the comment on the server and,
 * on success, removes it from the shared list, updates the recommendation's comment count and
 * refreshes the rows on the thread that handled the press.
 */
package com.dortarex.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Recommendation;
import com.dortarex.fw.models.RecommendationComment;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.user.RecommendationCommentsDelete;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpGreenYesNo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RecommendCommentAdapter extends BaseAdapter {

    private Context context;
    private List<RecommendationComment> comments;
    private Recommendation recommendation;
    private int lastPos = 0;

    public static class ViewHolderItem {
        TextView name;
        TextView body;
        TextView timestamp;
        ImageView userPicture;
    }

    /**
     * A null list becomes an empty one, so the adapter starts with a list to read from and remove
     * from even when none is given.
     */
    public RecommendCommentAdapter(Context context, List<RecommendationComment> comments, Recommendation recommendation) {
        if (comments == null) {
            comments = new ArrayList<RecommendationComment>();
        }
        this.context = context;
        this.comments = comments;
        this.recommendation = recommendation;
    }

    /**
     * Swaps in the new list and recommendation without calling notifyDataSetChanged, so the caller
     * must notify before the rows redraw. Unlike the constructor, it keeps a null list, which
     * getCount reports as zero rows.
     */
    public void reloadList(List<RecommendationComment> newObject, Recommendation recommendation) {
        this.comments = newObject;
        this.recommendation = recommendation;
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public RecommendationComment getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates item_recommend_comment only when no row is given to reuse. Every field, including
     * the long-click listener, is set again on each call, because a recycled row still shows the
     * comment it held before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderItem viewHolder;

        // If view is null, inflate the appropriate layout
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_recommend_comment, parent, false);

            viewHolder = new ViewHolderItem();

            viewHolder.name= (TextView) convertView.findViewById(R.id.comment_adapter_name);
            viewHolder.body = (TextView) convertView.findViewById(R.id.comment_body);
            viewHolder.timestamp = (TextView) convertView.findViewById(R.id.comment_adapter_date);
            viewHolder.userPicture = (ImageView) convertView.findViewById(R.id.comment_adapter_image);
            convertView.setTag(viewHolder);
        } else {
            //the view has already been generated, just reuse its view holder
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final RecommendationComment currentItem = getItem(position);
        if (currentItem != null) {

            String name,profilePicture;
            User user = currentItem.getUser();

            // A comment without a user gets an empty name and picture URL, and gets no delete
            // handler below.
            name = user!= null ? user.getFirstName() : "";
            profilePicture = user!= null ? user.getProfilePicUrl() : "";

            viewHolder.name.setText(Html.fromHtml("<B>" + name + "</B>"));
            viewHolder.body.setText(currentItem.getText());

            // A comment from today shows only hour and minute, such as 14:05. Any other day puts
            // day, month and two-digit year before the time.
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy, HH:mm");
            if (DateUtils.isToday(currentItem.getTimestamp().getTime())) {
                df  = new SimpleDateFormat("HH:mm");
            }

            viewHolder.timestamp.setText(df.format(currentItem.getTimestamp()));

            // The placeholder is set first so that a recycled row does not keep the previous
            // author's picture while the new one loads.
            viewHolder.userPicture.setImageResource(R.drawable.user_placeholder);
            ImageLoaderUtils.loadProfilePicWithUrlVerify(profilePicture,viewHolder.userPicture,false);

            //set delete comment
            if(UserManager.getInstance().getCurrentUser()!= null && user != null && currentItem.getUser().getId().equals(UserManager.getInstance().getCurrentUser().getId())){
                // Only the comment's author gets a delete action on long press, matched by
                // comparing user ids with the signed-in user.
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {

                        // Created on the thread running the long click, so the post below brings
                        // the refresh and the dialog's finish action back to that thread from the
                        // delete callback.
                        final Handler handler = new Handler();
                        DialogGenerator.generate((Activity) context, new PopUpGreenYesNo(WoofApplication.getContext().getString(R.string.recommend_comment_adapter_delete_comment_header_txt), WoofApplication.getContext().getString(R.string.recommend_comment_adapter_delete_comment_body_txt), null, null, new TAction<Action>() {
                            @Override
                            public void execute(final Action onFinish) {
                                FlurryManager.sendActionEvent("Delete Comment");
                                // Runs when the dialog is confirmed. It sends a "Delete Comment"
                                // event through FlurryManager, then asks the server to delete this
                                // comment. A failure goes to a StandartErrorAction and leaves the
                                // list unchanged.
                                new RecommendationCommentsDelete(context).delete(recommendation, currentItem, new Action() {
                                    @Override
                                    public void execute() {
                                        comments.remove(currentItem);
                                        // The count is taken from the list size after removal, so
                                        // 5 comments become 4 and the count matches the rows
                                        // shown.
                                        recommendation.setCommentsCount(comments.size());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                notifyDataSetChanged();
                                                onFinish.execute();
                                            }
                                        });
                                    }
                                }, new StandartErrorAction());
                            }
                        }, null));

                        return false;
                    }
                });
            }else{
                // Clears any delete handler that a recycled row kept from a comment by the
                // signed-in user.
                convertView.setOnLongClickListener(null);
            }

        }
        return convertView;
    }

}
