package unnamed;

/** The structure statistics of the demo data, in the shape of the server's. */
public class PendingStatisticsResponse extends StatisticsResponse {
}
