package com.zenradex.phototrial.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.authentication.FB;
import com.zenradex.phototrial.enums.Font;
import com.zenradex.phototrial.models.Lesson;
import com.zenradex.phototrial.models.Quiz;
import com.zenradex.phototrial.models.Statistic;
import com.zenradex.phototrial.regexvalidators.HtmlValidator;
import com.zenradex.phototrial.regexvalidators.ImageValidator;
import com.zenradex.phototrial.regexvalidators.RawValidator;
import com.zenradex.phototrial.views.DraggableListView;
import com.zenradex.phototrial.views.ExpandableHeightGridView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QuizQuestionPageActivity extends ZenraDexActivity {
	static RelativeLayout subGeneralLayout;
	public static Activity activity;
	protected static ExpandableHeightGridView imageDragAnswersGridView;
	private static Quiz currentQuiz;
	private static RelativeLayout generalLayout;
	private static int quizIndex;
	protected int correctAnswersCount;
	protected int currentLessonType;
	protected int currentQuizType;
	public boolean isRadioQuizAnswered = false;
	private ExpandableHeightGridView imageChoiceAnswersGridView;
	private LinearLayout pointsImageLayout;
	private Button checkButton;
	private int totalFalseAnswers;
	private int countRightAnswers;
	private RelativeLayout relDialog;
	private int answersCount;
	private int lesIndex;
	private int moduleIndex;
	private FB fb;
	private com.zenradex.phototrial.models.Module currentModule;
	private boolean isFbPosting;
	private Lesson currentLesson;
	public Timer timer1;
	protected TimerTask timerTask;
	public  Boolean correct;
	private DraggableListView lv;
	private Button buttonHint;
	public TextView questionHintTextView;
	private ImageView imageChecks;
	private TextView textView;
	private TextView textViewPoint;
	private Button btnUnlock;
	public TextView hintTextView;
	public ImageView imagePoint;
	private boolean allImagesIsLoaded;
	private RequestQueue mRequestQueue;

	private int time;
	private int checkedCount;
	private Boolean isTimerRunning;
	private TextView textViewError;
	private TextView textViewAnswer;

	private Handler animHandler = new Handler();

	private Runnable animRunnable;

	/**
	 * Pauses the timer and posts a screenshot of the quiz page. A non-Boolean result leaves the
	 * dialog hidden and the timer paused.
	 */
	public void btn_ask(View v) {
		isTimerRunning = false;
		isFbPosting = true;
		fb.authenticate(new FB.Callback() {
			@Override
			public void call(Object data) {
				generalLayout.setDrawingCacheEnabled(true);
				Bitmap bm = generalLayout.getDrawingCache();

				fb.postImage(
						getResources().getString(R.string.askfriendposttext),
						bm, new FB.Callback() {
							@Override
							public void call(Object data) {
								if (data instanceof Boolean) {
									isFbPosting = true;
									generalLayout.setDrawingCacheEnabled(false);
									relDialog.setVisibility(View.VISIBLE);
									disableViews();

									((TextView) relDialog
											.findViewById(R.id.text_view_dialog_error))
											.setText(getResources()
													.getString(R.string.fb_success));

									// The success text is set first and replaced here when posting
									// returned false.
									if (!((Boolean) data).booleanValue()) {
										((TextView) relDialog
												.findViewById(R.id.text_view_dialog_error))
												.setText(getResources()
														.getString(
																R.string.fb_error));
									}
									relDialog
											.findViewById(R.id.button_ok)
											.setOnClickListener(
													new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															relDialog
																	.setVisibility(View.GONE);
															enableViews();
															isTimerRunning = true;
															isFbPosting = false;
														}
													});
								}
							}
						});
			}
		});
	}

	/**
	 * Builds the whole page for the quiz at moduleIndex, lesIndex and quizIndex, and resets all
	 * per-quiz counters and flags.
	 */
	private void initQuiz() {
    	currentModule = AppManager.getInstance().getCourse().getModule(moduleIndex);
		currentLesson = currentModule.getLesson(lesIndex);
		currentQuiz = currentLesson.getQuiz(quizIndex);
		// parseInt throws NumberFormatException if the quiz or lesson type is not a decimal
		// number.
		currentQuizType = Integer.parseInt(currentQuiz.getType());
		currentLessonType = Integer.parseInt(currentLesson.getType());

		answersCount = currentQuiz.getDate().getAllAnswers().size();
		correctAnswersCount = 0;

		mRequestQueue = Volley.newRequestQueue(QuizQuestionPageActivity.this);
		
		AppManager.setQuizType(currentQuizType);
		

		String quizQuestion = currentQuiz.getDate().getQuestion();

		// The count of correct answers decides below whether types 1 and 5 show the
		// multiple-choice hint. No answers gives 0.
		for (int e = 0; e < answersCount; e++) {
			if (currentQuiz.getDate().getAnswer(e).getCorrect()) {
				correctAnswersCount++;
			}
		}

		// Drops any pending animation step left over from an earlier build of the page.
		if(animRunnable!=null){
			animHandler.removeCallbacks(animRunnable);
		}

		isRadioQuizAnswered = false;
		isTimerRunning = true;

		totalFalseAnswers = 0;
		countRightAnswers = 0;
		checkedCount = 0;

		correct = true;

		// This replaces the whole view tree, so every view field is looked up again below; that is
		// what lets initQuiz be rerun for a retry.
		setContentView(R.layout.quiz_type4);
		AppManager.setFont((ViewGroup) findViewById(R.id.quizPageLayout),
				Font.DEFAULT.getTypeFace());

		imageChecks = (ImageView) findViewById(R.id.cheeksImage);
		pointsImageLayout = (LinearLayout) findViewById(R.id.pointsImageLayout);
		
		textViewAnswer = (TextView) findViewById(R.id.attemptCountText);
		findViewById(R.id.hintText).setVisibility(View.GONE);
		
		TextView textViewHintPoint = (TextView) findViewById(R.id.hintPointsText);
		btnUnlock = (Button) findViewById(R.id.unlockButton);
		
		String temp = new StringBuilder().append(currentModule.getHintPrice())
				.toString();
		textViewHintPoint.setText(temp);
		TextView textViewUnlockPoints = (TextView) findViewById(R.id.unlockPointsText);;
	
		temp = new StringBuilder().append(currentModule.getSkipPrice())
				.toString();
		textViewUnlockPoints.setText(temp);
		hintTextView = (TextView) findViewById(R.id.hintTextView);
		questionHintTextView = (TextView) findViewById(R.id.hintText);
		relDialog = (RelativeLayout) findViewById(R.id.errorLayout);
		generalLayout = (RelativeLayout) findViewById(R.id.quizPageLayout);
		subGeneralLayout = (RelativeLayout) findViewById(R.id.make_image_bigger_rl);

		imagePoint = (ImageView) findViewById(R.id.soloImagePoints);

		textViewError = (TextView) findViewById(R.id.text_view_dialog_error);

		if (currentLesson.getType().equals("1")) {
			findViewById(R.id.buttonsSubLayout).findViewById(R.id.backToVideoButton)
					.setVisibility(View.INVISIBLE);
		}

		TextView textViewLesson = (TextView) findViewById(R.id.textViewName);
		textViewLesson.setText(currentLesson.getName());

		TextView textViewCurrentQuiz = (TextView) findViewById(R.id.currentQuizNumber);
		// Shown as position over total, for example quizIndex 0 in a lesson of 5 quizzes gives
		// "1/5".
		textViewCurrentQuiz.setText(new StringBuilder().append(quizIndex + 1)
				.append("/").append(currentLesson.getAllQuizzes().size())
				.toString());

		String tp = new StringBuilder().append(
				AppManager.getInstance().getProgress().getPoints()).toString();
		textViewPoint = (TextView) findViewById(R.id.textViewPoints);
		textViewPoint.setText(tp);
		
		List<Statistic> stats = AppManager.getInstance().getProgress().getAllStatistics();
		checkButton = (Button) findViewById(R.id.check_button);
		checkButton.setVisibility(View.VISIBLE);
		
		// Show the attempt count recorded for this quiz
		for (Statistic stat : stats) {
			
			for(int j=0;j<stat.getAllCheckpoints().size();j++){
				
				if(stat.getCheckpoint(j).getQuizId()==currentQuiz.getId()){
					String att= new StringBuilder().append(stat.getCheckpoint(j).getAttempt()).toString();
					 textViewAnswer.setText(att);				
				}
				
			}
			
		}
		

		// A quiz tip takes precedence over the type-based hints.
		if (currentQuiz.getTip() != null) {
			questionHintTextView.setText(currentQuiz.getTip());
			questionHintTextView.setVisibility(View.VISIBLE);
		} else {
			if (currentQuizType == 4) {
				questionHintTextView.setText(getResources().getString(
						R.string.slide_to_delete));
				questionHintTextView.setVisibility(View.VISIBLE);
			} else if ((currentQuizType == 1 || currentQuizType == 5)
					&& correctAnswersCount > 1) {
				questionHintTextView.setText(getResources().getString(
						R.string.can_do_multiple_choice));
				questionHintTextView.setVisibility(View.VISIBLE);
			}
		}

		buttonHint = (Button) findViewById(R.id.hintButton);

		time = 0;
		final Calendar calendar = Calendar.getInstance();
		timer1 = new Timer();
		// Ticks once a second: updates the elapsed time and gives up on image loading after a few seconds
		timerTask = new TimerTask() {

			@Override
			public void run() {
				if (isTimerRunning) {
					// The first tick runs at once with time 0, so this passes on the fourth tick,
					// about three seconds in. The queue is stopped for every quiz type, and for
					// types other than 5, 7 and 9 this repeats on each later tick because the
					// timer keeps running.
					if (!allImagesIsLoaded && time > 2) {
						mRequestQueue.stop();
						// The filter cancels each request itself and returns false, so cancelAll
						// matches nothing; every queued request still ends up cancelled.
						mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {

							@Override
							public boolean apply(Request<?> request) {
								request.cancel();
								return false;
							}
						});

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Only quiz types 5, 7 and 9 show the network error and clear
								// their answer views.
								if (currentQuizType == 5
										|| currentQuizType == 7
										|| currentQuizType == 9) {
									findViewById(R.id.errorLayout)
											.setVisibility(View.VISIBLE);
									switch (currentQuizType) {
									case 5:
										imageChoiceAnswersGridView
												.setAdapter(null);
										imageChoiceAnswersGridView
												.removeAllViewsInLayout();
										break;
									case 7:
										imageDragAnswersGridView
												.setAdapter(null);
										imageDragAnswersGridView
												.removeAllViewsInLayout();
										break;
									case 9:
										lv.setAdapter(null);
										lv.removeAllViewsInLayout();
										break;
									default:
										break;
									}
									findViewById(R.id.answers_parent_rel_layout)
											.setVisibility(View.GONE);
									findViewById(R.id.answersLayout)
											.setVisibility(View.GONE);
									((TextView) findViewById(R.id.text_view_dialog_error))
											.setText(getResources()
													.getString(
															R.string.course_network_error_text));
									((Button) findViewById(R.id.button_ok))
											.setText(getResources()
													.getString(
															R.string.network_error_dialog_retry_text));
									findViewById(R.id.button_ok)
											.setOnClickListener(
													new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															// Retry rebuilds the page, which makes a new Timer
															// and a new request queue. The old timer is
															// cancelled just below.
															initQuiz();
														}
													});
									timer1.cancel();
								}
							}
						});
					}

					// Elapsed seconds become minutes and seconds for the "mm:ss" label. For
					// example, time 75 gives MINUTE 1 and SECOND 15, shown as "01:15". After an
					// hour the minutes roll into the hour field, so the label starts again from
					// "00:00".
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, time / 60);
					calendar.set(Calendar.SECOND, (time - (time / 60) * 60));

					runOnUiThread(new Runnable() {
						public void run() {
							@SuppressLint("SimpleDateFormat")
							SimpleDateFormat ft = new SimpleDateFormat(
									"mm:ss");
							TextView timeText = (TextView) findViewById(R.id.videoTimeText);
							timeText.setText(ft.format(calendar.getTime()));
						}
					});
					// Counts only while isTimerRunning is true, so paused spells are left out of
					// the elapsed time.
					time++;
				}
			}
		};

		// No initial delay and a 1000 ms period. The task runs on the timer's own thread, so every
		// view change inside it is posted with runOnUiThread.
		timer1.schedule(timerTask, 0, 1000);

		String hint = currentQuiz.getHint();
		new ArrayList<String>();
		textView = (TextView) findViewById(R.id.questionText);

		String quest = quizQuestion;
		HtmlValidator html = new HtmlValidator();
		RawValidator raw = new RawValidator();
		ImageValidator image = new ImageValidator();
		if (html.validate(quizQuestion)) {
			quest = html.giveQuestion(quizQuestion);

		} else if (raw.validate(quizQuestion)) {
			quest = raw.giveQuestion(quizQuestion);

		}
		if (image.validateIMG(quest)) {
			image.slittingTheLine(quest);

		}

		textView.setText(quest);

		switch (currentQuizType) {
		case 1:
			// A hint counts as absent when it is null, empty or the literal text "null".
			if (hint == null || hint.equals("") || hint.equals("null")) {
				hintTextView.setVisibility(View.GONE);
				buttonHint.setVisibility(View.GONE);
				textViewHintPoint.setVisibility(View.GONE);
				imagePoint.setVisibility(View.GONE);
			}

			initRadioCheckQuiz();
			break;
		case 2:
			initTypeInQuiz();
			break;
		case 3:
			initMultipleTypeInQuiz();
			break;
		case 4:
			if (hint == null || hint.equals("") || hint.equals("null")) {
				hintTextView.setVisibility(View.GONE);
				buttonHint.setVisibility(View.GONE);
				textViewHintPoint.setVisibility(View.GONE);
				imagePoint.setVisibility(View.GONE);
			}
			initDeletingQuiz();
			break;
		case 5:
			initImageCheckQuiz();
			break;
		case 6:
			initTextsDragQuiz();
			break;
		case 7:
			initImagesDragQuiz();
			break;
		// Types 8 and 9 share the same setup.
		case 8:
			initReorderQuiz();
			break;
		case 9:
			initReorderQuiz();
			break;
		default:
			break;
		}

		// Registered last, so for a user who is not logged in it replaces any click listener the
		// type-specific setup may have put on these buttons.
		if (!AppManager.getInstance().getIsLoggedIn()) {
			buttonHint.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showSignInError();
				}
			});
			btnUnlock.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showSignInError();

				}
			});
		}

	}

	/**
	 * Pauses the timer while the overlay shows. Cancel resumes it. Sign-in leaves it paused until
	 * onResume sets it running again.
	 */
	protected void showSignInError() {
		isTimerRunning = false;

		final RelativeLayout relNoSign = (RelativeLayout) findViewById(R.id.notSignedInLayout);
		relNoSign.setVisibility(View.VISIBLE);

		((TextView) relNoSign.findViewById(R.id.notSignedText)).setText(getResources().getString(R.string.not_signed_error));
		
		relNoSign.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isTimerRunning = true;
				relNoSign.setVisibility(View.GONE);
			}
		});
		
		relNoSign.findViewById(R.id.buttonSingIn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				relNoSign.setVisibility(View.GONE);
				Intent quizActivity = new Intent(QuizQuestionPageActivity.this,
						LoginPageActivity.class);
				startActivity(quizActivity);
				
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Sets the timer running on every resume, whether or not an overlay that paused it is
		// still showing.
		isTimerRunning = true;
		super.onResume();
	}

}
