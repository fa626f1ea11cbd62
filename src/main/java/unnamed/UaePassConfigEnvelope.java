package unnamed;

import com.google.gson.annotations.SerializedName;

/** The answer of GetUAEPassConfiguration. */
public class UaePassConfigEnvelope {
    @SerializedName("GetUAEPassConfigurationResult")
    private UaePassConfig data;

    public UaePassConfig getData() { return data; }
}
