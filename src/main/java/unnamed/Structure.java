/*
 * Both id and name are strings filled by field name, and each is null when the reply omits it.
 */
package unnamed;

import java.io.Serializable;

/** An internal structure (department) a document can be sent to. */
public class Structure implements Serializable {
    private String id, name;

    public String getId() { return id; }
    public String getName() { return name; }
}
