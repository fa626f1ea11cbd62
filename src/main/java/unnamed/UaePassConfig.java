/*
 * Holds the sign-in settings as strings with non-null defaults: every flag "false" and every text
 * empty. A reply that omits a field therefore keeps its default instead of null. getLinkedFlag is
 * a second getter for enabled. Each setter stores its value as given, with no check.
 */
package unnamed;

/** The UAE PASS sign-in settings (GetUAEPassConfiguration); flags are "true"/"false". */
public class UaePassConfig {
    private String enabled = "false", stagingEnabled = "false", autoLoginEnabled = "false",
            clientId = "", clientSecret = "", redirectUrl = "", scope = "";

    public String getEnabled() { return enabled; }
    public String getLinkedFlag() { return enabled; }
    public void setEnabled(String enabled) { this.enabled = enabled; }
    /**
     * UaePassModels treats this as on only for "true", in any letter case, and anything else
     * selects production.
     */
    public String getStagingEnabled() { return stagingEnabled; }
    public void setStagingEnabled(String stagingEnabled) { this.stagingEnabled = stagingEnabled; }
    public String getAutoLoginEnabled() { return autoLoginEnabled; }
    public void setAutoLoginEnabled(String autoLoginEnabled) { this.autoLoginEnabled = autoLoginEnabled; }
    public String getClientId() { return clientId; }
    public void setClientId(String clientId) { this.clientId = clientId; }
    public String getClientSecret() { return clientSecret; }
    public void setClientSecret(String clientSecret) { this.clientSecret = clientSecret; }
    public String getRedirectUrl() { return redirectUrl; }
    public void setRedirectUrl(String redirectUrl) { this.redirectUrl = redirectUrl; }
    public String getScope() { return scope; }
    public void setScope(String scope) { this.scope = scope; }
}
