/*
 * Adapts one Action to both animation listener interfaces, so a single object can be set on a view
 * Animation or added to an Animator. Only the end callbacks forward to the action; the rest do
 * nothing.
 */
package com.dortarex.common.interfaces.wrappers;

import android.animation.Animator;
import android.view.animation.Animation;

import com.dortarex.common.interfaces.Action;

/**
 * Listener for both view Animations and Animators that runs an Action when the animation ends.
 * The other callbacks do nothing.
 */
public class AnimationEndPerformer implements Animation.AnimationListener, Animator.AnimatorListener {

    /**
     * Called once per end callback. A null action makes every end callback throw.
     */
    private final Action onEnd;

    public AnimationEndPerformer(Action onEnd) {
        this.onEnd = onEnd;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        onEnd.execute();
    }

    /**
     * Animator also calls onAnimationEnd after a cancel, so a cancelled Animator still runs the
     * action, while onAnimationCancel adds nothing.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
        onEnd.execute();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
