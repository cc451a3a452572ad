/*
 * Shows the user's profile: name, points, total points and a grid of achievements, with buttons to
 * edit, view all achievements and reset progress. Loading runs on a Timer thread that fetches the
 * profile with a blocking request and then signals a Handler, which fills the views on the UI
 * thread and cancels the timer. Reset runs its blocking request on a new thread after confirmation
 * and restarts the activity on success. Failures and a lost connection show the shared popup
 * overlay.
 */
package com.zenradex.phototrial.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.adapters.ProfileAchievementsAdapter;
import com.zenradex.phototrial.enums.Font;
import com.zenradex.phototrial.models.Achievements;
import com.zenradex.phototrial.models.ProfilePage;
import com.zenradex.phototrial.models.Progress;
import com.zenradex.phototrial.network.Request;
import com.zenradex.phototrial.network.RequestTask;
import com.zenradex.phototrial.utils.JsonParser;
import com.zenradex.phototrial.views.ScrollableGridView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePageActivity extends ZenraDexActivity implements OnClickListener, OnTouchListener{

	/**
	 * Tags the edit-profile launch so onActivityResult only reads results coming back from
	 * EditPageActivity.
	 */
	private static final int PROFILE_PAGE_REQUEST_CODE = 1;
	/**
	 * Static, so it outlives the activity; the load handler replaces it each time a profile
	 * arrives, and getAchievements returns it.
	 */
	private static List<Achievements> achievements;
	/**
	 * Set true only after a successful reset, just before the activity restarts; nothing in this
	 * class reads it.
	 */
	public static boolean isResetProgress = false;

	/**
	 * Extra key used both to send the profile to the edit page and to read the edited profile
	 * back.
	 */
	public static String PROFILE = "com.zenradex.activities.ProfilePageActivity.Profile";
	public static boolean isButtonPressed;
	/**
	 * This class only resets it to false, in onResume. onTouch returns it, so while it is false
	 * the touch is not consumed and the button's click still fires.
	 */
	public static boolean isItemPressed;


	private RelativeLayout resetLayout;
	private RelativeLayout loadingLayout;
	private Button resetButtonOk;
	private Button profileEditButton;
	private Button profileResetButton;
	private Button resetButtonCancel;
	private Button allAchievementsButton;
	private Button errorButton;

	private android.os.Handler handler;
	private Timer timer;
	/**
	 * Marks that the single profile fetch has started; any later timer tick that sees it set takes
	 * the error branch.
	 */
	private boolean timeExpired;
	private RelativeLayout errorDialogLayout;
	private TextView errorTextView;

	private ProfilePage profilePage;
	private TextView profilePoints;
	private TextView profileTotalPoints;
	private TextView profileName;
	private ImageView imageAnim;
	private AnimationDrawable animation;
	private ScrollableGridView mGridView;
	private TextView profileTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_page);
		AppManager.setFont((ViewGroup) findViewById(R.id.profile_page), Font.DEFAULT.getTypeFace());
		// initialize must run before startLoading, which uses the loading layout, loader image and
		// animation that initialize looks up.
		initInfoBarTitle();
		initialize();
		startLoading();
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			isButtonPressed = true;
			break;
		case MotionEvent.ACTION_UP:
			isButtonPressed = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			isButtonPressed = false;
			break;
		}
		return isItemPressed;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_reset_button:
			// Reset needs a connection; without one the retry popup appears instead of the
			// confirmation dialog.
			if (AppManager.getInstance().isConnectedToInternet())
			{
				showResetDialog();
			}
			else
			{
				lostInternet();
			}
			break;
		case R.id.profile_edit_button:
			// The edit and achievements buttons are disabled on click so a double tap opens one
			// screen; onResume enables them again.
			profileEditButton.setClickable(false);
			Intent intent = new Intent(ProfilePageActivity.this, EditPageActivity.class);
			intent.putExtra(PROFILE, profilePage);
			startActivityForResult(intent, PROFILE_PAGE_REQUEST_CODE);
			break;
		case R.id.allAchievements:
			allAchievementsButton.setClickable(false);
			Intent i = new Intent(ProfilePageActivity.this, AchievementsActivity.class);
			startActivity(i);
			break;
		}
	}

	/**
	 * Blocks the calling thread until the ResetProgress request finishes, so it runs off the UI
	 * thread and posts its popups there. A reply that is not JSON or holds "error" is a failure, as
	 * is an exception. On success, stored statistics are cleared and the course is rebuilt from the
	 * cached "courseJson".
	 */
	private boolean resetProgress()
	{
		JSONObject jsonObject = new JSONObject();
		String result = null;
		try {
			result = new RequestTask().execute(jsonObject.toString(), "ResetProgress").get();
			// RequestTask gives "false" when the request fails; a reply with "error" fails too.
			if (new JSONObject(result).has("error")) {
				throw new JSONException(result);
			}
		} catch (InterruptedException e) {
			// The strings are read here and captured by the Runnable, which shows the popup on the
			// UI thread.
			String text  = getResources().getString(R.string.error_occurred);
			String buttonText = getResources().getString(R.string.ok);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showPopupDialog(text, buttonText,  new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							hidePopupDialog();
						}
					});
				}
			});
			return false;
		} catch (ExecutionException | JSONException e) {
			String text  = getResources().getString(R.string.error_occurred);
			String buttonText = getResources().getString(R.string.ok);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showPopupDialog(text, buttonText,  new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							hidePopupDialog();
						}
					});
				}
			});
			return false;
		}
		// Reached only when the reply parsed as JSON without an "error" key.
		SharedPreferences sPref = getSharedPreferences(AppManager.getAppName(), MODE_PRIVATE);
		Editor editor = sPref.edit();
		editor.putString("statisticJson", "");
		editor.putString("pushStatistic", "");
		editor.commit();
		// In-memory progress is replaced with an empty one, matching the cleared stored
		// statistics.
		AppManager.getInstance().setProgress(new Progress());
		AppManager.getInstance().setCourse(JsonParser.CourseParser(sPref.getString("courseJson", "")));
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back first closes the reset confirmation if it is open; only otherwise does it leave the
		// page.
		if (resetLayout.getVisibility() == View.VISIBLE)
		{
			resetLayout.setVisibility(View.GONE);
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PROFILE_PAGE_REQUEST_CODE)
		{
			// Only the name is refreshed from the returned profile; a cancelled edit or a null
			// extra leaves the view as it was.
			if (resultCode == Activity.RESULT_OK)
			{
				profilePage = data.getParcelableExtra(PROFILE);
				if (profilePage != null)
				{
					profileName.setText(profilePage.getName());
				}
			}
		}
	}

	private void startLoading() {
		imageAnim.setImageDrawable(animation);
		// Posting the AnimationDrawable starts it once the view is attached, since its run()
		// starts the animation.
		imageAnim.post(animation);
		// This is the Timer period in milliseconds. The first tick fires at once, so a second tick
		// comes only if the handler has not cancelled the timer within this time.
		int timerMax = getResources().getInteger(R.integer.profile_page_loading_max_time);
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer thread. The first connected tick fetches synchronously and
				// then signals the handler whatever the outcome. A tick with no connection, or any
				// later tick, cancels the timer and shows the connection error.
				if (AppManager.getInstance().isConnectedToInternet() && !timeExpired) {
					timeExpired = true;
					getProfilePage();
					handler.sendEmptyMessage(0);
				} else {
					cancelTimer();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							lostInternet();							
						}
					});
				}

			}
		};
		// Created here on the UI thread, so handleMessage runs there and may touch views. It must
		// be assigned before the scheduling below, because the first tick runs with no delay and
		// uses it.
		handler = new android.os.Handler() {
			public void handleMessage(android.os.Message msg) {
				loadingLayout.clearAnimation();
				loadingLayout.setVisibility(View.GONE);
				findViewById(R.id.profile_scroll).setVisibility(View.VISIBLE);
				cancelTimer();
				// A null profile means the fetch failed or its reply did not parse, so the
				// connection error replaces the content.
				if (profilePage == null) {
					lostInternet();
					return;
				}
				profileName.setText(profilePage.getName());
				profilePoints.setText(String.valueOf(profilePage.getPoints()));
				profileTotalPoints.setText(String.valueOf(profilePage.getTotalPoints()));
				achievements = profilePage.getAchievements();
				mGridView.setAdapter(new ProfileAchievementsAdapter(ProfilePageActivity.this, achievements));
				mGridView.setExpanded(true);
			}
		};
		timer.scheduleAtFixedRate(timerTask, 0, timerMax);
	}

	private void initialize() {
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		animation = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_animation);
		mGridView = (ScrollableGridView) findViewById(R.id.achievements_grid_view);
		setGridViewColumnNum(getResources().getConfiguration().orientation);
		imageAnim = (ImageView) findViewById(R.id.loaderImage);
		profileName = (TextView) findViewById(R.id.profile_name);
		profilePoints = (TextView) findViewById(R.id.profile_points);
		profileTotalPoints = (TextView) findViewById(R.id.profile_total_points);
		profileEditButton = (Button) findViewById(R.id.profile_edit_button);
		profileResetButton = (Button) findViewById(R.id.profile_reset_button);
		allAchievementsButton = (Button) findViewById(R.id.allAchievements);
		resetLayout = (RelativeLayout) findViewById(R.id.resetLayout);
		resetButtonOk = (Button) findViewById(R.id.resetButtonOk);
		resetButtonCancel = (Button) findViewById(R.id.resetButtonCancel);
		errorDialogLayout = (RelativeLayout) findViewById(R.id.errorDialogLayout);
		errorTextView = (TextView) findViewById(R.id.errorTextView);
		errorButton = (Button) findViewById(R.id.errorButton);

		profileEditButton.setOnClickListener(this);
		profileResetButton.setOnClickListener(this);		
		allAchievementsButton.setOnClickListener(this);

		profileEditButton.setOnTouchListener(this);
		profileResetButton.setOnTouchListener(this);		
		allAchievementsButton.setOnTouchListener(this);
	}

	private void initInfoBarTitle()
	{
		TextView aboutText = (TextView) findViewById(R.id.textViewName);
		String profile = getResources().getString(R.string.profile);
		aboutText.setText(profile.toUpperCase());
	}

	public void lostInternet() {
		findViewById(R.id.profile_scroll).setVisibility(View.GONE);
		String text  = getResources().getString(R.string.internet_connection_failed);
		String buttonText = getResources().getString(R.string.error_dialog_button_retry_text);
		showPopupDialog(text, buttonText,  new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				restartActivity();				
			}
		});
	}

	private void showPopupDialog(String text, String buttonText, OnClickListener buttonClickListener)
	{
		if (loadingLayout.getVisibility() == View.VISIBLE)
		{
			loadingLayout.setVisibility(View.GONE);
		}
		errorDialogLayout.setVisibility(View.VISIBLE);
		// Setting a null listener still makes the overlay clickable, so taps on it do not reach
		// the views beneath.
		errorDialogLayout.setOnClickListener(null);
		errorTextView.setText(text);
		errorButton.setText(buttonText);
		errorButton.setOnClickListener(buttonClickListener);
	}

	private void restartActivity() {
		// Restarting with the same intent reruns onCreate and a fresh profile load.
		finish();
		startActivity(getIntent());
	}

	public void hidePopupDialog() {
		errorDialogLayout.setVisibility(View.GONE);
	}

	private void showResetDialog() {
		resetLayout.setVisibility(View.VISIBLE);
		resetLayout.setOnClickListener(null);
		resetButtonOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// onClick already runs on the UI thread, so this shows the loader and closes the
				// dialog at once.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loadingLayout.setVisibility(View.VISIBLE);
						imageAnim.setImageDrawable(animation);
						imageAnim.post(animation);
						resetLayout.setVisibility(View.GONE);
					}
				});
				// resetProgress blocks on the network, so it runs on a new thread. On failure it
				// shows its own popup, which hides the loader.
				new Thread(new Runnable() {

					@Override
					public void run() {
						if (resetProgress()) {
							isResetProgress = true;
							AppManager.CourseIsUpdated = true;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									restartActivity();
								}
							});
						} 
					}
				}).start();
			}
		});

		resetButtonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				resetLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops pending load ticks when the page leaves the foreground; a tick already running
		// still completes.
		cancelTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the press state and re-enables the buttons that onClick disabled when another
		// screen was opened.
		isItemPressed = false;
		profileResetButton.setClickable(true);
		profileEditButton.setClickable(true);
		allAchievementsButton.setClickable(true);
	}

	private void cancelTimer() 
	{
		if (timer != null)
		{
			timer.cancel();
			timer.purge();
		}
	}

	private void getProfilePage() {

		String json = null;
		JSONObject jsonObject = new JSONObject();
		try {
			// Runs on the Timer thread, so both blocking calls wait for the network without
			// stalling the UI.
			Request.RegisterDevice(this);
			json = new RequestTask().execute(jsonObject.toString(), "GetProfile").get();
			// Fills the field the handler reads next. On any exception it keeps its earlier value,
			// which is null on a fresh load.
			profilePage = JsonParser.getProfilePage(json);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			// An "error" reply may hold a JSON string with a numeric "code". Code 2
			// re-authenticates the device and restarts the page; other codes are ignored.
			try {
				JSONObject JsonProfilePage = new JSONObject(json);
				String errorTostring = JsonProfilePage.getString("error");
				JSONObject errorObject = new JSONObject( errorTostring );
				int code = errorObject.getInt( "code" );
				if (code == 2){
					Request.AuthenticateDevice(this);
					startActivity(getIntent());
					finish();					
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setGridViewColumnNum(newConfig.orientation);
	}

	private void setGridViewColumnNum(int orientation)
	{
		// 4 columns in portrait, 6 in any other orientation.
		if(orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			mGridView.setNumColumns(4);
		}
		else
		{
			mGridView.setNumColumns(6);
		}
	}

	/**
	 * Returns the list from the latest load, or null before any profile has arrived.
	 */
	public static List<Achievements> getAchievements() {
		return achievements;
	}

	public static void setAchievements(List<Achievements> achievements) {
		ProfilePageActivity.achievements = achievements;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics tracking starts and stops in pairs with the activity's visible lifetime.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
