// Stand-in for the UAE PASS sign-in and signing service (not the real one): OAuth authorize, token
// and userinfo for the one user of uaepass.json in the server's data directory, and signer processes that keep
// a signed copy of the uploaded document. Codes, tokens and processes live in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the sign-in and signer-process endpoints on one HttpServer, each wrapped by handle so the
 * exchange is always closed. Authorize issues a one-time code, which token trades, with Basic
 * client credentials, for a bearer token marked user or client. Userinfo accepts only user tokens,
 * and the signer-process calls accept only client tokens. A process created with a document
 * becomes signed once its ui page is visited; after that, describe lists the signed content
 * instead of a pending sign task.
 */
public class UaePassService {
    private static final String SIGNING = "/trustedx-resources/esignsp/v2/";
    private final JsonObject data;
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();   // code -> client, redirect_uri
    private final Map<String, String> tokens = new ConcurrentHashMap<>();    // token -> "user" or "client"
    private final Map<String, Process> processes = new ConcurrentHashMap<>();

    private static class Process {
        String callback;
        byte[] document;
        byte[] signed;
    }

    private UaePassService(JsonObject data) {
        this.data = data;
    }

    public static void register(HttpServer server, Path dataDir) throws IOException {
        UaePassService s = new UaePassService(JsonParser.parseString(
                Files.readString(dataDir.resolve("uaepass.json"))).getAsJsonObject());
        server.createContext("/idshub/authorize", ex -> s.handle(ex, s::authorize));
        server.createContext("/idshub/token", ex -> s.handle(ex, s::token));
        server.createContext("/idshub/userinfo", ex -> s.handle(ex, s::userInfo));
        server.createContext(SIGNING, ex -> s.handle(ex, s::signing));
    }

    private interface Handler {
        void handle(HttpExchange ex) throws IOException;
    }

    private void handle(HttpExchange ex, Handler handler) throws IOException {
        try {
            handler.handle(ex);
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void redirect(HttpExchange ex, String url, String query) throws IOException {
        ex.getResponseHeaders().set("Location", url + (url.contains("?") ? "&" : "?") + query);
        ex.sendResponseHeaders(302, -1);
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private boolean knownClient(String id, String secret) {
        for (JsonElement c : data.getAsJsonArray("clients")) {
            JsonObject client = c.getAsJsonObject();
            if (client.get("client_id").getAsString().equals(id)
                    && (secret == null || client.get("client_secret").getAsString().equals(secret))) return true;
        }
        return false;
    }

    private String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
    }

    /** The user has signed in in UAE PASS: back to the app with a code, or with an error. */
    private void authorize(HttpExchange ex) throws IOException {
        // The real UAE PASS shows its own login page first, but this stub never asks the user
        // anything and redirects back at once.
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String success = q.getOrDefault("successurl", q.get("redirect_uri"));
        String failure = q.getOrDefault("failureurl", success);
        if (success == null) {
            json(ex, 400, Map.of("error", "invalid_request"));
        } else if (!"code".equals(q.get("response_type")) || !knownClient(q.get("client_id"), null)) {
            redirect(ex, failure, "error=" + ("code".equals(q.get("response_type")) ? "invalid_client" : "unsupported_response_type"));
        } else {
            String code = UUID.randomUUID().toString();
            codes.put(code, new String[]{q.get("client_id"), q.get("redirect_uri")});
            redirect(ex, success, "code=" + code + "&state=" + enc(q.getOrDefault("state", "")));
        }
    }

    private void token(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String[] client = auth == null || !auth.startsWith("Basic ") ? new String[0]
                : new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        if (client.length != 2 || !knownClient(client[0], client[1])) {
            json(ex, 401, Map.of("error", "invalid_client"));
            return;
        }
        Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String grant = f.get("grant_type");
        String[] issued = "authorization_code".equals(grant) ? codes.remove(String.valueOf(f.get("code"))) : null;
        String kind;
        if ("client_credentials".equals(grant)) {
            kind = "client";
        } else if (issued != null && issued[0].equals(client[0]) && String.valueOf(issued[1]).equals(String.valueOf(f.get("redirect_uri")))) {
            kind = "user";
        } else {
            json(ex, 400, Map.of("error", "authorization_code".equals(grant) ? "invalid_grant" : "unsupported_grant_type"));
            return;
        }
        String token = UUID.randomUUID().toString();
        // Tokens here never expire and are never removed, even though the response reports
        // expires_in 3600; the real service stops accepting a token once it expires.
        tokens.put(token, kind);
        json(ex, 200, Map.of("access_token", token, "token_type", "Bearer", "expires_in", 3600,
                "scope", f.getOrDefault("scope", "urn:uae:digitalid:profile")));
    }

    private void userInfo(HttpExchange ex) throws IOException {
        if ("user".equals(bearer(ex))) json(ex, 200, data.get("profile"));
        else json(ex, 401, Map.of("error", "invalid_token"));
    }

    /** Signer processes: create one with a document, sign it on its page, read it and its signed copy. */
    private void signing(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(SIGNING.length());
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + SIGNING;
        if (path.equals("ui")) {
            Process p = processes.get(String.valueOf(form(ex.getRequestURI().getRawQuery()).get("signerProcessId")));
            if (p == null) {
                json(ex, 404, Map.of("error", "not_found"));
                return;
            }
            // The signed copy is a byte-for-byte copy of the upload with no signature added,
            // whereas the real service returns the document digitally signed.
            p.signed = p.document.clone();
            String id = form(ex.getRequestURI().getRawQuery()).get("signerProcessId");
            redirect(ex, p.callback, "status=finished&signer_process_id=" + id);
            return;
        }
        Matcher content = Pattern.compile("documents/([^/]+)/content").matcher(path);
        if (content.matches()) {
            Process p = processes.get(content.group(1));
            if (p == null || p.signed == null) json(ex, 404, Map.of("error", "not_found"));
            else send(ex, 200, "application/pdf", p.signed);
            return;
        }
        if (!"client".equals(bearer(ex))) {
            json(ex, 401, Map.of("error", "invalid_token"));
        } else if (path.equals("signer_processes") && "POST".equals(ex.getRequestMethod())) {
            Map<String, byte[]> parts = multipart(ex);
            if (!parts.containsKey("process") || !parts.containsKey("document")) {
                json(ex, 400, Map.of("error", "invalid_request"));
                return;
            }
            Process p = new Process();
            JsonObject request = JsonParser.parseString(new String(parts.get("process"), StandardCharsets.UTF_8)).getAsJsonObject();
            p.callback = request.get("finish_callback_url").getAsString();
            p.document = parts.get("document");
            String id = UUID.randomUUID().toString();
            processes.put(id, p);
            json(ex, 200, describe(base, id, p));
        } else if (path.startsWith("signer_processes/") && processes.containsKey(path.substring(17))) {
            String id = path.substring(17);
            json(ex, 200, describe(base, id, processes.get(id)));
        } else {
            json(ex, 404, Map.of("error", "not_found"));
        }
    }

    private static Map<String, Object> describe(String base, String id, Process p) {
        List<Object> pending = p.signed != null ? List.of()
                : List.of(Map.of("type", "sign", "id", id, "url", base + "ui?signerProcessId=" + id));
        List<Object> documents = p.signed == null ? List.of()
                : List.of(Map.of("url", base + "documents/" + id + "/content"));
        return Map.of("id", id, "self", base + "signer_processes/" + id, "tasks", Map.of("pending", pending),
                "documents", documents);
    }

    private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) return parts;
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + type.substring(at + 9)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (name.find()) parts.put(name.group(1),
                    part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
