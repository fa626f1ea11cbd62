/*
 * Parcels the whole object as a single Gson JSON string. writeToParcel writes it and CREATOR reads
 * it back, so every field that Gson maps survives the round trip.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/** A delegation of the user's inbox; "0" ids mean a new one. Dates read "dd MMMM yyyy". */
public class Delegation implements Parcelable {
    /**
     * Defaults to a new delegation with no dates, which is what DelegationInfo hands back when it
     * holds none.
     */
    private String toId = "0", delegationId = "0", startDate = "", endDate = "";

    public String getToId() { return toId; }
    public String getDelegationId() { return delegationId; }
    public String getStartDate() { return startDate; }
    public String getEndDate() { return endDate; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(new Gson().toJson(this)); }

    public static final Creator<Delegation> CREATOR = new Creator<Delegation>() {
        public Delegation createFromParcel(Parcel in) { return new Gson().fromJson(in.readString(), Delegation.class); }
        // newArray returns an array of nulls of the given size, as Parcelable requires.
        public Delegation[] newArray(int size) { return new Delegation[size]; }
    };
}
