/*
 * Holds document metadata that Gson maps from JSON: four string fields tied to the keys DocId,
 * LNK_DOCLINKED, REFERENCE and DOC_CATEGORY, each with a plain getter and setter. The @Expose
 * marks matter when the Gson instance is built to exclude fields without that annotation.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DocumentMetadata {

    @SerializedName("DocId")
    @Expose
    private String docId;

    /**
     * The JSON key LNK_DOCLINKED is read into and written from the field linkedDoc.
     */
    @SerializedName("LNK_DOCLINKED")
    @Expose
    private String linkedDoc;

    @SerializedName("REFERENCE")
    @Expose
    private String reference;

    @SerializedName("DOC_CATEGORY")
    @Expose
    private String docCategory;

    public String getDocId() {
        return docId;
    }

    public String getDocCategory() {
        return docCategory;
    }

    public String getLinkedDoc() {
        return linkedDoc;
    }

    public String getReference() {
        return reference;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setDocCategory(String docCategory) {
        this.docCategory = docCategory;
    }

    public void setLinkedDoc(String linkedDoc) {
        this.linkedDoc = linkedDoc;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
}
