/*
 * Runs a four-step wizard that collects a dog's name, photo, gender and age, and breed, then
 * creates the dog on the server. Each Continue press copies the current step's inputs into
 * dogToSave through saveFormData and checks steps 1 and 3. It then flips the ViewFlipper forward
 * and refreshes the step header in loadInnerView, while Back saves and flips in reverse. A picked
 * photo goes to MediaUploadService, whose broadcast starts a square crop, and the crop result sets
 * picUrl and the preview. createDogInServer sends dogToSave and picUrl, and on success either
 * closes the screen in profile mode or opens the main app.
 */
package com.dortarex.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soundcloud.android.crop.Crop;
import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.AfterLoginPerformer;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.common.utils.MultiSourceMediaSetter;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.EnvHolder;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Breed;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.serverapi.breed.BreedGetAll;
import com.dortarex.fw.serverapi.dog.DogCreateOrEdit;
import com.dortarex.fw.service.MediaUploadService;
import com.dortarex.ui.activities.abs.WoofActivity;
import com.dortarex.ui.adapters.SingleBreedAdapter;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpError;
import com.dortarex.ui.dialog.inflatable.PopUpMoreOwners;
import com.dortarex.ui.views.DogSexSwitch;
import com.dortarex.ui.views.WoofDialogPB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ConnectToDogActivity extends WoofActivity {

    /**
     * Intent extra key, set to true only by startInProfileMode; onCreate reads it with a default
     * of false.
     */
    public static String PROFILE_MODE = "profile_mode";
    /**
     * Filled asynchronously by BreedGetAll in init and null until that reply arrives, so the stage
     * 4 adapter setup and the stage 4 save both skip it while null.
     */
    List<Breed> breeds;
    /**
     * Built lazily by saveFormData on first use and filled in stage by stage; this object is what
     * createDogInServer submits.
     */
    Dog dogToSave;
    private boolean inProfileMode = false;
    /**
     * Runs from 1 to 4 and must match the ViewFlipper child on screen; goToNextStage and
     * goToPrevStage change it together with showNext and showPrevious.
     */
    private int stage = 1;
    /**
     * Local path of the cropped photo, with the file scheme removed; stays null when no photo was
     * chosen and is passed as is to DogCreateOrEdit.
     */
    private String picUrl;
    /**
     * Progress dialog shown while MediaUploadService works; onResume dismisses and clears it once
     * this screen is back in front.
     */
    WoofDialogPB pb = null;

    /**
     * A single instance, so the object unregistered in onStop is the same one registered in
     * onStart.
     */
    UploadPhotosBroadCastReciever uploadPhotosBroadCastReciever = new UploadPhotosBroadCastReciever();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The crop flag is cleared for every crop result, including a cancelled one, before the
        // result code is looked at.
        if (requestCode == Crop.REQUEST_CROP) {
            Crop.isInCrop = false;
        }

        // A successful crop ends the photo flow. Any other OK result is treated as a pick from
        // MultiSourceMediaSetter and resolved to a URL for the upload service, whose broadcast
        // starts the crop that later returns here as REQUEST_CROP.
        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            Uri outputUri = Crop.getOutput(data);

            uploadToS3(outputUri);
        } else if (resultCode == RESULT_OK) {
            MultiSourceMediaSetter.onActivityResultURL(this, requestCode, resultCode, data, new TAction<String>() {
                @Override
                public void execute(String url) {
                    pb = WoofDialogPB.show(ConnectToDogActivity.this);
                    // the upload result arrives in the registered broadcast receiver
                    MediaUploadService.startService(ConnectToDogActivity.this, url, 0);
                }
            });
        }
    }

    /**
     * Stores the cropped file's path in picUrl and shows it in the photo view; the path is sent to
     * the server only later, by createDogInServer.
     */
    protected void uploadToS3(Uri outputUri) {
        // This local dialog hides the field of the same name and is shown and dismissed within
        // this call.
        final WoofDialogPB pb = WoofDialogPB.show(this);

        Handler handler = new Handler();
        Dog dog = UserManager.getInstance().getCurrentDog();
        String afterCroppingUrl = outputUri.toString().replace("file://", "");
        picUrl = afterCroppingUrl;

        ImageLoaderUtils.loadPictureNormal(outputUri.toString(), (ImageView) findViewById(R.id.upload_photo));

        if (pb != null) {
            pb.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryManager.sendTimedViewEvent(this);

        setContentView(R.layout.activity_connect_to_dog);

        // Profile mode changes the exits: skip, back and success return to the caller instead of
        // calling startApp.
        inProfileMode = getIntent().getBooleanExtra(PROFILE_MODE, false);

        init();
    }

    public void onResume() {
        super.onResume();

        if (pb != null) {
            pb.dismiss();
            pb = null;
        }
    }

    /**
     * Sets the greeting, starts the breed download and wires the buttons and the breed search box.
     */
    private void init() {
        TextView title = (TextView) findViewById(R.id.connect_to_dog_stage_title);

        if (title != null && UserManager.getInstance().getCurrentUser() != null) {
            // The Russian environment shows only the first name and a comma; every other
            // environment puts the localized greeting before the name.
            if(new EnvHolder().isRussian()){
                title.setText( UserManager.getInstance().getCurrentUser().getFirstName() + ",");
            }
            else{
                title.setText(getString(R.string.hi) + UserManager.getInstance().getCurrentUser().getFirstName() + ",");
            }
        }

        // Only stores the list; the adapter that shows it is built when stage 4 is entered.
        new BreedGetAll(this).get(new TAction<List<Breed>>() {
            @Override
            public void execute(List<Breed> param) {
                breeds = param;
            }
        }, new StandartErrorAction());

        findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextStage();
            }
        });

        findViewById(R.id.upload_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiSourceMediaSetter.initiatePhotoOnlySelectionSelection(ConnectToDogActivity.this);
            }
        });

        findViewById(R.id.btn_my_sog_is_Already_on_dortarex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The join screen is started after finish, keeping profile mode, so this screen is
                // not left on the back stack.
                ConnectToDogActivity.this.finish();
                if (inProfileMode) {
                    JoinToDogActivity.startInProfileMode(ConnectToDogActivity.this);
                } else {
                    JoinToDogActivity.start(ConnectToDogActivity.this);
                }
            }
        });

        findViewById(R.id.connect_to_dog_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if stage one and name is empty, skip and exit
                if(stage == 1) {
                    EditText name = (EditText) findViewById(R.id.step_1_dog_name);

                    // A missing or empty name leaves without creating anything: profile mode
                    // returns to the caller, otherwise the main app opens.
                    if(name == null || name.getText().toString().isEmpty()) {
                        // skip and exit
                        if (inProfileMode) {
                            finish();
                        } else {
                            startApp();
                        }
                    } else {
                        // dog should be created on the server
                        saveFormData();
                        createDogInServer();
                    }
                } else {
                    // On later stages the current step's fields are not saved first, so only what
                    // earlier Continue presses stored is sent.
                    createDogInServer();
                }
            }
        });

        final ListView listView = (ListView) findViewById(R.id.listView);
        EditText search = (EditText) findViewById(R.id.breed_search);
        // Filters the breed list by name prefix as the user types.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                Handler handler = new Handler();

                // The adapter only exists once stage 4 has installed it, so typing before then
                // changes nothing.
                if (listView != null) {
                    final SingleBreedAdapter singleUserListAdapter = (SingleBreedAdapter) listView.getAdapter();
                    if (singleUserListAdapter != null) {

                        if (s.equals("")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelection(0);
                                }
                            });
                            singleUserListAdapter.reloadList(breeds, handler);
                        } else {
                            Handler refreshListHandler = new Handler();
                            List<Breed> foundBreeds = new ArrayList<Breed>();
                            for( Breed b : breeds ) {
                                // Case-insensitive prefix match, e.g. "lab" matches "Labrador" but
                                // not "Black Lab".
                                if ( b.getName().toLowerCase().startsWith( s.toString().toLowerCase() ) ) {
                                    foundBreeds.add( b );
                                }
                            }

                            // The scroll back to the top is posted to the handler instead of run
                            // at once.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listView != null) {
                                        listView.setSelection(0);
                                    }
                                }
                            });
                            singleUserListAdapter.reloadList(foundBreeds, refreshListHandler);
                        }
                    }
                }
            }
        });
    }

    /**
     * Updates the progress image and the counter for the current stage, e.g. stage 3 shows "3/4".
     * Stage 1 has no case, so going back to it only changes the counter.
     */
    private void loadInnerView() {
        switch (stage) {
            case (2): {
                ((ImageView) findViewById(R.id.connect_To_dog_stage)).setImageResource(R.drawable.progress_bar_2);
                TextView addPhoto = (TextView) findViewById(R.id.text_step_2_add_photo);
                TextView dogName   = (TextView) findViewById(R.id.text_step_2_dogs_name);

                // The Global build puts the dog's name in the text, e.g. "ADD REX'S PHOTO";
                // dogToSave exists because saveFormData ran on stage 1.
                if(new EnvHolder().isGlobal()){ // for Global version, Dogs name instead of [DOG]
                    addPhoto.setText("ADD " + dogToSave.getName() + "'S PHOTO");
                }
                else{
                    addPhoto.setText(getString(R.string.add_photo));
                }

                dogName.setText( dogToSave.getName() );
            } break;
            case (3): {
                ((ImageView) findViewById(R.id.connect_To_dog_stage)).setImageResource(R.drawable.progress_bar_3);
            } break;
            case (4):
            {
                ((ImageView) findViewById(R.id.connect_To_dog_stage)).setImageResource(R.drawable.progress_bar_4);
                // A new adapter with the full breed list is set each time stage 4 is entered,
                // replacing any list an earlier search had filtered.
                runOnUiThread(new Runnable() {
                    public void run() {
                        final ListView lv = (ListView) findViewById(R.id.listView);
                        if( breeds != null && lv != null ) {
                            lv.setAdapter(new SingleBreedAdapter(ConnectToDogActivity.this, breeds));
                        }
                    }
                });
            } break;
        }
        TextView number = (TextView) findViewById(R.id.connect_to_dog_stage_text);
        number.setText( stage + "/4" );
    }

    /**
     * Copies the current stage's inputs into dogToSave. Stage 2 has no case because the photo is
     * kept in picUrl.
     */
    private void saveFormData() {
        if(dogToSave == null) {
            dogToSave = new Dog();
        }

        switch (stage) {
            case (1): {
                EditText name = (EditText) findViewById(R.id.step_1_dog_name);
                if(name != null) {
                    dogToSave.setName(name.getText().toString());
                }
            } break;
            case (3): {
                DogSexSwitch dogSexSwitch = (DogSexSwitch) findViewById(R.id.editDogGender);
                if (dogSexSwitch != null) {
                    dogToSave.setMale(dogSexSwitch.isMale());
                }

                getBirthDay();


            } break;
            case (4): {
                ListView lv = (ListView) findViewById(R.id.listView);
                if( breeds != null && lv != null ) {
                    SingleBreedAdapter singleBreedAdapter = (SingleBreedAdapter) lv.getAdapter();
                    // The breed id is set only when the user picked one; otherwise any earlier
                    // value stays.
                    if (singleBreedAdapter != null && singleBreedAdapter.getSelectedBreed() != null) {
                        dogToSave.setBreedId( singleBreedAdapter.getSelectedBreed().getId() );
                    }
                }
            } break;
        }
    }

    /**
     * Turns an age in years and months into a birth date by subtracting it from now. If either
     * view is missing, or an exception is thrown, the date becomes today. Empty, non-digit or
     * out-of-range input sets it to null.
     */
    private void getBirthDay(){
        try{
            if(findViewById(R.id.editDogBirthDayLeft) == null || findViewById(R.id.editDogBirthDayRight) == null){
                dogToSave.setBirthDate(new Date());
                return;
            }

            String tempAgeYearsString  = ((EditText) findViewById(R.id.editDogBirthDayLeft)).getText().toString();
            String tempAgeMonthsString = ((EditText) findViewById(R.id.editDogBirthDayRight)).getText().toString();

            if(tempAgeMonthsString.equals("") || tempAgeYearsString.equals("")){
                dogToSave.setBirthDate(null);
                return;
            }
            // isNumeric rejects a minus sign, so negative input stops here; the range checks that
            // follow catch values such as 30 years or 12 months.
            if(!isNumeric(tempAgeYearsString)){
                dogToSave.setBirthDate(null);
                return;
            }
            else if(!isNumeric(tempAgeMonthsString)){
                dogToSave.setBirthDate(null);
                return;
            }
            else if((Integer.valueOf(tempAgeYearsString)<0)||(Integer.valueOf(tempAgeYearsString)>29)){
                dogToSave.setBirthDate(null);
                return;
            }
            else if((Integer.valueOf(tempAgeMonthsString)<0)||(Integer.valueOf(tempAgeMonthsString)>11)){
                dogToSave.setBirthDate(null);
                return;
            }
            else{// Else year and month was set - fill birthday from form data

                int    tempAgeYears  = 0;
                int    tempAgeMonths = 0;

                SimpleDateFormat sdf               = new SimpleDateFormat("MM/dd/yyyy");

                tempAgeYears  = Integer.valueOf(tempAgeYearsString);
                tempAgeMonths = Integer.valueOf(tempAgeMonthsString);

                java.util.Date date = new Date();

                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // Calendar.add carries across fields, so taking 3 months from a date in February
                // also moves the year back by one.
                cal.add(Calendar.YEAR,  -tempAgeYears);
                cal.add(Calendar.MONTH, -tempAgeMonths);

                dogToSave.setBirthDate(cal.getTime());
            }
        }
        catch(Exception e){
            dogToSave.setBirthDate(new Date());
        }
    }
    /**
     * True only when every character is a digit, so the empty string returns true; callers test
     * for "" before calling it. Character.isDigit also accepts non-ASCII digits.
     */
    public static boolean isNumeric(String str)
    {
        for (char c : str.toCharArray())
        {
            if (!Character.isDigit(c)) return false;
        }
        return true;
    }

    /**
     * Saves first, so the inputs reach dogToSave even when the checks below keep the user on the
     * current step. On stage 4 it submits instead of advancing.
     */
    private void goToNextStage() {
        saveFormData();

        if( stage < 4 ) {

            if(stage == 1){

                EditText name = (EditText) findViewById(R.id.step_1_dog_name);

                // Shows an error dialog and stays on stage 1.
                if(name != null && name.getText().toString().isEmpty()) {
                    DialogGenerator.generate(this, new PopUpError("You must specify a name for your dog."));
                    return;
                }

                TextView title = (TextView) findViewById(R.id.connect_to_dog_stage_title);

                if (title != null && UserManager.getInstance().getCurrentUser() != null) {
                    title.setText("HI " + UserManager.getInstance().getCurrentUser().getFirstName() + ",");
                }

                Button skip = (Button) findViewById(R.id.connect_to_dog_skip);

                if(skip != null) {
                    // The skip label changes only in the Global environment; elsewhere it keeps
                    // its layout text.
                    if(new EnvHolder().isGlobal()) {
                        skip.setText("later");
                    }
                }
                TextView genderAndAge = (TextView) findViewById(R.id.choose_gender_Age);
                if(genderAndAge != null){
                    if(new EnvHolder().isGlobal()) {
                        genderAndAge.setText("CHOOSE " + dogToSave.getName() + "'S GENDER AND AGE");
                    }
                    else{
                        genderAndAge.setText("выберите пол и возраст");
                    }
                }
                // ====================  Progress continue/Done change state for buttons text ======================
                TextView btnContinue = (TextView) findViewById(R.id.btn_continue_text);
                if(btnContinue != null) {
                    if(stage < 3){
                        btnContinue.setText(getString(R.string.continue_three_arrows));
                    }
                    else{
                        btnContinue.setText(getString(R.string.done_three_arrows));
                    }
                }
                // ================================================================================================
            } else if(stage == 3) {
                final EditText left = (EditText) findViewById(R.id.editDogBirthDayLeft);
                final EditText right = (EditText) findViewById(R.id.editDogBirthDayRight);

                if(left != null && right != null) {
                    String tempAgeYearsString  = ((EditText) findViewById(R.id.editDogBirthDayLeft)).getText().toString();
                    String tempAgeMonthsString = ((EditText) findViewById(R.id.editDogBirthDayRight)).getText().toString();

                    Action displayError = new Action() {
                        @Override
                        public void execute() {
                            DialogGenerator.generate(ConnectToDogActivity.this, new PopUpError("Age is not in range"));
                        }
                    };

                    // Checks only when at least one age field has text; with both empty, the step
                    // passes and getBirthDay has already set the birth date to null.
                    if(!tempAgeMonthsString.equals("") || !tempAgeYearsString.equals("")) {
                        String part1 = "-?\\d+";
                        String part2 = "(\\.\\d+)?";
                        String numericRegex = part1;

                        // This pattern allows a leading minus, so "-1" parses to -1 and triggers
                        // the range error. Text that is not an integer is counted as 0 and passes.
                        if(!tempAgeMonthsString.matches(numericRegex)) {
                            tempAgeMonthsString = "0";
                        }

                        if(!tempAgeYearsString.matches(numericRegex)) {
                            tempAgeYearsString = "0";
                        }

                        if((Integer.valueOf(tempAgeYearsString)<0)||(Integer.valueOf(tempAgeYearsString)>29)){
                            displayError.execute();
                            return;
                        }
                        else if((Integer.valueOf(tempAgeMonthsString)<0)||(Integer.valueOf(tempAgeMonthsString)>11)){
                            displayError.execute();
                            return;
                        }
                    }
                }
            }

            // The stage number only moves after every check has passed; loadInnerView then reads
            // the new value.
            stage += 1;
            ViewFlipper viewSwitcher = (ViewFlipper) findViewById(R.id.view_switcher);
            Animation slide_in_left = AnimationUtils.loadAnimation(this, R.anim.in_from_right_fast);
            Animation slide_out_right = AnimationUtils.loadAnimation(this, R.anim.out_to_left_fast);
            viewSwitcher.setInAnimation(slide_in_left);
            viewSwitcher.setOutAnimation(slide_out_right);
            viewSwitcher.showNext();

            loadInnerView();
        } else {
            createDogInServer();
        }
    }

    /**
     * Disables both buttons and submits dogToSave with picUrl. Failure re-enables them so the user
     * can retry. Both callbacks switch to the UI thread before touching views.
     */
    private void createDogInServer() {
        // disabling buttons to avoid multiple submit
        final View cont = findViewById(R.id.btn_continue);
        final View skip = findViewById(R.id.connect_to_dog_skip);
        if(cont != null) {
            cont.setEnabled(false);
            cont.setAlpha(0.5f);
        }
        if(skip != null) {
            skip.setEnabled(false);
            skip.setAlpha(0.5f);
        }

        new DogCreateOrEdit(this).create(dogToSave, picUrl,
                new TAction<Dog>() {
                    @Override
                    public void execute(Dog param) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (inProfileMode) {
                                    finish();
                                    // Once the screen is finished, the more-owners popup is shown
                                    // only when a current dog is set.
                                    if(UserManager.getInstance().getCurrentDog() != null) {
                                        DialogGenerator.generate(ConnectToDogActivity.this, new PopUpMoreOwners());
                                    }
                                } else {
                                    startApp();
                                }
                            }
                        });
                    }
                },
                new TAction<String>() {
                    @Override
                    public void execute(String param) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(cont != null) {
                                    cont.setEnabled(true);
                                    cont.setAlpha(1f);
                                }
                                if(skip != null) {
                                    skip.setEnabled(true);
                                    skip.setAlpha(1f);
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * Finishes this screen, runs the after-login steps, then opens MainActivity with an extra flag
     * set to true.
     */
    private void startApp() {
        finish();
        new AfterLoginPerformer().continueAfterLogin(ConnectToDogActivity.this);
        Intent myIntent = new Intent(this, MainActivity.class);
        myIntent.putExtra("should_display_more_owners_extra", true);
        startActivity(myIntent);
    }

    /**
     * Saves the current inputs before stepping back, so they are still in dogToSave when the user
     * moves forward again.
     */
    private void goToPrevStage() {
        saveFormData();
        stage -= 1;

        ViewFlipper viewSwitcher = (ViewFlipper) findViewById(R.id.view_switcher);
        Animation slide_in_left = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        Animation slide_out_right = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        viewSwitcher.setInAnimation(slide_in_left);
        viewSwitcher.setOutAnimation(slide_out_right);
        viewSwitcher.showPrevious();

        loadInnerView();
    }

    @Override
    public void onBackPressed() {
        // On stages 2 to 4, Back steps back through the wizard; on stage 1 it leaves the same way
        // skip does.
        if (stage > 1) {
            goToPrevStage();
        } else {
            if (inProfileMode) {
                super.onBackPressed();
            } else {
                startApp();
            }
        }
    }

    @Override
    public void finish() {
        // Every close uses this exit animation, including the ones from skip and startApp.
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.quick_out_to_right);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ConnectToDogActivity.class));
        activity.overridePendingTransition(R.anim.quick_in_from_right, R.anim.hold);
    }

    public static void startInProfileMode(Activity activity) {
        final Intent intent = new Intent(activity, ConnectToDogActivity.class);
        intent.putExtra(PROFILE_MODE, true);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.quick_in_from_right, R.anim.hold);
    }

    // ================ registering broadcast receiver on start and unregistering it on stop

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while the screen is started, so upload broadcasts that arrive after
        // onStop do not reach it.
        MediaUploadService.registerBroadcast(this, getMediaUploadBroadCastReciever());
    }

    @Override
    public void onStop() {
        super.onStop();
        MediaUploadService.unregisterReciever(this, getMediaUploadBroadCastReciever());
    }

    protected BroadcastReceiver getMediaUploadBroadCastReciever() {
        return uploadPhotosBroadCastReciever;
    }

    /**
     * Takes the local path from the "url" extra and crops that file in place to a square of at
     * most 640 by 640; the result comes back through onActivityResult as REQUEST_CROP.
     */
    private class UploadPhotosBroadCastReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("url");
            // crop the uploaded picture in place to a square
            new Crop(Uri.parse("file://" + url)).output(Uri.parse("file://" + url)).asSquare().withMaxSize(640, 640)
                    .start(ConnectToDogActivity.this, false);
        }
    };
}
