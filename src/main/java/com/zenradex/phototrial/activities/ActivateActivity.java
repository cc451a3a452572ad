/*
 * Shows an activation screen where a signed-in user can submit a changed email (the ChangeEmail
 * request) or retry sign-in. onCreate reads email, password and caller from the launching intent
 * and builds the form from them and from any saved state. The two buttons act on their current
 * label, calling logOut or cancel on one and sendEmail or tryAgain on the other. Network work in
 * sendEmail and tryAgain runs on plain threads and reports back only through showPopupDialog,
 * which records the popup's text so onSaveInstanceState can restore it. A successful sign-in ends
 * with GoToModulePage opening the module page.
 */
package com.zenradex.phototrial.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.enums.Font;
import com.zenradex.phototrial.network.Request;
import com.zenradex.phototrial.network.RequestTask;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateActivity extends Activity implements OnClickListener {
	private static final String IS_EDIT_VIEW_HIDE = "isViewHide";
	private static final String IS_POPUP_OPENED = "isPopupDialogOpened";
	private static final String POPUP_TEXT = "popupText";
	private static final String POPUP_BUTTON_TEXT = "popupButtonText";
	private static final String IS_GO_TO_MODULE_PAGE = "isGoToModulePage";

	/**
	 * True while the in-screen popup overlay is showing; back presses close the popup first, and
	 * the flag is saved so onCreate can rebuild the popup.
	 */
	private boolean isPopupDialogOpen = false;
	/**
	 * Despite the name, true means the email field is visible and the action button carries the
	 * send label; false hides the field and shows the try-again label.
	 */
	private boolean isEditViewHide;
	private EditText editTextEmail;
	private Button buttonLogoutOrCancel;
	private Button buttonTryAgainOrSend;
	private TextView provideKeepTextView;
	private TextView activateTextViewText;
	private InputMethodManager inputMethodManager;
	private String tryAgainText;
	private String sendEmailText;
	private String logOutText;
	private String cancelText;
	private String activatePopupMessage;
	private String activatePopupMessageNoEmail;
	private String activatePopupMessageLoggedIn;
	private String activatePopupMessageLoggedInNoEmail;
	private String activatePopupMessageChangeEmail;
	private String activatePopupMessageLoggedInChangeEmail;
	private String activatePopupProvideEmail;
	private String activatePopupKeepEmail;
	private String activatePopupEmailChanged;
	private String activatePopupInstructionsSent;
	private String buttonOkText;
	private String errorOccurred;
	/**
	 * Set when the open popup's button should lead to the module page, so a recreated screen
	 * reattaches GoToModulePage instead of the plain close handler.
	 */
	private boolean isGoToModulePage;
	private RelativeLayout dialogLayout;
	private TextView dialogLayoutText;
	private Button dialogButton;
	/**
	 * Text and button label of the last popup shown, kept for onSaveInstanceState.
	 */
	private String popupText;
	private String popupButtonText;
	/**
	 * Credentials from the launching intent; sendEmail and tryAgain send them unchanged, with the
	 * field's text going only into newEmail.
	 */
	private String email;
	private String password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activate_popup);

		// set new font
		ViewGroup layout = (ViewGroup) findViewById(R.id.activate_popup_content);
		AppManager.setFont(layout, Font.DEFAULT.getTypeFace());

		initPage();
		initText();

		// Without a saved state both flags start false, so a fresh launch has the popup closed and
		// isEditViewHide false.
		isEditViewHide = savedInstanceState != null
				&& savedInstanceState.getBoolean(IS_EDIT_VIEW_HIDE);

		isPopupDialogOpen = savedInstanceState != null
				&& savedInstanceState.getBoolean(IS_POPUP_OPENED);
		// A popup that was open at recreation is rebuilt from the saved text with the field made
		// unfocusable; only GoToModulePage is restored as a listener, and any other popup just
		// closes.
		if (isPopupDialogOpen) {
			editTextEmail.setFocusable(false);
			isGoToModulePage = savedInstanceState
					.getBoolean(IS_GO_TO_MODULE_PAGE);
			popupText = savedInstanceState.getString(POPUP_TEXT);
			popupButtonText = savedInstanceState.getString(POPUP_BUTTON_TEXT);
			if (isGoToModulePage) {
				isGoToModulePage = true;
				showPopupDialog(popupText, popupButtonText, new GoToModulePage());
			} else {
				showPopupDialog(popupText, popupButtonText, null);
			}
		}

		email = getIntent().getStringExtra("email");
		password = getIntent().getStringExtra("password");

		String caller = getIntent().getStringExtra("caller");
		// A missing extra shows the generic error popup, whose button logs out. Otherwise the
		// caller's class name picks the left button's label: a caller ending in LoginPageActivity
		// gets Cancel, any other gets Log out. That label later decides the action in onClick and
		// onBackPressed.
		if (caller == null || email == null || password == null) {
			showPopupDialog(errorOccurred, buttonOkText, new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					logOut();
				}
			});
		} else {
			if (caller.endsWith("LoginPageActivity")) {
				buttonLogoutOrCancel.setText(cancelText);
			} else {
				buttonLogoutOrCancel.setText(logOutText);
			}
		}

		// without an email there is nothing to show besides the error popup
		if (email == null) {
			return;
		}

		// An email ending in "temp" gets a focusable field, no provide/keep link and the send
		// label. Any other email shows the logged-in message and the field state from
		// isEditViewHide, prefilled with the email.
		if (email.endsWith("temp")) {
			editTextEmail.setFocusable(true);
			provideKeepTextView.setVisibility(View.GONE);
			activateTextViewText.setText(activatePopupMessageLoggedInNoEmail);
			buttonTryAgainOrSend.setText(sendEmailText);
		} else {
			activateTextViewText.setText(activatePopupMessageLoggedIn);
			if (isEditViewHide) {
				editTextEmail.setVisibility(View.VISIBLE);
				provideKeepTextView.setText(activatePopupKeepEmail);
				buttonTryAgainOrSend.setText(sendEmailText);
			} else {
				editTextEmail.setVisibility(View.GONE);
				provideKeepTextView.setText(activatePopupProvideEmail);
				buttonTryAgainOrSend.setText(tryAgainText);
			}

			editTextEmail.setText(email);
			// Puts the cursor after the last character, e.g. at 13 for a 13-character address.
			editTextEmail.setSelection(email.length());
		}
	}

	private String getPageText(int stringId) {
		return getResources().getString(stringId);
	}

	private void hideSoftKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(
				editTextEmail.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(
				editTextEmail.getWindowToken(), 0);
	}

	private void showSoftKeyboard() {
		inputMethodManager.showSoftInput(editTextEmail,
				InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Toggles between showing the email field with the send action and hiding it with the
		// try-again action; hiding also drops the soft keyboard.
		case R.id.activate_popup_provide_keep_text_view:
			if (isEditViewHide) {
				isEditViewHide = false;
				editTextEmail.setVisibility(View.GONE);
				provideKeepTextView.setText(activatePopupProvideEmail);
				buttonTryAgainOrSend.setText(tryAgainText);
				hideSoftKeyboard();
			} else {
				isEditViewHide = true;
				editTextEmail.setVisibility(View.VISIBLE);
				provideKeepTextView.setText(activatePopupKeepEmail);
				buttonTryAgainOrSend.setText(sendEmailText);
			}
			break;
		case R.id.activate_popup_logout_cancel:

			if (buttonLogoutOrCancel.getText().equals(logOutText)) {
				logOut();
			} else {
				cancel();
			}

			break;
		case R.id.activate_popup_send_email_try_again:
			if (buttonTryAgainOrSend.getText().equals(sendEmailText)) {
				sendEmail();
			} else {
				tryAgain();
			}
			break;
		}
	}

	private void logOut() {
		// Offline, only the connection-failed popup appears; online, the loading overlay shows and
		// AppManager.Logout takes over.
		if (AppManager.getInstance().isConnectedToInternet()) {
			AppManager.startLoading(this);
			AppManager.Logout(this);
		} else {
			lostInternet();
		}
	}

	private void cancel() {
		// The not-activated sign-in is dropped: the user is a guest again.
		AppManager.setIsActivated(true);
		AppManager.getInstance().setIsLoggedIn(false);
		finish();
	}

	private void sendEmail() {
		if (AppManager.getInstance().isConnectedToInternet()) {
			AppManager.startLoading(this);
			hideSoftKeyboard();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String currentEmail = editTextEmail.getText().toString();
					JSONObject data = new JSONObject();
					boolean isValid = currentEmail
							.matches("[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@"
									+ "(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?");
					if (isValid) {
						try {
							// The request carries the intent's email and password as the current
							// credentials and the field text as newEmail.
							data.put("email", email);
							data.put("password", password);
							data.put("newEmail", currentEmail);
							RequestTask requestTask = new RequestTask();
							// get() waits on this worker thread for the task's result string and
							// can throw the interrupted or execution exceptions caught below.
							String changeEmailResult = requestTask
									.execute(data.toString(), "ChangeEmail").get();
							Log.i("qwe", "changePassword: " + changeEmailResult);
							JSONObject json = new JSONObject(changeEmailResult);
							// Any "error" key in the reply counts as failure, whatever its value.
							if (json.has("error")) {
								showPopupDialog(errorOccurred, buttonOkText,
										null);
							} else {
								// The new address is stored under "email" in the app-named
								// preferences; commit() writes it before the sign-in attempt
								// below.
								SharedPreferences sPref = getSharedPreferences(
										AppManager.getAppName(),
										MODE_PRIVATE);
								SharedPreferences.Editor ed = sPref.edit();
								ed.putString("email", currentEmail);
								ed.commit();

								// Sign-in is retried with the intent's email. If it fails and the
								// account isn't activated, loginWithoutActivate gets the raw
								// ChangeEmail reply as a second chance. Either success shows the
								// instructions-sent popup leading to the module page, and every
								// other outcome gets the generic error popup.
								boolean isLogin = Request.Login(password, email,
										ActivateActivity.this, (byte)1, true);
								if (isLogin) {
									isGoToModulePage = true;
									showPopupDialog(
											activatePopupInstructionsSent,
											buttonOkText, new GoToModulePage());
								} else if (AppManager.getIsActivated() == false) {
									boolean isLoginWithoutActivate = AppManager
											.loginWithoutActivate(
													ActivateActivity.this,
													changeEmailResult);
									if (isLoginWithoutActivate) {
										isGoToModulePage = true;
										showPopupDialog(
												activatePopupInstructionsSent,
												buttonOkText,
												new GoToModulePage());
									} else {
										showPopupDialog(errorOccurred, buttonOkText,
												null);
									}
								} else {
									showPopupDialog(errorOccurred, buttonOkText,
											null);
								}
							}
						} catch (JSONException | InterruptedException
								| ExecutionException e) {
							// Failures here are printed and get the generic error popup.
							e.printStackTrace();
							showPopupDialog(errorOccurred, buttonOkText, null);
						}
					} else {
						// A failed match sends no request and shows the incorrect-email popup.
						String incorrectEmail = getResources().getString(
								R.string.incorrect_email);
						showPopupDialog(incorrectEmail, buttonOkText, null);
					}

				}
			}).start();
		} else {
			lostInternet();
		}
	}

	private void tryAgain() {
		// Loading starts before the connectivity check; offline, the popup from lostInternet stops
		// it again through showPopupDialog.
		AppManager.startLoading(this);
		if (AppManager.getInstance().isConnectedToInternet()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean isLogin = Request.Login(password, email,
							ActivateActivity.this, (byte)1, true);
					// Success shows the activated message leading to the module page. Failure
					// relaunches this screen with the same intent, so onCreate rereads the extras,
					// and then finishes this instance.
					if (isLogin) {
						isGoToModulePage = true;
						String activated = getPageText(R.string.activate_popup_message_activated);
						showPopupDialog(activated, buttonOkText,
								new GoToModulePage());
					} else {
						startActivity(getIntent());
						finish();
					}
				}
			}).start();
		} else {
			lostInternet();
		}
	}

	/**
	 * Callable from any thread: the fields are set at once, the loading overlay is stopped, and
	 * the view changes are posted to the UI thread. A null listener gives a button that only
	 * closes the popup.
	 */
	private void showPopupDialog(final String text, final String buttonText,
			final OnClickListener buttonClick) {
		popupText = text;
		popupButtonText = buttonText;
		isPopupDialogOpen = true;
		AppManager.stopLoading(this);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialogLayout.setVisibility(View.VISIBLE);
				// Setting even a null click listener makes the overlay clickable in Android, so
				// taps on it don't fall through to the form.
				dialogLayout.setOnClickListener(null);
				dialogLayoutText.setText(text);
				dialogButton.setText(buttonText);
				if (buttonClick == null) {
					dialogButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							hidePopupDialog();
						}
					});
				} else {
					dialogButton.setOnClickListener(buttonClick);
				}
			}
		});
	}

	private void hidePopupDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				dialogLayout.setVisibility(View.GONE);
			}
		});
		// The flag clears at once, before the posted hide runs.
		isPopupDialogOpen = false;
	}

	@Override
	public void onBackPressed() {
		// Back closes an open popup first; otherwise it follows the same label rule as the left
		// button.
		if (isPopupDialogOpen) {
			hidePopupDialog();
		} else if (buttonLogoutOrCancel.getText().equals(logOutText)) {
			logOut();
		} else {
			cancel();
		}
	}

	private void lostInternet() {
		String connectionFailed = getResources().getString(
				R.string.internet_connection_failed);
		showPopupDialog(connectionFailed, buttonOkText, null);
	}

	/**
	 * Saves current state of screen.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(IS_EDIT_VIEW_HIDE, isEditViewHide);
		outState.putBoolean(IS_POPUP_OPENED, isPopupDialogOpen);
		outState.putBoolean(IS_GO_TO_MODULE_PAGE, isGoToModulePage);
		// Popup texts are saved only while a popup is open, matching onCreate, which reads them
		// only when IS_POPUP_OPENED is true.
		if (isPopupDialogOpen) {
			outState.putString(POPUP_TEXT, popupText);
			outState.putString(POPUP_BUTTON_TEXT, popupButtonText);
		}
		super.onSaveInstanceState(outState);
	}

	/* Initializing views programmatically */
	private void initPage() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		editTextEmail = (EditText) findViewById(R.id.activate_popup_edit_view);
		buttonLogoutOrCancel = (Button) findViewById(R.id.activate_popup_logout_cancel);
		// The buttons and the provide/keep text register this activity as listener, so onClick
		// dispatches on view ID.
		buttonLogoutOrCancel.setOnClickListener(this);
		buttonTryAgainOrSend = (Button) findViewById(R.id.activate_popup_send_email_try_again);
		buttonTryAgainOrSend.setOnClickListener(this);
		provideKeepTextView = (TextView) findViewById(R.id.activate_popup_provide_keep_text_view);
		provideKeepTextView.setOnClickListener(this);
		activateTextViewText = (TextView) findViewById(R.id.activate_popup_text);
		dialogLayout = (RelativeLayout) findViewById(R.id.dialogLayout);
		dialogLayoutText = (TextView) findViewById(R.id.dialogText);
		dialogButton = (Button) findViewById(R.id.dialogButton);
	}

	/* Initializing texts */
	private void initText() {
		activatePopupEmailChanged = getResources().getString(
				R.string.activate_popup_email_changed);
		activatePopupMessage = getResources().getString(
				R.string.activate_popup_message);
		activatePopupMessageChangeEmail = getResources().getString(
				R.string.activate_popup_message_change_email);
		activatePopupMessageLoggedIn = getResources().getString(
				R.string.activate_popup_message_logged_in);
		activatePopupMessageLoggedInChangeEmail = getResources().getString(
				R.string.activate_popup_message_logged_in_change_email);
		activatePopupMessageLoggedInNoEmail = getResources().getString(
				R.string.activate_popup_message_logged_in_no_email);
		activatePopupMessageNoEmail = getResources().getString(
				R.string.activate_popup_message_no_email);
		activatePopupProvideEmail = getResources().getString(
				R.string.activate_popup_provide_email);
		activatePopupKeepEmail = getResources().getString(
				R.string.activate_popup_keep_email);
		activatePopupInstructionsSent = getResources().getString(
				R.string.activate_popup_message_activation_instructions_sent);
		tryAgainText = getPageText(R.string.activate_popup_try_again);
		sendEmailText = getResources().getString(
				R.string.activate_popup_send_email);
		logOutText = getPageText(R.string.activate_popup_log_out);
		cancelText = getPageText(R.string.activate_popup_cancel);
		buttonOkText = getResources().getString(R.string.ok);
		errorOccurred = getResources().getString(R.string.error_occurred);
	}
	
	/**
	 * Button handler that opens the module page; CLEAR_TOP removes activities above an existing
	 * instance, SINGLE_TOP reuses it when it is on top, and then this screen finishes.
	 */
	class GoToModulePage implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(ActivateActivity.this,
					ModulePageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	}
}
