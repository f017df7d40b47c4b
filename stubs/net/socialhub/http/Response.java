// Stand-in for the unserved X web client: a successful answer, read into its response class.
package net.socialhub.http;

public class Response<T> {
    public final T a;

    public Response(T body) {
        this.a = body;
    }
}
