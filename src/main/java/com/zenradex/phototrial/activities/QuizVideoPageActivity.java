/*
 * Plays one quiz's clip from a lesson video in a YouTube player, then replaces itself with the
 * question screen for the same quiz once playback reaches the clip's end. The module, lesson and
 * quiz indexes arrive as intent extras. initVideoPage reads them, looks up the quiz in the course
 * held by AppManager, builds the layout and starts player initialization, and
 * onInitializationSuccess hands the ready player to initVideo. initVideo cues the video at the
 * clip start and, on the first buffering event, schedules a 100 ms polling task that updates the
 * elapsed-time label or opens QuizQuestionPageActivity. Buttons pause, resume, replay, skip, step
 * back a quiz or enter a landscape full-screen mode that the back key leaves; onStop and onDestroy
 * cancel the timer and release the player.
 */
package com.zenradex.phototrial.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.ErrorReason;
import com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener;
import com.google.android.youtube.player.YouTubePlayer.PlayerStateChangeListener;
import com.google.android.youtube.player.YouTubePlayer.PlayerStyle;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerView;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.enums.Font;
import com.zenradex.phototrial.models.Course;
import com.zenradex.phototrial.models.Lesson;
import com.zenradex.phototrial.models.Module;
import com.zenradex.phototrial.models.Quiz;
import com.zenradex.phototrial.utils.PopupAchievementsUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class QuizVideoPageActivity extends YouTubeFailureRecoveryActivity
{  
	/**
	 * Read from resources in onCreate and passed to YouTubePlayerView.initialize; being static,
	 * one value is shared by every instance.
	 */
	static String DEVELOPER_KEY;
	/**
	 * Overwritten with the current lesson's video id in initVideoPage before initialize is called,
	 * so the later cueVideo in initVideo uses the lesson's id.
	 */
	private static String VIDEO = "7hdL65J8m9A";
	private Course currentCourse;
	private Module currentModule;
	private Lesson currentLesson;
	private Quiz currentQuiz;
	/**
	 * Positions read from the extras; quizIndex also drives the "n/total" label and whether the
	 * previous button works.
	 */
	private int quizIndex, lessonIndex, moduleIndex;
	/**
	 * Clip bounds in seconds parsed from the quiz's video data; they are multiplied by 1000
	 * wherever they are compared with the player's millisecond time.
	 */
	private double startTime, endTime;
	private RelativeLayout relLoader, relOver, relVideo, relButtons;
	/**
	 * Runs the polling task; each initVideo call creates a new one, and it is cancelled at the
	 * clip end, on previous-quiz, in onStop and in onDestroy.
	 */
	private Timer timer = null;
	private Timer tma = null;

	private YouTubePlayerView youTubeView = null; 

	private TextView videoTimeTextView;
	/**
	 * Clip length as "mm:ss", the right half of the time label.
	 */
	private String duration;
	/**
	 * Polling period in milliseconds, set to 100 in initVideo.
	 */
	private int timerTime;
	private TimerTask timerTask;
	/**
	 * Holds the indexes; buttonPrev_OnClick writes the lowered quiz index back here so that the
	 * next initVideoPage call reads it.
	 */
	private Bundle extras;
	/**
	 * Set by btnMax_OnClick and cleared by onBackPressed; it decides what the back key does and
	 * the video padding in onConfigurationChanged.
	 */
	private boolean isFullScreen = false;
	/**
	 * Set in onDestroy and onStop; the polling task checks it before acting on the player or
	 * starting the question page.
	 */
	private boolean isDestroyed = false;
	/**
	 * Reset to true in initVideo so that each new player schedules its new task once.
	 */
	private boolean isFirstBuf = true;
	private YouTubePlayer player = null;
	private Button btnBack;

	/**
	 * Set when an ad starts; after that, onPlaying stops switching the player to the chromeless
	 * style.
	 */
	boolean fromAd = false;
	boolean restoredVolume = false;
	boolean muted = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Runs before super.onCreate so the course exists before initVideoPage looks up the
		// module, lesson and quiz in it.
		if(!AppManager.fromMain && AppManager.getInstance().getCourse() == null)
		{
			AppManager.getLocalData();
		}
				
		super.onCreate(savedInstanceState);

		DEVELOPER_KEY = getResources().getString(R.string.YT_developer_key);
		// Window features must be requested before any content is set, and initVideoPage calls
		// setContentView, so these calls come first.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		// Read before initVideoPage, which takes the three indexes from these extras.
		extras = getIntent().getExtras();

		initVideoPage();
		AppManager.setInfoBarMenuListener(this);
	}

	/**
	 * Opens the question page at once, passing the same three indexes as the end-of-clip path in
	 * the polling task, and finishes this page.
	 */
	public void btnSkip_OnClick(View v){
		Intent quizActivity = new Intent(QuizVideoPageActivity.this, QuizQuestionPageActivity.class);
		quizActivity.putExtra("quizId", quizIndex);
		quizActivity.putExtra("lessonId", lessonIndex);
		quizActivity.putExtra("moduleId", moduleIndex);    						
		QuizVideoPageActivity.this.finish();
		startActivity(quizActivity);
	}
	
	/**
	 * Seeks back to the clip start in milliseconds, e.g. startTime 75.5 gives 75500, then resumes
	 * and shows the pause icon.
	 */
	public void btnReplay_OnClick(View v) {
		if(player != null)
		{
			player.pause();
			player.seekToMillis((int) (startTime * 1000));

			player.play();		
			findViewById(R.id.playButton).setBackgroundResource(R.drawable.btnpause);
		}
	}

	/**
	 * Rebuilds the whole page, including a new player initialization.
	 */
	public void buttonTryAgain_Click(View v){		
		initVideoPage();
	}

	@Override
	protected void onResume() 
	{	
		// The points label is re-read from AppManager progress on every resume, not only when the
		// page is built.
		ZenraDexActivity.setCurrentActivity(this);
		PopupAchievementsUtils.checkForAchievementsPopup(this);
		initPoints();
		super.onResume();
		AppManager.initMenu(this);

	}
	private void initPoints()
	{
		TextView textViewPoints = (TextView) findViewById(R.id.textViewPoints);
		String lesPoints = String.valueOf(AppManager.getInstance().getProgress().getPoints());		
		textViewPoints.setText(lesPoints);
	}
	
	/**
	 * With the overlay hidden this toggles play and pause, resuming only before the clip end, e.g.
	 * endTime 90 resumes only below 90000 ms. With the overlay shown, the first tap starts
	 * playback and hides the overlay and loader, and hides them even when the player is null.
	 */
	public void btnPlay_OnClick(View v) {		
		if(findViewById(R.id.layoutOverVideo).getVisibility() != View.VISIBLE)
		{
			if(player != null)
			{			
				if(player.isPlaying())
				{
					findViewById(R.id.playButton).setBackgroundResource(R.drawable.btnplay);
					player.pause();
				}
				else if(player.getCurrentTimeMillis() < endTime * 1000)
				{
					findViewById(R.id.playButton).setBackgroundResource(R.drawable.btnpause);
					player.play();
				}
			}
		}
		else
		{
			if(player != null)
			{				
				player.play();			
				findViewById(R.id.playButton).setBackgroundResource(R.drawable.btnpause);
			}

			findViewById(R.id.layoutOverVideo).setVisibility(View.GONE);
			findViewById(R.id.videoLoadingLayout).setVisibility(View.GONE);
		}
	}

	/**
	 * Dismisses the error dialog shown by player errors or by tapping the overlay with no player.
	 */
	public void xarakiri_Click(View v){
		findViewById(R.id.errorDialogLayout).setVisibility(View.GONE);
	}

	public void relSimulate_Click(View v){
	}

	/**
	 * Does nothing on the first quiz. Otherwise both timers are cancelled so the old polling task
	 * cannot open the question for the previous quiz, and the page is rebuilt for the new index.
	 */
	public void buttonPrev_OnClick(View v) {
		if(quizIndex != 0) {
			quizIndex = quizIndex -1;
			extras.putInt("quizId", quizIndex);
			if(timer != null)
			{
				timer.cancel();
			}
			if(tma != null)
			{
				tma.cancel();
			}
			initVideoPage();
		}
	}

	/**
	 * Forces landscape, hides the top navigation and buttons, drops the video padding and adds a
	 * minimize button at the bottom-right of the video area that routes to onBackPressed.
	 */
	public void btnMax_OnClick(View v) {
		isFullScreen = true;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		findViewById(R.id.navigationTopLayout).setVisibility(View.GONE);

		relButtons.setVisibility(View.GONE); 
		relVideo.setPadding(0, 0, 0, 0);
		
		btnBack = new Button(QuizVideoPageActivity.this);
		btnBack.setBackgroundResource(R.drawable.btnminimize);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				QuizVideoPageActivity.this.onBackPressed();				
			}
		});

		LayoutParams btnParams= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);	
		btnParams.setMargins(0, 0, 10, 10);
		btnBack.setLayoutParams(btnParams);		
		relVideo.addView(btnBack);
	}

	@Override
	public void onBackPressed() {
		// In full screen, back undoes btnMax_OnClick instead of leaving: orientation follows the
		// sensor again, hidden views return, the minimize button is removed and padding is
		// restored to 20 in landscape or 3 in portrait.
		if(isFullScreen) {
			isFullScreen = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			findViewById(R.id.navigationTopLayout).setVisibility(View.VISIBLE);

			relButtons.setVisibility(View.VISIBLE);
			relVideo.removeView(btnBack);
			
			if(QuizVideoPageActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				relVideo.setPadding(20, 20, 20, 20);
			}
			else if(QuizVideoPageActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				relVideo.setPadding(3, 3, 3,3);
			}
								
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * setContentView replaces the whole view tree, so every view reference is looked up again
	 * here; this runs from onCreate, try-again and previous-quiz.
	 */
	private void initVideoPage(){ 
		setContentView(R.layout.video_activity);
		
		AppManager.setFont((ViewGroup)findViewById(R.id.videoPageLayuout), Font.DEFAULT.getTypeFace());
		
		moduleIndex = extras.getInt("moduleId");
		lessonIndex = extras.getInt("lessonId");
		quizIndex = extras.getInt("quizId");
		
		initPoints();
		
		currentCourse = AppManager.getInstance().getCourse();
		// The lookup chain needs a loaded course and indexes that are in range for it.
		currentModule = currentCourse.getModule(moduleIndex);
		currentLesson = currentModule.getLesson(lessonIndex);
		currentQuiz = currentLesson.getQuiz(quizIndex);

		TextView textViewLessonName = (TextView) findViewById(R.id.textViewName);

		relOver = (RelativeLayout) findViewById(R.id.layoutOverVideo);
		relLoader = (RelativeLayout) findViewById(R.id.videoLoadingLayout);
		relOver.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				relLoader.setVisibility(View.GONE);

				if(player != null)
				{
					v.setVisibility(View.GONE);
					player.play();
					findViewById(R.id.playButton).setBackgroundResource(R.drawable.btnpause);
				}				
				else
				{
					findViewById(R.id.errorDialogLayout).setVisibility(View.VISIBLE);
				}
			}
		});

		relVideo = (RelativeLayout) findViewById(R.id.videoLayout);
		relButtons = (RelativeLayout) findViewById(R.id.buttonsLayout);

		String lessonName = currentLesson.getName();
		textViewLessonName.setText(lessonName.toUpperCase());
		// On the first quiz the previous button gets the disabled drawable and loses its click
		// listener.
		if(quizIndex == 0) {
			findViewById(R.id.previousButton).setBackgroundResource(R.drawable.btnprevdis);
			findViewById(R.id.previousButton).setOnClickListener(null);
		}
		youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
		TextView textViewCurrentQuiz = (TextView) findViewById(R.id.currentQuizNumber);
		// One-based position over the lesson's quiz count, e.g. quizIndex 2 of 5 quizzes shows
		// "3/5".
		textViewCurrentQuiz.setText(String.valueOf(quizIndex+1) + "/" + currentLesson.getAllQuizzes().size());	

		
		// The start and end strings must parse as numbers; parseDouble throws
		// NumberFormatException otherwise.
		startTime = Double.parseDouble(currentQuiz.getVideo().getStart());
		endTime = Double.parseDouble(currentQuiz.getVideo().getEnd());
		VIDEO = currentLesson.getVideo();
		// The clip length in whole seconds is split into minutes and seconds on a calendar set to
		// hour 0 and then formatted. For example, start 30.5 and end 125 give 94, which is minute
		// 1 and second 34, shown as "01:34".
		int time = (int) (endTime - startTime);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, time/60);
		calendar.set(Calendar.SECOND, time-((time/60)*60));
		videoTimeTextView = (TextView) findViewById(R.id.videoTimeText);

		SimpleDateFormat ft = new SimpleDateFormat("mm:ss"); 
		duration = ft.format(calendar.getTime()); 
		videoTimeTextView.setText("00:00/" + duration);

		// Initialization is asynchronous; the ready player arrives in onInitializationSuccess.
		youTubeView.initialize(DEVELOPER_KEY, this);		

		// The loading animation loops and is started by posting it to the image view, which runs
		// it once the view is attached.
		AnimationDrawable animation = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_animation); 
		animation.setOneShot (false);
		ImageView imageAnim = (ImageView)findViewById(R.id.loaderImage);
		imageAnim.setImageDrawable(animation);
		imageAnim.post(animation);		

		// The player stays hidden behind the loader until onLoading or onLoaded shows it.
		youTubeView.setVisibility(View.INVISIBLE);		
		relLoader.setVisibility(View.VISIBLE);
		youTubeView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnPlay_OnClick(v);
				
				
			}
		});
	}

	@Override
	protected Provider getYouTubePlayerProvider() 
	{
		return null;
	}

	private  void initVideo(com.google.android.youtube.player.YouTubePlayer youTubePlayer )
	{
		player = youTubePlayer;
		timerTime = 100;
		player.setPlayerStyle(PlayerStyle.MINIMAL);
		player.setFullscreenControlFlags(0);
		// cueVideo loads without playing, so playback begins only from the overlay or the play
		// button.
		player.cueVideo(VIDEO, (int)(startTime * 1000));
		timer = new Timer();
		isFirstBuf = true;
		// Polls playback: stops at the quiz's end time and opens the question, otherwise updates the time label
		timerTask = new TimerTask() 
		{   
			public void run() 
			{			

				// Runs on the timer thread and acts only while playing, so a paused player stops
				// both the label updates and the end check.
				if(player != null && player.isPlaying())
				{
					try
					{
						if(!isDestroyed)
						{
							// At the clip end the player pauses and the icon resets on the UI
							// thread. The question page opens, and the timer is cancelled so the
							// task cannot fire again before finish.
							if(player.getCurrentTimeMillis() >= endTime * 1000 )
							{
								player.pause();
								QuizVideoPageActivity.this.runOnUiThread(new Runnable()
								{
									public void run()
									{
										findViewById(R.id.playButton).setBackgroundResource(R.drawable.btnplay);									
									}
								});
								Intent quizActivity = new Intent(QuizVideoPageActivity.this, QuizQuestionPageActivity.class);
								quizActivity.putExtra("quizId", quizIndex);
								quizActivity.putExtra("lessonId", lessonIndex);
								quizActivity.putExtra("moduleId", moduleIndex);    						
								QuizVideoPageActivity.this.startActivity(quizActivity);
								timer.cancel();									
								QuizVideoPageActivity.this.finish();
							}
							else
							{
								QuizVideoPageActivity.this.runOnUiThread(new Runnable() {
									public void run() 
									{
										try{
											boolean set = false;
											if(!set){
												player.setPlayerStyle(PlayerStyle.CHROMELESS);
											}

											// Elapsed seconds since the clip start, e.g. 95400 ms
											// with startTime 30.5 gives 95 - 30 = 65, shown as
											// 01:05.
											int currTime = (int)(player.getCurrentTimeMillis() / 1000) - (int)(startTime);
											Calendar calendar = Calendar.getInstance();
											calendar.set(Calendar.HOUR_OF_DAY, 0);
											calendar.set(Calendar.MINUTE, currTime/60);
											calendar.set(Calendar.SECOND, currTime-((currTime/60)*60));
											SimpleDateFormat ft = new SimpleDateFormat("mm:ss"); 
											// A slightly negative elapsed time rolls the lenient
											// calendar back to 23:59:5x. For example, -1 gives
											// minute 59 and second 59, so times from -1 to -3 show
											// 00:00 instead.
											if(calendar.get(Calendar.MINUTE) == 59 && calendar.get(Calendar.SECOND) >56){
												videoTimeTextView.setText("00:00/" + duration);	
											}
											else{
												String curT = ft.format(calendar.getTime());
												videoTimeTextView.setText(curT+"/" + duration);	
											}
										}catch(Exception ex){}
									}
								});
							}
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}

			} 
		};

		player.setPlaybackEventListener(new PlaybackEventListener() {

			@Override
			public void onStopped() 
			{

			}

			@Override
			public void onSeekTo(int arg0) 
			{

			}

			// Hides the player controls on each playback start unless an ad has started.
			@Override
			public void onPlaying() 
			{
				Log.i("YT","PLAYING");
				boolean set = false;
				if(!fromAd && !set)
				{
					player.setPlayerStyle(PlayerStyle.CHROMELESS);

				}
			}

			@Override
			public void onPaused() 
			{				

			}

			@Override
			public void onBuffering(boolean arg0) 
			{
				Log.i("YT","BUFFERING");
				// A TimerTask can only be scheduled once, because a second schedule throws
				// IllegalStateException. The flag limits scheduling to the first buffering event of
				// each player; initVideo sets it again with the new timer and task.
				if(isFirstBuf)
				{
					isFirstBuf = false;
					timer.schedule(timerTask, 0, timerTime);

				}
			}
		});

		player.setPlayerStateChangeListener(new PlayerStateChangeListener() {

			@Override
			public void onVideoStarted() 
			{
				Log.i("YT","VIDEO STARTED");
			}

			@Override
			public void onVideoEnded() 
			{
				
			}

			// Swaps the loader for the player view as soon as loading begins.
			@Override
			public void onLoading() 
			{

				Log.i("YT","LOADING");
				relLoader.setVisibility(View.GONE);				
				youTubeView.setVisibility(View.VISIBLE);


			}

			// Shows the overlay that the user taps to start and enables the play button.
			@Override
			public void onLoaded(String arg0) 
			{

				Log.i("YT","LOADED");
				findViewById(R.id.layoutOverVideo).setVisibility(android.view.View.VISIBLE);
				youTubeView.setVisibility(View.VISIBLE);
				relLoader.setVisibility(View.GONE);
				findViewById(R.id.playButton).setEnabled(true);
			}

			// The player view is shown for any error, but only INTERNAL_ERROR opens the error
			// dialog; the others are only logged.
			@Override
			public void onError(ErrorReason er) 
			{

				Log.i("YT","ERROR "+ er);
				youTubeView.setVisibility(View.VISIBLE);

				if(er == ErrorReason.INTERNAL_ERROR)
				{
					findViewById(R.id.errorDialogLayout).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAdStarted() 
			{
				Log.i("YT","AD STARTED");
				fromAd = true;
			}
		});
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Inflates a fresh copy of the layout, which uses the resources for the new configuration. Its
	 * layout params and paddings are copied onto the live views, so the existing views, including
	 * the player, stay in place and take the new sizes.
	 */
	@Override
	public void onConfigurationChanged (Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);		
		View v = (View) LayoutInflater.from(this).inflate(R.layout.video_activity, null);
		RelativeLayout layButtons = (RelativeLayout) v.findViewById(R.id.buttonsLayout);
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)layButtons.getLayoutParams();
		RelativeLayout laySubButtons = (RelativeLayout) v.findViewById(R.id.buttonsSubLayout);
		RelativeLayout.LayoutParams lSubParams = (RelativeLayout.LayoutParams)laySubButtons.getLayoutParams();

		findViewById(R.id.textViewDialogError).setLayoutParams(v.findViewById(R.id.textViewDialogError).getLayoutParams());		

		// The button bar becomes a full-height column in landscape and a full-width row in
		// portrait.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{			
			lParams.height = LayoutParams.MATCH_PARENT;
			lParams.width = LayoutParams.WRAP_CONTENT;	
			lSubParams.height = LayoutParams.WRAP_CONTENT;
			lSubParams.width = LayoutParams.WRAP_CONTENT;	
		}
		else
		{	
			lParams.height = LayoutParams.WRAP_CONTENT;
			lParams.width = LayoutParams.MATCH_PARENT;		
			lSubParams.height = LayoutParams.WRAP_CONTENT;
			lSubParams.width = LayoutParams.MATCH_PARENT;	
		}

		findViewById(R.id.currentQuizNumber).setLayoutParams(v.findViewById(R.id.currentQuizNumber).getLayoutParams());
		findViewById(R.id.buttonsSubLayout).setLayoutParams(lSubParams);
		findViewById(R.id.buttonsLayout).setLayoutParams(lParams);
		findViewById(R.id.buttonsLayout).setPadding(layButtons.getPaddingLeft(), layButtons.getPaddingTop(),
				layButtons.getPaddingRight(), layButtons.getPaddingBottom());

		findViewById(R.id.navigationTopLayout).setLayoutParams(v.findViewById(R.id.navigationTopLayout).getLayoutParams());
		findViewById(R.id.replayButton).setLayoutParams(v.findViewById(R.id.replayButton).getLayoutParams());
		findViewById(R.id.previousButton).setLayoutParams(v.findViewById(R.id.previousButton).getLayoutParams());
		findViewById(R.id.playButton).setLayoutParams(v.findViewById(R.id.playButton).getLayoutParams());
		findViewById(R.id.skipButton).setLayoutParams(v.findViewById(R.id.skipButton).getLayoutParams());
		findViewById(R.id.backToVideoButton).setLayoutParams(v.findViewById(R.id.backToVideoButton).getLayoutParams());
		findViewById(R.id.timeTextView).setLayoutParams(v.findViewById(R.id.timeTextView).getLayoutParams());
		findViewById(R.id.videoTimeText).setLayoutParams(v.findViewById(R.id.videoTimeText).getLayoutParams());

		RelativeLayout layVideo = (RelativeLayout) v.findViewById(R.id.videoLayout);
		lParams = (RelativeLayout.LayoutParams)layVideo.getLayoutParams();
		// Full screen keeps zero padding regardless of what the new layout specifies.
		if(!isFullScreen){
			relVideo.setPadding(layVideo.getPaddingLeft(), layVideo.getPaddingTop(),
					layVideo.getPaddingRight(), layVideo.getPaddingBottom());
			
		}else{
			relVideo.setPadding(0, 0, 0, 0);
		}
		relVideo.setLayoutParams(lParams);		
	}

	/**
	 * Stops polling before releasing the player, and nulls the reference so later null checks skip
	 * it.
	 */
	@Override
	protected void onDestroy()
	{
		isDestroyed = true;
		if(timer != null)
		{
			timer.cancel();
		}
		if(player != null)
		{
			player.release();
		}
		player = null;                    
		QuizVideoPageActivity.this.finish();
		super.onDestroy();
	}

	@Override
	public void onStop()
	{
		super.onStop();			
		
		EasyTracker.getInstance(this).activityStop(this);

		
		// If the screen is off, a playing video is only paused. Otherwise polling stops. Both
		// paths then release the player and finish, and any exception, such as a null player, also
		// ends in finish.
		PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		try
		{
			boolean isScreenOn = powerManager.isScreenOn();

			if(!isScreenOn)
			{
				if(player.isPlaying())
				{
					player.pause();
					findViewById(R.id.playButton).setBackgroundResource(R.drawable.btnplay);
				}
			}
			else
			{                    
				isDestroyed = true;
				if(timer != null)
				{
					timer.cancel();
				}			
			}
			if(player != null)
			{
				player.release();
			}
			player = null;                    
			QuizVideoPageActivity.this.finish();
		}
		catch(Exception ex)
		{
			QuizVideoPageActivity.this.finish();
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	/**
	 * The menu key toggles the app drawer and is reported as handled; other keys get the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent keyEvent)
	{
		boolean flag=true;
		switch(keycode)
		{
		case KeyEvent.KEYCODE_MENU:
			AppManager.openCloseDrawer();
			break;
		default:
			flag=super.onKeyDown(keycode, keyEvent);
		}
		return flag;
	}

	@Override
	public void onInitializationSuccess(Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored){

		// The loader animation is set up and started again for the new player.
		AnimationDrawable animation = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_animation); 
		animation.setOneShot (false);
		ImageView imageAnim = (ImageView)findViewById(R.id.loaderImage);
		imageAnim.setImageDrawable(animation);
		imageAnim.post(animation);

		// wasRestored is true when the player was restored from earlier state; setup runs only for a fresh
		// player.
		if (!wasRestored) {
			try{
				initVideo(youTubePlayer);
			}catch(Exception ex){
				youTubeView.setVisibility(View.VISIBLE);					
				relLoader.setVisibility(View.GONE);
				relOver.setVisibility(View.GONE);
			}
		}
	}
}
