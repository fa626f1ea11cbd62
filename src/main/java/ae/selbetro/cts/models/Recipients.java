/*
 * Bean holding two ImpersonateInfo lists (recipients and cc), a list of Purpose values with a
 * separately stored selected purpose, and four text flags. It has only getters and setters, with
 * no validation or copying. @Keep stops code shrinking from removing or renaming the class and its
 * members.
 */
package ae.selbetro.cts.models;

import androidx.annotation.Keep;

import java.util.List;

import unnamed.ImpersonateInfo;
import unnamed.Purpose;

@Keep
public class Recipients {

    /**
     * Every field starts as null, so a getter returns null rather than an empty list or string
     * when nothing was set.
     */
    private List<ImpersonateInfo> recipients = null;
    private List<ImpersonateInfo> cc = null;
    private List<Purpose> purposes = null;
    private String selectedPurpose = null;
    /**
     * The disable and multiple-forward flags are kept as strings, not booleans, so callers must
     * compare the text themselves.
     */
    private String disableRecipients = null;
    private String disableCC = null;
    private String disablePurpose = null;
    private String isMultipleForward = null;

    public List<ImpersonateInfo> getCc() {
        return cc;
    }

    public String getDisableCC() {
        return disableCC;
    }

    public String getDisablePurpose() {
        return disablePurpose;
    }

    public String getDisableRecipients() {
        return disableRecipients;
    }

    public String getIsMultipleForward() {
        return isMultipleForward;
    }

    public List<Purpose> getPurposes() {
        return purposes;
    }

    public List<ImpersonateInfo> getRecipients() {
        return recipients;
    }

    public String getSelectedPurpose() {
        return selectedPurpose;
    }

    public void setCc(List<ImpersonateInfo> cc) {
        this.cc = cc;
    }

    public void setDisableCC(String disableCC) {
        this.disableCC = disableCC;
    }

    public void setDisablePurpose(String disablePurpose) {
        this.disablePurpose = disablePurpose;
    }

    public void setDisableRecipients(String disableRecipients) {
        this.disableRecipients = disableRecipients;
    }

    public void setIsMultipleForward(String isMultipleForward) {
        this.isMultipleForward = isMultipleForward;
    }

    public void setPurposes(List<Purpose> purposes) {
        this.purposes = purposes;
    }

    public void setRecipients(List<ImpersonateInfo> recipients) {
        this.recipients = recipients;
    }

    public void setSelectedPurpose(String selectedPurpose) {
        this.selectedPurpose = selectedPurpose;
    }

}
