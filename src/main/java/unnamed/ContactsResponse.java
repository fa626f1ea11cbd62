/*
 * A Gson model shared by GetContacts and GetContactsDelegation.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The answer of GetContacts and of GetContactsDelegation. */
public class ContactsResponse {
    /**
     * The alternate name lets one field read whichever of the two result keys the answer carries.
     */
    @SerializedName(value = "GetContactsResult", alternate = "GetContactsDelegationResult")
    private List<ImpersonateInfo> contacts;

    public List<ImpersonateInfo> getContacts() { return contacts; }
}
