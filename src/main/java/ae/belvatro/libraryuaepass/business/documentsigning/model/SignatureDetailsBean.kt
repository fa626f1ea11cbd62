/*
 * Gson model wrapping a nullable list of details entries.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class SignatureDetailsBean (
        @SerializedName("details") var details : List<DetailsBean>? = null
)
