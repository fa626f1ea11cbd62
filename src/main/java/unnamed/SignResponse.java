/*
 * A plain holder that Gson fills by field name; signatureX and signatureY stay 0 and the strings
 * stay null when the reply leaves them out.
 */
package unnamed;

/** The answer of SignLetterUAEPass: the document to sign (Base64 PDF) and the signature place. */
public class SignResponse {
    private String status, message, signedDocument;
    private int signatureX, signatureY;

    public String getStatus() { return status; }
    public String getMessage() { return message; }
    public String getSignedDocument() { return signedDocument; }
    public int getSignatureX() { return signatureX; }
    public int getSignatureY() { return signatureY; }
}
