package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The answer of GetDocumentAttachments: a document's attachments. */
public class DocumentAttachmentsResponse {
    @SerializedName("GetDocumentAttachmentsResult")
    private List<AttachmentList> data;

    public List<AttachmentList> getAttachments() { return data; }
}
