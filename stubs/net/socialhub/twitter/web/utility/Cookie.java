// Stand-in for the unserved X web client: the cookies of a session (ct0, twid, auth_token, ...).
package net.socialhub.twitter.web.utility;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class Cookie implements Serializable {
    public Config config;
    public Map<String, String> values = new LinkedHashMap<>();

    public Cookie(Config config) {
        this.config = config;
    }

    /** Reads a cookie header ("name=value; name=value"); each cookie replaces one of the same name. */
    public synchronized void d(String header) {
        if (header == null) {
            return;
        }
        for (String part : header.split(";")) {
            int at = part.indexOf('=');
            if (at > 0) {
                values.put(part.substring(0, at).trim(), part.substring(at + 1).trim());
            }
        }
    }

    /** The cookie header to send, or null when there is no cookie. */
    public synchronized String b() {
        if (values.isEmpty()) {
            return null;
        }
        StringBuilder header = new StringBuilder();
        for (Map.Entry<String, String> value : values.entrySet()) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(value.getKey()).append('=').append(value.getValue());
        }
        return header.toString();
    }

    /** The value of one cookie, or null. */
    public synchronized String c(String name) {
        return values.get(name);
    }
}
