/*
 * Gson target: the GetInboxesWithImpersonateByMIResult object becomes InboxData, the same session
 * shape the sign-in answer carries.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/** The answer of GetInboxesWithImpersonateByMI. */
public class ImpersonateInboxesResponse {
    @SerializedName("GetInboxesWithImpersonateByMIResult")
    private InboxData data;

    public InboxData getData() { return data; }
}
