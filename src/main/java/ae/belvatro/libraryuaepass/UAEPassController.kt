/*
 * Runs two round trips through the UAE PASS service, each of which leaves the app. Sign-in builds
 * an authorize URL, opens it with ACTION_VIEW and parks a continuation in pending. The host passes
 * the URL it is called back on to resume, which runs that continuation once. getUserProfile then
 * trades the code for a token using the client id and secret, and reads userinfo with that token
 * as bearer. signDocument instead gets a client-credentials token, uploads the PDF with the
 * process JSON, opens the first pending task and, after resume, reads the process back. Only one
 * flow can wait at a time.
 */
package ae.belvatro.libraryuaepass

import ae.belvatro.libraryuaepass.business.Environment
import ae.belvatro.libraryuaepass.business.authentication.model.AuthTokenModel
import ae.belvatro.libraryuaepass.business.authentication.model.UAEPassAccessTokenRequestModel
import ae.belvatro.libraryuaepass.business.documentsigning.model.DocSignatureProcessModel
import ae.belvatro.libraryuaepass.business.documentsigning.model.UAEPassDocumentSigningRequestModel
import ae.belvatro.libraryuaepass.business.profile.model.ProfileModel
import ae.belvatro.libraryuaepass.business.profile.model.UAEPassProfileRequestModel
import ae.belvatro.libraryuaepass.network.SDGAbstractHttpClient
import ae.belvatro.libraryuaepass.network.business.AbstractLogicLayer
import ae.belvatro.libraryuaepass.network.model.SDGResponse
import ae.belvatro.libraryuaepass.network.model.SDGResponseCallback
import ae.belvatro.libraryuaepass.network.model.SDGResponseError
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

/** Called with the signer process id and the signed document's URL, or with an error. */
fun interface UAEPassDocumentSigningCallback {
    /**
     * On success error is null, though spId or documentURL can still be null when the process
     * reports none; on any failure only error is set.
     */
    fun getDocumentUrl(spId: String?, documentURL: String?, error: String?)
}

/**
 * The UAE PASS client: signs the user in (authorize in the UAE PASS app or browser, the code back
 * through resume, token, userinfo) and signs documents (a signer process the user completes in
 * UAE PASS, then the signed document's URL).
 */
object UAEPassController {
    /** The service's address; when unset, the request's environment gives it. */
    @JvmStatic
    var baseUrl: String? = System.getProperty("uaepass.url")

    private interface Service {
        // One form serves both grants: getUserProfile passes a null scope, signDocument a null
        // code and redirect_uri, and Retrofit leaves out a @Field whose value is null.
        @FormUrlEncoded
        @POST("idshub/token")
        fun token(@Field("grant_type") grantType: String, @Field("code") code: String?,
                  @Field("redirect_uri") redirectUri: String?, @Field("scope") scope: String?): Call<AuthTokenModel>

        // Takes no token; the bearer header comes from the Layer that makes the call.
        @GET("idshub/userinfo")
        fun userInfo(): Call<ProfileModel>

        @Multipart
        @POST("trustedx-resources/esignsp/v2/signer_processes")
        fun createSignerProcess(@Part("process") process: RequestBody, @Part document: MultipartBody.Part): Call<DocSignatureProcessModel>

        // An absolute @Url overrides the base, so the process's self link is fetched as given.
        @GET
        fun signerProcess(@Url url: String): Call<DocSignatureProcessModel>
    }

    /**
     * Passes the address and the optional user and password straight to SDGAbstractHttpClient and
     * adds nothing of its own.
     */
    private class Client(url: String, user: String?, password: String?) : SDGAbstractHttpClient(url, user, password)

    /**
     * Each Layer owns its own client, so the token call and the bearer calls never share headers.
     */
    private class Layer(url: String, user: String?, password: String?, bearer: String? = null) : AbstractLogicLayer() {
        init {
            client = Client(url, user, password)
            // The init block runs before the service initializer below, so this header is in place
            // before createRequester is called; a null bearer adds no Authorization header.
            if (bearer != null) client.addHeader("Authorization", "Bearer $bearer")
        }

        val service: Service = client.createRequester(Service::class.java)

        /**
         * Adapts AbstractLogicLayer's enqueue to two lambdas; fail gets the error's message, else
         * its cause's message, else "HTTP " and the code, e.g. "HTTP 401".
         */
        fun <T> call(call: Call<T>, fail: (String) -> Unit, done: (T) -> Unit) = enqueue(call, object : SDGResponseCallback<T> {
            override fun onResponse(success: SDGResponse<T>) = done(success.body())
            override fun onFailure(error: SDGResponseError) =
                fail(error.errorMessage ?: error.cause()?.message ?: "HTTP ${error.code()}")
        })
    }

    /** What to do with the URL the UAE PASS app comes back with. */
    private var pending: ((Uri) -> Unit)? = null

    private fun url(environment: Environment) = (baseUrl ?: environment.url).trimEnd('/') + "/"

