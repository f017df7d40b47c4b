// Stand-in for the unserved X web client: a cookie as the JSON it is stored under.
package net.socialhub.twitter.web.utility;

import com.google.gson.Gson;

public class Helper {
    public static String b(Cookie cookie) {
        return new Gson().toJson(cookie);
    }
}
