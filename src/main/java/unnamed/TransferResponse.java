/*
 * One class serves two replies: Gson fills whichever field the reply holds, so for a given call
 * the other getter returns null.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/** The answer of TransferReadByMI (the document) and of TransferLetter (the status). */
public class TransferResponse {
    @SerializedName("TransferReadByMIResult")
    private Document document;
    @SerializedName("TransferLetterResult")
    private StatusResult result;

    public Document getDocument() { return document; }
    public StatusResult getResult() { return result; }
}
