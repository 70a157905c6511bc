/*
 * Runs the splash screen: it animates a balloon and two drifting clouds, then either resumes a
 * saved session or fades in the login buttons. Facebook login and the friends fetch both go
 * through FacebookActivity, with a static callback set on it just before each launch. Success
 * leads to continueAfterLogin, which loads the profile, fires many background fetches and opens
 * MainActivity. Callbacks reach the UI through Handlers created on the main thread, and the bark
 * MediaPlayer made in onCreate is reused when the balloon animation ends.
 */
package com.dortarex.flavor_base.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.gcm.GCMController;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.common.utils.RLog;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.AppseeManager;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Breed;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.models.Invitation;
import com.dortarex.fw.models.Notification;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.breed.BreedGetAll;
import com.dortarex.fw.serverapi.dog.DogDogWalkersGetAll;
import com.dortarex.fw.serverapi.dog.DogDogWalksGetAll;
import com.dortarex.fw.serverapi.dog.DogDogWalksGetCurrent;
import com.dortarex.fw.serverapi.dog.DogFollowingFollowersGet;
import com.dortarex.fw.serverapi.dog.DogGet;
import com.dortarex.fw.serverapi.dog.DogInvitationGetAll;
import com.dortarex.fw.serverapi.emergency.EmergncyCallsGetAll;
import com.dortarex.fw.serverapi.gallery.DogGalleryPicturesGetAll;
import com.dortarex.fw.serverapi.gallery.FeedGet;
import com.dortarex.fw.serverapi.login.Login;
import com.dortarex.fw.serverapi.user.UserGet;
import com.dortarex.fw.serverapi.user.UserGetWalkableDogs;
import com.dortarex.fw.serverapi.user.UserNotificationsGetAll;
import com.dortarex.fw.serverapi.user.UserParkGetFavorites;
import com.dortarex.fw.serverapi.user.UserUpdateSpecific;
import com.dortarex.fw.service.DogWalkService;
import com.dortarex.ui.activities.FacebookActivity;
import com.dortarex.ui.activities.MainActivity;
import com.dortarex.ui.activities.abs.WoofActivity;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpDefault;
import com.dortarex.ui.dialog.inflatable.PopUpError;
import com.dortarex.ui.views.WoofDialogPB;

import java.io.IOException;
import java.util.List;

/**
 * Abstract, so a concrete subclass is what gets launched; startBaloonAnim and continueAfterLogin
 * are protected and can be overridden there.
 */
public abstract class FlavourBaseSplashActivityOld extends WoofActivity {
    /**
     * Created in onCreate with the bark sound, then reset and loaded again from the raw resource
     * each time the balloon animation ends and system sound is on.
     */
    protected MediaPlayer mediaPlayer;

    /**
     * Sends the current user's first and last name together with the device token held by
     * UserManager, passing null for the two middle fields. The success callback is empty and
     * failures go to StandartErrorAction. It returns early when there is no current user, because
     * both names are read from that user.
     */
    private void updateDeviceToken() {
        if (UserManager.getInstance().getCurrentUser() == null) {
            return;
        }

        if (this == null) {
            return;
        }

        UserUpdateSpecific userUpdate = new UserUpdateSpecific(this);
        userUpdate.updateUser(UserManager.getInstance().getCurrentUser().getFirstName(), UserManager.getInstance().getCurrentUser().getLastName(),
                null, null, UserManager.getInstance().getDeviceToken(), new TAction<User>() {

                    @Override
                    public void execute(User param) {

                    }
                },
                new StandartErrorAction());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base activity's onCreate must run before the layout is set and views are looked up.
        super.onCreate(savedInstanceState);

        // Crash reporting and the timed view event start before any layout or animation work, so
        // failures later in onCreate happen after reporting is running.
        Crashlytics.start(this);
        FlurryManager.sendTimedViewEvent(this);

        // Must come before every findViewById call here and in the animation methods, which all
        // read views from this layout.
        setContentView(R.layout.activity_splash2);
        AppseeManager.init();
        Intent intent = getIntent();
        // MediaPlayer.create returns an already prepared player; the balloon listener still calls
        // reset and setDataSource before it plays.
        mediaPlayer = MediaPlayer.create(this, R.raw.dog_bark);
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.splash_baloon);
        final ImageButton fb = (ImageButton) findViewById(R.id.facebook_btn);
        ImageButton email = (ImageButton) findViewById(R.id.email_btn);

