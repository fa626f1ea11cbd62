package ae.belvatro.libraryuaepass.network;

import ae.belvatro.libraryuaepass.network.handlers.DSGClientArgs;
import ae.belvatro.libraryuaepass.network.handlers.DSGHttpClientArgs;
import ae.belvatro.libraryuaepass.network.handlers.DSGJsonResponse;
import ae.belvatro.libraryuaepass.network.handlers.DSGJsonResponseHandler;
import ae.belvatro.libraryuaepass.network.handlers.DSGJsonResponseHandler2;
import ae.belvatro.libraryuaepass.network.handlers.DSGXmlResponseHandler;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * This interface used to handle network connection request.
 *
 */
public interface AbstractHttpClientInterface {

    /**
     * Cancel all current requests. Including the Context object.
     *
     * @param context        The Android Context that will be used.
     * @param mayInterrupted When true, interrupt the Thread the request is
     *                       performed on.
     */
    void cancelRequests(Context context, boolean mayInterrupted);

    /**
     * This method is used to perform Get Request.
     *
     * @param context The Context
     * @param url     The URL you want to use
     * @param params  The request parameter you want to use
     * @param handler The handler you need to set
     */
    void get(Context context, String url, RequestParams params,
             AsyncHttpResponseHandler handler);

    /**
     * This method is used to perform Get Request.
     *
     * @param context    The Context
     * @param url        The URL you want to use
     * @param params     The request parameter you want to use
     * @param handler    The handler you need to set
     * @param clientArgs DSGClientArgs object
     */
    void get(Context context, String url, RequestParams params,
             AsyncHttpResponseHandler handler, DSGClientArgs clientArgs);

    /**
     * This method is used to perform Get Request.
     *
     * @param url     The URL you want to use
     * @param params  The request parameter you want to use
     * @param handler The handler you need to set
     */
    void get(String url, RequestParams params, AsyncHttpResponseHandler handler);

    /**
     * @return baseUrl the the base URL you set
     */
    String getBaseUrl();

    /**
     * @return Object the header you set for http request.
     */
    Object getClientHttpHeaders(DSGHttpClientArgs clientArgs);

    /**
     * This method is used to get DSGHttpClientArgs Object.
     *
     * @param statusCode   The HTTP status code
     * @param headers      The header you wan to add to request
     * @param responseBody The response body
     * @return DSGHttpClientArgs
     */
    DSGHttpClientArgs getDSGHttpResponseArgs(int statusCode, Object headers,
                                             String responseBody);

    /**
     * This method is used to get JSON Response, used for only Get Methods.
     *
     * @param context    The Context
     * @param url        The URL you want get JSON Response
     * @param handler    The DSGJsonResponseHandler
     * @param clientArgs DSGClientArgs object
     * @param params     Query parameters you want to include in request URL
     * @param theClass   The class parameter
     */
    void getJsonResponse(Context context, String url,
                         DSGJsonResponseHandler2 handler, DSGClientArgs clientArgs, RequestParams params,
                         Class<? extends DSGJsonResponse> theClass);

    /**
     * This method is used to get JSON Response, used for only Get Methods.
     *
     * @param context  The Context
     * @param url      The URL you want get JSON Response
     * @param handler  The DSGJsonResponseHandler
     * @param params   Query parameters you want to include in request URL
     * @param theClass The class parameter
     */
    void getJsonResponse(Context context, String url,
                         DSGJsonResponseHandler2 handler, RequestParams params,
                         Class<? extends DSGJsonResponse> theClass);

    /**
     * This method is used to get JSON Response, used for only Get Methods.
     *
     * @param context    The Context
     * @param url        The URL you want get JSON Response
     * @param handler    The DSGJsonResponseHandler
     * @param clientArgs DSGClientArgs object
     * @param params     Query parameters you want to include in request URL
     * @param theClass   The class parameter
     */
    void getJsonResponse(Context context, String url,
                         DSGJsonResponseHandler handler, DSGClientArgs clientArgs, RequestParams params,
                         Class<? extends DSGJsonResponse> theClass);

    /**
     * This method is used to get JSON Response, used for only Get Methods.
     *
     * @param context  The Context
     * @param url      The URL you want get JSON Response
     * @param handler  The DSGJsonResponseHandler
     * @param params   Query parameters you want to include in request URL
     * @param theClass The class parameter
     */
    void getJsonResponse(Context context, String url,
                         DSGJsonResponseHandler handler, RequestParams params,
                         Class<? extends DSGJsonResponse> theClass);

    /**
     * This method is used to get XML Response from server.
     *
     * @param context Application Context Object.
     * @param url     XML File Path.
     * @param handler DSGXmlResponseHandler
     */
    void getXMLResponse(Context context, String url,
                        DSGXmlResponseHandler handler, RequestParams params);

    /**
     * This method is used to handle asynchronous Progress Response.
     *
     * @param context       The Context
     * @param progressState The progressState
     */
    void handleProgressResponse(Context context,
                                DSGJsonResponseHandler2.ProgressState progressState);

    /**
     * @return true/false the isCancelled object.
     */
    boolean isCancelled();

    /**
     * @return true/false the isDebug.
     */
    boolean isDebug();

    /**
     * This method is used to perform Post Request.
     *
     * @param context The context
     * @param url     The URL you want to use
     * @param params  The request parameter you want to use
     * @param handler The handler you need to set
     */
    void post(Context context, String url, RequestParams params,
              AsyncHttpResponseHandler handler);

    /**
     * This method is used to perform Post Request.
     *
     * @param url     The URL you want to use
     * @param params  The request parameter you want to use
     * @param handler The handler you need to set
     */
    void post(String url, RequestParams params, AsyncHttpResponseHandler handler);

    /**
     * This method is used to set baseUrl.
     *
     * @param url
     *            The url you want to set
     */
    void setBaseUrl(String url);

    /**
     * This method is used to set Cancelled.
     *
     * @param isCancelled The isCancelled
     */
    void setCancelled(boolean isCancelled);

    /**
     * This method is used to set Debug.
     *
     * @param isDebug The isDebug
     */
    void setDebug(boolean isDebug);

    /**
     * When true, successful response bodies pass through filterResponse before the empty-body,
     * array and object checks. If the filter throws, the handler gets a ClassCastException instead
     * of the thrown exception. When false, the body is parsed as received. The flag does not
     * affect getXMLResponse or the failure paths.
     */
    void setFilter(boolean filter);

}
