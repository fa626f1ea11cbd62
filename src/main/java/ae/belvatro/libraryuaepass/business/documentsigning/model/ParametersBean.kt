package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

/**
 * How the signer signs: the signature type and the field it goes in.
 */
data class ParametersBean (
        @SerializedName("type") var type : String? = null,
        @SerializedName("signature_field") var signatureField : SignatureFieldBean? = null
)
