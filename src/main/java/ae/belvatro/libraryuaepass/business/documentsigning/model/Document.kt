/*
 * Gson model holding one document's optional url, null when absent.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class Document(
    @SerializedName("url")
    val url: String? = null
)
