/*
 * Shows an about screen that embeds a YouTube player and cues one video from resources. onCreate
 * builds the layout and starts player initialization with this activity as the listener.
 * onInitializationSuccess then stores the player, tracks its fullscreen state through a listener
 * and cues the video. Back first leaves fullscreen when it is active, and a configuration change
 * resizes the video area in place. Analytics tracking starts in onStart and stops in onStop.
 */
package com.zenradex.phototrial.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.enums.Font;
import com.zenradex.phototrial.utils.PopupAchievementsUtils;

public class AboutPageActivity extends YouTubeFailureRecoveryActivity{
	private YouTubePlayerView youTubeView;
	private YouTubePlayer player;
	private String video;
	private boolean isFullScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Stored local data is loaded only when the screen was not opened from main and no course
        // is held yet.
        if(!AppManager.fromMain && AppManager.getInstance().getCourse() == null) {
        	AppManager.getLocalData();
        }
    	String DEVELOPER_KEY = getResources().getString(R.string.YT_developer_key);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
        AppManager.setFont((ViewGroup)findViewById(R.id.aboutPageLayout),(Font.DEFAULT.getTypeFace()));
		AppManager.setInfoBarMenuListener(this);
		youTubeView = (YouTubePlayerView)findViewById(R.id.about_youtube_view);
		// This activity is the initialization listener, so success arrives in
		// onInitializationSuccess.
		youTubeView.initialize(DEVELOPER_KEY, this);
		// onInitializationSuccess cues this field, so it must hold the video id before that
		// callback runs.
		video = getResources().getString(R.string.about_video);
        initInfoBarTitle();
	}

    private void initInfoBarTitle() {
        TextView aboutText = (TextView)findViewById(R.id.textViewName);
        String title = getResources().getString(R.string.about);
        aboutText.setText(title.toUpperCase());
    }

	@Override
	public void onBackPressed() {
		// This runs on every back press, including one that only leaves fullscreen.
		AppManager.onBack(this);
		// isFullScreen turns true only through the listener registered after player is assigned,
		// so player is non-null here.
		if(isFullScreen) {
			player.setFullscreen(false);
		}else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
	    switch(keycode) {
	        case KeyEvent.KEYCODE_MENU:
	            AppManager.openCloseDrawer();
	            return true;
	    }

	    return super.onKeyDown(keycode, e);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	 
	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		return youTubeView;
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer player, boolean wasRestored) {
		this.player = player;
		// With this flag the player manages the system UI while it is in fullscreen.
		this.player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI);
		this.player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {

			@Override
			public void onFullscreen(boolean isFullscreen) {
				AboutPageActivity.this.isFullScreen = isFullscreen;
			}
		});
		// Cueing loads the video without starting playback.
		this.player.cueVideo(video);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Inflate a fresh layout to pick up the layout params for the new configuration
		View v = LayoutInflater.from(this).inflate(
				R.layout.about_activity, null);
		
		// Only the layout params of the two video views are copied from the new layout; the
		// inflated view is then discarded and the current views stay.
		findViewById(R.id.video_layout).setLayoutParams(
				v.findViewById(R.id.video_layout).getLayoutParams());
		findViewById(R.id.about_youtube_view).setLayoutParams(
				v.findViewById(R.id.about_youtube_view).getLayoutParams());
	}
	
	@Override
	protected void onResume() {
		ZenraDexActivity.setCurrentActivity(this);
		PopupAchievementsUtils.checkForAchievementsPopup(this);
		AppManager.initMenu(this);
		super.onResume();
	}


}