    /**
     * Replaces any continuation still waiting, which then never runs; FLAG_ACTIVITY_NEW_TASK lets
     * a non-activity Context, such as the application, start the view.
     */
    private fun open(context: Context, url: String, then: (Uri) -> Unit) {
        pending = then
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun authorize(context: Context, request: UAEPassAccessTokenRequestModel, then: (code: String?, state: String?, error: String?) -> Unit) {
        val uri = Uri.parse(url(request.environment) + "idshub/authorize").buildUpon()
            .appendQueryParameter("response_type", request.responseType).appendQueryParameter("client_id", request.clientId)
            .appendQueryParameter("scope", request.scope).appendQueryParameter("state", request.state)
            .appendQueryParameter("redirect_uri", request.redirectUrl).appendQueryParameter("acr_values", request.acrValues)
            .appendQueryParameter("ui_locales", request.locale.code)
            .appendQueryParameter("successurl", "${request.scheme}://${request.successHost}")
            .appendQueryParameter("failureurl", "${request.scheme}://${request.failureHost}").build()
        open(context, uri.toString()) { back ->
            val code = back.getQueryParameter("code")
            // Only the code parameter decides: without it the result is the error parameter or
            // "cancelled", and state is read only when there is a code.
            if (code == null) then(null, null, back.getQueryParameter("error") ?: "cancelled")
            else then(code, back.getQueryParameter("state"), null)
        }
    }

    /** Signs the user in and gives the authorization code. */
    fun getAccessCode(context: Context, requestModel: UAEPassAccessTokenRequestModel, callback: (String?, String?) -> Unit) =
        authorize(context, requestModel) { code, _, error -> callback(code, error) }

    /** Signs the user in, exchanges the code for a token and gives the user's profile. */
    fun getUserProfile(context: Context, request: UAEPassProfileRequestModel, callback: (ProfileModel?, String?, String?) -> Unit) {
        // Read before the browser opens, so the token and userinfo calls use the address in force
        // at the start even if baseUrl changes while the user is away.
        val base = url(request.environment)
        // Whichever step fails, the caller gets (null, null, message).
        val fail = { error: String -> callback(null, null, error) }
        // The constructor is positional, so these arguments must keep
        // UAEPassAccessTokenRequestModel's parameter order.
        authorize(context, UAEPassAccessTokenRequestModel(request.environment, request.clientId, request.clientSecret, request.scheme, request.failureHost,
            request.successHost, request.redirectUrl, request.scope, request.responseType, request.acrValues, request.state, request.locale)) { code, state, error ->
            if (error != null) return@authorize fail(error)
            // The code exchange goes out with the client id and secret passed as the client's user
            // and password.
            val tokens = Layer(base, request.clientId, request.clientSecret)
            // OAuth requires redirect_uri to be the same value that authorize sent.
            tokens.call(tokens.service.token("authorization_code", code, request.redirectUrl, null), fail) { token: AuthTokenModel ->
                val user = Layer(base, null, null, token.accessToken)
                // The state passed on is the one UAE PASS returned, not the one sent.
                user.call(user.service.userInfo(), fail) { profile -> callback(profile, state, null) }
            }
        }
    }

    /** Creates a signer process for the document, lets the user sign it in UAE PASS and gives the signed document's URL. */
    fun signDocument(context: Context, request: UAEPassDocumentSigningRequestModel, callback: UAEPassDocumentSigningCallback) {
        val base = url(request.environment)
        val fail = { error: String -> callback.getDocumentUrl(null, null, error) }
        val tokens = Layer(base, request.clientId, request.clientSecret)
        // No user sign-in comes first: a client_credentials token with the request's scope creates
        // the process.
        tokens.call(tokens.service.token("client_credentials", null, null, request.scope), fail) { token: AuthTokenModel ->
            val signer = Layer(base, null, null, token.accessToken)
            val process = RequestBody.create(MediaType.get("application/json"), Gson().toJson(request.requestObject))
            // OkHttp reads the file when the request is written, so it must stay in place until
            // the upload ends.
            val document = MultipartBody.Part.createFormData("document", request.document.name,
                RequestBody.create(MediaType.get("application/pdf"), request.document))
            signer.call(signer.service.createSignerProcess(process, document), fail) { created ->
                val task = created.tasks?.pending?.firstOrNull()?.url ?: return@call fail("no signing task")
                open(context, task) { back ->
                    if (back.getQueryParameter("status") != "finished") return@open fail(back.getQueryParameter("error") ?: "cancelled")
                    // The same signer Layer, and so the same token, reads the finished process
                    // back.
                    signer.call(signer.service.signerProcess(created.self ?: ""), fail) { signed ->
                        callback.getDocumentUrl(signed.id, signed.documents?.firstOrNull()?.url, null)
                    }
                }
            }
        }
    }

    /** Continues the sign-in or signing that is waiting for UAE PASS with the URL it came back with. */
    fun resume(url: String?) {
        // pending lives only in memory, so a URL arriving after the process restarted finds
        // nothing and is ignored.
        val then = pending ?: return
        // Cleared before running, so each continuation runs at most once and a repeated resume
        // does nothing.
        pending = null
        // A null url still takes the waiting continuation without calling it, so that flow's
        // callback is not reached.
        then(Uri.parse(url ?: return))
    }
}
