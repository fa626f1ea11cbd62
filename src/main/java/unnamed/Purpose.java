package unnamed;

/** A transfer purpose. */
public class Purpose {
    private String id, label;

    public String getId() { return id; }
    public String getLabel() { return label; }
}
