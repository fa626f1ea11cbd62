package ae.belvatro.libraryuaepass.network;

import ae.belvatro.libraryuaepass.network.handlers.DSGClientArgs;
import ae.belvatro.libraryuaepass.network.handlers.DSGHttpClientArgs;
import ae.belvatro.libraryuaepass.network.handlers.DSGHttpHeader;
import ae.belvatro.libraryuaepass.network.handlers.DSGJsonResponse;
import ae.belvatro.libraryuaepass.network.handlers.DSGJsonResponseHandler;
import ae.belvatro.libraryuaepass.network.handlers.DSGJsonResponseHandler2;
import ae.belvatro.libraryuaepass.network.handlers.DSGXmlResponseHandler;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import cz.msebera.android.httpclient.message.BasicHeader;
import com.google.gson.stream.JsonReader;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.stream.JsonToken;
import com.google.gson.TypeAdapter;
import cz.msebera.android.httpclient.HttpEntity;
import com.google.gson.stream.JsonWriter;
import com.loopj.android.http.RequestParams;
import com.google.gson.JsonDeserializationContext;
import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.JsonDeserializer;
import cz.msebera.android.httpclient.Header;
import com.google.gson.JsonElement;
import com.loopj.android.http.AsyncHttpResponseHandler;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * This is Abstract Class to set and create Http Client to make connection with
 * server.and help to make Synchronous Asynchronous request for connection.
 */
@Deprecated
public abstract class AbstractHttpClient extends AsyncHttpClient implements AbstractHttpClientInterface {
    /**
     * Only the GET JSON path sends this as Content-Type. The POST JSON paths add a plain
     * "application/json" with no charset.
     */
    public static final String JSON_FORMAT = "application/json; charset=UTF-8";

    private static final String TAG = AbstractHttpClient.class.getName();
    /**
     * Reads the value through nextString() and parses it with Integer.parseInt, so the text "42"
     * gives 42. A JSON null gives null. On write, null becomes JSON null and any other value is
     * written as a number.
     */
    private static TypeAdapter<Integer> IntegerTypeAdapter = new TypeAdapter<Integer>() {
        public void write(JsonWriter out, Integer value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }

        public Integer read(JsonReader reader) throws IOException {
            JsonToken peek = reader.peek();
            if (peek == JsonToken.NULL) {
                reader.nextNull();
                return null;
            } else {
                try {
                    String result = reader.nextString();
                    // An empty string counts as "no value" and gives null, not a parse error.
                    if ("".equals(result)) {
                        return null;
                    }

                    return Integer.parseInt(result);
                } catch (NumberFormatException e) {
                    // Non-numeric text such as "abc" is rethrown as the mapper's format exception,
                    // so callers see a parse failure rather than a NumberFormatException.
                    throw new JsonSyntaxException(e);
                }
            }
        }
    };
    /**
     * The same rules as the Integer adapter, applied to doubles: "" gives null, "1.5" gives 1.5,
     * and non-numeric text raises a format exception.
     */
    private static TypeAdapter<Double> DoubleTypeAdapter = new TypeAdapter<Double>() {
        public void write(JsonWriter out, Double value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }

        public Double read(JsonReader reader) throws IOException {
            JsonToken peek = reader.peek();
            if (peek == JsonToken.NULL) {
                reader.nextNull();
                return null;
            } else {
                try {
                    String result = reader.nextString();
                    if ("".equals(result)) {
                        return null;
                    }

                    return Double.parseDouble(result);
                } catch (NumberFormatException e) {
                    throw new JsonSyntaxException(e);
                }
            }
        }
    };
    /**
     * Accepts a boolean in three encodings: a real boolean, a number, or a string. Any other
     * token, such as an object or an array, throws IllegalStateException.
     */
    private static final TypeAdapter<Boolean> booleanAsIntAdapter = new TypeAdapter<Boolean>() {
        public Boolean read(JsonReader reader) throws IOException {
            JsonToken peek = reader.peek();
            switch (peek) {
                case BOOLEAN:
                    return reader.nextBoolean();
                case NULL:
                    reader.nextNull();
                    return null;
                case NUMBER:
                    // Any nonzero number is true. For example, 2 gives true and 0 gives false.
                    return reader.nextInt() != 0;
                case STRING:
                    // Only the exact string "1" is true. The strings "true", "0" and "yes" all
                    // give false.
                    return "1".equals(reader.nextString());
                default:
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
            }
        }

        public void write(JsonWriter out, Boolean value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }
    };
    private String baseUrl = null;
    /**
     * One flag is shared by every request on this client. Each new request resets it to false, and
     * cancelRequests sets it to true. While it is true, the JSON and XML callbacks drop their
     * results.
     */
    public boolean isCancelled = false;
    private boolean isDebug = false;
    private Context mContext;
    private boolean filter = false;

