/*
 * Shows one dog in a centre circle and up to four people in corner circles, each joined to the dog
 * by a line that fixUI rotates to point at it once the layout has been measured. The users list is
 * the shared state: addUser appends a person and picks the slot from the list size, while
 * removeUser, reset and clear rebuild or empty that list after hideAll. setUIByDogForPreview and
 * setUIByDogForEdit collect owners, the current user and ownership requests, fetching them from
 * the server when missing, and then feed them to addUser on the UI thread. A person marked as an
 * ownership request gets a frame animation overlay, which hideAll later removes by its tag.
 */
package com.dortarex.ui.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.DpUtils;
import com.dortarex.common.utils.FacebookUtils;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.OwnershipRequest;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.dog.DogGet;
import com.dortarex.fw.serverapi.dog.DogOwnershipRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Slot order is fixed across every method: A is left-bottom, B right-bottom, C left-top and D
 * right-top, paired with line1 to line4 and textNameA to textNameD in that order.
 */
public class UserAndDogsView extends LinearLayout {

    /**
     * Marks the walk animation overlays. hideAll compares tags with ==, so it matches only because
     * startWalkAnimation sets this same Integer object.
     */
    private static final Integer INDICATION_ANIMATION_TAG = 15;

    /**
     * A copy of a User that also keeps the source user and an optional ownership request. addUser
     * treats any instance of this class as a pending owner and starts the walk animation for its
     * slot.
     */
    public static class OwnershipRequestUser extends User {
        OwnershipRequest ownershipRequest;

        public OwnershipRequestUser(User user) {
            this.baseUser = user;
            this.setId(user.getId());
            this.setFacebookId(user.getFacebookId());
            this.setVkId(user.getVkId());
            this.setFirstName(user.getFirstName());
            this.setLastName(user.getLastName());
            this.setEmail(user.getEmail());
            // The picture URL is rebuilt from the Facebook id through FacebookUtils instead of
            // copying the source user's URL, so loadUserPictureAndName shows that picture.
            this.setProfilePicUrl(FacebookUtils.getPicUrlById(user.getFacebookId()));
            this.setDogs(user.getDogs());
            this.setFavoriteParks(user.getFavoriteParks());
            this.setMapVisibility(user.getMapVisibility());
        }

        /**
         * Delegates to the copy constructor with the request's user, so getUser() must not return
         * null, or the copy fails on user.getId().
         */
        public OwnershipRequestUser(OwnershipRequest ownershipRequest) {
            this(ownershipRequest.getUser());
            this.ownershipRequest = ownershipRequest;
        }

        public OwnershipRequest getOwnershipRequest() {
            return ownershipRequest;
        }

        public void setOwnershipRequest(OwnershipRequest ownershipRequest) {
            this.ownershipRequest = ownershipRequest;
        }

        public User getBaseUser() {
            return baseUser;
        }

        public void setBaseUser(User baseUser) {
            this.baseUser = baseUser;
        }

        private User baseUser;
    }

    public UserAndDogsView(Context context) {
        super(context);
        init(context);
    }

    public UserAndDogsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Removes by object identity, so a different but equal User object stays. Everything is hidden
     * and re-added, so the remaining users move into lower slots. For example, with users [a, b,
     * c], removing b puts a in slot A and c in slot B. A walk animation restarts for every
     * OwnershipRequestUser that is re-added.
     */
    public void removeUser(User user) {
        hideAll();

        List<User> newUserList = new ArrayList<>();
        for (User u : users) {
            if (u != user)
                newUserList.add(u);
        }
        // The list must be emptied before re-adding, because addUser picks the slot from the list
        // size after each append.
        users = new ArrayList<>();

        for (User u : newUserList)
            addUser(u);
    }

