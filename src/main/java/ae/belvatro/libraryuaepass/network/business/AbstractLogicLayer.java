/*
 * Base class for network logic that runs Retrofit calls and turns their results into SDGResponse
 * or SDGResponseError objects for an SDGResponseCallback. enqueue starts an asynchronous call and
 * keeps it in a list until Retrofit reports a response or a failure. cancelAllRequest asks the
 * client, if one is set, to cancel everything, then cancels and drops each tracked call. execute
 * runs a call synchronously instead. Responses outside the success range are sent as failures that
 * carry the server's error text.
 */
package ae.belvatro.libraryuaepass.network.business;

import ae.belvatro.libraryuaepass.network.SDGAbstractHttpClient;
import ae.belvatro.libraryuaepass.network.model.SDGResponse;
import ae.belvatro.libraryuaepass.network.model.SDGResponseCallback;
import ae.belvatro.libraryuaepass.network.model.SDGResponseError;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import okhttp3.RequestBody;
import okhttp3.MediaType;

public abstract class AbstractLogicLayer {
    private static final String TAG = AbstractLogicLayer.class.getName();
    public SDGAbstractHttpClient client;
    /**
     * Calls started by enqueue that have not finished yet; each one is removed in whichever
     * Retrofit callback ends it.
     */
    private List<Call> calls = new ArrayList<>();

    public void cancelAllRequest() {
        if (client != null) {
            client.cancelAll();
        }
        // Removing through the iterator avoids the ConcurrentModificationException that removing
        // during a for-each loop would throw.
        for (Iterator<Call> it = calls.iterator(); it.hasNext(); ) {
            Call call = it.next();
            call.cancel();
            it.remove();
        }
    }

    public <T> void enqueue(final Call<T> call, final SDGResponseCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (callback != null)
                    sendFailure(call, t, callback);
                // A cancelled call also ends up here, and sendFailure records call.isCanceled() so
                // the error can be told apart from a real failure.
                calls.remove(call);
            }

            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (callback != null)
                    sendSuccess(response, callback);
                calls.remove(call);
            }
        });
        // The call is added only after enqueue returns, so cancelAllRequest can miss a call that
        // is still in this window.
        calls.add(call);
    }

    public <T> SDGResponse<T> execute(final Call<T> call) {
        try {
            Response<T> apiResponse = call.execute();
            SDGResponse<T> response = new SDGResponse<>(apiResponse.isSuccessful(), apiResponse.code(), apiResponse.body());
            response.setHeaders(apiResponse.headers());
            return response;
        } catch (IOException e) {
            // An I/O failure gives null, so callers must check for it; a non-2xx reply still
            // returns an SDGResponse with isSuccessful false.
            return null;
        }
    }

    public RequestBody getBody(String param) {
        // The param string must already be serialized JSON; it is sent as-is with the UTF-8 JSON
        // media type.
        return RequestBody.create(MediaType.get("application/json; charset=utf-8"), param);
    }

    public <T> void sendFailure(SDGResponseError failure, SDGResponseCallback<T> callback) {
        callback.onFailure(failure);
    }

    public <T> void sendSuccess(T body, SDGResponseCallback<T> callback) {
        // Builds a success response with code 200 and no headers around a body that did not come
        // from an HTTP call.
        sendSuccess(new SDGResponse<T>(true, 200, body), callback);
    }

    public <T> void sendSuccess(SDGResponse<T> success, SDGResponseCallback<T> callback) {
        callback.onResponse(success);
    }

    private <T> void sendFailure(final Call<T> call, Throwable t, SDGResponseCallback<T> callback) {
        SDGResponseError failure = new SDGResponseError(t);
        failure.setCancelled(call.isCanceled());
        sendFailure(failure, callback);
    }

    /**
     * Retrofit's isSuccessful covers codes 200 to 299; any other code is turned into a failure.
     */
    private <T> void sendSuccess(final Response<T> success, SDGResponseCallback<T> callback) {
        if (success.isSuccessful()) {
            SDGResponse<T> response = new SDGResponse<>(success.isSuccessful(), success.code(), success.body());
            response.setHeaders(success.headers());
            callback.onResponse(response);
        } else {
            String message = success.message();
            SDGResponseError failure = new SDGResponseError(success.code(), new Throwable(message));
            try {
                // The raw error body becomes the error message; if reading it fails, the message
                // stays null and handleError falls back to text chosen by the code.
                failure.setErrorMessage(success.errorBody().string());
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
            }
            callback.onFailure(failure);
        }
    }
}
