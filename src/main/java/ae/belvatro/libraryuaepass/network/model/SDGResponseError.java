/*
 * Describes a failed request: its HTTP code (0 when there was no HTTP reply), its cause, the
 * server's error text and whether it was cancelled. handleError picks a user-facing message from
 * the code or from the type of the cause and shows it in an alert dialog. The static errors map,
 * keyed by code, allows only one dialog per code at a time. The mark is cleared when that dialog
 * is dismissed.
 */
package ae.belvatro.libraryuaepass.network.model;

import ae.belvatro.libraryuaepass.R;
import ae.belvatro.libraryuaepass.network.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import com.google.gson.stream.MalformedJsonException;

public class SDGResponseError {
    /**
     * Shared by every instance: a code is marked when its dialog is shown and unmarked when the
     * dialog closes.
     */
    private static SparseBooleanArray errors = new SparseBooleanArray();
    private int code = 0;
    private Throwable cause;
    private String errorMessage = null;
    private boolean isCancelled;

    public SDGResponseError(Throwable throwable) {
        this.cause = throwable;
    }

    public SDGResponseError(int code, Throwable throwable) {
        this.code = code;
        this.cause = throwable;
    }

    private void showDialog(final Context context, String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the code field at click time, which handleError may already have rewritten
                // to 408 or 404 before showing the dialog.
                errors.delete(code);
            }
        });
        // Closing it with back or an outside tap clears the mark too.
        dialog.setOnDismissListener(d -> errors.delete(code));
        dialog.create().show();
    }

    public Throwable cause() {
        return cause;
    }

    public int code() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void handleError(Context context) {
        // A cancelled error or a null context shows nothing and leaves the dedup map untouched.
        if (!isCancelled && context != null) {
            String errorMessage = this.errorMessage;
            // Server text is kept only when code is 0. For example, a 422 with body "X" goes to
            // default; its cause is a plain Throwable, so the message becomes "", and the raw text
            // "X" is shown later as the fallback.
            if (this.errorMessage == null || code != 0) {
                switch (code) {
                    case 401:
                    case 403:
                        errorMessage = context.getResources().getString(R.string.err_authorization_required);
                        break;
                    case 400:
                        errorMessage = context.getResources().getString(R.string.err_service_down);
                        break;
                    case 500:
                    case 503:
                    case 404:
                        errorMessage = context.getResources().getString(R.string.err_service_down);
                        break;
                    default:
                        // SocketTimeoutException and EOFException are IOExceptions, so they must
                        // be tested before the IOException branch; these failures are filed under
                        // 408.
                        if (cause instanceof SocketTimeoutException || cause instanceof EOFException || cause instanceof MalformedJsonException) {
                            errorMessage = context.getResources().getString(R.string.err_service_down);
                            code = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                        } else if (cause instanceof UnknownHostException || cause instanceof IOException) {
                            errorMessage = context.getResources().getString(R.string.err_no_internet_connection);
                            code = HttpURLConnection.HTTP_NOT_FOUND;
                        } else {
                            errorMessage = "";
                        }
                }
            }

            // While a dialog for this code is open, later errors with the same code show nothing.
            if (errors.get(code, false) == false) {
                errors.put(code, true);
                // The message chosen above comes first, then the raw server text, then the generic
                // service-down message.
                if (!Utils.isEmpty(errorMessage)) {
                    showDialog(context, context.getString(R.string.lbl_alert), errorMessage);
                } else if (!Utils.isEmpty(this.errorMessage)) {
                    showDialog(context, context.getString(R.string.lbl_alert), this.errorMessage);
                } else {
                    showDialog(context, context.getString(R.string.lbl_alert), context.getResources().getString(R.string.err_service_down));
                }
            }
        }
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    /**
     * True for a real 404 and also after handleError has mapped a connection failure to 404.
     */
    public boolean isNotFound() {
        return code == HttpURLConnection.HTTP_NOT_FOUND;
    }

    public void setCancelled(boolean cancelled) {
        isCancelled = cancelled;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
