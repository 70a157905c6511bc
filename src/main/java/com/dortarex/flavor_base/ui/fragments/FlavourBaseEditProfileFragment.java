/*
 * Screen for creating or editing the current dog. onLoaded copies the current dog into dogToSave
 * and fills the form. Tapping the picture runs the picker, and its result passes through
 * MultiSourceMediaSetter, the upload service's scale step, the broadcast receiver and a square
 * crop, ending in picUrl. save validates the form, writes it into dogToSave and calls
 * DogCreateOrEdit, whose callbacks post back to the UI thread to dismiss the progress dialog and
 * leave. pb is shared by the upload and save flows.
 */
package com.dortarex.flavor_base.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;
import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.common.utils.MultiSourceMediaSetter;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Breed;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.serverapi.dog.DogCreateOrEdit;
import com.dortarex.fw.service.MediaUploadService;
import com.dortarex.ui.activities.ConnectToDogActivity;
import com.dortarex.ui.activities.SelectBreedActivity;
import com.dortarex.ui.activities.abs.NavigationBarActivity;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpError;
import com.dortarex.ui.dialog.inflatable.PopUpMoreOwners;
import com.dortarex.ui.fragments.ProfileFragment;
import com.dortarex.ui.fragments.abs.BaseWoofFragment;
import com.dortarex.ui.fragments.abs.FragmentLoader;
import com.dortarex.ui.fragments.abs.MediaUploadWoofFragment;
import com.dortarex.ui.views.DogSexSwitch;
import com.dortarex.ui.views.WoofDialogPB;

import java.util.Calendar;
import java.util.Date;

/**
 * The dog profile form: picture, name, gender, age and breed. It edits a copy of the current
 * dog, or a new dog when there is none, and sends it to the server on save.
 */
public abstract class FlavourBaseEditProfileFragment extends MediaUploadWoofFragment {

    /**
     * The form's values. The current dog changes only when the server accepts them.
     */
    protected Dog dogToSave;
    /**
     * Only its class is used when leaving: a new instance of that class is made, so this object's
     * state is not reused.
     */
    private BaseWoofFragment backFragment;
    /**
     * Local path of the cropped new picture. Null keeps the dog's picture.
     */
    private String picUrl;
    /**
     * Progress dialog for whichever wait is running, scaling or saving. Null when none is shown.
     */
    private WoofDialogPB pb;

