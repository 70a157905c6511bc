// Stand-in for com.andexert.expandablelayout.library.ExpandableLayout 1.2 (only 1.3, with another API, is
// served): a header above a content part, each inflated from the headerLayout and contentLayout attributes;
// the content starts hidden and a tap on the header shows or hides it, animated over "duration" ms.
package com.andexert.expandablelayout.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ExpandableLayout extends RelativeLayout {
    private final RelativeLayout headerRelativeLayout;
    private final RelativeLayout contentRelativeLayout;
    private final int duration;
    private ValueAnimator animator;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
        int headerLayout = a.getResourceId(R.styleable.ExpandableLayout_headerLayout, 0);
        int contentLayout = a.getResourceId(R.styleable.ExpandableLayout_contentLayout, 0);
        duration = a.getInt(R.styleable.ExpandableLayout_duration, 300);
        a.recycle();

        headerRelativeLayout = new RelativeLayout(context);
        headerRelativeLayout.setId(View.generateViewId());
        addView(headerRelativeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentRelativeLayout = new RelativeLayout(context);
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentParams.addRule(BELOW, headerRelativeLayout.getId());
        addView(contentRelativeLayout, contentParams);
        if (headerLayout != 0)
            inflate(context, headerLayout, headerRelativeLayout);
        if (contentLayout != 0)
            inflate(context, contentLayout, contentRelativeLayout);
        contentRelativeLayout.setVisibility(GONE);

        headerRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /**
     * A tap during an animation ends it first, then turns the other way.
     */
    private void toggle() {
        // The library ignores header taps while an animation is running, until its duration has
        // passed. This stub instead cancels the running animation and turns the other way at once.
        if (animator != null)
            animator.cancel();
        final View content = contentRelativeLayout;
        final boolean expand = content.getVisibility() != VISIBLE;
        content.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        animator = expand ? ValueAnimator.ofInt(0, content.getMeasuredHeight()) : ValueAnimator.ofInt(content.getHeight(), 0);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                content.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                content.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!expand)
                    content.setVisibility(GONE);
                content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                content.requestLayout();
            }
        });
        if (expand) {
            content.getLayoutParams().height = 0;
            content.setVisibility(VISIBLE);
        }
        animator.start();
    }

    public RelativeLayout getHeaderRelativeLayout() {
        return headerRelativeLayout;
    }

    public RelativeLayout getContentRelativeLayout() {
        return contentRelativeLayout;
    }
}
