/*
 * Holds the success flag, HTTP status code and body of a finished call; headers are added later
 * through setHeaders and stay null when not set.
 */
package ae.belvatro.libraryuaepass.network.model;

import okhttp3.Headers;

public class SDGResponse<T> {
    private final T body;
    private final boolean isSuccessful;
    private int code = 0;
    private Headers headers;

    public SDGResponse(boolean isSuccessful, int code, T body) {
        this.isSuccessful = isSuccessful;
        this.body = body;
        this.code = code;
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public Headers getHeaders() {
        return headers;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }
}
