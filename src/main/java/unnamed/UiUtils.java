/*
 * Static helpers that the screens share for messages, text formatting, dates, assets and session
 * cleanup, with no state of their own. Several methods only forward to one implementation:
 * showMessage to showToast, formatNumber to formatAmount, formatDate to formatMillis, and
 * readAssetFile and readFile to readAsset. Changing the implementation therefore changes every
 * alias.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import ae.belvatro.libraryuaepass.business.documentsigning.model.DocumentSigningRequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UiUtils {
    /** The date form that the forms show and parse back. */
    public static final String DATE_FORMAT = "dd MMMM yyyy";

    public static void showToast(Context context, String message) {
        // A null context shows nothing instead of throwing.
        if (context != null)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    /** The message in a dialog with an OK button (a toast when there is no activity). */
    public static void showError(Context context, String message) {
        // A dialog needs an activity that is not finishing, so a finishing activity, like any
        // other context, falls back to a toast.
        if (context instanceof Activity && !((Activity) context).isFinishing())
            new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        else
            showToast(context, message);
    }

    /** Nothing in the app shows a global loading indicator, so there is none to hide. */
    public static void hideLoading() {
    }

    /** Forgets what remains of the signed-in session at logout (the demo flag included). */
    public static void clearSession() {
        Prefs.saveUserProfileCopy(null);
        Prefs.setImpersonateInfo(null);
        Prefs.setTransferId("");
        Prefs.setUaePassToken("");
        Prefs.setDelegated(false);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Takes a colour value, not a resource id, and sets it on the activity's window.
        activity.getWindow().setStatusBarColor(color);
    }

    /** Plain text made safe to show as HTML (its markup characters escaped). */
    public static String toHtml(String text) {
        // Null becomes the empty string, so the result is never null.
        return TextUtils.htmlEncode(text == null ? "" : text);
    }

    /** Server text that may hold HTML markup, as styled text. */
    public static CharSequence toDisplayText(String text) {
        // Null becomes the empty string before parsing, so the result is never null.
        return Html.fromHtml(text == null ? "" : text, Html.FROM_HTML_MODE_LEGACY);
    }

    /** A whole number with grouping separators ("12345" -> "12,345"); other text as it is. */
    public static String formatAmount(String number) {
        // trim drops surrounding spaces, so " 42 " gives "42". Grouping follows the default
        // locale, so "12345" may also come out as "12.345".
        try {
            return NumberFormat.getIntegerInstance().format(Long.parseLong(number.trim()));
        } catch (RuntimeException e) {
            // Non-numbers such as "1.5" or "12a" come back unchanged, and a null input comes back
            // as null because its NullPointerException is caught too.
            return number;
        }
    }

    public static CharSequence formatNumber(String number) {
        return formatAmount(number);
    }

    public static String formatMillis(long millis) {
        // A new formatter is built on each call, with the month written out in full in the default
        // locale.
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDate(Long millis) {
        // The Long is unboxed, so null throws NullPointerException.
        return formatMillis(millis);
    }

    /** The asset's text (UTF-8); an asset that can't be read throws UncheckedIOException. */
    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 8 KB chunks until read returns -1, and try-with-resources closes the asset
            // even when reading fails.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            // The bytes are decoded only after the whole asset is read, so a UTF-8 character split
            // across two chunks stays intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String readAssetFile(Context context, String name) {
        return readAsset(context, name);
    }

    public static String readFile(Context context, String name) {
        return readAsset(context, name);
    }

    /** The UAE PASS signing request the app sends with a document (asset testSignData.json). */
    public static DocumentSigningRequestParams loadSigningParams(Context context) {
        // Gson fills the library's params class from the asset's JSON, and a missing asset throws
        // UncheckedIOException.
        return new Gson().fromJson(readAsset(context, "testSignData.json"), DocumentSigningRequestParams.class);
    }

    public static void loadImage(Context context, ImageView view, int drawableRes) {
        view.setImageResource(drawableRes);
    }

    public static int adjustAlpha(int color, float factor) {
        return ColorHelper.adjustAlpha(color, factor);
    }
}
