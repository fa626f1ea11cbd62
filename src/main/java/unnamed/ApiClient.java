/*
 * getInstance hands out one cached Retrofit service and rebuilds it only when the route changes, a
 * route being the base URL joined to the proxy list chosen for it. StoredProxySelector reads the
 * proxy settings on every select, so a client also follows them between rebuilds. Each call names
 * its own address through @Url, which is resolved against the base when relative. Call methods
 * return Retrofit calls; Observable ones go through the RxJava 2 adapter.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import ae.selbetro.cts.R;
import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The correspondence server's client: one Retrofit service, each method a
 * CTSServicesService.svc operation posted with a JSON body. The base URL is the preference
 * pref_base_url (default: the string default_base_url); a new client is built when it or the
 * proxy that the settings choose for it changes.
 */
public class ApiClient {
    /**
     * service and serviceRoute change together, only inside the synchronized getInstance.
     */
    private static Service service;
    private static String serviceRoute;

    public static synchronized Service getInstance() {
        Context context = Prefs.context;
        // Read on every call, so a changed address takes effect at the next getInstance.
        String url = Prefs.getString(context.getString(R.string.pref_base_url), context.getString(R.string.default_base_url));
        StoredProxySelector proxies = new StoredProxySelector(context);
        String route = url + " " + proxies.select(URI.create(url));
        // A changed address or proxy gives a new route and so a new client; an unchanged route
        // reuses the old service.
        if (service == null || !route.equals(serviceRoute)) {
            // The selector just consulted goes into the client and keeps reading the settings when
            // OkHttp asks it later.
            OkHttpClient client = new OkHttpClient.Builder().proxySelector(proxies).build();
            // Callbacks on the main thread, as Retrofit does on a device (on the JVM it would not).
            service = new Retrofit.Builder().baseUrl(url).client(client)
                    .callbackExecutor(androidx.core.content.ContextCompat.getMainExecutor(context))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build().create(Service.class);
            // Assigned only after build succeeds, so an address Retrofit rejects, such as one
            // whose path lacks a trailing "/", leaves the previous service and route in place.
            serviceRoute = route;
        }
        return service;
    }

    /**
     * Same as getInstance.
     */
    public static Service getService() {
        return getInstance();
    }

    /**
     * The proxies of the settings screen: the user proxy (with its no-proxy hosts) when switched
     * on, else the manual proxy when the system proxy is switched off, else the system's.
     */
    static class StoredProxySelector extends ProxySelector {
        private final Context context;

        StoredProxySelector(Context context) {
            this.context = context;
        }

        @Override
        public List<Proxy> select(URI uri) {
            // The user proxy switch is checked first and wins over the system switch.
            if (Prefs.getBoolean(context.getString(R.string.pref_proxy_user), false)) {
                // Split on commas, semicolons and whitespace; empty pieces are skipped and hosts
                // match by suffix, so "corp.local" bypasses "mail.corp.local".
                for (String host : Prefs.getString(context.getString(R.string.pref_proxy_bypass), "").split("[,;\\s]+")) {
                    if (host.length() > 0 && uri.getHost().endsWith(host)) {
                        return Collections.singletonList(Proxy.NO_PROXY);
                    }
                }
                return proxy(R.string.pref_proxy_proxyServerAddress, R.string.pref_proxy_proxyServerPort, uri);
            }
            // pref_proxy_system defaults to on, so with nothing stored the system's proxy is used.
            if (!Prefs.getBoolean(context.getString(R.string.pref_proxy_system), true)) {
                return proxy(R.string.pref_proxy_host, R.string.pref_proxy_port, uri);
            }
            ProxySelector system = ProxySelector.getDefault();
            // ProxySelector.getDefault can return null; that case goes direct.
            return system == null ? Collections.singletonList(Proxy.NO_PROXY) : system.select(uri);
        }

