/*
 * Gson model of a signing process; every property is read-only and nullable with a null default,
 * so omitted keys stay null.
 */
package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

data class DocSignatureProcessModel(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("self")
    val self: String? = null,
    @SerializedName("process_type")
    val processType: String? = null,
    @SerializedName("tasks")
    val tasks: Tasks? = null,

    @SerializedName("documents")
    val documents: List<Document>? = null
)
