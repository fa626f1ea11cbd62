package ae.belvatro.libraryuaepass.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Call;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class SDGAbstractHttpClientTest {
    static class Item { int count; }

    static class Model { Integer count; Double ratio; boolean flag; Boolean on; Boolean off; List<Item> items; }

    interface Api {
        @GET("lenient")
        Call<Model> get();
    }

    @Test
    public void readsLeniently() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/lenient", ex -> {
            byte[] body = "{\"count\":\"42\",\"ratio\":\"\",\"flag\":1,\"on\":\"1\",\"off\":\"true\",\"items\":{\"count\":\"7\"}}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            Model m = new SDGAbstractHttpClient("http://127.0.0.1:" + server.getAddress().getPort() + "/", null, null) { }
                    .createRequester(Api.class).get().execute().body();
            assertEquals(Integer.valueOf(42), m.count);
            assertNull(m.ratio);
            assertTrue(m.flag);
            assertTrue(m.on);
            assertFalse(m.off);
            assertEquals(1, m.items.size());
            assertEquals(7, m.items.get(0).count);
        } finally {
            server.stop(0);
        }
    }
}
