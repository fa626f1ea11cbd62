/*
 * Holds the HTTP status code, headers, optional message and client service id of a request, and
 * maps the status code to a STATUS value.
 */
package ae.belvatro.libraryuaepass.network.handlers;

import java.util.Arrays;

public class DSGHttpClientArgs implements DSGClientArgs {
	private DSGHttpHeader[] 			mHeaders;
	private int							mStatusCode;
	private String						mMessage;
	private int							mClientServiceId;

	public DSGHttpClientArgs() { }

	@Override
	public int getClientServiceId() {
		return mClientServiceId;
	}
	
	public DSGHttpHeader[] getHeaders() {
		return mHeaders;
	}

	public String getMessage() {
		return mMessage;
	}

	@Override
	public STATUS getStatus() {
		switch (mStatusCode) {
		case 200:
			return STATUS.SUCCESS;
		case 401:
			return STATUS.NOT_AUTHORIZED;
		case 500:
			return STATUS.SERVER_ERROR;
		default:
			// Only 200, 401 and 500 are mapped. Any other code gives null, so callers must handle
			// null. This includes the -1 set by the headers-only constructor and the 0 from the
			// empty constructor.
			return null;
		}
	}

	public int getStatusCode() {
		return mStatusCode;
	}
	
	public void setClientServiceId(int clientServiceId) {
		mClientServiceId = clientServiceId;
	}

	@Override
	public String toString() {
		return "DSGHttpClientArgs{" +
				"mHeaders=" + Arrays.toString(mHeaders) +
				", mStatusCode=" + mStatusCode +
				", mClientServiceId=" + mClientServiceId +
				'}';
	}

	public DSGHttpClientArgs(DSGHttpHeader[] headers) {
		mHeaders = headers;
		// -1 stands for "no status known", and getStatus maps it to null.
		mStatusCode = -1;
	}

	public DSGHttpClientArgs(int status, DSGHttpHeader[] headers) {
		mHeaders = headers;
		mStatusCode = status;
	}

	public DSGHttpClientArgs(int status, DSGHttpHeader[] headers, String message) {
		mHeaders = headers;
		mStatusCode = status;
		mMessage = message;
	}
}
