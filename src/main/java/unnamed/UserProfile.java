/*
 * Holds the signed-in user's identity, session token and contact details as plain fields, plus an
 * Approver. Getters read every field, and setters write only part of them. The UAE PASS flag is
 * the one value not stored here: it is read from Prefs' session state on each call. clone gives a
 * field-by-field copy.
 */
package unnamed;

/** The signed-in user, as AuthenticateByMI returns it; kept by Prefs. */
public class UserProfile implements Cloneable {
    /**
     * Every field starts null, since there is no constructor. Fields with only a getter here
     * (userType, userCode, groupCode, projectCode, loginType, loginId) are never assigned by this
     * class. Fields with only a setter (role, department, phone, office, delegateId) are never
     * read by it.
     */
    private String contactId, structureId, employeeNumber, token, userType, userCode, groupCode,
            projectCode, name, jobTitle, status, loginType, loginId, email, role, department,
            phone, office, delegateId;
    /**
     * Only read here, so it stays null unless something outside this class fills it.
     */
    private Approver approver;

    public String getContactId() { return contactId; }
    public void setContactId(String contactId) { this.contactId = contactId; }
    public String getStructureId() { return structureId; }
    public void setStructureId(String structureId) { this.structureId = structureId; }
    public String getEmployeeNumber() { return employeeNumber; }
    public void setEmployeeNumber(String employeeNumber) { this.employeeNumber = employeeNumber; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getUserType() { return userType; }
    public String getUserCode() { return userCode; }
    public String getGroupCode() { return groupCode; }
    public String getProjectCode() { return projectCode; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /**
     * Writes the same field as setName, so whichever of the two runs last wins.
     */
    public void setFullName(String name) { this.name = name; }
    public String getJobTitle() { return jobTitle; }
    public void setJobTitle(String jobTitle) { this.jobTitle = jobTitle; }
    /**
     * Writes the same field as setJobTitle.
     */
    public void setTitle(String jobTitle) { this.jobTitle = jobTitle; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public void setId(String status) { this.status = status; }
    public String getLoginType() { return loginType; }
    public String getLoginId() { return loginId; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public void setRole(String role) { this.role = role; }
    public void setDepartment(String department) { this.department = department; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setOffice(String office) { this.office = office; }
    public void setDelegateId(String delegateId) { this.delegateId = delegateId; }
    public Approver getApprover() { return approver; }

    // The UAE PASS flag of the stored sign-in configuration.
    public String getFlag() { return Prefs.getSessionState().getLinkedFlag(); }

    /**
     * Object.clone copies the fields one by one, so the copy shares the Approver object with the
     * original. A change made to that Approver through one is seen through the other.
     */
    @Override
    public UserProfile clone() {
        try {
            return (UserProfile) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen, since the class implements Cloneable; the AssertionError keeps
            // clone free of a checked exception.
            throw new AssertionError(e);
        }
    }
}
