package unnamed;

public class DocumentMetadata {

    @JsonKey("DocId")
    @Ignored
    private String docId;

    @JsonKey("LNK_DOCLINKED")
    @Ignored
    private String linkedDoc;

    @JsonKey("REFERENCE")
    @Ignored
    private String reference;

    @JsonKey("DOC_CATEGORY")
    @Ignored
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
