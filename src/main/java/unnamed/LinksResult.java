package unnamed;

import java.util.List;

public class LinksResult {
    @JsonName("GetLinksResult")
    @Ignored
    private List<DocumentMetadata> links = null;

    /**
     * May return null, since the field starts as null.
     */
    public List<DocumentMetadata> getLinks() {
        return links;
    }
}
