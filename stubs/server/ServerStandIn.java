// Stand-in for the app's server, for running and testing the app on this machine: a small HTTP
// server (the JDK's com.sun.net.httpserver and org.json only) that answers the app's signed
// POST <base>/v2/<Command> requests from the course in stubs/server/data.json and from accounts,
// devices, sessions and progress it keeps in memory, serves placeholder PNGs under /images/,
// answers the activation link of a sign-up mail (/activate?email=...), and plays Twitter's
// OAuth 1.0a sign-in steps under /oauth/ for twitter4j. Not the real server.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start it with {@link #main} (port from the first argument, else 8089) or, from a test JVM, with
 * {@link #start}. Every file is read relative to the working directory, the project root.
 * Errors come back as HTTP 200 with {"error": {"code", "data", "message"}}: code 1 bad signature,
 * 2 unknown or ended session, 3 not signed in, 4 refused (data holds the reasons as bits), 5 bad
 * request.
 */
public class ServerStandIn {

    private static final String DATA_FILE = "stubs/server/data.json";
    private static final String STRINGS_FILE = "src/main/res/values/strings.xml";
    /** The launch popups in data.json are served only while this system property is "true". */
    public static final String LAUNCH_POPUPS = "phototrial.server.launchPopups";
    private static final String ALLOWED_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.~";
    /** The address pattern the app's own screens use. */
    private static final Pattern EMAIL = Pattern.compile("[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@"
            + "(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?");

    /** Register, ForgotPassword, ChangeEmail and UpdateProfile reasons (error.data bits). */
    private static final int EMAIL_TAKEN_OR_UNKNOWN = 4;
    private static final int BAD_EMAIL = 8;
    private static final int NO_EMAIL = 16;
    /** Authenticate reasons (error.data bits). */
    private static final int WRONG_CREDENTIALS = 1;
    private static final int NOT_ACTIVATED = 2;

    private static boolean started;

    private final SecureRandom random = new SecureRandom();
    private final String secret;
    private final JSONObject data;
    private final JSONObject course;
    private final List<JSONObject> lessonsInOrder = new ArrayList<>();
    private final Set<Integer> lessonIds = new TreeSet<>();
    private final Map<Integer, JSONObject> moduleOfQuiz = new HashMap<>();

    private final Map<Integer, Account> accounts = new TreeMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** Progress by owner: "account:<id>" or, for a guest, "session:<id>". */
    private final Map<String, Progress> progress = new HashMap<>();
    /** Social accounts: "<service>:<token>" to account id. */
    private final Map<String, Integer> socialAccounts = new HashMap<>();
    /** Twitter request tokens: token to {secret, callback, verifier}. */
    private final Map<String, String[]> requestTokens = new HashMap<>();
    /** Twitter access tokens issued: token to {secret, user id, screen name}. */
    private final Map<String, String[]> accessTokens = new HashMap<>();
    private int nextAccountId;

    private static class Account {
        int id;
        String email;
        String name;
        /** The form the app sends: oAuth.sha1(plain, "password") less its last 2 characters. */
        String password;
        boolean activated;
        boolean passwordTemporary;
    }

    private static class Device {
        JSONObject info;
        /** The device's current session: what AuthenticateDevice and RegisterDevice hand back. */
        String sessionId;
    }

    private static class Session {
        String id;
        String deviceId;
        Integer accountId;
        String pushRegistrationId;
    }

    private static class Progress {
        /** Lesson id to the last lessonProgress entry pushed, with bestScore kept at its highest. */
        Map<Integer, JSONObject> lessons = new HashMap<>();
        /** Quiz id to the last quizProgress entry pushed. */
        Map<Integer, JSONObject> quizzes = new HashMap<>();
        Set<Integer> achievements = new TreeSet<>();
        int spent;
        /** Points a seeded account starts with. */
        int extraPoints;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Server stand-in on http://localhost:" + port + "/v2/");
    }

    /**
     * Starts the server once. A port that is already bound, by an earlier start in this JVM
     * (possibly another class loader's copy of this class) or by a server started with main, is
     * taken as serving already.
     */
    public static synchronized void start(int port) throws IOException {
        if (started) {
            return;
        }
        ServerStandIn standIn = new ServerStandIn();
        HttpServer httpServer;
        try {
            httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException e) {
            started = true;
            return;
        }
        httpServer.createContext("/v2/", standIn::handleCommand);
        httpServer.createContext("/images/", standIn::handleImage);
        httpServer.createContext("/oauth/", standIn::handleOAuth);
        httpServer.createContext("/activate", standIn::handleActivate);
        httpServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "server-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        httpServer.start();
        started = true;
    }

    private ServerStandIn() throws IOException {
        String strings = new String(Files.readAllBytes(Paths.get(STRINGS_FILE)), StandardCharsets.UTF_8);
        Matcher matcher = Pattern.compile("<string\\s+name=\"secret\"\\s*>(.*?)</string>", Pattern.DOTALL).matcher(strings);
        if (!matcher.find()) {
            throw new IllegalStateException("No <string name=\"secret\"> in " + STRINGS_FILE);
        }
        secret = matcher.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
            course = data.getJSONObject("course");
            JSONArray modules = course.getJSONArray("modules");
            for (int i = 0; i < modules.length(); i++) {
                JSONArray lessons = modules.getJSONObject(i).getJSONArray("lessons");
                for (int j = 0; j < lessons.length(); j++) {
                    JSONObject lesson = lessons.getJSONObject(j);
                    lessonsInOrder.add(lesson);
                    lessonIds.add(lesson.getInt("id"));
                    JSONArray quizzes = lesson.getJSONArray("quizzes");
                    for (int k = 0; k < quizzes.length(); k++) {
                        moduleOfQuiz.put(quizzes.getJSONObject(k).getInt("id"), modules.getJSONObject(i));
                    }
                }
            }
            JSONArray seeded = data.getJSONArray("accounts");
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject seed = seeded.getJSONObject(i);
                Account account = new Account();
                account.id = seed.getInt("id");
                account.email = seed.getString("email");
                account.name = seed.getString("name");
                account.password = passwordForm(seed.getString("password"));
                account.activated = seed.getBoolean("activated");
                accounts.put(account.id, account);
                progressOf(account.id, null).extraPoints = seed.getInt("points");
                nextAccountId = Math.max(nextAccountId, account.id + 1);
            }
        } catch (JSONException e) {
            throw new IOException("Cannot read " + DATA_FILE, e);
        }
    }

    // ---------------------------------------------------------------- commands (/v2/<Command>)

    private void handleCommand(HttpExchange exchange) throws IOException {
        String command = exchange.getRequestURI().getPath().substring("/v2/".length());
        // The app's StringEntity sends ISO-8859-1.
        String body = new String(readAll(exchange), StandardCharsets.ISO_8859_1);
        JSONObject reply;
        synchronized (this) {
            try {
                reply = answer(command, new JSONObject(body));
            } catch (JSONException | RuntimeException e) {
                reply = error(5, 0, "Bad request: " + e.getMessage());
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answer(String command, JSONObject request) throws JSONException {
        String sessionId = request.optString("sessionID", "-1");
        if (!signatureMatches(request, sessionId)) {
            return error(1, 0, "Invalid signature");
        }
        JSONObject json = request.has("json") ? new JSONObject(request.getString("json")) : new JSONObject();
        Session session = sessions.get(sessionId);
        switch (command) {
            case "AuthenticateDevice":
                return deviceSession(json, false);
            case "RegisterDevice":
                return deviceSession(json, true);
            case "SessionExists":
                return new JSONObject().put("success", session != null);
            case "Logout":
                return logout(session);
            case "Authenticate":
                return authenticate(json);
            case "Register":
                return register(json);
            case "ForgotPassword":
                return forgotPassword(json);
            case "ChangeEmail":
                return changeEmail(json, session);
            case "GetCourse":
                return getCourse(json);
            case "GetLeaderboard":
                return getLeaderboard();
            case "GetSimilarCourses":
                return new JSONObject().put("courses", data.getJSONArray("similarCourses"));
            case "GetLaunchActions":
                return new JSONObject().put("popups",
                        Boolean.getBoolean(LAUNCH_POPUPS) ? data.getJSONArray("launchPopups") : new JSONArray());
        }
        if (session == null) {
            return error(2, 0, "Session not found");
        }
        switch (command) {
            case "GetProgress":
                return getProgress(progressOf(session.accountId, session.id));
            case "PushProgress":
                return pushProgress(json, session);
            case "ResetProgress":
                progress.put(ownerKey(session.accountId, session.id), new Progress());
                return new JSONObject().put("success", true);
            case "RegisterPushNotifications":
                session.pushRegistrationId = json.getString("registrationID");
                return new JSONObject().put("success", true);
            case "SocialAuthenticationWithAccessToken":
                return socialAuthentication(json, session);
        }
        Account account = session.accountId == null ? null : accounts.get(session.accountId);
        if (account == null) {
            return error(3, 0, "Not signed in");
        }
        switch (command) {
            case "GetProfile":
                return getProfile(account);
            case "UpdateProfile":
                return updateProfile(json, account);
            case "DisconnectService":
                return disconnectService(json, account);
        }
        return error(5, 0, "Unknown command " + command);
    }

    /**
     * AuthenticateDevice fails for an unknown device; RegisterDevice records it. Both hand back
     * the device's current session (a signed-in one stays current until Logout), else a new guest
     * session.
     */
    private JSONObject deviceSession(JSONObject json, boolean register) throws JSONException {
        String uniqueId = json.optString("uniqueID");
        Device device = devices.get(uniqueId);
        if (device == null) {
            if (!register) {
                return error(4, 1, "Unknown device");
            }
            device = new Device();
            devices.put(uniqueId, device);
        }
        if (register) {
            device.info = json;
        }
        Session current = device.sessionId == null ? null : sessions.get(device.sessionId);
        if (current == null) {
            current = newSession(uniqueId, null);
        }
        return new JSONObject().put("sessionID", current.id);
    }

    /** Ends the session and, for an account, its other sessions on the same device. */
    private JSONObject logout(Session session) throws JSONException {
        if (session != null) {
            sessions.values().removeIf(other -> other == session || (session.accountId != null
                    && session.accountId.equals(other.accountId) && Objects.equals(session.deviceId, other.deviceId)));
            Device device = session.deviceId == null ? null : devices.get(session.deviceId);
            if (device != null && !sessions.containsKey(device.sessionId)) {
                device.sessionId = null;
            }
        }
        return new JSONObject().put("success", true);
    }

    private JSONObject authenticate(JSONObject json) throws JSONException {
        Account account = accountByEmail(json.optString("email"));
        if (account == null || !account.password.equals(json.optString("password"))) {
            return error(4, WRONG_CREDENTIALS, "Wrong email or password");
        }
        if (!account.activated) {
            return error(4, NOT_ACTIVATED, "Account not activated");
        }
        return signedIn(newSession(deviceOf(json), account.id), account);
    }

    private JSONObject register(JSONObject json) throws JSONException {
        String email = json.optString("email").trim();
        String name = json.optString("name").trim();
        int reasons = registrationProblems(email);
        if (reasons != 0) {
            return error(4, reasons, "Registration refused");
        }
        Account account = newAccount(email, name, json.getString("password"));
        account.activated = true;
        return new JSONObject().put("sessionID", newSession(deviceOf(json), account.id).id);
    }

    /** Bit 16: no email given; bit 8: not an email address; bit 4: the address is already registered. */
    private int registrationProblems(String email) {
        if (email.isEmpty()) {
            return NO_EMAIL;
        }
        if (!EMAIL.matcher(email).matches()) {
            return BAD_EMAIL;
        }
        return accountByEmail(email) != null ? EMAIL_TAKEN_OR_UNKNOWN : 0;
    }

    /** Bit 16: no email given; bit 8: not an email address; bit 4: no account has it. No mail goes out from here. */
    private JSONObject forgotPassword(JSONObject json) throws JSONException {
        String email = json.optString("email").trim();
        if (email.isEmpty()) {
            return error(4, NO_EMAIL, "No email given");
        }
        if (!EMAIL.matcher(email).matches()) {
            return error(4, BAD_EMAIL, "Not an email address");
        }
        if (accountByEmail(email) == null) {
            return error(4, EMAIL_TAKEN_OR_UNKNOWN, "No account with this email");
        }
        return new JSONObject().put("success", true);
    }

    /**
     * The account (old email and password form) takes the new address and stays as activated as
     * it was. The reply is shaped like Authenticate's, with a new session on the caller's device.
     */
    private JSONObject changeEmail(JSONObject json, Session session) throws JSONException {
        Account account = accountByEmail(json.optString("email"));
        if (account == null || !account.password.equals(json.optString("password"))) {
            return error(4, WRONG_CREDENTIALS, "Wrong email or password");
        }
        String newEmail = json.optString("newEmail").trim();
        int reasons = registrationProblems(newEmail);
        if (reasons != 0) {
            return error(4, reasons, "Email refused");
        }
        account.email = newEmail;
        return signedIn(newSession(session == null ? null : session.deviceId, account.id), account);
    }

    /**
     * The first time a service and token are seen they make a new account ("Register"), or join
     * the signed-in session's account ("Connected"); later they sign in to it ("Authenticated").
     * A Twitter token must be one issued at /oauth/access_token, with its secret.
     */
    private JSONObject socialAuthentication(JSONObject json, Session session) throws JSONException {
        String service = json.optString("service").toLowerCase();
        String token = json.optString("accessToken");
        String[] twitter = accessTokens.get(token);
        if (!service.equals("facebook") && !service.equals("google") && !service.equals("twitter")) {
            return error(4, 1, "Unknown service " + service);
        }
        if (service.equals("twitter") && (twitter == null || !twitter[0].equals(json.optString("tokenSecret")))) {
            return error(4, 1, "Unknown Twitter access token");
        }
        String key = service + ":" + token;
        Integer accountId = socialAccounts.get(key);
        Account account;
        String status;
        if (accountId != null) {
            account = accounts.get(accountId);
            status = "Authenticated";
        } else if (session.accountId != null) {
            account = accounts.get(session.accountId);
            status = "Connected";
        } else {
            account = newAccount("", service.equals("twitter") ? twitter[2] : capitalize(service) + " user",
                    randomText(27));
            account.email = service + account.id + "@" + service + ".temp";
            account.activated = true;
            account.passwordTemporary = true;
            status = "Register";
        }
        socialAccounts.put(key, account.id);
        JSONObject reply = signedIn(newSession(session.deviceId, account.id), account);
        reply.getJSONObject("user").put("hash", account.password);
        return reply.put("status", status);
    }

    private JSONObject disconnectService(JSONObject json, Account account) throws JSONException {
        String prefix = json.optString("service").toLowerCase() + ":";
        boolean removed = false;
        for (Iterator<Map.Entry<String, Integer>> it = socialAccounts.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Integer> entry = it.next();
            if (entry.getKey().startsWith(prefix) && entry.getValue() == account.id) {
                it.remove();
                removed = true;
            }
        }
        return new JSONObject().put("success", removed);
    }

    private JSONObject updateProfile(JSONObject json, Account account) throws JSONException {
        String email = json.optString("email", account.email).trim();
        Account holder = accountByEmail(email);
        if (holder != null && holder != account) {
            return error(4, EMAIL_TAKEN_OR_UNKNOWN, "Email already registered");
        }
        account.email = email;
        account.name = json.optString("name", account.name);
        if (json.has("newPassword")) {
            account.password = json.getString("newPassword");
            account.passwordTemporary = false;
        }
        return new JSONObject().put("success", true);
    }

    private JSONObject getProfile(Account account) throws JSONException {
        Progress owner = progressOf(account.id, null);
        Set<String> services = new TreeSet<>();
        for (Map.Entry<String, Integer> entry : socialAccounts.entrySet()) {
            if (entry.getValue() == account.id) {
                services.add(capitalize(entry.getKey().substring(0, entry.getKey().indexOf(':'))));
            }
        }
        JSONArray achievements = new JSONArray();
        JSONArray all = data.getJSONArray("achievements");
        for (int i = 0; i < all.length(); i++) {
            JSONObject achievement = all.getJSONObject(i);
            achievements.put(new JSONObject()
                    .put("id", achievement.getInt("id"))
                    .put("title", achievement.getString("title"))
                    .put("points", achievement.getInt("bonusPoints"))
                    .put("description", achievement.getString("description"))
                    .put("isUnlocked", owner.achievements.contains(achievement.getInt("id")))
                    .put("icon", achievement.getString("icon"))
                    .put("color", achievement.getString("color")));
        }
        return new JSONObject()
                .put("name", account.name)
                .put("email", account.email)
                .put("isPasswordTemporary", account.passwordTemporary)
                .put("connectedServices", new JSONArray(services))
                .put("points", points(owner))
                .put("totalPoints", points(owner) + owner.spent)
                .put("achievements", achievements);
    }

    /** The course comes along when the app's version is older than the data's (0 included). */
    private JSONObject getCourse(JSONObject json) throws JSONException {
        boolean isUpdated = json.optInt("version", 0) < course.getInt("version");
        JSONObject reply = new JSONObject().put("isUpdated", isUpdated);
        if (isUpdated) {
            reply.put("course", course);
        }
        return reply;
    }

    /** One entry per lesson in course order; a lesson counts as completed once its best score is 1 or more. */
    private JSONObject getProgress(Progress owner) throws JSONException {
        JSONArray entries = new JSONArray();
        for (JSONObject lesson : lessonsInOrder) {
            JSONObject stored = owner.lessons.get(lesson.getInt("id"));
            JSONArray lessonQuizzes = lesson.getJSONArray("quizzes");
            JSONArray quizzes = new JSONArray();
            for (int i = 0; i < lessonQuizzes.length(); i++) {
                JSONObject quiz = owner.quizzes.get(lessonQuizzes.getJSONObject(i).getInt("id"));
                if (quiz != null) {
                    quizzes.put(new JSONObject()
                            .put("quizID", quiz.getInt("quizID"))
                            .put("score", quiz.optDouble("score", 0))
                            .put("time", quiz.optInt("time", 0))
                            .put("attempt", quiz.optInt("attempt", 1)));
                }
            }
            int firstQuizId = lessonQuizzes.getJSONObject(0).getInt("id");
            entries.put(new JSONObject()
                    .put("lessonID", lesson.getInt("id"))
                    .put("score", stored == null ? 0 : stored.optDouble("score", 0))
                    .put("bestScore", stored == null ? -1 : stored.getDouble("bestScore"))
                    .put("attempt", stored == null ? 1 : stored.optInt("attempt", 1))
                    .put("isStarted", stored != null && stored.optBoolean("isStarted"))
                    .put("isCompleted", isCompleted(stored))
                    .put("activeQuizID", stored == null ? firstQuizId : stored.optInt("activeQuizID", firstQuizId))
                    .put("quizzes", quizzes));
        }
        return new JSONObject().put("points", points(owner)).put("progress", entries);
    }

    /**
     * Stores lesson and quiz entries for known ids, takes each exchange's price (hint or skip)
     * from the quiz's module, and unlocks the achievements whose rules now hold. A completed
     * lesson earns its best score in points, so points are the sum of best lesson scores, plus
     * achievement bonuses and a seeded account's start, less what exchanges spent.
     */
    private JSONObject pushProgress(JSONObject json, Session session) throws JSONException {
        Progress owner = progressOf(session.accountId, session.id);
        JSONArray storedLessons = new JSONArray();
        JSONArray lessonProgress = json.optJSONArray("lessonProgress");
        for (int i = 0; lessonProgress != null && i < lessonProgress.length(); i++) {
            JSONObject entry = new JSONObject(lessonProgress.getJSONObject(i).toString());
            int lessonId = entry.getInt("lessonID");
            if (!lessonIds.contains(lessonId)) {
                continue;
            }
            JSONObject stored = owner.lessons.get(lessonId);
            entry.put("bestScore", Math.max(entry.optDouble("bestScore", -1),
                    stored == null ? -1 : stored.getDouble("bestScore")));
            owner.lessons.put(lessonId, entry);
            storedLessons.put(lessonId);
        }
        JSONArray quizIds = new JSONArray();
        JSONArray quizProgress = json.optJSONArray("quizProgress");
        for (int i = 0; quizProgress != null && i < quizProgress.length(); i++) {
            JSONObject entry = quizProgress.getJSONObject(i);
            if (moduleOfQuiz.containsKey(entry.getInt("quizID"))) {
                owner.quizzes.put(entry.getInt("quizID"), entry);
                quizIds.put(entry.getInt("quizID"));
            }
        }
        JSONArray exchangeIds = new JSONArray();
        JSONArray exchanges = json.optJSONArray("pointExchanges");
        for (int i = 0; exchanges != null && i < exchanges.length(); i++) {
            JSONObject exchange = exchanges.getJSONObject(i);
            JSONObject module = moduleOfQuiz.get(exchange.getInt("quizID"));
            if (module != null) {
                owner.spent += module.getInt(exchange.getInt("action") == 2 ? "skipPrice" : "hintPrice");
                exchangeIds.put(exchange.getInt("quizID"));
            }
        }
        JSONArray unlocked = unlockAchievements(owner);
        return new JSONObject()
                .put("isUserAffected", session.accountId != null)
                .put("lessons", storedLessons)
                .put("quizzes", quizIds)
                .put("exchanges", exchangeIds)
                .put("points", points(owner))
                .put("achievements", unlocked);
    }

    /** A rule holds when every threshold it names (lessonsCompleted, modulesCompleted, points) is met. */
    private JSONArray unlockAchievements(Progress owner) throws JSONException {
        int lessonsCompleted = 0;
        for (JSONObject stored : owner.lessons.values()) {
            if (isCompleted(stored)) {
                lessonsCompleted++;
            }
        }
        int modulesCompleted = 0;
        JSONArray modules = course.getJSONArray("modules");
        for (int i = 0; i < modules.length(); i++) {
            JSONArray lessons = modules.getJSONObject(i).getJSONArray("lessons");
            boolean completed = true;
            for (int j = 0; j < lessons.length(); j++) {
                completed &= isCompleted(owner.lessons.get(lessons.getJSONObject(j).getInt("id")));
            }
            if (completed) {
                modulesCompleted++;
            }
        }
        JSONArray unlocked = new JSONArray();
        JSONArray all = data.getJSONArray("achievements");
        for (int i = 0; i < all.length(); i++) {
            JSONObject achievement = all.getJSONObject(i);
            JSONObject rule = achievement.getJSONObject("rule");
            if (owner.achievements.contains(achievement.getInt("id"))
                    || lessonsCompleted < rule.optInt("lessonsCompleted", 0)
                    || modulesCompleted < rule.optInt("modulesCompleted", 0)
                    || lessonPoints(owner) < rule.optInt("points", 0)) {
                continue;
            }
            owner.achievements.add(achievement.getInt("id"));
            unlocked.put(new JSONObject()
                    .put("id", achievement.getInt("id"))
                    .put("title", achievement.getString("title"))
                    .put("description", achievement.getString("description"))
                    .put("bonusPoints", achievement.getInt("bonusPoints"))
                    .put("icon", achievement.getString("icon"))
                    .put("color", achievement.getString("color")));
        }
        return unlocked;
    }

    /** Accounts ranked by points; the app asks for full=true and full=false, one course gives one ranking. */
    private JSONObject getLeaderboard() throws JSONException {
        List<Account> ranked = new ArrayList<>(accounts.values());
        ranked.sort((a, b) -> points(progressOf(b.id, null)) - points(progressOf(a.id, null)));
        JSONArray leaderboard = new JSONArray();
        for (int i = 0; i < ranked.size(); i++) {
            leaderboard.put(new JSONObject()
                    .put("userID", ranked.get(i).id)
                    .put("name", ranked.get(i).name)
                    .put("rank", i + 1)
                    .put("score", points(progressOf(ranked.get(i).id, null))));
        }
        return new JSONObject().put("leaderboard", leaderboard);
    }

    private static boolean isCompleted(JSONObject storedLesson) {
        return storedLesson != null && storedLesson.optDouble("bestScore", -1) >= 1;
    }

    private static int lessonPoints(Progress owner) {
        int points = 0;
        for (JSONObject stored : owner.lessons.values()) {
            points += Math.max(0, (int) Math.round(stored.optDouble("bestScore", -1)));
        }
        return points;
    }

    private int points(Progress owner) {
        int bonus = 0;
        JSONArray all = data.optJSONArray("achievements");
        for (int i = 0; i < all.length(); i++) {
            if (owner.achievements.contains(all.optJSONObject(i).optInt("id"))) {
                bonus += all.optJSONObject(i).optInt("bonusPoints");
            }
        }
        return lessonPoints(owner) + bonus + owner.extraPoints - owner.spent;
    }

    private static String ownerKey(Integer accountId, String sessionId) {
        return accountId != null ? "account:" + accountId : "session:" + sessionId;
    }

    private Progress progressOf(Integer accountId, String sessionId) {
        return progress.computeIfAbsent(ownerKey(accountId, sessionId), key -> new Progress());
    }

    private Account accountByEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email.equalsIgnoreCase(email.trim())) {
                return account;
            }
        }
        return null;
    }

    private Account newAccount(String email, String name, String password) {
        Account account = new Account();
        account.id = nextAccountId++;
        account.email = email;
        account.name = name;
        account.password = password;
        accounts.put(account.id, account);
        return account;
    }

    /** Records the request's device (Authenticate and Register carry one) and returns its id. */
    private String deviceOf(JSONObject json) {
        JSONObject info = json.optJSONObject("device");
        if (info == null) {
            return null;
        }
        String uniqueId = info.optString("uniqueID");
        devices.computeIfAbsent(uniqueId, id -> new Device()).info = info;
        return uniqueId;
    }

    /** A new session, made the current one of its device. */
    private Session newSession(String deviceId, Integer accountId) {
        Session session = new Session();
        session.id = randomText(32);
        session.deviceId = deviceId;
        session.accountId = accountId;
        sessions.put(session.id, session);
        Device device = deviceId == null ? null : devices.get(deviceId);
        if (device != null) {
            device.sessionId = session.id;
        }
        return session;
    }

    private static JSONObject signedIn(Session session, Account account) throws JSONException {
        return new JSONObject()
                .put("sessionID", session.id)
                .put("user", new JSONObject()
                        .put("id", account.id)
                        .put("email", account.email)
                        .put("name", account.name));
    }

    private static JSONObject error(int code, int reasons, String message) {
        try {
            return new JSONObject().put("error", new JSONObject()
                    .put("code", code)
                    .put("data", reasons)
                    .put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- signatures (oAuth.prepareRequest)

    /**
     * HMAC-SHA1 over "POST&" + enc(normurl) + "&" + enc(sorted oauth_* pairs, values as sent), keyed
     * with enc(secret + session id without quotes) + "&", in Base64 with a trailing newline.
     */
    private boolean signatureMatches(JSONObject request, String sessionId) throws JSONException {
        Map<String, String> oauth = new TreeMap<>();
        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.startsWith("oauth_") && !key.equals("oauth_signature")) {
                oauth.put(key, request.getString(key));
            }
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> pair : oauth.entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(pair.getKey()).append('=').append(pair.getValue());
        }
        String message = "POST&" + encode(request.optString("normurl")) + "&" + encode(query.toString());
        String key = encode(secret + sessionId.replace("\"", "")) + "&";
        return (hmacSha1Base64(message, key) + "\n").equals(request.optString("oauth_signature"));
    }

    /** Like oAuth.urlEncode: characters outside ALLOWED_CHARS become '%' and at least two upper-case hex digits. */
    private static String encode(String text) {
        StringBuilder encoded = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (ALLOWED_CHARS.indexOf(c) >= 0) {
                encoded.append(c);
            } else {
                String hex = Integer.toHexString(c).toUpperCase();
                encoded.append('%').append(hex.length() == 1 ? "0" + hex : hex);
            }
        }
        return encoded.toString();
    }

    private static String hmacSha1Base64(String message, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the app sends for a typed password: oAuth.sha1(plain, "password") less its last 2 characters ("=\n"). */
    private static String passwordForm(String plain) {
        return hmacSha1Base64(plain, "password").substring(0, 27);
    }

    /** The link an activation mail carries, opened in a browser: GET /activate?email=... */
    private void handleActivate(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String email = query == null || !query.startsWith("email=") ? "" : URLDecoder.decode(query.substring(6), "UTF-8");
        readAll(exchange);
        synchronized (this) {
            Account account = accountByEmail(email);
            if (account != null) {
                account.activated = true;
            }
            sendText(exchange, account == null ? 404 : 200, account == null ? "No account with this email" : "Activated");
        }
    }

    // ---------------------------------------------------------------- Twitter OAuth 1.0a (/oauth/...)

    /**
     * request_token keeps the oauth_callback; authorize (and authenticate, which
     * RequestToken.getAuthenticationURL names) signs in data.json's Twitter user and redirects to
     * the callback with a verifier; access_token trades token and verifier for that user's access
     * token ("<user id>-...", as twitter4j reads the id from it).
     */
    private void handleOAuth(HttpExchange exchange) throws IOException {
        Map<String, String> params = oauthParams(exchange);
        String token = params.get("oauth_token");
        synchronized (this) {
            switch (exchange.getRequestURI().getPath()) {
                case "/oauth/request_token": {
                    // No signature or consumer key is checked here, whereas Twitter rejects a
                    // request_token call whose OAuth signature does not verify.
                    String requestToken = randomText(24);
                    String tokenSecret = randomText(32);
                    requestTokens.put(requestToken, new String[]{tokenSecret, params.get("oauth_callback"), null});
                    sendText(exchange, 200, "oauth_token=" + requestToken + "&oauth_token_secret=" + tokenSecret
                            + "&oauth_callback_confirmed=true");
                    return;
                }
                case "/oauth/authorize":
                case "/oauth/authenticate": {
                    String[] request = token == null ? null : requestTokens.get(token);
                    if (request == null) {
                        sendText(exchange, 401, "Unknown request token");
                        return;
                    }
                    // Both paths redirect at once, with no page for the user. Twitter always shows
                    // one for authorize, and for authenticate unless the user has already granted
                    // the app.
                    request[2] = randomText(20);
                    String callback = request[1];
                    exchange.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
                            + "oauth_token=" + token + "&oauth_verifier=" + request[2]);
                    send(exchange, 302, "text/plain", new byte[0]);
                    return;
                }
                case "/oauth/access_token": {
                    String[] request = token == null ? null : requestTokens.get(token);
                    // Only the verifier is matched here. Twitter also checks the call's OAuth
                    // signature, made with the request token's secret.
                    if (request == null || request[2] == null || !request[2].equals(params.get("oauth_verifier"))) {
                        sendText(exchange, 401, "Unknown request token or verifier");
                        return;
                    }
                    requestTokens.remove(token);
                    String[] issued = twitterUserToken();
                    sendText(exchange, 200, "oauth_token=" + issued[3] + "&oauth_token_secret=" + issued[0]
                            + "&user_id=" + issued[1] + "&screen_name=" + issued[2]);
                    return;
                }
                default:
                    sendText(exchange, 404, "Not found");
            }
        }
    }

    /** The Twitter user's access token, issued once: {secret, user id, screen name, token}. */
    private String[] twitterUserToken() {
        JSONObject user = data.optJSONObject("twitterUser");
        String userId = String.valueOf(user.optLong("id"));
        for (Map.Entry<String, String[]> entry : accessTokens.entrySet()) {
            if (entry.getValue()[1].equals(userId)) {
                return new String[]{entry.getValue()[0], userId, entry.getValue()[2], entry.getKey()};
            }
        }
        String accessToken = userId + "-" + randomText(32);
        String[] issued = {randomText(40), userId, user.optString("screenName")};
        accessTokens.put(accessToken, issued);
        return new String[]{issued[0], userId, issued[2], accessToken};
    }

    /**
     * The oauth_* values of the query string, the form body (twitter4j posts oauth_callback and
     * oauth_verifier there) and the Authorization header ("OAuth k=\"v\",...").
     */
    private static Map<String, String> oauthParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange), StandardCharsets.UTF_8);
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        List<String> pairs = new ArrayList<>();
        if (query != null) {
            pairs.addAll(List.of(query.split("&")));
        }
        pairs.addAll(List.of(body.split("&")));
        if (header != null && header.startsWith("OAuth ")) {
            pairs.addAll(List.of(header.substring("OAuth ".length()).split(",")));
        }
        for (String pair : pairs) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                String value = pair.substring(equals + 1).trim().replace("\"", "");
                params.put(pair.substring(0, equals).trim(), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    // ---------------------------------------------------------------- placeholder images (/images/...)

    /**
     * Any path under /images/ (answers/<name>, modules/<course>/<module><suffix>.png,
     * icons/<name>.png) gets a PNG with one solid shape; the path picks its colour and shape.
     */
    private void handleImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        boolean answer = name.startsWith("answers/");
        readAll(exchange);
        send(exchange, 200, "image/png", placeholderPng(name, answer ? 200 : 120, answer ? 150 : 120));
    }

    private static byte[] placeholderPng(String name, int width, int height) throws IOException {
        int mixed = name.hashCode() * 0x9E3779B9;
        int[] colour = hsvToRgb(((mixed >>> 8) & 0xFFFFFF) / (float) (1 << 24), 0.65f, 0.85f);
        int shape = (mixed & 0xFF) % 3;
        float radius = Math.min(width, height) * 0.4f;
        byte[] pixels = new byte[(width * 3 + 1) * height];
        int index = 0;
        for (int y = 0; y < height; y++) {
            pixels[index++] = 0;
            for (int x = 0; x < width; x++) {
                float dx = Math.abs(x + 0.5f - width / 2f);
                float dy = Math.abs(y + 0.5f - height / 2f);
                boolean inside = shape == 0 ? dx * dx + dy * dy <= radius * radius
                        : shape == 1 ? Math.max(dx, dy) <= radius * 0.85f
                        : dx + dy <= radius * 1.2f;
                for (int c = 0; c < 3; c++) {
                    pixels[index++] = (byte) (inside ? colour[c] : 255);
                }
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(pixels);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        putInt(header, 0, width);
        putInt(header, 4, height);
        writeChunk(png, "IHDR", header);
        writeChunk(png, "IDAT", compressed.toByteArray());
        writeChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void writeChunk(ByteArrayOutputStream png, String type, byte[] content) throws IOException {
        byte[] length = new byte[4];
        putInt(length, 0, content.length);
        png.write(length);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(content);
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(content);
        byte[] checksum = new byte[4];
        putInt(checksum, 0, (int) crc.getValue());
        png.write(checksum);
    }

    private static void putInt(byte[] target, int offset, int value) {
        target[offset] = (byte) (value >>> 24);
        target[offset + 1] = (byte) (value >>> 16);
        target[offset + 2] = (byte) (value >>> 8);
        target[offset + 3] = (byte) value;
    }

    private static int[] hsvToRgb(float hue, float saturation, float value) {
        float h = hue * 6;
        int sector = (int) h % 6;
        float f = h - (int) h;
        float p = value * (1 - saturation);
        float q = value * (1 - f * saturation);
        float t = value * (1 - (1 - f) * saturation);
        float[][] sectors = {{value, t, p}, {q, value, p}, {p, value, t}, {p, q, value}, {t, p, value}, {value, p, q}};
        float[] rgb = sectors[sector];
        return new int[]{Math.round(rgb[0] * 255), Math.round(rgb[1] * 255), Math.round(rgb[2] * 255)};
    }

    // ---------------------------------------------------------------- helpers

    private String randomText(int length) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return text.toString();
    }

    private static String capitalize(String word) {
        return Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
