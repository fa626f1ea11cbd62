/*
 * Gson fills links from the JSON key GetLinksResult; the list stays null when that key is absent.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LinksResult {
    @SerializedName("GetLinksResult")
    @Expose
    private List<DocumentMetadata> links = null;

    public List<DocumentMetadata> getLinks() {
        return links;
    }
}