    /**
     * Restores the circle flag on all four person circles, since loadUserPictureAndName turns it
     * off for a DummyUser. It leaves the users list, the dog circle and the "populated" tags as
     * they are.
     */
    public void hideAll() {
        ((CircularImageView) findViewById(R.id.profile_user_left_bottom)).setShouldPerformCircle(true);
        ((CircularImageView) findViewById(R.id.profile_user_right_bottom)).setShouldPerformCircle(true);
        ((CircularImageView) findViewById(R.id.profile_user_left_top)).setShouldPerformCircle(true);
        ((CircularImageView) findViewById(R.id.profile_user_right_top)).setShouldPerformCircle(true);

        // Only the person circles, lines and names are hidden. The dog circle stays as it is.
        View[] views = new View[]{
                (ImageView) findViewById(R.id.profile_user_left_bottom),
                (ImageView) findViewById(R.id.profile_user_right_bottom),
                (ImageView) findViewById(R.id.profile_user_left_top),
                (ImageView) findViewById(R.id.profile_user_right_top),
                (ImageView) findViewById(R.id.profile_line_1),
                (ImageView) findViewById(R.id.profile_line_2),
                (ImageView) findViewById(R.id.profile_line_3),
                (ImageView) findViewById(R.id.profile_line_4),
                (TextView) findViewById(R.id.profile_user_left_bottom_text),
                (TextView) findViewById(R.id.profile_user_right_bottom_text),
                (TextView) findViewById(R.id.profile_user_left_top_text),
                (TextView) findViewById(R.id.profile_user_right_top_text)
        };

        for (View view : views) {
            view.setVisibility(View.INVISIBLE);
        }

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.control_user_and_dogs_main);
        List<View> viewsToRemove = new ArrayList<>();
        // Matches are collected first and removed afterwards, because removing a child while
        // walking indices would shift the later children and skip some of them.
        for (int i = 0; i < mainLayout.getChildCount(); i++) {
            View child = mainLayout.getChildAt(i);
            if (child.getTag() != null && child.getTag() == INDICATION_ANIMATION_TAG) {
                viewsToRemove.add(child);
            }
        }
        for (View view : viewsToRemove) {
            mainLayout.removeView(view);
        }

    }

    /**
     * Replays the current users in the same order: everything is hidden, the list is emptied, and
     * each user gets its slot, fade-in and walk animation again.
     */
    public void reset() {
        hideAll();
        List<User> newUserList = new ArrayList<>();
        for (User u : users) {
            newUserList.add(u);
        }
        users = new ArrayList<>();

        for (User u : newUserList)
            addUser(u);
    }

    /**
     * Drops every user without re-adding any. The dog circle and its click listener are left
     * untouched.
     */
    public void clear() {
        hideAll();
        users = new ArrayList<>();
    }


    Context context;

    private Action onOoutsideClickAction = null;

    /**
     * Inflates the layout into this view and hides all twelve person views, so only the dog circle
     * shows until addUser is called. It then starts fixUI to place the lines. If no inflater is
     * returned, nothing is inflated and the findViewById calls below return null.
     */
    private void init(final Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null)
            inflater.inflate(R.layout.controll_user_and_dogs, this);

        final ImageView view = (ImageView) findViewById(R.id.dog_circle);

        final ImageView userCircleA = (ImageView) findViewById(R.id.profile_user_left_bottom);
        final ImageView userCircleB = (ImageView) findViewById(R.id.profile_user_right_bottom);
        final ImageView userCircleC = (ImageView) findViewById(R.id.profile_user_left_top);
        final ImageView userCircleD = (ImageView) findViewById(R.id.profile_user_right_top);

        final ImageView line1 = (ImageView) findViewById(R.id.profile_line_1);
        final ImageView line2 = (ImageView) findViewById(R.id.profile_line_2);
        final ImageView line3 = (ImageView) findViewById(R.id.profile_line_3);
        final ImageView line4 = (ImageView) findViewById(R.id.profile_line_4);

        final TextView textNameA = (TextView) findViewById(R.id.profile_user_left_bottom_text);
        final TextView textNameB = (TextView) findViewById(R.id.profile_user_right_bottom_text);
        final TextView textNameC = (TextView) findViewById(R.id.profile_user_left_top_text);
        final TextView textNameD = (TextView) findViewById(R.id.profile_user_right_top_text);

        userCircleA.setVisibility(View.INVISIBLE);
        userCircleB.setVisibility(View.INVISIBLE);
        userCircleC.setVisibility(View.INVISIBLE);
        userCircleD.setVisibility(View.INVISIBLE);

        line1.setVisibility(View.INVISIBLE);
        line2.setVisibility(View.INVISIBLE);
        line3.setVisibility(View.INVISIBLE);
        line4.setVisibility(View.INVISIBLE);

        textNameA.setVisibility(View.INVISIBLE);
        textNameB.setVisibility(View.INVISIBLE);
        textNameC.setVisibility(View.INVISIBLE);
        textNameD.setVisibility(View.INVISIBLE);

        fixUI();

    }

    /**
     * Views have no position or size until they are laid out, so a background thread busy-waits
     * until the height is above zero or 3000 ms have passed. It then posts the geometry work to
     * the handler. The work runs once, from init, so later layout changes are not followed.
     */
    private void fixUI() {
        final ImageView dogCircle = (ImageView) findViewById(R.id.dog_circle);

        final ImageView userCircleA = (ImageView) findViewById(R.id.profile_user_left_bottom);
        final ImageView userCircleB = (ImageView) findViewById(R.id.profile_user_right_bottom);
        final ImageView userCircleC = (ImageView) findViewById(R.id.profile_user_left_top);
        final ImageView userCircleD = (ImageView) findViewById(R.id.profile_user_right_top);

        final ImageView line1 = (ImageView) findViewById(R.id.profile_line_1);
        final ImageView line2 = (ImageView) findViewById(R.id.profile_line_2);
        final ImageView line3 = (ImageView) findViewById(R.id.profile_line_3);
        final ImageView line4 = (ImageView) findViewById(R.id.profile_line_4);

        final TextView textNameA = (TextView) findViewById(R.id.profile_user_left_bottom_text);
        final TextView textNameB = (TextView) findViewById(R.id.profile_user_right_bottom_text);
        final TextView textNameC = (TextView) findViewById(R.id.profile_user_left_top_text);
        final TextView textNameD = (TextView) findViewById(R.id.profile_user_right_top_text);


        // new Handler() binds to the looper of the thread that builds the view, which is where the
        // posted geometry work will run. now marks the start of the 3000 ms limit.
        final Handler handler = new Handler();
        final long now = new Date().getTime();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Wait until the view is measured, for at most 3 seconds
                while (getMeasuredHeight() <= 0 && new Date().getTime() - now < 3000) ;

                // Reading positions and setting rotation happen in the posted Runnable on the
                // handler's thread, not on the waiting thread. If the limit expired before
                // measuring, sizes can still be zero, and every centre falls on a view's top-left
                // corner.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each centre is the position plus half the size, and the width and height
                        // are halved with integer division first. For example, x = 100 and width =
                        // 81 give 100 + 40 = 140.
                        PointF dogCircleMiddle = new PointF(dogCircle.getX() + (dogCircle.getWidth() / 2), dogCircle.getY() + (dogCircle.getHeight() / 2));
                        PointF userCircleMiddleA = new PointF(userCircleA.getX() + (userCircleA.getWidth() / 2), userCircleA.getY() + (userCircleA.getHeight() / 2));
                        PointF userCircleMiddleB = new PointF(userCircleB.getX() + (userCircleB.getWidth() / 2), userCircleB.getY() + (userCircleB.getHeight() / 2));
                        PointF userCircleMiddleC = new PointF(userCircleC.getX() + (userCircleC.getWidth() / 2), userCircleC.getY() + (userCircleC.getHeight() / 2));
                        PointF userCircleMiddleD = new PointF(userCircleD.getX() + (userCircleD.getWidth() / 2), userCircleD.getY() + (userCircleD.getHeight() / 2));
                        // With the pivot at the left edge, halfway down, the rotation swings the
                        // line around its left end. That end is then moved to the user's centre,
                        // so the line points from the person toward the dog.
                        line1.setPivotX(0);
                        line1.setPivotY(line1.getHeight() / 2);
                        line1.setRotation(getAngle(userCircleMiddleA, dogCircleMiddle));
                        line1.setX(userCircleMiddleA.x);
                        line1.setY(userCircleMiddleA.y);

                        line2.setPivotX(0);
                        line2.setPivotY(line2.getHeight() / 2);
                        line2.setRotation(getAngle(userCircleMiddleB, dogCircleMiddle));
                        line2.setX(userCircleMiddleB.x);
                        line2.setY(userCircleMiddleB.y);


                        line3.setPivotX(0);
                        line3.setPivotY(line3.getHeight() / 2);
                        line3.setRotation(getAngle(userCircleMiddleC, dogCircleMiddle));
                        line3.setX(userCircleMiddleC.x);
                        line3.setY(userCircleMiddleC.y);

                        line4.setPivotX(0);
                        line4.setPivotY(line4.getHeight() / 2);
                        line4.setRotation(getAngle(userCircleMiddleD, dogCircleMiddle));
                        line4.setX(userCircleMiddleD.x);
                        line4.setY(userCircleMiddleD.y);

                        // Each name is centred horizontally on its circle's centre. Its vertical
                        // position stays as the layout set it.
                        textNameA.setX(userCircleMiddleA.x - textNameA.getWidth() / 2);
                        textNameB.setX(userCircleMiddleB.x - textNameB.getWidth() / 2);
                        textNameC.setX(userCircleMiddleC.x - textNameC.getWidth() / 2);
                        textNameD.setX(userCircleMiddleD.x - textNameD.getWidth() / 2);
                    }

                    // Gives the direction from source to target in degrees, normalised to the
                    // range 0 up to but not including 360. Screen y grows downward, so increasing
                    // angles turn clockwise, the same way setRotation turns. For example, source
                    // (0,0) and target (100,-100) give atan2(-100, 100) = -45, which becomes 315.
                    public float getAngle(PointF source, PointF target) {
                        float angle = (float) Math.toDegrees(Math.atan2(target.y - source.y, target.x - source.x));

                        if(angle < 0){
                            angle += 360;
                        }

                        return angle;
                    }

                });
            }
        }
        ).start();

    }


    /**
     * Gives all five circles one listener that runs the action on any click, whether or not the
     * circle is populated. It replaces earlier listeners, including those from setDog and
     * loadUserPictureAndName, so whichever setter runs last wins.
     */
    public void setOnOoutsideClickAction(final Action action) {
        ImageView dogCircle = (ImageView) findViewById(R.id.dog_circle);
        ImageView userCircleA = (ImageView) findViewById(R.id.profile_user_left_bottom);
        ImageView userCircleB = (ImageView) findViewById(R.id.profile_user_right_bottom);
        ImageView userCircleC = (ImageView) findViewById(R.id.profile_user_left_top);
        ImageView userCircleD = (ImageView) findViewById(R.id.profile_user_right_top);

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.execute();
                }
            }
        };

        dogCircle.setOnClickListener(onClickListener);
        userCircleA.setOnClickListener(onClickListener);
        userCircleB.setOnClickListener(onClickListener);
        userCircleC.setOnClickListener(onClickListener);
        userCircleD.setOnClickListener(onClickListener);
    }

    /**
     * Each circle passes its current drawable to the action only when its tag is "populated", and
     * first logs a Flurry event: "Dog Picture" for the dog and "Owner" for people. setDog (with a
     * non-null dog) and addUser set that tag, and hideAll does not clear it. A later setDog call
     * replaces the dog circle's listener set here.
     */
    public void setOnOoutsideClickAction(final TAction<Drawable> action) {
        final ImageView dogCircle = (ImageView) findViewById(R.id.dog_circle);
        final ImageView userCircleA = (ImageView) findViewById(R.id.profile_user_left_bottom);
        final ImageView userCircleB = (ImageView) findViewById(R.id.profile_user_right_bottom);
        final ImageView userCircleC = (ImageView) findViewById(R.id.profile_user_left_top);
        final ImageView userCircleD = (ImageView) findViewById(R.id.profile_user_right_top);

        dogCircle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dogCircle.getTag() != null) {
                    if (dogCircle.getTag().equals("populated")) {
                        if (action != null) {
                            FlurryManager.sendActionEvent("Dog Picture");
                            action.execute(dogCircle.getDrawable());
                        }
                    }
                }
            }
        });
        userCircleA.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userCircleA.getTag() != null) {
                    if (userCircleA.getTag().equals("populated")) {
                        if (action != null) {
                            FlurryManager.sendActionEvent("Owner");
                            action.execute(userCircleA.getDrawable());
                        }
                    }
                }
            }
        });
        userCircleB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userCircleB.getTag() != null) {
                    if (userCircleB.getTag().equals("populated")) {
                        if (action != null) {
                            FlurryManager.sendActionEvent("Owner");
                            action.execute(userCircleB.getDrawable());
                        }
                    }
                }
            }
        });
        userCircleC.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userCircleC.getTag() != null) {
                    if (userCircleC.getTag().equals("populated")) {
                        if (action != null) {
                            FlurryManager.sendActionEvent("Owner");
                            action.execute(userCircleC.getDrawable());
                        }
                    }
                }
            }
        });
        userCircleD.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userCircleD.getTag() != null) {
                    if (userCircleD.getTag().equals("populated")) {
                        if (action != null) {
                            FlurryManager.sendActionEvent("Owner");
                            action.execute(userCircleD.getDrawable());
                        }
                    }
                }

            }
        });
    }


    /**
     * Fades the dog circle in over 200 ms and shows the placeholder image. With a non-null dog, it
     * then asks ImageLoaderUtils for the dog's picture and tags the circle "populated". The click
     * listener reads onDogClickAction when clicked, so a callback assigned after this call, as
     * setUIByDogForEdit does, still gets used.
     */
    public void setDog(final Dog dog) {
        final CircularImageView dogCircle = (CircularImageView) findViewById(R.id.dog_circle);
        dogCircle.setShouldPerformCircle(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(200);
        dogCircle.startAnimation(alphaAnimation);
        dogCircle.setImageResource(R.drawable.create_ur_dog_pic);
        if (dog != null) {
            ImageLoaderUtils.loadPictureNormal(dog.getPictureUrl(), dogCircle, false);
            dogCircle.setTag("populated");
        }
        dogCircle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDogClickAction != null) {
                    onDogClickAction.execute(dog);
                }
            }
        });
    }

    /**
     * A placeholder entry that loadUserPictureAndName draws as an add-owner button with its
     * string. The id is the negated current time in milliseconds, so instances made in different
     * milliseconds get different ids. Being an inner class, it needs an enclosing UserAndDogsView
     * instance to be created.
     */
    public class DummyUser extends User {
        public DummyUser() {
            this.setId((-1L) * new Date().getTime());
        }
    }

    /**
     * Position in this list decides the slot: index 0 is A, 1 is B, 2 is C and 3 is D.
     */
    private List<User> users = new ArrayList<>();

    /**
     * Records the user and fills the slot matching the new list size. A fifth or later user is
     * kept in users but gets no slot. For an OwnershipRequestUser, the walk animation is given the
     * user's index, size - 1.
     */
    public void addUser(final User user) {

        final ImageView userCircleA = (ImageView) findViewById(R.id.profile_user_left_bottom);
        final ImageView userCircleB = (ImageView) findViewById(R.id.profile_user_right_bottom);
        final ImageView userCircleC = (ImageView) findViewById(R.id.profile_user_left_top);
        final ImageView userCircleD = (ImageView) findViewById(R.id.profile_user_right_top);

        final ImageView line1 = (ImageView) findViewById(R.id.profile_line_1);
        final ImageView line2 = (ImageView) findViewById(R.id.profile_line_2);
        final ImageView line3 = (ImageView) findViewById(R.id.profile_line_3);
        final ImageView line4 = (ImageView) findViewById(R.id.profile_line_4);

        final TextView textNameA = (TextView) findViewById(R.id.profile_user_left_bottom_text);
        final TextView textNameB = (TextView) findViewById(R.id.profile_user_right_bottom_text);
        final TextView textNameC = (TextView) findViewById(R.id.profile_user_left_top_text);
        final TextView textNameD = (TextView) findViewById(R.id.profile_user_right_top_text);

        users.add(user);

        // Only the line fades in over 200 ms. The circle and name are simply made visible.
        TAction<View> fadeInView = new TAction<View>() {
            @Override
            public void execute(View view) {
                view.setVisibility(VISIBLE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                alphaAnimation.setDuration(200);
                view.startAnimation(alphaAnimation);
            }
        };


        // For example, the third call makes the size 3, so slot C is filled with line3 and
        // textNameC.
        if (users.size() == 1) {
            fadeInView.execute(line1);
            userCircleA.setVisibility(View.VISIBLE);
            textNameA.setVisibility(View.VISIBLE);
            loadUserPictureAndName(user, userCircleA, textNameA);
            userCircleA.setTag("populated");
        }
        if (users.size() == 2) {
            fadeInView.execute(line2);
            userCircleB.setVisibility(View.VISIBLE);
            textNameB.setVisibility(View.VISIBLE);
            loadUserPictureAndName(user, userCircleB, textNameB);
            userCircleB.setTag("populated");
        }
        if (users.size() == 3) {
            fadeInView.execute(line3);
            userCircleC.setVisibility(View.VISIBLE);
            textNameC.setVisibility(View.VISIBLE);
            loadUserPictureAndName(user, userCircleC, textNameC);
            userCircleC.setTag("populated");
        }
        if (users.size() == 4) {
            fadeInView.execute(line4);
            userCircleD.setVisibility(View.VISIBLE);
            textNameD.setVisibility(View.VISIBLE);
            loadUserPictureAndName(user, userCircleD, textNameD);
            userCircleD.setTag("populated");
        }

        if (user instanceof OwnershipRequestUser) {
            startWalkAnimation(users.size() - 1);
        }

    }

    /**
     * A DummyUser gets the add-owner drawable and string, with the circle flag turned off. Any
     * other user gets its profile picture URL loaded and its first name. The cast requires these
     * circles to be CircularImageView in the layout. The user click listener is attached only when
     * edit mode is already on at this point.
     */
    private void loadUserPictureAndName(final User user, ImageView circle, TextView name) {
        if (user instanceof DummyUser) {
            circle.setImageResource(R.drawable.create_add_owner_btn);
            ((CircularImageView) circle).setShouldPerformCircle(false);
            name.setText(WoofApplication.getContext().getString(R.string.user_and_dogs_view_add_an_owner_txt));
        } else {
            ImageLoaderUtils.loadPictureNormal(user.getProfilePicUrl(), circle);
            name.setText(user.getFirstName());
        }

        if (inEntetiesEditMode) {
            circle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onUserClickAction != null) {
                        onUserClickAction.execute(user);
                    }
                }
            });
        }
    }

    /**
     * These are set only by setUIByDogForEdit and read at click time, so they are null in preview
     * mode unless edit mode was used earlier.
     */
    private TAction<User> onUserClickAction;
    private TAction<Dog> onDogClickAction;

    /**
     * Edit mode must be switched on before the preview runs, because loadUserPictureAndName
     * attaches user click listeners only when the flag is already true. The callbacks can be
     * assigned afterwards, since the listeners read the fields only when clicked.
     */
    public void setUIByDogForEdit(Dog dog, TAction<User> onUserClickAction, TAction<Dog> onDogClickAction) {
        setInEntetiesEditMode(true);
        setUIByDogForPreview(dog);
        this.onUserClickAction = onUserClickAction;
        this.onDogClickAction = onDogClickAction;
    }

    /**
     * Builds the set of people in insertion order: owners first, then the current user as a
     * pending request, then ownership requests. Owners therefore take the first slots. Entries are
     * merged only as far as User equality treats them as equal. users is not cleared, so a second
     * call adds to the people already shown.
     */
    public void setUIByDogForPreview(final Dog dog) {
        final Set<User> displayUsers = new LinkedHashSet<>();

        // Bound to the calling thread, so the server callbacks post the setup back to that thread.
        final Handler handler = new Handler();
        if (dog != null) {
            final Runnable setupUIAction = new Runnable() {
                @Override
                public void run() {
                    // getOwners() must not be null here; the fetch branch below puts in an empty
                    // list when it is missing.
                    displayUsers.addAll(dog.getOwners());
                    List<OwnershipRequest> ownershipRequests = dog.getOwnershipRequests();
                    // When the shown dog is the current dog by id but isDogOfCurrentUser() is
                    // false, the current user is added as an OwnershipRequestUser, which gets a
                    // walk animation.
                    if (dog != null && !dog.isDogOfCurrentUser() && UserManager.getInstance().getCurrentDog() != null && UserManager.getInstance().getCurrentDog().getId().equals(dog.getId())) {
                        displayUsers.add(new OwnershipRequestUser(UserManager.getInstance().getCurrentUser()));
                    }

                    if (ownershipRequests != null) {
                        for (OwnershipRequest ownershipRequest : ownershipRequests) {
                            boolean found = false;
                            // A request is skipped when its user's id equals an owner's id.
                            // getUser() must therefore not be null, and ids are compared with
                            // equals.
                            for (User u : dog.getOwners()) {
                                if (u.getId().equals(ownershipRequest.getUser().getId())) {
                                    found = true;
                                }
                            }
                            if (!found) {
                                displayUsers.add(new OwnershipRequestUser(ownershipRequest));
                            }
                        }
                    }

                    for (User user : displayUsers) {
                        addUser(user);
                    }

                    if (inEntetiesEditMode) {
                    }
                }
            };

            // The dog is shown at once, and the people are added when the setup runs.
            setDog(dog);

            // With both owners and invitations already present, the setup runs synchronously.
            // Otherwise DogGet fetches the dog, and its callback ignores the returned Dog, so the
            // setup reads the original dog object.
            if (dog.getOwners() != null && dog.getInvitations() != null) {
                setupUIAction.run();
            } else {
                if (dog.getOwners() == null) {
                    dog.setOwners(new ArrayList<User>());
                }
                new DogGet(getContext()).get(dog, new TAction<Dog>() {
                    @Override
                    public void execute(Dog param) {
                        // Ownership requests are fetched only for the current dog. The setup is
                        // posted on success and on failure alike, and it reads
                        // dog.getOwnershipRequests() instead of the returned list. If DogGet
                        // fails, StandartErrorAction handles it and the setup never runs, so only
                        // the dog is shown.
                        if (UserManager.getInstance().getCurrentDog() != null && dog.getId().equals(UserManager.getInstance().getCurrentDog().getId())) {
                            new DogOwnershipRequest(getContext()).get(dog, new TAction<List<OwnershipRequest>>() {
                                @Override
                                public void execute(List<OwnershipRequest> param) {
                                    handler.post(setupUIAction);
                                }
                            }, new TAction<String>() {
                                @Override
                                public void execute(String param) {
                                    handler.post(setupUIAction);
                                }
                            });
                        } else {
                            handler.post(setupUIAction);
                        }

                    }
                }, new StandartErrorAction());
            }
        } else {
            setNoDog();
        }
    }

    /**
     * Shows the placeholder with the circle flag off, without the "populated" tag. A click passes
     * null to onDogClickAction, read at click time.
     */
    private void setNoDog() {
        CircularImageView dogCircle = (CircularImageView) findViewById(R.id.dog_circle);
        dogCircle.setShouldPerformCircle(false);
        dogCircle.setImageResource(R.drawable.create_ur_dog_pic);
        dogCircle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDogClickAction != null) {
                    onDogClickAction.execute(null);
                }
            }
        });
    }

    /**
     * Decides in loadUserPictureAndName whether user circles get click listeners. Only
     * setUIByDogForEdit sets it, to true.
     */
    private boolean inEntetiesEditMode = false;

    private void setInEntetiesEditMode(boolean inEntetiesEditMode) {
        this.inEntetiesEditMode = inEntetiesEditMode;
    }

    /**
     * After 200 ms, the same length as the fade-ins, adds a new ImageView to the main layout,
     * tagged so hideAll removes it. For a slot index below 4, it is sized 10 dp smaller than that
     * circle in each direction, moved 5 dp right, and placed half the circle's height above the
     * circle's top, plus 10 dp. For example, with an 80 px circle at 2 px per dp: 60 x 60 px, x +
     * 10, and y - 40 + 20 = y - 20. A higher index leaves the overlay without size or position.
     */
    public void startWalkAnimation(final int number) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout relativeLayout = ((RelativeLayout) findViewById(R.id.control_user_and_dogs_main));
                final ImageView img = new ImageView(UserAndDogsView.this.getContext());
                img.setTag(INDICATION_ANIMATION_TAG);
                relativeLayout.addView(img);

                ImageView[] circles = new ImageView[]{(ImageView) findViewById(R.id.profile_user_left_bottom),
                        (ImageView) findViewById(R.id.profile_user_right_bottom),
                        (ImageView) findViewById(R.id.profile_user_left_top),
                        (ImageView) findViewById(R.id.profile_user_right_top)
                };

                if (number < 4) {
                    img.setLayoutParams(new RelativeLayout.LayoutParams(circles[number].getWidth() - DpUtils.getPixelsFromDP(getContext(), 10), circles[number].getHeight() - DpUtils.getPixelsFromDP(getContext(), 10)));
                    img.setX(circles[number].getX() + DpUtils.getPixelsFromDP(getContext(), 5));
                    img.setY((circles[number].getY() - ((float)circles[number].getHeight())/2 + DpUtils.getPixelsFromDP(getContext(), 10)));
                }

                img.setBackgroundResource(R.drawable.indi_animation);

                // The cast requires indi_animation to be a frame animation drawable; start() then
                // plays its frames.
                AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
                frameAnimation.start();

            }
        }, 200);
    }
}
