package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

/**
 * The signature field: its name, where it stands and how it looks.
 */
data class SignatureFieldBean (
        @SerializedName("name") var name : String? = null,
        @SerializedName("location") var location : LocationBean? = null,
        @SerializedName("appearance") var appearance : AppearanceBean? = null
)
