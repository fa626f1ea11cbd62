/*
 * Holds one impersonation candidate as read by Gson, which fills each field from the JSON key of
 * the same name, so renaming a field breaks the mapping. Because it is Serializable, it can travel
 * whole in a Bundle or Intent. The setters let callers overwrite the ids, token and contact
 * details after parsing, while the display name, full name, role, department and title can only be
 * read.
 */
package unnamed;

import java.io.Serializable;

/** A user the signed-in user may act as ("Login As"). */
public class Impersonate implements Serializable {
    /**
     * Every field starts null, so a key absent from the answer gives null from its getter.
     */
    private String displayName, fullName, contactId, structureId, employeeNumber, email, role,
            department, title, phone, office, token, username, company, userType;

    public String getDisplayName() { return displayName; }
    public String getFullName() { return fullName; }
    public String getContactId() { return contactId; }
    public void setContactId(String contactId) { this.contactId = contactId; }
    public String getStructureId() { return structureId; }
    public void setStructureId(String structureId) { this.structureId = structureId; }
    public String getEmployeeNumber() { return employeeNumber; }
    public void setEmployeeNumber(String employeeNumber) { this.employeeNumber = employeeNumber; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getRole() { return role; }
    public String getDepartment() { return department; }
    public String getTitle() { return title; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getOffice() { return office; }
    public void setOffice(String office) { this.office = office; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public void setUsername(String username) { this.username = username; }
    public void setCompany(String company) { this.company = company; }
    public void setUserType(String userType) { this.userType = userType; }
}
