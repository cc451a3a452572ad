/*
 * Converts server and cached JSON text into the app's model objects, and turns in-memory progress
 * back into JSON for upload or storage. Each parser builds fresh models from one string. Most let
 * JSONException reach the caller, but SignInParser, CourseParser, StatisticParser and getPopupList
 * catch it and return null, a partly filled object or an empty list. StatisticPushToJson reads and
 * changes the shared Progress held by AppManager, marking entries pushed as it serialises them.
 * ProgressJson writes a full snapshot in the format that StatisticParser reads back. SignInParser
 * also changes AppManager's login and activation flags as a side effect.
 */
package com.zenradex.phototrial.utils;

import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.models.Achievements;
import com.zenradex.phototrial.models.Answer;
import com.zenradex.phototrial.models.Checkpoint;
import com.zenradex.phototrial.models.Course;
import com.zenradex.phototrial.models.LaunchPopup;
import com.zenradex.phototrial.models.Leaderboard;
import com.zenradex.phototrial.models.Lesson;
import com.zenradex.phototrial.models.PopupAchievement;
import com.zenradex.phototrial.models.PopupAchievementObject;
import com.zenradex.phototrial.models.ProfilePage;
import com.zenradex.phototrial.models.Progress;
import com.zenradex.phototrial.models.Quiz;
import com.zenradex.phototrial.models.QuizDate;
import com.zenradex.phototrial.models.SimilarCourses;
import com.zenradex.phototrial.models.Statistic;
import com.zenradex.phototrial.models.User;
import com.zenradex.phototrial.models.VideoD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds only static methods and keeps no state between calls; the only lasting effects are what
 * some methods write into AppManager and into the Progress it holds.
 */
public class JsonParser {

    /**
     * Expects an object with sessionID and a user entry holding id, email and name; on success it
     * returns a filled User and marks the app activated. Any failure ends in the catch block, and
     * every path through it returns null.
     */
    public static User SignInParser(String jsonString) {
        User user = null;
        // Starts as an empty object so the catch block can still query it when the input itself is
        // not valid JSON; in that case getString("error") throws and the method returns null.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj = new JSONObject(jsonString);
            user = new User();
            user.setSessionID(jsonObj.get("sessionID").toString());
            // The user entry is read as text and parsed again into its own object.
            JSONObject userJson = new JSONObject(jsonObj.getString("user"));
            user.setUserID(userJson.getInt("id"));
            user.setUserMail(userJson.getString("email"));
            user.setUserName(userJson.getString("name"));
            AppManager.setIsActivated(true);
        } catch (JSONException e) {
            try {
                // A body of exactly false returns null at once, without looking for an error
                // object.
                if (jsonString.equals("false"))
                    return null;
                JSONObject error = new JSONObject(jsonObj.getString("error"));
                int err = error.getInt("data");
                // Tests only the bit with value 2 of the error code. For example, 3 or 6 mark the
                // user logged in but not activated, while 1 or 4 change no flag; either way the
                // method then returns null.
                if ((err & 0x02) == 2) {
                    AppManager.getInstance().setIsLoggedIn(true);
                    AppManager.setIsActivated(false);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                return null;
            }
            e.printStackTrace();
            user = null;
        }
        return user;
    }

    /**
     * Maps each leaderboard entry to a Leaderboard in server order, keeping score as a string; an
     * empty array gives an empty list, and any missing field throws instead of skipping that
     * entry.
     */
    public static List<Leaderboard> Leaderboard(final String leaderboardJson) throws JSONException {
        List<Leaderboard> listLb = new ArrayList<>();
        JSONObject data = new JSONObject(leaderboardJson);
        JSONArray dataArr = new JSONArray(data.getString("leaderboard"));
        for (int i = 0; i < dataArr.length(); i++) {
            Leaderboard lb = new Leaderboard();
            JSONObject job = new JSONObject(dataArr.getJSONObject(i).toString());
            lb.setId(job.getInt("userID"));
            lb.setName(job.getString("name"));
            lb.setRank(job.getInt("rank"));
            lb.setScore(job.getString("score"));
            listLb.add(lb);
        }
        return listLb;
    }

