/*
 * Gson model for one details entry with optional type and title strings.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class DetailsBean (
        @SerializedName("type") var type : String? = null,
        @SerializedName("title") var title : String? = null

)
