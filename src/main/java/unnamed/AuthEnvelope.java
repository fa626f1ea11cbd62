/*
 * A Gson model that unwraps the AuthenticateWithUAEPass result key into a single AuthResponse.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/** The answer of AuthenticateWithUAEPass. */
public class AuthEnvelope {
    @SerializedName("AuthenticateWithUAEPassResult")
    private AuthResponse data;

    public AuthResponse getData() { return data; }
}
