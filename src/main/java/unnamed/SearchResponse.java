/*
 * Gson fills data from the reply's SearchInboxByMIResult array, and getDocuments returns that same
 * list, or null when the field is missing.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The answer of SearchInboxByMI. */
public class SearchResponse {
    @SerializedName("SearchInboxByMIResult")
    private List<Document> data;

    public List<Document> getDocuments() { return data; }
}
