/*
 * Adds headers to every outgoing request, logs request and response bodies when debugging, and
 * lets a filter rewrite successful response bodies before Retrofit converts them. Headers come
 * from three sources in this order: Basic credentials, the fixed map edited through addHeader and
 * removeHeader, and a callback asked anew for each request. Because the whole response body is
 * read into a string, the response is rebuilt afterwards so later steps can still read it.
 */
package ae.belvatro.libraryuaepass.network;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import okio.Buffer;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SDGHttpInterceptor implements Interceptor {

    /**
     * Static, so setDebug on any instance switches logging for all of them.
     */
    public static boolean debug;

    private String httpUsername;
    private String httpPassword;

    private SDGHttpResponseFilter httpFilter = null;

    private HashMap<String, String> extraHeaders;

    private HeadersInterceptor interceptHeaders;

    public SDGHttpInterceptor(String httpUsername, String httpPassword) {
        extraHeaders = new HashMap<>();

        this.httpUsername = httpUsername;
        this.httpPassword = httpPassword;
    }

    /**
     * Serializes the whole request body into memory on every request, whether or not debug is on.
     * A missing body gives "" and an IOException gives a fixed message instead of failing the
     * call.
     */
    private static String bodyToString(final RequestBody body) {

        try (final Buffer buffer = new Buffer()) {
            if (body != null)
                body.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    /**
     * Joins the credentials with a colon and Base64-encodes them without line breaks. For example,
     * user "a" and password "b" give "Basic YTpi".
     */
    private String getAuthorizationValue() {
        String creds = httpUsername + ":" + httpPassword;

        return "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
    }

    public void setDebug(boolean debug) {
        SDGHttpInterceptor.debug = debug;
    }

    public void setHttpFilter(SDGHttpResponseFilter filter) {
        this.httpFilter = filter;
    }

    public void setInterceptHeaders(HeadersInterceptor interceptHeaders) {
        this.interceptHeaders = interceptHeaders;
    }

    public void addHeader(String key, String value) {
        extraHeaders.put(key, value);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();

        // Sent only when both values are non-null.
        if (httpUsername != null && httpPassword != null) {
            builder.addHeader("Authorization", getAuthorizationValue());
        }

        Iterator<String> headerKeysIterator = extraHeaders.keySet().iterator();
        while (headerKeysIterator.hasNext()) {
            String headerKey = headerKeysIterator.next();
            String headerValue = extraHeaders.get(headerKey);
            if (headerValue != null) {
                // addHeader appends, so a name already on the original request is sent twice.
                builder.addHeader(headerKey, headerValue);
            }
        }

        if (interceptHeaders != null) {
            // The callback runs once per request and its map is copied. The copy constructor
            // throws a NullPointerException if the callback returns null.
            ConcurrentHashMap<String, String> interceptHeadersBlock = new ConcurrentHashMap<>(interceptHeaders.intercept());

            Iterator<String> interceptHeaderKeysIterator = interceptHeadersBlock.keySet().iterator();
            while (interceptHeaderKeysIterator.hasNext()) {
                String headerKey = interceptHeaderKeysIterator.next();
                String headerValue = interceptHeadersBlock.get(headerKey);
                if (headerKey != null && headerValue != null) {
                    builder.addHeader(headerKey, headerValue);
                }
            }
        }

        Request request = builder.build();
        String body = bodyToString(request.body());

        if (debug) {
            Log.d("SDGHTTPRequest:", body);
        }

        Response response = chain.proceed(request);
        String content = response.body() != null ? response.body().string() : null;
        if (content != null) {
            if (debug) {
                Log.d("SDGHTTPResponse:", content);
            }
            // Only a 200 response goes to the filter, together with its URL and trimmed body.
            // Other codes keep the body unchanged and untrimmed.
            if (response.code() == 200) {
                if (this.httpFilter != null) {
                    content = this.httpFilter.filter(request.url().toString(), content.trim());
                }
            }

            // The body has been consumed, so the response is rebuilt with the (possibly filtered) content
            response = response
                    .newBuilder()
                    .body(ResponseBody.create(
                            response.body().contentType(), content))
                    .build();
            return response;
        }


        // Reached only when the response has no body.
        return response;
    }

    public void removeAllHeaders() {
        extraHeaders.clear();
    }

    public void removeHeader(String key) {
        extraHeaders.remove(key);
    }

    /**
     * Supplies headers computed freshly for each request.
     */
    public interface HeadersInterceptor {
        ConcurrentHashMap<String, String> intercept();
    }
}
