/*
 * Gson fills data from the reply's RecallLetterResult object, and getResult returns it unchanged.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/** The answer of RecallLetter. */
public class RecallResponse {
    @SerializedName("RecallLetterResult")
    private StatusResult data;

    public StatusResult getResult() { return data; }
}
