/*
 * Parcels itself as one JSON string that Gson builds from the runtime class, so a subclass's own
 * fields go too. CREATOR reads the string back as an InboxFilter, which must therefore extend this
 * class and accept the same field names, so every unparcelled object is an InboxFilter. The
 * getters pair up: getTitle and getEnglishName both return key, and getType and getLocalName both
 * return type. pageIndex has only a setter.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * The statistic a statistics screen shows (also InboxFilter): key is its title (English name),
 * type its kind, also shown as its local name.
 */
public class StatisticsData implements Parcelable {
    private String key, type, pageIndex;

    public void setKey(String key) { this.key = key; }
    public String getTitle() { return key; }
    public String getEnglishName() { return key; }
    public void setType(String type) { this.type = type; }
    public String getType() { return type; }
    public String getLocalName() { return type; }
    public void setPageIndex(String pageIndex) { this.pageIndex = pageIndex; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(new Gson().toJson(this)); }

    public static final Creator<StatisticsData> CREATOR = new Creator<StatisticsData>() {
        // Gson leaves null fields out of the JSON by default, so they come back null after the
        // round trip.
        public StatisticsData createFromParcel(Parcel in) { return new Gson().fromJson(in.readString(), InboxFilter.class); }
        public StatisticsData[] newArray(int size) { return new StatisticsData[size]; }
    };
}
