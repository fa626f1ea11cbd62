/*
 * Gives LetterDocument the name Document and adds no members of its own.
 */
package unnamed;

public class Document extends LetterDocument {
}
