/*
 * Immutable pair of two non-null string ids, workSpecId and prerequisiteId, readable through final
 * fields or getters.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class WorkSpecDependency {

    /**
     * Public and final, so callers can read it directly as well as through getWorkSpecId.
     */
    public final String workSpecId;

    public final String prerequisiteId;

    /**
     * Both ids are passed to Intrinsics.checkNotNullParameter with their names before being stored.
     */
    public WorkSpecDependency(String workSpecId, String prerequisiteId) {
        Intrinsics.checkNotNullParameter(workSpecId, "workSpecId");
        Intrinsics.checkNotNullParameter(prerequisiteId, "prerequisiteId");
        this.workSpecId = workSpecId;
        this.prerequisiteId = prerequisiteId;
    }

    public final String getPrerequisiteId() {
        return (this.prerequisiteId);
    }

    public final String getWorkSpecId() {
        return (this.workSpecId);
    }

}
