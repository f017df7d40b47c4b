// Stand-in for X's servers: the state of the local X server (users, relations, tweets, sessions, login flows, rate limits).
package localx;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Seeded from the data file (see sample-data.json). Tests may call the public methods between requests
 * to change what the server answers next.
 */
public class XState {

    /** A user as the data file gives it; counts of followers and following come from the relations. */
    public static class User {
        public String id;
        public String screen_name;
        public String name;
        public String description;
        public String avatar;
        public String banner;
        public String location;
        /** ISO-8601, e.g. 2014-05-02T09:30:00.000Z */
        public String created_at;
        /** ISO-8601; null when the user never tweeted. */
        public String last_tweet_at;
        public long tweets;
        public boolean default_image;
        @SerializedName("protected")
        public boolean isProtected;
        public boolean verified;
        /** Login: the password, a two-factor code and an e-mail the login confirms ("LoginAcid"). */
        public String password;
        public String code;
        public String acid_email;
    }

    /** The data file. Relations are pairs [from, to]: follower → followed, muter → muted, blocker → blocked. */
    public static class Data {
        public List<User> users = new ArrayList<>();
        public List<String[]> follows = new ArrayList<>();
        public List<String[]> mutes = new ArrayList<>();
        public List<String[]> blocks = new ArrayList<>();
        /** Calls per window and endpoint ("followers/ids", "UserByRestId", ...); "default" for the rest. */
        public Map<String, Integer> budgets = new HashMap<>();
        public long window_seconds = 900;
    }

    /** A session: its cookies. */
    public static class Session {
        public final String userId;
        public final String ct0;
        public final String authToken;

        Session(String userId, String ct0, String authToken) {
            this.userId = userId;
            this.ct0 = ct0;
            this.authToken = authToken;
        }

        /** The cookie header a client sends for this session. */
        public String cookieHeader() {
            return "ct0=" + ct0 + "; twid=u%3D" + userId + "; auth_token=" + authToken;
        }
    }

    /** A login flow under way: its token, att cookie, pending subtask and the user once named. */
    static class Flow {
        final String token = token(16);
        final String att = token(16);
        String subtask = "LoginEnterUserIdentifier";
        String userId;
    }

    /** The calls made in the current window of one endpoint and user. */
    static class Window {
        long reset;
        int used;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    final Map<String, User> users = new LinkedHashMap<>();
    /** Relations as "from to", oldest first. */
    final Set<String> follows = new LinkedHashSet<>();
    final Set<String> mutes = new LinkedHashSet<>();
    final Set<String> blocks = new LinkedHashSet<>();
    final List<Map<String, Object>> tweets = new ArrayList<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Flow> flows = new HashMap<>();
    final Map<String, Integer> budgets;
    final long windowSeconds;
    final Map<String, Window> windows = new HashMap<>();

    public XState(Data data) {
        for (User user : data.users) {
            users.put(user.id, user);
        }
        for (String[] pair : data.follows) {
            follows.add(pair[0] + " " + pair[1]);
        }
        for (String[] pair : data.mutes) {
            mutes.add(pair[0] + " " + pair[1]);
        }
        for (String[] pair : data.blocks) {
            blocks.add(pair[0] + " " + pair[1]);
        }
        budgets = new HashMap<>(data.budgets);
        windowSeconds = data.window_seconds;
    }

    public static XState load(Path file) throws IOException {
        return new XState(new Gson().fromJson(Files.readString(file, StandardCharsets.UTF_8), Data.class));
    }

