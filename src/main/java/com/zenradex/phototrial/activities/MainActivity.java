/*
 * Runs the splash screen: when online, it fetches launch popups on a worker thread, shows them one
 * by one, then restores or creates a session and opens the tutorial or module page; when offline,
 * it shows an error panel with a retry button. Each stage is guarded by a fixed-rate Timer. Its
 * first tick starts the work, and a second tick that arrives before the work has finished shows
 * the error panel instead. The worker thread hands the popup list to the main thread through the
 * Handler. The static preference fields must be assigned by getDate before ifAppIsFirstUsed reads
 * them.
 */
package com.zenradex.phototrial.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.authentication.oAuth;
import com.zenradex.phototrial.enums.Font;
import com.zenradex.phototrial.gcm.GcmManager;
import com.zenradex.phototrial.models.Course;
import com.zenradex.phototrial.models.LaunchPopup;
import com.zenradex.phototrial.models.Progress;
import com.zenradex.phototrial.models.User;
import com.zenradex.phototrial.network.Request;
import com.zenradex.phototrial.network.RequestTask;
import com.zenradex.phototrial.utils.DeviceInfo;
import com.zenradex.phototrial.utils.JsonParser;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

/**
 * The splash screen of the app; the activity it leaves for finishes this one, so it is not kept in
 * the back stack.
 */
public class MainActivity extends ZenraDexActivity

{
    /**
     * Intent extra key under which goToLaunchPopup passes the LaunchPopup to LaunchPopupActivity.
     */
    public static final String LAUNCH_POPUPS_DATA = "com.zenradex.app.activities.MainActivity.launchResultPopup";
    /**
     * Intent extra key under which goToPage forwards the page requested by a popup.
     */
    public static final String NAVIGATE_PAGE = "com.zenradex.app.activities.MainActivity.navigatePage";

    protected User currentUser;

    private final static int MESSAGE_DOWNLOAD = 0;
    private Handler handler;

    private final static int REQUEST_CODE_LAUNCH_POPUP = 1;

    /**
     * Set to true by ifAppIsFirstUsed on the run that first records the applicationIsFirstCreated
     * flag.
     */
    public static boolean isFirst = false;

    /**
     * Static, and assigned only in getDate; ifAppIsFirstUsed and noLoggedIn read these, so they
     * must run after getDate.
     */
    public static SharedPreferences.Editor prefEditor;
    public static SharedPreferences sPref;

    private Timer timerUpdateData;
    private Timer timerGetData;

    private Timer launchPopupTimer;
    /**
     * False until the popup timer's first tick, which starts the fetch; any later tick finding it
     * true treats the fetch as timed out.
     */
    private boolean launchPopupTime = false;

    private ArrayList<LaunchPopup> launchPopupsList;
    /**
     * Index of the popup now shown; onActivityResult advances it.
     */
    private int popupLaunchCounter = 0;
    /**
     * Page name returned by a popup with RESULT_PAGE; goToPage forwards it when it is not null.
     */
    private String launchPageParam = null;

    private AnimationDrawable animation;

    private RelativeLayout errorLayout;
    private LinearLayout logo;
    private TextView loadingText;
    private Button btnRetry;

    /**
     * Target chosen by ifAppIsFirstUsed; it stays at its earlier value when neither branch there
     * applies.
     */
    private Class<?> navigateClass;
    /**
     * Assigned only on the online path of onCreate; the Request calls later use it.
     */
    private Context context;

    /**
     * Stays null when construction throws or the SDK is below Gingerbread, and onResume then skips
     * the Play Services check.
     */
    private GcmManager gcm = null;

