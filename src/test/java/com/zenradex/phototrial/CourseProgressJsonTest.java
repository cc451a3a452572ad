/*
 * Checks JsonParser against stubs/server/data.json, which setUp wraps as a GetCourse reply and
 * installs in the AppManager singleton before every test. The course test walks modules, lessons,
 * quizzes and answers in step with the raw JSON, so a field the parser drops or misreads fails at
 * its exact index. The progress tests parse a fixed reply, write it back and follow the pushed
 * flags: StatisticPushToJson(false) returns only unpushed entries and leaves them pushed, while
 * true returns everything. A last test feeds Progress.setStatistics unordered ids and reads back
 * what it keeps.
 */
package com.zenradex.phototrial;

import com.zenradex.phototrial.models.Answer;
import com.zenradex.phototrial.models.Checkpoint;
import com.zenradex.phototrial.models.Course;
import com.zenradex.phototrial.models.Exchanges;
import com.zenradex.phototrial.models.Lesson;
import com.zenradex.phototrial.models.Module;
import com.zenradex.phototrial.models.Progress;
import com.zenradex.phototrial.models.Quiz;
import com.zenradex.phototrial.models.Statistic;
import com.zenradex.phototrial.utils.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The course and progress as the app keeps them (jobs 4, 8 and 12): JsonParser reads GetCourse's
 * and GetProgress's replies into the models and writes progress back, and Progress keeps its
 * statistics in course order.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseProgressJsonTest {
    /** GetProgress's reply as the server stand-in gives it: one entry per lesson, in course order. */
    private static final String PROGRESS = "{\"points\":3,\"progress\":["
            + "{\"lessonID\":1001,\"score\":2,\"bestScore\":2,\"attempt\":1,\"isStarted\":false,\"isCompleted\":true,"
            + "\"activeQuizID\":10001,\"quizzes\":[{\"quizID\":10001,\"score\":2.5,\"time\":12,\"attempt\":1}]},"
            + "{\"lessonID\":1002,\"score\":0,\"bestScore\":-1,\"attempt\":1,\"isStarted\":true,\"isCompleted\":false,"
            + "\"activeQuizID\":10004,\"quizzes\":[]}]}";

    /**
     * A push with nothing to send: three empty arrays in this key order. Pushes are compared as
     * exact strings, so key order matters.
     */
    private static final String EMPTY_PUSH = "{\"lessonProgress\":[],\"quizProgress\":[],\"pointExchanges\":[]}";

    /**
     * The raw course object, kept so the tests can compare the parsed models against it and can
     * edit it to build variant replies.
     */
    private JSONObject data;

    @Before
    public void setUp() throws Exception {
        // The path is relative, so the tests must run from the module directory that holds
        // stubs/server.
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8))
                .getJSONObject("course");
        // GetCourse's reply when the app's version is older: {isUpdated, course}.
        String reply = new JSONObject().put("isUpdated", true).put("course", data).toString();
        // AppManager holds one course for the whole process; parsing it afresh here gives every
        // test the same starting course, and the ordering test relies on it for lesson order.
        AppManager.getInstance().setCourse(JsonParser.CourseParser(reply));
    }

    @Test
    public void courseParserReadsEveryModuleLessonQuizAndAnswer() throws Exception {
        Course course = AppManager.getInstance().getCourse();
        assertEquals(data.getString("name"), course.getName());
        assertEquals(data.getInt("id"), course.getId());
        assertEquals(data.getInt("version"), course.getVersion());
        JSONArray modules = data.getJSONArray("modules");
        assertEquals(modules.length(), course.getAllModules().size());
        // Index m into the JSON must match getModule(m), so the parser must keep the reply's order
        // at every level.
        for (int m = 0; m < modules.length(); m++) {
            JSONObject mj = modules.getJSONObject(m);
            Module module = course.getModule(m);
            assertEquals(mj.getInt("id"), module.getId());
            assertEquals(mj.getString("name"), module.getName());
            assertEquals(mj.getInt("hintPrice"), module.getHintPrice());
            assertEquals(mj.getInt("skipPrice"), module.getSkipPrice());
            assertEquals(mj.getInt("alignment"), module.getAlignment());
            JSONArray lessons = mj.getJSONArray("lessons");
            assertEquals(lessons.length(), module.getAllLessons().size());
            for (int l = 0; l < lessons.length(); l++) {
                JSONObject lj = lessons.getJSONObject(l);
                Lesson lesson = module.getLesson(l);
                assertEquals(lj.getInt("id"), lesson.getId());
                assertEquals(lj.getString("name"), lesson.getName());
                assertEquals(lj.getString("type"), lesson.getType());
                // The server's isRestricted flag is what the model exposes as getLocked.
                assertEquals(lj.getBoolean("isRestricted"), lesson.getLocked());
                assertEquals(lj.getString("videoID"), lesson.getVideo());
                JSONArray quizzes = lj.getJSONArray("quizzes");
                assertEquals(quizzes.length(), lesson.getAllQuizzes().size());
                for (int q = 0; q < quizzes.length(); q++) {
                    JSONObject qj = quizzes.getJSONObject(q);
                    Quiz quiz = lesson.getQuiz(q);
                    assertEquals(qj.getInt("id"), quiz.getId());
                    assertEquals(qj.getString("type"), quiz.getType());
                    assertEquals(qj.getString("linkedVideoID"), quiz.getLinkedVideoId());
                    assertEquals(qj.getString("hint"), quiz.getHint());
                    assertEquals(qj.getString("question"), quiz.getDate().getQuestion());
                    assertEquals(qj.getString("videoStart"), quiz.getVideo().getStart());
                    assertEquals(qj.getString("videoEnd"), quiz.getVideo().getEnd());
                    // No time (null) or 0 gives 20 seconds.
                    assertEquals(qj.optInt("time") == 0 ? 20 : qj.getInt("time"), quiz.getDate().getTime());
                    JSONArray answers = qj.getJSONArray("answers");
                    assertEquals(answers.length(), quiz.getDate().getAllAnswers().size());
                    for (int a = 0; a < answers.length(); a++) {
                        JSONObject aj = answers.getJSONObject(a);
                        Answer answer = quiz.getDate().getAnswer(a);
                        assertEquals(aj.getString("text"), answer.getText());
                        assertEquals(aj.getBoolean("isCorrect"), answer.getCorrect());
                        // optString with a null default makes a missing prefix or postfix key
                        // expect null rather than an empty string.
                        assertEquals(aj.getJSONObject("properties").optString("prefix", null), answer.getPrefix());
                        assertEquals(aj.getJSONObject("properties").optString("postfix", null), answer.getPostfix());
                    }
                }
            }
        }
        // A quiz without clip times keeps them as the text "null"; f/ prefixes the typed answer.
        Quiz typeIn = course.getModule(0).getLesson(2).getQuiz(0);
        assertEquals("null", typeIn.getVideo().getStart());
        assertEquals("f/", typeIn.getDate().getAnswer(0).getPrefix());
    }

    @Test
    public void anAnswerKeepsThePropertiesItHas() throws Exception {
        // The server may send an answer's properties as null, or with a postfix and no prefix.
        JSONArray answers = data.getJSONArray("modules").getJSONObject(0).getJSONArray("lessons").getJSONObject(0)
                .getJSONArray("quizzes").getJSONObject(0).getJSONArray("answers");
        // Answer 0 gets a JSON null for properties, and answer 1 gets its properties as a JSON
        // string rather than an object, so the parser has to accept both forms.
        answers.getJSONObject(0).put("properties", JSONObject.NULL);
        answers.getJSONObject(1).put("properties", new JSONObject().put("postfix", " s").toString());
        String reply = new JSONObject().put("isUpdated", true).put("course", data).toString();
        Quiz quiz = JsonParser.CourseParser(reply).getModule(0).getLesson(0).getQuiz(0);
        Answer answer = quiz.getDate().getAnswer(0);
        assertEquals(answers.getJSONObject(0).getString("text"), answer.getText());
        // Null properties are kept as the text "{}" and give no prefix; answer 1, parsed from the
        // string form, has a postfix " s" and no prefix.
        assertEquals("{}", answer.getProperties());
        assertEquals(null, answer.getPrefix());
        assertEquals(null, quiz.getDate().getAnswer(1).getPrefix());
        assertEquals(" s", quiz.getDate().getAnswer(1).getPostfix());
    }

    @Test
    public void progressRoundTripsAndPushesOnlyWhatChanged() throws Exception {
        // The parsed progress goes into AppManager because StatisticPushToJson takes no progress
        // argument and reads the one held there.
        Progress progress = JsonParser.StatisticParser(PROGRESS);
        AppManager.getInstance().setProgress(progress);
        assertEquals(3, progress.getPoints());
        Statistic done = progress.getAllStatistics().get(0);
        assertEquals(1001, done.getLessonId());
        // bestScore 2 is read as a double, and getCheckpointId carries activeQuizID 10001.
        assertEquals(2.0, done.getBestScore(), 0);
        assertEquals(true, done.getIsCompleted());
        assertEquals(10001, done.getCheckpointId());
        assertEquals(2.5, done.getCheckpoint(0).getScore(), 0);
        assertEquals(12, done.getCheckpoint(0).getTime());

        // What the app stores offline reads back the same.
        String stored = JsonParser.ProgressJson(progress);
        // Comparing two serialised forms rather than the input keeps the check independent of
        // PROGRESS's key order and spacing.
        assertEquals(stored, JsonParser.ProgressJson(JsonParser.StatisticParser(stored)));

        // Read progress counts as pushed: nothing to send.
        assertEquals(EMPTY_PUSH, JsonParser.StatisticPushToJson(false));

        // A quiz answered in lesson 1002 and a hint bought, as the question page records them.
        Statistic started = progress.getAllStatistics().get(1);
        // A checkpoint with pushed false is what puts quiz 10003 into quizProgress; the 10001
        // checkpoint read from the reply counts as pushed and stays out.
        Checkpoint checkpoint = new Checkpoint();
        checkpoint.setQuizId(10003);
        checkpoint.setAttempt(1);
        checkpoint.setScore(2.5);
        checkpoint.setTime(9);
        checkpoint.setPushed(false);
        started.addCheckpoint(checkpoint);
        // Moving activeQuizID to 10004 and clearing pushed puts lesson 1002 into lessonProgress,
        // while lesson 1001 stays pushed and is absent.
        started.setCheckpointId(10004);
        started.setPushed(false);
        Exchanges hint = new Exchanges();
        // A hint is action 1 costing 1 point, recorded against quiz 10004; it is serialised as
        // quizID, action, points.
        hint.setAction(1);
        hint.setPoint(1);
        hint.setQuizId(10004);
        hint.setPushed(false);
        progress.addExchange(hint);

        JSONObject push = new JSONObject(JsonParser.StatisticPushToJson(false));
        // A lesson entry carries no isCompleted and no quizzes, and its keys come in this fixed
        // order.
        assertEquals("[{\"lessonID\":1002,\"score\":0,\"isStarted\":true,\"bestScore\":-1,\"attempt\":1,\"activeQuizID\":10004}]",
                push.getJSONArray("lessonProgress").toString());
        assertEquals("[{\"quizID\":10003,\"score\":2.5,\"attempt\":1,\"time\":9}]", push.getJSONArray("quizProgress").toString());
        assertEquals("[{\"quizID\":10004,\"action\":1,\"points\":1}]", push.getJSONArray("pointExchanges").toString());
        // Sent once; a full push sends everything again.
        assertEquals(EMPTY_PUSH, JsonParser.StatisticPushToJson(false));
        // A full push counts both lessons, two checkpoints (10001 from the reply plus the new
        // 10003) and the single exchange, pushed or not.
        push = new JSONObject(JsonParser.StatisticPushToJson(true));
        assertEquals(2, push.getJSONArray("lessonProgress").length());
        assertEquals(2, push.getJSONArray("quizProgress").length());
        assertEquals(1, push.getJSONArray("pointExchanges").length());
    }

    @Test
    public void progressKeepsStatisticsInCourseOrder() {
        Progress progress = new Progress();
        // Id 4242 matches no lesson of the course set up before the test and is dropped; the rest
        // are sorted by course position, so 2002, 1001, 1003 become 1001, 1003, 2002.
        progress.setStatistics(statistics(2002, 1001, 4242, 1003));
        // Unknown lessons drop out.
        assertEquals(Arrays.asList(1001, 1003, 2002), lessonIds(progress));
        // A second call replaces the list rather than merging it, so only 1002 and 2001 remain,
        // again in course order.
        progress.setStatistics(statistics(2001, 1002));
        assertEquals(Arrays.asList(1002, 2001), lessonIds(progress));
    }

    /**
     * Builds bare statistics carrying only a lesson id, enough for the ordering check.
     */
    private static List<Statistic> statistics(int... lessonIds) {
        List<Statistic> list = new ArrayList<>();
        for (int id : lessonIds) {
            Statistic statistic = new Statistic();
            statistic.setLessonId(id);
            list.add(statistic);
        }
        return list;
    }

    /**
     * Reads back the lesson ids in the order Progress keeps them.
     */
    private static List<Integer> lessonIds(Progress progress) {
        List<Integer> ids = new ArrayList<>();
        for (Statistic statistic : progress.getAllStatistics()) {
            ids.add(statistic.getLessonId());
        }
        return ids;
    }
}
