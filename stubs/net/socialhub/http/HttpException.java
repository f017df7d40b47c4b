// Stand-in for the unserved X web client: an error answer (or a failed exchange) from X.
package net.socialhub.http;

public class HttpException extends Exception {

    /** The error body, e.g. {"errors":[{"code":32,"message":"..."}]}; null when no answer came. */
    public final String t;
    /** The rate-limit headers of the answer; null when it had none. */
    public final RateLimit u;

    public HttpException(String body, RateLimit rateLimit, Throwable cause) {
        super(body != null ? body : cause != null ? cause.toString() : null, cause);
        this.t = body;
        this.u = rateLimit;
    }

    public RateLimit a() {
        return u;
    }

    public static class RateLimit {
        /** Limit of the window. */
        public long t;
        /** Calls left in the window. */
        public long u;
        /** Reset time, epoch seconds. */
        public long v;
        /** Whether the answer said the limit was exceeded. */
        public boolean w;
    }
}
