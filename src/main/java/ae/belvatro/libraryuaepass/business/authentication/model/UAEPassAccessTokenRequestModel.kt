/*
 * Bundles the client settings for an access-token request: credentials, scheme and hosts, redirect
 * URL, scope, state and locale.
 */
package ae.belvatro.libraryuaepass.business.authentication.model

import ae.belvatro.libraryuaepass.business.Environment
import ae.belvatro.libraryuaepass.business.Language

data class UAEPassAccessTokenRequestModel(
    var environment: Environment = Environment.PRODUCTION,
    var clientId: String, var clientSecret: String, var scheme: String, var failureHost: String,
    var successHost: String, var redirectUrl: String, var scope: String, var responseType: String,
    var acrValues: String, var state: String, var locale: Language
    )
