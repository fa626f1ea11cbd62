/*
 * A Gson model that unwraps the CompleteLetter result key into a single StatusResult.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/** The answer of CompleteLetter. */
public class CompleteResponse {
    @SerializedName("CompleteLetterResult")
    private StatusResult data;

    public StatusResult getResult() { return data; }
}
