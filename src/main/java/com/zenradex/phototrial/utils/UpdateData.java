/*
 * Restores AppManager's shared state at startup: from SharedPreferences when offline, or by
 * re-establishing a server session when online. Construction starts update at once, and update
 * runs getDate either on the UI thread after a one-second timer or on a new background thread.
 * isUpdated reports when loading has finished, and setUpdated can reset that flag before another
 * update call.
 */
package com.zenradex.phototrial.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.models.Course;
import com.zenradex.phototrial.models.Progress;
import com.zenradex.phototrial.models.User;
import com.zenradex.phototrial.network.Request;

import java.util.Timer;
import java.util.TimerTask;

public class UpdateData {

    /**
     * Volatile because getDate may write it on a background thread while another thread reads it
     * through isUpdated.
     */
    private volatile boolean isUpdated = false;
    private Activity mActivity;
    private SharedPreferences sPref;
    protected User currentUser;
    private TimerTask tTask;
    private int currentApiVersion;

    /**
     * Starts loading straight away, because there is no separate start call.
     */
    public UpdateData(Activity activity) {
        mActivity = activity;
        currentApiVersion = Build.VERSION.SDK_INT;
        update();
    }

    public void update() {
        // Below API 16 the data is loaded on the UI thread after a short delay, otherwise on a background thread
        if (currentApiVersion < Build.VERSION_CODES.JELLY_BEAN) {
            tTask = new TimerTask() {
                @Override
                public void run() {

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getDate();
                        }
                    });

                }
            };
            Timer timer = new Timer();
            // Fires once after one second; the timer's own thread only posts getDate to the UI
            // thread.
            timer.schedule(tTask, 1000);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getDate();
                }
            }).start();
        }
    }


    /**
     * Offline, everything comes from SharedPreferences, where an empty string means the key was
     * never stored. Online, a stored session is reused if it still exists; otherwise the stored
     * credentials log in again. A failed login falls back to device authentication. Every path
     * ends with isUpdated set, including isLogin set with no sessionId and an exception.
     */
    private void getDate() {
        // Every key read below comes from the preferences file named after the app.
        sPref = mActivity.getSharedPreferences(AppManager.getAppName(), Context.MODE_PRIVATE);
        if (!AppManager.getInstance().isConnectedToInternet()) {
            if (!sPref.getString("statisticJson", "").equals("")) {
                // Cached statistics are in the ProgressJson format; if StatisticParser fails it
                // returns null, and that null is what gets set.
                AppManager.getInstance().setProgress(JsonParser.StatisticParser(sPref.getString("statisticJson", "")));
            } else {
                AppManager.getInstance().setProgress(new Progress());
            }
            if (!sPref.getString("courseJson", "").equals("")) {
                // CourseParser never returns null, so a damaged cache still gives a possibly
                // partial Course.
                AppManager.getInstance().setCourse(JsonParser.CourseParser(sPref.getString("courseJson", "")));
            } else {
                AppManager.getInstance().setCourse(new Course());
            }
            if (!sPref.getString("user", "").equals("")) {
                AppManager.getInstance().setIsLoggedIn(true);
                // The cached user is a stored sign-in response, so parsing it also sets
                // AppManager's activation flag; if parsing fails, the current user is null while
                // isLoggedIn stays true.
                currentUser = JsonParser.SignInParser(sPref.getString("user", ""));
                AppManager.getInstance().setCurrentUser(currentUser);
            }
            isUpdated = true;
        } else {
            if (!sPref.getBoolean("isLogin", false)) {
                noLoggedIn();
            } else {
                try {
                    if (!sPref.getString("sessionId", "").equals("")) {
                        AppManager.sessionId = sPref.getString("sessionId", "");
                        if (!Request.SessionExist()) {
                            // Login takes salt as a byte: 1 when isSalt was stored as true,
                            // otherwise 0.
                            byte salt = 0;
                            if (sPref.getBoolean("isSalt", false))
                                salt = 1;
                            if (Request.Login(sPref.getString("pass", null), sPref.getString("email", null), mActivity, salt, true)) {
                                AppManager.getInstance().setIsLoggedIn(true);
                                isUpdated = true;
                            } else {
                                noLoggedIn();
                            }

                        } else {
                            AppManager.getInstance().setIsLoggedIn(true);
                            // With a live session the stored login is kept, and the course and
                            // statistics are fetched again.
                            Request.GetCourse(mActivity);
                            Request.GetStatistic(mActivity);
                            isUpdated = true;

                        }
                    }
                } catch (Exception e) {
                }
                isUpdated = true;
            }
        }
    }

    /**
     * Runs when no stored login can be used. The device authenticates, registering if that fails,
     * and any pending statistics text under pushStatistic is sent. Cached statistics, or an empty
     * Progress, are then loaded, and the course is requested from the server rather than read from
     * courseJson.
     */
    private void noLoggedIn() {
        if (!Request.AuthenticateDevice(mActivity))
            Request.RegisterDevice(mActivity).booleanValue();
        if (!sPref.getString("pushStatistic", "").equals("")) {
            Request.pushStatistic(sPref.getString("pushStatistic", ""), mActivity);
        }


        if (!sPref.getString("statisticJson", "").equals("")) {
            AppManager.getInstance().setProgress(JsonParser.StatisticParser(sPref.getString("statisticJson", "")));
        } else {
            AppManager.getInstance().setProgress(new Progress());
        }
        Request.GetCourse(mActivity);
        isUpdated = true;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public void setUpdated(boolean isUpdated) {
        this.isUpdated = isUpdated;
    }

}
