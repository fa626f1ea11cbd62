/*
 * A Gson model that unwraps the GetDocumentByTransferId result key into a single Document.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/** The answer of GetDocumentByTransferId. */
public class DocumentResponse {
    @SerializedName("GetDocumentByTransferIdResult")
    private Document data;

    public Document getDocument() { return data; }
}
