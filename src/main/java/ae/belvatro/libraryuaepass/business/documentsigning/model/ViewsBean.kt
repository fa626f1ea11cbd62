package ae.belvatro.libraryuaepass.business.documentsigning.model

import com.google.gson.annotations.SerializedName

/**
 * Which of the signer's pages are shown.
 */
data class ViewsBean (
        @SerializedName("document_agreement") var documentAgreement : DocumentAgreementBean? = null
)
