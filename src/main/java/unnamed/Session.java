/*
 * Session adds nothing of its own, and all its behaviour comes from Prefs.
 */
package unnamed;

public class Session extends Prefs {
}
