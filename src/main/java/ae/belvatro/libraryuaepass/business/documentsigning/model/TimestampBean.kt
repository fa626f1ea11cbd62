package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

/**
 * The timestamp authority the signature is stamped by.
 */
data class TimestampBean (
        @SerializedName("provider_id") var providerId : String? = null
)
