/*
 * A Serializable counter whose getters come in pairs: getValue and getCount return the same text,
 * and getStructureId and getId return the same number. The defaults are an empty key, "0" and 0.
 */
package unnamed;

import java.io.Serializable;

/** A counter: a home statistic (key, value) or a structure's row (also StatisticsSummary). */
public class StatisticItem implements Serializable {
    private String key = "", value = "0";
    private int structureId;

    public String getKey() { return key; }
    public String getValue() { return value; }
    public String getCount() { return value; }
    public int getStructureId() { return structureId; }
    public int getId() { return structureId; }
}
