// Stand-in for the unserved X web client: the transaction id each request carries.
package net.socialhub.twitter.web.utility.transaction;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.regex.Pattern;

public class ClientTransaction {
    /** The form of a transaction id. */
    public static final Pattern a = Pattern.compile("[A-Za-z0-9_-]{32}");

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A new transaction id. */
    public static String b() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