    /**
     * Walks the tree course, modules, lessons, quizzes, answers depth-first, adding each child to
     * its parent only once the child is complete. On a JSONException the stack trace is printed
     * and the course built so far is returned, so it can hold the name and id with only the
     * modules finished before the failure; the result is never null.
     */
    public static Course CourseParser(String jsonString) {
        Course course = new Course();
        JSONTokener jsonTokener = new JSONTokener(jsonString);
        try {
            JSONObject finalJson = new JSONObject(jsonTokener);
            JSONObject data = new JSONObject(finalJson.get("course").toString());

            course.setName(data.get("name").toString());
            course.setId(data.getInt("id"));
            course.setVersion(data.getInt("version"));

            JSONArray modules = new JSONArray(data.get("modules").toString());

            int modulesCount = modules.length();
            for (int i = 0; i < modulesCount; i++) {
                JSONObject moduleCurrent = new JSONObject(modules.getJSONObject(i).toString());
                com.zenradex.phototrial.models.Module md = new com.zenradex.phototrial.models.Module();

                md.setHintPrice(moduleCurrent.getInt("hintPrice"));
                md.setSkipPrice(moduleCurrent.getInt("skipPrice"));
                md.setId(moduleCurrent.getInt("id"));
                md.setName(moduleCurrent.get("name").toString());
                md.setAlignment(moduleCurrent.getInt("alignment"));

                JSONArray lessons = new JSONArray(moduleCurrent.get("lessons").toString());

                int lessonsCount = lessons.length();
                for (int j = 0; j < lessonsCount; j++) {
                    JSONObject lessonCurrent = new JSONObject(lessons.getJSONObject(j).toString());
                    Lesson les = new Lesson();

                    les.setId(lessonCurrent.getInt("id"));
                    // The server flag isRestricted becomes the lesson's locked state.
                    les.setLocked(lessonCurrent.getBoolean("isRestricted"));
                    les.setName(lessonCurrent.getString("name"));
                    les.setType(lessonCurrent.getString("type"));
                    les.setVideo(lessonCurrent.getString("videoID"));

                    JSONArray quizzes = new JSONArray(lessonCurrent.getString("quizzes"));

                    for (int ii = 0; ii < quizzes.length(); ii++) {
                        JSONObject quizJson = new JSONObject(quizzes.getJSONObject(ii).toString());
                        Quiz qz = new Quiz();
                        qz.setId(quizJson.getInt("id"));
                        qz.setLinkedVideoId(quizJson.getString("linkedVideoID"));
                        qz.setType(quizJson.getString("type"));
                        qz.setHint(quizJson.getString("hint"));
                        // Start and end are kept as the strings the server sends, wrapped together
                        // in a VideoD.
                        qz.setVideo(new VideoD(quizJson.getString("videoStart"), quizJson.getString("videoEnd")));

                        QuizDate quizDate = new QuizDate();
                        quizDate.setQuestion(quizJson.getString("question"));
                        // A time that reads as the text null or 0 gets a default of 20; anything
                        // else is read as an int, so 45 stays 45, while a non-numeric value throws
                        // and ends parsing through the catch below.
                        if (quizJson.getString("time").equals("null")||quizJson.getString("time").equals("0")) {
                            quizDate.setTime(20);
                        }else{
                            quizDate.setTime(quizJson.getInt("time"));
                        }

                        JSONArray answersJsonArray = new JSONArray(quizJson.getString("answers"));

                        for (int jj = 0; jj < answersJsonArray.length(); jj++) {
                            JSONObject answerJson = new JSONObject(answersJsonArray.getJSONObject(jj).toString());
                            // Answers keep the array order, and properties is passed through as
                            // raw text.
                            Answer ans = new Answer(answerJson.getString("text"),
                                    answerJson.getBoolean("isCorrect"), answerJson.getString("properties"));
                            quizDate.addAnswer(ans);
                        }

                        qz.setDate(quizDate);
                        les.addQuiz(qz);
                    }

                    md.addLesson(les);
                }
                course.addModule(md);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return course;
    }

    /**
     * Builds the upload payload from AppManager's Progress. With full false only entries not yet
     * pushed are included, and with full true all of them are. Each included statistic, checkpoint
     * and exchange is marked pushed as it is serialised, so a second call with full false straight
     * after yields three empty arrays unless new entries were added. The keys are lessonProgress,
     * quizProgress and pointExchanges.
     */
    public static String StatisticPushToJson(Boolean full) throws JSONException {
        JSONArray lessArr = new JSONArray();
        JSONArray checkArr = new JSONArray();

        JSONObject job = new JSONObject();
        for (int i = 0; i < AppManager.getInstance().getProgress().getAllStatistics().size(); i++) {
            Statistic st = AppManager.getInstance().getProgress().getStatistic(i);
            if (!st.isPushed() || full) {
                JSONObject lessonObj = new JSONObject();
                lessonObj.put("lessonID", st.getLessonId());
                lessonObj.put("score", st.getScore());
                lessonObj.put("isStarted", st.getIsStarted());
                lessonObj.put("bestScore", st.getBestScore());
                lessonObj.put("attempt", st.getAttempt());
                lessonObj.put("activeQuizID", st.getCheckpointId());
                lessArr.put(lessonObj);
                AppManager.getInstance().getProgress().getStatistic(i).setPushed(true);
            }
            // Checkpoints are scanned for every statistic, including ones skipped above, so an
            // already pushed lesson can still add new quiz results to quizProgress.
            for (int j = 0; j < AppManager.getInstance().getProgress().getStatistic(i).getAllCheckpoints().size(); j++) {
                Checkpoint checkpoint = AppManager.getInstance().getProgress().getStatistic(i).getCheckpoint(j);
                if (!checkpoint.isPushed() || full) {
                    JSONObject checkpointObj = new JSONObject();
                    checkpointObj.put("quizID", checkpoint.getQuizId());
                    checkpointObj.put("score", checkpoint.getScore());
                    checkpointObj.put("attempt", checkpoint.getAttempt());
                    checkpointObj.put("time", checkpoint.getTime());
                    checkArr.put(checkpointObj);
                    AppManager.getInstance().getProgress().getStatistic(i).getCheckpoint(j).setPushed(true);
                }

            }
        }
        JSONArray exchangeArr = new JSONArray();
        // Point exchanges follow the same pushed rule and go into their own array.
        for (int i = 0; i < AppManager.getInstance().getProgress().getAllExchanges().size(); i++) {
            if (!AppManager.getInstance().getProgress().getExchange(i).isPushed() || full) {
                JSONObject exchangeObj = new JSONObject();
                exchangeObj.put("quizID", AppManager.getInstance().getProgress().getExchange(i).getQuizId());
                exchangeObj.put("action", AppManager.getInstance().getProgress().getExchange(i).getAction());
                exchangeObj.put("points", AppManager.getInstance().getProgress().getExchange(i).getPoint());
                exchangeArr.put(exchangeObj);
                AppManager.getInstance().getProgress().getExchange(i).setPushed(true);
            }
        }
        job.put("lessonProgress", lessArr);
        job.put("quizProgress", checkArr);
        job.put("pointExchanges", exchangeArr);
        return job.toString();
    }

    /**
     * Serialises the whole given Progress as an object with points and progress. The pushed flags
     * are neither read nor changed. Unlike StatisticPushToJson, it also writes isCompleted and
     * nests each lesson's checkpoints under quizzes.
     */
    public static String ProgressJson(Progress progress) throws JSONException {
        JSONObject progressObj = new JSONObject();
        progressObj.put("points", progress.getPoints());
        JSONArray jArr = new JSONArray();
        JSONObject jsonObj;
        List<Statistic> statArr = progress.getAllStatistics();
        for (int i = 0; i < statArr.size(); i++) {
            jsonObj = new JSONObject();
            jsonObj.put("lessonID", statArr.get(i).getLessonId());
            jsonObj.put("score", statArr.get(i).getScore());
            jsonObj.put("bestScore", statArr.get(i).getBestScore());
            jsonObj.put("attempt", statArr.get(i).getAttempt());
            jsonObj.put("isStarted", statArr.get(i).getIsStarted());
            jsonObj.put("isCompleted", statArr.get(i).getIsCompleted());
            jsonObj.put("activeQuizID", statArr.get(i).getCheckpointId());
            JSONArray checkArr = new JSONArray();
            for (int j = 0; j < statArr.get(i).getAllCheckpoints().size(); j++) {
                JSONObject checkJson = new JSONObject();
                checkJson.put("quizID", statArr.get(i).getCheckpoint(j).getQuizId());
                checkJson.put("score", statArr.get(i).getCheckpoint(j).getScore());
                checkJson.put("time", statArr.get(i).getCheckpoint(j).getTime());
                checkJson.put("attempt", statArr.get(i).getCheckpoint(j).getAttempt());
                checkArr.put(checkJson);
            }
            jsonObj.put("quizzes", checkArr);
            jArr.put(jsonObj);
        }
        // The progress array is stored as a JSON string rather than as a nested array, which
        // StatisticParser matches by reading it with getString and parsing it again.
        progressObj.put("progress", jArr.toString());
        return progressObj.toString();
    }

    /**
     * Reads the ProgressJson format back into a new Progress, marking every statistic and
     * checkpoint pushed so StatisticPushToJson(false) will not resend them. Exceptions are
     * swallowed. A failure while reading points or progress returns null. A failure inside the
     * loop returns a Progress with points set but no statistics list assigned, because
     * setStatistics runs only at the end.
     */
    public static Progress StatisticParser(String jsonString) {
        Progress progress = null;
        JSONObject object = null;
        try {
            object = new JSONObject(jsonString);
            int points = object.getInt("points");
            JSONArray statisticArr = new JSONArray(object.getString("progress"));
            progress = new Progress();
            List<Statistic> st = new ArrayList<Statistic>();
            progress.setPoints(points);
            for (int i = 0; i < statisticArr.length(); i++) {
                Statistic statistic = new Statistic();
                JSONObject stat = new JSONObject(statisticArr.getString(i));
                statistic.setAttempt(stat.getInt("attempt"));
                statistic.setBestScore(stat.getDouble("bestScore"));
                statistic.setIsCompleted(stat.getBoolean("isCompleted"));
                statistic.setIsStarted(stat.getBoolean("isStarted"));
                statistic.setLessonId(stat.getInt("lessonID"));
                statistic.setPushed(true);
                statistic.setScore(stat.getDouble("score"));
                statistic.setCheckpointId(stat.getInt("activeQuizID"));
                JSONArray checkArr = new JSONArray(stat.getString("quizzes"));

                for (int j = 0; j < checkArr.length(); j++) {
                    JSONObject checkJs = new JSONObject(checkArr.getString(j));
                    Checkpoint chk = new Checkpoint();
                    chk.setAttempt(checkJs.getInt("attempt"));
                    chk.setQuizId(checkJs.getInt("quizID"));
                    chk.setPushed(true);
                    chk.setScore(checkJs.getDouble("score"));
                    chk.setTime(checkJs.getInt("time"));
                    statistic.addCheckpoint(chk);
                }
                st.add(statistic);
            }
            progress.setStatistics(st);
        } catch (JSONException e) {
        }
        return progress;
    }

    /**
     * Maps the courses array to SimilarCourses in order, keeping storeID and icon as strings and
     * size as an int; an empty array gives an empty list, and a missing key throws.
     */
    public static List<SimilarCourses> getSimilarCourses(final String similarCoursesJson) throws JSONException {
        List<SimilarCourses> similarList = new ArrayList<>();
        JSONObject data = new JSONObject(similarCoursesJson);
        JSONArray dataArr = new JSONArray(data.getString("courses"));
        for (int i = 0; i < dataArr.length(); i++) {
            SimilarCourses similarCourses = new SimilarCourses();
            JSONObject jsonObject = new JSONObject(dataArr.get(i).toString());
            similarCourses.setStoreID(jsonObject.getString("storeID"));
            similarCourses.setSize(jsonObject.getInt("size"));
            similarCourses.setIconUrl(jsonObject.getString("icon"));
            similarList.add(similarCourses);
        }
        return similarList;
    }

    /**
     * Fills a ProfilePage from one flat object. connectedServices becomes a list of each element's
     * text, and achievements become Achievements in server order. Any missing key throws to the
     * caller, so no partial page is returned.
     */
    public static ProfilePage getProfilePage(final String profilePageJson) throws JSONException {
        ProfilePage profilePage = new ProfilePage();
        JSONObject data = new JSONObject(profilePageJson);
        profilePage.setName(data.getString("name"));
        profilePage.setEmail(data.getString("email"));
        profilePage.setPasswordTemporary(data.getBoolean("isPasswordTemporary"));

        JSONArray dataArrConnectedServices = new JSONArray(data.getString("connectedServices"));
        List<String> connectedServices = new ArrayList<>();
        for (int i = 0; i < dataArrConnectedServices.length(); i++) {
            connectedServices.add(dataArrConnectedServices.get(i).toString());
        }
        profilePage.setConnectedServices(connectedServices);

        profilePage.setPoints(data.getInt("points"));
        profilePage.setTotalPoints(data.getInt("totalPoints"));

        JSONArray dataArrAchievements = new JSONArray(data.getString("achievements"));
        List<Achievements> achievementsList = new ArrayList<>();
        for (int i = 0; i < dataArrAchievements.length(); i++) {
            JSONObject achievementsData = new JSONObject(dataArrAchievements.get(i).toString());
            Achievements achievements = new Achievements();
            achievements.setId(achievementsData.getInt("id"));
            achievements.setTitle(achievementsData.getString("title"));
            achievements.setPoints(achievementsData.getInt("points"));
            achievements.setDescription(achievementsData.getString("description"));
            achievements.setUnlocked(achievementsData.getBoolean("isUnlocked"));
            achievements.setIcon(achievementsData.getString("icon"));
            achievements.setColor(achievementsData.getString("color"));
            achievementsList.add(achievements);
        }
        profilePage.setAchievements(achievementsList);

        return profilePage;
    }

    /**
     * Copies lessons, quizzes and exchanges into int arrays of the same lengths, then reads
     * points, the affected flag and the achievements to show. Every array element must read as an
     * int, or getInt throws and the whole call fails.
     */
    public static PopupAchievementObject getPopupAchievements(String popupAchievementsJson) throws JSONException {
        PopupAchievementObject popupAchievementObject = new PopupAchievementObject();
        JSONObject data = new JSONObject(popupAchievementsJson);

        JSONArray lessonsJson = new JSONArray(data.getString("lessons"));
        int[] lessons = new int[lessonsJson.length()];
        for(int i = 0; i < lessonsJson.length(); i++) {
            lessons[i] = lessonsJson.getInt(i);
        }
        popupAchievementObject.setLessons(lessons);

        JSONArray quizzesJson = new JSONArray(data.getString("quizzes"));
        int[] quizzes = new int[quizzesJson.length()];
        for(int i = 0; i < quizzesJson.length(); i++) {
            quizzes[i] = quizzesJson.getInt(i);
        }
        popupAchievementObject.setQuizzes(quizzes);

        JSONArray exchangesJson = new JSONArray(data.getString("exchanges"));
        int[] exchanges = new int[exchangesJson.length()];
        for(int i = 0; i < exchangesJson.length(); i++) {
            exchanges[i] = exchangesJson.getInt(i);
        }
        popupAchievementObject.setExchanges(exchanges);

        popupAchievementObject.setPoints(data.getInt("points"));
        popupAchievementObject.setUserAffected(data.getBoolean("isUserAffected"));

        JSONArray dataArrayAchievements = new JSONArray(data.getString("achievements"));
        List<PopupAchievement> popupAchievementsList = new ArrayList<>();
        for(int i = 0; i < dataArrayAchievements.length(); i++) {
            JSONObject popupAchievementsData = new JSONObject(dataArrayAchievements.getString(i));
            PopupAchievement popupAchievements = new PopupAchievement();
            popupAchievements.setId(popupAchievementsData.getInt("id"));
            popupAchievements.setTitle(popupAchievementsData.getString("title"));
            popupAchievements.setDescription(popupAchievementsData.getString("description"));
            popupAchievements.setBonusPoints(popupAchievementsData.getInt("bonusPoints"));
            popupAchievements.setIcon(popupAchievementsData.getString("icon"));
            popupAchievements.setColor(popupAchievementsData.getString("color"));
            popupAchievementsList.add(popupAchievements);
        }
        popupAchievementObject.setAchievements(popupAchievementsList);

        return popupAchievementObject;
    }

/**
 * Returns the launch popups in server order and never returns null. A response holding an error
 * key gives an empty list at once. A JSONException is printed and keeps the popups added before
 * it, for example the first two of three if the third lacks noParam.
 */
public static ArrayList<LaunchPopup> getPopupList(String result) {
        final ArrayList<LaunchPopup> popupList = new ArrayList<>();
        try {
                final JSONObject jsonObject = new JSONObject(result);
                if(!jsonObject.has("error")) {
                final JSONArray jsonArray = new JSONArray(jsonObject.getString("popups"));
                for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject popupData = new JSONObject(jsonArray.getString(i));
                final LaunchPopup launchPopup = new LaunchPopup();
                        launchPopup.setText(popupData.getString("text"));
                        launchPopup.setYesText(popupData.getString("yesText"));
                        launchPopup.setYesAction(popupData.getInt("yesAction"));
                        launchPopup.setYesParam(popupData.getString("yesParam"));
                        launchPopup.setNoText(popupData.getString("noText"));
                        launchPopup.setNoAction(popupData.getInt("noAction"));
                        launchPopup.setNoParam(popupData.getString("noParam"));
                        popupList.add(launchPopup);
                        }
                        } else {
                        return popupList;
                        }
                        } catch (JSONException e) {
                        e.printStackTrace();
                        }
        return popupList;
        }
}
