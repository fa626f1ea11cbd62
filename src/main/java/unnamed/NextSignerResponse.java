/*
 * Gson target: the CheckMultiApprovalNextSignerResult object becomes a StatusResult; getResult
 * returns null when it is absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/** The answer of CheckMultiApprovalNextSigner. */
public class NextSignerResponse {
    @SerializedName("CheckMultiApprovalNextSignerResult")
    private StatusResult data;

    public StatusResult getResult() { return data; }
}
