// Stand-in for X's servers: a small local X server that the X web client stand-in (net.socialhub) talks to.
package localx;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Listens on 127.0.0.1 only. Start: `java localx.LocalXServer <data.json> [port]` (prints the base URL), or from a
 * test `LocalXServer.start(dataPath, 0)` (0 = a free port) → url(), state, stop(). The app is pointed at it by
 * the system property x.base.url = url() (read by EndPoints.a(Context)). Requests and answers are JSON.
 *
 * Sessions. Every call but the login flow needs the session cookies (Cookie: ct0=..; twid=u%3D<id>;
 * auth_token=..) and the header x-csrf-token equal to ct0; else 401 {"errors":[{"code":32,"message":"Could not
 * authenticate you."}]}. Each answer of such a call carries x-rate-limit-limit, x-rate-limit-remaining and
 * x-rate-limit-reset (epoch seconds), counted per endpoint and user over "window_seconds"; past the endpoint's
 * budget: 429 {"errors":[{"code":88,"message":"Rate limit exceeded"}]}. Budgets are keyed by the names below
 * ("followers/ids", "friendships/create", "UserByRestId", ...; "default" for the rest).
 *
 * Calls (prefix /1.1 or /graphql; other errors: 404 code 50 "User not found.", 404 code 34 unknown path):
 *   GET  /1.1/followers/ids.json?user_id=&count=&cursor=   ids following user_id, newest first
 *   GET  /1.1/friends/ids.json?user_id=&count=&cursor=     ids user_id follows
 *   GET  /1.1/mutes/users/ids.json?count=&cursor=          ids the session user mutes
 *   GET  /1.1/blocks/ids.json?count=&cursor=               ids the session user blocks
 *        → {"ids":["1",...],"next_cursor":N,"next_cursor_str":"N","previous_cursor":P,"previous_cursor_str":"P"};
 *          cursor -1 (or none) is the first page, next_cursor 0 marks the last; count 1..5000 (default 5000).
 *   POST /1.1/friendships/create.json | friendships/destroy | mutes/users/create | mutes/users/destroy |
 *        blocks/create | blocks/destroy   body {"user_id":"..."} → the target's profile (the "legacy" below).
 *        Following a user who blocks you: 403 code 162. Blocking also ends the follows both ways.
 *   GET  /graphql/UserByRestId?variables={"userId":"..."}          → {"data":{"user":{"result":USER}}} ({"data":{}} if none)
 *   GET  /graphql/UserByScreenName?variables={"screen_name":"..."} → the same
 *   GET  /graphql/UsersByRestIds?variables={"userIds":["..",..]}   → {"data":{"users":[{"result":USER},..]}} (known ids)
 *   POST /graphql/CreateTweet body {"variables":{"tweet_text":"..."}}
 *        → {"data":{"create_tweet":{"tweet_results":{"result":{"rest_id":..,"legacy":{...}}}}}}; same text as the
 *          user's last tweet: 403 code 187.
 *   USER = {"rest_id":"..","legacy":{"created_at":ISO-8601,"description","followers_count","friends_count",
 *          "location","name","profile_banner_url","profile_image_url_https","screen_name",
 *          "status":{"created_at":"Wed Oct 10 20:19:24 +0000 2018"} (last tweet; absent if none),"statuses_count",
 *          "default_profile_image","protected","verified"}}
 *
 * Login flow: POST /1.1/onboarding/task.json, no session needed, no rate limit.
 *   1. Start: POST /1.1/onboarding/task.json?flow_name=login, body {} → 200
 *      {"flow_token":F,"status":"success","subtasks":[{"subtask_id":"LoginEnterUserIdentifier","enter_text":
 *      {"header":{"primary_text":{"text":..},"secondary_text":{"text":..}}}}]} and Set-Cookie att=A. Every later
 *      step sends the cookie att=A and F.
 *   2. Each step answers the pending subtask: body {"flow_token":F,"subtask_inputs":[{"subtask_id":S,"text":T}]}
 *      → 200 with the same form and the next subtask:
 *        LoginEnterUserIdentifier  T = screen name (users with a "password" only) → LoginEnterPassword
 *        LoginEnterPassword        T = password → LoginTwoFactorAuthChallenge if the user has a "code",
 *                                  else LoginAcid if the user has an "acid_email", else LoginSuccessSubtask
 *        LoginTwoFactorAuthChallenge  T = the code → LoginAcid if "acid_email", else LoginSuccessSubtask
 *        LoginAcid                 T = the e-mail (any case) → LoginSuccessSubtask
 *   3. The answer whose subtask is LoginSuccessSubtask ends the flow and sets the session: Set-Cookie ct0=..,
 *      twid=u%3D<id>, auth_token=.. (the user is then looked up with UserByRestId).
 *   A wrong answer, or a subtask other than the pending one: 400 {"errors":[{"code":399,"message":..}]}, the flow
 *   stays at its step. An unknown flow token or an att cookie that doesn't match it: 400 code 366.
 */
public class LocalXServer {

    /** An answer: status, JSON body and headers. */
    static class Answer {
        final int status;
        final Object body;
        final Map<String, List<String>> headers = new LinkedHashMap<>();

        Answer(int status, Object body) {
            this.status = status;
            this.body = body;
        }

        Answer header(String name, String value) {
            headers.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
            return this;
        }
    }

    private static final Gson GSON = new Gson();

    /** The state, which tests may change between calls. */
    public final XState state;
    private final HttpServer server;

    private LocalXServer(XState state, int port) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the data file; port 0 takes a free one. */
    public static LocalXServer start(Path data, int port) throws IOException {
        return new LocalXServer(XState.load(data), port);
    }

    public static void main(String[] args) throws IOException {
        LocalXServer server = start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Local X server at " + server.url() + " (run the app with -D" + "x.base.url=" + server.url() + ")");
    }

    /** The base URL the client is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static Answer error(int status, int code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        return new Answer(status, Map.of("errors", List.of(error)));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Map<String, String> cookies = new HashMap<>();
            List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
            if (cookieHeaders != null) {
                for (String header : cookieHeaders) {
                    for (String part : header.split(";")) {
                        int at = part.indexOf('=');
                        if (at > 0) {
                            cookies.put(part.substring(0, at).trim(), part.substring(at + 1).trim());
                        }
                    }
                }
            }
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String part : rawQuery.split("&")) {
                    int at = part.indexOf('=');
                    if (at > 0) {
                        query.put(URLDecoder.decode(part.substring(0, at), StandardCharsets.UTF_8),
                                URLDecoder.decode(part.substring(at + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            JsonObject json = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            answer = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query, json, cookies,
                    exchange.getRequestHeaders().getFirst("x-csrf-token"));
        } catch (RuntimeException e) {
            answer = error(400, 214, "Bad request: " + e);
        }
        byte[] bytes = GSON.toJson(answer.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().putAll(answer.headers);
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer route(String method, String path, Map<String, String> query, JsonObject body,
                         Map<String, String> cookies, String csrf) {
        if (path.equals("/1.1/onboarding/task.json") && method.equals("POST")) {
            return login(query, body, cookies);
        }
        String name = path.startsWith("/1.1/") ? path.substring(5).replaceFirst("\\.json$", "")
                : path.startsWith("/graphql/") ? path.substring(9) : null;
        if (name == null) {
            return error(404, 34, "Sorry, that page does not exist.");
        }
        XState.Session session = state.session(cookies, csrf);
        if (session == null) {
            return error(401, 32, "Could not authenticate you.");
        }
        long[] limit = state.take(name, session.userId);
        Answer answer = limit[3] == 0 ? error(429, 88, "Rate limit exceeded") : call(method, name, query, body, session.userId);
        return answer.header("x-rate-limit-limit", String.valueOf(limit[0]))
                .header("x-rate-limit-remaining", String.valueOf(limit[1]))
                .header("x-rate-limit-reset", String.valueOf(limit[2]));
    }

    private Answer call(String method, String name, Map<String, String> query, JsonObject body, String me) {
        String target = !method.equals("POST") ? query.getOrDefault("user_id", me)
                : body.has("user_id") ? body.get("user_id").getAsString() : null;
        if (method.equals("GET")) {
            switch (name) {
                case "followers/ids":
                case "friends/ids":
                    if (state.user(target) == null) {
                        return error(404, 50, "User not found.");
                    }
                    return ids(name.equals("followers/ids") ? state.followers(target) : state.following(target), query);
                case "mutes/users/ids":
                    return ids(state.muted(me), query);
                case "blocks/ids":
                    return ids(state.blocked(me), query);
                case "UserByRestId":
                case "UserByScreenName": {
                    JsonObject variables = JsonParser.parseString(query.get("variables")).getAsJsonObject();
                    XState.User user = name.equals("UserByRestId") ? state.user(variables.get("userId").getAsString())
                            : state.userByScreenName(variables.get("screen_name").getAsString());
                    return new Answer(200, Map.of("data", user == null ? Map.of()
                            : Map.of("user", Map.of("result", state.graphUser(user)))));
                }
                case "UsersByRestIds": {
                    List<Object> users = new ArrayList<>();
                    JsonArray ids = JsonParser.parseString(query.get("variables")).getAsJsonObject().getAsJsonArray("userIds");
                    for (JsonElement id : ids) {
                        XState.User user = state.user(id.getAsString());
                        if (user != null) {
                            users.add(Map.of("result", state.graphUser(user)));
                        }
                    }
                    return new Answer(200, Map.of("data", Map.of("users", users)));
                }
                default:
                    return error(404, 34, "Sorry, that page does not exist.");
            }
        }
        if (name.equals("CreateTweet")) {
            String text = body.getAsJsonObject("variables").get("tweet_text").getAsString();
            Map<String, Object> tweet = state.tweet(me, text);
            if (tweet == null) {
                return error(403, 187, "Status is a duplicate.");
            }
            Map<String, Object> result = Map.of("rest_id", tweet.get("id_str"), "legacy", tweet);
            return new Answer(200, Map.of("data", Map.of("create_tweet", Map.of("tweet_results", Map.of("result", result)))));
        }
        if (!name.matches("(friendships|mutes/users|blocks)/(create|destroy)")) {
            return error(404, 34, "Sorry, that page does not exist.");
        }
        XState.User user = state.user(target);
        if (user == null) {
            return error(404, 50, "User not found.");
        }
        switch (name) {
            case "friendships/create":
                if (state.isBlocking(target, me)) {
                    return error(403, 162, "You have been blocked from following this account at the request of the user.");
                }
                state.follow(me, target);
                break;
            case "friendships/destroy":
                state.unfollow(me, target);
                break;
            case "mutes/users/create":
                state.mute(me, target);
                break;
            case "mutes/users/destroy":
                state.unmute(me, target);
                break;
            case "blocks/create":
                state.block(me, target);
                break;
            default:
                state.unblock(me, target);
        }
        return new Answer(200, state.graphUser(user).get("legacy"));
    }

    /** A page of ids; the cursor is the offset of the page's first id. */
    private static Answer ids(List<String> all, Map<String, String> query) {
        int count = Math.max(1, Math.min(5000, Integer.parseInt(query.getOrDefault("count", "5000"))));
        int offset = (int) Math.max(0, Math.min(all.size(), Long.parseLong(query.getOrDefault("cursor", "-1"))));
        long next = offset + count < all.size() ? offset + count : 0;
        long previous = Math.max(0, offset - count);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("ids", all.subList(offset, Math.min(all.size(), offset + count)));
        page.put("next_cursor", next);
        page.put("next_cursor_str", String.valueOf(next));
        page.put("previous_cursor", previous);
        page.put("previous_cursor_str", String.valueOf(previous));
        return new Answer(200, page);
    }

    private Answer login(Map<String, String> query, JsonObject body, Map<String, String> cookies) {
        if ("login".equals(query.get("flow_name"))) {
            XState.Flow flow = state.startFlow();
            return flowAnswer(flow).header("Set-Cookie", "att=" + flow.att + "; Path=/; HttpOnly");
        }
        XState.Flow flow = state.flow(body.has("flow_token") ? body.get("flow_token").getAsString() : null, cookies.get("att"));
        if (flow == null) {
            return error(400, 366, "The flow token is not valid.");
        }
        JsonObject input = body.getAsJsonArray("subtask_inputs").get(0).getAsJsonObject();
        String text = input.has("text") ? input.get("text").getAsString() : null;
        if (state.answer(flow, input.get("subtask_id").getAsString(), text) == null) {
            return error(400, 399, "Incorrect. Please try again.");
        }
        Answer answer = flowAnswer(flow);
        if (flow.subtask.equals("LoginSuccessSubtask")) {
            XState.Session session = state.createSession(flow.userId);
            answer.header("Set-Cookie", "ct0=" + session.ct0 + "; Path=/")
                    .header("Set-Cookie", "twid=u%3D" + session.userId + "; Path=/")
                    .header("Set-Cookie", "auth_token=" + session.authToken + "; Path=/; HttpOnly");
        }
        return answer;
    }

    private static Answer flowAnswer(XState.Flow flow) {
        Map<String, Object> subtask = new LinkedHashMap<>();
        subtask.put("subtask_id", flow.subtask);
        String[] header = PROMPTS.get(flow.subtask);
        if (header != null) {
            subtask.put("enter_text", Map.of("header", Map.of("primary_text", Map.of("text", header[0]),
                    "secondary_text", Map.of("text", header[1]))));
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("flow_token", flow.token);
        page.put("status", "success");
        page.put("subtasks", List.of(subtask));
        return new Answer(200, page);
    }

    private static final Map<String, String[]> PROMPTS = Map.of(
            "LoginEnterUserIdentifier", new String[]{"Sign in to X", "Enter your username."},
            "LoginEnterPassword", new String[]{"Enter your password", "Enter the password of your account."},
            "LoginTwoFactorAuthChallenge", new String[]{"Enter your verification code", "Use the code from your authentication app."},
            "LoginAcid", new String[]{"Confirm your email address", "Enter the email address of your account."});
}
