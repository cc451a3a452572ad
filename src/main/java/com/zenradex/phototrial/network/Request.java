/*
 * Talks to the app's server for sign-in, device sessions, course content and progress statistics,
 * keeping results in AppManager and in the app's private SharedPreferences. Every call builds a
 * JSON payload, runs a RequestTask and blocks on get() for its string reply. Login chains into
 * GetCourse and GetStatistic, and GetStatistic first sends any pending "pushStatistic" payload
 * through pushStatistic. When a push is not credited, pushStatistic re-authenticates through
 * AuthenticateDevice or Login and retries once. The preference keys "pass", "email", "isSalt",
 * "sessionId", "courseJson", "courseVersion", "statisticJson" and "pushStatistic" are shared by
 * all of these methods.
 */
package com.zenradex.phototrial.network;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.authentication.oAuth;
import com.zenradex.phototrial.models.Course;
import com.zenradex.phototrial.models.PopupAchievement;
import com.zenradex.phototrial.models.PopupAchievementObject;
import com.zenradex.phototrial.models.Progress;
import com.zenradex.phototrial.models.User;
import com.zenradex.phototrial.utils.JsonParser;
import com.zenradex.phototrial.utils.PopupAchievementsUtils;
import com.zenradex.phototrial.utils.UniversalImageLoader;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    /**
     * Returns true only when the server's reply parses into a User; any JSON or task failure
     * returns false. isSalt 0 hashes the password before sending, 1 sends pass unchanged, and any
     * other value leaves "password" out of the payload.
     */
    public static Boolean Login(String pass, String email, Context context, byte isSalt, Boolean isExplicit) {
        boolean isLogin = false;
        try {
            JSONObject data = new JSONObject();
            // Overwritten by the isExplicit argument below, so the caller's value is the one sent.
            data.put("isExplicit", false);
            if (isSalt == 0) {
                String tmp = oAuth.sha1(pass, "password");
                // The hash is sent with its last two characters dropped.
                data.put("password", tmp.substring(0, tmp.length() - 2));
            } else if (isSalt == 1) {
                data.put("password", pass);
            }
            data.put("email", email);
            data.put("isExplicit", isExplicit);

            JSONObject jDevice = new JSONObject();
            jDevice.put("uniqueID", AppManager.getInstance().getDevInf().getUniqueID());
            jDevice.put("platform", AppManager.getInstance().getDevInf().getPlatform());
            jDevice.put("model", AppManager.getInstance().getDevInf().getModel());
            jDevice.put("firmware", AppManager.getInstance().getDevInf().getFirmware());
            jDevice.put("appVersion", AppManager.getInstance().getDevInf().getAppVersion());

            data.put("device", jDevice);

            RequestTask aut = new RequestTask(context);
            String json_aut = aut.execute(data.toString(), "Authenticate").get();
            User tmp = JsonParser.SignInParser(json_aut);
            if (tmp != null) {
                SharedPreferences sPref = context.getSharedPreferences(AppManager.getAppName(), android.content.Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sPref.edit();
                ed.putString("email", email);
                // The form sent is kept, never the plain password, so a later login sends it as is.
                ed.putString("pass", data.getString("password"));
                ed.putString("user", json_aut);
                // Marks the stored password as already in sent form, so pushStatistic re-logs in
                // with isSalt 1 and it is not hashed twice.
                ed.putBoolean("isSalt", true);
                ed.putBoolean("isLogin", true);

                ed.putString("sessionId", tmp.getSessionID());

                ed.commit();

                AppManager.getInstance().setCurrentUser(tmp);
                AppManager.sessionId = tmp.getSessionID();


                // The course is loaded before progress, so progress fetched below can be matched
                // against it.
                GetCourse(context);
                // Runs only on the first sign-in on this install: progress cached before sign-in,
                // or an empty Progress, is applied, and progress made while signed out is pushed
                // to the new account.
                if(!sPref.getBoolean("isEverLoggedIn", false)) {
                    if (!sPref.getString("statisticJson", "").equals(""))
                    {
                        AppManager.getInstance().setProgress(JsonParser.StatisticParser(sPref.getString("statisticJson", "")));
                    } else {
                        AppManager.getInstance().setProgress(new Progress());
                    }
                    if (!sPref.getString("pushStatistic", "").equals("")) {
                        pushStatistic(JsonParser.StatisticPushToJson(true), context);
                    }
                    ed.putBoolean("isEverLoggedIn", true);
                    ed.commit();
                }
                AppManager.getInstance().setIsLoggedIn(true);
                // GetStatistic sends any remaining pending payload and then replaces the local
                // progress with the server's copy.
                GetStatistic(context);
                isLogin = true;
            }
        } catch (JSONException | InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return false;
        }
        return isLogin;
    }

    /**
     * Sends the cached course version, or 0 on a fresh install, so the server can answer with
     * "isUpdated" false when the cache is current. An updated course replaces the cache. Otherwise
     * the cached copy is used, and with no cache the full course is fetched with version 0. Errors
     * are swallowed and leave the current course unchanged.
     */
    public static void GetCourse(Context context) {
        SharedPreferences sPref = context.getSharedPreferences(AppManager.getAppName(), android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        try {
            JSONObject dataCourse = new JSONObject();
            dataCourse.put("version", sPref.getInt("courseVersion", 0));

            RequestTask Course = new RequestTask(context);
            String courseJson = Course.execute(dataCourse.toString(), "GetCourse").get();

            // Request failed: fall back to the cached course
            if (courseJson.equals("false") && !sPref.getString("courseJson", "").equals("")) {
                AppManager.getInstance().setCourse(JsonParser.CourseParser(sPref.getString("courseJson", "")));
            }
            boolean isUpdated = new JSONObject(courseJson).getBoolean("isUpdated");
            if (isUpdated) {
                // Images cached for the old course are cleared so the new course's images are
                // loaded fresh.
                if (UniversalImageLoader.getInstance().isInited()) {
                    UniversalImageLoader.getInstance().clearDiscCache();
                    UniversalImageLoader.getInstance().clearMemoryCache();
                }
                Course course = JsonParser.CourseParser(courseJson);
                ed.putString("courseJson", courseJson);
                ed.putInt("courseVersion", course.getVersion());
                ed.commit();
                AppManager.getInstance().setCourse(course);
                AppManager.CourseIsUpdated = true;
            } else {
                if (!sPref.getString("courseJson", "").equals("")) {
                    AppManager.getInstance().setCourse(JsonParser.CourseParser(sPref.getString("courseJson", "")));
                } else {
                    // Not updated but nothing cached: version 0 asks for the full course. Example:
                    // a server already at version 3 returns it, and 3 is stored as
                    // "courseVersion".
                    JSONObject dataCr = new JSONObject();
                    dataCr.put("version", 0);

                    RequestTask cr = new RequestTask();
                    String courseJs = cr.execute(dataCr.toString(), "GetCourse").get();
                    Course course = JsonParser.CourseParser(courseJs);
                    ed.putString("courseJson", courseJs);
                    ed.putInt("courseVersion", course.getVersion());
                    ed.commit();
                    AppManager.getInstance().setCourse(course);

                }
            }
        } catch (JSONException | InterruptedException | ExecutionException e) {
        }
    }

    /**
     * A pending payload is pushed first so the progress fetched next already includes it. The raw
     * reply is kept in "statisticJson", where Login reads it on a first sign-in.
     */
    public static void GetStatistic(Context context) {
        try {
            SharedPreferences sPref = context.getSharedPreferences(AppManager.getAppName(), android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sPref.edit();
            if (!sPref.getString("pushStatistic", "").equals("")) {
                pushStatistic(sPref.getString("pushStatistic", ""), context);
            }
            RequestTask Statistic = new RequestTask(context);
            // GetProgress carries no payload; the session set by AuthenticateDevice,
            // RegisterDevice or Login identifies the user.
            String StatisticJson = Statistic.execute(null, "GetProgress").get();
            AppManager.getInstance().setProgress(JsonParser.StatisticParser(StatisticJson));
            ed.putString("statisticJson", StatisticJson);
            ed.commit();
        } catch (InterruptedException | ExecutionException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Opens a device-only session using the same device fields that Login sends. The returned
     * "sessionID" is kept in AppManager.sessionId and in preferences. Any failure, including a
     * reply without "sessionID", returns false and changes nothing.
     */
    public static Boolean AuthenticateDevice(Context context) {
        Boolean success = false;
        try {
        JSONObject dataAut = new JSONObject();
        dataAut.put("uniqueID", AppManager.getInstance().getDevInf().getUniqueID());
        dataAut.put("platform", AppManager.getInstance().getDevInf().getPlatform());
        dataAut.put("model", AppManager.getInstance().getDevInf().getModel());
        dataAut.put("firmware", AppManager.getInstance().getDevInf().getFirmware());
        dataAut.put("appVersion", AppManager.getInstance().getDevInf().getAppVersion());

        RequestTask aut = new RequestTask();
        String json_aut = aut.execute(dataAut.toString(), "AuthenticateDevice").get();

        JSONObject job = new JSONObject(json_aut);
        AppManager.sessionId = job.getString("sessionID");

            SharedPreferences sPref = context.getSharedPreferences(AppManager.getAppName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sPref.edit();
            ed.putString("sessionId", job.getString("sessionID"));
            ed.commit();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Same payload and handling as AuthenticateDevice but on the "RegisterDevice" endpoint; on
     * success the new "sessionID" replaces the stored one.
     */
    public static Boolean RegisterDevice(Context context) {
        Boolean success = false;
        try {
         JSONObject dataAut = new JSONObject();
            dataAut.put("uniqueID", AppManager.getInstance().getDevInf().getUniqueID());
            dataAut.put("platform", AppManager.getInstance().getDevInf().getPlatform());
            dataAut.put("model", AppManager.getInstance().getDevInf().getModel());
            dataAut.put("firmware", AppManager.getInstance().getDevInf().getFirmware());
            dataAut.put("appVersion", AppManager.getInstance().getDevInf().getAppVersion());

            RequestTask aut = new RequestTask();
            String json_aut = aut.execute(dataAut.toString(), "RegisterDevice").get();
            JSONObject job = new JSONObject(json_aut);

            AppManager.sessionId = job.getString("sessionID");
            SharedPreferences sPref = context.getSharedPreferences(AppManager.getAppName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sPref.edit();
            ed.putString("sessionId", job.getString("sessionID"));
            ed.commit();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * True only when the reply is a JSON object whose "success" is true. An empty reply from a
     * cancelled task gives false, and so does a reply that is not JSON, such as the task's
     * "false".
     */
    public static Boolean SessionExist() throws InterruptedException, ExecutionException, JSONException{
        Boolean success = false;
        RequestTask sessionExists = new RequestTask();
        String result = sessionExists.execute(null, "SessionExists").get();
        if (result != null && !result.equals(""))
        {
            try {
                JSONObject resultJson = new JSONObject(result);
                if (resultJson.has("success") && resultJson.getBoolean("success"))
                    success = true;
            }
            catch (Exception e)
            {
                success = false;
            }
        }

        return success;

    }

    /**
     * Returns the server's raw reply. The payload counts as pushed only when that reply parses
     * into achievements; otherwise json is stored in "pushStatistic" so GetStatistic or a first
     * Login sends it again.
     */
    public static String pushStatistic(String json, Context context) {
        String result = null;
        boolean pushed = false;
        SharedPreferences sPref = context.getSharedPreferences(AppManager.getAppName(), android.content.Context.MODE_PRIVATE);
        try {
            RequestTask push = new RequestTask();
            result = push.execute(json, "PushProgress").get();
            JSONObject job = new JSONObject(result);
            // A signed-in user whose push the server did not credit is handled as a failure, which
            // leads to re-authentication and a second attempt.
            if (job.getBoolean("isUserAffected") == false &&  AppManager.getInstance().getIsLoggedIn()) {
                throw new Exception();
            }
        } catch (Exception e) {
            // Re-authenticate, then retry the push once
            if(!AppManager.getInstance().getIsLoggedIn())
            {
                AuthenticateDevice(context);
            }
            else{
            // Mirrors the "isSalt" flag written by Login, so the stored sent-form password goes
            // out as is.
            byte salt = 0;
            if (sPref.getBoolean("isSalt", false))
                salt = 1;

            // Cleared so that Login does not push it again; it is stored back below if this push fails.
            sPref.edit().putString("pushStatistic", "").commit();
            Login(sPref.getString("pass", null), sPref.getString("email", null), context, salt, true);
            }
            try {
                RequestTask aut = new RequestTask();
                result = aut.execute(json, "PushProgress").get();
                // A signed-in push that the server still does not count for the user is not sent.
                if (new JSONObject(result).getBoolean("isUserAffected") == false && AppManager.getInstance().getIsLoggedIn()) {
                    result = "false";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        try {
            // Each achievement opens a popup, so context must be an Activity whenever any are
            // returned.
            PopupAchievementObject tmp = JsonParser.getPopupAchievements(result);
            pushed = true;
            List<PopupAchievement> tmp_list = tmp.getAchievements();
            for (int i = 0; i < tmp_list.size(); i++) {
                PopupAchievementsUtils.create((Activity) context, tmp_list.get(i));
                // Pauses 6 seconds after every entry except the first and the last. Example: with
                // 4 achievements, it pauses after index 1 and index 2.
                if (i > 0 && i < tmp_list.size() - 1) {
                    Thread.sleep(6000);
                }
            }
        }
        catch (JSONException | InterruptedException e){
        e.printStackTrace();
            }
        // A push that failed on both attempts stays pending.
        sPref.edit().putString("pushStatistic", pushed ? "" : json).commit();
        return result;
    }

}
