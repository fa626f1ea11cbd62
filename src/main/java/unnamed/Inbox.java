/*
 * Describes one inbox row: its type, its names in both languages, its icon, its document count,
 * and the impersonate and delegate flags. Gson fills the fields from same-named keys, and the
 * field initializers give "" and false for keys the answer leaves out. Parcelling also goes
 * through Gson: writeToParcel writes the whole object as one JSON string, and CREATOR parses it
 * back as an InboxItem. Every field therefore survives without a field-by-field parcel format.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * An inbox of the user (also InboxItem). type is the server's inbox type ("Inbox", "For
 * Signature", "Sent", "Search") and is never null.
 */
public class Inbox implements Serializable, Parcelable {
    private String type = "", nameEn = "", nameAr = "", icon = "", filterType, filterName;
    private int count;
    private Boolean impersonate = false, delegate = false;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getName() { return type; }
    public void setName(String nameEn) { this.nameEn = nameEn; }
    public String getEnglishName() { return nameEn; }
    public String getNameEn() { return nameEn; }
    public void setNameEn(String nameEn) { this.nameEn = nameEn; }
    public void setDisplayName(String nameEn) { this.nameEn = nameEn; }
    public String getNameAr() { return nameAr; }
    public void setNameAr(String nameAr) { this.nameAr = nameAr; }
    public void setTitle(String nameAr) { this.nameAr = nameAr; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public void setIconName(String icon) { this.icon = icon; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public void setId(int count) { this.count = count; }
    public Boolean isImpersonate() { return impersonate; }
    public void setImpersonate(boolean impersonate) { this.impersonate = impersonate; }
    public void setImpersonated(boolean impersonate) { this.impersonate = impersonate; }
    public Boolean isSigner() { return delegate; }
    public void setDelegate(boolean delegate) { this.delegate = delegate; }
    public void setDelegated(boolean delegate) { this.delegate = delegate; }
    public void setVisible(boolean delegate) { this.delegate = delegate; }
    public void setFilterType(String filterType) { this.filterType = filterType; }
    public void setFilterName(String filterName) { this.filterName = filterName; }

    @Override
    public int describeContents() { return 0; }

    /**
     * The JSON carries every field, so a new field is parcelled without changing this method; Gson
     * leaves null fields out, and they come back null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(new Gson().toJson(this)); }

    public static final Creator<Inbox> CREATOR = new Creator<Inbox>() {
        // Parsing into InboxItem means every unparcelled Inbox is an InboxItem. Its implicit
        // constructor runs the field initializers before Gson sets the parcelled values.
        public Inbox createFromParcel(Parcel in) { return new Gson().fromJson(in.readString(), InboxItem.class); }
        public Inbox[] newArray(int size) { return new Inbox[size]; }
    };
}
