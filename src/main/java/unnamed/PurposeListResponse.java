/*
 * Gson maps the reply's LoadPurposesResult array into data, and getPurposes hands it back as is,
 * or null when it is absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The answer of LoadPurposes. */
public class PurposeListResponse {
    @SerializedName("LoadPurposesResult")
    private List<Purpose> data;

    public List<Purpose> getPurposes() { return data; }
}
