/*
 * Interface for a cookie store with two calls: one saves the cookies of a response for a URL, and
 * one loads the cookies to attach to a request for a URL. NO_COOKIES is a shared instance that
 * keeps nothing.
 */
package unnamed;

import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieJar {
    public static final Companion Companion = new Companion(null);
    /**
     * With this jar a request never gets cookies, because loadForRequest returns an empty list
     * whatever was passed to saveFromResponse.
     */
    public static final CookieJar NO_COOKIES = new Companion.NoCookieJar();

    public final class Companion {
        public Companion() {
        }

        /**
         * The marker argument is ignored; this constructor only delegates to the no-argument one.
         */
        public Companion(DefaultConstructorMarker defaultval) {
            this();
        }

        public static final class NoCookieJar implements CookieJar {
            @Override
            public void saveFromResponse(HttpUrl httpUrl, List<Cookie> cookies) {
                // A null argument is rejected, and otherwise the cookies are dropped without being
                // stored.
                Intrinsics.checkNotNullParameter(httpUrl, "url");
                Intrinsics.checkNotNullParameter(cookies, "cookies");
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                Intrinsics.checkNotNullParameter(httpUrl, "url");
                return CollectionsKt.emptyList();
            }
        }
    }

    void saveFromResponse(HttpUrl httpUrl, List<Cookie> cookies);

    List<Cookie> loadForRequest(HttpUrl httpUrl);
}
