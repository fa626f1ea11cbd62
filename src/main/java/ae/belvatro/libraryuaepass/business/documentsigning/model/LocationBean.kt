/*
 * Gson model pairing a page with a rectangle; either one may stay null.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class LocationBean (
        @SerializedName("page") var page : PageBean? = null,
        @SerializedName("rectangle") var rectangle : RectangleBean? = null
)
