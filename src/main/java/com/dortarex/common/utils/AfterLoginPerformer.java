/*
 * Runs the post-login sequence from an Activity. It starts a breed fetch, then loads the signed-in
 * user's profile. Only when that load succeeds does it start fetches of user data, notifications
 * and, when a current dog is set, that dog's data, send the device token to the server, open
 * MainActivity and finish the calling activity. Requests go through server API classes that report
 * through TAction success and error callbacks, and most success callbacks ignore their results.
 * State is shared through the UserManager singleton: its current user is read, and its current dog
 * is read and replaced by several callbacks.
 */
package com.dortarex.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Breed;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.models.Notification;
import com.dortarex.fw.models.OwnershipRequest;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.breed.BreedGetAll;
import com.dortarex.fw.serverapi.dog.DogDogWalkersGetAll;
import com.dortarex.fw.serverapi.dog.DogDogWalksGetAll;
import com.dortarex.fw.serverapi.dog.DogDogWalksGetCurrent;
import com.dortarex.fw.serverapi.dog.DogFollowingFollowersGet;
import com.dortarex.fw.serverapi.dog.DogGet;
import com.dortarex.fw.serverapi.gallery.DogGalleryPicturesGetAll;
import com.dortarex.fw.serverapi.gallery.FeedGet;
import com.dortarex.fw.serverapi.user.UserGet;
import com.dortarex.fw.serverapi.user.UserGetWalkableDogs;
import com.dortarex.fw.serverapi.user.UserNotificationsGetAll;
import com.dortarex.fw.serverapi.user.UserOwnershipRequests;
import com.dortarex.fw.serverapi.user.UserParkGetFavorites;
import com.dortarex.fw.serverapi.user.UserUpdateSpecific;
import com.dortarex.fw.service.DogWalkService;
import com.dortarex.ui.activities.MainActivity;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpError;

import java.util.List;

public class AfterLoginPerformer {


    /**
     * Call this on a thread that has a Looper, because new Handler() binds to the calling thread's
     * Looper and throws otherwise. That handler is later passed to DogWalkService. If the profile
     * load fails, the activity is not finished and an error dialog is shown instead.
     */
    public void continueAfterLogin(final Activity activity) {
        final Handler handler = new Handler();
          // Breeds are requested before the profile and do not depend on it, so they load even
          // when getMe fails.
          fetchBreeds(activity);

        // Everything in this Action depends on getMe succeeding, because fetchProfile runs it only
        // from the success callback.
        fetchProfile(activity, new Action() {

            @Override
            public void execute() {
                // This starts before the current-dog check below. Its ownership-request callback
                // may replace the current dog, and whether that happens before the check depends
                // on when that callback is delivered.
                fetchUserRelevantData(activity, handler);

                updateDeviceToken(activity);

                fetchNotifications(activity);

                // Refetch current dog data
                if (UserManager.getInstance().getCurrentDog() != null) {
                    fetchDogRelevantData(activity);
                }
                
                Intent intent = activity.getIntent();
                // Forwards a pending action from the launching intent. A missing action defaults
                // to -1 and a missing object id to 0, so in this branch MainActivity receives both
                // extras.
                if (intent.hasExtra(MainActivity.ACTION_EXTRA)) {
        			int actionExtra = intent.getIntExtra(MainActivity.ACTION_EXTRA, -1);
        			int objectIdInt = intent.getIntExtra(MainActivity.OBJECT_ID_EXTRA, 0);
        			Intent redIntent = new Intent(activity, MainActivity.class);
        			redIntent.putExtra(MainActivity.ACTION_EXTRA, actionExtra);
        			redIntent.putExtra(MainActivity.OBJECT_ID_EXTRA, objectIdInt);
        			activity.startActivity(redIntent);
        		} else {
                    RLog.d("testactivity", "3");
        			activity.startActivity(new Intent(activity, MainActivity.class));
        		}
        		// The login activity is finished after MainActivity is started, so it does not
        		// stay behind MainActivity.
        		activity.finish();
            }
        });
    }

    // We assume the getMe method was finished
    private void fetchDogRelevantData(Activity activity) {

        // Walks done
        new DogDogWalksGetAll(activity).get(UserManager.getInstance().getCurrentDog(),
            new TAction<List<DogWalk>>() {

                // Fetches the walk history of the current dog, and the result is not used. Each
                // request in this method reads getCurrentDog() again, and getCurrentDog().getId()
                // below would throw on null, which is why the caller checks for a dog first.
                @Override
                public void execute(List<DogWalk> param) {
                    // Done
                }
            },
            // Error
            new StandartErrorAction());

 		// Walkers
 		new DogDogWalkersGetAll(activity).get(new TAction<List<User>>() {

 			@Override
 			public void execute(List<User> param) {
 				// Done
 			}
 		},
 			new StandartErrorAction());
 		
 		// Dog update
 		new DogGet(activity).get(UserManager.getInstance().getCurrentDog().getId(), new TAction<Dog>() {
 			
 			@Override
 			public void execute(Dog param) {
 				// Each request in this method received whichever dog was current when it was
 				// issued, so replacing the cached dog here does not change those arguments.
 				UserManager.getInstance().setCurrentDog(param);
 			}
 		},
		new StandartErrorAction());
 		
 		// Pictures
 		new DogGalleryPicturesGetAll(activity).get(UserManager.getInstance().getCurrentDog(),
 			new TAction<List<GalleryImage>>() {

 				@Override
 					public void execute(List<GalleryImage> param) {
 						// Done
 					}
 			},
 				new StandartErrorAction());
 		
 		// Feed no friends
 		new FeedGet(activity).getFirst(UserManager.getInstance().getCurrentDog(), false, new TAction<List<GalleryImage>>() {

 			// The two FeedGet calls differ only in the boolean flag, and their results are only
 			// logged.
 			@Override
 			public void execute(List<GalleryImage> param) {
 		         RLog.d("test", "test");
 			}
 		},
 			new StandartErrorAction());
 		
 		// Feed with friends
 		new FeedGet(activity).getFirst(UserManager.getInstance().getCurrentDog(), true, new TAction<List<GalleryImage>>() {

 			@Override
 			public void execute(List<GalleryImage> param) {
 		        RLog.d("test", "test");
 			}
 		},
 			new StandartErrorAction());

 		// Followings
 		new DogFollowingFollowersGet(activity).getFollowings(UserManager.getInstance().getCurrentDog(),
 			new TAction<List<Dog>>() {
 			@Override
 			public void execute(List<Dog> following) {
 			    // Done
 			}
 		},
 			new StandartErrorAction());

 		// Followers
 		new DogFollowingFollowersGet(activity).getFollowers(UserManager.getInstance().getCurrentDog(),
 			new TAction<List<Dog>>() {
 			@Override
 			public void execute(List<Dog> followers) {
 				// Done
 			}
 		},
 			new StandartErrorAction());
    }

