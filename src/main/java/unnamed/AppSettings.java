/*
 * Gives Prefs the name AppSettings and adds no members of its own.
 */
package unnamed;

public class AppSettings extends Prefs {
}
