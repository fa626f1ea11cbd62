/*
 * Gson target: AuthenticateByMIResult becomes the InboxData that the sign-in answer carries.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/** The answer of AuthenticateByMI. */
public class LoginEnvelope {
    @SerializedName("AuthenticateByMIResult")
    private InboxData data;

    public InboxData getData() { return data; }
}
