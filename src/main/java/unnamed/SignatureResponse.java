/*
 * Gson fills data from the reply's GetInboxDetailsByMIResult array, and getDocuments returns that
 * list unchanged, or null if it is absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The answer of GetInboxDetailsByMI. */
public class SignatureResponse {
    @SerializedName("GetInboxDetailsByMIResult")
    private List<Document> data;

    public List<Document> getDocuments() { return data; }
}
