/*
 * Gson fills data from the reply's CheckSignerProcessResult object, and getResult returns it
 * unchanged.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/** The answer of CheckSignerProcess. */
public class SignerProcessResponse {
    @SerializedName("CheckSignerProcessResult")
    private StatusResult data;

    public StatusResult getResult() { return data; }
}
