/*
 * Stand-in for the cloud content services (the REST server the file manager's ContentServiceApi
 * calls), serving on this machine's loopback address. It keeps folders and uploaded files in
 * memory: paged folder listings, the owner's contents, search, profiles, folder creation, uploads
 * (a notebook is processed when it is a readable zip with its manifest, a page file when it is
 * JSON with pages), transaction status, title updates, moves, deletes and the owner's resource
 * count; the app store (AppStore) answers under v2/appstore, blobs, pages and websearch. Requests for the
 * resources need a bearer token that the host accepted; any other gets 401. It serves
 * HTTPS with a certificate of its own for 127.0.0.1, made once per process (the JDK's keytool); a
 * host trusts it through trustStore().
 */
package com.norletor.standins;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContentServicesServer {
    public static class Resource {
        public final String id = UUID.randomUUID().toString();
        public String title;
        public String fileName;
        public String resourceType;
        public String parentFolder;
        public String previewId;
        public long lastAccessed = System.currentTimeMillis();
        public byte[] data;
    }

    private static final char[] PASSWORD = "content-services".toCharArray();
    private static KeyStore identity;
    private static File trustStore;

    private final HttpsServer server;
    private final Gson gson = new Gson();
    public final AppStore appStore = new AppStore(this::url);
    public final Map<String, Resource> resources = new LinkedHashMap<>();
    private final Map<String, String> transactions = new HashMap<>();
    private final Set<String> acceptedTokens = new HashSet<>();

    public ContentServicesServer() throws IOException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(identity(), PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException("No TLS for the content services", e);
        }
        server.createContext("/", this::handle);
        for (String store : new String[] {"/v2/appstore", "/blobs/", "/pages/", "/websearch/"}) server.createContext(store, appStore::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "content-services");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The server's key and self-signed certificate for 127.0.0.1, made by keytool on first use. The
     * file's path is kept in a system property, so every class loader of the process serves the
     * certificate that a host already trusts.
     */
    private static synchronized KeyStore identity() throws IOException, GeneralSecurityException {
        String made = System.getProperty("com.norletor.standins.contentservices.keystore");
        File file = made == null ? null : new File(made);
        if (identity == null && (file == null || !file.exists())) {
            file = File.createTempFile("content-services", ".p12");
            file.delete();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "content-services", "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            try {
                if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + output);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            System.setProperty("com.norletor.standins.contentservices.keystore", file.getPath());
        }
        if (identity == null) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(file)) {
                store.load(in, PASSWORD);
            }
            identity = store;
        }
        return identity;
    }

    /**
     * A PKCS12 trust store (password "content-services") holding only the server's certificate, for
     * a host to trust as it trusts its system's.
     */
    public static synchronized File trustStore() throws IOException, GeneralSecurityException {
        if (trustStore == null) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, PASSWORD);
            store.setCertificateEntry("content-services", identity().getCertificate("content-services"));
            File file = File.createTempFile("content-services-trust", ".p12");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                store.store(out, PASSWORD);
            }
            trustStore = file;
        }
        return trustStore;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void acceptToken(String token) {
        acceptedTokens.add(token);
    }

    public synchronized void refuseToken(String token) {
        acceptedTokens.remove(token);
    }

    public synchronized Resource add(String title, String resourceType, String parentFolder) {
        Resource resource = new Resource();
        resource.title = title;
        resource.fileName = title;
        resource.resourceType = resourceType;
        resource.parentFolder = parentFolder;
        resources.put(resource.id, resource);
        return resource;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            if (!acceptedTokens.contains(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, "{\"message\":\"UNAUTHORIZED\"}");
                return;
            }
            String method = exchange.getRequestMethod();
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String route = method + " " + String.join("/", path);
            if (route.startsWith("GET v2/resources/folder/list")) {
                list(exchange, query, path.length > 4 ? path[4] : null);
            } else if (route.equals("GET recommendations/content")) {
                List<Resource> owned = matching(query.get("resourceTypes"), null, false);
                page(exchange, query, owned, "contents");
            } else if (route.equals("GET v2/search/content/me")) {
                String title = first(query, "title").toLowerCase(Locale.ROOT);
                List<Map<String, Object>> data = new ArrayList<>();
                for (Resource resource : matching(query.get("resourceTypes"), null, false)) {
                    if (resource.title.toLowerCase(Locale.ROOT).contains(title)) data.add(profile(exchange, resource));
                }
                send(exchange, 200, gson.toJson(Map.of("data", data)));
            } else if (route.equals("GET v2/resources/profile")) {
                List<Map<String, Object>> data = new ArrayList<>();
                for (String id : query.getOrDefault("contentIds", List.of())) {
                    Resource resource = resources.get(id);
                    if (resource != null) data.add(profile(exchange, resource));
                }
                send(exchange, 200, gson.toJson(Map.of("data", data)));
            } else if (route.equals("GET v2/resources/me")) {
                long size = 0;
                for (Resource resource : resources.values()) size += resource.data == null ? 0 : resource.data.length;
                send(exchange, 200, gson.toJson(Map.of("numResources", matching(null, null, false).size(), "storageSize", size)));
            } else if (route.equals("POST v2/resources/folder")) {
                JsonObject folder = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                String parent = folder.has("parentFolder") ? folder.get("parentFolder").getAsString() : null;
                if (!folderExists(parent)) {
                    notFound(exchange);
                    return;
                }
                Resource created = add(folder.get("title").getAsString(), "FOLDER", parent);
                send(exchange, 201, gson.toJson(Map.of("title", created.title, "contentId", created.id)));
            } else if (route.equals("POST v2/resources") || route.equals("POST v2/resources/lpp")) {
                upload(exchange, body, path.length > 2);
            } else if (route.startsWith("GET v2/transactions/")) {
                String status = transactions.get(path[2]);
                send(exchange, status == null ? 404 : 200, gson.toJson(status == null ? "NOT_FOUND" : status));
            } else if (route.startsWith("GET v2/resources/") && path.length == 4 && path[3].equals("content")) {
                Resource resource = resources.get(path[2]);
                if (resource == null || resource.data == null) send(exchange, 404, "");
                else send(exchange, 200, resource.data);
            } else if (route.startsWith("PUT v2/resources/") && path.length == 4 && path[3].equals("metadata")) {
                Resource resource = resources.get(path[2]);
                JsonObject updates = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                if (resource == null) {
                    notFound(exchange);
                    return;
                }
                if (updates.has("title")) resource.title = updates.getAsJsonObject("title").get("data").getAsString();
                send(exchange, 204, "");
            } else if (route.equals("PUT v2/resources/move")) {
                JsonObject move = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                String destination = move.has("destParentFolderId") ? move.get("destParentFolderId").getAsString() : null;
                if (!folderExists(destination)) {
                    notFound(exchange);
                    return;
                }
                move.getAsJsonArray("ids").forEach(id -> {
                    Resource resource = resources.get(id.getAsString());
                    if (resource != null) resource.parentFolder = destination;
                });
                send(exchange, 204, "");
            } else if (method.equals("DELETE") && path.length == 3) {
                if (resources.containsKey(path[2])) {
                    delete(path[2]);
                    send(exchange, 204, "");
                } else {
                    notFound(exchange);
                }
            } else {
                notFound(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, gson.toJson(Map.of("message", String.valueOf(e.getMessage()))));
        }
    }

    private void list(HttpExchange exchange, Map<String, List<String>> query, String folder) throws IOException {
        if (!folderExists(folder)) {
            notFound(exchange);
            return;
        }
        page(exchange, query, matching(query.get("resourceTypes"), folder, true), "data");
    }

    /** One page of resources, in the asked order, from the offset the page token gives. */
    private void page(HttpExchange exchange, Map<String, List<String>> query, List<Resource> found, String listName) throws IOException {
        Comparator<Resource> order = "-lastAccessed".equals(first(query, "sortBy"))
                ? Comparator.comparingLong((Resource resource) -> resource.lastAccessed).reversed()
                : Comparator.comparing((Resource resource) -> resource.title, String.CASE_INSENSITIVE_ORDER);
        found.sort(order);
        String token = first(query, "nextPageToken");
        int offset = token.isEmpty() ? 0 : Integer.parseInt(token);
        int end = Math.min(found.size(), offset + Integer.parseInt(first(query, "limit")));
        List<Map<String, Object>> data = new ArrayList<>();
        for (Resource resource : found.subList(offset, end)) data.add(profile(exchange, resource));
        Map<String, Object> response = new HashMap<>();
        response.put(listName, data);
        response.put("numResults", found.size());
        if (end < found.size()) response.put("nextPageToken", String.valueOf(end));
        send(exchange, 200, gson.toJson(response));
    }

    private void upload(HttpExchange exchange, byte[] body, boolean lpp) throws IOException {
        Map<String, String> parts = new HashMap<>();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        byte[] file = null;
        String fileName = null;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) continue;
            String headers = part.substring(0, headersEnd);
            String value = part.substring(headersEnd + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                fileName = new String(headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1")
                        .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                parts.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        String extMetadata = parts.getOrDefault("extMetadata", "");
        JsonObject metadata = extMetadata.isEmpty() ? new JsonObject() : JsonParser.parseString(extMetadata).getAsJsonObject();
        String parent = metadata.has("parentFolder") ? metadata.get("parentFolder").getAsString() : null;
        if (file == null || !folderExists(parent)) {
            notFound(exchange);
            return;
        }
        String type = metadata.has("resourceType") ? metadata.get("resourceType").getAsString() : "NOTEBOOK";
        Resource resource = add(fileName.replaceFirst("\\.[^.]*$", ""), type, parent);
        resource.fileName = fileName;
        resource.data = file;
        resource.previewId = metadata.has("defaultPreview") ? metadata.get("defaultPreview").getAsString() : resource.id;
        String transaction = lpp ? resource.id : UUID.randomUUID().toString();
        transactions.put(transaction, processed(resource) ? "processed" : "failed");
        if (lpp) {
            exchange.getResponseHeaders().add("x-norletor-content-id", resource.id);
            send(exchange, 201, "");
        } else {
            send(exchange, 201, gson.toJson(Map.of("contentId", resource.id, "transactionId", transaction)));
        }
    }

    /** A notebook must be a zip holding its manifest; a lesson's page file JSON with pages. */
    private static boolean processed(Resource resource) {
        try {
            if (resource.resourceType.equals("LESSONS")) {
                return JsonParser.parseString(new String(resource.data, StandardCharsets.UTF_8)).getAsJsonObject().has("pages");
            }
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(resource.data))) {
                for (java.util.zip.ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    if (entry.getName().equals("imsmanifest.xml")) return true;
                }
            }
        } catch (IOException | RuntimeException e) {
            // unreadable: failed
        }
        return false;
    }

    private List<Resource> matching(List<String> types, String folder, boolean inFolder) {
        List<Resource> found = new ArrayList<>();
        for (Resource resource : resources.values()) {
            if ((types == null || types.contains(resource.resourceType))
                    && (!inFolder || java.util.Objects.equals(folder, resource.parentFolder))) {
                found.add(resource);
            }
        }
        return found;
    }

    private boolean folderExists(String id) {
        return id == null || (resources.containsKey(id) && "FOLDER".equals(resources.get(id).resourceType));
    }

    private void delete(String id) {
        resources.remove(id);
        for (Resource child : new ArrayList<>(resources.values())) {
            if (id.equals(child.parentFolder)) delete(child.id);
        }
    }

    private Map<String, Object> profile(HttpExchange exchange, Resource resource) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("contentId", resource.id);
        profile.put("title", resource.title);
        profile.put("fileName", resource.fileName);
        profile.put("resourceType", resource.resourceType);
        profile.put("lastAccessed", resource.lastAccessed);
        profile.put("uploadedDate", resource.lastAccessed);
        profile.put("ownerId", "owner");
        if (resource.parentFolder != null) profile.put("parentFolder", resource.parentFolder);
        if (resource.previewId != null) {
            String preview = url() + "/v2/resources/" + resource.previewId + "/content";
            profile.put("previewUrl", preview);
            profile.put("defaultPreviewUrl", preview);
        }
        return profile;
    }

    static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.computeIfAbsent(nameValue[0], name -> new ArrayList<>())
                    .add(nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null ? "" : values.get(0);
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "{\"message\":\"NOT_FOUND\"}");
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, code == 204 || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body.length > 0 && code != 204) out.write(body);
        }
    }
}
