/*
 * Session payload shared by the sign-in and inbox answers. Gson fills most fields from same-named
 * keys; inboxes and impersonates come from the keys named in their annotations. Any part the
 * answer leaves out stays null, so each getter may return null.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The user's session data: profile, inboxes, delegation and impersonation. */
public class InboxData {
    private UserProfile userProfile;
    @SerializedName("GetInboxesByMIResult")
    private List<Inbox> inboxes;
    private DelegationInfo delegationInfo;
    private ImpersonateInfo impersonateInfo;
    private String sessionId, structureId;
    @SerializedName("HasImpersonateResult")
    private List<Impersonate> impersonates;

    public UserProfile getUserProfile() { return userProfile; }
    public List<Inbox> getInboxes() { return inboxes; }
    /**
     * getDelegationInfo and getDelegation return the same field.
     */
    public DelegationInfo getDelegationInfo() { return delegationInfo; }
    public DelegationInfo getDelegation() { return delegationInfo; }
    public ImpersonateInfo getImpersonateInfo() { return impersonateInfo; }
    public String getSessionId() { return sessionId; }
    public String getStructureId() { return structureId; }
    public List<Impersonate> getImpersonates() { return impersonates; }
}
