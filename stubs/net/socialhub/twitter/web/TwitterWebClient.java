// Stand-in for the unserved X web client: the client as the app holds it.
package net.socialhub.twitter.web;

import net.socialhub.twitter.web.internal.UsersResource;

public interface TwitterWebClient {
    UsersResource a();
}