    /**
     * Creates the client with a 60 second timeout and at most 50 connections.
     *
     * @param ctx Application Context Object.
     */
    public AbstractHttpClient(Context ctx) {
        super();
        // 60 * 1000 = 60000 ms.
        setTimeout(60 * 1000);
        setMaxConnections(50);
        mContext = ctx;
    }

    /**
     * This method is used to Add All Headers
     */
    private void addAllHeaders() {
        // Copies the subclass's getHeaders() list onto the client. When that list is null or
        // empty, nothing is cleared, so headers added earlier stay in place.
        List<Header> headers = getHeaders();
        if (headers != null && !headers.isEmpty()) {
            // Existing headers are cleared only when a replacement list exists. This avoids piling
            // up duplicates when the same list is added on every request.
            removeAllHeaders();
            for (Header header : headers) {
                addHeader(header.getName(), header.getValue());
            }
        }

    }

    /**
     * This method is used to convert Response( DSGJsonResponse[].Json).
     *
     * @param theClass The element class of the array.
     * @param response The JSON response string.
     * @return DSGJsonResponse[].Object;
     */
    private DSGJsonResponse[] convertJSONArrayResponse(Class<? extends DSGJsonResponse> theClass,
                                                       String response) {
        DSGJsonResponse[] dsgJsonResponse;
        // A one-element array is built only to obtain the array class, for example Foo[].class.
        // The mapper then creates an array of the real length.
        dsgJsonResponse = (DSGJsonResponse[]) Array.newInstance(theClass, 1);
        return getGson().fromJson(response, dsgJsonResponse.getClass());
    }

    private String getAbsoluteUrl(String relativeUrl) {
        // Plain concatenation with no slash handling. For example, "base/" + "items" gives
        // "base/items", and "base" + "items" gives "baseitems". baseUrl must be set before any
        // request.
        return baseUrl + relativeUrl;
    }

    private String getQueryUrl(String relativeUrl, RequestParams params) {
        // The "?" is always appended, even when params has no entries, and params must not be
        // null.
        return getAbsoluteUrl(relativeUrl) + "?" + params.toString();
    }

    /**
     * This method is used to perform asynchronous Get Request.
     *
     * @param context The context
     * @param url     The URL you want to use
     * @param params  The request parameter you want to use
     * @param handler The handler you need to set
     */
    public void asyncGet(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler, DSGClientArgs clientArgs) {
        // Resets the flag so that a cancel from an earlier request does not silence this one.
        isCancelled = false;
        // This overload takes headers only from clientArgs; addAllHeaders is not called here.
        // clientArgs must be a DSGHttpClientArgs or null. When it is null, or holds no headers,
        // the header array is null.
        super.get(context, getAbsoluteUrl(url), (Header[]) getClientHttpHeaders((DSGHttpClientArgs) clientArgs), params, handler);

    }

