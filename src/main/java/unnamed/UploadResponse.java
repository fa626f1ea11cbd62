/*
 * Gson reads the upload's JSON answer, whose result sits under UploadUAEPassSignedDocumentResult,
 * into a StatusResult that getResult returns.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/** The answer of UploadUAEPassSignedDocument. */
public class UploadResponse {
    @SerializedName("UploadUAEPassSignedDocumentResult")
    private StatusResult data;

    public StatusResult getResult() { return data; }
}
