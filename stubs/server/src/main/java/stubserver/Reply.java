/*
 * Part of the stand-in for the app's backup server (see StubServer): one HTTP reply.
 */
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {
    final int status;
    final String contentType;
    final byte[] body;
    final File file;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int status, String contentType, byte[] body, File file) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
        this.file = file;
    }

    public static Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8",
                StubServer.GSON.toJson(value).getBytes(StandardCharsets.UTF_8), null);
    }

    public static Reply bytes(int status, String contentType, byte[] body) {
        return new Reply(status, contentType, body, null);
    }

    public static Reply file(String contentType, File file) {
        return new Reply(200, contentType, null, file);
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
