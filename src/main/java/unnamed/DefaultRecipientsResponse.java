/*
 * A Gson model that unwraps the GetDefaultRecipients result key into one Recipients object.
 */
package unnamed;

import ae.selbetro.cts.models.Recipients;

import com.google.gson.annotations.SerializedName;

/** The answer of GetDefaultRecipients. */
public class DefaultRecipientsResponse {
    @SerializedName("GetDefaultRecipientsResult")
    private Recipients data;

    public Recipients getData() { return data; }
}
