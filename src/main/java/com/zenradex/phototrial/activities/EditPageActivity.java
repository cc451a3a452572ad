/*
 * Provides the profile editing screen: the user changes the name, the email and optionally the
 * password of a ProfilePage received in the launching intent, and links or unlinks Facebook,
 * Twitter and Google accounts. All button taps pass through onClick, which dispatches to blocking
 * server requests made with RequestTask and awaited with get(), or to the external sign-in flows.
 * Those flows return through FB callbacks, onActivityResult, or the GoogleApiClient callbacks and
 * a worker thread. Their results update the buttons, connectedList and profilePage. Two overlay
 * layouts are shared by every path: the loading animation and a one-button popup, which hides the
 * loading overlay whenever it is shown. finish() always hands profilePage back to the caller.
 */
package com.zenradex.phototrial.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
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
import com.google.android.gms.plus.Plus;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.authentication.FB;
import com.zenradex.phototrial.authentication.oAuth;
import com.zenradex.phototrial.enums.Font;
import com.zenradex.phototrial.models.ProfilePage;
import com.zenradex.phototrial.network.Request;
import com.zenradex.phototrial.network.RequestTask;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and its own GoogleApiClient callback target, so it is
 * passed as `this` both to every button and to the client builder.
 */
public class EditPageActivity extends ZenraDexActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * These request codes tell the results in onActivityResult apart: 2 for the Google token
     * consent screen, 9000 for a connection resolution and 3 for the Twitter screen. Facebook
     * results are routed by fbLog instead.
     */
    private static final int REQUEST_AUTHORIZATION = 2;
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
    private static final int REQUEST_CODE_TWITTER = 3;
    /**
     * These names serve as the entries in connectedList, as the switch labels in
     * setAccountsButtonsView and as the "service" value sent to DisconnectService, so all three
     * uses must agree.
     */
    private static final String FACEBOOK = "Facebook";
    private static final String TWITTER = "Twitter";
    private static final String GOOGLE = "Google";
    /**
     * Static, so the value outlives this instance and can be read by other classes through
     * isFromEditPage. This class only ever sets it to true, just before launching the Twitter
     * screen.
     */
    private static boolean fromEditPage;
    private boolean isPasswordHide = true;
    /**
     * Holds the activity itself so that the anonymous callbacks and the Google worker thread can
     * pass it where a Context is needed.
     */
    private Context context = this;
    /**
     * Set to 1 from the start of connectToFacebook until its callback runs. While it is 1,
     * onActivityResult hands every result to the Facebook session without looking at the request
     * code.
     */
    private int fbLog = 0;
    private TextView changePassword;
    private EditText editName;
    private EditText editEmail;
    private EditText editPassword;
    private EditText editRepeatPassword;
    private Button facebookButton;
    private Button twitterButton;
    private Button googleButton;
    private Button saveButton;
    private Button cancelButton;
    /**
     * Set when the user taps Google while the client is idle. It tells onConnectionFailed to try
     * to resolve the error, and it is cleared on connection or when a resolution is cancelled.
     */
    private boolean mSignInClicked;
    /**
     * True while a resolution screen started by resolveSignInError is open, so that further
     * failures do not start a second one.
     */
    private boolean mIntentInProgress;
    private GoogleApiClient mGoogleApiClient;
    private ConnectionResult mConnectionResult;
    private FB fb;
    /**
     * This is the same list object that ProfilePage returned. updateButtonsView changes it and
     * then sets it back on profilePage.
     */
    private List<String> connectedList;
    /**
     * These flags record which buttons show "connected" and decide whether a tap connects or
     * disconnects. They change only through setAccountsButtonsView, apart from the Google flag set
     * on the worker thread.
     */
    private boolean isConnectedToFacebook = false;
    private boolean isConnectedToGoogle = false;
    private boolean isConnectedToTwitter = false;
    private ProfilePage profilePage;
    /**
     * Filled from profilePage by setData. saveProfile calls setData before writing `email` to
     * preferences, so the stored value is the newly saved address.
     */
    private String email;
    private String name;
    private RelativeLayout loadingLayout;
    private ImageView imageAnim;
    private AnimationDrawable animation;
    private RelativeLayout dialogLayout;
    private Button dialogButton;
    private TextView dialogLayoutText;
    private String buttonOkText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_page);

        // Applies the default typeface to every view under the edit_page root before any text is
        // set.
        AppManager.setFont((ViewGroup) findViewById(R.id.edit_page), Font.DEFAULT.getTypeFace());
        initInfoBarTitle();

        // initPage must run before setData, because setData reads profilePage and writes into the
        // views that initPage looks up.
        initPage();
        setData();

        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        changePassword.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The client is only built here and not connected. connect() is called from the Google
        // button, after a resolution or consent result, or when a resolution intent could not be
        // sent.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API, null)
                .addScope(Plus.SCOPE_PLUS_PROFILE).build();

        fb = new FB(this);
    }

    private void initPage() {

        facebookButton = (Button) findViewById(R.id.facebookButton);
        twitterButton = (Button) findViewById(R.id.twitterButton);
        googleButton = (Button) findViewById(R.id.googleButton);

        editEmail = (EditText) findViewById(R.id.edit_email);
        editName = (EditText) findViewById(R.id.edit_name);

        changePassword = (TextView) findViewById(R.id.change_password);
        editPassword = (EditText) findViewById(R.id.edit_password);
        editRepeatPassword = (EditText) findViewById(R.id.edit_repeat_password);

        saveButton = (Button) findViewById(R.id.saveButton);
        cancelButton = (Button) findViewById(R.id.cancelButton);

        // setData dereferences this object at once, so the activity must be started with a
        // ProfilePage under ProfilePageActivity.PROFILE.
        profilePage = (ProfilePage) getIntent().getParcelableExtra(ProfilePageActivity.PROFILE);

        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        imageAnim = (ImageView) findViewById(R.id.loaderImage);
        // One AnimationDrawable is loaded once and reused by every call to showLoading.
        animation = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_animation);

        dialogLayout = (RelativeLayout) findViewById(R.id.dialogLayout);
        dialogButton = (Button) findViewById(R.id.dialogButton);
        dialogLayoutText = (TextView) findViewById(R.id.dialogText);

        buttonOkText = getResources().getString(R.string.ok);
    }

    private void initInfoBarTitle() {
        TextView editText = (TextView) findViewById(R.id.textViewName);
        String title = getResources().getString(R.string.edit_profile);
        editText.setText(title.toUpperCase());
    }

    private void setData() {

        // Each service named in the profile turns its button to the connected look. Any name other
        // than the three constants is ignored. Buttons for services missing from the list keep the
        // look set in the layout.
        connectedList = profilePage.getConnectedServices();

        for (String account : connectedList) {
            setAccountsButtonsView(account, true);
        }

        name = profilePage.getName();
        email = profilePage.getEmail();

        editName.setText(name);
        // An address ending in "temp" is not written, so the field keeps whatever text it already
        // had. When setData runs again after a save, that means the text the user typed. The email
        // must not be null here.
        if (!email.endsWith("temp")) {
            editEmail.setText(email);
        }
    }

    /**
     * Dismisses the keyboard for the windows of both password fields. It runs before they are
     * hidden and before saving, so the keyboard does not stay over the form.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                editPassword.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(
                editRepeatPassword.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {

        // The password toggle is handled first and works offline. Every other button requires
        // isConnectedToInternet to be true; otherwise only the connection-failed popup appears.
        if (v.getId() == R.id.change_password) {

            SpannableString changePasswordText = new SpannableString(getResources().getString(R.string.change_password));
            // Underlines from index 1 up to length minus 1, leaving the first and last characters
            // plain; for a 10-character label, characters 1 to 8 are underlined. Both labels are
            // rebuilt on every tap, but only one is used.
            changePasswordText.setSpan(new UnderlineSpan(), 1, changePasswordText.length() - 1, 0);

            SpannableString keepPasswordText = new SpannableString(getResources().getString(R.string.keep_password));
            keepPasswordText.setSpan(new UnderlineSpan(), 1, keepPasswordText.length() - 1, 0);

            // The first tap reveals both password fields and shows the keep-password label; the
            // next tap hides them again. Hidden fields keep their text, and saveProfile reads them
            // whether they are visible or not.
            if (isPasswordHide) {
                isPasswordHide = false;

                changePassword.setText(keepPasswordText);
                editPassword.setVisibility(View.VISIBLE);
                editRepeatPassword.setVisibility(View.VISIBLE);

            } else {
                isPasswordHide = true;

                hideSoftKeyboard();
                changePassword.setText(changePasswordText);
                editPassword.setVisibility(View.GONE);
                editRepeatPassword.setVisibility(View.GONE);
            }

        } else if (AppManager.getInstance().isConnectedToInternet()) {
            switch (v.getId()) {
                case R.id.facebookButton:
                    // The loading overlay shown here is hidden by updateButtonsView on success, by
                    // the popup on failure, or by the FB callback when no token arrives.
                    showLoading();
                    if (!isConnectedToFacebook) {
                        connectToFacebook();
                    } else if (disconnectService(FACEBOOK)) {
                        updateButtonsView(FACEBOOK, false);
                    } else {
                        showErrorPopupDialog();
                    }
                    break;
                case R.id.twitterButton:
                    // No loading overlay is shown for Twitter. The outcome arrives in
                    // onActivityResult under REQUEST_CODE_TWITTER.
                    if (!isConnectedToTwitter) {
                        Intent twitterIntent = new Intent(this, TwitterPageActivity.class);
                        setFromEditPage(true);
                        startActivityForResult(twitterIntent, REQUEST_CODE_TWITTER);
                    } else if (disconnectService(TWITTER)) {
                        updateButtonsView(TWITTER, false);
                    } else {
                        showErrorPopupDialog();
                    }
                    break;
                case R.id.googleButton:
                    showLoading();
                    if (!isConnectedToGoogle) {
                        // The client is connected only when it is idle. If it is already
                        // connected, onConnected is called directly to fetch a token. If it is
                        // still connecting, that connection's callback carries on the flow later.
                        if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                            mSignInClicked = true;
                            mGoogleApiClient.connect();
                        } else if (mGoogleApiClient.isConnected()) {
                            onConnected(null);
                        }
                    } else if (disconnectService(GOOGLE)) {
                        updateButtonsView(GOOGLE, false);
                    } else {
                        showErrorPopupDialog();
                    }
                    break;
                case R.id.saveButton:
                    hideSoftKeyboard();
                    // saveProfile blocks until the server answers. A false result covers an
                    // invalid email, mismatched passwords and a server error alike, so the same
                    // generic error popup is shown for all three.
                    if (saveProfile()) {
                        String saveSuccess = getResources().getString(R.string.save_success);
                        showPopupDialog(saveSuccess, buttonOkText, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hidePopupDialog();
                            }
                        });
                    } else {
                        showErrorPopupDialog();
                    }
                    break;
                case R.id.cancelButton:
                    // Cancelling goes through the overridden finish, so the caller still receives
                    // profilePage with RESULT_OK.
                    EditPageActivity.this.finish();
                    break;
            }
        } else {
            String connectionFailed = getResources().getString(R.string.internet_connection_failed);
            showPopupDialog(connectionFailed, buttonOkText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePopupDialog();
                }
            });
        }
    }

    /**
     * Builds a JSON body with the name, the email and an optional new password, sends it as
     * UpdateProfile and waits for the reply. It returns true only when the reply parses and has no
     * "error" key. In that case the new values are copied into profilePage, the current user, the
     * menu and the preferences.
     */
    private boolean saveProfile() {
        String currentName = editName.getText().toString();
        String currentEmail = editEmail.getText().toString();
        String currentPassword = editPassword.getText().toString();
        String currentRepeatPassword = editRepeatPassword.getText().toString();
        JSONObject data = new JSONObject();
        boolean isUpdated = false;
        try {
            data.put("name", currentName);
            if (currentEmail.matches("[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?")) {
                data.put("email", currentEmail);
                // If both password fields are non-empty and equal, a hashed password is sent. If
                // both are empty, the password is left unchanged. In any other case, including one
                // field empty and the other filled, false is returned and no request is made.
                if (!currentPassword.equals("") && !currentRepeatPassword.equals("") && currentPassword.equals(currentRepeatPassword)) {
                    String updatedPassword = oAuth.sha1(currentPassword, "password");
                    // The last two characters of the oAuth.sha1 result are dropped; a result
                    // "abcdef" would be sent as "abcd". The same shortened string is later stored
                    // under "pass".
                    data.put("newPassword", updatedPassword.substring(0, updatedPassword.length() - 2));
                } else if (!currentPassword.equals(currentRepeatPassword)) {
                    return false;
                }
            } else {
                return false;
            }

            // get() blocks the calling thread until the task finishes. The result must be JSON
            // text, or the constructor below throws the JSONException caught at the end.
            String updatedResult = new RequestTask().execute(data.toString(), "UpdateProfile").get();
            if (!new JSONObject(updatedResult).has("error")) {
                isUpdated = true;

                profilePage.setName(currentName);
                profilePage.setEmail(currentEmail);
                // Re-running setData refreshes the name and email fields and the `email` field
                // from the saved values, and re-applies the connected button looks.
                setData();
                AppManager.getInstance().getCurrentUser().setUserName(currentName);
                AppManager.initMenu(this);

                SharedPreferences sPref = getSharedPreferences(AppManager.getAppName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sPref.edit();
                editor.putString("email", email);
                // "pass" and "isSalt" are written only when a new password was sent. Otherwise the
                // stored password entries are left as they were.
                if (data.has("newPassword")) {
                    editor.putString("pass", data.getString("newPassword"));
                    editor.putBoolean("isSalt", true);
                }
                // commit() writes the preferences synchronously before the method returns.
                editor.commit();

            }
        } catch (InterruptedException | ExecutionException | JSONException e) {
            // The result is whatever isUpdated held when the exception was thrown, which is false
            // unless the server had already accepted the update.
            showErrorPopupDialog();
        }

        return isUpdated;
    }

    /**
     * Changes the button and its flag, hides the loading overlay, and then keeps the list in step.
     * Connecting appends without checking for duplicates, and disconnecting removes the first
     * matching entry.
     */
    private void updateButtonsView(String accountName, boolean connectionStatus) {

        setAccountsButtonsView(accountName, connectionStatus);

        hideLoading();

        if (connectionStatus) {
            connectedList.add(accountName);
        } else {
            connectedList.remove(accountName);
        }
        profilePage.setConnectedServices(connectedList);
    }

    private void setAccountsButtonsView(String accountName, boolean connectionStatus) {
        Button button = null;

        // A switch on a String throws on null. A name matching none of the cases leaves button
        // null, so nothing visible changes.
        switch (accountName) {
            case FACEBOOK:
                button = facebookButton;
                isConnectedToFacebook = connectionStatus;
                break;
            case TWITTER:
                button = twitterButton;
                isConnectedToTwitter = connectionStatus;
                break;
            case GOOGLE:
                button = googleButton;
                isConnectedToGoogle = connectionStatus;
                break;
        }

        if (button != null) {
            if (connectionStatus) {
                button.setBackgroundResource(R.drawable.edit_page_connected_button);
                String connectedText = getResources().getString(R.string.connected);
                button.setText(connectedText);
            } else {
                button.setBackgroundResource(R.drawable.edit_page_connect_button);
                String connectText = getResources().getString(R.string.connect);
                button.setText(connectText);
            }
        }

    }

    @Override
    public void finish() {
        // Every exit returns RESULT_OK with profilePage. It carries only saved edits and
        // connection changes, because unsaved field text is never copied into it.
        Intent intent = new Intent();
        intent.putExtra(ProfilePageActivity.PROFILE, profilePage);
        setResult(RESULT_OK, intent);
        super.finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This check comes before the request codes, so every result during a Facebook login
        // reaches the session. A result other than OK shows the error popup but is still
        // forwarded.
        if (fbLog == 1) {
            if (resultCode != RESULT_OK) {
                showErrorPopupDialog();
            }
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        } else if (requestCode == REQUEST_AUTHORIZATION || requestCode == REQUEST_CODE_RESOLVE_ERR) {
            // A cancelled Google consent or resolution clears mSignInClicked, so a later failure
            // does not reopen the resolution. Either way, a new connection attempt follows unless
            // one is already running.
            if (resultCode != RESULT_OK) {
                mSignInClicked = false;
            }

            mIntentInProgress = false;

            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }

        } else if (requestCode == REQUEST_CODE_TWITTER) {
            // Success is read from TwitterPageActivity's static state; resultCode is not consulted
            // for this request.
            if (TwitterPageActivity.isConnected()) {
                updateButtonsView(TWITTER, true);
            } else {
                showErrorPopupDialog();
            }
        }
    }

    /**
     * The FB callback receives the access token, or null when none was obtained. With a token, the
     * device is authenticated or registered and the token is posted to
     * SocialAuthenticationWithAccessToken. Then the app logs in with the returned user's hash and
     * email, and the Facebook button turns connected on success.
     */
    private void connectToFacebook() {
        fbLog = 1;
        fb.authenticate(new FB.Callback() {

            @Override
            public void call(Object data) {
                fbLog = 0;
                JSONObject dat = new JSONObject();
                String accessToken = (String) data;
                if (accessToken != null) {
                    try {
                        // RegisterDevice runs whenever AuthenticateDevice returns false. Its own
                        // outcome is not checked before the request below.
                        if (!Request.AuthenticateDevice(context)) {
                            Request.RegisterDevice(context);
                        }

                        dat.put("courseId", AppManager.getInstance().getCourseId());
                        dat.put("service", "facebook");
                        dat.put("accessToken", accessToken);

                        String result = new RequestTask().execute(dat.toString(), "SocialAuthenticationWithAccessToken").get();
                        JSONObject fbResult = new JSONObject(result);
                        String status = fbResult.getString("status");

                        // Any other status, a missing key, or an exception anywhere in this block
                        // ends in the error popup, which also hides the loading overlay.
                        if (status.equals("Authenticated") || status.equals("Register") || status.equals("Connected")) {
                            JSONObject fbUser = new JSONObject(fbResult.getString("user"));

                            // Login is always attempted first. Even when it fails, the button is
                            // still marked connected if AppManager reports the app as not
                            // activated.
                            if (Request.Login(fbUser.getString("hash"), fbUser.getString("email"), context, (byte) 1, true) || AppManager.getIsActivated() == false) {
                                updateButtonsView(FACEBOOK, true);
                            } else {
                                showErrorPopupDialog();
                            }
                        } else {
                            showErrorPopupDialog();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorPopupDialog();
                    }
                } else {
                    if (isLoadingVisible()) {
                        hideLoading();
                    }
                }
            }
        });
    }


    @Override
    public void onConnected(Bundle bundle) {
        mSignInClicked = false;

        new Thread(new Runnable() {

            @Override
            public void run() {
                String accessToken = null;

                final String USER_INFO_SCOPE = "https://www.googleapis.com/auth/userinfo.profile";
                final String USER_EMAIL_SCOPE = "https://www.googleapis.com/auth/userinfo.email";
                // Joins the profile and email scopes into the single scope string that getToken
                // expects.
                final String SCOPES = "oauth2: " + USER_INFO_SCOPE + " " + USER_EMAIL_SCOPE;

                try {
                    // A recoverable auth error opens the consent screen under
                    // REQUEST_AUTHORIZATION, and onActivityResult then reconnects so that this
                    // method runs again. Every other failure leaves the token null, which only
                    // hides the loading overlay.
                    accessToken = GoogleAuthUtil.getToken(context, Plus.AccountApi.getAccountName(mGoogleApiClient), SCOPES);
                } catch (IOException transientEx) {
                } catch (UserRecoverableAuthException e) {
                    startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                    accessToken = null;
                } catch (GoogleAuthException authEx) {
                } catch (Exception e) {
                }

                if (accessToken != null) {
                    try {
                        if (!Request.AuthenticateDevice(context)) {
                            Request.RegisterDevice(context);
                        }

                        JSONObject dat = new JSONObject();
                        // Unlike the Facebook request, this body sends the package name and an
                        // empty device field, and it sends no course id.
                        dat.put("service", "google");
                        dat.put("accessToken", accessToken);
                        dat.put("packageName", AppManager.getAppName());
                        dat.put("device", "");

                        String result = new RequestTask().execute(dat.toString(), "SocialAuthenticationWithAccessToken").get();
                        JSONObject googleResult = new JSONObject(result);
                        String status = googleResult.getString("status");

                        if (status.equals("Authenticated") || status.equals("Register") || status.equals("Connected")) {
                            JSONObject googleUser = new JSONObject(googleResult.getString("user"));

                            if (Request.Login(googleUser.getString("hash"), googleUser.getString("email"), context, (byte) 1, true) || AppManager.getIsActivated() == false) {

                                EditPageActivity.this.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        updateButtonsView(GOOGLE, true);
                                    }

                                });
                                // The flag is also set by updateButtonsView once the posted
                                // runnable runs on the UI thread.
                                isConnectedToGoogle = true;
                            } else {
                                runOnUiThread(errorPopup);
                            }

                        } else {
                            runOnUiThread(errorPopup);
                        }
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showErrorPopupDialog();
                            }
                        });
                    }
                } else {
                    // Views may only be touched on the UI thread
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (isLoadingVisible())
                                hideLoading();
                        }
                    });
                }

            }
        }).start();
    }

    /** Shows the error popup, for the sign-in threads to post. */
    private final Runnable errorPopup = new Runnable() {

        @Override
        public void run() {
            showErrorPopupDialog();
        }
    };

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The error popup is shown on every failure, including the first one before any resolution
        // is tried. The popup also hides the loading overlay.
        showErrorPopupDialog();

        if (!mIntentInProgress) {
            // Store the ConnectionResult so that we can use it later when the
            // user clicks
            // 'sign-in'
            mConnectionResult = connectionResult;

            if (mSignInClicked) {
                // The user has already clicked 'sign-in' so we attempt to
                // resolve all
                // errors until the user is signed in, or they cancel.
                resolveSignInError();
            }
        }
    }

    /**
     * A helper method to resolve the current ConnectionResult error.
     */
    private void resolveSignInError() {
        // Only failures that offer a resolution are handled here. In every other case, the popup
        // shown by onConnectionFailed is the only response.
        if (mConnectionResult != null && mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent. Return to the
                // default
                // state and attempt to connect to get an updated
                // ConnectionResult.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Sends a blocking DisconnectService request for the named service. It returns true only when
     * the reply's "success" field is true. A missing field or a failed request shows the error
     * popup and returns false.
     */
    private boolean disconnectService(String serviceName) {
        JSONObject data = new JSONObject();
        boolean isDisconnected = false;
        try {
            data.put("service", serviceName);
            String disconnectionResult = new RequestTask().execute(data.toString(), "DisconnectService").get();
            isDisconnected = (new JSONObject(disconnectionResult)).getBoolean("success");

        } catch (InterruptedException | ExecutionException | JSONException e) {
            showErrorPopupDialog();
        }

        return isDisconnected;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first. A second press leaves through finish, which returns
        // profilePage to the caller.
        if (isPopupDialogVisible()) {
            hidePopupDialog();
        } else {
            super.onBackPressed();
        }
    }

    public boolean isPopupDialogVisible() {
        return dialogLayout.getVisibility() == View.VISIBLE;
    }

    public void hidePopupDialog() {
        dialogLayout.setVisibility(View.GONE);
    }

    private void showPopupDialog(String text, String buttonText, final View.OnClickListener buttonClickListener) {
        // The loading overlay is hidden first so that it and the popup are never visible together.
        // The popup's button listener is replaced on every call.
        if (isLoadingVisible()) {
            hideLoading();
        }
        dialogLayout.setVisibility(View.VISIBLE);
        dialogLayout.setOnClickListener(null);
        dialogLayoutText.setText(text);
        dialogButton.setText(buttonText);
        dialogButton.setOnClickListener(buttonClickListener);
    }

    private void showErrorPopupDialog() {
        String errorText = getResources().getString(R.string.error_occurred);
        showPopupDialog(errorText, buttonOkText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopupDialog();
            }
        });
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setOnClickListener(null);
        imageAnim.setImageDrawable(animation);
        // The AnimationDrawable is itself a Runnable, and it is posted to the image view's message
        // queue.
        imageAnim.post(animation);

    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        loadingLayout.clearAnimation();
    }
    private boolean isLoadingVisible() {
        return loadingLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports app activation to the Facebook SDK each time the screen resumes, using the
        // app_id string resource.
        AppEventsLogger.activateApp(this, getResources().getString(R.string.app_id));
    }

    public static boolean isFromEditPage() {
        return fromEditPage;
    }

    public static void setFromEditPage(boolean fromEditPage) {
        EditPageActivity.fromEditPage = fromEditPage;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts Analytics tracking for this screen. onStop makes the matching activityStop call.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

}
