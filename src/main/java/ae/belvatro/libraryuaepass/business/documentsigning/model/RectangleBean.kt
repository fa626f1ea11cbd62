package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

/**
 * Where on the page the signature goes, in PDF points.
 */
data class RectangleBean (
        @SerializedName("x") var x : Int? = null,
        @SerializedName("y") var y : Int? = null,
        @SerializedName("height") var height : Int? = null,
        @SerializedName("width") var width : Int? = null
)
