/*
 * Implementations get the request URL and raw body text and return the text to use instead.
 */
package ae.belvatro.libraryuaepass.network;

/**
 * Rewrites the body of a successful response before it is mapped.
 */
public interface SDGHttpResponseFilter {
    String filter(String url, String body);
}
