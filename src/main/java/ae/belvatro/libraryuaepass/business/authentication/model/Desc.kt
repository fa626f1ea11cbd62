/*
 * Holds one text in Arabic and English, read from the ar and en keys.
 */
package ae.belvatro.libraryuaepass.business.authentication.model

import com.google.gson.annotations.SerializedName

data class Desc(
    @SerializedName("ar")
    val ar: String,
    @SerializedName("en")
    val en: String
)
