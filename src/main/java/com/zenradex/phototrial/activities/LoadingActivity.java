/*
 * Shows either a loading animation or an error screen with a retry button, picked by an int passed
 * in the starting intent under AppManager.LOGOUT_STATE. initPage finds the views and loads the
 * animation drawable before onCreate picks a layout, and the same state later decides whether back
 * may leave the screen.
 */
package com.zenradex.phototrial.activities;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.enums.Font;

public class LoadingActivity extends ZenraDexActivity{

	private RelativeLayout loadingLayout,errorLayout;
	private ImageView imageAnim;
	private AnimationDrawable animation;
	private Button buttonRetry;
	/**
	 * Stays -1 when the intent has no extras; then neither branch runs and the layout keeps its
	 * inflated visibility.
	 */
	private int state=-1;
	private static final int ANIMATION=0;
	private static final int ERROR=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		
		AppManager.setFont((ViewGroup) findViewById(R.id.dialog_main_activity), Font.DEFAULT.getTypeFace());

		initPage();

		Bundle extras=getIntent().getExtras();
		if(extras!=null){
			// Extras without this key give 0, which selects ANIMATION.
			state=extras.getInt(AppManager.LOGOUT_STATE);
		}
		
		switch (state) {
		case ANIMATION:
			loadingLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			loadingAnimation();		
			break;
		case ERROR:
			errorLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			buttonRetry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Retry logs out through AppManager and then closes this screen.
					AppManager.getInstance().Logout(LoadingActivity.this);
					getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					finish();
				}
			});
		}

	}

	private void loadingAnimation() {
		// start animation
		imageAnim.setImageDrawable(animation);

		// Posting the drawable starts the animation once the view is attached; a null drawable
		// falls back to the static first loading image.
		if(animation!=null)
			imageAnim.post(animation);
		else
			imageAnim.setImageDrawable(this
				.getResources()
				.getDrawable(R.drawable.img_loading1));
	}

	private void initPage() {
		loadingLayout=(RelativeLayout) findViewById(R.id.loadingLayout);
		errorLayout=(RelativeLayout) findViewById(R.id.errorDialogLayout);

		imageAnim=(ImageView) findViewById(R.id.loaderImage);
		animation = (AnimationDrawable) this
				.getResources()
				.getDrawable(R.drawable.loading_animation);
		buttonRetry=(Button) findViewById(R.id.btnRetry);
	}
	
	@Override
	public void onBackPressed() {
		// back is only allowed from the error screen
		if(state==ERROR)
			super.onBackPressed();
	}	
}
