/*
 * Adds nothing to Inbox; Inbox.CREATOR builds this type when unparcelling.
 */
package unnamed;

public class InboxItem extends Inbox {
}
