/*
 * Gson target: the GetInboxesWithDelegationByMIResult object becomes InboxData; getData returns
 * null when that key is absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/** The answer of GetInboxesWithDelegationByMI. */
public class InboxesResponse {
    @SerializedName("GetInboxesWithDelegationByMIResult")
    private InboxData data;

    public InboxData getData() { return data; }
}
