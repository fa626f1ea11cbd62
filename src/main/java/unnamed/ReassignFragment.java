/*
 * Adds only a factory that passes the inbox and document to LetterSignFragment.newInstance with
 * all five flags false.
 */
package unnamed;

/** The reassign screen: LetterSignFragment in transfer mode (every mode flag false). */
public class ReassignFragment extends LetterSignFragment {
    public static LetterSignFragment newInstance(Inbox inbox, LetterDocument document) {
        return newInstance(inbox, document, false, false, false, false, false);
    }
}
