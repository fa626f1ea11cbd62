/*
 * Stand-in for the correspondence server (CTSServicesService.svc), for runs and tests on this
 * machine. It loads users, structures, documents, transfers, attachments, delegations and purposes
 * from stubs/server/data/backend.json, keeps every change in memory, and answers each operation
 * the app calls in the shapes of the app's models. Attachment URLs point back at /files/ here.
 * Start: java -cp <test class path> stubserver.BackendServer <port> [data dir]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {
    private static final String PREFIX = "/CTSServicesService.svc/";
    private static final byte[] KEY = "CtsMobileKey2024".getBytes(StandardCharsets.UTF_8);
    private static final String CLIENT_KEY = "cts-android";
    private static final int PAGE_SIZE = 20;
    // The search form's category codes.
    private static final java.util.Map<String, String> CATEGORIES = java.util.Map.of("1", "Incoming", "7", "Internal", "5", "Outgoing");

    private final HttpServer server;
    private final Path dataDir;
    private final JsonObject data;
    private int sessionCounter;
    private final java.util.Map<String, JsonObject> lastCalls = new ConcurrentHashMap<>();

    private BackendServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        this.data = JsonParser.parseString(new String(Files.readAllBytes(dataDir.resolve("backend.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, this::handleOperation);
        server.createContext("/files/", this::handleFile);
        UaePassService.register(server, dataDir);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("Backend stand-in on " + backend.getBaseUrl());
    }

    /** Starts the stand-in on the given port (0: a free one) with the data under dataDir. */
    public static BackendServer start(int port, Path dataDir) throws IOException {
        return new BackendServer(port, dataDir);
    }

    /** Starts it on a free port with the project's data file (the working directory is the project's). */
    public static BackendServer start() throws IOException {
        return start(0, Paths.get("stubs/server/data"));
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The parameters the app sent in its last call of an operation, or null if it made none. */
    public JsonObject lastCall(String operation) {
        return lastCalls.get(operation);
    }

    /** The transfers as they stand now (tests read what an action changed). */
    public synchronized JsonArray transfers() {
        return array("transfers").deepCopy();
    }


    private void handleFile(HttpExchange exchange) throws IOException {
        Path file = dataDir.resolve("files").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        byte[] body = Files.exists(file) ? Files.readAllBytes(file) : null;
        exchange.getResponseHeaders().set("Content-Type", "application/pdf");
        send(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body);
    }

    private void handleOperation(HttpExchange exchange) throws IOException {
        String operation = exchange.getRequestURI().getPath().substring(PREFIX.length());
        JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        JsonObject params = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        lastCalls.put(operation, params);
        JsonElement answer;
        try {
            synchronized (this) {
                answer = answer(operation, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (answer == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer of one operation, wrapped in "<operation>Result" except SignLetterUAEPass; null if unknown. */
    private JsonElement answer(String operation, JsonObject p) throws Exception {
        JsonElement result;
        switch (operation) {
            case "AuthenticateByMI": {
                JsonObject user = find("users", u -> str(u, "userName").equalsIgnoreCase(decrypt(str(p, "userName")))
                        && str(u, "password").equals(decrypt(str(p, "password"))));
                result = user == null ? refused("200") : signIn(user);
                break;
            }
            case "AuthenticateWithUAEPass": {
                JsonObject user;
                if ("true".equalsIgnoreCase(str(p, "linkAccount"))) {
                    user = find("users", u -> str(u, "userName").equalsIgnoreCase(decrypt(str(p, "username")))
                            && str(u, "password").equals(decrypt(str(p, "password"))));
                    if (user != null) {
                        user.addProperty("uaePassUuid", str(p, "uuid"));
                    }
                } else {
                    user = str(p, "uuid").isEmpty() ? null : find("users", u -> str(u, "uaePassUuid").equals(str(p, "uuid")));
                }
                result = user == null ? refused("true".equalsIgnoreCase(str(p, "linkAccount")) ? "200" : "100") : signIn(user);
                result.getAsJsonObject().addProperty("linked", String.valueOf(user != null));
                break;
            }
            case "GetUAEPassConfiguration": {
                String token = new String(Base64.getMimeDecoder().decode(str(p, "token")), StandardCharsets.UTF_8).trim();
                if (!decrypt(token).startsWith(CLIENT_KEY + "|")) {
                    return null;
                }
                result = data.get("uaePassConfig");
                break;
            }
            case "GetInboxesWithDelegationByMI":
            case "GetInboxesWithImpersonateByMI":
                result = inboxData(user(p));
                break;
            case "GetImpersonateByMI":
                result = impersonates(user(p));
                break;
            case "GetInboxDetailsByMI": {
                String type = str(p, "type");
                result = page(documents(user(p), t -> inInbox(t, str(p, "contactId"), type)), p);
                break;
            }
            case "SearchInboxByMI":
                result = page(search(p), p);
                break;
            case "GetDocumentByTransferId":
                result = document(transfer(p), user(p));
                break;
            case "TransferReadByMI": {
                JsonObject transfer = transfer(p);
                if (transfer != null && str(transfer, "to").equals(str(p, "contactId"))) {
                    transfer.addProperty("read", true);
                }
                result = document(transfer, user(p));
                break;
            }
            case "GetAttachmentCountByMI":
                result = new JsonPrimitive(String.valueOf(doc(p).getAsJsonArray("attachments").size()));
                break;
            case "GetAttachment":
                result = attachments(str(p, "docId"));
                break;
            case "GetHomeStatistics":
                result = homeStatistics(user(p));
                break;
            case "GetStructureStatistics":
                result = structureStatistics(p);
                break;
            case "GetStructureStatisticsDocuments": {
                List<String> structures = "1".equals(str(p, "isParent")) ? subtree(str(p, "structureId")) : List.of(str(p, "structureId"));
                result = page(documents(user(p), t -> ofStatistic(t, str(p, "type"))
                        && structures.contains(str(contact(str(t, "to")), "structureId"))), p);
                break;
            }
            case "GetContacts":
            case "GetContactsDelegation":
                result = contacts();
                break;
            case "GetDefaultRecipients":
                result = defaultRecipients(p);
                break;
            case "GetAllInternalStructures": {
                JsonObject groups = new JsonObject();
                groups.addProperty("status", "success");
                groups.add("structures", data.get("structures"));
                result = groups;
                break;
            }
            case "LoadPurposes":
                result = data.get("purposes");
                break;
            case "CheckPinCode": {
                JsonObject user = user(p);
                result = status(user != null && str(user, "pinCode").equals(decrypt(str(p, "pinCode"))), "success", "Wrong PIN code");
                break;
            }
            case "ResetPinCode": {
                JsonObject user = user(p);
                String pin = decrypt(str(p, "pinCode"));
                if (user != null && !pin.isEmpty()) {
                    user.addProperty("pinCode", pin);
                }
                result = status(user != null && !pin.isEmpty(), "success", "The PIN code was not changed");
                break;
            }
            case "RegisterFirebaseToken": {
                JsonObject user = user(p);
                if (user != null) {
                    user.addProperty("firebaseToken", str(p, "firebaseToken"));
                }
                result = new JsonPrimitive(String.valueOf(user != null));
                break;
            }
            case "CheckSignerProcess": {
                JsonObject transfer = transfer(p);
                result = status(transfer != null && isOpen(transfer) && "For Signature".equals(str(transfer, "status"))
                        && (str(transfer, "to").equals(first(p, "contactID", "contactId")) || str(transfer, "to").equals(first(p, "delegateID", "delegateId"))),
                        "success", "You are not a signer of this document");
                break;
            }
            case "CheckMultiApprovalNextSigner": {
                JsonObject transfer = transfer(p);
                result = status(transfer != null && isOpen(transfer), "success", "The document is no longer open");
                break;
            }
            case "CompleteLetter":
                result = close(p, "to", "completed");
                break;
            case "DismissLetter":
                result = close(p, "to", "dismissed");
                break;
            case "RecallLetter":
                result = close(p, "from", "recalled");
                break;
            case "DismissSend": {
                JsonObject transfer = transfer(p);
                boolean mine = transfer != null && str(transfer, "from").equals(str(user(p), "contactId"));
                if (mine) {
                    transfer.addProperty("sentDismissed", true);
                }
                result = status(mine, "success", "The document was not sent by you");
                break;
            }
            case "TransferLetter": {
                JsonObject transfer = transfer(p);
                boolean sent = transfer != null && isOpen(transfer) && forward(transfer, user(p), p);
                if (sent) {
                    transfer.addProperty("state", "completed");
                }
                result = status(sent, "success", "Choose at least one recipient of an open document");
                break;
            }
            case "SignLetterUAEPass":
                return sign(p);
            case "UploadUAEPassSignedDocument": {
                JsonObject transfer = transfer(p);
                boolean open = transfer != null && isOpen(transfer);
                if (open) {
                    transfer.addProperty("state", "signed");
                    transfer.addProperty("signedDocumentURL", str(p, "signedDocumentURL"));
                }
                result = status(open, "true", "The document is no longer open");
                break;
            }
            case "UaePassSignFailed": {
                JsonObject transfer = transfer(p);
                if (transfer != null) {
                    transfer.addProperty("signFailed", true);
                }
                result = new JsonPrimitive(String.valueOf(transfer != null));
                break;
            }
            case "GetDocumentAttachments":
                result = doc(p).getAsJsonArray("attachments");
                break;
            case "GetDocumentHistory":
                result = history(first(p, "docID", "docId"));
                break;
            case "CreateDelegation":
                result = new JsonPrimitive(createDelegation(p));
                break;
            case "StopDelegation": {
                String from = str(user(p), "contactId");
                boolean removed = array("delegations").asList().removeIf(d -> str(d.getAsJsonObject(), "from").equals(from));
                result = new JsonPrimitive(String.valueOf(removed));
                break;
            }
            default:
                return null;
        }
        JsonObject envelope = new JsonObject();
        envelope.add(operation + "Result", result == null ? JsonNull.INSTANCE : result);
        return envelope;
    }

    // ---- sign-in and inboxes ----

    private JsonObject refused(String status) {
        JsonObject profile = new JsonObject();
        profile.addProperty("status", status);
        JsonObject answer = new JsonObject();
        answer.add("userProfile", profile);
        return answer;
    }

    private JsonObject signIn(JsonObject user) {
        user.addProperty("token", UUID.randomUUID().toString());
        JsonObject answer = inboxData(user);
        JsonObject profile = user.deepCopy();
        for (String secret : new String[]{"password", "pinCode", "uaePassUuid", "impersonates", "firebaseToken"}) {
            profile.remove(secret);
        }
        profile.addProperty("status", "0");
        answer.add("userProfile", profile);
        answer.addProperty("sessionId", String.valueOf(++sessionCounter));
        return answer;
    }

    private JsonObject inboxData(JsonObject user) {
        String contactId = str(user, "contactId");
        JsonArray inboxes = new JsonArray();
        for (JsonElement type : array("inboxTypes")) {
            JsonObject inbox = type.getAsJsonObject().deepCopy();
            inbox.addProperty("count", count(t -> inInbox(t, contactId, str(inbox, "type"))));
            inboxes.add(inbox);
        }
        JsonObject answer = new JsonObject();
        answer.add("GetInboxesByMIResult", inboxes);
        answer.add("delegationInfo", delegationInfo(contactId));
        answer.add("impersonateInfo", identity(user));
        answer.add("HasImpersonateResult", impersonates(user));
        answer.addProperty("structureId", str(user, "structureId"));
        return answer;
    }

    // The delegation in force whose delegate is contactId: the delegator and the size of his inbox.
    private JsonObject delegationInfo(String contactId) {
        JsonObject info = new JsonObject();
        info.addProperty("name", "");
        info.addProperty("type", "0");
        for (JsonElement element : array("delegations")) {
            JsonObject delegation = element.getAsJsonObject();
            if (str(delegation, "to").equals(contactId) && inForce(delegation)) {
                JsonObject from = contact(str(delegation, "from"));
                info.addProperty("id", str(from, "contactId"));
                info.addProperty("structureId", str(from, "structureId"));
                info.addProperty("name", str(from, "name"));
                info.addProperty("nameAr", str(from, "nameAr"));
                info.addProperty("type", "1");
                info.addProperty("count", String.valueOf(count(t -> inInbox(t, str(from, "contactId"), "InboxAll"))));
                info.addProperty("userId", str(from, "contactId"));
            }
            if (str(delegation, "from").equals(contactId)) {
                JsonObject own = new JsonObject();
                own.addProperty("toId", str(delegation, "to"));
                own.addProperty("delegationId", str(delegation, "delegationId"));
                own.addProperty("startDate", displayDate(usDate(str(delegation, "startDate"))));
                own.addProperty("endDate", displayDate(usDate(str(delegation, "endDate"))));
                info.add("delegation", own);
            }
        }
        return info;
    }

    private static boolean inForce(JsonObject delegation) {
        LocalDate today = LocalDate.now();
        LocalDate start = usDate(str(delegation, "startDate")), end = usDate(str(delegation, "endDate"));
        return start != null && end != null && !today.isBefore(start) && !today.isAfter(end);
    }

    private JsonArray impersonates(JsonObject user) {
        JsonArray list = new JsonArray();
        if (user != null) {
            for (JsonElement id : user.getAsJsonArray("impersonates")) {
                JsonObject other = contact(id.getAsString());
                JsonObject impersonate = identity(other);
                impersonate.addProperty("displayName", str(other, "nameAr"));
                impersonate.addProperty("fullName", str(other, "name"));
                for (String key : new String[]{"role", "department"}) {
                    impersonate.addProperty(key, str(other, key));
                }
                impersonate.addProperty("title", str(other, "jobTitle"));
                list.add(impersonate);
            }
        }
        return list;
    }

    // A user as a contact (ImpersonateInfo / Impersonate fields).
    private static JsonObject identity(JsonObject user) {
        JsonObject identity = new JsonObject();
        for (String key : new String[]{"contactId", "structureId", "token", "employeeNumber", "name", "nameAr", "email",
                "phone", "company", "office", "userType"}) {
            identity.addProperty(key, str(user, key));
        }
        identity.addProperty("emailAr", str(user, "email"));
        return identity;
    }

    private JsonArray contacts() {
        JsonArray list = new JsonArray();
        for (JsonElement user : array("users")) {
            list.add(identity(user.getAsJsonObject()));
        }
        return list;
    }

    // ---- documents ----

    private static boolean isOpen(JsonObject transfer) {
        return "open".equals(str(transfer, "state"));
    }

    private static boolean inInbox(JsonObject t, String contactId, String type) {
        if (!isOpen(t)) {
            return false;
        }
        boolean forSignature = "For Signature".equals(str(t, "status"));
        switch (type) {
            case "Search":
                return false;
            case "Sent":
                return str(t, "from").equals(contactId) && !t.has("sentDismissed");
            case "For Signature":
                return str(t, "to").equals(contactId) && forSignature;
            case "Inbox":
                return str(t, "to").equals(contactId) && !forSignature;
            default:
                return str(t, "to").equals(contactId);
        }
    }

    // The statistic kinds of the home counters: pending, overdue, approved, completed.
    private static boolean ofStatistic(JsonObject t, String kind) {
        switch (kind.toLowerCase(Locale.ROOT)) {
            case "overdue":
                return isOpen(t) && LocalDate.parse(str(t, "dueDate")).isBefore(LocalDate.now());
            case "approved":
                return "signed".equals(str(t, "state"));
            case "completed":
                return "completed".equals(str(t, "state"));
            default:
                return isOpen(t);
        }
    }

    private JsonArray homeStatistics(JsonObject user) {
        JsonArray list = new JsonArray();
        for (String kind : new String[]{"pending", "overdue", "approved", "completed"}) {
            JsonObject item = new JsonObject();
            item.addProperty("key", kind);
            item.addProperty("value", String.valueOf(count(t -> str(t, "to").equals(str(user, "contactId")) && ofStatistic(t, kind))));
            list.add(item);
        }
        return list;
    }

    // The asked structure first, then one row per structure under it, each with the documents of the kind in its subtree.
    private JsonArray structureStatistics(JsonObject p) {
        String parent = str(p, "structureId");
        List<JsonObject> rows = new ArrayList<>(List.of(structure(parent)));
        for (JsonElement element : array("structures")) {
            if (str(element.getAsJsonObject(), "parentId").equals(parent)) {
                rows.add(element.getAsJsonObject());
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject structure : rows) {
            List<String> ids = subtree(str(structure, "id"));
            JsonObject item = new JsonObject();
            item.addProperty("key", str(structure, "name"));
            item.addProperty("value", String.valueOf(count(t -> ofStatistic(t, str(p, "type"))
                    && ids.contains(str(contact(str(t, "to")), "structureId")))));
            item.addProperty("structureId", Integer.parseInt(str(structure, "id")));
            list.add(item);
        }
        return list;
    }

    private List<String> subtree(String id) {
        List<String> ids = new ArrayList<>(List.of(id));
        for (int i = 0; i < ids.size(); i++) {
            for (JsonElement element : array("structures")) {
                if (str(element.getAsJsonObject(), "parentId").equals(ids.get(i))) {
                    ids.add(str(element.getAsJsonObject(), "id"));
                }
            }
        }
        return ids;
    }

    private List<JsonObject> search(JsonObject p) throws Exception {
        String contactId = str(user(p), "contactId");
        Date from = displayDate(str(p, "fromDate")), to = displayDate(str(p, "toDate"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject document : documents(user(p), t -> str(t, "to").equals(contactId) || str(t, "from").equals(contactId))) {
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(str(document, "date"));
            if (contains(document, "category", CATEGORIES.getOrDefault(str(p, "documentType"), str(p, "documentType"))) && contains(document, "referenceNumber", str(p, "referenceNo"))
                    && contains(document, "subject", str(p, "subject"))
                    && (from == null || !date.before(from)) && (to == null || !date.after(to))) {
                found.add(document);
            }
        }
        return found;
    }

    private static boolean contains(JsonObject document, String key, String text) {
        return str(document, key).toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT));
    }

    private List<JsonObject> documents(JsonObject user, Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : array("transfers")) {
            if (filter.test(element.getAsJsonObject())) {
                list.add(document(element.getAsJsonObject(), user));
            }
        }
        return list;
    }

    private static JsonArray page(List<JsonObject> documents, JsonObject p) {
        int offset = Math.max(0, p.has("offset") ? p.get("offset").getAsInt() : 0);
        JsonArray page = new JsonArray();
        documents.stream().skip(offset).limit(PAGE_SIZE).forEach(page::add);
        return page;
    }

    // A transfer as the app's Document, seen by user.
    private JsonObject document(JsonObject t, JsonObject user) {
        if (t == null) {
            return null;
        }
        JsonObject doc = doc(t.get("docId").getAsString());
        JsonObject from = contact(str(t, "from")), to = contact(str(t, "to"));
        JsonObject d = new JsonObject();
        d.add("docId", doc.get("docId"));
        d.add("transferId", t.get("transferId"));
        d.addProperty("structureId", Long.parseLong(str(to, "structureId")));
        for (String key : new String[]{"subject", "referenceNumber", "category", "description", "priority", "approvalId", "multiApproval", "approvalRequired"}) {
            d.add(key, doc.get(key));
        }
        d.addProperty("recipientId", str(t, "to"));
        d.addProperty("status", str(t, "status"));
        d.addProperty("statusAr", str(t, "status"));
        d.addProperty("date", str(t, "date"));
        d.addProperty("note", str(t, "note"));
        d.addProperty("noteDate", LocalDate.parse(str(t, "date")).atStartOfDay()
                .format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH)));
        d.addProperty("noteAuthor", str(from, "name"));
        d.addProperty("noteAuthorAr", str(from, "nameAr"));
        d.addProperty("read", t.get("read").getAsBoolean());
        // The recipient acts on a transfer, its sender dismisses or recalls it (Sent); others only read it.
        d.addProperty("readOnly", !str(t, "to").equals(str(user, "contactId")) && !str(t, "from").equals(str(user, "contactId")));
        int attachments = doc.getAsJsonArray("attachments").size();
        d.addProperty("attachmentCount", attachments);
        d.addProperty("attachment", attachments > 0 ? String.valueOf(attachments) : "");
        d.addProperty("signer", "For Signature".equals(str(t, "status")));
        d.addProperty("completeFlag", isOpen(t) ? 1 : 0);
        d.addProperty("defaultRecipient", str(t, "from"));
        addPerson(d, "sender", from);
        addPerson(d, "recipient", to);
        return d;
    }

    private void addPerson(JsonObject d, String role, JsonObject user) {
        JsonObject structure = structure(str(user, "structureId"));
        d.addProperty(role + "Name", str(user, "name"));
        d.addProperty(role + "NameAr", str(user, "nameAr"));
        d.addProperty(role + "Department", str(structure, "name"));
        d.addProperty(role + "DepartmentAr", str(structure, "nameAr"));
    }

    // GetAttachment: docId is a document's id (its letter) or an attachment's reference.
    private JsonArray attachments(String id) {
        JsonArray list = new JsonArray();
        for (JsonElement element : array("documents")) {
            JsonObject doc = element.getAsJsonObject();
            if (str(doc, "docId").equals(id)) {
                list.add(fileUrl(str(doc, "file")));
            }
            for (JsonElement attachment : doc.getAsJsonArray("attachments")) {
                if (str(attachment.getAsJsonObject(), "reference").equals(id)) {
                    list.add(fileUrl(str(attachment.getAsJsonObject(), "file")));
                }
            }
        }
        return list;
    }

    // GetDocumentHistory: the document's transfers, oldest first, with the people's names.
    private JsonArray history(String docId) {
        JsonArray list = new JsonArray();
        for (JsonElement element : array("transfers")) {
            JsonObject t = element.getAsJsonObject();
            if (str(t, "docId").equals(docId)) {
                JsonObject entry = new JsonObject();
                for (String side : new String[]{"from", "to"}) {
                    JsonObject person = contact(str(t, side));
                    entry.addProperty(side, person == null ? str(t, side) : str(person, "name"));
                    entry.addProperty(side + "Ar", person == null ? str(t, side) : str(person, "nameAr"));
                }
                for (String key : new String[]{"status", "date", "note"}) {
                    entry.addProperty(key, str(t, key));
                }
                list.add(entry);
            }
        }
        return list;
    }

    private JsonObject fileUrl(String file) {
        JsonObject attachment = new JsonObject();
        attachment.addProperty("url", getBaseUrl() + "files/" + file);
        return attachment;
    }

    // ---- actions ----

    // Closes a transfer that the caller holds as "to" (recipient) or "from" (sender).
    private JsonObject close(JsonObject p, String side, String state) {
        JsonObject transfer = transfer(p);
        boolean mine = transfer != null && isOpen(transfer) && str(transfer, side).equals(str(user(p), "contactId"));
        if (mine) {
            transfer.addProperty("state", state);
        }
        return status(mine, "success", "The document cannot be changed by you");
    }

    // New transfers of the document from user to the "recipient" and "cc" contact ids ("A,B,").
    private boolean forward(JsonObject transfer, JsonObject user, JsonObject p) {
        String note = new String(Base64.getMimeDecoder().decode(str(p, "note")), StandardCharsets.UTF_8);
        String purpose = str(p, "direction").isEmpty() ? "For Action" : str(p, "direction");
        int added = 0;
        for (String kind : new String[]{"recipient", "cc"}) {
            for (String id : str(p, kind).split(",")) {
                if (contact(id.trim()) == null) {
                    continue;
                }
                JsonObject next = new JsonObject();
                next.addProperty("transferId", array("transfers").size() + 1);
                next.add("docId", transfer.get("docId"));
                next.addProperty("from", str(user, "contactId"));
                next.addProperty("to", id.trim());
                next.addProperty("status", kind.equals("cc") ? "CCed" : purpose);
                next.addProperty("date", LocalDate.now().toString());
                next.addProperty("dueDate", LocalDate.now().plusDays(7).toString());
                next.addProperty("note", note);
                next.addProperty("read", false);
                next.addProperty("state", "open");
                array("transfers").add(next);
                added += kind.equals("recipient") ? 1 : 0;
            }
        }
        return added > 0;
    }

    // In-app signing signs and forwards; the UAE PASS way first hands out the document to sign.
    private JsonObject sign(JsonObject p) throws IOException {
        JsonObject transfer = transfer(p);
        JsonObject answer = new JsonObject();
        boolean open = transfer != null && isOpen(transfer) && "For Signature".equals(str(transfer, "status"));
        answer.addProperty("status", String.valueOf(open));
        answer.addProperty("message", open ? "" : "The document is not waiting for your signature");
        if (open && "true".equals(str(p, "isUaePass"))) {
            byte[] pdf = Files.readAllBytes(dataDir.resolve("files").resolve(str(doc(transfer.get("docId").getAsString()), "file")));
            answer.addProperty("signedDocument", Base64.getEncoder().encodeToString(pdf));
            answer.addProperty("signatureX", 72);
            answer.addProperty("signatureY", 100);
        } else if (open) {
            forward(transfer, user(p), p);
            transfer.addProperty("state", "signed");
        }
        return answer;
    }

    // Creates (delegationId "0") or changes the caller's delegation; dates are MM/dd/yyyy.
    private String createDelegation(JsonObject p) {
        LocalDate start = usDate(str(p, "startdate")), end = usDate(str(p, "enddate"));
        String from = str(user(p), "contactId");
        if (start == null || end == null || end.isBefore(start) || contact(str(p, "toId")) == null || str(p, "toId").equals(from)) {
            return "invalid";
        }
        JsonObject delegation = find("delegations", d -> str(d, "delegationId").equals(str(p, "delegationId")));
        if (delegation == null) {
            delegation = new JsonObject();
            delegation.addProperty("delegationId", UUID.randomUUID().toString());
            array("delegations").add(delegation);
        }
        delegation.addProperty("from", from);
        delegation.addProperty("to", str(p, "toId"));
        delegation.addProperty("startDate", str(p, "startdate"));
        delegation.addProperty("endDate", str(p, "enddate"));
        return "true";
    }

    private JsonObject defaultRecipients(JsonObject p) {
        JsonObject transfer = transfer(p);
        JsonArray recipients = new JsonArray();
        if (transfer != null) {
            recipients.add(identity(contact(str(transfer, "from"))));
        }
        JsonObject answer = new JsonObject();
        answer.add("recipients", recipients);
        answer.add("cc", new JsonArray());
        answer.add("purposes", data.get("purposes"));
        answer.addProperty("selectedPurpose", "true".equals(str(p, "fromsign")) ? "For Signature" : "For Action");
        for (String flag : new String[]{"disableRecipients", "disableCC", "disablePurpose", "isMultipleForward"}) {
            answer.addProperty(flag, "false");
        }
        return answer;
    }

    private static JsonObject status(boolean ok, String success, String failure) {
        JsonObject status = new JsonObject();
        status.addProperty("status", ok ? success : "failure");
        status.addProperty("message", ok ? "" : failure);
        return status;
    }

    // ---- look-ups ----

    private JsonArray array(String name) {
        return data.getAsJsonArray(name);
    }

    private JsonObject find(String name, Predicate<JsonObject> test) {
        for (JsonElement element : array(name)) {
            if (test.test(element.getAsJsonObject())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private int count(Predicate<JsonObject> test) {
        int n = 0;
        for (JsonElement element : array("transfers")) {
            n += test.test(element.getAsJsonObject()) ? 1 : 0;
        }
        return n;
    }

    private JsonObject contact(String id) {
        return find("users", u -> str(u, "contactId").equals(id));
    }

    private JsonObject structure(String id) {
        return find("structures", s -> str(s, "id").equals(id));
    }

    private JsonObject doc(String id) {
        return find("documents", d -> str(d, "docId").equals(id));
    }

    private JsonObject doc(JsonObject p) {
        return doc(first(p, "docID", "docId"));
    }

    private JsonObject transfer(JsonObject p) {
        String id = first(p, "transferID", "TSFID", "tsfId", "transferId");
        return find("transfers", t -> str(t, "transferId").equals(id));
    }

    // The caller: by employee number, else by contact id.
    private JsonObject user(JsonObject p) {
        String number = str(p, "employeeNumber");
        JsonObject user = number.isEmpty() ? null : find("users", u -> str(u, "employeeNumber").equals(number));
        return user != null ? user : contact(first(p, "contactId", "contactID"));
    }

    private static String first(JsonObject p, String... keys) {
        for (String key : keys) {
            if (!str(p, key).isEmpty()) {
                return str(p, key);
            }
        }
        return "";
    }

    private static String str(JsonObject o, String key) {
        JsonElement value = o == null ? null : o.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static LocalDate usDate(String text) {
        try {
            String[] parts = text.split("/");
            return LocalDate.of(Integer.parseInt(parts[2]), Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String displayDate(LocalDate date) {
        return date.format(java.time.format.DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.ENGLISH));
    }

    private static Date displayDate(String text) {
        try {
            return text.isEmpty() ? null : new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).parse(text);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    // The app's CryptoHelper scheme: Base64 of a 16-byte IV and AES/CBC/PKCS5Padding cipher text.
    public static String decrypt(String text) {
        try {
            byte[] in = Base64.getMimeDecoder().decode(text);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
