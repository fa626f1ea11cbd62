package unnamed;

/** The session data of a UAE PASS sign-in, with whether the account is linked. */
public class AuthResponse extends InboxData {
    private String linked;

    public String getLinked() { return linked; }
}