    /**
     * This method is used to perform asynchronous Post Request.
     *
     * @param url     The URL you want to use
     * @param params  The request parameter you want to use
     * @param handler The handler you need to set
     */
    public void asyncPost(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        isCancelled = false;
        // A form post drops the JSON Content-Type that a JSON request left on the client.
        removeHeader("Content-Type");
        addAllHeaders();
        super.post(getAbsoluteUrl(url), params, handler);
    }

    /**
     * Cancel all current requests. Including the Context object.
     *
     * @param context        The Android Context that will be used.
     * @param mayInterrupted When true, interrupt the Thread the request is
     *                       performed on.
     */
    public void cancelRequests(Context context, boolean mayInterrupted) {
        super.cancelRequests(context, mayInterrupted);
        // The flag is set after the base cancel so that callbacks still arriving are ignored.
        isCancelled = true;
    }

    /**
     * This method is used to convert Response( String to DSGJsonResponse).
     *
     * @param theClass The class to convert to.
     * @param response The JSON response string.
     * @return DSGJsonResponse Object;
     */
    public DSGJsonResponse convertJSONResponse(Class<? extends DSGJsonResponse> theClass,
                                               String response) {
        return getGson().fromJson(response, theClass);
    }

    /**
     * This method is used to convert DSGJsonResponse into String.
     *
     * @param jsonResponse The JSON response (DSGJsonResponse) object
     * @return String
     */
    public String convertToJSONString(DSGJsonResponse jsonResponse) {
        return getGson().toJson(jsonResponse);
    }

    public void failedResponse(Context context, String url, Class<? extends DSGJsonResponse> theClass,
                               Throwable error, DSGJsonResponseHandler handler) {
        failedResponse(context, url, theClass, error, handler, null);
    }

