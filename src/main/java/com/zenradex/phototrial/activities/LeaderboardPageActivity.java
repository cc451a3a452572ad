/*
 * Shows the leaderboard in two fragment tabs and fills the lists behind them without blocking the
 * screen. onCreate adds placeholder tabs and starts the loading animation. It then schedules a
 * one-shot timer task that either fetches both lists through getLeaderboard or parses the stored
 * copies. The task always ends on the UI thread, where showTabHost stops the loader and rebuilds
 * the tabs; on the stored-copy path lostNetwork shows the error layout first. onResume can also
 * show that layout, and onDestroy cancels the timer.
 */
package com.zenradex.phototrial.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.enums.Font;
import com.zenradex.phototrial.fragments.CourseFragment;
import com.zenradex.phototrial.fragments.PointsFragment;
import com.zenradex.phototrial.models.Leaderboard;
import com.zenradex.phototrial.network.Request;
import com.zenradex.phototrial.network.RequestTask;
import com.zenradex.phototrial.utils.JsonParser;
import com.zenradex.phototrial.utils.PopupAchievementsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two leaderboard tabs. The lists are loaded on a timer thread, saved to shared preferences, and
 * read back from there when offline or when loading fails.
 */
public class LeaderboardPageActivity extends FragmentActivity {

	/**
	 * Written by the timer task, which replaces each list with a newly parsed one instead of
	 * filling the lists created in onCreate.
	 */
	public List<Leaderboard> lbListFull, lbList;
	private RelativeLayout relError;
	private FragmentTabHost mTabHost;
	private AnimationDrawable animation;
	/**
	 * Runs the load task on its own thread, so the blocking get() calls in getLeaderboard stay off
	 * the UI thread.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Reloads app data from local storage when the app was not entered through the main screen
		// and no course is set, before any views are built.
		if (!AppManager.fromMain && AppManager.getInstance().getCourse() == null) {
			AppManager.getLocalData();
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.leaderboard_activity);

		AppManager.setFont((ViewGroup) findViewById(R.id.drawer_layout), Font.DEFAULT.getTypeFace());

		AppManager.setInfoBarMenuListener(this);

		initInfoBarTitle();

		initPage();

		Bundle args1 = new Bundle();
		args1.putString("key", "This Course");
		TabHost.TabSpec tabspec1 = mTabHost.newTabSpec("This Course");
		// setting custom indicator for the tab
		tabspec1 = this.setIndicator(tabspec1);
		// These tabs only show while loading; showTabHost later clears them and adds them again
		// once the lists are set.
		mTabHost.addTab(tabspec1, CourseFragment.class, args1);
		AppManager
				.setFont((ViewGroup) mTabHost.getRootView(), Font.DEFAULT.getTypeFace());
		Bundle args2 = new Bundle();
		args2.putString("key", "Total Points");
		TabHost.TabSpec tabspec2 = mTabHost.newTabSpec("Total Points");
		tabspec2 = this.setIndicator(tabspec2);
		mTabHost.addTab(tabspec2, PointsFragment.class, args2);
		AppManager
				.setFont((ViewGroup) mTabHost.getRootView(), Font.DEFAULT.getTypeFace());

		// loading animation
		animation = (AnimationDrawable) getResources().getDrawable(
				R.drawable.loading_animation);
		ImageView imageAnim = (ImageView) findViewById(R.id.loaderImage);
		imageAnim.setImageDrawable(animation);

		// Posting the drawable starts the animation from the view's queue, after the view is
		// attached.
		assert animation != null;
		imageAnim.post(animation);

		TextView titleView = (TextView) findViewById(R.id.textViewName);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView
				.getLayoutParams();
		assert layoutParams != null;
		// Centers the info bar title horizontally.
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleView.setLayoutParams(layoutParams);

		lbListFull = new ArrayList<Leaderboard>();
		lbList = new ArrayList<Leaderboard>();

		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				try {
					if (AppManager.getInstance().isConnectedToInternet()) {
						SharedPreferences sPref = getSharedPreferences(AppManager.getAppName(), Context.MODE_PRIVATE);
						try {
							// On failure, the task authenticates the device (if not logged in) or
							// logs in with the stored credentials, then tries once more. A second
							// failure reaches the outer catch, which shows the cached lists as offline.
							getLeaderboard(sPref);
						} catch (Exception e) {

							// When not logged in, the device is authenticated again. Otherwise the
							// stored email and password are used, with isSalt passed as 1 when the
							// saved isSalt flag is true and 0 when it is not.
							if (!AppManager.getInstance().getIsLoggedIn())
								Request.AuthenticateDevice(LeaderboardPageActivity.this);
							else {
								byte isSalt = 0;
								if (sPref.getBoolean("isSalt", false))
									isSalt = 1;
								Request.Login(sPref.getString("pass", null),
										sPref.getString("email", null), LeaderboardPageActivity.this, isSalt, true);
							}
							getLeaderboard(sPref);

						}
						// Tab changes have to happen on the UI thread, so the rebuild is posted
						// there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showTabHost();
							}
						});
					} else {
						getLeaderboardFromSpref();
					}
				} catch (Exception e) {
					getLeaderboardFromSpref();
				}

			}

			// Missing keys read as an empty string. A JSONException is ignored, so the list being
			// parsed keeps its prior value, such as the empty list from onCreate, and the tabs are
			// still shown.
			private void getLeaderboardFromSpref() {
				SharedPreferences sPref = getSharedPreferences(AppManager.getAppName(), Context.MODE_PRIVATE);

				try {
					lbList = JsonParser.Leaderboard(sPref.getString("leaderboard", ""));
					lbListFull = JsonParser.Leaderboard(sPref.getString(
							"leaderboardFull", ""));
				} catch (JSONException ex1) {
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Both the error layout and the rebuilt tabs become visible, with the tabs
						// built over the stored data.
						lostNetwork();
						showTabHost();
					}
				});
			}
		};

		timer = new Timer();
		// Runs once, 100 ms after onCreate.
		timer.schedule(task, 100);
	}

	private void initInfoBarTitle() {
		TextView aboutText = (TextView) findViewById(R.id.textViewName);
		String title = getResources().getString(R.string.leaderboard);
		aboutText.setText(title.toUpperCase());
	}

	/**
	 * Makes two blocking requests: full=true for lbListFull, then full=false for lbList, so it
	 * must not run on the UI thread. The raw JSON is committed only after both succeed. If the
	 * second call fails, neither string is saved, even though lbListFull has already been
	 * replaced.
	 */
	private void getLeaderboard(SharedPreferences sPref) throws JSONException, ExecutionException, InterruptedException {

		JSONObject postData = new JSONObject();
		postData.put("full", true);

		String full = new RequestTask().execute(postData.toString(), "GetLeaderboard").get();

		lbListFull = JsonParser.Leaderboard(full);

		SharedPreferences.Editor editor = sPref.edit();
		editor.putString("leaderboardFull", full);
		JSONObject post = new JSONObject();
		post.put("full", false);

		full = new RequestTask().execute(post.toString(), "GetLeaderboard").get();
		// save to system
		editor.putString("leaderboard", full);
		lbList = JsonParser.Leaderboard(full);
		editor.commit();
	}

