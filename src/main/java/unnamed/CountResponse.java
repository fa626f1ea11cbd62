/*
 * A Gson model for GetAttachmentCountByMI; the count is read as a string, not a number.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/** The answer of GetAttachmentCountByMI. */
public class CountResponse {
    @SerializedName("GetAttachmentCountByMIResult")
    private String data;

    public String getCount() { return data; }
}
