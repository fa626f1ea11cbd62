/*
 * Gson target: the CheckPinCodeResult object becomes a StatusResult, null when absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/** The answer of CheckPinCode. */
public class PinResponse {
    @SerializedName("CheckPinCodeResult")
    private StatusResult data;

    public StatusResult getResult() { return data; }
}
