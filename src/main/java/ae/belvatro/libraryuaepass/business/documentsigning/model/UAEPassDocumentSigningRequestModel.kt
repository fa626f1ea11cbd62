package ae.belvatro.libraryuaepass.business.documentsigning.model

import ae.belvatro.libraryuaepass.business.Environment
import java.io.File

/**
 * A document to sign (a PDF file) with the signer process to create for it.
 */
data class UAEPassDocumentSigningRequestModel(
    var environment: Environment = Environment.PRODUCTION,
    var clientId: String, var clientSecret: String, var scheme: String, var failureHost: String,
    var successHost: String, var redirectUrl: String, var scope: String,
    var document: File, var requestObject: DocumentSigningRequestParams
)
