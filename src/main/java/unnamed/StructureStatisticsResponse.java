/*
 * Gson fills data from the reply's GetStructureStatisticsDocumentsResult array, and getDocuments
 * returns that same list, or null if the reply lacks it.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The answer of GetStructureStatisticsDocuments. */
public class StructureStatisticsResponse {
    @SerializedName("GetStructureStatisticsDocumentsResult")
    private List<Document> data;

    public List<Document> getDocuments() { return data; }
}