    /**
     * This method is used to perform Get Request.
     *
     * @param context The Context
     * @param url     The URL you want to use
     * @param params  The request parameter you want to use
     * @param handler The handler you need to set
     */
    public void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler,
                    DSGClientArgs clientArgs) {
        asyncGet(context, url, params, handler, clientArgs);
    }

    /**
     * @return baseUrl the the base URL you set
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * @return Object the header you set for http request.
     */
    @SuppressWarnings("unused")
    public Object getClientHttpHeaders(DSGHttpClientArgs clientArgs) {
        // Returns a Header[] of the same length and order as the argument's headers, or
        // null when the argument or its headers are null.
        if (clientArgs != null && clientArgs.getHeaders() != null) {
            DSGHttpHeader[] dsgHeaders = clientArgs.getHeaders();
            Header[] headers = new Header[dsgHeaders.length];
            for (int i = 0; i < dsgHeaders.length; i++) {
                headers[i] = new BasicHeader(dsgHeaders[i].getName(), dsgHeaders[i].getValue());
            }
            return headers;
        } else {
            return null;
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * This method is used to get DSGHttpClientArgs Object.
     *
     * @param statusCode The HTTP status code
     * @param headers The header you wan to add to request
     * @param responseBody The responseBody you use
     * @return DSGHttpClientArgs
     */
    public DSGHttpClientArgs getDSGHttpResponseArgs(int statusCode, Object headers,
                                                    String responseBody) {
        // headers must be a Header[] or null.
        Header[] helpHeaders = (Header[]) headers;

        // When headers is null, the two-argument constructor is used, so responseBody is not
        // carried into the result.
        if (headers == null) {
            return new DSGHttpClientArgs(statusCode, null);
        } else {
            DSGHttpHeader[] headerList = new DSGHttpHeader[helpHeaders.length];

            for (int i = 0; i < helpHeaders.length; i++) {
                headerList[i] = DSGHttpHeader.createBasicHeader(helpHeaders[i].getName(),
                        helpHeaders[i].getValue());
            }

            return new DSGHttpClientArgs(statusCode, headerList, responseBody);
        }
    }

    public Gson getGson() {
        // A fresh mapper is built on every call, so adapter and date-format changes take effect on
        // the next conversion.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(double.class, DoubleTypeAdapter);
        builder.registerTypeAdapter(Double.class, DoubleTypeAdapter);
        builder.registerTypeAdapter(int.class, IntegerTypeAdapter);
        builder.registerTypeAdapter(Integer.class, IntegerTypeAdapter);
        builder.registerTypeAdapter(Boolean.class, booleanAsIntAdapter);
        builder.registerTypeAdapter(boolean.class, booleanAsIntAdapter);
        builder.registerTypeAdapter(Date.class, new DateDeserializer());
        builder.registerTypeAdapter(Date.class, new DateSerializer());
        // Null fields are written as JSON null instead of being left out.
        builder.serializeNulls();
        // The subclass hook runs last, so registrations made there are added after the built-in
        // adapters.
        onInitGsonBuilder(builder);
        return builder.create();
    }

    public void getJsonResponse(Context context, DSGJsonResponseHandler handler, RequestParams params, Class<? extends DSGJsonResponse> theClass) {
        getJsonResponse(context, "", handler, null, params, theClass);
    }

    /**
     * This method is used to get String array of Multiple DateFormat.
     *
     * @return String array of Multiple DateFormat.
     */
    public String[] getMultipleDateFormats() {
        // Yields a single-format array from getDateFormat(), or null when no format is set. A
        // subclass can override this to return several formats, which are tried in order.
        if (getDateFormat() != null) {
            return new String[]{getDateFormat()};
        }
        return null;
    }

    public RequestParams getRequestParams() {
        return new RequestParams();
    }

    /**
     * This method is used to get XML Response from server.
     *
     * @param context Application Context Object.
     * @param url     XML File Path.
     * @param handler DSGXmlResponseHandler
     */
    public void getXMLResponse(Context context, String url, final DSGXmlResponseHandler handler, RequestParams params) {
        removeHeader("Content-Type");
        get(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A cancelled client drops both success and failure for XML requests.
                if (isCancelled()) {
                    return;
                }
                if (handler != null) {
                    // Decodes with the platform default charset.
                    String xmlString = new String(responseBody);
                    handler.handleSuccessResponse(xmlString);
                }
            }

            /**
             * Implement this method to handle the progress info.
             *
             * @param bytesWritten
             *            How many bytes have been written so far
             * @param totalBytes
             *            The total bytes to be written
             */
            @Override
            public void onProgress(long bytesWritten, long totalBytes) {
                super.onProgress(bytesWritten, totalBytes);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                if (isCancelled()) {
                    return;
                }
                if (handler != null) {
                    handler.handleFailedResponse(error);
                }
            }
        }, null);
    }

    /**
     * @return true/false the isCancelled object.
     */
    public boolean isCancelled() {
        return isCancelled;
    }

    /**
     * @return true/false the isDebug.
     */
    public boolean isDebug() {
        return isDebug;
    }

    /**
     * This method is used to perform Post Request.
     *
     * @param url     The URL you want to use
     * @param params  The request parameter you want to use
     * @param handler The handler you need to set
     */
    public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        asyncPost(url, params, handler);
    }

    /**
     * This method is used to perform Post Request for JSON Response..
     *
     * @param context
     *            The Context
     * @param url
     *            The URL
     * @param handler
     *            The Handler
     * @param theClass
     *            The class parameter
     */
    public void postJsonResponse(Context context, String url, RequestParams params,
                                 final DSGJsonResponseHandler handler, final Class<? extends DSGJsonResponse> theClass) {
        post(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // On success the args carry the status code and headers but no body.
                successResponse(context, responseBody, handler,
                        getDSGHttpResponseArgs(statusCode, headers, null), url, theClass);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // On failure the raw body, if any, is kept as text in the args passed to the
                // handler.
                String bodyAsString = null;
                if (responseBody != null) {
                    bodyAsString = new String(responseBody);
                }
                failedResponse(context, url, theClass, error, handler,
                        getDSGHttpResponseArgs(statusCode, headers, bodyAsString));
            }

        });

    }

    /**
     * This method is used to set baseUrl.
     *
     * @param url The url you want to set
     */
    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * This method is used to set basic Authentication for the connection.
     *
     * @param username The username
     * @param password The password
     */
    public void setBasicAuth(String username, String password) {
        super.setBasicAuth(username, password);
    }

    /**
     * This method is used to set Cancelled.
     *
     * @param isCancelled The isCancelled
     */
    public void setCancelled(boolean isCancelled) {
        this.isCancelled = isCancelled;
    }

    /**
     * This method is used to set Debug.
     *
     * @param isDebug The isDebug
     */
    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }

    public void successResponse(Context context, byte[] responseBody, DSGJsonResponseHandler handler,
                                String url, Class<? extends DSGJsonResponse> theClass) {
        successResponse(context, responseBody, handler, null, url, theClass);
    }

    /**
     * This method is used to Asynchronous Failed Response Handler.
     *
     * @param context      The Context
     * @param url          The URL of the failed request
     * @param theClass     The class parameter
     * @param error        The error Object is throwable
     * @param handler      The handler
     * @param clientArgs   The clientArgs
     */
    public void failedResponse(Context context, String url, Class<? extends DSGJsonResponse> theClass,
                               Throwable error, DSGJsonResponseHandler handler, DSGClientArgs clientArgs) {


        // Failures are dropped while the client is cancelled or when there is no handler.
        if (!isCancelled() && handler != null) {
            handler.handleFailedResponse(context, clientArgs, error);
        }

    }

    /**
     * This method is used to perform Get Request.
     *
     * @param context The Context
     * @param url     The URL you want to use
     * @param params  The request parameter you want to use
     * @param handler The handler you need to set
     */
    public void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        get(context, url, params, handler, null);
    }

    /**
     * This method is used to get JSON Response, used for only Get Methods.
     *
     * @param context  The Context
     * @param handler  The DSGJsonResponseHandler
     * @param theClass The class parameter
     */
    public void getJsonResponse(Context context, DSGJsonResponseHandler handler, Class<? extends DSGJsonResponse> theClass) {
        getJsonResponse(context, "", handler, null, null, theClass);
    }

    /**
     * This method is used to perform Post Request.
     *
     * @param context The context
     * @param url     The URL you want to use
     * @param params  The request parameter you want to use
     * @param handler The handler you need to set
     */
    public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        asyncPost(context, url, params, handler);
    }

    /**
     * This method is used to perform Post Request for JSON Response.
     *
     * @param context    The Context
     * @param url        The URL
     * @param params     The RequestParams
     * @param entity     The Request Entity
     * @param handler    The Handler
     * @param theClass   The class parameter
     */
    public void postJsonResponse(Context context, String url, RequestParams params, HttpEntity entity,
                                 final DSGJsonResponseHandler handler, final Class<? extends DSGJsonResponse> theClass) {

        isCancelled = false;
        addAllHeaders();
        // Added after addAllHeaders, because a non-empty getHeaders() list would otherwise clear
        // it.
        addHeader("Content-Type", "application/json");
        // The params go into the query string, for example "base/items" + "?" + "a=1", and entity
        // is sent as the body.
        post(context, getQueryUrl(url, params), entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onProgress(long bytesWritten, long totalBytes) {
                super.onProgress(bytesWritten, totalBytes);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // This path passes no clientArgs to the success handler, so it receives null args.
                successResponse(context, responseBody, handler, url, theClass);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                String bodyAsString = null;
                if (responseBody != null) {
                    bodyAsString = new String(responseBody);
                }
                failedResponse(context, url, theClass, error, handler,
                        getDSGHttpResponseArgs(statusCode, headers, bodyAsString));

            }

        });

    }

    /**
     * This method is used to Asynchronous Success Response Handler.
     *
     * @param context      The Context
     * @param responseBody The responseBody String
     * @param handler      The handler
     * @param clientArgs   The clientArgs
     * @param url          The URL you want to use
     * @param theClass     The class parameter
     */
    public void successResponse(Context context, byte[] responseBody, DSGJsonResponseHandler handler,
                                DSGClientArgs clientArgs, String url, Class<? extends DSGJsonResponse> theClass) {

        // Checked before any decoding, so a cancelled or handler-less request does no parsing
        // work.
        if (isCancelled() || handler == null) {
            return;
        }

        String jsonResponse = new String(responseBody);
        // The filter runs before the empty-body and array checks, so those checks see the filtered
        // text.
        if (filter) {
            try {
                jsonResponse = filterResponse(jsonResponse, url);
            } catch (Exception e) {
                // Any exception from the filter is reported to the handler as a
                // ClassCastException, and the original exception is not passed on.
                handler.handleFailedResponse(context, clientArgs, new ClassCastException());
                return;
            }
        }

        // With no target class, the handler is told of success with a null object whatever the
        // body holds.
        if (theClass == null) {
            handler.handleSuccessResponse((DSGJsonResponse) null, clientArgs);
        } else {
            // An empty body yields a default instance built with the no-argument constructor.
            if (Utils.isEmpty(jsonResponse)) {
                try {
                    handler.handleSuccessResponse(theClass.newInstance(), clientArgs);
                    return;
                } catch (InstantiationException e) {
                    // If construction fails, the code falls through to the normal parse path
                    // below.
                    Log.d(TAG, e.getMessage());
                } catch (IllegalAccessException e) {
                    Log.d(TAG, e.getMessage());
                }
            }

            // Only a leading "[" selects array parsing. A body that starts with whitespace before
            // "[" is parsed as a single object.
            boolean isJsonArray = jsonResponse.startsWith("[");

            try {
                if (isJsonArray) {
                    DSGJsonResponse[] jsonResponses = convertJSONArrayResponse(theClass,
                            jsonResponse);
                    handler.handleSuccessResponse(jsonResponses, clientArgs);
                } else {
                    DSGJsonResponse theResponse = convertJSONResponse(theClass, jsonResponse);
                    handler.handleSuccessResponse(theResponse, clientArgs);
                }
            } catch (Exception e) {
                Log.d(TAG, String.valueOf(e.getMessage()));
                // Any parse or handler exception is reported as a ClassCastException carrying no
                // cause.
                handler.handleFailedResponse(context, clientArgs, new ClassCastException());
            }
        }
    }

    /**
     * This method is used to perform asynchronous Get Request.
     *
     * @param url     The URL you want to use
     * @param params  The request parameter you want to use
     * @param handler The handler you need to set
     */
    public void asyncGet(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        // Uses the client-wide headers from getHeaders(), not per-request headers.
        isCancelled = false;
        addAllHeaders();
        super.get(getAbsoluteUrl(url), params, handler);
    }

    /**
     * This method is used to perform Get Request.
     *
     * @param url     The URL you want to use
     * @param params  The request parameter you want to use
     * @param handler The handler you need to set
     */
    public void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        asyncGet(url, params, handler);
    }

    /**
     * This method is used to get JSON Response, used for only Get Methods.
     *
     * @param context    The Context
     * @param url        The URL you want get JSON Response
     * @param handler    The DSGJsonResponseHandler
     * @param clientargs DSGClientArgs object
     * @param params     Query parameters you want to include in request URL
     * @param theClass   The class parameter
     */
    public void getJsonResponse(Context context, String url, final DSGJsonResponseHandler handler, final DSGClientArgs clientargs, RequestParams params, final Class<? extends DSGJsonResponse> theClass) {
        // Adapts the single-handler form to DSGJsonResponseHandler2. Calls are forwarded only when
        // handler is non-null, and progress goes to this client's handleProgressResponse hook.
        getJsonResponse(context, url, new DSGJsonResponseHandler2() {

            @Override
            public void handleSuccessResponse(DSGJsonResponse jsonResponse, DSGClientArgs clientArgs) {
                if (handler != null) {
                    handler.handleSuccessResponse(jsonResponse, clientArgs);
                }
            }

            @Override
            public void handleSuccessResponse(DSGJsonResponse[] jsonResponses, DSGClientArgs clientArgs) {
                if (handler != null) {
                    handler.handleSuccessResponse(jsonResponses, clientArgs);
                }
            }

            @Override
            public void handleProgressResponse(ProgressState progressState) {
                AbstractHttpClient.this.handleProgressResponse(context, progressState);
                // recycle() runs as soon as the hook returns, so the hook should read the state
                // only while it runs.
                progressState.recycle();
            }

            @Override
            public void handleFailedResponse(Context context, DSGClientArgs clientArgs, Throwable error) {
                if (handler != null) {
                    handler.handleFailedResponse(context, clientArgs, error);
                }
            }
        }, clientargs, params, theClass);
    }

    /**
     * This method is used to perform asynchronous Post Request.
     *
     * @param context The context
     * @param url     The URL you want to use
     * @param params  The request parameter you want to use
     * @param handler The handler you need to set
     */
    public void asyncPost(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        isCancelled = false;
        removeHeader("Content-Type");
        addAllHeaders();
        super.post(context, getAbsoluteUrl(url), params, handler);
    }

    public void getJsonResponse(Context context, String url, DSGJsonResponseHandler handler, RequestParams params, Class<? extends DSGJsonResponse> theClass) {
        getJsonResponse(context, url, handler, null, params, theClass);
    }

    public void getJsonResponse(Context context, String url, DSGJsonResponseHandler2 handler, RequestParams params, Class<? extends DSGJsonResponse> theClass) {
        getJsonResponse(context, url, handler, null, params, theClass);
    }

    public void postJsonResponse(Context context, String url, HttpEntity entity, DSGJsonResponseHandler handler, final Class<? extends DSGJsonResponse> theClass) {
        // The same as the query-string POST overload, but params are not appended; the body comes
        // only from entity.
        isCancelled = false;
        addAllHeaders();
        addHeader("Content-Type", "application/json");
        post(context, getAbsoluteUrl(url), entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onProgress(long bytesWritten, long totalBytes) {
                super.onProgress(bytesWritten, totalBytes);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                successResponse(context, responseBody, handler, url, theClass);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                String bodyAsString = null;
                if (responseBody != null) {
                    bodyAsString = new String(responseBody);
                }
                failedResponse(context, url, theClass, error, handler,
                        getDSGHttpResponseArgs(statusCode, headers, bodyAsString));

            }

        });

    }

    /**
     * This method is used to get JSON Response, used for only Get Methods.
     *
     * @param context    The Context
     * @param url        The URL you want get JSON Response
     * @param handler    The DSGJsonResponseHandler
     * @param clientargs DSGClientArgs object
     * @param params     Query parameters you want to include in request URL
     * @param theClass   The class parameter
     */
    public void getJsonResponse(Context context, String url, final DSGJsonResponseHandler2 handler, DSGClientArgs clientargs, RequestParams params, final Class<? extends DSGJsonResponse> theClass) {

        // Client-wide headers go first, then the JSON Content-Type. Any headers in clientargs are
        // supplied per request by asyncGet.
        addAllHeaders();
        addHeader("Content-Type", JSON_FORMAT);
        get(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                successResponse(context, responseBody, handler, getDSGHttpResponseArgs(statusCode, headers, null), url, theClass);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // In debug mode the failed body and the absolute URL are logged at info level.
                if (isDebug()) {
                    if (responseBody != null) {
                        String bodyAsString = new String(responseBody);
                        Log.i(AbstractHttpClient.this.getClass().getName(), bodyAsString);
                    }
                    Log.i(AbstractHttpClient.this.getClass().getName(), getAbsoluteUrl(url));
                }
                String bodyAsString = null;
                if (responseBody != null) {
                    bodyAsString = new String(responseBody);
                }
                failedResponse(context, url, theClass, error, handler,
                        getDSGHttpResponseArgs(statusCode, headers, bodyAsString));
            }

            @Override
            public void onProgress(long bytesWritten, long totalBytes) {
                super.onProgress(bytesWritten, totalBytes);
                // handler is called here without a null check, so progress requires a non-null
                // handler.
                handler.handleProgressResponse(DSGJsonResponseHandler2.ProgressState.obtain(bytesWritten,
                        totalBytes));
            }
        }, clientargs);
    }

    public void postJsonResponse(Context context, String url, DSGJsonResponse jsonRequest, final DSGJsonResponseHandler handler, final Class<? extends DSGJsonResponse> theClass) {
        try {
            // Serialized with the same mapper settings used for responses, including the date
            // format and null fields.
            String jsonString = convertToJSONString(jsonRequest);
            StringEntity requestBody = new StringEntity(jsonString);
            postJsonResponse(context, url, requestBody, handler, theClass);
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage());
            // Reported with no clientArgs, through the same cancel and null-handler checks as
            // other failures.
            failedResponse(context, url, theClass, e, handler);
        }
    }

    /**
     * Hook to filter the response body before it is parsed. Returns the
     * response unchanged by default.
     *
     * @param response response body string (regardless it is JSON or XML or
     *                 HTML).
     * @param url      the url the request was sent to.
     * @return the filtered response string.
     * @throws Exception return exception.
     */
    public String filterResponse(String response, String url) throws Exception {
        // Hook used by successResponse only while filter is true. Throwing from it turns the
        // response into a failure.
        return response;
    }

    public String getDateFormat() {
        return null;
    }

    public List<Header> getHeaders() {
        // null means addAllHeaders leaves the current headers untouched.
        return null;
    }

    /**
     * This method is used to handle asynchronous Progress Response.
     *
     * @param context       The Context
     * @param progressState The progressState
     */
    public void handleProgressResponse(Context context, DSGJsonResponseHandler2.ProgressState progressState) {
    }

    /**
     * Called on every getGson() call after the built-in adapters are registered.
     */
    public void onInitGsonBuilder(GsonBuilder builder) {
    }

    /**
     * An inner class, so each parse reads the enclosing client's current getMultipleDateFormats().
     */
    public class DateDeserializer implements JsonDeserializer<Date> {

        private DateDeserializer() {
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // With no formats configured, every date field deserializes to null.
            if (getMultipleDateFormats() == null) {
                return null;
            }
            // Formats are tried in order and the first that parses wins. SimpleDateFormat.parse
            // may stop before the end of the text, so a shorter format listed first can match a
            // longer value.
            for (String format : getMultipleDateFormats()) {
                try {
                    // Locale.US keeps month and day names independent of the device locale. A new
                    // formatter is made each time because SimpleDateFormat is not thread-safe.
                    return new SimpleDateFormat(format, Locale.US).parse(json.getAsString());
                } catch (ParseException e) {
                    // try the next format
                }
            }
            // Reached only when every format failed. The message lists the formats that were
            // tried.
            throw new JsonParseException("Unparseable date: \"" + json.getAsString() + "\". Supported formats: " + Arrays.toString(getMultipleDateFormats()));

        }

    }

    public class DateSerializer implements JsonSerializer<Date> {

        private DateSerializer() {
        }

        @Override
        public JsonElement serialize(Date srcDate, Type type, JsonSerializationContext ctx) {
            // With no format set this returns null instead of a string value.
            if (getDateFormat() != null) {
                SimpleDateFormat sdf = new SimpleDateFormat(getDateFormat(), java.util.Locale.US);
                return new JsonPrimitive(sdf.format(srcDate));
            }
            return null;
        }

    }

}
