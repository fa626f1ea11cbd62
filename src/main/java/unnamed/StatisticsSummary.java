/*
 * Adds nothing to StatisticItem; it types the rows that StatisticsAdapter shows.
 */
package unnamed;

public class StatisticsSummary extends StatisticItem {
}
