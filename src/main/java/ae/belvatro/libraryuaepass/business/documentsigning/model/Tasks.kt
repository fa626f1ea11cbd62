package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

/**
 * The signer process's tasks: those still pending hold the URL the signer opens.
 */
data class Tasks(
        @SerializedName("pending") val pending: List<Pending>? = null
)
