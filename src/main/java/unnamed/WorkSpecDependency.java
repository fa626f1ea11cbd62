package unnamed;

public final class WorkSpecDependency {

    public final String workSpecId;

    public final String prerequisiteId;

    /**
     * Both ids are passed to jm0.f with their names before being stored.
     */
    public WorkSpecDependency(String workSpecId, String prerequisiteId) {
        jm0.f(workSpecId, "workSpecId");
        jm0.f(prerequisiteId, "prerequisiteId");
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
