package unnamed;

import java.io.Serializable;

/** An attachment of a document: its id and reference (docId or download URL). */
public class AttachmentList implements Serializable {
    private String attachmentId = "", reference = "";

    public String getAttachmentId() { return attachmentId; }
    public String getReference() { return reference; }
}
