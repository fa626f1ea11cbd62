package unnamed;

/** The user's approver (the Refer recipient), part of the user profile. */
public class Approver {
    private int id;
    private String nameAr, nameEn, titleAr, titleEn;

    public int getId() { return id; }
    public int getSignatureId() { return id; }
    public String getNameAr() { return nameAr; }
    public String getNameEn() { return nameEn; }
    public String getTitleAr() { return titleAr; }
    public String getTitleEn() { return titleEn; }
}