	/**
	 * Must run on the UI thread. It stops the loader, clears the placeholder tabs and calls setup
	 * again before adding both tabs back, so the tabs are built after the lists are set.
	 */
	private void showTabHost() {

		animation.stop();
		findViewById(R.id.loadingLayout)
				.setVisibility(View.GONE);

		mTabHost.clearAllTabs();
		mTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		AppManager.setFont((ViewGroup) findViewById(R.id.realtabcontent), Font.DEFAULT.getTypeFace());

		Bundle args1 = new Bundle();
		args1.putString("key", "This Course");
		TabHost.TabSpec tabspec1 = mTabHost.newTabSpec("This Course");
		// setting custom indicator for the tab
		tabspec1 = this.setIndicator(tabspec1);
		mTabHost.addTab(tabspec1, CourseFragment.class, args1);
		AppManager
				.setFont((ViewGroup) mTabHost.getRootView(), Font.DEFAULT.getTypeFace());
		Bundle args2 = new Bundle();
		args2.putString("key", "Total Points");
		TabHost.TabSpec tabspec2 = mTabHost.newTabSpec("Total Points");
		tabspec2 = this.setIndicator(tabspec2);
		mTabHost.addTab(tabspec2, PointsFragment.class, args2);
		AppManager
				.setFont((ViewGroup) mTabHost.getRootView(), Font.DEFAULT.getTypeFace());
	}

	/**
	 * Runs from onResume when offline as well as from the task, so it can run twice. The retry
	 * button restarts this activity with the same intent, which schedules a new load.
	 */
	private void lostNetwork() {

		animation.stop();

		findViewById(R.id.loadingLayout)
				.setVisibility(View.GONE);

		relError.setVisibility(View.VISIBLE);

		findViewById(R.id.btnRetry)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LeaderboardPageActivity.this.finish();
						LeaderboardPageActivity.this
								.startActivity(LeaderboardPageActivity.this
										.getIntent());
					}
				});

	}

	private void initPage() {
		relError = (RelativeLayout) findViewById(R.id.errorDialogLayout);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

	}

	public void relSimulate_Click(View v) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// Key Events
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		// The menu key opens or closes the drawer and consumes the event.
		switch (keycode) {
			case KeyEvent.KEYCODE_MENU: {

				AppManager
						.openCloseDrawer();

				return true;
			}
		}
		return super.onKeyDown(keycode, e);
	}

	/**
	 * Replaces the default indicator with the tab layout, labelled with the spec's tag, such as
	 * "Total Points".
	 */
	public TabHost.TabSpec setIndicator(TabHost.TabSpec spec) {
		View v = LayoutInflater.from(this).inflate(R.layout.tab, null);
		assert v != null;
		TextView text = (TextView) v.findViewById(R.id.txtIndicator);
		text.setText(spec.getTag());
		return spec.setIndicator(v);
	}

	@Override
	public void onBackPressed() {
		// AppManager.onBack runs before the default back handling.
		AppManager.onBack(this);
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// On each resume this marks the activity as current, builds the menu again and checks for
		// an achievements popup.
		ZenraDexActivity.setCurrentActivity(this);
		
		AppManager.initMenu(this);

		PopupAchievementsUtils.checkForAchievementsPopup(this);

		if (!AppManager.getInstance().isConnectedToInternet()) {
			lostNetwork();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops a task that has not started yet; a task that is already running is not
		// interrupted and can still post to the UI thread.
		timer.cancel();
	}
}