    private int currentApiVersion;
    /**
     * These flags stop ifAppIsFirstUsed from picking the module page after the user backed out or
     * the data timer expired.
     */
    private boolean isBackPressed;
    private boolean isCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zenradex);
        AppManager.setFont((ViewGroup) findViewById(R.id.splashScreen), Font.DEFAULT.getTypeFace());

        initPage();
        loadingAnimation();

        // Offline start skips all setup and shows the retry panel at once.
        if (AppManager.getInstance().isConnectedToInternet())
        {
            AppManager.fromMain = true;

            // GCM setup failures are swallowed on purpose, so a missing sender id or service
            // cannot block the splash.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            {
                try
                {
                    gcm = new GcmManager(this.getResources().getString(
                            R.string.GCM_sender_id), this);
                }
                catch (Exception e)
                {

                }
            }

            // Fresh global state for this launch; getDate later replaces the progress with cached
            // or fetched data.
            AppManager.setIsActivated(true);
            AppManager.getInstance().setProgress(new Progress());
            AppManager.getInstance().setDevInf(new DeviceInfo(this));
            context = this;
            currentApiVersion = Build.VERSION.SDK_INT;

            // Created on the main thread, so handleMessage runs on the UI thread and may start
            // activities.
            handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    // Any message ends the popup timeout, including the -1 sent on timeout, which
                    // then falls through without starting anything.
                    launchPopupTimer.cancel();
                    launchPopupTimer.purge();

                    if (msg.what == MESSAGE_DOWNLOAD)
                    {
                        // A null list, which is what a failed request returns, and an empty one
                        // both skip straight to startApplication.
                        if (launchPopupsList != null && !launchPopupsList.isEmpty())
                        {
                            goToLaunchPopup(launchPopupsList.get(popupLaunchCounter));
                        }
                        else
                        {
                            startApplication();
                        }
                    }
                }
            };

            // The period is both the delay before the timeout tick and the timeout itself. With a
            // value of 5000 ms, the tick at 0 starts the fetch and the tick at 5000 ms shows the
            // error if no message has arrived by then.
            int maxTime = getResources().getInteger(R.integer.launch_popup_loading_max_time);
            launchPopupTimer = new Timer();
            launchPopupTimer.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run()
                {
                    // Timer threads cannot touch views, so the error panel is shown through
                    // runOnUiThread.
                    if (launchPopupTime)
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                lostInternet();
                                handler.sendEmptyMessage(-1);
                            }
                        });
                    }
                    else
                    {
                        // Set before the thread starts so the next tick sees the fetch as pending.
                        launchPopupTime = true;

                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Gives this worker thread a Looper before the requests run.
                                // The looper is quit before loop(), so loop() returns at once and
                                // the thread ends.
                                Looper.prepare();
                                // Blocking network work; it runs here to keep the UI thread free.
                                launchPopupsList = getLaunchPopupList();
                                Message message = new Message();
                                message.what = MESSAGE_DOWNLOAD;
                                handler.sendMessage(message);
                                Looper.myLooper().quit();
                                Looper.loop();
                            }
                        }).start();
                    }
                }
            }, 0, maxTime);
        }
        else
        {
            lostInternet();
        }
    }

    /**
     * Opens one popup for a result; onActivityResult decides what comes next.
     */
    private void goToLaunchPopup(LaunchPopup launchPopup)
    {
        Intent intent = new Intent(MainActivity.this, LaunchPopupActivity.class);
        intent.putExtra(LAUNCH_POPUPS_DATA, launchPopup);
        startActivityForResult(intent, REQUEST_CODE_LAUNCH_POPUP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The connection is checked again after each popup, because the user may have lost it
        // while the popup was open.
        if (AppManager.getInstance().isConnectedToInternet())
        {
            if (requestCode == REQUEST_CODE_LAUNCH_POPUP)
            {
                // Cancelling a popup closes the splash, and so the app, instead of continuing.
                if (resultCode == RESULT_CANCELED)
                {
                    finish();
                }
                else if (resultCode == RESULT_OK)
                {
                    // Shows each popup in turn. With two popups, the first OK raises the counter
                    // to 1 and shows the second, and the next OK raises it to 2, which equals the
                    // size, so the app starts.
                    if (++popupLaunchCounter < launchPopupsList.size())
                    {
                        goToLaunchPopup(launchPopupsList.get(popupLaunchCounter));
                    }
                    else
                    {
                        startApplication();
                    }
                }
                else if (resultCode == LaunchPopupActivity.RESULT_PAGE)
                {
                    // the popup asked to open a specific page
                    launchPageParam = data.getStringExtra(LaunchPopupActivity.LAUNCH_PAGE_PARAM);
                    // The remaining popups are skipped; goToPage later passes launchPageParam on.
                    startApplication();
                }
            }
        }
        else
        {
            lostInternet();
        }
    }

    private ArrayList<LaunchPopup> getLaunchPopupList()
    {
        ArrayList<LaunchPopup> popupList = null;

        // The device is registered when authentication fails, before launch actions are requested.
        // A signed-in user's stored session is kept instead, for getDate to check.
        SharedPreferences stored = getSharedPreferences(AppManager.getAppName(), MODE_PRIVATE);
        if (!stored.getBoolean("isLogin", false) || stored.getString("sessionId", "").equals(""))
            if (!Request.AuthenticateDevice(context)) Request.RegisterDevice(context);

        // launch popup request
        String result;
        // The launch actions request sends an empty JSON object as its body.
        JSONObject data = new JSONObject();

        try
        {
            // get() blocks this worker thread until the task finishes; an interruption or failure
            // leaves the list null.
            result = new RequestTask().execute(data.toString(), "GetLaunchActions").get();
            popupList = JsonParser.getPopupList(result);
            popupList = JsonParser.getPopupList(result);

        }
        catch (InterruptedException | ExecutionException e)
        {
            e.printStackTrace();
        }

        return popupList;
    }

    private void startApplication()
    {
        // Same two-tick timeout pattern as the popup timer, using the splash loading resource as
        // the period.
        int maxTime = getResources().getInteger(R.integer.splash_screen_loading_max_time);
        timerUpdateData = new Timer();
        timerUpdateData.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                // A second tick means getDate has not navigated away in time; stopTimer inside
                // lostInternet ends the ticks.
                if (timeExpired)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Marks the cancel so a getDate still running will not open the module
                            // page later.
                            isCancel = true;
                            lostInternet();
                        }
                    });
                }
                else
                {
                    // timeExpired is set before the work starts so the next tick sees it as
                    // pending.
                    timeExpired = true;
                    updateData();
                }
            }
        }, 0, maxTime);
    }

    private void initPage()
    {
        errorLayout = (RelativeLayout) findViewById(R.id.errorDialogLayout);
        logo = (LinearLayout) findViewById(R.id.logo);
        loadingText = (TextView) findViewById(R.id.loadingText);
        btnRetry = (Button) findViewById(R.id.btnRetry);
    }

    private void stopTimer()
    {
        // Either timer may not exist yet, depending on how far startup got.
        if (timerUpdateData != null)
        {
            timerUpdateData.cancel();
            timerUpdateData.purge();
        }

        if (timerGetData != null)
        {
            timerGetData.cancel();
            timerGetData.purge();
        }
    }

    private void lostInternet()
    {
        // Timers stop first so that no later tick hides the error or navigates.
        stopTimer();

        errorLayout.setVisibility(View.VISIBLE);
        logo.setVisibility(View.INVISIBLE);
        loadingText.setVisibility(View.INVISIBLE);
        btnRetry.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Retry restarts this activity from onCreate with CLEAR_TOP and finishes the
                // current one, so the whole flow runs again.
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Flag for the startApplication timer: false before its first tick, then true.
     */
    private boolean timeExpired = false;

    private void loadingAnimation()
    {
        animation = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_animation);
        ImageView imageAnim = (ImageView) findViewById(R.id.loaderImage);
        imageAnim.setImageDrawable(animation);
        // AnimationDrawable is a Runnable; posting it lets it begin cycling frames once the view
        // is laid out.
        imageAnim.post(animation);
    }

    public void updateData()
    {
        // Below Jelly Bean, getDate runs on the UI thread after a one second delay; otherwise it
        // runs at once on a new background thread.
        if (currentApiVersion < Build.VERSION_CODES.JELLY_BEAN)
        {
            timerGetData = new Timer();
            timerGetData.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            getDate();
                        }
                    });
                }
            }, 1000);
        }
        else
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    getDate();
                }
            }).start();
        }
    }

    protected void ifAppIsFirstUsed()
    {
        stopTimer();

        // An exception here, such as sPref still being null, is swallowed and leaves the splash
        // showing until the timer expires.
        try
        {
            // get shared preferences
            if (!sPref.getBoolean("applicationIsFirstCreated", false))
            {
                // The first launch is recorded at once with commit, so only the first run ever
                // sees the tutorial.
                isFirst = true;
                prefEditor.putBoolean("applicationIsFirstCreated", true);
                prefEditor.commit();
                navigateClass = TutorialPageActivity.class;
            }
            else if (!isCancel && !isBackPressed)
            {
                // When cancelled or backed out, navigateClass is not set here and goToPage gets
                // whatever value it already had.
                navigateClass = ModulePageActivity.class;
            }
            goToPage(navigateClass);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Recorded after the default handling so a pending getDate will not open the module page.
        isBackPressed = true;
    }

    private void goToPage(Class<?> pageClass)
    {
        Intent intent = new Intent(this, pageClass);
        // The extra is added only when a popup asked for a page.
        if (launchPageParam != null)
        {
            intent.putExtra(NAVIGATE_PAGE, launchPageParam);
        }
        // The splash is finished after starting the target, so back from the next page does not
        // return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    public void getDate()
    {
        boolean isLogin;
        // Assigns the shared static fields that ifAppIsFirstUsed and noLoggedIn depend on.
        sPref = MainActivity.this.getSharedPreferences(AppManager.getAppName(), MODE_PRIVATE);
        prefEditor = sPref.edit();

        // Offline path: rebuilds state from cached JSON strings, where an empty string means
        // nothing was cached.
        if (!AppManager.getInstance().isConnectedToInternet())
        {
            // when don't  have  network public connection
            if (!sPref.getString("statisticJson", "").equals(""))
            {
                AppManager.getInstance().setProgress(JsonParser.StatisticParser(sPref.getString("statisticJson", "")));
            }
            else
            {
                AppManager.getInstance().setProgress(new Progress());
            }

            if (!sPref.getString("courseJson", "").equals(""))
            {
                AppManager.getInstance().setCourse(JsonParser.CourseParser(sPref.getString("courseJson", "")));
            }
            else
            {
                AppManager.getInstance().setCourse(new Course());
            }

            // A cached user is restored as logged in without any server check.
            if (!sPref.getString("user", "").equals(""))
            {
                AppManager.getInstance().setIsLoggedIn(true);
                currentUser = JsonParser.SignInParser(sPref.getString("user", ""));
                AppManager.getInstance().setCurrentUser(currentUser);
            }

            try
            {
                ifAppIsFirstUsed();
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            // Online path: a stored session is checked with the server and re-created by logging
            // in again if it has expired.
            if (sPref.getBoolean("isLogin", false))
            {
                try
                {
                    if (!sPref.getString("sessionId", "").equals(""))
                    {
                        // Set before SessionExist so the check uses the stored session.
                        AppManager.sessionId = sPref.getString("sessionId", "");
                        if (!Request.SessionExist())
                        {
                            // The stored isSalt flag becomes byte 1 when true and 0 otherwise;
                            // Login receives it, and it also decides below whether the password is
                            // hashed.
                            byte salt = 0;
                            if (sPref.getBoolean("isSalt", false))
                            {
                                salt = (byte) 1;
                            }

                            byte finalSalt = salt;
                            String pass = sPref.getString("pass", null);

                            String email = sPref.getString("email", null);
                            // The true argument is passed to Login; success goes straight to page
                            // selection.
                            isLogin = Request.Login(pass, email, MainActivity.this, finalSalt, true);
                            if (isLogin)
                            {
                                ifAppIsFirstUsed();
                            }
                            else
                            {
                                // A failed login on a non-activated account goes to activation,
                                // carrying the credentials that were just tried, the password in
                                // the form Login sent, since ActivateActivity sends it as is.
                                if (!AppManager.getIsActivated())
                                {
                                    if (finalSalt == 0)
                                    {
                                        pass = oAuth.sha1(pass, "password");
                                        pass = pass.substring(0, pass.length() - 2);
                                    }
                                    Intent intent = new Intent(this, ActivateActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("caller", this.getLocalClassName());
                                    intent.putExtra("email", email);
                                    intent.putExtra("password", pass);
                                    finish();
                                    startActivity(intent);
                                }
                                else
                                {
                                    noLoggedIn();
                                }
                            }
                        }
                        else
                        {
                            // A live session only needs fresh course and statistics data before
                            // navigating.
                            AppManager.getInstance().setIsLoggedIn(true);
                            Request.GetCourse(context);
                            Request.GetStatistic(context);
                            ifAppIsFirstUsed();
                        }
                    }
                }
                catch (Exception e)
                {
                }
            }
            else
            {
                noLoggedIn();
            }

            // A null gcm throws here and is swallowed, so the registration id step cannot stop
            // startup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            {
                try
                {
                    gcm.sendRegistrationIdToBackend();
                }
                catch (Exception e)
                {

                }
            }

            // Records the launch time under the key MILLISECONDS; these locals shadow the static
            // fields of the same name.
            int currentSeconds = AppManager.getCurrentSeconds();
            SharedPreferences sPref = MainActivity.this.getSharedPreferences(AppManager.getAppName(), MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = sPref.edit();
            prefEditor.putInt("MILLISECONDS", currentSeconds);
            prefEditor.commit();
        }
    }

    private void noLoggedIn()
    {
        // Device authentication and data fetching are network calls, so they run on their own
        // thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Gives this worker thread a Looper before the requests run.
                    Looper.prepare();
                    // Falls back to registering when the device cannot authenticate.
                    if (!Request.AuthenticateDevice(context)) Request.RegisterDevice(context);
                    // Statistics queued under pushStatistic are sent before the stored progress is
                    // loaded.
                    if (!sPref.getString("pushStatistic", "").equals(""))
                    {
                        Request.pushStatistic(sPref.getString("pushStatistic", ""), context);
                    }

                    if (!sPref.getString("statisticJson", "").equals(""))
                    {
                        AppManager.getInstance().setProgress(JsonParser.StatisticParser(sPref.getString("statisticJson", "")));
                    }
                    else
                    {
                        AppManager.getInstance().setProgress(new Progress());
                    }

                    Request.GetCourse(MainActivity.this);
                }
                catch (Exception e)
                {
                }
                // Outside the try, so page selection happens even if any request above failed.
                ifAppIsFirstUsed();
            }
        }).start();
    }

    @Override
    protected void onResume()
    {
        // Runs on every resume, because Play Services may have changed while the app was in the
        // background.
        if (gcm != null) gcm.checkPlayServices();

        // Reports the app activation to the Facebook SDK, using the app id from resources.
        AppEventsLogger.activateApp(this, getResources().getString(R.string.app_id));

        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the data timers so that no tick touches the destroyed activity's views.
        stopTimer();
        if (animation != null)
        {
            animation.stop();
        }
    }
}
