// Stand-in for the unserved X web client: settings a session's requests go out with.
package net.socialhub.twitter.web.utility;

import java.io.Serializable;

public class Config implements Serializable {
    public String userAgent = "Mozilla/5.0 (Linux; Android 15) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36";
}
