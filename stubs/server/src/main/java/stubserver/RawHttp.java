/*
 * Part of the stand-in for the app's backup server (see StubServer): a second listener for the same
 * routes, for the older "intelli" generation's client. That client reads the answer's headers
 * (ErrorCode, ErrorMessage, NewMachineGuid, JobID ...) by their exact names, as its server wrote
 * them, and the JDK's HTTP server writes every header name capitalized (ErrorCode -> Errorcode).
 * This listener is plain HTTP/1.1 over a socket, one call a connection, writing header names as the
 * routes give them; the calls go through StubServer's own dispatch.
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class RawHttp {
    private final ServerSocket socket;

    RawHttp(StubServer server) throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver-raw");
            t.setDaemon(true);
            return t;
        });
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    pool.execute(() -> serve(server, s));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() throws IOException {
        socket.close();
    }

    private static void serve(StubServer server, Socket s) {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = line(in).split(" ");
            Headers headers = new Headers();
            for (String l = line(in); !l.isEmpty(); l = line(in)) {
                int colon = l.indexOf(':');
                headers.add(l.substring(0, colon).trim(), l.substring(colon + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.getFirst("Expect"))) {
                s.getOutputStream().write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            byte[] body;
            if ("chunked".equalsIgnoreCase(headers.getFirst("Transfer-Encoding"))) {
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (int n = Integer.parseInt(line(in).split(";")[0].trim(), 16); n > 0;
                     n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                    all.write(in.readNBytes(n));
                    line(in);
                }
                body = all.toByteArray();
            } else {
                String length = headers.getFirst("Content-Length");
                body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));
            }
            server.dispatch(new Exchange(s, request[0], URI.create(request[1]), headers, body));
        } catch (Exception e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** One line of the request head, without its CR LF. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    /** Response headers that keep the names they are set under, for writing. */
    private static final class ExactHeaders extends Headers {
        final Map<String, String> exact = new LinkedHashMap<>();

        @Override
        public void set(String key, String value) {
            exact.put(key, value);
            super.set(key, value);
        }
    }

    private static final class Exchange extends HttpExchange {
        private final Socket socket;
        private final String method;
        private final URI uri;
        private final Headers requestHeaders;
        private final ExactHeaders responseHeaders = new ExactHeaders();
        private final Map<String, Object> attributes = new HashMap<>();
        private InputStream requestBody;
        private OutputStream responseBody;
        private int status = -1;

        Exchange(Socket socket, String method, URI uri, Headers requestHeaders, byte[] body) throws IOException {
            this.socket = socket;
            this.method = method;
            this.uri = uri;
            this.requestHeaders = requestHeaders;
            this.requestBody = new ByteArrayInputStream(body);
            this.responseBody = new BufferedOutputStream(socket.getOutputStream());
        }

        @Override
        public void sendResponseHeaders(int code, long length) throws IOException {
            status = code;
            StringBuilder head = new StringBuilder("HTTP/1.1 " + code + (code < 400 ? " OK" : " Error") + "\r\n");
            for (Map.Entry<String, String> h : responseHeaders.exact.entrySet()) {
                head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            }
            head.append("Content-Length: ").append(Math.max(length, 0)).append("\r\nConnection: close\r\n\r\n");
            responseBody.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        }

        @Override
        public void close() {
            try {
                responseBody.flush();
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override public Headers getRequestHeaders() { return requestHeaders; }
        @Override public Headers getResponseHeaders() { return responseHeaders; }
        @Override public URI getRequestURI() { return uri; }
        @Override public String getRequestMethod() { return method; }
        @Override public HttpContext getHttpContext() { return null; }
        @Override public InputStream getRequestBody() { return requestBody; }
        @Override public OutputStream getResponseBody() { return responseBody; }
        @Override public InetSocketAddress getRemoteAddress() { return (InetSocketAddress) socket.getRemoteSocketAddress(); }
        @Override public int getResponseCode() { return status; }
        @Override public InetSocketAddress getLocalAddress() { return (InetSocketAddress) socket.getLocalSocketAddress(); }
        @Override public String getProtocol() { return "HTTP/1.1"; }
        @Override public Object getAttribute(String name) { return attributes.get(name); }
        @Override public void setAttribute(String name, Object value) { attributes.put(name, value); }
        @Override public com.sun.net.httpserver.HttpPrincipal getPrincipal() { return null; }

        @Override
        public void setStreams(InputStream in, OutputStream out) {
            if (in != null) requestBody = in;
            if (out != null) responseBody = out;
        }
    }
}
