/*
 * Shows a popup whose message and up to two buttons come from a LaunchPopup passed in the starting
 * intent, and returns the user's choice to the caller as an activity result. onCreate turns the
 * popup's numeric yes and no codes into LaunchPopupAction values and adds one button for each
 * non-empty button text. onClick tells the buttons apart by their text. It then finishes with a
 * result code, opens a URI in another app, or returns a page parameter. sendData and the back
 * handler pick their result by checking whether either action is EXIT.
 */
package com.zenradex.phototrial.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.enums.LaunchPopupAction;
import com.zenradex.phototrial.models.LaunchPopup;

import java.util.ArrayList;
import java.util.List;

public class LaunchPopupActivity extends ZenraDexActivity implements View.OnClickListener {

	/**
	 * Result code for the PAGE action; the page parameter goes back in the result intent under
	 * LAUNCH_PAGE_PARAM.
	 */
	public static final int RESULT_PAGE = 2;
	public static final String LAUNCH_PAGE_PARAM="com.zenradex.app.activities.LaunchPopupActivity.param";
	private TextView popupTextView;
	private LinearLayout buttonsLayout;
	private LaunchPopupAction yesAction,noAction;
	private LaunchPopup launchPopup;
	/**
	 * Kept so onClick can tell the yes button from the no button by comparing button text.
	 */
	private String yesText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.launch_popup);

		initialize();
		launchPopup = getIntent().getParcelableExtra(MainActivity.LAUNCH_POPUPS_DATA);

		if (launchPopup != null) {

			yesAction = getAction(launchPopup.getYesAction());
			noAction = getAction(launchPopup.getNoAction());

			// An empty text leaves that button out. Yes is added before no, so it comes first in
			// the layout.
			if(!launchPopup.getYesText().equals("")) {
				chooseWhatCreate(popupAction.YES);
			}
			if(!launchPopup.getNoText().equals("")) {
				chooseWhatCreate(popupAction.NO);
			}

		}
	}

	/**
	 * Maps codes 0 to 4 to NONE, EXIT, STORE, LINK and PAGE in that order, and any other code to
	 * null; for example, 3 gives LINK.
	 */
	private LaunchPopupAction getAction(int action){
		LaunchPopupAction launchPopupAction = null;
		switch (action) {
		case 0:
			launchPopupAction=(LaunchPopupAction.NONE);
			break;
		case 1:
			launchPopupAction=(LaunchPopupAction.EXIT);
			break;
		case 2:
			launchPopupAction=(LaunchPopupAction.STORE);
			break;
		case 3:
			launchPopupAction=(LaunchPopupAction.LINK);
			break;
		case 4:
			launchPopupAction=(LaunchPopupAction.PAGE);
			break;

		default:

			break;
		}
		return launchPopupAction;
	}


	/**
	 * Each call builds a list holding only the one chosen text, so the yes and no calls in
	 * onCreate each add a single button.
	 */
	private void chooseWhatCreate(popupAction launchPopupAction) {

		List<String>buttonsText=new ArrayList<String>();

		switch (launchPopupAction) {

		case YES:
			yesText=launchPopup.getYesText();
			buttonsText.add(yesText);

			break;
		case NO:
			String noText=launchPopup.getNoText();

			buttonsText.add(noText);
			break;
		default:
			break;
		}
		createLaunchPopup(buttonsText);
	}

	/**
	 * Sets the popup message again on every call, then appends one inflated button per text, with
	 * this activity as its click listener.
	 */
	private void createLaunchPopup(List<String> buttonsText) {

		String popupText=launchPopup.getText();
		popupTextView.setText(popupText);

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for(String buttonText: buttonsText){
			// Inflated against the layout for its params but not attached, so addView below
			// attaches it exactly once.
			Button button = (Button)layoutInflater.inflate(R.layout.launch_popup_button, buttonsLayout, false);
			if(button!=null){
				button.setText(buttonText);
				buttonsLayout.addView(button);
				button.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {

		Button button = (Button) v;
		String buttonText=button.getText().toString();
		String param=null;
		LaunchPopupAction action=null;

		// Any button whose text differs from the saved yes text is handled as the no button.
		if(buttonText.equals(yesText)){
			param=launchPopup.getYesParam();
			action=yesAction;
		}else{
			param=launchPopup.getNoParam();
			action=noAction;
		}
		switch (action) {

		case NONE:
			setResult(RESULT_OK);
			finish();
			break;
		case EXIT:
			setResult(RESULT_CANCELED); 
			finish(); 
			break; 
		case STORE: 
			param="market://details?id="+param; 
			sendData(param); 
			break;
		case LINK: 
			sendData(param); 
			break; 
		case PAGE:
			Intent intent =new Intent();
			intent.putExtra(LAUNCH_PAGE_PARAM, param);
			setResult(RESULT_PAGE,intent);
			finish();	
			break;
		}
	}

	private void sendData(String param) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(param));
		startActivity(intent);
		// When either button is an exit choice, the popup stays open behind the opened viewer;
		// otherwise it closes with RESULT_OK.
		if(!noAction.equals(LaunchPopupAction.EXIT)&&!yesAction.equals(LaunchPopupAction.EXIT)){
			setResult(RESULT_OK);  
			finish();
		}

	}

	private void initialize() {

		popupTextView=(TextView) findViewById(R.id.launch_popup_text);

		buttonsLayout=(LinearLayout) findViewById(R.id.launch_popup_button_layout);

	}



	@Override
	public void onBackPressed() {
		// Back gives RESULT_CANCELED, the same code as the EXIT button, when either action is
		// EXIT; otherwise it gives RESULT_OK, as NONE does.
		if(noAction.equals(LaunchPopupAction.EXIT)||yesAction.equals(LaunchPopupAction.EXIT)){
			setResult(RESULT_CANCELED);
		}else{
			setResult(RESULT_OK);
		}
		finish();
		super.onBackPressed();
	}



	/**
	 * Which of the two popup buttons chooseWhatCreate should add.
	 */
	private enum popupAction{
		YES,NO;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports the start of the visible span to EasyTracker; onStop reports its end.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override 
	protected void onStop() { 
		super.onStop(); 

		EasyTracker.getInstance(this).activityStop(this);  
	}
}