        // The balloon runs first; its end decides between the saved session path and showing the
        // login buttons. The clouds start right after and loop on their own.
        startBaloonAnim();
        startCloudAnim();
        // Registration runs in the background so onCreate returns without waiting for it.
        GCMController.registerInBackground(this);

        // Facebook flow: show a progress dialog and a welcome dialog. OK sets the login callback
        // and launches FacebookActivity; Cancel only dismisses the progress dialog.
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FlurryManager.sendActionEvent("Login With Facebook");

                // Shown at once and dismissed on every way out: Cancel, either login success
                // callback, or login failure.
                final WoofDialogPB pb = WoofDialogPB.show(FlavourBaseSplashActivityOld.this);

                // Made inside onClick, which runs on the main thread, so anything posted to it
                // from the login callbacks runs on the main thread.
                final Handler handler = new Handler();
                AlertDialog.Builder builder = new AlertDialog.Builder(FlavourBaseSplashActivityOld.this);
                builder.setTitle(FlavourBaseSplashActivityOld.this.getString(R.string.splash_activity_welcome_header_txt));
                builder.setMessage(FlavourBaseSplashActivityOld.this.getString(R.string.splash_activity_welcome_msg_txt));
                builder.setPositiveButton(FlavourBaseSplashActivityOld.this.getString(R.string.splash_activity_welcome_ok_btn_txt), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(FlavourBaseSplashActivityOld.this, FacebookActivity.class);
                        // Command 1 asks FacebookActivity for a login; fetchFacebookFriends sends
                        // command 2 for the friends list.
                        intent.putExtra("command_extra", 1);
                        // The static callback is set before the activity starts, so it is already
                        // in place when FacebookActivity reports the Facebook user.
                        FacebookActivity.setLoginAction(new TAction<FacebookActivity.FacebookUser>() {

                            @Override
                            public void execute(FacebookActivity.FacebookUser user) {

                                Login login = new Login(FlavourBaseSplashActivityOld.this);
                                // loginToFacebook gets three callbacks. The two User callbacks
                                // behave the same: dismiss the progress dialog and go on to the
                                // friends fetch. The String callback only shows an error.
                                login.loginToFacebook(user.getFacebookId(), user.getFacebookToken(), user.getFirstName(), user.getLastName(), UserManager.getInstance().getDeviceToken(),
                                        new TAction<User>() {

                                            @Override
                                            public void execute(User param) {

                                                // Posted so the dismissal runs on the main thread
                                                // whatever thread the login result arrives on.
                                                handler.post(new Runnable() {

                                                    @Override
                                                    public void run() {

                                                        if (pb != null) {
                                                            pb.dismiss();
                                                        }
                                                    }
                                                });
                                                // Starts FacebookActivity again with command 2; its
                                                // callback then leads into continueAfterLogin.
                                                fetchFacebookFriends(handler);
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
                                                // Same path as the other success callback: the
                                                // friends fetch, then continueAfterLogin.
                                                fetchFacebookFriends(handler);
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
                                                        // The progress dialog is dismissed before the error
                                                        // popup appears. The login buttons stay visible, so
                                                        // the user can tap Facebook again.
                                                        DialogGenerator.generate(FlavourBaseSplashActivityOld.this, new PopUpError("there was a problem with facebook sign-in - please try again later."));
                                                    }
                                                });
                                            }
                                        });

                            }
                        });
                        RLog.d("testactivity", "1");
                        // Posted rather than called directly, so the launch is queued behind the
                        // dialog click that is being handled now.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(intent);
                            }
                        });
                    }
                });
                // Cancel registers no login callback and starts nothing; the user stays on the
                // splash screen with the buttons shown.
                builder.setNegativeButton(FlavourBaseSplashActivityOld.this.getString(R.string.splash_activity_welcome_cancel_btn_txt), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (pb != null) {
                            pb.dismiss();
                        }
                    }
                });
                builder.show();

            }
        });

        // Email login is not wired to any request; tapping it only logs the event and shows a
        // "coming soon" popup.
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.sendActionEvent("Login With Email");

                DialogGenerator.generate(FlavourBaseSplashActivityOld.this, new PopUpDefault("sign in", "coming soon!", null));
            }
        });

        // Runs on every splash launch, whatever the login state; nothing here reads the result.
        EmergncyCallsGetAll emergncyCallsGetAll = new EmergncyCallsGetAll(this);
        emergncyCallsGetAll.get();

    }


    /**
     * Moves two clouds horizontally in opposite directions in an endless loop. Cloud A's first
     * pass goes from its place to 1.2 parent widths right. Each later pass starts 0.3 widths off
     * the left side and ends at 1.2, so it covers 1.5 widths in the same 20000 ms and moves
     * faster. Cloud B mirrors this leftward over 20100 ms, and the 100 ms difference lets the two
     * loops slowly drift out of step.
     */
    private void startCloudAnim() {

        final ImageView cloudA = (ImageView) findViewById(R.id.splash_cloud_a);
        final ImageView cloudB = (ImageView) findViewById(R.id.splash_cloud_b);

        // Y values are ABSOLUTE 0 to 0, so every pass moves the cloud only along X.
        TranslateAnimation translateAnimationA = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1.2f,
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f
        );

        final TranslateAnimation repTranslateAnimationA = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, -0.3f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1.2f,
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f
        );

        TranslateAnimation translateAnimationB = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, -1.2f,
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f
        );

        final TranslateAnimation repTranslateAnimationB = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0.3f,
                TranslateAnimation.RELATIVE_TO_PARENT, -1.2f,
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f
        );

        // A linear interpolator keeps the drift at a constant speed, so there is no visible
        // slow-down where one pass ends and the next begins.
        repTranslateAnimationA.setDuration(20000);
        repTranslateAnimationA.setInterpolator(new LinearInterpolator());

        repTranslateAnimationB.setDuration(20100);
        repTranslateAnimationB.setInterpolator(new LinearInterpolator());

        translateAnimationA.setDuration(20000);
        translateAnimationA.setInterpolator(new LinearInterpolator());

        translateAnimationB.setDuration(20100);
        translateAnimationB.setInterpolator(new LinearInterpolator());

        // One listener per cloud is attached to both that cloud's first pass and its repeat pass.
        // Whichever ends, it starts the repeat pass again, so after the first pass the cloud loops
        // on the repeat animation.
        Animation.AnimationListener cloudAAnimationListenerA = new AnimationEndPerformer(new Action() {

            @Override
            public void execute() {
                cloudA.startAnimation(repTranslateAnimationA);

            }
        });

        Animation.AnimationListener cloudAAnimationListenerB = new AnimationEndPerformer(new Action() {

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
     * The Facebook button is hidden first, so the login buttons only appear once moveToLogin runs.
     * Scale from 0 to 1 and rotation from -45 to 0 degrees both pivot at the balloon's bottom
     * centre (0.5, 1.0 of its own size), so it grows and swings upright from its base. The set's
     * 400 ms duration is applied to both children, and with the 200 ms start offset the animation
     * ends about 600 ms after it starts.
     */
    protected void startBaloonAnim() {

        final RelativeLayout baloon = (RelativeLayout) findViewById(R.id.splash_baloon);

        ImageButton facebookLogin = (ImageButton) findViewById(R.id.facebook_btn);
        facebookLogin.setVisibility(View.GONE);

        // Passing true makes both child animations share the set's interpolator.
        final AnimationSet animationSet = new AnimationSet(true);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 1.0f);

        animationSet.setDuration(400);


        RotateAnimation rotateAnimation = new RotateAnimation(-45f, 0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 1.0f);


        animationSet.setStartOffset(200);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(rotateAnimation);

        baloon.startAnimation(animationSet);

        // The end of the balloon animation is the single branch point between resuming a session
        // and offering login.
        animationSet.setAnimationListener(new AnimationEndPerformer(new Action() {

            @Override
            public void execute() {

                // The bark plays only when system sound is on. The raw resource is opened as a
                // file descriptor with a start offset and length, because the resource sits inside
                // the package file and not in a file of its own. On IOException the stack trace is
                // printed and the session check below still runs.
                if (UserManager.getInstance().getSystemSound()) {
                    AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.dog_bark);
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        afd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // A stored in-app token skips the login buttons and goes straight to the friends
                // fetch and continueAfterLogin. With no token, the buttons are faded in.
                if (UserManager.getInstance().getInAppToken() != null) {
                    fetchFacebookFriends(new Handler());

                } else {
                    moveToLogin();

                }


            }
        }));
    }

    /**
     * Also called when loading the profile fails, so the user gets the login buttons again after
     * the error popup.
     */
    public void moveToLogin() {

        ImageButton fb = (ImageButton) findViewById(R.id.facebook_btn);
        ImageButton email = (ImageButton) findViewById(R.id.email_btn);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.splash_baloon);

        // One AlphaAnimation instance drives both buttons, so they fade in together over 1200 ms.
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(1200);

        fb.setVisibility(View.VISIBLE);
        email.setVisibility(View.VISIBLE);

        fb.startAnimation(fadeInAnimation);
        email.startAnimation(fadeInAnimation);
    }

    /**
     * Breeds are fetched alongside the profile. Everything else waits for the profile to succeed:
     * user data, device token update, notifications, and dog data only when UserManager has a
     * current dog. MainActivity then starts without waiting for those requests, and the splash
     * finishes.
     */
    protected void continueAfterLogin() {
        final Handler handler = new Handler();
        fetchBreeds();
        fetchProfile(new Action() {

            @Override
            public void execute() {

                fetchUserRelevantData(handler);
                updateDeviceToken();

                fetchNotifications();

                if (UserManager.getInstance().getCurrentDog() != null) {
                    fetchDogRelevantData();
                }
                Intent intent = getIntent();
                // A pending action is forwarded to MainActivity, with -1 as the action default and
                // 0 as the object id default. For example, a splash launched with action 3 and
                // object id 42 passes those same two values on.
                if (intent.hasExtra(MainActivity.ACTION_EXTRA)) {
                    int actionExtra = intent.getIntExtra(MainActivity.ACTION_EXTRA, -1);
                    int objectIdInt = intent.getIntExtra(MainActivity.OBJECT_ID_EXTRA, 0);


                    Intent redIntent = new Intent(FlavourBaseSplashActivityOld.this, MainActivity.class);
                    redIntent.putExtra(MainActivity.ACTION_EXTRA, actionExtra);
                    redIntent.putExtra(MainActivity.OBJECT_ID_EXTRA, objectIdInt);
                    startActivity(redIntent);
                } else {
                    RLog.d("testactivity", "3");
                    startActivity(new Intent(FlavourBaseSplashActivityOld.this, MainActivity.class));

                }
                // Finishing removes the splash from the back stack, so Back in MainActivity does
                // not return here.
                finish();
            }
        });
    }

    /**
     * Reached after a login success or, through startBaloonAnim, with a saved token. The friends
     * list passed to the callback is not read; its arrival only triggers continueAfterLogin on the
     * given handler's thread.
     */
    private void fetchFacebookFriends(final Handler handler) {
        Intent intent = new Intent(this, FacebookActivity.class);
        intent.putExtra("command_extra", 2);

        FacebookActivity.setFriendsAction(new TAction<List<User>>() {

            @Override
            public void execute(List<User> param) {

                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        continueAfterLogin();
                    }
                });
            }
        });
        // The callback is registered before this launch, so FacebookActivity can call it as soon
        // as it has the list.
        RLog.d("testactivity", "4");
        startActivity(intent);

    }

    /**
     * Skipped when there is no current user, since the request needs that user's id; the returned
     * list is not read here.
     */
    private void fetchNotifications() {
        if (UserManager.getInstance().getCurrentUser() != null) {

            UserNotificationsGetAll userNotifications = new UserNotificationsGetAll(this);
            userNotifications.getAll(UserManager.getInstance().getCurrentUser().getId(), new TAction<List<Notification>>() {
                @Override
                public void execute(List<Notification> param) {

                }
            }, new StandartErrorAction());
        }

    }

    /**
     * The returned breed list is not read here; errors go to StandartErrorAction.
     */
    private void fetchBreeds() {
        BreedGetAll breedGetAll = new BreedGetAll(this);
        breedGetAll.get(new TAction<List<Breed>>() {

            @Override
            public void execute(List<Breed> breeds) {
            }
        }, new StandartErrorAction());
    }

    /**
     * afterAction runs only when getMe succeeds; on failure an error is shown and the login
     * buttons are offered again.
     */
    private void fetchProfile(final Action afterAction) {
        // Created on the calling thread, which here is the main thread, so the failure branch can
        // show UI through it.
        final Handler handler = new Handler();
        UserGet userGet = new UserGet(this);
        userGet.getMe(new TAction<User>() {

            @Override
            public void execute(User user) {
                if (afterAction != null) {
                    afterAction.execute();
                }
            }
        }, new TAction<String>() {

            @Override
            public void execute(String param) {
                // Posted so the error popup and the button fade-in run on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogGenerator.generate(FlavourBaseSplashActivityOld.this, new PopUpError("there was a problem loading your profile - please try again later."));
                        moveToLogin();
                    }
                });
            }
        });
    }

    private void fetchUserRelevantData(final Handler handler) {
        //getting the dogs the user may walk; resumes the walk service for walks the user is on

        UserGetWalkableDogs userGetWalkableDogs = new UserGetWalkableDogs(this);
        // Each walkable dog gets its own current walk request. Example: with dogs A and B, if B's
        // current walk has a walking user whose id equals the current user's id, DogWalkService
        // starts only for B. A null list, a null walk or a walk with no walking user starts
        // nothing.
        userGetWalkableDogs.get(UserManager.getInstance().getCurrentUser(), new TAction<List<Dog>>() {
            @Override
            public void execute(List<Dog> param) {
                if (param != null) {
                    for (final Dog d : param) {
                        DogDogWalksGetCurrent dogDogWalksGetCurrent = new DogDogWalksGetCurrent(FlavourBaseSplashActivityOld.this);
                        dogDogWalksGetCurrent.get(d, new TAction<DogWalk>() {
                            @Override
                            public void execute(DogWalk param) {
                                if (param != null) {
                                    if (param.getWalkingUser() != null) {
                                        if (param.getWalkingUser().getId() == UserManager.getInstance().getCurrentUser().getId()) {
                                            DogWalkService.startService(WoofApplication.getContext(), handler, d, false, null, null);
                                        }

                                    }
                                }
                            }
                        }, new Action() {
                            @Override
                            public void execute() {

                            }
                        }, new StandartErrorAction());


                    }
                }
            }
        }, new StandartErrorAction());

        //getting user's favorite parks
        UserParkGetFavorites userParkFavorites = new UserParkGetFavorites(this);
        // The favourite parks are requested, but the result is not read here.
        userParkFavorites.getAll(UserManager.getInstance().getCurrentUser(), new TAction<List<Park>>() {

            @Override
            public void execute(List<Park> parks) {
            }
        }, new StandartErrorAction());
    }

    /**
     * The caller checks for a current dog first, and this method needs one because it reads the
     * dog's id below. All requests are sent at once with no order among them.
     */
    private void fetchDogRelevantData() {
        //getting the current dog's walks
        DogDogWalksGetAll dWalksGet = new DogDogWalksGetAll(this);
        dWalksGet.get(UserManager.getInstance().getCurrentDog(), new TAction<List<DogWalk>>() {

            @Override
            public void execute(List<DogWalk> param) {
            }
        }, new StandartErrorAction());

        //getting dogWalkers
        DogDogWalkersGetAll dogDogWalkersGetAll = new DogDogWalkersGetAll(this);
        dogDogWalkersGetAll.get(new TAction<List<User>>() {

            @Override
            public void execute(List<User> param) {
            }
        }, new StandartErrorAction());

        DogGet dogGet = new DogGet(this);
        // The current dog in UserManager is replaced with the copy from the server; requests sent
        // before this line already hold the earlier object.
        dogGet.get(UserManager.getInstance().getCurrentDog().getId(), new TAction<Dog>() {

            @Override
            public void execute(Dog param) {
                UserManager.getInstance().setCurrentDog(param);
            }
        }, new StandartErrorAction());

        //getting your current dog's pictures
        DogGalleryPicturesGetAll dogGalleryPicturesGetAll = new DogGalleryPicturesGetAll(this);
        dogGalleryPicturesGetAll.get(UserManager.getInstance().getCurrentDog(), new TAction<List<GalleryImage>>() {

            @Override
            public void execute(List<GalleryImage> galleryImages) {

            }
        }, new StandartErrorAction());

        //getting your feed friend pictures
        FeedGet feedGet = new FeedGet(this);
        // Two feed requests for the same dog differ only in the boolean passed to getFirst: false
        // here, true in the next request.
        feedGet.getFirst(UserManager.getInstance().getCurrentDog(), false, new TAction<List<GalleryImage>>() {

            @Override
            public void execute(List<GalleryImage> galleryImages) {
                RLog.d("test", "test");

            }
        }, new StandartErrorAction());

        FeedGet feedGetMine = new FeedGet(this);
        feedGetMine.getFirst(UserManager.getInstance().getCurrentDog(), true, new TAction<List<GalleryImage>>() {

            @Override
            public void execute(List<GalleryImage> galleryImages) {
                RLog.d("test", "test");
            }
        }, new StandartErrorAction());


        //getting your invitations
        DogInvitationGetAll dogInvitationGetAll = new DogInvitationGetAll(this);
        dogInvitationGetAll.getAll(UserManager.getInstance().getCurrentDog(), new TAction<List<Invitation>>() {

            @Override
            public void execute(List<Invitation> invitations) {
            }
        }, new StandartErrorAction());


        DogFollowingFollowersGet dogFollowingFollowersGet = new DogFollowingFollowersGet(this);
        // Followings and followers use separate request objects and separate calls.
        dogFollowingFollowersGet.getFollowings(UserManager.getInstance().getCurrentDog(), new TAction<List<Dog>>() {

            @Override
            public void execute(List<Dog> following) {
            }
        }, new StandartErrorAction());


        DogFollowingFollowersGet dogFollowingFollowersGetB = new DogFollowingFollowersGet(this);
        dogFollowingFollowersGetB.getFollowers(UserManager.getInstance().getCurrentDog(), new TAction<List<Dog>>() {

            @Override
            public void execute(List<Dog> followers) {
            }
        }, new StandartErrorAction());

    }

    /**
     * Has the public void(View) shape that a layout onClick attribute requires; its body is empty.
     */
    public void onLogin(View view) {


    }

    @Override
    protected void onStop() {
        // The analytics session ends before the base class's onStop runs.
        FlurryManager.endSession(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        // Flurry logging is turned off and the session started before the base class's onStart
        // runs, matching the order used in onStop.
        FlurryAgent.setLogEnabled(false);
        FlurryManager.startSession(this);

        super.onStart();
    }
}
