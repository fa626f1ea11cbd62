/*
 * Read-only contact record filled by Gson from same-named JSON keys; it has no setters, and
 * several getters alias one field.
 */
package unnamed;

/** A contact: the identity kept for switching back (Prefs), and an entry of the contact lists. */
public class ImpersonateInfo {
    private String contactId, structureId, token, employeeNumber, name, nameAr, email, emailAr,
            phone, company, office, userType;

    /**
     * getId and getContactId both return contactId; getName, getNameEn and getDisplayName all
     * return name; getEmail and getEmailEn both return email. A rename must keep every alias
     * pointing at the same field.
     */
    public String getId() { return contactId; }
    public String getContactId() { return contactId; }
    public String getStructureId() { return structureId; }
    public String getToken() { return token; }
    public String getEmployeeNumber() { return employeeNumber; }
    public String getName() { return name; }
    public String getNameEn() { return name; }
    public String getDisplayName() { return name; }
    public String getNameAr() { return nameAr; }
    public String getEmail() { return email; }
    public String getEmailEn() { return email; }
    public String getEmailAr() { return emailAr; }
    public String getPhone() { return phone; }
    public String getCompany() { return company; }
    public String getOffice() { return office; }
    public String getUserType() { return userType; }
}
