/*
 * Gson target: the GetImpersonateByMIResult array becomes a list of Impersonate; getImpersonates
 * returns null when the key is absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The answer of GetImpersonateByMI. */
public class ImpersonatesResponse {
    @SerializedName("GetImpersonateByMIResult")
    private List<Impersonate> data;

    public List<Impersonate> getImpersonates() { return data; }
}
