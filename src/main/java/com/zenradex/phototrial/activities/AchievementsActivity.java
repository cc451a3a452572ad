package com.zenradex.phototrial.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.adapters.AllAchievementsAdapter;
import com.zenradex.phototrial.adapters.ProfileAchievementsAdapter;
import com.zenradex.phototrial.enums.Font;
import com.zenradex.phototrial.models.Achievements;
import com.zenradex.phototrial.models.ProfilePage;
import com.zenradex.phototrial.network.Request;
import com.zenradex.phototrial.network.RequestTask;
import com.zenradex.phototrial.utils.JsonParser;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementsActivity extends ZenraDexActivity {
	/**
	 * Static, so the flag is shared by every instance and survives after this screen closes.
	 */
	private static boolean fromPopup;
	private ListView achievementsList;
	private AllAchievementsAdapter allAchievementsAdapter;
	private List<Achievements> achievements;
	
	private RelativeLayout loadingLayout;
	private ImageView imageAnim;
	private AnimationDrawable animation;
	private RelativeLayout errorDialogLayout;
	private TextView errorTextView;
	private Button errorButton;
	private ProfilePage profilePage;
	private Timer timer;
	private Handler handler;
	/**
	 * Set on the first connected timer run so the profile fetch happens only once.
	 */
	private boolean timeExpired;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.achievements);
        AppManager.setFont((ViewGroup)findViewById(R.id.profile_page),(Font.DEFAULT.getTypeFace()));
		
		initInfoBarTitle();
		
		achievementsList = (ListView)findViewById(R.id.achievements_list);
		final int popupAchievementsId = getIntent().getIntExtra("com.zenradex.app.PopupAchievementsUtils.popupId", -1);
		if (popupAchievementsId != -1) {
			fromPopup = true;
			if (ProfilePageActivity.getAchievements() == null) {
				initializeLoading();
				// Created in onCreate, so handleMessage runs on the UI thread even though the
				// message is sent from the Timer thread.
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						loadingLayout.clearAnimation();
						loadingLayout.setVisibility(View.GONE);
						cancelTimer();
						// A null profile means both fetch attempts in the timer task failed.
						if (profilePage == null) {
							lostInternet();
							return;
						}
						achievements = profilePage.getAchievements();
						allAchievementsFromPopup(achievements, popupAchievementsId);
					}
				};
				startLoading();
			} else {
				achievements = ProfilePageActivity.getAchievements();
				allAchievementsFromPopup(achievements, popupAchievementsId);
			}
		} else {
			final int scrollPosition = getIntent().getIntExtra(
					ProfileAchievementsAdapter.ACHIEVEMENT_POSITION, -1);
			// When the position extra is absent, -1 goes to both the adapter and the scroll call.
			allAchievementsAdapter = new AllAchievementsAdapter(this, ProfilePageActivity.getAchievements(), scrollPosition);
			achievementsList.setAdapter(allAchievementsAdapter);
			achievementsList.setSelectionFromTop(scrollPosition, 0);
		}
		
	}
	
	private void allAchievementsFromPopup(List<Achievements> achievements, int popupAchievementsId) {
			allAchievementsAdapter = new AllAchievementsAdapter(this, achievements);
			allAchievementsAdapter.setPopupId(popupAchievementsId);
			achievementsList.setAdapter(allAchievementsAdapter);
			// Scroll to the achievement that opened this screen
			for(int i=0;i<achievements.size();i++) {
				// Scrolls to the first achievement whose id matches; with no match the list stays
				// at the top.
				if(achievements.get(i).getId() == popupAchievementsId) {
					achievementsList.setSelectionFromTop(i, 0);
					break;
				}
			}
	}
	
    private void initInfoBarTitle() {
        TextView achievementsText = (TextView)findViewById(R.id.textViewName);
        String title = getResources().getString(R.string.achievements_title);
        achievementsText.setText(title.toUpperCase());
    }

	private void startLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		
		imageAnim.setImageDrawable(animation);
		
		// AnimationDrawable is a Runnable, so posting it starts the animation once the view can
		// run it.
		imageAnim.post(animation);
		
		// The timer period in milliseconds; with a start delay of 0 the first run is immediate.
		int time = getResources().getInteger(R.integer.profile_page_loading_max_time);
		timer = new Timer();
		final TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// A run made while offline, or on a later tick after timeExpired is set, falls to
				// the else branch, which cancels the timer and shows the retry error.
				if(AppManager.getInstance().isConnectedToInternet() && !timeExpired) {
					timeExpired = true;
					SharedPreferences sPref = getSharedPreferences(AppManager.getAppName(), Context.MODE_PRIVATE);
					try {
						getProfilePage();
					} catch (JSONException | ExecutionException
							| InterruptedException e) {
						// Re-authenticate and retry once
						try {
							if (!AppManager.getInstance().getIsLoggedIn()) {
								Request.AuthenticateDevice(AchievementsActivity.this);
							} else {
								// The Login flag is 1 when the stored "isSalt" preference is true,
								// otherwise 0.
								byte isSalt = 0;
								if(sPref.getBoolean("isSalt", false)) {
									isSalt = 1;
								}
								Request.Login(sPref.getString("pass", null),
										sPref.getString("email", null), AchievementsActivity.this, isSalt , true);
							}
							// Second and last attempt; its failure is logged and the handler, still
							// notified, finds no profile and shows the retry error.
							getProfilePage();
						} catch (JSONException | ExecutionException
								| InterruptedException e2) {
							e2.printStackTrace();
						}
					}
					// Sent whether or not the fetch succeeded; the handler decides by checking
					// profilePage for null.
					handler.sendEmptyMessage(0);
				}else {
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
		timer.scheduleAtFixedRate(timerTask, 0,time);

	}

	/**
	 * Must run before startLoading and lostInternet, which both use loadingLayout.
	 */
	private void initializeLoading() {
		loadingLayout = (RelativeLayout)findViewById(R.id.loadingLayout);
		imageAnim = (ImageView)findViewById(R.id.loaderImage);
		animation = (AnimationDrawable)getResources().getDrawable(R.drawable.loading_animation);
	}
	
	private void initializeErrorDialog() {
		errorDialogLayout = (RelativeLayout)findViewById(R.id.errorDialogLayout);
		errorTextView = (TextView)findViewById(R.id.errorTextView);
		errorButton = (Button)findViewById(R.id.errorButton);
	}
	private void cancelTimer() {
		// The timer exists only on the fetch path, so the other paths reach this with it null.
		if(timer != null) {
			timer.cancel();
			timer.purge();
		}
	}
	
	public void lostInternet() {
		initializeErrorDialog();
		loadingLayout.setVisibility(View.GONE);
		String error = getResources().getString(R.string.internet_connection_failed);
		String button = getResources().getString(R.string.error_dialog_button_retry_text);
		if(loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
		}
		errorDialogLayout.setVisibility(View.VISIBLE);
		errorDialogLayout.setOnClickListener(null);
		errorTextView.setText(error);
		errorButton.setText(button);
		errorButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Restarting with getIntent() keeps the popup id, so the retry follows the same
				// loading path.
				finish();
				startActivity(getIntent());
			}
		});
	}
	
	private void getProfilePage() throws JSONException, ExecutionException, InterruptedException {
		String profileResult = null;
		JSONObject profileObject = new JSONObject();
		RequestTask request = new RequestTask();
		// Sends an empty JSON object with "GetProfile" and waits for the result, so it runs on the
		// Timer thread and not the UI thread.
		profileResult = request.execute(profileObject.toString(),"GetProfile").get();
		this.profilePage = JsonParser.getProfilePage(profileResult);
	}
	
	/**
	 * Only the popup path in onCreate sets this true; nothing in this class resets it except the
	 * setter.
	 */
	public static boolean isFromPopup() {
		return fromPopup;
	}
	
	public static void setFromPopup(boolean fromPopup) {
		AchievementsActivity.fromPopup = fromPopup;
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

}
