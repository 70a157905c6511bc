/*
 * Shows a welcome pop-up that asks the user whether the current dog has other owners, and offers
 * to share an invite by text. The constructor reads the current dog once to fill the texts and the
 * share action. initUI binds those texts to the layout, then animates the button and text blocks
 * up from the bottom of the screen inside the action given to showPopup. Yes opens the system
 * share flow and closes the dialog; No closes it. performCloseAnimation slides both blocks off the
 * bottom and shrinks the pop-up, and ends the dialog only when the shrink ends.
 */
package com.dortarex.ui.dialog.inflatable;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.common.utils.WindowUtils;
import com.dortarex.fw.managers.EnvHolder;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.User;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

public class PopUpMoreOwners extends InflatableDialog {

    /**
     * Length in milliseconds of each close animation; the entrance animations use their own 1000
     * and 1040 ms.
     */
    private static final long ANIMATION_DURATION = 400;
    private Action onNoClick = null;
    /**
     * Receives a completion Action; it is only assigned when a current dog exists at construction
     * time, so it stays null otherwise.
     */
    private TAction<Action> onYesClick = null;
    /**
     * These start as empty strings, so with no current dog at construction the header and button
     * labels are set to empty text.
     */
    private String header	= "";
    private String yesText	= "";
    private String noText	= "";

    private User user;
    ImageView	btnYes;
    ImageView	btnNo;

    /**
     * The current dog is checked only here, once; if it is null, the texts stay empty and both
     * click actions stay null.
     */
    public PopUpMoreOwners()
    {
        if(UserManager.getInstance().getCurrentDog()!=null){

            this.header	= WoofApplication.getContext().getString(R.string.welcome_to_woof);
            this.yesText	= WoofApplication.getContext().getString(R.string.invite_them);
            this.noText		= WoofApplication.getContext().getString(R.string.just_me);

        // Builds the invite text from the dog's name and hands it to another app through a
        // plain-text send.
        this.onYesClick	= new TAction<Action>() {
            @Override
            public void execute(final Action callback) {
                String dogName = "";
                if(UserManager.getInstance().getCurrentDog()!=null){
                dogName += UserManager.getInstance().getCurrentDog().getName();
                }
                String pleaseJoinMessage = "Hi! I just created " +
                        dogName +
                        "'s profile on Dortarex! (a really cool app for dog lovers!) " +
                        "You can join me as another owner! Just download it, and ask to join " +
                        dogName +
                        "'s profile!";

                // The link line is set apart from the invite by blank lines and appended after it.
                String promoMessage = "\n\n\n\n\nVia Dortarex: " + "\n\nhttp://api.dogapp.example/get";
                String dialogMessage = pleaseJoinMessage + promoMessage;

                // ACTION_SEND with type text/plain carries the message in EXTRA_TEXT; the dialog
                // activity starts it, so the system resolves a handler for plain-text sharing.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, dialogMessage);
                sendIntent.setType("text/plain");
                getActivityDialog().startActivity(sendIntent);
            }
        };

        // With no No action, the No button only closes the dialog.
        this.onNoClick = null;

    }
    }

    @Override
    public int getLayout()
    {
        return R.layout.pop_up_more_owners;
    }

