/*
 * Gson target: the ResetPinCodeResult object becomes a StatusResult, null when absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/** The answer of ResetPinCode. */
public class PinResetResult {
    @SerializedName("ResetPinCodeResult")
    private StatusResult data;

    public StatusResult getResult() { return data; }
}
