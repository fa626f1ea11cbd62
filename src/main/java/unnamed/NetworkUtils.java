/*
 * Adds nothing to NetworkUtil; the same static methods answer under this name.
 */
package unnamed;

public class NetworkUtils extends NetworkUtil {
}
