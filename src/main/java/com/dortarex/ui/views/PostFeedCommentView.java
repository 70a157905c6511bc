/*
 * Renders one feed comment from an inflated layout. It shows the author's picture through an
 * OwnerImageView, the bold name with the comment text, and a formatted timestamp. setComment fills
 * all three.
 */
package com.dortarex.ui.views;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.utils.DateUtils;
import com.dortarex.fw.models.Comment;
import com.dortarex.fw.models.Dog;

import java.text.ParseException;

public class PostFeedCommentView extends LinearLayout
{
    Context context;

    public PostFeedCommentView(Context context)
    {
        super(context);
        init(context);
    }


    public PostFeedCommentView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
	{
		this.context = context;
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (null != li)
		{
			li.inflate(R.layout.park_feed_posts_comment_item, this);
		}
	}

	public void setComment(Comment comment)
	{
        // Makes the comment row visible, then fills it. The name and text are HTML-escaped before
        // the bold markup is added, so tags inside them show as plain text. A null value becomes
        // the word null through String.valueOf.
        findViewById(R.id.item_comment_layout).setVisibility(VISIBLE);

        ((OwnerImageView)findViewById(R.id.item_comment_image)).setOwnerOnly(comment.getUser(), new Dog());
        ((TextView)findViewById(R.id.item_comment_text)).setText((Html.fromHtml("<B>" + htmlEncode(comment.getUser().getFirstName()) + "</B>: " + htmlEncode(comment.getText()))));
        // If the timestamp cannot be parsed, the time view keeps its previous text and only a
        // stack trace is printed.
        try {
            ((TextView)findViewById(R.id.item_comment_time)).setText(DateUtils.toSimpleDateTimeFormat(comment.getTimestamp()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        findViewById(R.id.item_comment_image).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});
		
	}

	private static String htmlEncode(String text)
	{
		return TextUtils.htmlEncode(String.valueOf(text));
	}

}
