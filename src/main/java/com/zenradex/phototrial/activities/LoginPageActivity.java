/*
 * Runs the login screen: email and password sign-in, a sign-up overlay, a forgot-password overlay,
 * Google sign-in through GoogleApiClient, Facebook sign-in through the FB helper, and a hand-off
 * to TwitterPageActivity. Every network call runs on a worker Thread or Timer thread, blocks on
 * RequestTask.get(), and posts its view changes back with runOnUiThread. The overlays are
 * RelativeLayouts that are only shown or hidden, and every message uses the same popup (relError
 * with textViewDialogRate and buttonOk). A successful login always goes through Request.Login
 * before ModulePageActivity is opened. Google sign-in moves through onClick, onConnectionFailed,
 * onActivityResult and finally onConnected, which fetches the token.
 */
package com.zenradex.phototrial.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.plus.Plus;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.authentication.FB;
import com.zenradex.phototrial.authentication.oAuth;
import com.zenradex.phototrial.enums.Font;
import com.zenradex.phototrial.models.Course;
import com.zenradex.phototrial.models.Progress;
import com.zenradex.phototrial.network.Request;
import com.zenradex.phototrial.network.RequestTask;
import com.zenradex.phototrial.utils.JsonParser;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.User;

/**
 * Implements the GoogleApiClient callbacks itself, so the client built in onCreate reports
 * straight back to this activity.
 */
