/*
 * Runs a splash screen that starts crash reporting, analytics, attribution and push registration,
 * and loads emergency calls. It animates a balloon and two looping clouds. When the balloon
 * animation ends, it plays a bark sound if system sound is on. It then either resumes a stored
 * session or fades in the Facebook and email login buttons. Facebook login goes through
 * FacebookActivity with static callbacks registered before that activity starts. A successful
 * login then goes to fetchFacebookFriends, which finishes on ConnectToDogActivity for a new user
 * and on AfterLoginPerformer otherwise.
 */
package com.dortarex.flavor_base.ui.activities;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.dortarex.R;
import com.dortarex.common.gcm.GCMController;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.common.utils.AfterLoginPerformer;
import com.dortarex.common.utils.RLog;
import com.dortarex.fw.managers.AppsFlyerManager;
import com.dortarex.fw.managers.AppseeManager;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.emergency.EmergncyCallsGetAll;
import com.dortarex.fw.serverapi.login.Login;
import com.dortarex.ui.activities.ConnectToDogActivity;
import com.dortarex.ui.activities.EmailSignInActivity;
import com.dortarex.ui.activities.FacebookActivity;
import com.dortarex.ui.activities.abs.WoofActivity;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpError;
import com.dortarex.ui.views.WoofDialogPB;

import java.io.IOException;
import java.util.List;

public abstract class FlavourBaseSplashActivity extends WoofActivity {

    /**
     * Created in onCreate from the dog_bark resource and reloaded from the same resource when the
     * balloon animation ends.
     */
    protected MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Crashlytics.start(this);
        AppseeManager.init();

        FlurryManager.sendTimedViewEvent(this);

        setContentView(R.layout.activity_splash2);

        AppsFlyerManager.startSession(getApplicationContext());

        Intent intent = getIntent();

