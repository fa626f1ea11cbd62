/*
 * Checks that the Retrofit requester from SDGAbstractHttpClient reads loosely typed JSON into
 * plain fields and writes nulls out. A local HttpServer serves a fixed body at /lenient and echoes
 * any request body back at /echo. One test therefore shows both the reading and the writing rules.
 */
package ae.belvatro.libraryuaepass.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

@RunWith(RobolectricTestRunner.class)
public class SDGAbstractHttpClientTest {
    static class Item { int count; }

    /**
     * Boxed and primitive fields sit side by side, so the test covers nulls and defaults as well
     * as conversions.
     */
    static class Model { Integer count; Double ratio; boolean flag; Boolean on; Boolean off; List<Item> items; List<Item> none; }

    interface Api {
        @GET("lenient")
        Call<Model> get();

        @POST("echo")
        Call<Model> post(@Body Model model);
    }

    @Test
    public void readsLeniently() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/lenient", ex -> {
            // Each key pins one conversion: "42" to 42, "" to null, 1 and "1" to true, a single
            // object to a one-element list, and null for a list to an empty list.
            byte[] body = "{\"none\":null,\"count\":\"42\",\"ratio\":\"\",\"flag\":1,\"on\":\"1\",\"off\":\"true\",\"items\":{\"count\":\"7\"}}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/echo", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            // The base URL ends in a slash, which Retrofit needs to resolve the relative paths
            // lenient and echo. The empty braces make an anonymous subclass.
            Api api = new SDGAbstractHttpClient("http://127.0.0.1:" + server.getAddress().getPort() + "/", null, null) { }
                    .createRequester(Api.class);
            Model m = api.get().execute().body();
            assertEquals(Integer.valueOf(42), m.count);
            assertNull(m.ratio);
            assertTrue(m.flag);
            assertTrue(m.on);
            assertFalse(m.off);
            // The lone object became a list of one, and its quoted "7" became an int.
            assertEquals(1, m.items.size());
            assertEquals(7, m.items.get(0).count);
            assertTrue(m.none.isEmpty());

            // A null list and a null list element are sent as JSON null.
            m.items = Arrays.asList(m.items.get(0), null);
            m.none = null;
            // The echo returns the JSON exactly as sent, so reading it back shows what the client
            // wrote.
            Model echo = api.post(m).execute().body();
            // The list keeps its length of two, and the second entry reads back as null rather
            // than being dropped.
            assertEquals(Arrays.asList(7, null), Arrays.asList(echo.items.get(0).count, echo.items.get(1)));
        } finally {
            server.stop(0);
        }
    }
}
