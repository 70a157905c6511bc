/*
 * Lets the user search for dogs and send an ownership request for one of them. On creation it runs
 * a search with empty text, and each text change starts a new SearchDogs request. A sequence
 * counter lets only the latest response set the list. Picking a dog shows a progress dialog and
 * sends a DogOwnershipRequest. On success a popup appears, and confirming it closes the screen; it
 * also opens MainActivity unless the screen was started through startInProfileMode.
 */
package com.dortarex.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.serverapi.dog.DogOwnershipRequest;
import com.dortarex.fw.serverapi.search.SearchDogs;
import com.dortarex.ui.activities.abs.WoofActivity;
import com.dortarex.ui.adapters.JoinToDogsAdapter;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpDefault;
import com.dortarex.ui.views.WoofDialogPB;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class JoinToDogActivity extends WoofActivity {

	/**
	 * Intent extra key written by startInProfileMode and read in onCreate.
	 */
	public static String PROFILE_MODE = "profile_mode";
	/**
	 * Latest search results, with duplicates removed and response order kept.
	 */
	private LinkedHashSet<Dog> defaultDogsList;
	private boolean inProfileMode = false;
	
	/**
	 * Progress dialog shown while an ownership request runs; reused across picks and cleared in
	 * onResume.
	 */
	WoofDialogPB pb = null;
	/**
	 * Counts searches; each request records its number and compares it on response.
	 */
	private int searchSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		FlurryManager.sendTimedViewEvent(this);
		setContentView(R.layout.activity_join_to_dog);
		
		inProfileMode = getIntent().getBooleanExtra(PROFILE_MODE, false);
		
		init();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Dismisses any dialog left over from an earlier pick when the screen comes back to the
		// front.
		if (pb != null)
		{
			pb.dismiss();
			pb = null;
		}
	}

	private void onDogSelected(final Dog dog)
	{
		if(pb != null)
			pb.show();
		else
			pb = WoofDialogPB.show(this);
		// The callback dismisses this captured dialog, even if onResume has set the field to null
		// in the meantime.
		final WoofDialogPB dialog = pb;

		new DogOwnershipRequest(this).send(dog, new Action()
		{
			@Override
			public void execute()
			{
				// Dialog and popup work is moved onto the UI thread.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
                        dialog.dismiss();
                        DialogGenerator.generate(JoinToDogActivity.this, new PopUpDefault(
                                dog.getName(),
                                getString(R.string.well_Send_you_a_push_notification),
                                new Action() {
                                    @Override
                                    public void execute()
                                    {
                                        // In profile mode confirming only closes the screen;
                                        // otherwise it also opens MainActivity.
                                        if(inProfileMode)
                                            finish();
                                        else{
                                            finish();
                                            startActivity(new Intent(JoinToDogActivity.this, MainActivity.class));
                                        }

                                    }
                                })
                        );
					}
				});
			}
		}, new StandartErrorAction());
	}

	private void searchForDogs(String text)
	{
		final ListView lv = (ListView)findViewById(R.id.listView);
		// This local progress view shadows the dialog field; it may be absent from the layout, so
		// each use checks for null.
		final View pb = findViewById(R.id.pb);
		// Example: the first search is 1, then typing "r" and "re" makes 2 and 3. If the response
		// for 2 arrives after 3 was sent, 2 != 3 and it is dropped.
		final int seq = ++searchSeq;
		if (pb != null) pb.setVisibility(View.VISIBLE);
		new SearchDogs(this).search(text, new TAction<List<Dog>>()
		{
			@Override
			public void execute(List<Dog> param)
			{
				// LinkedHashSet drops duplicate dogs, as judged by Dog's equals and hashCode, and
				// keeps the order of the response.
				defaultDogsList = new LinkedHashSet<Dog>();
				for (Dog d : param)
				{
					defaultDogsList.add(d);
				}
				final JoinToDogsAdapter joinToDogsAdapter = new JoinToDogsAdapter(JoinToDogActivity.this, new ArrayList<>(defaultDogsList), new TAction<Dog>()
				{
					@Override
					public void execute(Dog param)
					{
						onDogSelected(param);
					}
				}, false);

				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Stale responses leave both the list and the progress view as they are.
						if (seq != searchSeq) return;
						lv.setAdapter(joinToDogsAdapter);
						findViewById(R.id.search_edit_text).setEnabled(true);
						if (pb != null) pb.setVisibility(View.GONE);
					}
				});
			}
		}, new TAction<String>()
		{
			@Override
			public void execute(String param)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// On error the progress view is hidden, with no sequence check, and the
						// list stays unchanged.
						if (pb != null) pb.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	private void init()
	{
		new Handler();
		// The empty-text search fills the list before the user types anything.
		searchForDogs("");
		final ListView lv = (ListView)findViewById(R.id.listView);
		((EditText)findViewById(R.id.search_edit_text)).addTextChangedListener(new TextWatcher()
		{

			public boolean[] isEmpty = {true};

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Each text change sends its own request, and only the response to the latest
				// request sets the list.
				searchForDogs(s.toString());
			}
		});

	}

	/**
	 * Plays the slide-out-right exit that matches the slide-in used by both start methods.
	 */
	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.quick_out_to_right);
	}

	//###################################################
	// Static Operations
	//###################################################
	
	public static void start(Activity activity)
	{
		activity.startActivity(new Intent(activity, JoinToDogActivity.class));
		activity.overridePendingTransition(R.anim.quick_in_from_right, R.anim.hold);
	}
	
	/**
	 * Opens the screen with PROFILE_MODE set, so confirming the request popup only closes it and
	 * returns to the caller.
	 */
	public static void startInProfileMode(Activity activity)
	{
		Intent intent = new Intent(activity, JoinToDogActivity.class);
		intent.putExtra(PROFILE_MODE, true);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.quick_in_from_right, R.anim.hold);
	}
	
}
