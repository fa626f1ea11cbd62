package unnamed;

/** The delegation the user acts under: the delegator and the delegated inbox. */
public class DelegationInfo {
    // id: the delegator's contact id ("0" = none); type: "1" active, "0" none; count: the
    // delegated inbox's count (the demo puts its Arabic name there).
    private String id = "0", structureId = "", name = "", nameAr = "", type = "0", count = "",
            userId = "";
    // The user's own delegation of his inbox, if any (toId "0" when none).
    private Delegation delegation;

    public Delegation getDelegation() { return delegation == null ? new Delegation() : delegation; }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getDelegateId() { return id; }
    public String getContactId() { return id; }
    public String getStructureId() { return structureId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setDelegatorName(String name) { this.name = name; }
    public String getDisplayName() { return name; }
    public String getNameEn() { return name; }
    public String getNameAr() { return nameAr; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public void setActive(String type) { this.type = type; }
    public String getStatus() { return type; }
    public String getCount() { return count; }
    public String getSentCount() { return count; }
    public String getInboxOwner() { return count; }
    public void setTitle(String count) { this.count = count; }
    public void setInboxNameAr(String count) { this.count = count; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setInboxId(String userId) { this.userId = userId; }
}
