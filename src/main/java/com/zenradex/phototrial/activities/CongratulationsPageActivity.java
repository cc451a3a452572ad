/*
 * Shows the user's total points and offers two actions: moving on to the module and
 * similar-courses pages, or posting a link to Facebook. Points are read once from AppManager's
 * progress in onCreate and feed both the on-screen text and the share title. Sharing runs FB
 * authentication, shows this screen's own loading overlay, posts the link and reports the Boolean
 * result in a dismissable dialog. onActivityResult hands login results to the active Facebook
 * session, and analytics tracking starts and stops with the activity.
 */
package com.zenradex.phototrial.activities;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.google.analytics.tracking.android.EasyTracker;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.authentication.FB;

public class CongratulationsPageActivity extends ZenraDexActivity implements
		OnClickListener {
	/**
	 * True between startLoading and stopLoading; a back press then only hides the loader.
	 */
	private boolean isLoading;
	private RelativeLayout dialogLayout;
	private RelativeLayout loadingLayout;
	private ImageView imageAnim;
	private AnimationDrawable animation;
	private FB facebook;
	private int totalPoints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.congrats_activity);
		totalPoints = AppManager.getInstance().getProgress().getPoints();
		initPage();
		initPoints();
	}

	private void initPage() {
		facebook = new FB(this);
		findViewById(R.id.similar_page_button).setOnClickListener(this);
		findViewById(R.id.share_facebook_button).setOnClickListener(this);

		dialogLayout = (RelativeLayout) findViewById(R.id.dialog_layout);
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		imageAnim = (ImageView) findViewById(R.id.loaderImage);
		// Loaded as an AnimationDrawable so it can be shown in imageAnim and also posted as a
		// Runnable to start it.
		animation = (AnimationDrawable) getResources().getDrawable(
				R.drawable.loading_animation);
	}

	private void initPoints() {
		String points = getResources().getString(R.string.congrats_points);
		// The resource is a format string whose placeholder receives totalPoints.
		points = String.format(points, totalPoints);
		TextView congratsPoints = (TextView) findViewById(R.id.points_text);
		congratsPoints.setText(points);
	}

	private void startLoading() {
		isLoading = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingLayout.setVisibility(View.VISIBLE);
				loadingLayout.setOnClickListener(null);
				imageAnim.setImageDrawable(animation);
				// Posting the drawable queues its run(), which starts the frame animation;
				// stopLoading removes that callback if it hasn't run yet.
				imageAnim.post(animation);
			}
		});
	}

	private void stopLoading() {
		isLoading = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingLayout.setVisibility(View.GONE);
				imageAnim.removeCallbacks(animation);
				imageAnim.clearAnimation();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The activityStart and activityStop calls pair with onStart and onStop for screen
		// tracking.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onClick(View v) {
		// Both actions need a connection; offline, a tap only shows the connection-failed dialog.
		if (AppManager.getInstance().isConnectedToInternet()) {
			switch (v.getId()) {
			case R.id.similar_page_button:
				// Starts the module page and then the similar-courses page; each goToPage call
				// also finishes this screen.
				goToPage(ModulePageActivity.class);
				goToPage(SimilarCoursesPageActivity.class);
				break;
			case R.id.share_facebook_button:
				share();
				break;
			}
		} else {
			lostInternet();
		}
	}

	private void lostInternet() {
		String connectionFailed = getResources().getString(
				R.string.internet_connection_failed);
		showDialogLayout(connectionFailed);
	}

	private void showDialogLayout(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialogLayout.setVisibility(View.VISIBLE);
				// A null listener still marks the overlay clickable, so taps don't reach the
				// buttons beneath.
				dialogLayout.setOnClickListener(null);
				TextView dialogTextView = (TextView) dialogLayout
						.findViewById(R.id.dialog_text_view);
				dialogTextView.setText(text);
				dialogLayout.findViewById(R.id.dialog_button)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialogLayout.setVisibility(View.GONE);
							}
						});
			}
		});
	}

	public void goToPage(Class<?> goToPageClass) {
		Intent intent = new Intent(this, goToPageClass)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back first cancels the loader, then hides a visible dialog, and only after that
		// navigates as the similar-courses button does.
		if (isLoading) {
			stopLoading();
		} else if (dialogLayout.getVisibility() == View.VISIBLE) {
			dialogLayout.setVisibility(View.GONE);
		} else {
			goToPage(ModulePageActivity.class);
			goToPage(SimilarCoursesPageActivity.class);
			super.onBackPressed();
		}
	}

	private void share() {
		// Loading starts only once authentication calls back; the bundle keys name the fields of
		// the posted link.
		facebook.authenticate(new FB.Callback() {
			@Override
			public void call(Object object) {
				startLoading();
				Bundle postParams = new Bundle();
				String share_text = getResources().getString(
						R.string.cong_share_text);

				// used for facebook post name field
				share_text = String.format(share_text, totalPoints);
				postParams.putString("name", share_text);

				// used for including web "link"
				postParams.putString("link", getResources().getString(
						R.string.cong_share_link));
				postParams.putString("description", getResources().getString(
						R.string.popup_ask_friend_post_text));

				postParams.putString("caption", getResources().getString(
						R.string.post_caption_text));

				postParams.putString("picture", getResources().getString(
						R.string.post_picture_link));

				facebook.postLink(getResources().getString(
						R.string.popup_ask_friend_post_text), postParams,
						new FB.Callback() {
							@Override
							public void call(Object object) {
								// Only Boolean results stop the loader and show success or
								// failure; any other result is ignored here.
								if (object instanceof Boolean) {
									stopLoading();
									boolean isPosted = (Boolean) object;
									String text;
									if (isPosted) {
										text = getResources().getString(
												R.string.popup_fb_success);
									} else {
										text = getResources().getString(
												R.string.popup_fb_error);
									}
									showDialogLayout(text);
								}
							}
						});
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards login results to the active Facebook session so its authentication flow can
		// finish.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}
}
