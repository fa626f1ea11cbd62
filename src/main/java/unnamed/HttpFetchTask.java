package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Fetches a URL and hands the response code, body and headers to a callback.
 */
public final class HttpFetchTask implements Runnable {

    public final HttpEngine engine;
    public final URL url;
    public final ResultCallback callback;
    public final String key;

    /**
     * key must be non-empty, and url and callback non-null.
     */
    public HttpFetchTask(HttpEngine engine, String key, URL url, byte[] putData,
            Map<String, String> offlineProxyFilterQueryParams, ResultCallback callback,
            byte[] hashKey) {
        this.engine = engine;
        Preconditions.checkNotEmpty(key);
        Preconditions.checkNotNull(url);
        Preconditions.checkNotNull(callback);
        this.url = url;
        this.callback = callback;
        this.key = key;
    }

    /**
     * Posts to the engine's callback scheduler, so the listener runs there rather than on the
     * fetch thread.
     */
    public final void deliverResult(final int responseCode,
            final Exception exception, final byte[] body,
            final Map<String, List<String>> headers) {
        engine.dispatcher.callbackScheduler().post(() -> {
            callback.listener.onResult(key, responseCode, exception, body, headers);
        });
    }

    @Override
    public final void run() {
        engine.prepare();
        HttpURLConnection urlConnection = null;
        Map<String, List<String>> headers = null;
        int responseCode = 0;
        final byte[] body;
        try {
            HttpEngineState fetcher = engine;
            ByteArrayOutputStream bos = null;
            InputStream in = null;

            URLConnection urlConnection0 = url.openConnection();
            if (!(urlConnection0 instanceof HttpURLConnection)) {
                throw new IOException("Failed to obtain HTTP connection");
            }
            urlConnection = (HttpURLConnection) urlConnection0;
            urlConnection.setDefaultUseCaches(false);
            fetcher.timer.mark();
            // The connect timeout is 60 s and the read timeout 61 s.
            urlConnection.setConnectTimeout(60 * 1000);
            fetcher.timer.mark();
            urlConnection.setReadTimeout(61 * 1000);
            // Redirects are not followed, so 3xx codes and their headers reach the listener as
            // they are.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setDoInput(true);

            // The code and headers are read before the body, so they are still reported if reading
            // the body fails.
            responseCode = urlConnection.getResponseCode();
            headers = urlConnection.getHeaderFields();
            try {
                bos = new ByteArrayOutputStream();
                in = urlConnection.getInputStream();

                final byte[] buffer = new byte[1024];
                int rsz;
                while ((rsz = in.read(buffer)) > 0) {
                    bos.write(buffer, 0, rsz);
                }

                body = bos.toByteArray();
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } catch (IOException ex) {
            // An IOException is delivered together with whatever code and headers were already
            // read.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            deliverResult(responseCode, ex, null, headers);
            return;
        } catch (Throwable t) {
            // Report the failed fetch without an exception, then rethrow
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            deliverResult(responseCode, null, null, headers);
            throw t;
        }
        urlConnection.disconnect();
        deliverResult(responseCode, null, body,
                headers);
    }
}
