/*
 * Runs the email login and sign-up screen: a ViewSwitcher flips between a login panel and a
 * new-user panel, and success opens SplashActivity after login or ConnectToDogActivity after
 * sign-up. A profile photo for sign-up goes through several hops: tapping upload_photo starts
 * MultiSourceMediaSetter, whose result in onActivityResult is handed to MediaUploadService. A
 * broadcast carrying a "url" extra then starts a square crop, and the crop result comes back to
 * onActivityResult, where uploadToS3 stores it in picUrl for signUpEmail. The broadcast receiver
 * is registered in onStart and unregistered in onStop through one shared instance.
 */
package com.dortarex.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.soundcloud.android.crop.Crop;
import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.common.utils.MultiSourceMediaSetter;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.login.Login;
import com.dortarex.fw.service.MediaUploadService;
import com.dortarex.ui.activities.abs.WoofActivity;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpError;
import com.dortarex.ui.dialog.inflatable.PopUpForgotPassword;
import com.dortarex.ui.views.WoofDialogPB;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailSignInActivity extends WoofActivity {

	/**
	 * URI string of the last cropped photo, set only by uploadToS3; it stays null until a crop
	 * succeeds and is passed unchanged to signUpEmail.
	 */
	private String picUrl;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The crop flag is cleared for every crop result, including a cancelled one, before the
		// result code is checked.
		if (requestCode == Crop.REQUEST_CROP) {
			Crop.isInCrop = false;
		}

		if ((requestCode == Crop.REQUEST_CROP) && (resultCode == RESULT_OK)) {
			Uri outputUri = Crop.getOutput(data);
			uploadToS3(outputUri);
		} else if (resultCode == RESULT_OK) {
			MultiSourceMediaSetter.onActivityResultURL(this, requestCode, resultCode, data, new TAction<String>() {
				@Override
				public void execute(String param) {
					pb = WoofDialogPB.show(EmailSignInActivity.this);
					MediaUploadService.startService(EmailSignInActivity.this, param, 0);
				}
			});
		}
	}



	/**
	 * Progress dialog for the picker-to-service step; onResume dismisses it and sets it to null,
	 * and it is separate from the local dialog in uploadToS3 and the R.id.pb view used by the
	 * forms.
	 */
	WoofDialogPB pb = null;

	/**
	 * Saves the crop output URI as picUrl and loads it into the upload_photo preview; the dialog
	 * shown here is a local that is dismissed before the method returns.
	 */
	protected void uploadToS3(Uri outputUri) {

		final WoofDialogPB pb = WoofDialogPB.show(this);
		final Handler handler = new Handler();

		UserManager.getInstance().getCurrentDog();

		final String afterCroppingUrl = outputUri.toString();
		picUrl = afterCroppingUrl;
		afterCroppingUrl.replace("file://", "");

		ImageLoaderUtils.loadPictureNormal(outputUri.toString(), (ImageView) findViewById(R.id.upload_photo));

		if (pb != null) {
			pb.dismiss();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FlurryManager.sendTimedViewEvent(EmailSignInActivity.this);
		setContentView(R.layout.activity_email_sign_in);
		init();
	}

	/**
	 * Clears any dialog left in the field and nulls it so a later onResume does not dismiss it
	 * again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (pb != null) {
			pb.dismiss();
			pb = null;
		}
	}

	/**
	 * Wires the panel animations and every button listener; it needs the layout set in onCreate,
	 * because each view is looked up here once and captured by the listeners.
	 */
	private void init() {

		final ViewSwitcher viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
		Animation in = AnimationUtils.loadAnimation(this, R.anim.in_from_top);
		Animation out = AnimationUtils.loadAnimation(this, R.anim.out_to_bottom);
		viewSwitcher.setInAnimation(in);
		viewSwitcher.setOutAnimation(out);

		findViewById(R.id.btn_new_user).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks that the new-user panel is showing, so onBackPressed flips back to the
				// login panel instead of leaving.
				inSignInMode = true;
				viewSwitcher.showNext();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
			}
		});

		findViewById(R.id.btn_forgot_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The forgot-password dialog's completion action does nothing.
				DialogGenerator.generate(EmailSignInActivity.this, new PopUpForgotPassword(new Action() {
					@Override
					public void execute() {
					}
				}));
			}
		});

		final EditText username = (EditText) findViewById(R.id.user_name);
		final EditText password = (EditText) findViewById(R.id.password);
		findViewById(R.id.btn_login_with_email).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login sends the fields exactly as typed, with no local checks, unlike sign-up.
				String strUsername = username.getText().toString();
				String strPassword = password.getText().toString();

				View pb = findViewById(R.id.pb);
				if (pb != null) {
					pb.setVisibility(View.VISIBLE);
				}

				// Both callbacks post their view and dialog work through runOnUiThread, so it runs
				// on the main thread whatever thread Login calls them from.
				new Login(EmailSignInActivity.this).loginEmail(strUsername, strPassword, "", new TAction<User>() {
					@Override
					public void execute(User param) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finish();
								startActivity(new Intent(EmailSignInActivity.this, SplashActivity.class));
							}
						});
					}
				}, new TAction<String>() {
					@Override
					public void execute(final String param) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								View pb = findViewById(R.id.pb);
								if (pb != null) {
									pb.setVisibility(View.GONE);
								}

								// Default shown when the error text is not JSON or has no "error"
								// key, because getString then throws and the catch keeps it; for
								// example {"error":"Wrong password"} shows "Wrong password", while
								// plain text shows "Cannot sign up".
								String message = "Cannot sign up";

								try {
									JSONObject errorJson = new JSONObject(param);
									message = errorJson.getString("error");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								DialogGenerator.generate(EmailSignInActivity.this, new PopUpError(message));
							}
						});
					}
				});
			}
		});

		final EditText signUpFirstName = (EditText) findViewById(R.id.signup_first_name);
		final EditText signUpLastName = (EditText) findViewById(R.id.signup_last_name);
		final EditText signUpEmail = (EditText) findViewById(R.id.signup_email);
		final EditText signUpPassword = (EditText) findViewById(R.id.signup_password);
		findViewById(R.id.btn_sign_up_with_email).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final String strSignUpFirstName = signUpFirstName.getText().toString();
				final String strSignUpLastName = signUpLastName.getText().toString();
				final String strSignUpEmail = signUpEmail.getText().toString();
				final String strSignUpPassword = signUpPassword.getText().toString();

				// The checks run in order and only the first failure is shown. The last name is
				// never checked, and the email pattern is matched on the untrimmed text, so a
				// leading space fails it.
				if (strSignUpFirstName.trim().isEmpty()) {
					DialogGenerator.generate(EmailSignInActivity.this,
							new PopUpError(getString(R.string.please_enter_first_name)));
				} else if (strSignUpEmail.trim().isEmpty()) {
					DialogGenerator.generate(EmailSignInActivity.this,
							new PopUpError(getString(R.string.please_Enter_an_email)));
				} else if (!Patterns.EMAIL_ADDRESS.matcher(strSignUpEmail).matches()) {
					DialogGenerator.generate(EmailSignInActivity.this,
							new PopUpError(getString(R.string.email_is_invalid)));
				} else if (strSignUpPassword.trim().isEmpty()) {
					DialogGenerator.generate(EmailSignInActivity.this,
							new PopUpError(getString(R.string.please_enter_a_passwrod)));
				} else {

					// Final so the error callback below can hide the same progress view.
					final View pb = findViewById(R.id.pb);
					if (pb != null) {
						pb.setVisibility(View.VISIBLE);
					}
					new Login(EmailSignInActivity.this).signUpEmail(picUrl, strSignUpEmail, strSignUpPassword,
							strSignUpFirstName, strSignUpLastName, "", new TAction<User>() {
						@Override
						public void execute(User param) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									finish();
									ConnectToDogActivity.start(EmailSignInActivity.this);
								}
							});
						}
					}, new TAction<String>() {
						@Override
						public void execute(final String param) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (pb != null) {
										pb.setVisibility(View.GONE);
									}

									// The server's error text is not read here, so every sign-up
									// failure shows this same message.
									String message = getString(R.string.connot_sign_in);
									getString(R.string.user_already_exists);

									DialogGenerator.generate(EmailSignInActivity.this, new PopUpError(message));
								}
							});
						}
					});
				}
			}
		});

		findViewById(R.id.upload_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MultiSourceMediaSetter.initiatePhotoOnlySelectionSelection(EmailSignInActivity.this);
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Opens this screen sliding in from the right while the calling activity holds still.
	 */
	public static void start(final Activity activity) {
		final Intent intent = new Intent(activity, EmailSignInActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.quick_in_from_right, R.anim.hold);
	}

	boolean inSignInMode = false;

	/**
	 * With two panels, showNext toggles between them, so it returns from the new-user panel to
	 * login; otherwise back reopens SplashActivity and finishes instead of simply closing.
	 */
	@Override
	public void onBackPressed() {
		final ViewSwitcher viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
		if (viewSwitcher != null && inSignInMode) {
			inSignInMode = false;
			viewSwitcher.showNext();
		} else {
			startActivity(new Intent(this, SplashActivity.class));
			finish();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The getter returns the same instance each time, which lets onStop unregister exactly the
		// receiver registered here.
		MediaUploadService.registerBroadcast(this, getMediaUploadBroadCastReciever());
	}

	@Override
	public void onStop() {
		super.onStop();
		MediaUploadService.unregisterReciever(this, getMediaUploadBroadCastReciever());
	}
	
	UploadPhotosBroadCastReciever uploadPhotosBroadCastReciever = new UploadPhotosBroadCastReciever();
	protected BroadcastReceiver getMediaUploadBroadCastReciever() {
		return uploadPhotosBroadCastReciever;
	}

	private class UploadPhotosBroadCastReciever extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String url = intent.getStringExtra("url");
			
			new Crop(Uri.parse("file://" + url)).output(Uri.parse("file://" + url)).asSquare().withMaxSize(640, 640).start(EmailSignInActivity.this, false);
			
		};
	}
	
}
