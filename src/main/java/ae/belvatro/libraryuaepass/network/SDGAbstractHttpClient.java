/*
 * Builds one Retrofit instance per subclass instance for a fixed base URL, backed by an OkHttp
 * client whose single interceptor adds authentication and extra headers and can log or filter
 * bodies. Gson is set up to tolerate loose JSON: integers and doubles may arrive as strings, and
 * an empty string reads as null. Booleans may arrive as numbers or strings, dates are parsed with
 * formats a subclass supplies, and a List field accepts either an array or a single value.
 * Subclasses customise parsing through the getCustomAdapters, getDateFormat and
 * getMultipleDateFormats hooks and call createRequester to get service proxies. The header, debug
 * and filter setters forward to the shared interceptor and take effect on the next request.
 */
package ae.belvatro.libraryuaepass.network;

import android.util.Log;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.converter.scalars.ScalarsConverterFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import retrofit2.converter.gson.GsonConverterFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public abstract class SDGAbstractHttpClient {

    /**
     * Static, so it holds the URL of the most recently constructed client across all subclasses,
     * and getBaseURL reports that value.
     */
    private static String BASE_URL;
    private Retrofit retrofit = null;
    private SDGHttpInterceptor interceptor = null;
    private OkHttpClient client;

    /**
     * JsonReader.nextString also accepts a NUMBER token and returns its text, so both 42 and "42"
     * read as 42. An empty string "" reads as null, while "4.2" or "abc" end as a
     * JsonSyntaxException. It is registered for int as well as Integer.
     */
    private static TypeAdapter<Integer> IntegerTypeAdapter = new TypeAdapter<Integer>() {
        @Override
        public Integer read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            try {
                String result = in.nextString();
                if ("".equals(result)) {
                    return null;
                }
                return Integer.parseInt(result);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public void write(JsonWriter out, Integer value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.value(value);
        }
    };

    /**
     * Same scheme as the integer adapter: 1.5 and "1.5" both give 1.5, "" gives null, and
     * unparseable text becomes a JsonSyntaxException.
     */
    private static TypeAdapter<Double> DoubleTypeAdapter = new TypeAdapter<Double>() {
        @Override
        public Double read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            try {
                String result = in.nextString();
                if ("".equals(result)) {
                    return null;
                }
                return Double.parseDouble(result);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override
        public void write(JsonWriter out, Double value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.value(value);
        }
    };


    /* Reads booleans, numbers (non-zero is true) and the string "1" as Boolean. */
    private static final TypeAdapter<Boolean> booleanAsIntAdapter = new TypeAdapter<Boolean>() {
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }

        // Only the exact string "1" is true, so "true" or "0" read as false. A number is read with
        // nextInt, so 2 gives true and 0 gives false. Arrays and objects throw
        // IllegalStateException.
        @Override
        public Boolean read(JsonReader in) throws IOException {
            JsonToken peek = in.peek();
            switch (peek) {
                case BOOLEAN:
                    return in.nextBoolean();
                case NULL:
                    in.nextNull();
                    return null;
                case NUMBER:
                    return in.nextInt() != 0;
                case STRING:
                    return "1".equals(in.nextString());
                default:
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
            }
        }
    };

    /**
     * Order matters here: the interceptor and client are built first, then the Gson builder gets
     * the built-in adapters and then the subclass adapters, and only then is Retrofit created. A
     * null baseURL fails at isEmpty with a NullPointerException.
     */
    public SDGAbstractHttpClient(String baseURL, String httpUsername, String httpPassword) {

        if (baseURL.isEmpty()) {
            throw new RuntimeException("baseURL can not be empty");
        }

        // Overwrites the static URL shared by every instance.
        BASE_URL = baseURL;
        interceptor = new SDGHttpInterceptor(httpUsername, httpPassword);
        client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build();

        GsonBuilder builder = new GsonBuilder()
                .registerTypeAdapterFactory(new ArrayAdapterFactory())
                .registerTypeAdapter(double.class, DoubleTypeAdapter)
                .registerTypeAdapter(Double.class, DoubleTypeAdapter)
                .registerTypeAdapter(int.class, IntegerTypeAdapter)
                .registerTypeAdapter(Integer.class, IntegerTypeAdapter)
                .registerTypeAdapter(Boolean.class, booleanAsIntAdapter)
                .registerTypeAdapter(Boolean.TYPE, booleanAsIntAdapter)
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .serializeNulls()
                .setLenient();

        // getCustomAdapters runs inside this superclass constructor, before any subclass
        // constructor body, so an override cannot rely on subclass fields set there. Its adapters
        // are registered after the built-ins, and Gson gives later registrations precedence, so an
        // entry for Date or Integer replaces the default one.
        HashMap<Class, Object> customAdapters = getCustomAdapters();
        if (customAdapters != null) {
            for (Class key : customAdapters.keySet()) {
                builder.registerTypeAdapter(key, customAdapters.get(key));
            }
        }

        // The scalars converter is added first, so String and primitive bodies are sent and
        // received as plain text and only other types reach Gson.
        retrofit = new Retrofit.Builder().baseUrl(SDGAbstractHttpClient.BASE_URL)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(builder.create()))
                // Callbacks on the main thread, as Retrofit gives them on a device (off it, it picks its JVM platform).
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .build();
    }

    /**
     * Hook that returns no adapters by default. Besides the constructor, ArrayAdapter calls it
     * again on every list read and write, so its result is fetched anew each time.
     */
    public HashMap<Class, Object> getCustomAdapters() {
        return null;
    }

    public static String getBaseURL() {
        return BASE_URL;
    }

    public void addHeader(String key, String value) {
        interceptor.addHeader(key, value);
    }

    /**
     * Cancels both queued and running calls on the shared dispatcher, whereas runningCount counts
     * only the running ones.
     */
    public void cancelAll() {
        this.client.dispatcher().cancelAll();
    }

    /**
     * Retrofit returns a proxy implementing the given service interface, and every proxy shares
     * this client's interceptor, converters and main-thread callback executor.
     */
    public <K> K createRequester(Class<K> service) {
        return this.retrofit.create(service);
    }

    /**
     * By default wraps getDateFormat in a one-element array. It returns null when no format is
     * set, which makes DateDeserializer return null for every date. Override it to try several
     * formats in order.
     */
    public String[] getMultipleDateFormats() {
        String dateFormat = getDateFormat();
        return dateFormat != null ? new String[]{dateFormat} : null;
    }

    public void removeAllHeaders() {
        interceptor.removeAllHeaders();
    }

    public void removeHeader(String key) {
        interceptor.removeHeader(key);
    }

    public int runningCount() {
        return client.dispatcher().runningCallsCount();
    }

    public void setDebug(boolean debug) {
        interceptor.setDebug(debug);
    }

    public void setHttpFilter(SDGHttpResponseFilter filter) {
        interceptor.setHttpFilter(filter);
    }

    public void setInterceptHeaders(SDGHttpInterceptor.HeadersInterceptor interceptHeaders) {
        interceptor.setInterceptHeaders(interceptHeaders);
    }

    /**
     * Hook for a single SimpleDateFormat pattern, null by default.
     */
    public String getDateFormat() {
        return null;
    }

    /**
     * Inner class so that it can call the subclass's date format hooks.
     */
    public class DateDeserializer implements JsonDeserializer<Date> {

        private DateDeserializer() {
        }

        @Override
        public Date deserialize(JsonElement jsonElement, Type typeOF, JsonDeserializationContext context) throws JsonParseException {
            String[] multipleDateFormats = getMultipleDateFormats();
            if (multipleDateFormats == null) {
                return null;
            }
            // Formats are tried in order, each with a fresh US-locale SimpleDateFormat, and the
            // first that parses wins. Because parse(String) may stop before the end of the text,
            // "2020-01-05T10:00" already succeeds with "yyyy-MM-dd" and loses its time, so longer
            // patterns belong first.
            for (String dateFormat : multipleDateFormats) {
                try {
                    return new SimpleDateFormat(dateFormat, Locale.US).parse(jsonElement.getAsString());
                }
                catch (ParseException ignored) { }
            }
            // Reached only when every format failed, and the message lists the formats tried.
            throw new JsonParseException("Unparseable date: \"" + jsonElement.getAsString()
                    + "\". Supported formats: " + Arrays.toString(getMultipleDateFormats()));
        }
    }

    /**
     * Supplies ArrayAdapter for types whose raw class is List or ArrayList. For any other type it
     * returns null, which tells Gson to use its next factory.
     */
    public final class ArrayAdapterFactory implements TypeAdapterFactory {

        private final String TAG = ArrayAdapterFactory.class.getName();

        private ArrayAdapterFactory() {
        }

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            TypeAdapter<T> adapter = null;
            try {
                Type rawType = type.getRawType();
                if (rawType == List.class || rawType == ArrayList.class) {
                    // Only a parameterized type whose first argument is a plain class works, as in
                    // List<String>. A raw List or a List<List<String>> fails a cast; the exception
                    // is logged, and the null result leaves the type to Gson's own collection
                    // handling.
                    adapter = (TypeAdapter<T>) new ArrayAdapter<>((Class)
                            ((ParameterizedType) type.getType()).getActualTypeArguments()[0]);
                }
            } catch (Exception e) { Log.d(TAG, e.getMessage()); }


            return adapter;
        }
    }

    /**
     * Lets a list field accept either a JSON array or a single bare value.
     */
    public final class ArrayAdapter<T> extends TypeAdapter<List<T>> {

        /* A single value or object is read as a one-element list. */
        @Override
        public List<T> read(JsonReader in) throws IOException {
            List<T> items = new ArrayList<>();
            // A new Gson with the same adapters as the constructor's is built on every call.
            // Elements therefore get the same number, boolean and date handling, and nested List
            // fields again go through this adapter.
            GsonBuilder gsonBuilder = new GsonBuilder()
                    .registerTypeAdapterFactory(new ArrayAdapterFactory())
                    .serializeNulls()
                    .setLenient()
                    .registerTypeAdapter(double.class, DoubleTypeAdapter)
                    .registerTypeAdapter(Double.class, DoubleTypeAdapter)
                    .registerTypeAdapter(int.class, IntegerTypeAdapter)
                    .registerTypeAdapter(Integer.class, IntegerTypeAdapter)
                    .registerTypeAdapter(Boolean.class, booleanAsIntAdapter)
                    .registerTypeAdapter(Boolean.TYPE, booleanAsIntAdapter)
                    .registerTypeAdapter(Date.class, new DateDeserializer());

            HashMap<Class, Object> customAdapters = getCustomAdapters();
            if (customAdapters != null) {
                for (Class key : customAdapters.keySet()) {
                    gsonBuilder.registerTypeAdapter(key, customAdapters.get(key));
                }
            }

            Gson gson = gsonBuilder.create();

            // JSON null yields an empty list rather than null. An unexpected token leaves the
            // reader untouched and also gives an empty list. Example: 5, [5] and [5,6] read into
            // List<Integer> as [5], [5] and [5,6].
            JsonToken nextToken = in.peek();
            if (nextToken == JsonToken.STRING || nextToken == JsonToken.NUMBER || nextToken == JsonToken.BOOLEAN) {
                items.add(gson.fromJson(in, mClass));
            } else if (nextToken == JsonToken.BEGIN_OBJECT) {
                T o = gson.fromJson(in, mClass);
                items.add(o);
            } else if (nextToken == JsonToken.BEGIN_ARRAY) {
                in.beginArray();
                while (in.hasNext()) {
                    T o = gson.fromJson(in, mClass);
                    items.add(o);
                }
                in.endArray();
            } else if (nextToken == JsonToken.NULL) {
                in.nextNull();
            }
            return items;
        }

        /**
         * Element class, taken by ArrayAdapterFactory from the list's first type argument.
         */
        private Class<T> mClass;

        public ArrayAdapter(Class<T> theClass) {
            mClass = theClass;
        }

        @Override
        public void write(JsonWriter out, List<T> value) throws IOException {
            // Built per call in the same way as in read, so written elements use the same
            // adapters.
            GsonBuilder gsonBuilder = new GsonBuilder()
                    .registerTypeAdapterFactory(new ArrayAdapterFactory())
                    .serializeNulls()
                    .setLenient()
                    .registerTypeAdapter(double.class, DoubleTypeAdapter)
                    .registerTypeAdapter(Double.class, DoubleTypeAdapter)
                    .registerTypeAdapter(int.class, IntegerTypeAdapter)
                    .registerTypeAdapter(Integer.class, IntegerTypeAdapter)
                    .registerTypeAdapter(Boolean.class, booleanAsIntAdapter)
                    .registerTypeAdapter(Boolean.TYPE, booleanAsIntAdapter)
                    .registerTypeAdapter(Date.class, new DateDeserializer());

            HashMap<Class, Object> customAdapters = getCustomAdapters();
            if (customAdapters != null) {
                for (Class key : customAdapters.keySet()) {
                    gsonBuilder.registerTypeAdapter(key, customAdapters.get(key));
                }
            }

            Gson gson = gsonBuilder.create();
            // A null list is written as JSON null, not as an empty array.
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginArray();
            for (T item : value) {
                // Each element is serialized by its runtime class, so subclass fields are
                // included. A null element goes through Object.class and is written as null.
                gson.toJson(item, item == null ? Object.class : item.getClass(), out);
            }
            out.endArray();
        }
    }
}
