package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

/**
 * The signer's part of a signing request.
 */
data class SignerBean (
        @SerializedName("signature_policy_id") var signaturePolicyId : String? = null,
        @SerializedName("parameters") var parameters : ParametersBean? = null
)
