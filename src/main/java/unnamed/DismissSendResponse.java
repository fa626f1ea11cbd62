/*
 * A Gson model that unwraps the DismissSend result key into a single StatusResult.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/** The answer of DismissSend. */
public class DismissSendResponse {
    @SerializedName("DismissSendResult")
    private StatusResult data;

    public StatusResult getResult() { return data; }
}
