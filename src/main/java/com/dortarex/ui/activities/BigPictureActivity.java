/*
 * Shows gallery pictures one per page in a swipeable full-screen pager, with an overlay for likes,
 * comments, title editing, deleting and sharing. The static start methods fill class-level state:
 * the image list, the start position, the calling context and an init flag. They prefetch comments
 * and like users for the opening picture behind a progress dialog, and only then launch the
 * activity. onCreate reads that static state, or sends the user to the splash screen when it was
 * never set. Each page selection calls initUi to rebind the overlay to that page's image, and
 * likes are applied to the image at once and rolled back if the server call fails.
 */
package com.dortarex.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.common.utils.DateUtils;
import com.dortarex.common.utils.RLog;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Comment;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.gallery.GalleryPictureComments;
import com.dortarex.fw.serverapi.gallery.GalleryPictureDelete;
import com.dortarex.fw.serverapi.gallery.GalleryPictureGet;
import com.dortarex.fw.serverapi.gallery.GalleryPictureLikeUnlike;
import com.dortarex.fw.serverapi.gallery.GalleryPictureLikeUsers;
import com.dortarex.fw.serverapi.gallery.GalleryPictureUploadOrEdit;
import com.dortarex.ui.adapters.BigPicturePagerAdapter;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpComments;
import com.dortarex.ui.dialog.inflatable.PopUpGreenYesNo;
import com.dortarex.ui.views.HackyViewPager;
import com.dortarex.ui.views.OwnerPetImageView;
import com.dortarex.ui.views.WoofDialogPB;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class BigPictureActivity extends Activity {

    /**
     * Extra key for the picture's id. onCreate never reads this extra; it takes the picture from
     * galleryImages at initPos instead.
     */
    private static final String PICTURE_ID = "picture_url";
    private static final String WITH_COMMENTS = "with_comments";
    /**
     * Static state shared by start, onCreate, the pager and the delete action. It outlives any
     * single activity instance, so each start call overwrites it for the next launch.
     */
    private static List<GalleryImage> galleryImages;
    private static int initPos;
    /**
     * The context that called start. The owner-pet click casts it to Activity and opens the
     * profile from it, so that click needs start to have been given an Activity.
     */
    private static Context lastActivityContext;
    /**
     * Set true by either start overload. Static fields begin at false in a fresh process, so an
     * activity the system recreates there without start sees false and is redirected.
     */
    private static boolean isInit = false;
    private static final float INITIAL_SCALE = 0.95f;
    private PhotoViewAttacher mAttacher;
    private GalleryImage currentGalleryImage;
    private RectF originalRect = null;
    /**
     * Created in onCreate with the lick sound, then reset and reloaded on each like tap.
     */
    private MediaPlayer mediaPlayer;
    /**
     * True while the pager is being dragged or is settling. showAll and hideAllButPicture do
     * nothing while it is set, so a swipe never fades the overlay.
     */
    private boolean animationLock = false;

    /**
     * Same launch without opening the comments pop-up.
     */
    public static void start(Context context, List<GalleryImage> galleryImages, int initPos) {
        start(context, galleryImages, initPos, false);
    }

    /**
     * Launch order: show the progress dialog, fetch comments for the image at initPos, then fetch
     * its like users, then start the activity. Both result lists are thrown away here; the fetches
     * only hold back the launch. initPos must be a valid index into galleryImages or the first get
     * throws. Any error only dismisses the dialog, and nothing is launched.
     */
    public static void start(Context context, List<GalleryImage> galleryImages, int initPos, boolean withComments) {
        isInit = true;
        BigPictureActivity.galleryImages = galleryImages;
        BigPictureActivity.initPos = initPos;
        lastActivityContext = context;
        // new Handler() binds to the calling thread's Looper, so start must run on a Looper thread
        // such as the main thread. Dismissing and launching are posted through it from the request
        // callbacks.
        final Handler handler = new Handler();
        final WoofDialogPB pb = WoofDialogPB.show(context);
        TAction<String> errorAction = new TAction<String>() {
            @Override
            public void execute(String param) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pb.dismiss();
                    }
                });
            }
        };
        // The inner callbacks use the method parameters galleryImages, initPos, context and
        // withComments, which shadow the static fields of the same names.
        new GalleryPictureComments(context).getGalleryPictureComments(galleryImages.get(initPos).getDog(), galleryImages.get(initPos), new TAction<List<Comment>>() {
            @Override
            public void execute(List<Comment> list) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted back to the handler, so the like-users request begins only after
                        // the comments request has succeeded.
                        new GalleryPictureLikeUsers(context).getLikeUsers(galleryImages.get(initPos).getDog(), galleryImages.get(initPos), new TAction<List<User>>() {
                                    @Override
                                    public void execute(List<User> list) {
                                        final Intent intent = new Intent(context, BigPictureActivity.class);
                                        intent.putExtra(PICTURE_ID, galleryImages.get(initPos).getId());
                                        intent.putExtra(WITH_COMMENTS, withComments);
                                        // The intent is built in the request callback, but
                                        // dismissing the dialog and starting the activity are
                                        // posted to the caller's thread.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                pb.dismiss();
                                                context.startActivity(intent);
                                            }
                                        });
                                    }
                                }, errorAction
                        );
                    }
                });
            }
        }, errorAction);
    }

    /**
     * Opens one picture by id without the comments pop-up.
     */
    public static void start(Context context, final Long picId, final Long dogId) {
        start(context, picId, dogId, false);
    }

    /**
     * Opens a single picture by id: the fetched image replaces the static list as a one-element
     * list at position 0, and stores the caller as lastActivityContext.
     */
    public static void start(final Context context, final Long picId, final Long dogId, final boolean withComments) {
        isInit = true;
        lastActivityContext = context;
        final WoofDialogPB pb = WoofDialogPB.show(context);
        final Handler handler = new Handler();
        final TAction<String> errorAction = new StandartErrorAction(handler, pb);
        new GalleryPictureGet(context).get(dogId, picId, new TAction<GalleryImage>() {
            @Override
            public void execute(final GalleryImage galleryImage) {
                    galleryImages = new ArrayList<>();
                    galleryImages.add(galleryImage);
                    initPos = 0;
                    // Comments and then like users are fetched in sequence for the single image,
                    // only as a gate before the launch, as in the list-based start.
                    new GalleryPictureComments(context).getGalleryPictureComments(galleryImage.getDog(), galleryImage, new TAction<List<Comment>>() {
                        @Override
                        public void execute(List<Comment> list) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    new GalleryPictureLikeUsers(context).getLikeUsers(galleryImage.getDog(), galleryImage, new TAction<List<User>>() {
                                        @Override
                                        public void execute(List<User> list) {
                                            final Intent intent = new Intent(context, BigPictureActivity.class);
                                            intent.putExtra(PICTURE_ID, galleryImage.getId());
                                            intent.putExtra(WITH_COMMENTS, withComments);
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pb.dismiss();
                                                    context.startActivity(intent);
                                                }
                                            });
                                        }
                                    }, errorAction);
                                }
                            });
                        }
                    }, errorAction);
            }
        }, errorAction);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pager's pages are not restored from a saved state: the system would rebuild them
        // without init. The pager makes them anew below.
        super.onCreate(null);

        // false means the static list and position were never set by start, so galleryImages.get
        // below would fail. Instead the splash screen is opened with CLEAR_TOP and this activity
        // finishes.
        if (!isInit) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            finish();
        } else {
            FlurryManager.sendTimedViewEvent(this);
            setContentView(R.layout.activity_big_picture);
            Intent intent = getIntent();
            // The player is prepared once here; handleBigPictureLikeButtonClicked resets it and
            // loads the sound again on each like.
            mediaPlayer = MediaPlayer.create(this, R.raw.lick);
            Boolean withComments = intent.getBooleanExtra(WITH_COMMENTS, false);
            Handler handler = new Handler();
            // The pop-up opens 300 ms later for the image at initPos. By then initUi and
            // initViewPager below have already run on this pass.
            if(withComments) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BigPictureActivity.this != null) {
                            FlurryManager.sendActionEvent("Show Comments");

                            DialogGenerator.generateFullScreen(BigPictureActivity.this, new PopUpComments(galleryImages.get(initPos)));
                        }
                    }
                }, 300);
            }
            // Needed even though the pager rebinds on selection: the listener is attached after
            // setCurrentItem, so the first page never fires onPageSelected.
            initUi(galleryImages.get(initPos));
            initViewPager();
        }
    }

    private void initViewPager() {
        final HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.viewPager);
        if(viewPager != null) {
            // The adapter reports true to show the overlay again and false to fade out everything
            // but the picture. What raises each value is decided inside the adapter.
            viewPager.setAdapter(new BigPicturePagerAdapter(this, getFragmentManager(), galleryImages, new TAction<Boolean>() {
                @Override
                public void execute(Boolean showAll) {
                    if(showAll) {
                        BigPictureActivity.this.showAll();
                    } else {
                        BigPictureActivity.this.hideAllButPicture();
                    }
                }
            }));
            // Jumps to initPos without a scroll animation. This happens before the page listener
            // exists, so no rebind fires for it.
            viewPager.setCurrentItem(initPos, false);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Any exception while rebinding is only logged, so the overlay can keep
                    // showing the previous picture's data.
                    try {
                        initUi(galleryImages.get(position));
                    } catch (Exception e) {
                        Log.d("Problem", "Unable to BigPictureActivity.initViewPager.onPageSelected");
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Drag and settle lock the overlay fades. Only the return to idle releases
                    // them.
                    if(state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING) {
                        animationLock = true;
                    } else if(state == ViewPager.SCROLL_STATE_IDLE) {
                        animationLock = false;
                    }
                }
            });
            // ViewPager raises any limit below its default of 1 back to 1, so the pages next to
            // the current one are still kept.
            viewPager.setOffscreenPageLimit(0);
        }
    }

    /**
     * Sets currentGalleryImage, which sharePicture, onResume and checkIfCreatorIsMe read
     * afterwards. This runs again on every page selection, and each setOnClickListener call here
     * replaces the previous picture's listener. The comments and like-user requests at the top
     * discard their results.
     */
    private void initUi(final GalleryImage galleryImage) {
        currentGalleryImage = galleryImage;
        new GalleryPictureComments(this).getGalleryPictureComments(galleryImage.getDog(), galleryImage, new TAction<List<Comment>>() {
            @Override
            public void execute(List<Comment> list) {
                new GalleryPictureLikeUsers(BigPictureActivity.this).getLikeUsers(galleryImage.getDog(), galleryImage, new TAction<List<User>>() {
                    @Override
                    public void execute(List<User> list) {

                    }
                }, new StandartErrorAction());
            }
        }, new StandartErrorAction());
        ImageView picture = (ImageView) findViewById(R.id.big_picture_image);
        OwnerPetImageView ownerPer = ((OwnerPetImageView) findViewById(R.id.big_picture_owner_pet));
        ownerPer.setMainResource(R.drawable.user_placeholder);
        ownerPer.setSecondResource(R.drawable.dog_placeholder);
        ownerPer.setOwnerAndDog(galleryImage.getCreator(), galleryImage.getDog());

        // The label is the count followed by the like text, with the suffix string appended unless
        // the count is exactly 1. A count of 1 gets no suffix; 0 and 2 both get it.
        String likeString = galleryImage.getLikeCount() + getString(R.string.big_picture_activity_like_txt);
        if (galleryImage.getLikeCount() != 1) {
            likeString += getString(R.string.big_picture_activity_added_s_txt);
        }
        ((TextView) findViewById(R.id.big_picture_likes)).setText(likeString);
        String commentsString = getString(R.string.big_picture_activity_comment_txt);
        if (galleryImage.getCommentsNumber() != 1) {
            commentsString += getString(R.string.big_picture_activity_added_s_txt);
        }
        ((TextView) findViewById(R.id.big_picture_comments)).setText(galleryImage.getCommentsNumber() + commentsString);
        ((TextView) findViewById(R.id.big_picture_time_ago)).setText(DateUtils.getMinDisplayAgoString(new Date().getTime() - galleryImage.getTimestamp().getTime()));
        // Draws the pressed heart when the current user has already liked this image.
        setLikeButtonColor(galleryImage.isLikedByCurrentUser());
        // init Click Actions
        ownerPer.setOnClickAction(new Action() {

            @Override
            public void execute() {
                // Launch dog
                Handler handler = new Handler();
                // finish() below runs at once. The profile opens 300 ms later from
                // lastActivityContext, not from this finishing activity, and only if that context
                // is set.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BigPictureActivity.lastActivityContext != null) {
                            FlurryManager.sendActionEvent("Open Dog Profile");
                            ProfileActivity.start((Activity) BigPictureActivity.lastActivityContext, galleryImage.getDog());
                        }
                    }
                }, 300);
                finish();
            }
        });

        findViewById(R.id.big_picture_like_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBigPictureLikeButtonClicked(v, galleryImage);
            }
        });
        findViewById(R.id.big_picture_trash_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming deletes on the server. On success the image is removed from the
                // static list and from the current user's feed, this activity finishes, and then
                // the pop-up's own afterAnimationAction runs. Declining does nothing.
                DialogGenerator.generate(BigPictureActivity.this, new PopUpGreenYesNo(getString(R.string.big_picture_activity_yes_no_pop_up_header_txt), getString(R.string.big_picture_activity_yes_no_pop_up_body_txt), getString(R.string.big_picture_activity_yes_no_pop_up_yes_txt), getString(R.string.big_picture_activity_yes_no_pop_up_no_txt), new TAction<Action>() {
                    @Override
                    public void execute(final Action afterAnimationAction) {
                        FlurryManager.sendActionEvent("Delete Picture");
                        new GalleryPictureDelete(BigPictureActivity.this).delete(galleryImage.getDog(), galleryImage, new TAction<GalleryImage>() {
                            @Override
                            public void execute(GalleryImage s) {
                                // The list-based start stored the caller's list object itself, so
                                // this removal also drops the image from the caller's list. remove
                                // matches using GalleryImage.equals.
                                galleryImages.remove(galleryImage);
                                UserManager.getInstance().getCurrentUser().removeImageFromFeed(galleryImage);
                                BigPictureActivity.this.finish();
                                afterAnimationAction.execute();
                            }
                        }, new StandartErrorAction());
                    }
                }, new Action() {
                    @Override
                    public void execute() {

                    }
                }));
            }
        });
        findViewById(R.id.big_picture_comments_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.sendActionEvent("Show Comments");

                DialogGenerator.generateFullScreen(BigPictureActivity.this, new PopUpComments(galleryImage));
            }
        });
        // The like count label opens the same comments pop-up as the comments button and the
        // comment count.
        findViewById(R.id.big_picture_likes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.sendActionEvent("Show Comments");

                DialogGenerator.generateFullScreen(BigPictureActivity.this, new PopUpComments(galleryImage));
            }
        });
        findViewById(R.id.big_picture_comments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.sendActionEvent("Show Comments");
                DialogGenerator.generateFullScreen(BigPictureActivity.this, new PopUpComments(galleryImage));
            }
        });
        findViewById(R.id.big_picture_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePicture();
            }
        });

        // The text watcher must be attached before the setText calls below. Those calls fire
        // afterTextChanged, which makes the done button visible.
        handleSendNewTitleLogicAndLoadCommentLogic(galleryImage);
        findViewById(R.id.pig_picture_comment_read_more).setOnClickListener(new View.OnClickListener(){
            public void onClick(View virew){
                FlurryManager.sendActionEvent("Read More");

                showReadMore(true);
            }
        });
        // A title that is the literal string "null" is treated like a missing title, and both
        // fields are cleared.
        if (galleryImage.getTitle() != null && !galleryImage.getTitle().equals("null")) {
                ((EditText) findViewById(R.id.pig_picture_comment_edit_text)).setText(galleryImage.getTitle());
                ((EditText) findViewById(R.id.pig_picture_comment_edit_text_long)).setText(galleryImage.getTitle());
        } else {
            ((EditText) findViewById(R.id.pig_picture_comment_edit_text)).setText("");
            ((EditText) findViewById(R.id.pig_picture_comment_edit_text_long)).setText("");
        }
            // Must run after the setText calls above. Otherwise the watcher's change would leave
            // the done button showing for a picture that is not the current dog's.
            checkIfCreatorIsMe();
    }

    /**
     * true moves text_long_line to top_layout's position, copies the owner and pet into the long
     * view, and shows read_more_layout in place of top_layout. Tapping that layout or pressing
     * back calls this with false, which clears the tap listener and restores top_layout.
     */
    private void showReadMore(boolean shouldShow) {
        if(shouldShow) {

            findViewById(R.id.text_long_line).setX(findViewById(R.id.top_layout).getX());
            findViewById(R.id.text_long_line).setY(findViewById(R.id.top_layout).getY());
            OwnerPetImageView ownerPerForLongEditText = ((OwnerPetImageView) findViewById(R.id.big_picture_owner_pet_long));
            ownerPerForLongEditText.setOwnerAndDog((OwnerPetImageView) findViewById(R.id.big_picture_owner_pet));
            findViewById(R.id.read_more_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.read_more_layout).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    showReadMore(false);
                }
            });
            findViewById(R.id.top_layout).setVisibility(View.INVISIBLE);

        } else {
            findViewById(R.id.read_more_layout).setOnClickListener(null);
            findViewById(R.id.read_more_layout).setVisibility(View.INVISIBLE);
            findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The viewer is treated as not the owner only when a current dog exists, the image has a dog,
     * and their ids differ. That hides the done, share and trash buttons and locks the title
     * field. With no current dog, the owner controls are shown.
     */
    private void checkIfCreatorIsMe() {
        if (
                (UserManager.getInstance().getCurrentDog() != null) &&
                        (galleryImages.get(initPos).getDog() != null) &&
                        (UserManager.getInstance().getCurrentDog().getId() != currentGalleryImage.getDog().getId())) {
            findViewById(R.id.pig_picture_comment_done_btn).setVisibility(View.GONE);
            findViewById(R.id.pig_picture_comment_edit_text).setEnabled(false);
            ((EditText) findViewById(R.id.pig_picture_comment_edit_text)).setHint("");
            findViewById(R.id.big_picture_share).setVisibility(View.GONE);
            findViewById(R.id.big_picture_trash_btn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.pig_picture_comment_done_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.pig_picture_comment_edit_text).setEnabled(true);
            ((EditText) findViewById(R.id.pig_picture_comment_edit_text)).setHint(getString(R.string.big_picture_activity_write_something_hint));
            findViewById(R.id.big_picture_share).setVisibility(View.VISIBLE);
            findViewById(R.id.big_picture_trash_btn).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any change to the title reveals the done button. Tapping it sends the field's text as the
     * new title, passing null for the third argument, and closes the activity once the edit
     * succeeds. Failures are ignored.
     */
    private void handleSendNewTitleLogicAndLoadCommentLogic(final GalleryImage image) {
        final Handler handler = new Handler();
        final EditText titleText = (EditText) findViewById(R.id.pig_picture_comment_edit_text);
        final ImageButton btn = (ImageButton) findViewById(R.id.pig_picture_comment_done_btn);
        titleText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only ever shows the button; checkIfCreatorIsMe is the one that hides it.
                if (btn.getVisibility() != View.VISIBLE) {
                    btn.setVisibility(View.VISIBLE);
                }
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success, finish is posted to the handler created above on the UI thread.
                new GalleryPictureUploadOrEdit(BigPictureActivity.this).edit(image.getDog(), image, null, titleText.getText().toString(), new TAction<GalleryImage>() {
                    @Override
                    public void execute(GalleryImage galleryImage) {
                        RLog.d("isLikedByME", String.valueOf(galleryImage.isLikedByCurrentUser()));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                }, new TAction<String>() {
                    @Override
                    public void execute(String s) {
                    }
                });

            }
        });
    }

    /**
     * Optimistic update: the count, the heart and the liked flag change with the server call, so a
     * second tap before the answer undoes the first. On failure the flag is flipped back and the
     * count is rolled back from it: 5 unliked goes to 6 and back to 5; 5 liked goes to 4 and back
     * to 5.
     */
    private void handleBigPictureLikeButtonClicked(final View v, final GalleryImage image) {
        final Handler handler = new Handler();
        // Branches on the flag as it was before this tap. The flag is flipped only at the end of
        // this method.
        if (!image.isLikedByCurrentUser()) {
            image.setLikeCount(image.getLikeCount() + 1);
            // Only plays when system sound is enabled. Resetting and loading the raw resource
            // again on each tap restarts the sound if it is still playing.
            if(UserManager.getInstance().getSystemSound()) {
            AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.lick);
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
            ((ImageView) findViewById(R.id.big_picture_heart_for_animation)).setVisibility(View.VISIBLE);
            v.setEnabled(true);
            String likeString = image.getLikeCount() + getString(R.string.big_picture_activity_like_txt);
            if (image.getLikeCount() != 1) {
                likeString += getString(R.string.big_picture_activity_added_s_txt);
            }
            ((TextView) findViewById(R.id.big_picture_likes)).setText(likeString);
            // The flag is negated here because it has not been flipped yet, so the button shows
            // the state after this tap.
            setLikeButtonColor(!image.isLikedByCurrentUser());
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.setDuration(1500);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            // The heart grows from zero to full size around its own centre while fading from
            // opaque to clear. The 1500 ms duration set on the set applies to both animations.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(scaleAnimation);
            // When the animation ends the heart is cleared and hidden again, so it only appears
            // during the animation.
            animationSet.setAnimationListener(new AnimationEndPerformer(new Action() {
                @Override
                public void execute() {
                    ((ImageView) findViewById(R.id.big_picture_heart_for_animation)).clearAnimation();
                    ((ImageView) findViewById(R.id.big_picture_heart_for_animation)).setVisibility(View.GONE);
                }
            }));
            ((ImageView) findViewById(R.id.big_picture_heart_for_animation)).startAnimation(animationSet);
        } else {
            v.setEnabled(true);
            setLikeButtonColor(!image.isLikedByCurrentUser());
            // Unlike case: a count of 5 drops to 4 at once, before the server replies.
            image.setLikeCount(image.getLikeCount() - 1);
            String likeString = image.getLikeCount() + getString(R.string.big_picture_activity_like_txt);
            if (image.getLikeCount() != 1) {
                likeString += getString(R.string.big_picture_activity_added_s_txt);
            }
            ((TextView) findViewById(R.id.big_picture_likes)).setText(likeString);
        }
        // Success posts an empty runnable, so nothing changes after the server agrees. Only the
        // failure callback touches the UI.
        new GalleryPictureLikeUnlike(BigPictureActivity.this).likeUnlike(image.getDog(), image, new Action() {
            @Override
            public void execute() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }, new TAction<String>() {
            @Override
            public void execute(String er) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BigPictureActivity.this, BigPictureActivity.this.getString(R.string.big_picture_activity_problem_toast_body_txt), Toast.LENGTH_SHORT).show();
                        image.setLikedByCurrentUser(!image.isLikedByCurrentUser());
                        setLikeButtonColor(!image.isLikedByCurrentUser());
                        if (image.isLikedByCurrentUser()) {
                            image.setLikeCount(image.getLikeCount() + 1);
                        } else {
                            image.setLikeCount(image.getLikeCount() - 1);
                        }
                        String likeString = image.getLikeCount() + getString(R.string.big_picture_activity_like_txt);
                        if (image.getLikeCount() != 1) {
                            likeString += getString(R.string.big_picture_activity_added_s_txt);
                        }
                        ((TextView) findViewById(R.id.big_picture_likes)).setText(likeString);
                    }
                });

            }
        });
        // Flipped after the request is issued, so the branches above and the likeUnlike call all
        // saw the pre-tap value.
        image.setLikedByCurrentUser(!image.isLikedByCurrentUser());
    }

    /**
     * true shows the pressed heart and false shows the normal heart.
     */
    private void setLikeButtonColor(boolean isLike) {
        if (isLike) {
            ((ImageButton) findViewById(R.id.big_picture_like_btn)).setImageResource(R.drawable.zoom_like_btn_pressed);
        } else {
            ((ImageButton) findViewById(R.id.big_picture_like_btn)).setImageResource(R.drawable.zoom_like_btn_normal);
        }
    }

    /**
     * Fades out every direct child of big_picture_main_sub_layout over 300 ms and marks each one
     * INVISIBLE when its fade ends. The end action looks the child up again by its captured index.
     */
    private void hideAllButPicture(){
        if(animationLock == false) {
            final ViewGroup getRootView = getRootView();
            for (int i = 0; i < getRootView.getChildCount(); i++) {
                View v = getRootView.getChildAt(i);
                AlphaAnimation fadeOut = new AlphaAnimation(1, 0);  // AlphaAnimation
                fadeOut.setDuration(300);
                final int finalI = i;
                fadeOut.setAnimationListener(new AnimationEndPerformer(new Action() {
                    @Override
                    public void execute() {
                        getRootView.getChildAt(finalI).setVisibility(View.INVISIBLE);
                    }
                }));
                v.startAnimation(fadeOut);
            }
        }
    }

    /**
     * Children are made visible before their 300 ms fade-in starts, since an INVISIBLE view would
     * not draw the animation.
     */
    private void showAll(){
        if(animationLock == false) {
            final ViewGroup getRootView = getRootView();
            for (int i = 0; i < getRootView.getChildCount(); i++) {
                View v = getRootView.getChildAt(i);
                getRootView.getChildAt(i).setVisibility(View.VISIBLE);
                AlphaAnimation fadeOut = new AlphaAnimation(0, 1);  // AlphaAnimation
                fadeOut.setDuration(300);
                v.startAnimation(fadeOut);
            }
        }
    }

    private ViewGroup getRootView() {
        return (ViewGroup) findViewById(R.id.big_picture_main_sub_layout);
    }

    /**
     * The name is the default string when the current user created the image, otherwise the
     * creator's name. The shared text joins share body 1, the dog's name, body 2, that name, body
     * 3 and the image URL.
     */
    private void sharePicture() {
        FlurryManager.sendActionEvent("Share");
        String name = getString(R.string.big_picture_activity_share_defult_name_txt);
        if (!UserManager.getInstance().getCurrentUser().getId().equals(currentGalleryImage.getCreator().getId())) {
            name = currentGalleryImage.getCreator().getName();
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The chooser holds this same Intent object, so the type and text set after this line are
        // still sent.
        Intent chooser = Intent.createChooser(sendIntent, getString(R.string.big_picture_activity_chooser_header_txt));
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.big_picture_activity_share_body_1_txt) + currentGalleryImage.getDog().getName() + getString(R.string.big_picture_activity_share_body_2_txt)+ name + getString(R.string.big_picture_activity_share_body_3_txt)+ currentGalleryImage.getImageURL());
        startActivity(chooser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the comment label with the same suffix rule as initUi. It is skipped until
        // initUi has set currentGalleryImage, and whenever the count is null.
        if (currentGalleryImage != null && currentGalleryImage.getCommentsNumber() != null) {
            String commentsString = getString(R.string.big_picture_activity_comment_txt);
            if (currentGalleryImage.getCommentsNumber() != 1) {
                commentsString += getString(R.string.big_picture_activity_added_s_txt);
            }
            ((TextView) findViewById(R.id.big_picture_comments)).setText(currentGalleryImage.getCommentsNumber() + commentsString);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the read-more view first. Only when that view is hidden or absent does back
        // leave the activity.
        if(findViewById(R.id.read_more_layout) != null&&findViewById(R.id.read_more_layout).getVisibility() == View.VISIBLE) {
            showReadMore(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        // Ends the analytics session started in onStart, so sessions match the visible lifetime.
        FlurryManager.endSession(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        // Analytics logging is turned off before each session starts.
        FlurryAgent.setLogEnabled(false);
        FlurryManager.startSession(this);
        super.onStart();
    }
}
