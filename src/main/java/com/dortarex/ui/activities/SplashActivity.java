/*
 * Runs the splash screen: a balloon scales in, an optional bark plays, and then the app either
 * goes on with a stored in-app token or fades in the sign-in buttons. VK sign-in runs from a
 * welcome dialog to VK authorization, then a users.get request, then Login.loginToVK, and finally
 * continueAfterLogin. Facebook sign-in starts FacebookActivity and registers an action that passes
 * the returned user to Login.loginToFacebook. Each click handler creates a Handler on the UI
 * thread, which brings server callbacks back to the main thread to dismiss the shared progress
 * dialog. The VK token is saved in shared preferences under sTokenKey, and getVkFriends reads it
 * back to refresh the friend list held by UserManager.
 */
package com.dortarex.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.dialogs.VKCaptchaDialog;
import com.vk.sdk.util.VKUtil;
import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.common.utils.AfterLoginPerformer;
import com.dortarex.common.utils.RLog;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.flavor_base.ui.activities.FlavourBaseSplashActivity;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.City;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.city.CityGetAll;
import com.dortarex.fw.serverapi.login.Login;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpError;
import com.dortarex.ui.views.WoofDialogPB;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends FlavourBaseSplashActivity
{
    /**
     * Created once in onCreate and reused for every bark; the balloon callback resets it before
     * loading the sound again, so repeated plays do not need a new player.
     */
    protected MediaPlayer mediaPlayer;

    /**
     * Shared-preferences key under which VK tokens are saved after sign-in and read back by
     * getVkFriends; both places must use the same key.
     */
    private static String sTokenKey = "VK_ACCESS_TOKEN";
    /**
     * VK permission scope requested on authorization; friends.get in getVkFriendsList depends on
     * it.
     */
    private static String[] sMyScope = new String[]{"friends"};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Loaded here, but the balloon callback reloads the same raw resource after reset(), so
        // this initial data source is replaced before the sound plays.
        mediaPlayer = MediaPlayer.create(SplashActivity.this, R.raw.dog_bark);
        // Starts hidden; moveToLogin makes it visible again and fades it in together with the
        // other sign-in buttons.
        findViewById(R.id.facebook_btn).setVisibility(View.GONE);
        ImageButton vk = (ImageButton) findViewById(R.id.vk_btn);
        ImageButton buttonBlueberry = (ImageButton) findViewById(R.id.email_btn);

        // Logs the signing certificate fingerprint and package name, the values the VK app
        // settings must list for authorization to succeed.
        String[] fingerprints = VKUtil.getCertificateFingerprint(this, this.getPackageName());
        Log.d("fingerprint", fingerprints[0]);
        Log.d("fingerprint", getPackageName());

        vk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shown before the welcome dialog and passed down the whole VK chain; every end
                // path (cancel, access denied, login result, request error) dismisses it.
                final WoofDialogPB pb = WoofDialogPB.show(SplashActivity.this);
                // Created on the UI thread, so anything posted to it from network callbacks runs
                // on the main thread, where dialogs and views can be touched.
                final Handler handler = new Handler();
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setTitle(SplashActivity.this.getString(R.string.splash_activity_welcome_header_txt));
                builder.setMessage(SplashActivity.this.getString(R.string.splash_activity_welcome_msg_txt));
                builder.setPositiveButton(SplashActivity.this.getString(R.string.splash_activity_welcome_ok_btn_txt),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Initializes the SDK only after the user accepts; the listener's
                                // token callbacks are where sign-in continues.
                                VKSdk.initialize(new VKSdkListener()
                                {
                                    @Override
                                    public void onCaptchaError(VKError captchaError)
                                    {
                                        new VKCaptchaDialog(captchaError).show();
                                    }

                                    @Override
                                    public void onTokenExpired(VKAccessToken expiredToken)
                                    {
                                        // When a token expires, authorization with the same scope
                                        // is requested again, and the result comes back through
                                        // this listener's token callbacks.
                                        VKSdk.authorize(sMyScope);
                                    }

                                    @Override
                                    public void onAccessDenied(VKError authorizationError)
                                    {
                                        // Access denied ends the flow: the spinner is dismissed
                                        // and VK's error message is shown in a plain alert.
                                        if (pb != null)
                                            pb.dismiss();
                                        new AlertDialog.Builder(SplashActivity.this)
                                                .setMessage(authorizationError.errorMessage)
                                                .show();
                                    }

                                    @Override
                                    public void onReceiveNewToken(VKAccessToken newToken)
                                    {
                                        // A new or accepted token is saved first, so that
                                        // getVkFriends can later restore it from preferences, and
                                        // then the profile fetch goes on with it.
                                        newToken.saveTokenToSharedPreferences(SplashActivity.this, sTokenKey);
                                        countinueWithVKSignIn(handler, pb, newToken);
                                    }

                                    @Override
                                    public void onAcceptUserToken(VKAccessToken token)
                                    {
                                        token.saveTokenToSharedPreferences(SplashActivity.this, sTokenKey);
                                        countinueWithVKSignIn(handler, pb, token);
                                    }


                                }, "YOUR_VK_APP_ID");
                                // Starts authorization with the friends scope; the two boolean
                                // flags are passed to the SDK unchanged.
                                VKSdk.authorize(sMyScope, true, false);
                            }
                        });
                builder.setNegativeButton(SplashActivity.this.getString(R.string.splash_activity_welcome_cancel_btn_txt),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Declining the welcome dialog only closes the spinner and makes
                                // no VK call.
                                if (pb != null)
                                    pb.dismiss();
                            }
                        });
                builder.show();
            }
        });

        ImageButton fb = (ImageButton) findViewById(R.id.facebook_btn);
        fb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The Facebook path records an analytics event, then uses the same
                // spinner-and-handler pattern as the VK path.
                FlurryManager.sendActionEvent("Login With Facebook");
                final WoofDialogPB pb = WoofDialogPB.show(SplashActivity.this);
                final Handler handler = new Handler();
                Intent intent = new Intent(SplashActivity.this, FacebookActivity.class);
                intent.putExtra("command_extra", 1);
                // Sets a static action that FacebookActivity runs with the signed-in Facebook
                // user; it has to be registered before the activity is started below.
                FacebookActivity.setLoginAction(new TAction<FacebookActivity.FacebookUser>()
                {
                    @Override
                    public void execute(final FacebookActivity.FacebookUser param)
                    {
                        // Sends the Facebook id, token, names and device token to the server; the
                        // three actions that follow are two success variants and an error.
                        new Login(SplashActivity.this).loginToFacebook(
                                param.getFacebookId(), param.getFacebookToken(),
                                param.getFirstName(), param.getLastName(), UserManager.getInstance().getDeviceToken(), new TAction<User>()
                                {
                                    @Override
                                    public void execute(User p)
                                    {
                                        handler.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                if (pb != null)
                                                    pb.dismiss();
                                            }
                                        });
                                        // The two success actions differ only in the flag passed
                                        // to fetchFacebookFriends: true here, false in the second
                                        // action.
                                        fetchFacebookFriends(handler, true);
                                    }
                                }, new TAction<User>()
                                {
                                    @Override
                                    public void execute(User p)
                                    {
                                        handler.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                if (pb != null)
                                                    pb.dismiss();
                                            }
                                        });
                                        fetchFacebookFriends(handler, false);
                                    }
                                }, new TAction<String>()
                                {
                                    @Override
                                    public void execute(String param)
                                    {
                                        // On failure the spinner is closed and a generic Facebook
                                        // error popup is shown on the main thread.
                                        handler.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                if (pb != null)
                                                    pb.dismiss();
                                                DialogGenerator.generate(SplashActivity.this, new PopUpError(
                                                        SplashActivity.this
                                                                .getString(R.string.facebook_error)));
                                            }
                                        });
                                    }
                                });
                    }
                });
                RLog.d("testactivity", "1");
                // The activity is started through the handler, so it opens on a later pass of the
                // main loop, after this click handler has returned.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startActivity(intent);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Forwards the lifecycle to the VK SDK's UI helper, which it uses for the dialogs and
        // activities it shows.
        VKUIHelper.onResume(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        VKUIHelper.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Passes every activity result to VKUIHelper so the VK authorization result can reach the
        // VKSdkListener callbacks.
        VKUIHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void countinueWithVKSignIn(final Handler handler, final WoofDialogPB pb,
                                       final VKAccessToken token)
    {
        // Asks VK for the current user together with the photo_max field; the response is read
        // both as raw JSON (for the photo) and as a parsed model (for id and names).
        VKApi.users().get(VKParameters.from("fields", "photo_max")).executeWithListener(new VKRequest.VKRequestListener()
        {
            @Override
            public void onComplete(VKResponse response)
            {
                // Defaults to an empty string, so a missing photo field does not stop the server
                // login.
                String picturePhotoMax = "";
                try
                {
                     // Reads response[0].photo_max from the raw JSON; a JSONException is only
                     // printed, and the empty default is kept.
                     picturePhotoMax = ((JSONObject) (new JSONObject(
                            response.json.toString().toString()).getJSONArray("response")).get(0)).getString("photo_max");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // Takes the first user from the parsed list, which for users.get without ids is
                // the signed-in user.
                final VKApiUser user = ((VKList<VKApiUser>) response.parsedModel).get(0);
                // Logs in to the server with the VK id as a string, the VK access token, the
                // names, the device token and the photo URL; both success actions below lead to
                // the same next steps.
                new Login(SplashActivity.this).loginToVK(String.valueOf(user.id), token.accessToken, user.first_name, user.last_name, UserManager.getInstance().getDeviceToken(), picturePhotoMax, new TAction<User>()
                {
                    @Override
                    public void execute(User p)
                    {
                        // Runs on the main thread: it dismisses the spinner, starts a friend-list
                        // refresh and moves on to the post-login flow.
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (pb != null)
                                    pb.dismiss();
                                getVkFriends();
                                continueAfterLogin();
                            }
                        });

                    }
                }, new TAction<User>()
                {
                    @Override
                    public void execute(User p)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (pb != null)
                                    pb.dismiss();
                                getVkFriends();
                                continueAfterLogin();
                            }
                        });
                    }
                }, new TAction<String>()
                {
                    @Override
                    public void execute(final String param)
                    {
                        // The server error text is only logged; the user sees the generic
                        // connect_error popup.
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (pb != null)
                                    pb.dismiss();
                                Log.d("SS", param);
                                DialogGenerator.generate(SplashActivity.this, new PopUpError(SplashActivity.this.getString(R.string.connect_error)));
                            }
                        });
                    }
                });

            }

            @Override
            public void onError(VKError error)
            {
                // A failed users.get request ends the flow the same way as a server login error.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (pb != null)
                            pb.dismiss();
                        DialogGenerator.generate(SplashActivity.this, new PopUpError(SplashActivity.this.getString(R.string.connect_error)));
                    }
                });
            }
        });
    }

    /**
     * Runs the balloon's entry animation, then picks between an existing session and the sign-in
     * screen.
     */
    @Override
    protected void startBaloonAnim()
    {
        RelativeLayout baloon = (RelativeLayout) findViewById(R.id.splash_baloon);
        View facebookButton = findViewById(R.id.facebook_btn);
        facebookButton.setVisibility(View.GONE);
        AnimationSet animSet = new AnimationSet(true);
        // Scales from 0 to full size around the balloon's bottom centre (0.5 width, 1.0 height),
        // so it seems to grow from its base.
        ScaleAnimation scaleAnim = new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1f);
        animSet.setDuration(400);
        // Turns from -45° to upright around the same bottom-centre pivot; the set's duration of
        // 400 ms and offset of 200 ms apply to both child animations.
        RotateAnimation rt = new RotateAnimation(-45f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 1.0f);
        animSet.setStartOffset(200);
        animSet.addAnimation(scaleAnim);
        animSet.addAnimation(rt);
        baloon.startAnimation(animSet);
        // Set right after startAnimation; because of the 200 ms start offset, the listener is in
        // place before the animation ends.
        animSet.setAnimationListener(new AnimationEndPerformer(new Action()
        {
            @Override
            public void execute()
            {
                // The bark plays only when the system-sound setting is on.
                if (UserManager.getInstance().getSystemSound())
                {
                    AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.dog_bark);
                    try
                    {
                        // reset() puts the player back in its idle state, so setDataSource can be
                        // called again on the player created in onCreate.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                                afd.getDeclaredLength());
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        // Closed after prepare, and never when an IOException is thrown before
                        // this point.
                        afd.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                // A stored in-app token means a previous login, so the sign-in screen is skipped.
                if (UserManager.getInstance().getInAppToken() != null)
                    continueAfterLogin();
                else
                    moveToLogin();
            }
        }));
    }

    @Override
    public void moveToLogin()
    {
        // Refreshes VK friends from any saved token before the user has signed in.
        getVkFriends();
        final ImageButton vk = (ImageButton) findViewById(R.id.vk_btn);
        final ImageButton buttonBlueberry = (ImageButton) findViewById(R.id.email_btn);
        final ImageButton fb = (ImageButton) findViewById(R.id.facebook_btn);
        final RelativeLayout baloon = (RelativeLayout) findViewById(R.id.splash_baloon);
        // One fade-in over 1200 ms is shared by all three buttons, so they appear in step.
        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setDuration(1200);
        vk.setVisibility(View.VISIBLE);
        buttonBlueberry.setVisibility(View.VISIBLE);
        fb.setVisibility(View.VISIBLE);

        AnimationSet animSet = new AnimationSet(true);
        // The reverse of startBaloonAnim: the balloon shrinks from 1 to 0 and tilts to -45° around
        // the same bottom-centre pivot.
        ScaleAnimation scaleAnim = new ScaleAnimation(1f, 0f, 1f, 0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1f);
        animSet.setDuration(400);
        RotateAnimation rt = new RotateAnimation(0f, -45f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 1.0f);
        animSet.setStartOffset(200);
        animSet.addAnimation(scaleAnim);
        animSet.addAnimation(rt);
        baloon.startAnimation(animSet);
        animSet.setAnimationListener(new AnimationEndPerformer(new Action()
        {
            @Override
            public void execute()
            {
                // Hiding the view at the end is needed; without it the balloon would jump back to
                // full size, since the animation does not keep its last frame.
                baloon.setVisibility(View.GONE);
            }
        }));
        vk.startAnimation(alphaAnim);
        buttonBlueberry.startAnimation(alphaAnim);
        fb.startAnimation(alphaAnim);
    }

    public void getVkFriends()
    {
        // Re-initializes the SDK with the token stored under sTokenKey; the friend list is fetched
        // only when the SDK reports a new or accepted token, and denied, captcha or expired
        // results do nothing.
        VKSdk.initialize(new VKSdkListener()
        {
            @Override
            public void onReceiveNewToken(VKAccessToken newToken)
            {
                // Uses the application context so that saving the token does not depend on this
                // activity.
                newToken.saveTokenToSharedPreferences(WoofApplication.getContext(), sTokenKey);
                getVkFriendsList();
            }

            @Override
            public void onAcceptUserToken(VKAccessToken token)
            {
                getVkFriendsList();
            }

            @Override
            public void onAccessDenied(VKError vkError)
            {
            }

            @Override
            public void onCaptchaError(VKError vkError)
            {
            }

            @Override
            public void onTokenExpired(VKAccessToken vkAccessToken)
            {
            }
        }, "YOUR_VK_APP_ID", VKAccessToken.tokenFromSharedPreferences(WoofApplication.getContext(), sTokenKey));
    }

    /**
     * Requests the user's VK friends with photos and replaces the friend list stored in
     * UserManager with the parsed result.
     */
    private void getVkFriendsList()
    {
        VKRequest get = new VKRequest("friends.get", VKParameters.from("fields", "photo_max"));
        get.executeWithListener(new VKRequest.VKRequestListener()
        {

            // Lives in this listener object, so each call to getVkFriendsList starts with an empty
            // list.
            public List<User> friends = new ArrayList<User>();

            @Override
            public void onComplete(VKResponse response)
            {
                // Each item in response.items becomes a User marked as a VK login; a JSON error
                // skips setVkFriends, so the previously stored list stays.
                if (response != null)
                {
                    try
                    {
                        JSONArray ja = response.json.getJSONObject("response").getJSONArray("items");
                        for (int i = 0; i < ja.length(); i++)
                        {
                            User u = new User();
                            // The id is the current time in milliseconds, negated, so it is always
                            // negative; for example, a time of 1,700,000,000,000 gives
                            // -1,700,000,000,000.
                            u.setId(-(new Date().getTime()));
                            u.setFirstName(((JSONObject) ja.get(i)).getString("first_name"));
                            u.setLastName(((JSONObject) ja.get(i)).getString("last_name"));
                            u.setProfilePicUrl(((JSONObject) ja.get(i)).getString("photo_max"));
                            u.setVkId(((JSONObject) ja.get(i)).getString("id"));
                            // VK friends have no Facebook id, so it is set to an empty string.
                            u.setFacebookId("");
                            u.setLoginType(User.VK_LOGIN);
                            friends.add(u);
                        }
                        UserManager.getInstance().setVkFriends(friends);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VKError error)
            {
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts)
            {
            }

        });
    }

    /**
     * Runs after any successful login or stored session: it refreshes VK friends, requests the
     * city list, and then hands control to AfterLoginPerformer.
     */
    protected void continueAfterLogin()
    {
        getVkFriends();
        getCities();
        new AfterLoginPerformer().continueAfterLogin(this);
    }

    public void getCities()
    {

        // Requests all cities; this success action ignores the returned list, and failures go to
        // StandartErrorAction.
        new CityGetAll(this).get(new TAction<List<City>>()
        {
            @Override
            public void execute(List<City> param)
            {
            }
        }, new StandartErrorAction());

    }
}
