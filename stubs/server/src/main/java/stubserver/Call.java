/*
 * Part of the stand-in for the app's backup server (see StubServer): one incoming call, with its
 * query, JSON or multipart body, and the signed-in user named by its bearer token.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Call {
    final StubServer server;
    private final HttpExchange exchange;
    private final Map<String, String> pathParams;
    private final Map<String, String> query = new LinkedHashMap<>();
    private byte[] body;
    private Map<String, Part> parts;

    /** One part of a multipart/form-data body. */
    public static final class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    Call(StubServer server, HttpExchange exchange, Map<String, String> pathParams) {
        this.server = server;
        this.exchange = exchange;
        this.pathParams = pathParams;
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                query.put(key.toLowerCase(), value);
            }
        }
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public String pathParam(String name) {
        return pathParams.get(name);
    }

    /** A query parameter (names compared without case), or null. */
    public String query(String name) {
        return query.get(name.toLowerCase());
    }

    public int queryInt(String name, int fallback) throws ApiError {
        String v = query(name);
        if (v == null || v.isEmpty()) return fallback;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new ApiError(400, 1000, "Invalid parameters: " + name);
        }
    }

    public Long queryLong(String name) throws ApiError {
        String v = query(name);
        if (v == null || v.isEmpty()) return null;
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new ApiError(400, 1000, "Invalid parameters: " + name);
        }
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public byte[] body() throws IOException {
        if (body == null) {
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
        }
        return body;
    }

    public String text() throws IOException {
        return new String(body(), StandardCharsets.UTF_8);
    }

    /** The body as a JSON object; a missing or malformed body is refused as invalid parameters. */
    public JsonObject json() throws IOException, ApiError {
        try {
            JsonElement e = JsonParser.parseString(text());
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // refused below
        }
        throw new ApiError(400, 1000, "Invalid parameters: a JSON object body is required");
    }

    /** The body read into a class of the server's own. */
    public <T> T json(Class<T> type) throws IOException, ApiError {
        T value = StubServer.GSON.fromJson(json(), type);
        if (value == null) throw new ApiError(400, 1000, "Invalid parameters");
        return value;
    }

    /** The parts of a multipart/form-data body, by name. */
    public Map<String, Part> parts() throws IOException, ApiError {
        if (parts != null) return parts;
        String type = header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) throw new ApiError(400, 1000, "Invalid parameters: multipart body expected");
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        parts = new LinkedHashMap<>();
        byte[] data = body();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(data, delimiter, headerEnd);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, headerEnd + 4, next - 2);
            String name = null, filename = null, contentType = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    contentType = line.substring(13).trim();
                }
            }
            if (name != null) parts.put(name, new Part(name, filename, contentType, content));
            pos = next;
        }
        return parts;
    }

    /** A text field of the multipart body, or null. */
    public String field(String name) throws IOException, ApiError {
        Part p = parts().get(name);
        return p == null ? null : p.text().trim();
    }

    /** The user named by the bearer token; refused with 401 when the token is missing, unknown or expired. */
    public Store.User user() throws ApiError {
        String auth = header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            throw new ApiError(401, 1005, "Authorization token is missing");
        }
        Store.Token token = server.store.state.accessTokens.get(auth.substring(7).trim());
        if (token == null || token.expiresAt < System.currentTimeMillis()) {
            throw new ApiError(401, 1005, "Your session has expired. Please log in again");
        }
        Store.User user = server.store.state.users.get(token.userId);
        if (user == null || user.deleted) {
            throw new ApiError(403, 1034, "This account has been deleted");
        }
        return user;
    }

    private static String attribute(String header, String attr) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(attr + "=")) {
                return p.substring(attr.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        if (from < 0) return -1;
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static List<Long> longs(JsonElement array) {
        List<Long> out = new java.util.ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) out.add(e.getAsLong());
        }
        return out;
    }
}
