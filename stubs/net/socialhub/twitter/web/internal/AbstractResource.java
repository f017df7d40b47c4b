// Stand-in for the unserved X web client: requests as JSON over HTTP to EndPoints' base URL.
package net.socialhub.twitter.web.internal;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.socialhub.http.HttpException;
import net.socialhub.http.Response;
import net.socialhub.twitter.web.entity.request.CreateTweetRequest;
import net.socialhub.twitter.web.entity.request.user.GetUsersLookupRequest;
import net.socialhub.twitter.web.entity.response.graphql.GraphRoot;
import net.socialhub.twitter.web.entity.response.login.FlowResponse;
import net.socialhub.twitter.web.utility.Cookie;
import net.socialhub.twitter.web.utility.CookieFlow;
import net.socialhub.twitter.web.utility.EndPoints;
import net.socialhub.twitter.web.utility.transaction.ClientTransaction;

public abstract class AbstractResource {

    protected static final Gson GSON = new Gson();

    protected final Cookie cookie;

    protected AbstractResource(Cookie cookie) {
        this.cookie = cookie;
    }

    /** Users by their ids through the GraphQL query named endpoint. */
    public Response<GraphRoot> e(String endpoint, GetUsersLookupRequest request) throws HttpException {
        List<String> ids = new ArrayList<>();
        for (long id : request.a) {
            ids.add(String.valueOf(id));
        }
        return g(endpoint, Collections.singletonMap("userIds", ids));
    }

    /** Posts a tweet through the GraphQL mutation named endpoint. */
    public Response<GraphRoot> f(String endpoint, CreateTweetRequest request) throws HttpException {
        Map<String, Object> body = Collections.singletonMap("variables", Collections.singletonMap("tweet_text", request.a));
        return new Response<>(send("POST", "/graphql/" + endpoint, body, GraphRoot.class));
    }

    /** Runs the GraphQL query named endpoint with the given variables. */
    public Response<GraphRoot> g(String endpoint, Object variables) throws HttpException {
        return new Response<>(send("GET", "/graphql/" + endpoint + "?variables=" + encode(GSON.toJson(variables)), null, GraphRoot.class));
    }

    /**
     * One step of the login flow. With no flow, starts one (text unused); else answers the flow's first
     * pending subtask with text. The cookie gathers the flow's cookies and, at the end, the session's.
     */
    public CookieFlow h(CookieFlow flow, String text) throws HttpException {
        Map<String, Object> body = new LinkedHashMap<>();
        String path = "/1.1/onboarding/task.json";
        if (flow == null) {
            path += "?flow_name=login";
        } else {
            Map<String, Object> input = new LinkedHashMap<>();
            input.put("subtask_id", flow.c.b()[0].a());
            input.put("text", text);
            body.put("flow_token", flow.b);
            body.put("subtask_inputs", Collections.singletonList(input));
        }
        FlowResponse response = send("POST", path, body, FlowResponse.class);
        return new CookieFlow(cookie, response.a(), response);
    }

    protected static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** Sends one request; the answer is read into type, an error answer thrown as HttpException. */
    protected <T> T send(String method, String path, Object body, Class<T> type) throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(EndPoints.b + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("x-client-transaction-id", ClientTransaction.b());
            if (cookie != null) {
                if (cookie.config != null) {
                    connection.setRequestProperty("User-Agent", cookie.config.userAgent);
                }
                if (cookie.b() != null) {
                    connection.setRequestProperty("Cookie", cookie.b());
                }
                if (cookie.c("ct0") != null) {
                    connection.setRequestProperty("x-csrf-token", cookie.c("ct0"));
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (cookie != null && "Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    for (String value : header.getValue()) {
                        cookie.d(value.split(";", 2)[0]);
                    }
                }
            }
            String text = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (status >= 400) {
                throw new HttpException(text, rateLimit(connection, status), null);
            }
            return GSON.fromJson(text, type);
        } catch (IOException | JsonParseException e) {
            throw new HttpException(null, null, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static HttpException.RateLimit rateLimit(HttpURLConnection connection, int status) {
        String limit = connection.getHeaderField("x-rate-limit-limit");
        if (limit == null) {
            return null;
        }
        HttpException.RateLimit rateLimit = new HttpException.RateLimit();
        rateLimit.t = Long.parseLong(limit);
        rateLimit.u = Long.parseLong(connection.getHeaderField("x-rate-limit-remaining"));
        rateLimit.v = Long.parseLong(connection.getHeaderField("x-rate-limit-reset"));
        rateLimit.w = status == 429;
        return rateLimit;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
