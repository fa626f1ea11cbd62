/*
 * Gson target: the GetHomeStatisticsResult array becomes the StatisticItem list; getStatistics
 * returns null when the key is absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The answer of GetHomeStatistics. */
public class HomeStatisticsResponse {
    @SerializedName("GetHomeStatisticsResult")
    private List<StatisticItem> data;

    public List<StatisticItem> getStatistics() { return data; }
}
