/*
 * A Gson model that unwraps the DismissLetter result key into a single StatusResult.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/** The answer of DismissLetter. */
public class DismissResponse {
    @SerializedName("DismissLetterResult")
    private StatusResult data;

    public StatusResult getResult() { return data; }
}
