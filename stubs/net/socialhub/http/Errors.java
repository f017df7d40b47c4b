// Stand-in for the unserved X web client: the error list of an error answer.
package net.socialhub.http;

import java.util.List;

public class Errors {
    public List<Error> errors;

    public static class Error {
        public int code;
        public String message;
    }
}