    private void fetchNotifications(Activity activity) {

        // Skipped silently when no current user is cached, because the request needs that user's
        // id.
        if(UserManager.getInstance().getCurrentUser() != null) {
            new UserNotificationsGetAll(activity).getAll(
                    UserManager.getInstance().getCurrentUser().getId(),
                    new TAction<List<Notification>>() {

                        @Override
                        public void execute(List<Notification> param) {
                            // NOP
                        }
                    },
                    // Error
                    new StandartErrorAction());
        }
    }

    private void updateDeviceToken(Activity activity) {

        // Update token in server
        if(UserManager.getInstance().getCurrentUser() != null && activity != null) {
            // Skipped when there is no current user or activity. It sends the cached first and
            // last name unchanged, two null arguments and the cached device token, and ignores the
            // returned User.
            new UserUpdateSpecific(activity).updateUser(
                    UserManager.getInstance().getCurrentUser().getFirstName(),
                    UserManager.getInstance().getCurrentUser().getLastName(),
                    null,
                    null,
                    UserManager.getInstance().getDeviceToken(),
                    new TAction<User>() {

                        @Override
                        public void execute(User param) {

                            // NOP
                        }
                    },
                    // Error
                    new StandartErrorAction());
        }
    }

    private void fetchUserRelevantData(final Activity activity, final Handler handler) {

        // Ownership requests: the first requested dog becomes the current dog
        new UserOwnershipRequests(activity).getAll(new TAction<List<OwnershipRequest>> (){

            @Override
            public void execute(List<OwnershipRequest> ownershipRequests) {
                // No error action is passed for this request. An empty list leaves the current dog
                // as it was.
                if(ownershipRequests.size() > 0) {
                    Dog dog = ownershipRequests.get(0).getDog();
                    UserManager.getInstance().setCurrentDog(dog);
                }
            }
        },null);

        // Walkable dogs
        new UserGetWalkableDogs(activity).get(UserManager.getInstance().getCurrentUser(), new TAction<List<Dog>>() {

            @Override
            public void execute(List<Dog> param) {
                if (param != null) {
                    // The current walk of each walkable dog is fetched separately. Because d is
                    // final, each callback refers to its own dog.
                    for (final Dog d : param) {
                        new DogDogWalksGetCurrent(activity).get(d, new TAction<DogWalk>() {

                            @Override
                            public void execute(DogWalk param) {
                                // Only a walk that exists, has a walking user, and whose walking
                                // user's id matches the current user's id starts DogWalkService.
                                // The service is given the Handler from continueAfterLogin and the
                                // application context rather than the activity, which is finished
                                // right after.
                                if (param != null && param.getWalkingUser() != null
                                        && param.getWalkingUser().getId() == UserManager.getInstance().getCurrentUser().getId()) {
                                    // This user walks this dog!
                                	DogWalkService.startService(WoofApplication.getContext(), handler, d, false, null, null);
                                }
                            }
                        },
                        new Action() {
                            @Override
                            public void execute() {
                            }
                        }, new StandartErrorAction());
                    }
                }
            }
        },
        // Error
        new StandartErrorAction());

        // Favorite parks
        new UserParkGetFavorites(activity).getAll(UserManager.getInstance().getCurrentUser(),
            new TAction<List<Park>>() {

                @Override
                public void execute(List<Park> param) {
                    // Done
                }

            },
            // Error
            new StandartErrorAction());
    }

    private void fetchProfile(final Activity act, final Action afterAction) {
        new UserGet(act).getMe(new TAction<User>() {

                    @Override
                    public void execute(User param) {
                        // With a null afterAction, a successful getMe does nothing more here.
                        if (afterAction != null) {
                            afterAction.execute();
                        }
                    }
                },
                new TAction<String>() {

                    // Errors are shown to the user, and afterAction never runs after a failed getMe.
                    @Override
                    public void execute(String param) {
                        new StandartErrorAction().execute(param);
                        // runOnUiThread builds the dialog on the UI thread, whichever thread
                        // delivers the error.
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogGenerator.generate(act, new PopUpError(act.getString(R.string.connect_error)));
                            }
                        });
                    }
                });
    }

    private void fetchBreeds(Activity act) {
        new BreedGetAll(act).get(new TAction<List<Breed>>() {

                    @Override
                    public void execute(List<Breed> breeds) {
                        // Done
                    }
                },
                // Error
                new StandartErrorAction());
    }

}