        // The player has to exist before startBaloonAnim runs, because the balloon's end listener
        // uses it.
        mediaPlayer = MediaPlayer.create(this, R.raw.dog_bark);
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.splash_baloon);
        final ImageButton fb = (ImageButton) findViewById(R.id.facebook_btn);
        final ImageButton email = (ImageButton) findViewById(R.id.email_btn);
        final TextView signInText = (TextView) findViewById(R.id.sign_in_text);
        // The balloon animation is started here, and its end listener chooses between resuming the
        // session and calling moveToLogin.
        startBaloonAnim();
        startCloudAnim();

        GCMController.registerInBackground(this);

        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.sendActionEvent("Login With Facebook");
                // Handler and dialog are created on the UI thread inside onClick. The login
                // callbacks post their dismissal and dialogs through this handler so that they run
                // on that thread.
                final WoofDialogPB pb = WoofDialogPB.show(FlavourBaseSplashActivity.this);
                final Handler handler = new Handler();
                Intent intent = new Intent(FlavourBaseSplashActivity.this, FacebookActivity.class);
                // Value 1 selects the login command in FacebookActivity. fetchFacebookFriends
                // passes 2 for the friends command.
                intent.putExtra("command_extra", 1);
                // The callback is stored statically on FacebookActivity before that activity
                // starts, so it is in place when the login result arrives.
                FacebookActivity.setLoginAction(new TAction<FacebookActivity.FacebookUser>() {
                    @Override
                    public void execute(FacebookActivity.FacebookUser param) {
                        // Logs in with the Facebook id, token, names and the device token. It then
                        // takes one of three callbacks: the first leads to the new-user path, the
                        // second to the returning-user path, and the third, with a message, to an
                        // error popup.
                        new Login(FlavourBaseSplashActivity.this).loginToFacebook(param.getFacebookId(),
                                param.getFacebookToken(),
                                param.getFirstName(),
                                param.getLastName(),
                                UserManager.getInstance().getDeviceToken(),
                                new TAction<User>() {
                                    @Override
                                    public void execute(User param) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (pb != null) {
                                                    pb.dismiss();
                                                }
                                            }
                                        });
                                        // With true, the friends callback finishes this activity
                                        // and opens ConnectToDogActivity.
                                        fetchFacebookFriends(handler, true);
                                    }
                                }, new TAction<User>() {
                                    @Override
                                    public void execute(User param) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (pb != null) {
                                                    pb.dismiss();
                                                }
                                            }
                                        });
                                        // With false, the friends callback hands control to
                                        // AfterLoginPerformer.continueAfterLogin.
                                        fetchFacebookFriends(handler, false);
                                    }
                                }, new TAction<String>() {

                                    @Override
                                    public void execute(String param) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (pb != null) {
                                                    pb.dismiss();
                                                }
                                                DialogGenerator.generate(FlavourBaseSplashActivity.this, new PopUpError("there was a problem with facebook sign-in - please try again later."));
                                            }
                                        });
                                    }
                                });
                    }
                });
                RLog.d("testactivity", "1");
                // FacebookActivity is started through a handler post, so it opens after this click
                // handler has returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                    }
                });
            }
        });

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.sendActionEvent("Login With Email");
                // The splash finishes before the email sign-in screen starts, so Back from there
                // does not return to it.
                finish();
                EmailSignInActivity.start(FlavourBaseSplashActivity.this);
            }
        });


        new EmergncyCallsGetAll(this).get();

    }


    /**
     * Moves two clouds horizontally in opposite directions, forever. Each first animation starts
     * from the cloud's laid-out position. Its end listener then starts the repeating animation,
     * and the repeating animation's own end listener starts it again each time.
     */
    private void startCloudAnim() {

        final ImageView cloudA = (ImageView) findViewById(R.id.splash_cloud_a);
        final ImageView cloudB = (ImageView) findViewById(R.id.splash_cloud_b);

        TranslateAnimation translateAnimationA = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1.2f,
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f);

        // Cloud A repeats from 0.3 parent widths to the left of its position to 1.2 widths to the
        // right. It covers 1.5 widths in 20000 ms, which is about 0.075 widths per second at the
        // linear rate.
        final TranslateAnimation repTranslateAnimationA = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, -0.3f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1.2f,
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f);

        TranslateAnimation translateAnimationB = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, -1.2f,
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f);

        // Cloud B mirrors cloud A: it starts 0.3 widths to the right and ends 1.2 widths to the
        // left.
        final TranslateAnimation repTranslateAnimationB = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0.3f,
                TranslateAnimation.RELATIVE_TO_PARENT, -1.2f,
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f);

        repTranslateAnimationA.setDuration(20000);
        repTranslateAnimationA.setInterpolator(new LinearInterpolator());
        // Cloud B runs 100 ms longer than cloud A, so the two loops drift out of step over time.
        repTranslateAnimationB.setDuration(20100);
        repTranslateAnimationB.setInterpolator(new LinearInterpolator());
        translateAnimationA.setDuration(20000);
        translateAnimationA.setInterpolator(new LinearInterpolator());
        translateAnimationB.setDuration(20100);
        translateAnimationB.setInterpolator(new LinearInterpolator());

        // Both of cloud A's animations share this listener. Whichever one ends, the repeating
        // animation restarts on cloud A.
        final Animation.AnimationListener cloudAAnimationListenerA = new AnimationEndPerformer(new Action() {
            @Override
            public void execute() {
                cloudA.startAnimation(repTranslateAnimationA);
            }
        });

        final Animation.AnimationListener cloudAAnimationListenerB = new AnimationEndPerformer(new Action() {
            @Override
            public void execute() {
                cloudB.startAnimation(repTranslateAnimationB);
            }
        });

        repTranslateAnimationA.setAnimationListener(cloudAAnimationListenerA);
        translateAnimationA.setAnimationListener(cloudAAnimationListenerA);
        repTranslateAnimationB.setAnimationListener(cloudAAnimationListenerB);
        translateAnimationB.setAnimationListener(cloudAAnimationListenerB);

        cloudA.startAnimation(translateAnimationA);
        cloudB.startAnimation(translateAnimationB);

    }


    /**
     * The Facebook button is hidden here, so it appears only when moveToLogin fades it in.
     */
    protected void startBaloonAnim() {
        final RelativeLayout baloon = (RelativeLayout) findViewById(R.id.splash_baloon);
        final ImageButton fb = (ImageButton) findViewById(R.id.facebook_btn);

        fb.setVisibility(View.GONE);

        AnimationSet set = new AnimationSet(true);
        // The balloon grows from zero to full size. The pivot is its horizontal centre and bottom
        // edge, so it rises from its base.
        ScaleAnimation scale = new ScaleAnimation((float) 0.0, (float) 1.0, (float) 0.0, (float) 1.0,
                Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 1.0);
        float baloonAnimDuration = 400;
        set.setDuration((long) baloonAnimDuration);
        // While growing, the balloon also rotates from -45 degrees to upright around the same
        // pivot.
        RotateAnimation rotAnim = new RotateAnimation(-45, 0,
                Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 1.0);
        float rotate_delay = (float) 200;
        // The whole set waits 200 ms and then runs for 400 ms, so it ends about 600 ms after it
        // starts.
        set.setStartOffset((long) rotate_delay);
        set.addAnimation(scale);
        set.addAnimation(rotAnim);
        baloon.startAnimation(set);

        // Runs when the balloon animation finishes: the optional bark first, then the choice of
        // the next screen.
        set.setAnimationListener(new AnimationEndPerformer(new Action() {
            @Override
            public void execute() {
                if (UserManager.getInstance().getSystemSound()) {


                    AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.dog_bark);
                    try {
                        // reset returns the player to its idle state, which setDataSource requires
                        // even though the player was already loaded in onCreate.
                        mediaPlayer.reset();
                        // The raw resource is read through its descriptor with an offset and a
                        // length. Both are needed because the resource sits inside the package
                        // file.
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        afd.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }


                // A stored in-app token means a session already exists. For Facebook or VK logins
                // the friend list is fetched again as a returning user; any other login type
                // continues directly.
                if (UserManager.getInstance().getInAppToken() != null) {
                    if (UserManager.getInstance().getLoginType().intValue() == Login.FACEBOOK
                            || UserManager.getInstance().getLoginType().intValue() == Login.VK) {
                        fetchFacebookFriends(new Handler(), false);
                    } else {
                        new AfterLoginPerformer().continueAfterLogin(FlavourBaseSplashActivity.this);
                    }
                } else {
                    moveToLogin();
                }
            }
        }));
    }

    public void moveToLogin() {
        final ImageButton fb = (ImageButton) findViewById(R.id.facebook_btn);
        final ImageButton email = (ImageButton) findViewById(R.id.email_btn);
        final TextView signInText = (TextView) findViewById(R.id.sign_in_text);
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.splash_baloon);

        // The three login controls are made visible and then fade in together from transparent to
        // opaque over 1200 ms.
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(1200);

        fb.setVisibility(View.VISIBLE);
        email.setVisibility(View.VISIBLE);
        signInText.setVisibility(View.VISIBLE);

        fb.startAnimation(alpha);
        email.startAnimation(alpha);
        signInText.startAnimation(alpha);
    }

    /**
     * Registers the friends callback on FacebookActivity, then starts it with command 2. The
     * callback posts its work to the given handler. isNewUser picks between finishing into
     * ConnectToDogActivity and continueAfterLogin.
     */
    protected void fetchFacebookFriends(final Handler handler, final boolean isNewUser) {
        Intent intent = new Intent(FlavourBaseSplashActivity.this, FacebookActivity.class);
        intent.putExtra("command_extra", 2);
        FacebookActivity.setFriendsAction(new TAction<List<User>>() {
            @Override
            public void execute(List<User> param) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isNewUser) {
                            // finish is called before ConnectToDogActivity starts, so the splash
                            // leaves the back stack.
                            finish();
                            ConnectToDogActivity.start(FlavourBaseSplashActivity.this);
                        } else {
                            new AfterLoginPerformer().continueAfterLogin(FlavourBaseSplashActivity.this);
                        }
                    }
                });

            }
        });

        RLog.d("testactivity", "4");
        startActivity(intent);
    }


    public void onLogin(View view) {

    }

    @Override
    protected void onStop() {
        FlurryManager.endSession(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        // Flurry logging is switched off and the session starts before super.onStart. onStop ends
        // the session before super.onStop.
        FlurryAgent.setLogEnabled(false);
        FlurryManager.startSession(this);
        super.onStart();
    }
}
