/*
 * Gson target for the structures answer: the body's GetAllInternalStructuresResult object becomes
 * GroupInfo, whose status and structures are filled from same-named JSON keys.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The answer of GetAllInternalStructures. */
public class GroupsResponse {
    @SerializedName("GetAllInternalStructuresResult")
    private GroupInfo groupInfo;

    public GroupInfo getGroupInfo() { return groupInfo; }

    public static class GroupInfo {
        private String status;
        private List<Structure> structures;

        public String getStatus() { return status; }
        public List<Structure> getStructures() { return structures; }
    }
}
