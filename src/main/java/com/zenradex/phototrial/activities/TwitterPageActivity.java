/*
 * Runs a Twitter OAuth sign-in inside a WebView and hands the resulting access token to the app's
 * server. On a normal start it fetches a request token on a background thread and loads Twitter's
 * authentication page. On the return trip the intent data carries the callback URL with a
 * verifier, which is exchanged for an access token. Static fields carry the request token, the
 * client and the callback flag from the instance that started the flow to the one that receives
 * the callback. After a successful server reply the activity stores the credentials and logs in,
 * then either returns to the edit page with the connected state recorded or opens the module page.
 */
package com.zenradex.phototrial.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.analytics.tracking.android.EasyTracker;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.network.Request;
import com.zenradex.phototrial.network.RequestTask;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterPageActivity extends Activity {

    private WebView webView;

    /**
     * Static so the request token fetched by getRequestToken survives until a later onCreate
     * handles the callback; isCallBack, set once that token exists, tells that later onCreate to
     * treat its intent as the callback.
     */
    private static RequestToken requestToken = null; // to store request
                                                     // token
    private static boolean isCallBack = false; // to mark user coming back

    /**
     * Set true in onPause and cleared in onDestroy; WebViewController finishes the activity when a
     * page finishes loading while it is true.
     */
    private static boolean isRedirect; // is need to redirect

    /**
     * Rebuilt on every onCreate, but the background threads read this shared field when they run,
     * not a captured copy.
     */
    private static Twitter twitter; // twitter object

    /**
     * Used both as the callback passed when requesting the token and as the prefix that identifies
     * the returning URI.
     */
    private String TWITTER_CALLBACK_URL;

    /**
     * Read through isConnected by other screens; set true after a successful link started from the
     * edit page and false when that link fails.
     */
    private static boolean connected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lifts StrictMode so that network calls made on the main thread are not rejected.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_page);
        init();

        String TWITTER_CONSUMER_KEY = getResources().getString(R.string.twitter_consumer_key);
        String TWITTER_CONSUMER_SECRET = getResources().getString(R.string.twitter_consumer_secret);
        String URL_TWITTER_OAUTH_VERIFIER = getResources().getString(R.string.twitter_url_oauth_verifier);
        String TWITTER_CALLBACK_SCHEME = getResources().getString(R.string.twitter_callback_scheme);
        // The app name from AppManager is appended to the callback scheme, so the callback URL is
        // specific to this package.
        TWITTER_CALLBACK_URL = TWITTER_CALLBACK_SCHEME + AppManager.getAppName();

        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
        builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);

        // Building configuration
        Configuration configuration = builder.build();

        // Instantiating twitter class
        TwitterFactory factory = new TwitterFactory(configuration);

        twitter = factory.getInstance();

        // A callback is useless without the request token it belongs to, since the access-token
        // exchange needs both.
        if (isCallBack && (requestToken == null)) {
            finish();
        }
        // A token left from an earlier, unfinished attempt is dropped on a normal start, so the
        // check at the end of onCreate fetches a fresh one.
        if (requestToken != null && !isCallBack) {
            requestToken = null;
        }

        if (isCallBack)
        {
            // Cleared first so that a later plain start of this screen is not mistaken for a
            // callback.
            isCallBack = false;
            final Uri uri = getIntent().getData();
            // Only a URI starting with the callback URL carries the verifier; any other data
            // restarts the flow through getRequestToken.
            if (uri != null && uri.toString().startsWith(TWITTER_CALLBACK_URL)) { // Getting
                // oauth_verifier
                final String verifier = uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);
                // The token exchange and the server calls are network work, so they run on a
                // worker thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AccessToken accessToken = null;

                        try {
                            // Getting accessToken using requestToken and
                            // oauthVerifier
                            accessToken = twitter.getOAuthAccessToken(requestToken, verifier);

                            if (accessToken != null) {
                                String result;
                                try {
                                    JSONObject dat = new JSONObject();
                                    dat.put("service", "twitter");
                                    dat.put("accessToken", accessToken.getToken());
                                    dat.put("tokenSecret", accessToken.getTokenSecret());
                                    dat.put("packageName", AppManager.getAppName());

                                    Request.RegisterDevice(TwitterPageActivity.this);
                                    RequestTask requestTask = new RequestTask();
                                    // RequestTask runs with the JSON body and the request name,
                                    // and get() blocks this worker thread until the server reply
                                    // string is available.
                                    result = requestTask.execute(dat.toString(), "SocialAuthenticationWithAccessToken").get();

                                    JSONObject twitterResult = new JSONObject(result);

                                    String status = twitterResult.getString("status");

                                    // Only these three statuses continue; any other status leaves
                                    // the activity open without navigating anywhere.
                                    if (status.equals("Authenticated") ||
                                            status.equals("Register") || status.equals("Connected"))
                                    {
                                        // The user object arrives as a JSON string inside the
                                        // reply, so it is parsed a second time.
                                        JSONObject twitterUser = new JSONObject(twitterResult.getString("user"));

                                        String email = twitterUser.getString("email");

                                        String password = twitterUser.getString("hash");

                                        // The email, the server-supplied hash (stored as "pass")
                                        // and the whole raw reply (as "user") go into the private
                                        // preferences file named after the app.
                                        SharedPreferences.Editor editor = getSharedPreferences(AppManager.getAppName(), Context.MODE_PRIVATE).edit();
                                        editor.putString("email", email);
                                        editor.putString("pass", password);
                                        editor.putString("user", result);
                                        editor.commit();

                                        Request.Login(password, email, TwitterPageActivity.this, (byte) 1, true);

                                        // Accounts that are not activated are also handed to
                                        // loginWithoutActivate with the raw server reply.
                                        if (!AppManager.getIsActivated())
                                        {
                                            AppManager.loginWithoutActivate(TwitterPageActivity.this, result);
                                        }
                                        if (EditPageActivity.isFromEditPage())
                                        {
                                            TwitterPageActivity.setConnected(true);
                                            finish();
                                        }
                                        else {
                                            goToPage(ModulePageActivity.class);
                                        }
                                    }
                                } catch (Exception ex)
                                {
                                    // Any failure while building the body, calling the server or
                                    // parsing the reply takes the same edit-page or module-page
                                    // route as success, but records the link as not connected.
                                    if (EditPageActivity.isFromEditPage())
                                    {
                                        TwitterPageActivity.setConnected(false);
                                        finish();
                                        return;
                                    } else {
                                        goToPage(ModulePageActivity.class);
                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.getMessage();
                            // The exchange was refused, so the flow starts over.
                            getRequestToken();
                        }
                    }
                }).start();
            } else {
                // Callback data without the expected prefix restarts authentication.
                getRequestToken();
            }
        }

        // On a first start, or after a stale token was dropped, this begins the flow. On the
        // callback path the stored token is still set, so no new one is fetched.
        if (requestToken == null) {
            getRequestToken();
        }
    }

    /**
     * Fetches a request token for the callback URL off the main thread, then posts the WebView
     * setup to the UI thread. On a TwitterException only the stack trace is printed, so isCallBack
     * stays false and no page is loaded.
     */
    private void getRequestToken() {
        Thread tw = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    requestToken = twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
                    // WebView methods must run on the UI thread, hence post instead of calling
                    // them from this worker thread.
                    webView.post(new Runnable() {

                        @Override
                        public void run() {
                            webView.setWebViewClient(new WebViewController());
                            webView.loadUrl(requestToken.getAuthenticationURL());
                            webView.requestFocus(View.FOCUS_DOWN);
                        }
                    });
                    // Set only after a token exists, so the next onCreate handles its intent as
                    // the return from Twitter.
                    isCallBack = true;
                } catch (TwitterException e) {
                    e.printStackTrace();
                }
            }
        });
        tw.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRedirect = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRedirect = false;
    }

    private void init() {
        webView = (WebView) findViewById(R.id.webView);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target page and removes the
     * activities above it, and this activity then finishes.
     */
    private void goToPage(Class page) {
        Intent intent = new Intent(this, page);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Every non-null URL the page navigates to is sent to the system as an ACTION_VIEW intent.
     * Returning true tells the WebView not to load it itself, which is how the callback URL leaves
     * the WebView.
     */
    class WebViewController extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean processed = false;
            if (url != null) {
                processed = true;
                Uri uri = Uri.parse(url);
                Intent startingIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(startingIntent);
            }
            return processed;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Once the activity has been paused, for example after handing a URL to another app,
            // the next finished page load closes it.
            if (isRedirect) {
                finish();
            }
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setConnected(boolean connected) {
        TwitterPageActivity.connected = connected;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // EasyTracker's activityStart and activityStop are paired in onStart and onStop so
        // analytics sees this screen's visible span.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

}
