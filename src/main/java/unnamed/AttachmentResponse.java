/*
 * A Gson model that maps the GetAttachment result key onto an array of attachments.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/** The answer of GetAttachment. */
public class AttachmentResponse {
    @SerializedName("GetAttachmentResult")
    private Attachment[] data;

    public Attachment[] getAttachments() { return data; }
}
