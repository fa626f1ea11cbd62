/*
 * Gives UiUtils the name AppUtils and adds no members of its own.
 */
package unnamed;

public class AppUtils extends UiUtils {
}
