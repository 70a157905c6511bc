package com.dortarex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.DateUtils;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.fw.managers.QuickBloxManager;
import com.dortarex.fw.models.ChatConversation;
import com.dortarex.ui.views.CircularImageView;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * List of chat conversations. Tapping a row runs the selection action with that conversation.
 */
public class ChatConversationAdapter extends BaseAdapter {

    private Context context;
    private List<ChatConversation> chatConversations;
    private TAction<ChatConversation> chatConversationTAction;


    public ChatConversationAdapter(Context context, List<ChatConversation> conversations, TAction<ChatConversation> onConversationSelectedAction) {
        this.context = context;
        this.chatConversations = conversations;
        this.chatConversationTAction = onConversationSelectedAction;
    }

    @Override
    public int getCount() {
        return chatConversations != null ? chatConversations.size() : 0;
    }

    @Override
    public ChatConversation getItem(int position) {
        return chatConversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;

        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_chat_conversations, parent, false);

            viewHolder = new ViewHolderItem();
            viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.image = (CircularImageView) convertView.findViewById(R.id.image_single);
            viewHolder.lastMessage = (TextView) convertView.findViewById(R.id.conversation_msg);
            viewHolder.lastMessageDate = (TextView) convertView.findViewById(R.id.item_notifications_time);
            viewHolder.conversationCount = (TextView) convertView.findViewById(R.id.conversation_count);
            viewHolder.main = (RelativeLayout) convertView.findViewById(R.id.item_conversation_main);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        final ChatConversation currentItem = (ChatConversation) getItem(position);

        // The listener is set on every bind so a recycled row reports its current conversation.
        viewHolder.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatConversationTAction != null) {
                    chatConversationTAction.execute(currentItem);
                }
            }
        });

        // Rows lacking a user or a dialog are not filled in, so a recycled view keeps its previous
        // content.
        if (currentItem.getUser() != null && currentItem.getQbDialog() != null) {


            if(currentItem.getUser()!=null){
                viewHolder.userName.setText(currentItem.getUser().getName());
            }
            else{
                viewHolder.userName.setText("--");
            }

            // get the image
            viewHolder.image.setImageResource(R.drawable.user_placeholder);

            if (currentItem.getUser().getProfilePicUrl() != null)
                ImageLoaderUtils.loadProfilePicWithUrlVerify(currentItem.getUser().getProfilePicUrl(), viewHolder.image, false);

            // With no last message, the message and date fields are not updated.
            if (currentItem.getLastMessage() != null) {
                //get message
                viewHolder.lastMessage.setText(currentItem.getLastMessage().getText());

                if (currentItem.getQbDialog() != null) {
                    //get date
                    try {

                        // The dialog's send time is in seconds and Date takes milliseconds. For
                        // example, 1,500,000,000 s becomes 1,500,000,000,000 ms, and the L keeps
                        // the product in long range.
                        viewHolder.lastMessageDate.setText(DateUtils.toSimpleDateTimeFormat(new Date(currentItem.getQbDialog().getLastMessageDateSent()*1000L)).toString());
                    } catch (ParseException e) {
                        // On a parse failure the date text from an earlier bind stays.
                        e.printStackTrace();
                    }
                }
                else{
                    viewHolder.lastMessageDate.setText("");
                }
            }

            // The unread count comes from QuickBloxManager. A count of zero hides the badge.
            int msgCount = QuickBloxManager.getInstance().getUnreadMessageCountForDialog(currentItem.getQbDialog());
            if (msgCount > 0) {
                viewHolder.conversationCount.setVisibility(View.VISIBLE);
                viewHolder.conversationCount.setText(msgCount+"");
            } else {
                viewHolder.conversationCount.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    public static class ViewHolderItem {
        TextView userName;
        TextView lastMessage;
        TextView lastMessageDate;
        CircularImageView image;
        TextView conversationCount;
        RelativeLayout main;
    }
}
