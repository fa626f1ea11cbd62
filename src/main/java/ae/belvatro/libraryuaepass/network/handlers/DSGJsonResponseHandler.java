/*
 * One implementation serves both single-object and array results; on failure it also gets a
 * Context and the call's details.
 */
package ae.belvatro.libraryuaepass.network.handlers;

import android.content.Context;

/**
 * Receives the mapped result of a JSON request, or its failure.
 */
public interface DSGJsonResponseHandler {
	void handleSuccessResponse(DSGJsonResponse result, DSGClientArgs clientArgs);

	void handleSuccessResponse(DSGJsonResponse[] resultList, DSGClientArgs clientArgs);

	void handleFailedResponse(Context context, DSGClientArgs clientArgs, Throwable throwable);
}