    static String token(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        StringBuilder hex = new StringBuilder();
        for (byte b : random) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // ---- users and relations ----

    public synchronized User user(String id) {
        return id == null ? null : users.get(id);
    }

    public synchronized User userByScreenName(String screenName) {
        for (User user : users.values()) {
            if (user.screen_name.equalsIgnoreCase(screenName)) {
                return user;
            }
        }
        return null;
    }

    /** Ids of the users that id follows (to = false) or that follow id (to = true), newest first. */
    synchronized List<String> related(Set<String> relation, String id, boolean to) {
        List<String> ids = new ArrayList<>();
        for (String pair : relation) {
            String[] ends = pair.split(" ");
            if (ends[to ? 1 : 0].equals(id)) {
                ids.add(0, ends[to ? 0 : 1]);
            }
        }
        return ids;
    }

    public synchronized List<String> followers(String id) {
        return related(follows, id, true);
    }

    public synchronized List<String> following(String id) {
        return related(follows, id, false);
    }

    public synchronized List<String> muted(String id) {
        return related(mutes, id, false);
    }

    public synchronized List<String> blocked(String id) {
        return related(blocks, id, false);
    }

    public synchronized boolean isBlocking(String from, String to) {
        return blocks.contains(from + " " + to);
    }

    public synchronized void follow(String from, String to) {
        follows.add(from + " " + to);
    }

    public synchronized void unfollow(String from, String to) {
        follows.remove(from + " " + to);
    }

    public synchronized void mute(String from, String to) {
        mutes.add(from + " " + to);
    }

    public synchronized void unmute(String from, String to) {
        mutes.remove(from + " " + to);
    }

    /** Blocking also ends the follows between the two, both ways. */
    public synchronized void block(String from, String to) {
        blocks.add(from + " " + to);
        follows.remove(from + " " + to);
        follows.remove(to + " " + from);
    }

    public synchronized void unblock(String from, String to) {
        blocks.remove(from + " " + to);
    }

    /** Posts a tweet; null when the user's last tweet has the same text (a duplicate). */
    public synchronized Map<String, Object> tweet(String userId, String text) {
        for (int i = tweets.size() - 1; i >= 0; i--) {
            if (tweets.get(i).get("user_id_str").equals(userId)) {
                if (tweets.get(i).get("full_text").equals(text)) {
                    return null;
                }
                break;
            }
        }
        User user = users.get(userId);
        Date now = new Date();
        user.tweets++;
        user.last_tweet_at = iso(now);
        Map<String, Object> tweet = new LinkedHashMap<>();
        tweet.put("id_str", String.valueOf(1_000_000 + tweets.size()));
        tweet.put("user_id_str", userId);
        tweet.put("full_text", text);
        tweet.put("created_at", twitterDate(now));
        tweets.add(tweet);
        return tweet;
    }

    /** A user as X's GraphQL gives it: {"rest_id": ..., "legacy": {...}}. */
    synchronized Map<String, Object> graphUser(User user) {
        Map<String, Object> legacy = new LinkedHashMap<>();
        legacy.put("created_at", user.created_at);
        legacy.put("description", user.description);
        legacy.put("followers_count", followers(user.id).size());
        legacy.put("friends_count", following(user.id).size());
        legacy.put("location", user.location);
        legacy.put("name", user.name);
        legacy.put("profile_banner_url", user.banner);
        legacy.put("profile_image_url_https", user.avatar);
        legacy.put("screen_name", user.screen_name);
        if (user.last_tweet_at != null) {
            legacy.put("status", Map.of("created_at", twitterDate(Date.from(Instant.parse(user.last_tweet_at)))));
        }
        legacy.put("statuses_count", user.tweets);
        legacy.put("default_profile_image", user.default_image);
        legacy.put("protected", user.isProtected);
        legacy.put("verified", user.verified);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("rest_id", user.id);
        result.put("legacy", legacy);
        return result;
    }

    static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** X's date form, e.g. Wed Oct 10 20:19:24 +0000 2018. */
    static String twitterDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    // ---- sessions ----

    /** Opens a session for the user, as a finished login does. */
    public synchronized Session createSession(String userId) {
        Session session = new Session(userId, token(16), token(20));
        sessions.put(session.authToken, session);
        return session;
    }

    /** Ends every session of the user; their calls then fail with code 32. */
    public synchronized void revokeSessions(String userId) {
        sessions.values().removeIf(session -> session.userId.equals(userId));
    }

    /** The session of the cookies, if the csrf header matches its ct0. */
    synchronized Session session(Map<String, String> cookies, String csrf) {
        Session session = sessions.get(cookies.get("auth_token"));
        if (session == null || !session.ct0.equals(cookies.get("ct0")) || !session.ct0.equals(csrf)) {
            return null;
        }
        return session;
    }

    // ---- login flows ----

    synchronized Flow startFlow() {
        Flow flow = new Flow();
        flows.put(flow.token, flow);
        return flow;
    }

    synchronized Flow flow(String flowToken, String att) {
        Flow flow = flowToken == null ? null : flows.get(flowToken);
        return flow != null && flow.att.equals(att) ? flow : null;
    }

    /**
     * Answers the flow's pending subtask. Returns null when the answer is wrong (the flow stays where it
     * was), else the flow with its next subtask; "LoginSuccessSubtask" ends it.
     */
    synchronized Flow answer(Flow flow, String subtask, String text) {
        if (!flow.subtask.equals(subtask) || text == null) {
            return null;
        }
        User user = users.get(flow.userId);
        switch (subtask) {
            case "LoginEnterUserIdentifier":
                user = userByScreenName(text.trim().replaceFirst("^@", ""));
                if (user == null || user.password == null) {
                    return null;
                }
                flow.userId = user.id;
                flow.subtask = "LoginEnterPassword";
                break;
            case "LoginEnterPassword":
                if (!user.password.equals(text)) {
                    return null;
                }
                flow.subtask = user.code != null ? "LoginTwoFactorAuthChallenge"
                        : user.acid_email != null ? "LoginAcid" : "LoginSuccessSubtask";
                break;
            case "LoginTwoFactorAuthChallenge":
                if (!user.code.equals(text.trim())) {
                    return null;
                }
                flow.subtask = user.acid_email != null ? "LoginAcid" : "LoginSuccessSubtask";
                break;
            case "LoginAcid":
                if (!user.acid_email.equalsIgnoreCase(text.trim())) {
                    return null;
                }
                flow.subtask = "LoginSuccessSubtask";
                break;
            default:
                return null;
        }
        if (flow.subtask.equals("LoginSuccessSubtask")) {
            flows.remove(flow.token);
        }
        return flow;
    }

    // ---- rate limits ----

    /** Sets the calls per window of an endpoint. */
    public synchronized void setBudget(String endpoint, int budget) {
        budgets.put(endpoint, budget);
    }

    /** Starts every window afresh. */
    public synchronized void resetLimits() {
        windows.clear();
    }

    /** Counts one call; returns {limit, remaining, reset epoch seconds, 1 if allowed}. */
    synchronized long[] take(String endpoint, String userId) {
        int limit = budgets.getOrDefault(endpoint, budgets.getOrDefault("default", 1000));
        long now = System.currentTimeMillis() / 1000;
        Window window = windows.computeIfAbsent(endpoint + " " + userId, key -> new Window());
        if (window.reset <= now) {
            window.reset = now + windowSeconds;
            window.used = 0;
        }
        boolean allowed = window.used < limit;
        if (allowed) {
            window.used++;
        }
        return new long[]{limit, limit - window.used, window.reset, allowed ? 1 : 0};
    }
}
