/*
 * Turns a list of chat messages into list rows, one text bubble per message. getView reuses
 * recycled rows through a ViewHolderItem held in the view tag and restyles every row by sender.
 * The user's own messages get a dark bubble on the right with white text; other messages get a
 * light bubble on the left with green text. addMessage appends to the same list the adapter reads
 * and triggers a redraw.
 */
package com.dortarex.ui.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.utils.DateUtils;
import com.dortarex.fw.models.ChatMessage;
import com.dortarex.ui.views.CircularImageView;

import java.text.ParseException;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

	private Context context;
	private List<ChatMessage> chatMessages;

	/**
	 * The list is kept by reference, so addMessage also changes the caller's list.
	 */
	public ChatMessageAdapter(Context context, List<ChatMessage> chatMessages) {
		this.context = context;
		this.chatMessages = chatMessages;
	}

	public void addMessage(ChatMessage chatMessage){
		chatMessages.add(chatMessage);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, but addMessage needs a non-null list.
		return chatMessages != null ? chatMessages.size() : 0;
	}

	@Override
	public ChatMessage getItem(int position) {
		return chatMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;

		// A row is inflated only when no recycled view is given; its child views are looked up
		// once and stored in the tag.
		if (convertView == null) {
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_text_chat, parent, false);
			viewHolder = new ViewHolderItem();
			viewHolder.text = (TextView) convertView.findViewById(R.id.chat_text);
			viewHolder.date = (TextView) convertView.findViewById(R.id.chat_date);
			viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.chat_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		ChatMessage currentItem = getItem(position);
		viewHolder.text.setText(currentItem.getText());
		ViewGroup.LayoutParams lp = viewHolder.layout.getLayoutParams();

		// Both branches set background, gravity and colours, so a recycled row never keeps the
		// previous sender's style; the gravity cast requires chat_layout to sit inside a
		// LinearLayout.
		if (currentItem.isSentByMe()) {
			viewHolder.layout.setBackgroundResource(R.drawable.img_txt_bubble_dark);
			((LinearLayout.LayoutParams)lp).gravity = Gravity.RIGHT;
			viewHolder.text.setTextColor(context.getResources().getColor(R.color.white));
			viewHolder.date.setTextColor(context.getResources().getColor(R.color.white));

		} else {
			viewHolder.layout.setBackgroundResource(R.drawable.img_txt_bubble_light);
			((LinearLayout.LayoutParams)lp).gravity = Gravity.LEFT;

			viewHolder.text.setTextColor(context.getResources().getColor(R.color.salad_green));
			viewHolder.date.setTextColor(context.getResources().getColor(R.color.salad_green));


		}

		// If the date cannot be parsed, the stack trace is printed and the date view keeps
		// whatever text it already held.
		try {
			viewHolder.date.setText(DateUtils.toSimpleDateTimeFormat(currentItem.getDate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public static class ViewHolderItem {
		TextView date;
		TextView text;
		LinearLayout layout;
		CircularImageView image;
	}
}
