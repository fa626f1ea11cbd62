/*
 * Gson target for GetDocumentHistory: the list under GetDocumentHistoryResult becomes Entry
 * objects, each field filled from the JSON key of the same name.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The answer of GetDocumentHistory: a document's transfers, oldest first. */
public class HistoryResponse {
    @SerializedName("GetDocumentHistoryResult")
    private List<Entry> data;

    public List<Entry> getHistory() { return data; }

    public static class Entry {
        /**
         * Gson builds Entry through its no-argument constructor, so a key missing from the answer
         * leaves "" rather than null.
         */
        private String from = "", fromAr = "", to = "", toAr = "", status = "", date = "", note = "";

        public String getFrom() { return from; }
        public String getFromAr() { return fromAr; }
        public String getTo() { return to; }
        public String getToAr() { return toAr; }
        public String getStatus() { return status; }
        public String getDate() { return date; }
        public String getNote() { return note; }
    }
}
