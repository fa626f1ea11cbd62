/*
 * Gson fills data from the reply's GetStructureStatisticsResult array, and getItems returns the
 * list as is, or null when the reply lacks it.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The answer of GetStructureStatistics. */
public class StatisticsResponse {
    @SerializedName("GetStructureStatisticsResult")
    private List<StatisticsSummary> data;

    public List<StatisticsSummary> getItems() { return data; }
}
