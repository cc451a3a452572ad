/*
 * Animator listener for QuizQuestionPageActivity's big-image animation. At the start it shows only
 * bigImageView inside subGeneralLayout. At the end it makes that layout call
 * makeBiggerSelectedImage on click, lets the image be dragged, and records in AppManager that a
 * big image exists.
 */
package com.zenradex.phototrial.activities;

import android.view.View;
import android.view.View.OnClickListener;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.zenradex.phototrial.AppManager;

class BigImageAnimationListener implements AnimatorListener {

	public BigImageAnimationListener() {
	}

	@Override
	public void onAnimationCancel(Animator arg0) {
	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		QuizQuestionPageActivity.subGeneralLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				QuizQuestionPageActivity.makeBiggerSelectedImage();
			}
		});
		QuizQuestionPageActivity.bigImageView.setOnTouchListener(new QuizQuestionPageActivity.DraggableImageTouchListener());
		AppManager.setIsBigImageExist(true);
	}
	
	@Override
	public void onAnimationRepeat(Animator arg0) {
	}

	@Override
	public void onAnimationStart(Animator arg0) {
		// Emptying the layout first leaves the big image as its only child while it animates.
		QuizQuestionPageActivity.subGeneralLayout.removeAllViews();
		QuizQuestionPageActivity.subGeneralLayout.addView(QuizQuestionPageActivity.bigImageView);
	}
}
