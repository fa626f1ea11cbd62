package unnamed;

/** A downloadable file of GetAttachment. */
public class Attachment {
    private String url = "";

    public String getUrl() { return url; }
}