    /**
     * Does nothing unless both a current dog and a current user exist; in that case no texts or
     * click listeners are bound.
     */
    @Override
    public void initUI(final Context context)
    {if(UserManager.getInstance().getCurrentDog()!=null&&UserManager.getInstance().getCurrentUser()!=null){

        // The action runs through showPopup and checks getActivityDialog again, since the dialog
        // may be gone when it runs.
        getActivityDialog().showPopup(new Action() {
            @Override
            public void execute() {
                if (getActivityDialog() != null) {

                    ImageLoaderUtils.loadPictureNormal(UserManager.getInstance().getCurrentDog().getPictureUrl(),
                            (ImageView) getActivityDialog().findViewById(R.id.more_owners_dog_pic));
                    ImageLoaderUtils.loadPictureNormal(UserManager.getInstance().getCurrentUser().getProfilePicUrl(),
                            (ImageView) getActivityDialog().findViewById(R.id.more_owners_user_pic));

                    // makes the buttons and texts visible.
                    PopUpMoreOwners.this.getActivityDialog().findViewById(R.id.buttons_layout).setVisibility(View.VISIBLE);
                    PopUpMoreOwners.this.getActivityDialog().findViewById(R.id.texts_layout).setVisibility(View.VISIBLE);
                    // The screen height p.y is the start position for both slides, which places
                    // the blocks just below the visible area.
                    Point p = WindowUtils.getScreenSize(context);

                    // animates the moving of the buttons from the bottom of the screen.
                    final ObjectAnimator oaButtons = ObjectAnimator.ofFloat(
                            PopUpMoreOwners.this.getActivityDialog().findViewById(R.id.buttons_layout), "y",
                            p.y,
                            PopUpMoreOwners.this.getActivityDialog().findViewById(R.id.buttons_layout).getY());
                    oaButtons.setInterpolator(new BounceInterpolator());
                    oaButtons.setDuration(1000);


                    // The texts take 1040 ms against the buttons' 1000 ms, so they settle 40 ms
                    // later.
                    final ObjectAnimator oaTexts = ObjectAnimator.ofFloat(
                            PopUpMoreOwners.this.getActivityDialog().findViewById(R.id.texts_layout), "y",
                            p.y,
                            PopUpMoreOwners.this.getActivityDialog().findViewById(R.id.texts_layout).getY());
                    oaTexts.setInterpolator(new BounceInterpolator());
                    oaTexts.setDuration(1040);

                    oaButtons.start();
                    oaTexts.start();
                }
            }
        });

        // The buttons are looked up after showPopup has been called, from the same dialog
        // activity.
        btnYes = (ImageView)getActivityDialog().findViewById(R.id.yes_button);
        btnNo = (ImageView)getActivityDialog().findViewById(R.id.no_button);

        ((TextView)getActivityDialog().findViewById(R.id.pop_up_header)).setText(header);
        if(yesText!=null){
        ((TextView)getActivityDialog().findViewById(R.id.yes_button_text)).setText(yesText);
        }
        if(noText!=null){
        ((TextView)getActivityDialog().findViewById(R.id.no_button_text)).setText(noText);
        }

            TextView moreOWners = (TextView)getActivityDialog().findViewById(R.id.txt_does_have_more_owners);

            if(moreOWners != null) {
                // The environment decides the question's language: in the global environment it is
                // an uppercase English question, otherwise a Russian one. Both use the current
                // dog's name, which the check at the top of initUI guarantees.
                EnvHolder environment = new EnvHolder();
                if (environment.isGlobal())
                {
                    moreOWners.setText("DOES " + UserManager.getInstance().getCurrentDog().getName() + " HAVE ANOTHER OWNER?");
                }
                else
                {
                    moreOWners.setText("у " + UserManager.getInstance().getCurrentDog().getName() +
                            " есть другие хозяева?");
                }
            }



        // Yes runs the share action if one is set, then finishes the dialog in the same click,
        // without waiting for the share flow to come back.
        btnYes.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                final Handler handler = new Handler();

                if (PopUpMoreOwners.this.onYesClick != null)
                {
                    PopUpMoreOwners.this.onYesClick.execute(new Action()
                    {
                        @Override
                        public void execute()
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                }
                            });
                        }
                    });
                }

                getActivityDialog().finish();
            }
        });

        // The Handler is bound to the thread handling the click, so the posted finish runs after
        // this click has been fully handled and after the No action.
        btnNo.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                final Handler handler = new Handler();
                if (PopUpMoreOwners.this.onNoClick != null)
                {
                    PopUpMoreOwners.this.onNoClick.execute();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getActivityDialog().finish();
                    }
                });}
        });

    }}

    /**
     * Asks for the close animation to run whenever this dialog finishes.
     */
    @Override
    public boolean shouldPerformCloseAnimationOnFinish()
    {
        return true;
    }

    @Override
    public void performCloseAnimation()
    {
        // If any of the three animated views is missing, the dialog is ended at once without
        // animation; if the dialog itself is gone there is nothing to end.
        if(getActivityDialog() == null
                || getActivityDialog().findViewById(R.id.buttons_layout) == null
                || getActivityDialog().findViewById(R.id.texts_layout) == null
                || getActivityDialog().findViewById(R.id.popup_layout) == null)
        {
            if (getActivityDialog() == null) {
                return;
            }
            getActivityDialog().forceFinishWithNoAnim();
            return;
        }

        // Each block slides from its current Y down to the screen height over 400 ms, accelerating
        // so it speeds up as it leaves.
        Point p = WindowUtils.getScreenSize(getActivityDialog());
        final ObjectAnimator		oaYes		= ObjectAnimator.ofFloat(
                getActivityDialog().findViewById(R.id.buttons_layout),
                "y",
                getActivityDialog().findViewById(R.id.buttons_layout).getY(),
                p.y);
        oaYes.setDuration(ANIMATION_DURATION);
        oaYes.setInterpolator(new AccelerateInterpolator());
        oaYes.start();
        // When the slide ends, the block is set to GONE and any view animation still attached to
        // it is cleared.
        oaYes.addListener(new AnimationEndPerformer(new Action()
        {
            @Override
            public void execute()
            {
                if(getActivityDialog().findViewById(R.id.buttons_layout) != null) {
                    getActivityDialog().findViewById(R.id.buttons_layout).setVisibility(View.GONE);
                    if (getActivityDialog().findViewById(R.id.buttons_layout).getAnimation() != null) {
                        getActivityDialog().findViewById(R.id.buttons_layout).clearAnimation();
                    }
                }
            }
        }));

        final ObjectAnimator		oaYesText	= ObjectAnimator.ofFloat(
                getActivityDialog().findViewById(R.id.texts_layout),
                "y",
                getActivityDialog().findViewById(R.id.texts_layout).getY(),
                p.y);
        oaYesText.setDuration(ANIMATION_DURATION);
        oaYesText.setInterpolator(new AccelerateInterpolator());
        oaYesText.start();
        oaYesText.addListener(new AnimationEndPerformer(new Action()
        {
            @Override
            public void execute()
            {
                if(getActivityDialog().findViewById(R.id.texts_layout) != null) {
                    getActivityDialog().findViewById(R.id.texts_layout).setVisibility(View.GONE);
                    if (getActivityDialog().findViewById(R.id.texts_layout).getAnimation() != null) {
                        getActivityDialog().findViewById(R.id.texts_layout).clearAnimation();
                    }
                }
            }
        }));


        //Modal SCALE
        ScaleAnimation scaleAnimation =
                new ScaleAnimation(1.0f, 0.0f,
                        1.0f, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        // Shrinks the pop-up from full size to zero on both axes around its own center, since both
        // pivots are 0.5 relative to itself.
        scaleAnimation.setDuration(ANIMATION_DURATION);

        getActivityDialog().findViewById(R.id.popup_layout).startAnimation(scaleAnimation);
        // Only the shrink ends the dialog. All three animations share the 400 ms length, so the
        // slides finish at about the same time.
        scaleAnimation.setAnimationListener(new AnimationEndPerformer(new Action()
        {
            @Override
            public void execute()
            {
                if(getActivityDialog().findViewById(R.id.popup_layout) != null) {
                    getActivityDialog().findViewById(R.id.popup_layout).setVisibility(View.GONE);
                    if (getActivityDialog().findViewById(R.id.popup_layout).getAnimation() != null) {
                        getActivityDialog().findViewById(R.id.popup_layout).clearAnimation();
                    }
                }

                // Checked again because the dialog may have gone away while the animation ran.
                if (getActivityDialog() != null) {
                    getActivityDialog().forceFinishWithNoAnim();
                }}
        }));
        scaleAnimation.start();

    }


}