public class LoginPageActivity extends ZenraDexActivity implements OnClickListener,
											ConnectionCallbacks,
											OnConnectionFailedListener {

	/**
	 * Passed to startResolutionForResult so onActivityResult can recognise the result of a Google
	 * connection resolution.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	private static int sessionID;
	private GoogleApiClient mGoogleApiClient;
	private ConnectionResult mConnectionResult;

	private oAuth oa;
	private User currentUser;

	// Facebook
	private FB fb;
	
	/**
	 * Set to 1 by btnFB_Clcik and never reset here; onActivityResult checks it before any request
	 * code, so once it is 1 every result goes to the Facebook session.
	 */
	private int fbLog = 0;
	
	/**
	 * Label under the loading animation; btn_reset and the sign-up submit change its text before
	 * showing relLoad.
	 */
	private TextView loadingTextView;

	private RelativeLayout signIn;
	private RelativeLayout signUp;

	private EditText emailText;
	private EditText passText;

	private RelativeLayout relForgotPassword;

	/**
	 * Loading overlay, shown before network work starts and hidden again on each completion or
	 * error path.
	 */
	private RelativeLayout relLoad;

	private RelativeLayout relSignUpDialog;
	/**
	 * Shared popup for success and error messages; each caller sets textViewDialogRate and
	 * re-binds buttonOk's listener, so the last binding decides what OK closes.
	 */
	private RelativeLayout relError;

	private Dialog dialog;
	private Context context;
	/**
	 * Set only through setRequestListener; called with true from onBackPressed and with false when
	 * sign-in ends in a CancellationException.
	 */
	private CancelRequest mCancelRequest;
	/**
	 * True only while Request.Login runs in btnSignIn_Click; onBackPressed reads it to decide
	 * whether a back press cancels the request.
	 */
	private boolean isLoading;
	/**
	 * Snapshots taken by saveState before sign-in, so restoreState can write them back if that
	 * sign-in is cancelled.
	 */
	private String statisticJson;
	private String courseJson;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fb = new FB(this);
		fbLog = 0;
		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.login_activity);

		AppManager.setFont((ViewGroup) findViewById(R.id.loginPageLayout), Font.DEFAULT.getTypeFace());

		// The client is only built here; connect() is called later, from onClick and
		// onActivityResult, so opening the screen starts no Google connection.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API, null)
				.addScope(Plus.SCOPE_PLUS_PROFILE).build();
		context = this;

		signIn = (RelativeLayout) findViewById(R.id.signInButton);
		signUp = (RelativeLayout) findViewById(R.id.signUpButton);

		emailText = (EditText) findViewById(R.id.editTextEmail);
		passText = (EditText) findViewById(R.id.editTextPassword);

		CharSequence text = getResources().getString(R.string.forgot_pass);
		SpannableString content = new SpannableString(text);
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

		relLoad = (RelativeLayout) findViewById(R.id.loadingLayout);
		relSignUpDialog = (RelativeLayout) findViewById(R.id.signUpDialogLayout);
		relError = (RelativeLayout) findViewById(R.id.errorDialogLayout);
		relForgotPassword = (RelativeLayout) findViewById(R.id.forgotPasswordLayout);

		AnimationDrawable animation = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_animation);
		assert animation != null;
		// The animation loops instead of stopping on its last frame.
		animation.setOneShot(false);

		ImageView imageAnim = (ImageView) findViewById(R.id.loaderImage);
		imageAnim.setImageDrawable(animation);

		// AnimationDrawable is a Runnable, so posting it to the view's queue starts the frames
		// once the view is attached.
		imageAnim.post(animation);
		loadingTextView = (TextView) findViewById(R.id.loadingText);

		dialog = new Dialog(this);

		TextView textForgotPass = (TextView) findViewById(R.id.textForgotPassword);

		// The link only shows the overlay; btn_reset sends the request and btn_cancel closes it.
		textForgotPass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				relForgotPassword.setVisibility(View.VISIBLE);
			}
		});

		// The Google button is the only one wired to onClick(View) here; the switch in onClick
		// handles just this id.
		findViewById(R.id.googleButton).setOnClickListener(this);

		try {
			PackageInfo info = getPackageManager().getPackageInfo(AppManager.getAppName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException ignored) { }

	}

	/**
	 * Callback for cancelling a sign-in: the argument is true when a back press triggers it and
	 * false when the request was already cancelled.
	 */
	public interface CancelRequest {
		public void onRequestCanceled (boolean request);
	}

	public void btnTwitter_Click (View v) {
		// Connectivity is checked first; with no connection the popup opens with whatever text it
		// last held.
		if (AppManager.getInstance().isConnectedToInternet()) {

			Intent twitterIntent = new Intent(this, TwitterPageActivity.class);
			EditPageActivity.setFromEditPage(false);
			// NO_HISTORY together with finish() means back from the Twitter screen does not return
			// to this activity.
			twitterIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(twitterIntent);
			finish();
		}
		else
			showError ();
	} 

	/* A helper method to resolve the current ConnectionResult error. */
	private void resolveSignInError() {
		// Only results that carry a resolution are acted on; anything else is left stored, and the
		// loader is already hidden by onConnectionFailed.
		if (mConnectionResult != null && mConnectionResult.hasResolution()) {
			try {
				// The flag is set before the resolution starts, so failures reported while it is
				// open neither replace mConnectionResult nor start a second resolution.
				mIntentInProgress = true;
				mConnectionResult.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
			} catch (IntentSender.SendIntentException e) {
				// The intent was canceled before it was sent.  Return to the default
				// state and attempt to connect to get an updated ConnectionResult.
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}
	}

	/* A flag indicating that a PendingIntent is in progress and prevents
	 * us from starting further intents.
	 */
	private boolean mIntentInProgress;

	private static final int REQUEST_ACCOUNT_PICKER = 1;
	/**
	 * Request code for the consent screen launched when GoogleAuthUtil throws
	 * UserRecoverableAuthException.
	 */
	private static final int REQUEST_AUTHORIZATION = 2;
	private static final int CAPTURE_IMAGE = 3;



	@Override
	public void onConnectionFailed (ConnectionResult result) {
		// Any connection failure hides the loader that onConnected may have shown.
		relLoad.setVisibility(RelativeLayout.GONE);
		if (!mIntentInProgress) {
			// Store the ConnectionResult so that we can use it later when the user clicks
			// 'sign-in'.
			mConnectionResult = result;

			// Without a click the result is only stored; the next click calls connect(), which
			// fails again and then takes this branch.
			if (mSignInClicked) {
				// The user has already clicked 'sign-in' so we attempt to resolve all
				// errors until the user is signed in, or they cancel.
				resolveSignInError();
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Cleared here so that a later connection failure does not start another resolution on its
		// own.
		mSignInClicked = false;
		relLoad.setVisibility(RelativeLayout.VISIBLE);
		// GoogleAuthUtil.getToken blocks on the network, so the token fetch and server login run
		// on a worker thread instead of the main thread.
		Thread mThread = new Thread(new Runnable() {    // create a new thread to do your work


			@Override
			public void run() {
				String code = null;
				String USER_INFO_SCOPE = "https://www.googleapis.com/auth/userinfo.profile";
				String USER_EMAIL_SCOPE = "https://www.googleapis.com/auth/userinfo.email";
				final String SCOPES = "oauth2: " + USER_INFO_SCOPE + " " + USER_EMAIL_SCOPE;
				try {
							// The account name comes from the connected client, so this runs only
							// after onConnected.
							code = GoogleAuthUtil.getToken(
							LoginPageActivity.this, // Context context
								Plus.AccountApi.getAccountName(mGoogleApiClient), // String accountName
							SCOPES            // String scope
					);
				} catch (IOException e) {

				} catch (UserRecoverableAuthException e) {
					// The user has to grant consent first; the result comes back as
					// REQUEST_AUTHORIZATION and onActivityResult calls onConnected again, and the
					// return leaves the loader visible until then.
					startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
					code = null;
					return;
				} catch (GoogleAuthException e) {

				} catch (Exception e) {

				}

				// A null token covers IOException, GoogleAuthException and every other failure
				// above, all of which end in the generic error.
				if(code!=null){
					try {
						// The device must be known to the server before the social call, so it is
						// registered whenever authentication fails.
						if(!Request.AuthenticateDevice(context))
							Request.RegisterDevice(context);
						JSONObject dat = new JSONObject();
						dat.put("service", "google");
						dat.put("accessToken", code);
						dat.put("packageName", AppManager.getAppName());
						dat.put("device", "");
						RequestTask req = new RequestTask();
						// get() blocks this worker until the task finishes; the second argument
						// names the server method.
						String result = req.execute(dat.toString(), "SocialAuthenticationWithAccessToken").get();
						JSONObject googleResult = new JSONObject(result);
						String status = googleResult.getString("status");
						// Any of the three statuses counts as success; the user object arrives as
						// a JSON string, hence the second parse.
						if (status.equals("Authenticated") || status.equals("Register")
								|| status.equals("Connected"))

						{
							JSONObject googleUser = new JSONObject(googleResult.getString("user"));
							// The server's hash stands in for the password, with the same byte 1
							// as the Facebook flow; email sign-in and registration pass 0.
							if(Request.Login(googleUser.getString("hash"), googleUser.getString("email"), LoginPageActivity.this, (byte)1, true))
								gotoModulePage();
							else
								runOnUiThread(errorOccurred);
						}
						else
							runOnUiThread(errorOccurred);
					} catch (Exception e) {
						// This path shows the popup without setting its text, so it shows
						// whichever message was set last.
						runOnUiThread(new Runnable() {
							public void run() {
								relLoad.setVisibility(RelativeLayout.GONE);
								relError.setVisibility(RelativeLayout.VISIBLE);
							}
						});
						return;
					}
				}
				else
					runOnUiThread(errorOccurred);
			}
		});

		mThread.start();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// A suspended connection hides the loader so the screen is not left blocked.
		relLoad.setVisibility(RelativeLayout.GONE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout is inflated again after a configuration change that this activity handles
		// itself.
		setContentView(R.layout.login_activity);
	}


	@Override
	public void onClick(View view) {
		// Connectivity is checked before any button id is looked at.
		if (!AppManager.getInstance().isConnectedToInternet()) {
			showError();
		}
		else {
			switch (view.getId()) {
				case R.id.googleButton:
					if (!mGoogleApiClient.isConnecting()) {
						// We only process button clicks when GoogleApiClient is not transitioning
						// between connected and not connected.
						mSignInClicked = true;
						// The outcome arrives asynchronously in onConnected or onConnectionFailed.
						mGoogleApiClient.connect();
					}
					break;
			}
		}
	}

	/**
	 * Closes the forgot-password overlay without sending anything.
	 */
	public void btn_cancel (View v) {
		relForgotPassword.setVisibility(RelativeLayout.GONE);
	}

	public void btn_reset (View v) {
		if (!AppManager.getInstance().isConnectedToInternet()) {
			showError();
		}
		else {
			relLoad.setVisibility(RelativeLayout.VISIBLE);
			loadingTextView.setText("Checking email...");

			// The request runs one second later on the Timer's thread, because get() blocks; the
			// result is handed back to the UI thread for display.
			TimerTask tTask = new TimerTask() {
				@Override
				public void run() {
					// This local holds the forgot-password field and shadows the sign-in field of
					// the same name.
					final EditText emailText = (EditText) findViewById(R.id.forgotEmail);
					JSONObject data = new JSONObject();
					String reply = "";
					try {
						data.put("email", emailText.getText());
						RequestTask req = new RequestTask();
						reply = req.execute(data.toString(), "ForgotPassword").get();
					} catch (Exception e) {
						// reply stays empty, and parsing it below shows the error
					}
					// Copied into a final variable so the UI runnable can read it; an empty reply
					// fails to parse below and falls through to errorOccurred.
					final String result = reply;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								emailText.setBackgroundResource(R.drawable.edit_text_bg);
								relLoad.setVisibility(RelativeLayout.GONE);
								JSONObject resultReg = new JSONObject(result);

								try {
									// A true "success" shows the success text and OK closes both
									// overlays; false only hides the loader.
									if (resultReg.getBoolean("success")) {
										relLoad.setVisibility(RelativeLayout.GONE);
										relError.setVisibility(RelativeLayout.VISIBLE);

										TextView text = (TextView) findViewById(R.id.textViewDialogRate);
										text.setText(getResources().getString(R.string.passforgotsuccess));
										Button dialogButton = (Button) findViewById(R.id.buttonOk);
										dialogButton.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												relError.setVisibility(RelativeLayout.GONE);
												relForgotPassword.setVisibility(RelativeLayout.GONE);
											}
										});
									}
								} catch (JSONException e) {
									// A missing "success" key throws, so the reply is read as an
									// error; each bit adds its own text, e.g. data 20 sets 16 and
									// 4 and gives regerr3 followed by regerr41.
									JSONObject error = new JSONObject(resultReg.getString("error"));
									int errorCode = error.getInt("data");
									String errorString = "";
									if ((errorCode & 16) == 16) {
										errorString = errorString + getResources().getString(R.string.regerr3);
									}
									if ((errorCode & 8) == 8) {
										errorString = errorString + getResources().getString(R.string.regerr1);
									}
									if ((errorCode & 4) == 4) {
										errorString = errorString + getResources().getString(R.string.regerr41);
									}
									relLoad.setVisibility(RelativeLayout.GONE);
									relError.setVisibility(RelativeLayout.VISIBLE);

									TextView text = (TextView) findViewById(R.id.textViewDialogRate);
									text.setText(errorString);
									Button dialogButton = (Button) findViewById(R.id.buttonOk);
									dialogButton.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											relError.setVisibility(RelativeLayout.GONE);
										}
									});
									return;
								}

							} catch (Exception e1) {
								// Any other parse failure, including a reply without "error", ends
								// in the generic error popup.
								errorOccurred.run();
							}
						}
					});
				}
			};

			new Timer().schedule(tTask, 1000);
		}

	}

	/**
	 * Called again with null from onRestoreInstanceState; v is never read, and the submit and
	 * cancel listeners are re-bound each time the overlay opens.
	 */
	public void btnSignUp_Click (View v) {
		if (!AppManager.getInstance().isConnectedToInternet()) {
			showError ();
		}
		else {
			relSignUpDialog.setVisibility(RelativeLayout.VISIBLE);

			final EditText passText = (EditText) relSignUpDialog.findViewById(R.id.editTextPasswordSignUp);
			final EditText email = (EditText) relSignUpDialog.findViewById(R.id.emailEditTextSignUp);
			final EditText name = (EditText) relSignUpDialog.findViewById(R.id.editTextName);

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden when the overlay opens, again on submit, and on cancel.
			imm.hideSoftInputFromWindow(name.getWindowToken(), 0);

			// Earlier highlighting on the three fields is reset to the normal background.
			passText.setBackgroundResource(R.drawable.edit_text_bg);
			email.setBackgroundResource(R.drawable.edit_text_bg);
			name.setBackgroundResource(R.drawable.edit_text_bg);

			Button dialogSubmitButton = (Button) findViewById(R.id.signUpSubmit);
			dialogSubmitButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
						relLoad.setVisibility(RelativeLayout.VISIBLE);
						loadingTextView.setText(getResources().getString(R.string.tryreg));

						relLoad.setVisibility(RelativeLayout.VISIBLE);
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(name.getWindowToken(), 0);

						// After a one-second delay, validation runs back on the UI thread, and
						// only the network part moves to a new Thread.
						TimerTask tTask = new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										TryRegistr();
									}

									private void TryRegistr() {
										// Length is counted after trimming, so "  abc  " counts as
										// 3, fails, and no request is sent.
										if (passText.getText().toString().trim().length() < 6) {
											relLoad.setVisibility(RelativeLayout.GONE);
											relError.setVisibility(RelativeLayout.VISIBLE);

											TextView text = (TextView) findViewById(R.id.textViewDialogRate);
											text.setText(getResources().getString(R.string.incorrect_password_length));
											Button dialogButton = (Button) findViewById(R.id.buttonOk);
											dialogButton.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													relError.setVisibility(RelativeLayout.GONE);
												}
											});
										}
										else {
											new Thread(new Runnable() {
												@Override
												public void run() {
													try {
														JSONObject data = new JSONObject();
														data.put("email", email.getText().toString());
														data.put("name", name.getText().toString());
														// The password is sent hashed with the last two
														// characters removed, the same form btnSignIn_Click
														// stores for activation.
														String pass = oAuth.sha1(passText.getText().toString(), "password");
														data.put("password", pass.substring(0, pass.length() - 2));

														// Device details from AppManager go with the
														// registration under "device".
														JSONObject jDevice = new JSONObject();
														jDevice.put("uniqueID", AppManager.getInstance().getDevInf().getUniqueID());
														jDevice.put("platform", AppManager.getInstance().getDevInf().getPlatform());
														jDevice.put("model", AppManager.getInstance().getDevInf().getModel());
														jDevice.put("firmware", AppManager.getInstance().getDevInf().getFirmware());
														jDevice.put("appVersion", AppManager.getInstance().getDevInf().getAppVersion());
														data.put("device", jDevice);


														RequestTask req = new RequestTask();
														String result = req.execute(data.toString(), "Register").get();
														JSONObject resultReg = new JSONObject(result);
														try {
															// A reply without "sessionID" throws here and is
															// handled as an error reply; on success the id is
															// stored before Request.Login runs.
															AppManager.getInstance().sessionId = resultReg.getString("sessionID");
															// Login uses the plain password and byte 0, like
															// email sign-in; on success ModulePageActivity
															// starts, but this activity is not finished as
															// gotoModulePage would.
															if (Request.Login(passText.getText().toString(), email.getText().toString(), LoginPageActivity.this, (byte) 0, true)) {
																Intent newActivity = new Intent(LoginPageActivity.this, ModulePageActivity.class);
																newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
																startActivity(newActivity);
															} else {
																runOnUiThread(errorOccurred);
															}
														} catch (JSONException e) {
															// The bits are decoded as in btn_reset, except that
															// bit 4 adds regerr4 here.
															JSONObject error = new JSONObject(resultReg.getString("error"));
															int errorCode = error.getInt("data");
															String errorString = "";
															if ((errorCode & 16) == 16) {
																errorString = errorString + getResources().getString(R.string.regerr3);
															}
															if ((errorCode & 8) == 8) {
																errorString = errorString + getResources().getString(R.string.regerr1);
															}
															if ((errorCode & 4) == 4) {
																errorString = errorString + getResources().getString(R.string.regerr4);
															}
															final String errorText = errorString;
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	relLoad.setVisibility(RelativeLayout.GONE);
																	relError.setVisibility(RelativeLayout.VISIBLE);

																	TextView text = (TextView) findViewById(R.id.textViewDialogRate);
																	text.setText(errorText);
																	Button dialogButton = (Button) findViewById(R.id.buttonOk);
																	dialogButton.setOnClickListener(new OnClickListener() {
																		@Override
																		public void onClick(View v) {
																			relError.setVisibility(RelativeLayout.GONE);
																		}
																	});
																}
															});
														}
													} catch (InterruptedException | ExecutionException | JSONException e) {
														// A failed request, interrupted wait or malformed
														// reply ends in the generic error.
														e.printStackTrace();
														runOnUiThread(errorOccurred);
													}
												}
											}).start();
										}
									}
								});
							}
						};
						new Timer().schedule(tTask, 1000);
				}
			});

			Button dialogCancelButton = (Button) findViewById(R.id.cancelRegistration);
			// Cancel only hides the keyboard and the overlay; the typed values stay in the fields.
			dialogCancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
					relSignUpDialog.setVisibility(RelativeLayout.GONE);
				}
			});

		}
	}

	/**
	 * Restarts the screen by launching this activity's own intent and finishing the current
	 * instance.
	 */
	public void xarakiri_Click (View v) {
		startActivity(getIntent());
		finish();
	}

	public void relSimulate_Click (View v) {
	}

	/** Hides the loader and shows the error popup with the generic error text. */
	private final Runnable errorOccurred = new Runnable() {
		public void run() {
			relLoad.setVisibility(RelativeLayout.GONE);
			TextView text = (TextView) findViewById(R.id.textViewDialogRate);
			// The generic text is set first because showError does not change the popup text.
			text.setText(getResources().getString(R.string.error_occurred));
			showError();
		}
	};

	/**
	 * Shows the popup with whatever text it holds and binds OK to hide it; callers that need a
	 * specific message set textViewDialogRate first.
	 */
	private void showError () {
		relError.setVisibility(RelativeLayout.VISIBLE);
		Button dialogButton = (Button) findViewById(R.id.buttonOk);
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				relError.setVisibility(RelativeLayout.GONE);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Once fbLog is 1 this branch wins regardless of request code; a successful result
		// re-shows the loader while the Facebook callback runs.
		if(fbLog == 1) {
			if(resultCode == RESULT_OK)
				relLoad.setVisibility(RelativeLayout.VISIBLE);
		    // The result is handed to the active Facebook Session, which completes the login and
		    // then calls the FB callback passed in btnFB_Clcik.
		    Session.getActiveSession().onActivityResult(LoginPageActivity.this, requestCode, resultCode, data);
		}
		else if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
			// A cancelled resolution clears the click flag, so the next failure only gets stored.
			if (resultCode != RESULT_OK) {
				mSignInClicked = false;
			}

			// The resolution is over, so onConnectionFailed may store new results again.
			mIntentInProgress = false;

			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
		}
		else if (requestCode == REQUEST_AUTHORIZATION){
			// On return from the consent screen the client reconnects, or onConnected is called
			// again to retry the token when no connection is under way.
			if (resultCode != RESULT_OK) {
				mSignInClicked = false;
			}

			mIntentInProgress = false;

			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
				// onConnected runs here whatever resultCode the consent screen returned.
				onConnected(null);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Facebook app events are activated on every resume with the app id from resources.
		AppEventsLogger.activateApp(this, getResources().getString(R.string.app_id));
	}
	
	public void btnFB_Clcik(View v){
		if(!AppManager.getInstance().isConnectedToInternet()){
			showError();
		}
		else {
			// Set before authenticate so that the result of the Facebook login activity is routed
			// to the Session in onActivityResult.
			fbLog = 1;
			fb.authenticate(new FB.Callback() {
				@Override
				public void call(Object data) {
					// The callback data is the access token string; null means no token, and only
					// the loader is hidden.
					final String accessToken = (String) data;
					if (accessToken != null) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									if (!Request.AuthenticateDevice(context))
										Request.RegisterDevice(context);
									JSONObject dat = new JSONObject();
									// Unlike the Google flow, this request carries the course id
									// and no package name or device fields.
									dat.put("courseId", AppManager.getInstance().getCourseId());
									dat.put("service", "facebook");
									dat.put("accessToken", accessToken);
									RequestTask req = new RequestTask();
									String result = req.execute(dat.toString(), "SocialAuthenticationWithAccessToken").get();
									JSONObject fbResult = new JSONObject(result);
									String status = fbResult.getString("status");
									if (status.equals("Authenticated") || status.equals("Register")
											|| status.equals("Connected")) {
										JSONObject fbUser = new JSONObject(fbResult.getString("user"));
										if(Request.Login(fbUser.getString("hash"), fbUser.getString("email"), LoginPageActivity.this, (byte)1, true))
											gotoModulePage();
										else
											runOnUiThread(errorOccurred);
										// The loader is hidden after the login attempt, whether it
										// succeeded or not.
										runOnUiThread(new Runnable() {
											public void run() {
												relLoad.setVisibility(RelativeLayout.GONE);
											}
										});
									}
									else
										runOnUiThread(errorOccurred);
								} catch (Exception e) {
									runOnUiThread(errorOccurred);
								}
							}
						}).start();
					} else
						relLoad.setVisibility(RelativeLayout.GONE);
				}
			});
		}
	}

	/**
	 * Must be called before a sign-in can be cancelled, since onBackPressed and the cancel path
	 * both call mCancelRequest.
	 */
	public void setRequestListener (CancelRequest cancelRequest){
		this.mCancelRequest = cancelRequest;
	}

	public void btnSignIn_Click(View v) {
		if (!AppManager.getInstance().isConnectedToInternet()) {
			showError();
		} else {
			// The snapshot is taken before Request.Login can change the stored data.
			saveState();
			relLoad.setVisibility(RelativeLayout.VISIBLE);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(emailText.getWindowToken(), 0);
			Thread mythread = new Thread(new Runnable() {
				@Override
				public void run() {
					final String email = emailText.getText().toString();
					final String pass = passText.getText().toString();
					try {
						isLoading = true;
						// isLoading is true only during this call, which is the window in which
						// back cancels instead of closing the screen.
						boolean isLogin = Request.Login(pass, email, LoginPageActivity.this, (byte) 0, true);
						isLoading = false;
						if (isLogin) {
							gotoModulePage();
						} else if (!AppManager.getIsActivated()) {
							SharedPreferences sPref = getSharedPreferences(AppManager.getAppName(), MODE_PRIVATE);
							Editor editor = sPref.edit();
							String password = oAuth.sha1(pass, "password");
							password = password.substring(0, password.length() - 2);
							editor.putString("pass", password);
							editor.commit();
							final Intent intent = new Intent(LoginPageActivity.this, ActivateActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("caller", LoginPageActivity.this.getLocalClassName());
							intent.putExtra("email", email);
							intent.putExtra("password", password);
							// This activity finishes before ActivateActivity starts, so back from
							// there does not return here.
							LoginPageActivity.this.finish();
							startActivity(intent);
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									relLoad.setVisibility(RelativeLayout.GONE);
									relError.setVisibility(RelativeLayout.VISIBLE);
									TextView text = (TextView) findViewById(R.id.textViewDialogRate);
									text.setText(getResources().getString(R.string.loginerr));
									Button dialogButton = (Button) findViewById(R.id.buttonOk);
									dialogButton.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											relError.setVisibility(RelativeLayout.GONE);
										}
									});
								}
							});
						}
					} catch (final CancellationException e) {
						// A cancelled login reports false, restores the saved data and hides the
						// loader on the UI thread.
						mCancelRequest.onRequestCanceled(false);
						restoreState();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								relLoad.setVisibility(RelativeLayout.GONE);
							}
						});
					}
				}
			});
			mythread.start();
		}
	}

	/**
	 * Called from worker threads; CLEAR_TOP removes activities above ModulePageActivity, and
	 * finish() removes this screen.
	 */
	private void gotoModulePage() {
		Intent newActivity = new Intent(LoginPageActivity.this, ModulePageActivity.class);
		newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(newActivity);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back closes the error popup first, then the sign-up overlay, then cancels a running
		// sign-in, and only otherwise leaves; the forgot-password overlay is not part of this
		// chain.
		if (relError.getVisibility() == RelativeLayout.VISIBLE)
			relError.setVisibility(RelativeLayout.GONE);
		else if (relSignUpDialog.getVisibility() == RelativeLayout.VISIBLE) {
			relSignUpDialog.setVisibility(RelativeLayout.GONE);
		} else if (isLoading) {
			isLoading = false;
			mCancelRequest.onRequestCanceled(true);
		}
		else {
			super.onBackPressed();
		}
	}

	/**
	 * Missing keys read as empty strings, which restoreState treats as "no data".
	 */
	private void saveState(){
		SharedPreferences sPref = getSharedPreferences(AppManager.getAppName(), MODE_PRIVATE);
		statisticJson = sPref.getString("statisticJson", "");
		courseJson = sPref.getString("courseJson", "");
	}

	private void restoreState(){
		// Cancelling leaves the app logged out in memory and in preferences.
		AppManager.getInstance().setIsLoggedIn(false);
		SharedPreferences sPref = getSharedPreferences(AppManager.getAppName(), MODE_PRIVATE);
		sPref.edit().putBoolean("isLogin", false).commit();
		sPref.edit().putString("statisticJson", statisticJson).commit();
		sPref.edit().putString("courseJson", courseJson).commit();
		// Saved JSON is parsed back into the AppManager models; an empty snapshot resets them to a
		// new Progress and a new Course.
		if(!statisticJson.equals(""))
			AppManager.getInstance().setProgress(JsonParser.StatisticParser(statisticJson));
		else
			AppManager.getInstance().setProgress(new Progress());
		if(!courseJson.equals(""))
			AppManager.getInstance().setCourse(JsonParser.CourseParser(courseJson));
		else
			AppManager.getInstance().setCourse(new Course());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// The menu key toggles the drawer and consumes the event; all other keys go to the
			// default handling.
			case KeyEvent.KEYCODE_MENU:
				AppManager.openCloseDrawer();
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the visibility of the four overlays is saved, as flags that onRestoreInstanceState
		// reapplies.
		boolean isRegOpen = false;
		boolean isForgotPassOpen = false;
		boolean isErrorOpen = false;
		boolean isLoaderOpen = false;

		if (relSignUpDialog.getVisibility() == RelativeLayout.VISIBLE)
			isRegOpen = true;
		if (relForgotPassword.getVisibility() == RelativeLayout.VISIBLE)
			isForgotPassOpen = true;
		if (relError.getVisibility() == RelativeLayout.VISIBLE)
			isErrorOpen = true;
		if (relLoad.getVisibility() == RelativeLayout.VISIBLE)
			isLoaderOpen = true;

		outState.putBoolean("isRegOpen", isRegOpen);
		outState.putBoolean("isForgotPassOpen", isForgotPassOpen);
		outState.putBoolean("isErrorOpen", isErrorOpen);
		outState.putBoolean("isLoaderOpen", isLoaderOpen);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Missing keys read as false, so a bundle without them restores no overlays.
		boolean isRegOpen = savedInstanceState.getBoolean("isRegOpen");
		boolean isForgotPassOpen = savedInstanceState.getBoolean("isForgotPassOpen");
		boolean isErrorOpen = savedInstanceState.getBoolean("isErrorOpen");
		boolean isLoaderOpen = savedInstanceState.getBoolean("isLoaderOpen");

		if (isRegOpen)
			btnSignUp_Click(null);
		if (isForgotPassOpen)
			relForgotPassword.setVisibility(RelativeLayout.VISIBLE);
		if (isErrorOpen)
			relError.setVisibility(RelativeLayout.VISIBLE);
		if (isLoaderOpen)
			relLoad.setVisibility(RelativeLayout.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics tracking starts with onStart and stops with onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Set by a Google button click and cleared in onConnected or on a cancelled resolution;
	 * onConnectionFailed resolves errors only while it is true.
	 */
	private boolean mSignInClicked;

}
