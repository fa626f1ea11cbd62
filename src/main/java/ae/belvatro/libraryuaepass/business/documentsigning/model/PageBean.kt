/*
 * Gson model with a page number kept as nullable string.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class PageBean (
        @SerializedName("number") var number : String? = null
)
