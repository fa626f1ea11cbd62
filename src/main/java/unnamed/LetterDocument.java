/*
 * One document transfer as an inbox lists it: ids, transfer status in both languages, the latest
 * note, reference, subject, sender and recipient with their departments, and the flags for
 * signing, approval and reassignment. Gson fills the fields from same-named keys. String fields
 * with an initializer default to "", the other strings to null, and primitives to 0 or false. Many
 * getters are aliases that read one field under another name, so a field carries several meanings.
 * Parcelling writes the whole object as JSON and reads it back as a Document.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * A document transfer in an inbox (also Document). status is the transfer type ("For
 * Signature", "CCed", ...), also read as the action type and, with statusAr, as the sign title.
 */
public class LetterDocument implements Serializable, Parcelable {
    /**
     * getDocId and getId both read docId, and getTransferId and getTsfId both read transferId.
     */
    private long docId, transferId, structureId;
    private String recipientId = "", status = "", statusAr = "", note, noteDate, noteAuthor,
            noteAuthorAr, reassignFlag, referenceNumber = "", subject = "", description = "",
            attachment, linkedFile, flag = "", defaultRecipient, senderName = "", senderNameAr = "",
            senderDepartment = "", senderDepartmentAr = "", recipientName = "", recipientNameAr = "",
            recipientDepartment = "", recipientDepartmentAr = "";
    private Boolean readOnly = false, read = false;
    /**
     * attachmentCount is boxed, so it stays null, not 0, when the answer leaves it out;
     * setAttachmentCount replaces it.
     */
    private Integer attachmentCount;
    private boolean signer, multiApproval, approvalRequired, fixedRoute;
    /**
     * approvalId is a plain Object, so Gson builds whatever shape the JSON value has, and a JSON
     * number becomes a Double, including after a parcel round trip.
     */
    private Object approvalId;
    private int reassignType, completeFlag, priority;

    public long getDocId() { return docId; }
    public long getId() { return docId; }
    public long getTransferId() { return transferId; }
    public long getTsfId() { return transferId; }
    public long getStructureId() { return structureId; }
    public String getRecipientId() { return recipientId; }
    /**
     * Four getters return status, named as transfer type, action type, status and English title;
     * getTitleAr returns statusAr.
     */
    public String getTransferType() { return status; }
    public String getActionType() { return status; }
    public String getStatus() { return status; }
    public String getStatusAr() { return statusAr; }
    public String getTitleEn() { return status; }
    public String getTitleAr() { return statusAr; }
    public String getNote() { return note; }
    public String getNoteDate() { return noteDate; }
    public String getNoteAuthor() { return noteAuthor; }
    public String getNoteAuthorAr() { return noteAuthorAr; }
    public Boolean getReadOnly() { return readOnly; }
    public Boolean isRead() { return read; }
    public Integer getAttachmentCount() { return attachmentCount; }
    public void setAttachmentCount(int attachmentCount) { this.attachmentCount = attachmentCount; }
    public boolean isSigner() { return signer; }
    public boolean isMultiApproval() { return multiApproval; }
    public boolean isApprovalRequired() { return approvalRequired; }
    public Object getApprovalId() { return approvalId; }
    public int getReassignType() { return reassignType; }
    public String getReassignFlag() { return reassignFlag; }
    public int getCompleteFlag() { return completeFlag; }
    public String getReferenceNumber() { return referenceNumber; }
    /**
     * getReferenceNumber, getFileName and getFileRef all return referenceNumber.
     */
    public String getFileName() { return referenceNumber; }
    public String getFileRef() { return referenceNumber; }
    public String getSubject() { return subject; }
    public String getDescription() { return description; }
    public String getAttachment() { return attachment; }
    public String getLinkedFile() { return linkedFile; }
    public int getPriority() { return priority; }
    public String getFlag() { return flag; }
    /**
     * isFixedRoute and hasFixedRecipients both read fixedRoute.
     */
    public boolean isFixedRoute() { return fixedRoute; }
    public boolean hasFixedRecipients() { return fixedRoute; }
    public String getDefaultRecipient() { return defaultRecipient; }
    public String getSenderName() { return senderName; }
    /**
     * getNameEn and getNameAr return the sender's names.
     */
    public String getNameEn() { return senderName; }
    public String getSenderNameAr() { return senderNameAr; }
    public String getNameAr() { return senderNameAr; }
    public String getSenderDepartment() { return senderDepartment; }
    public String getSenderDepartmentAr() { return senderDepartmentAr; }
    public String getRecipientName() { return recipientName; }
    public String getRecipientNameAr() { return recipientNameAr; }
    public String getRecipientDepartment() { return recipientDepartment; }
    public String getRecipientDepartmentAr() { return recipientDepartmentAr; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(new Gson().toJson(this)); }

    public static final Creator<LetterDocument> CREATOR = new Creator<LetterDocument>() {
        // The JSON is parsed into Document, so every unparcelled LetterDocument has that runtime
        // type.
        public LetterDocument createFromParcel(Parcel in) { return new Gson().fromJson(in.readString(), Document.class); }
        public LetterDocument[] newArray(int size) { return new LetterDocument[size]; }
    };
}
