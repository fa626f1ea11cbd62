/*
 * Gson model wrapping the signature_details object; it stays null when absent.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class AppearanceBean (
        @SerializedName("signature_details") var signatureDetails : SignatureDetailsBean? = null
)
