package ae.belvatro.libraryuaepass.business.profile.model

import ae.belvatro.libraryuaepass.business.Environment
import ae.belvatro.libraryuaepass.business.Language

/**
 * What a sign-in that ends in the user's profile needs: the same as an access-code request.
 */
data class UAEPassProfileRequestModel(
    var environment: Environment = Environment.PRODUCTION,
    var clientId: String, var clientSecret: String, var scheme: String, var failureHost: String,
    var successHost: String, var redirectUrl: String, var scope: String, var responseType: String,
    var acrValues: String, var state: String, var locale: Language
)
