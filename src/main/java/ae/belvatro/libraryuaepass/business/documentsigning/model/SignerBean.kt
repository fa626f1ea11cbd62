package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

/**
 * The signer's part of a signing request.
 */
data class SignerBean (
        @SerializedName("consent") var consent : Boolean? = null,
        @SerializedName("signature_field") var signatureField : SignatureFieldBean? = null
)
