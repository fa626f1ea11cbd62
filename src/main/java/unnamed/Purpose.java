/*
 * A transfer purpose read from the service, holding only its label text.
 */
package unnamed;

/** A transfer purpose. */
public class Purpose {
    private String label;

    public String getLabel() { return label; }
}
