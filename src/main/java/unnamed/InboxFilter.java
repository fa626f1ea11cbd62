/*
 * Adds nothing to StatisticsData; it holds the same data under another name.
 */
package unnamed;

public class InboxFilter extends StatisticsData {
}
