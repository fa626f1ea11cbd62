/*
 * Gson-keyed request payload for document signing; every property is non-null without a default,
 * so callers must supply all seven, with labels given as a list of string lists.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class DocumentSigningRequestParams(

        @SerializedName("process_type") var processType: String,
        @SerializedName("signer") var signer: SignerBean,
        @SerializedName("finish_callback_url") var finishCallbackUrl: String,
        @SerializedName("views") var views: ViewsBean,
        @SerializedName("timestamp") var  timestamp : TimestampBean,
        @SerializedName("labels") var labels: List<List<String>>,
        @SerializedName("ui_locales") var uiLocales : List<String>


)
