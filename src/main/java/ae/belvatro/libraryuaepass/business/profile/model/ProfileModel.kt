package ae.belvatro.libraryuaepass.business.profile.model

import com.google.gson.annotations.SerializedName

/**
 * The signed-in UAE PASS user, as userinfo gives it.
 */
data class ProfileModel(
    @SerializedName("sub") var sub: String? = null,
    @SerializedName("userType") var userType: String? = null,
    @SerializedName("idn") var idn: String? = null,
    @SerializedName("email") var email: String? = null,
    @SerializedName("cardHolderSignatureImage") var cardHolderSignatureImage: String? = null
)
