/*
 * Each builder reads the current UaePassConfig from Prefs.getSessionState and passes it, with
 * fixed values, to a UAE PASS library model. The environment comes from stagingEnabled and the
 * language from Prefs.isArabic, so both follow the stored state at the moment of the call. The
 * access-token and profile models take identical arguments. The signing model uses the "sign"
 * host, the signing scope, and the params' finish callback URL instead of the configured redirect
 * URL and scope.
 */
package unnamed;

import ae.belvatro.libraryuaepass.business.Environment;
import ae.belvatro.libraryuaepass.business.Language;
import ae.belvatro.libraryuaepass.business.authentication.model.UAEPassAccessTokenRequestModel;
import ae.belvatro.libraryuaepass.business.documentsigning.model.DocumentSigningRequestParams;
import ae.belvatro.libraryuaepass.business.documentsigning.model.UAEPassDocumentSigningRequestModel;
import ae.belvatro.libraryuaepass.business.profile.model.UAEPassProfileRequestModel;

import android.content.Context;

import java.io.File;
import java.util.UUID;

/**
 * Builds the UAE PASS requests from the stored UaePassConfig. UAE PASS comes back to the app on the
 * moiaticts scheme: sign-in on host "login" (LoginActivity), signing on host "sign" (MainActivity).
 */
public class UaePassModels {
    private static final String SCHEME = "moiaticts";
    private static final String ACR_VALUES = "urn:safelayer:tws:policies:authentication:level:low";
    private static final String SIGNING_SCOPE = "urn:safelayer:eidas:sign:process:document";

    /**
     * Only "true", in any letter case, selects staging; any other value, including the default
     * "false", selects production.
     */
    private static Environment environment(UaePassConfig config) {
        return "true".equalsIgnoreCase(config.getStagingEnabled()) ? Environment.STAGING : Environment.PRODUCTION;
    }

    private static Language language() {
        return Prefs.isArabic() ? Language.AR : Language.EN;
    }

    public static UAEPassAccessTokenRequestModel buildAccessTokenRequest(Context context) {
        UaePassConfig c = Prefs.getSessionState();
        // A new random UUID is made on each call, so each request carries its own value.
        return new UAEPassAccessTokenRequestModel(environment(c), c.getClientId(), c.getClientSecret(), SCHEME, "login",
                "login", c.getRedirectUrl(), c.getScope(), "code", ACR_VALUES, UUID.randomUUID().toString(), language());
    }

    public static UAEPassProfileRequestModel buildProfileRequest(Context context) {
        UaePassConfig c = Prefs.getSessionState();
        return new UAEPassProfileRequestModel(environment(c), c.getClientId(), c.getClientSecret(), SCHEME, "login",
                "login", c.getRedirectUrl(), c.getScope(), "code", ACR_VALUES, UUID.randomUUID().toString(), language());
    }

    public static UAEPassDocumentSigningRequestModel buildSigningModel(File document, DocumentSigningRequestParams params) {
        UaePassConfig c = Prefs.getSessionState();
        // Uses the fixed signing scope and the params' callback URL; the configured redirect URL
        // and scope are not read here.
        return new UAEPassDocumentSigningRequestModel(environment(c), c.getClientId(), c.getClientSecret(), SCHEME, "sign",
                "sign", params.getFinishCallbackUrl(), SIGNING_SCOPE, document, params);
    }
}
