/*
 * Shows a popup whose web view renders the HTML string passed to the constructor; a tap on the
 * background closes it. Closing shrinks the popup layout to its centre and then finishes the
 * dialog without animation. If the layout was never found, the dialog finishes at once.
 */
package com.dortarex.ui.dialog.inflatable;

import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

import java.nio.charset.Charset;

public class PopUpHtml extends InflatableDialog {
    /**
     * Milliseconds for the shrink in performCloseAnimation; public and non-final.
     */
    public int ANIMATION_DURATION = 400;

    /**
     * Must not be null, because initUI calls getBytes on it.
     */
    private final String htmlContext;

    private View popupLayout;

    public PopUpHtml(String html) {
        htmlContext = html;
    }

    @Override
    public int getLayout() {
        return R.layout.pop_up_html;
    }

    @Override
    public void initUI(Context context) {
        // No action is passed, so nothing extra runs once the popup is shown.
        getActivityDialog().showPopup(null);

        getActivityDialog().setCloseOnBackgroundPress(true);

        popupLayout = getActivityDialog().findViewById(R.id.popup_layout);

        WebView webView = (WebView) getActivityDialog().findViewById(R.id.pop_up_web_view);

        // The HTML string is passed to the WebView base64-encoded, so its characters are kept as given.
        webView.loadData(Base64.encodeToString(htmlContext.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP),
                "text/html; charset=UTF-8", "base64");
    }

    @Override
    public boolean shouldPerformCloseAnimationOnFinish() {
        return true;
    }

    @Override
    public void performCloseAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setDuration(ANIMATION_DURATION);

        // When popupLayout is null, because initUI has not run or the view is missing, the else
        // branch finishes without animating.
        if (popupLayout != null && scaleAnimation != null) {
            popupLayout.startAnimation(scaleAnimation);

            scaleAnimation.setAnimationListener(new AnimationEndPerformer(new Action() {
                @Override
                public void execute() {
                    if (popupLayout != null) {
                        // Hidden before the animation is cleared, so the layout does not jump back
                        // to full size before the dialog finishes.
                        popupLayout.setVisibility(View.GONE);

                        if (popupLayout.getAnimation() != null) {
                            popupLayout.clearAnimation();
                        }
                    }

                    if (getActivityDialog() != null) {
                        getActivityDialog().forceFinishWithNoAnim();
                    }
                }
            }));
        } else {
            if (getActivityDialog() != null) {
                getActivityDialog().forceFinishWithNoAnim();
            }
        }
    }
}
