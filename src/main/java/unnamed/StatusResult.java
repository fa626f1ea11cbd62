/*
 * Gson fills status and message by field name, and both stay null when the reply omits them.
 */
package unnamed;

/** The status an action returns ("success", or "true" for an upload) with its message. */
public class StatusResult {
    private String status, message;

    public String getStatus() { return status; }
    public String getMessage() { return message; }
}