        /**
         * An empty host, or a port that is not all digits such as "80a" or "", means no proxy.
         */
        private List<Proxy> proxy(int hostKey, int portKey, URI uri) {
            String host = Prefs.getString(context.getString(hostKey), "");
            String port = Prefs.getString(context.getString(portKey), "");
            if (host.isEmpty() || !port.matches("\\d+")) {
                return Collections.singletonList(Proxy.NO_PROXY);
            }
            // createUnresolved leaves the name to be looked up at connect time; a port beyond
            // 65535, or too long for an int, makes this throw.
            return Collections.singletonList(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, Integer.parseInt(port))));
        }

        /**
         * Failed proxies are not remembered; the next select answers from the settings again.
         */
        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    }

    public interface Service {
        @POST
        Call<LoginEnvelope> authenticateByMi(@Url String url, @Body RequestParams params);

        @POST
        Call<AuthEnvelope> authenticateWithUaePass(@Url String url, @Body RequestParams params);

        @POST
        Call<UaePassConfigEnvelope> fetchConfiguration(@Url String url, @Body RequestParams params);

        /**
         * Call<Object> makes Gson map the reply into generic maps, lists and primitives instead of
         * a model class.
         */
        @POST
        Call<Object> registerFirebaseToken(@Url String url, @Body RequestParams params);

        @POST
        Call<PinResetResult> resetPinCode(@Url String url, @Body RequestParams params);

        @POST
        Call<InboxesResponse> getInboxesWithDelegationByMi(@Url String url, @Body RequestParams params);

        @POST
        Call<ImpersonateInboxesResponse> getInboxesWithImpersonateByMi(@Url String url, @Body RequestParams params);

        @POST
        Call<ImpersonatesResponse> getImpersonatesByMi(@Url String url, @Body RequestParams params);

        @POST
        Call<DocumentResponse> getDocumentByTransferId(@Url String url, @Body RequestParams params);

        @POST
        Call<HomeStatisticsResponse> getHomeStatistics(@Url String url, @Body RequestParams params);

        @POST
        Call<StructureStatisticsResponse> getStructureStatisticsDocuments(@Url String url, @Body RequestParams params);

        @POST
        Call<SearchResponse> searchInbox(@Url String url, @Body RequestParams params);

        @POST
        Call<SignatureResponse> getInboxDetails(@Url String url, @Body RequestParams params);

        @POST
        Call<StatisticsResponse> getStructureStatistics(@Url String url, @Body RequestParams params);

        @POST
        Call<DelegationResult> postDelegation(@Url String url, @Body RequestParams params);

        @POST
        Call<ContactsResponse> postContactsDelegation(@Url String url, @Body RequestParams params);

        @POST
        Call<Object> postStopDelegation(@Url String url, @Body RequestParams params);

        /**
         * Observable methods are cold: nothing is sent until something subscribes.
         */
        @POST
        Observable<ContactsResponse> getContacts(@Url String url, @Body RequestParams params);

        @POST
        Observable<DefaultRecipientsResponse> getDefaultRecipients(@Url String url, @Body RequestParams params);

        @POST
        Observable<GroupsResponse> getStructures(@Url String url, @Body RequestParams params);

        @POST
        Observable<PurposeListResponse> loadPurposes(@Url String url, @Body RequestParams params);

        @POST
        Call<PinResponse> checkPinCode(@Url String url, @Body RequestParams params);

        @POST
        Call<TransferResponse> postTransfer(@Url String url, @Body RequestParams params);

        @POST
        Call<SignResponse> postSign(@Url String url, @Body RequestParams params);

        @POST
        Call<Object> postSignFailed(@Url String url, @Body RequestParams params);

        @POST
        Call<UploadResponse> postUpload(@Url String url, @Body RequestParams params);

        @POST
        Call<NextSignerResponse> checkMultiApprovalNextSigner(@Url String url, @Body RequestParams params);

        @POST
        Call<SignerProcessResponse> checkSignerProcess(@Url String url, @Body RequestParams params);

        @POST
        Observable<AttachmentResponse> getAttachment(@Url String url, @Body RequestParams params);

        @POST
        Observable<TransferResponse> transferReadByMI(@Url String url, @Body RequestParams params);

        @POST
        Observable<CountResponse> getAttachmentCountByMI(@Url String url, @Body RequestParams params);

        @POST
        Call<DocumentAttachmentsResponse> getDocumentAttachments(@Url String url, @Body RequestParams params);

        @POST
        Call<HistoryResponse> getDocumentHistory(@Url String url, @Body RequestParams params);

        @POST
        Call<CompleteResponse> completeLetter(@Url String url, @Body RequestParams params);

        @POST
        Call<DismissResponse> dismissLetter(@Url String url, @Body RequestParams params);

        @POST
        Call<DismissSendResponse> dismissSend(@Url String url, @Body RequestParams params);

        @POST
        Call<RecallResponse> recallLetter(@Url String url, @Body RequestParams params);
    }
}