    /**
     * A picked picture comes back scaled from the upload service and is cropped to a square in
     * place; the crop result arrives in onActivityResult.
     */
    private final BroadcastReceiver uploadPhotosBroadCastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgress();
            Uri uri = Uri.parse("file://" + intent.getStringExtra(MediaUploadService.URL_EXTRA));
            // The crop is capped at 640 px per side. It is started from this fragment, so its
            // result reaches this fragment's onActivityResult with Crop.REQUEST_CROP.
            new Crop(uri).output(uri).asSquare().withMaxSize(640, 640)
                    .start(getView().getContext(), FlavourBaseEditProfileFragment.this, false);
        }
    };

    /**
     * Back and a successful save return to a screen of this kind.
     */
    public BaseWoofFragment setBackFragment(BaseWoofFragment backFragment) {
        this.backFragment = backFragment;
        // Returns this so the call can be chained after construction.
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        FlurryManager.sendTimedViewEvent(this);

        Dog currentDog = UserManager.getInstance().getCurrentDog();
        // Copying into a new Dog keeps an abandoned edit from altering the shared current dog.
        // Only the fields listed here carry over, with breed and city copied by id.
        dogToSave = new Dog();
        if (currentDog != null) {
            dogToSave.setId(currentDog.getId());
            dogToSave.setName(currentDog.getName());
            dogToSave.setMale(currentDog.isMale());
            dogToSave.setBirthDate(currentDog.getBirthDate());
            dogToSave.setPictureUrl(currentDog.getPictureUrl());
            dogToSave.setBreedId(currentDog.getBreed() == null ? null : currentDog.getBreed().getId());
            dogToSave.setCityId(currentDog.getCity() == null ? null : currentDog.getCity().getId());
        }
        initForm();

        View.OnClickListener onSave = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        };
        // Inside the navigation screen, the save action moves to the action bar and the form's own
        // button is hidden. Any other host uses the in-form button.
        if (getActivity() instanceof NavigationBarActivity) {
            NavigationBarActivity activity = (NavigationBarActivity) getActivity();
            // The title depends on whether a current dog existed when the form loaded: the create
            // header for none, the edit header otherwise.
            activity.setTitle(getString(currentDog == null ? R.string.edit_profile_fragment_create_profile_header_txt
                    : R.string.edit_profile_fragment_edit_profile_header_txt));
            activity.activateActionBarButton(getString(R.string.edit_profile_fragment_save_txt), onSave);
            getView().findViewById(R.id.edit_profile_save_btn).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.edit_profile_save_btn).setOnClickListener(onSave);
        }
    }

    private void initForm() {
        View view = getView();
        ImageView picture = (ImageView) view.findViewById(R.id.edit_profile_picture);
        if (dogToSave.getPictureUrl() != null) {
            ImageLoaderUtils.loadPictureNormal(dogToSave.getPictureUrl(), picture);
        }
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiSourceMediaSetter.initiatePhotoOnlySelectionSelection(FlavourBaseEditProfileFragment.this);
            }
        });

        ((EditText) view.findViewById(R.id.edit_profile_name)).setText(dogToSave.getName());
        ((DogSexSwitch) view.findViewById(R.id.edit_profile_gender)).setIsMale(dogToSave.isMale());

        if (dogToSave.getBirthDate() != null) {
            Calendar birth = Calendar.getInstance();
            birth.setTime(dogToSave.getBirthDate());
            Calendar now = Calendar.getInstance();
            // Counts whole months between birth and now, minus one if today's day of the month is
            // before the birth day. For example, birth on day 15 of month 3 and today day 10 of
            // month 5 a year later gives 12 + 5 - 3 - 1 = 13, shown as 1 year and 1 month.
            int months = (now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
            if (now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
                months--;
            }
            ((EditText) view.findViewById(R.id.edit_profile_years)).setText(String.valueOf(months / 12));
            ((EditText) view.findViewById(R.id.edit_profile_months)).setText(String.valueOf(months % 12));
        }

        final TextView breedTextView = (TextView) view.findViewById(R.id.select_breed);
        // The breed name is shown only when the dog's Breed object carries one; otherwise the view
        // keeps its layout text.
        if (dogToSave.getBreed() != null && dogToSave.getBreed().getName() != null) {
            breedTextView.setText(dogToSave.getBreed().getName());
        }
        breedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.sendActionEvent("Breed");
                // The callback is stored on SelectBreedActivity before it starts, because the
                // choice comes back through that callback rather than through an activity result.
                // It sets only the breed id and the label.
                SelectBreedActivity.setOnBreedSelectedAction(new TAction<Breed>() {
                    @Override
                    public void execute(Breed param) {
                        dogToSave.setBreedId(param.getId());
                        breedTextView.setText(param.getName());
                    }
                });
                startActivity(new Intent(getActivity(), SelectBreedActivity.class));
            }
        });
    }

    /**
     * Checks the form in screen order and shows the first problem; otherwise edits the current
     * dog, or creates one when there is none.
     */
    private void save() {
        View view = getView();
        String name = ((EditText) view.findViewById(R.id.edit_profile_name)).getText().toString().trim();
        String years = ((EditText) view.findViewById(R.id.edit_profile_years)).getText().toString().trim();
        String months = ((EditText) view.findViewById(R.id.edit_profile_months)).getText().toString().trim();

        int error = 0;
        // A picture counts if one was just cropped (picUrl) or the dog already has one. Either age
        // field alone is enough. Years may be at most 29 and months at most 11, so 30 years or 12
        // months are rejected.
        if (picUrl == null && dogToSave.getPictureUrl() == null) {
            error = R.string.edit_profile_fragment_error_no_picture_txt;
        } else if (name.isEmpty()) {
            error = R.string.edit_profile_fragment_error_no_name_txt;
        } else if (years.isEmpty() && months.isEmpty()) {
            error = R.string.edit_profile_fragment_error_no_birth_txt;
        } else if (!isInRange(years, 29)) {
            error = R.string.edit_profile_fragment_error_no_birth_years_txt;
        } else if (!isInRange(months, 11)) {
            error = R.string.edit_profile_fragment_error_no_birth_months_txt;
        } else if (dogToSave.getBreed() == null) {
            error = R.string.edit_profile_fragment_error_no_breed_txt;
        }
        if (error != 0) {
            DialogGenerator.generate(getActivity(), new PopUpError(getString(error)));
            return;
        }

        dogToSave.setName(name);
        dogToSave.setMale(((DogSexSwitch) view.findViewById(R.id.edit_profile_gender)).isMale());
        Calendar birth = Calendar.getInstance();
        // The birth date is rebuilt as now minus the years, then minus the months, so the stored
        // day is today's day. For example, 2 years 3 months saved today gives a date 27 months
        // back.
        birth.add(Calendar.YEAR, -(years.isEmpty() ? 0 : Integer.valueOf(years)));
        birth.add(Calendar.MONTH, -(months.isEmpty() ? 0 : Integer.valueOf(months)));
        dogToSave.setBirthDate(birth.getTime());

        // Decided at save time. It chooses between create and edit, and decides whether to offer
        // adding co-owners afterwards.
        final boolean isNewDog = UserManager.getInstance().getCurrentDog() == null;
        // The activity is captured now, and the callbacks use it even if the fragment has been
        // detached by then.
        final Activity activity = getActivity();
        // Created on the UI thread, since save runs from a click. Posting through it brings the
        // connector's worker-thread callbacks back to the UI.
        final Handler handler = new Handler();
        pb = WoofDialogPB.show(activity);
        TAction<Dog> onSuccess = new TAction<Dog>() {
            @Override
            public void execute(Dog param) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        leave();
                        if (isNewDog) {
                            DialogGenerator.generate(activity, new PopUpMoreOwners());
                        }
                    }
                });
            }
        };
        TAction<String> onFail = new TAction<String>() {
            @Override
            public void execute(final String param) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        DialogGenerator.generate(activity, new PopUpError(param));
                    }
                });
            }
        };
        if (isNewDog) {
            new DogCreateOrEdit(activity).create(dogToSave, picUrl, onSuccess, onFail);
        } else {
            new DogCreateOrEdit(activity).edit(dogToSave, picUrl, onSuccess, onFail);
        }
    }

    /**
     * Empty counts as 0, since the other age field may hold the whole age.
     */
    private static boolean isInRange(String value, int max) {
        // length < 3 limits the parse to two characters before Integer.valueOf, so it can't
        // overflow. For example, "12" passes for years but fails for months.
        return value.isEmpty() || (value.length() < 3 && ConnectToDogActivity.isNumeric(value) && Integer.valueOf(value) <= max);
    }

    /**
     * Leaves the form: in the main screen for a fresh screen of the back fragment's kind, or the
     * profile; elsewhere it closes the hosting screen.
     */
    private void leave() {
        Activity activity = getActivity();
        if (activity instanceof NavigationBarActivity) {
            // Fragment.instantiate needs a public no-argument constructor on the back fragment's
            // class, and the new instance gets no arguments.
            BaseWoofFragment next = backFragment == null ? new ProfileFragment()
                    : (BaseWoofFragment) Fragment.instantiate(activity, backFragment.getClass().getName());
            FragmentLoader.loadAndPushBack(activity, next);
        } else if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        // With no back fragment the press is not consumed, so the host's default back handling
        // runs.
        if (backFragment == null) {
            return false;
        }
        leave();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Crop.REQUEST_CROP) {
            // Cleared on every crop result, including a cancelled crop.
            Crop.isInCrop = false;
        }
        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            Uri output = Crop.getOutput(data);
            // This stripped path is what DogCreateOrEdit receives as the picture.
            picUrl = output.toString().replace("file://", "");
            ImageLoaderUtils.loadPictureNormal(output.toString(), (ImageView) getView().findViewById(R.id.edit_profile_picture));
        } else if (resultCode == Activity.RESULT_OK) {
            // Any other OK result goes to MultiSourceMediaSetter, which ignores request codes it
            // did not issue.
            MultiSourceMediaSetter.onActivityResultURL(getActivity(), requestCode, resultCode, data, new TAction<String>() {
                @Override
                public void execute(String url) {
                    // The picked file is sent to be scaled, and the receiver's broadcast continues
                    // the flow to the crop.
                    pb = WoofDialogPB.show(getActivity());
                    MediaUploadService.startService(getActivity(), url, MediaUploadService.TYPE_PROFILE_PICTURE_SCALE_AND_UPLOAD);
                }
            });
        }
    }

    private void dismissProgress() {
        // Nulling pb makes a second call do nothing, as when a broadcast and a save both finish.
        if (pb != null) {
            pb.dismiss();
            pb = null;
        }
    }

    @Override
    protected BroadcastReceiver getMediaUploadBroadCastReciever() {
        // Supplies the receiver that continues the picture flow after MediaUploadService.
        return uploadPhotosBroadCastReciever;
    }
}
