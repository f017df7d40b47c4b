// Stand-in for the unserved X web client: a page of user ids.
package net.socialhub.twitter.web.entity.response.v1;

import java.util.List;

public class IdsRoot {
    public List<String> ids;
    /** 0 on the last page. */
    public long next_cursor;
    public String next_cursor_str;
    public String previous_cursor_str;
}
