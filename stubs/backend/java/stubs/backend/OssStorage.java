/*
 * Backend stand-in, object storage: stands for the Aliyun OSS bucket the app uploads works, avatars
 * and logs to. It hands out temporary credentials (the STS answers of the upload-key endpoints)
 * and answers the OSS client's requests: PUT object, POST ?append&position=, HEAD, GET, DELETE.
 * The OSS endpoint is its own port (the API port + 1 when that is fixed), handed out as the
 * "region" host:port; objects are read back from either port under /bucket/key. Accepts path-style (/bucket/key), cname-style (/key)
 * and virtual-host (Host: bucket.endpoint) addressing. Writes need an issued access key; reads are
 * public.
 */
package stubs.backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class OssStorage {

    static final String BUCKET = "air-stub";

    private static class StoredObject {
        byte[] data;
        String contentType;
        long modified;
        boolean appendable;
    }

    private final BackendServer server;
    private ServerSocket endpoint;
    private ExecutorService connections;
    private final Map<String, StoredObject> objects = new HashMap<>();
    /** access key id -> {secret, token} */
    private final Map<String, String[]> keys = new HashMap<>();

    OssStorage(BackendServer server) {
        this.server = server;
    }

    /**
     * Opens the endpoint the OSS client talks to. It is a plain socket listener rather than a
     * context of the API's com.sun.net.httpserver, because that server rewrites the case of
     * header names ("Etag") while the OSS client looks up "ETag" and
     * "x-oss-next-append-position" case-sensitively.
     */
    void start(String host, int port) throws IOException {
        endpoint = new ServerSocket(port, 50, InetAddress.getByName(host));
        connections = Executors.newCachedThreadPool();
        connections.execute(() -> {
            while (!endpoint.isClosed()) {
                try {
                    Socket socket = endpoint.accept();
                    connections.execute(() -> connection(socket));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    int port() {
        return endpoint.getLocalPort();
    }

    void stop() throws IOException {
        endpoint.close();
        connections.shutdownNow();
    }

    /** HTTP/1.1 requests of one connection, kept alive until the client closes it. */
    private void connection(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                String[] request = line.split(" ");
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                String header;
                while ((header = readLine(in)) != null && !header.isEmpty()) {
                    int colon = header.indexOf(':');
                    headers.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
                    int size;
                    while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                        copy(in, body, size);
                        readLine(in);
                    }
                    readLine(in);
                } else if (headers.containsKey("Content-Length")) {
                    copy(in, body, Long.parseLong(headers.get("Content-Length")));
                }
                int q = request[1].indexOf('?');
                String method = request[0];
                BackendServer.Raw raw = serve(method, q < 0 ? request[1] : request[1].substring(0, q), q < 0 ? null : request[1].substring(q + 1),
                        headers.get("Host"), headers.get("Authorization"), headers.get("x-oss-security-token"),
                        headers.get("Content-Type"), body.toByteArray());
                StringBuilder head = new StringBuilder("HTTP/1.1 ").append(raw.status).append(raw.status < 300 ? " OK" : " Error").append("\r\n");
                for (Map.Entry<String, String> entry : raw.headers.entrySet()) {
                    head.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
                }
                if (raw.contentType != null) {
                    head.append("Content-Type: ").append(raw.contentType).append("\r\n");
                }
                byte[] content = raw.body == null ? new byte[0] : raw.body;
                if (!raw.headers.containsKey("Content-Length")) {
                    head.append("Content-Length: ").append(content.length).append("\r\n");
                }
                out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
                if (!method.equals("HEAD")) {
                    out.write(content);
                }
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent something that is not HTTP
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, long count) throws IOException {
        byte[] buffer = new byte[8192];
        while (count > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
            if (n < 0) {
                throw new IOException("body cut short");
            }
            out.write(buffer, 0, n);
            count -= n;
        }
    }

    /**
     * Host and port of the OSS endpoint, handed out as the "region" the app builds its endpoint
     * from: a host name, since the OSS client sends no Host header to an IP.
     */
    String region() {
        String host = server.publicHost();
        return (host.equals("127.0.0.1") ? "localhost" : host) + ":" + port();
    }

    String endpoint() {
        return "http://" + region();
    }

    /** New temporary credentials, with the field names of both credential answers of the API. */
    synchronized JSONObject credentials() {
        Store store = server.store;
        String id = "STS." + store.randomHex(8);
        String secret = store.randomHex(16);
        String token = store.randomHex(24);
        // Issued keys are kept for the life of this object and the answer carries no Expiration
        // field, whereas STS temporary credentials expire and OSS rejects them afterwards.
        keys.put(id, new String[]{secret, token});
        JSONObject json = new JSONObject();
        json.put("bucket", BUCKET);
        json.put("region", region());
        json.put("endpoint", endpoint());
        json.put("baseUrl", server.baseUrl() + BUCKET + "/");
        json.put("accessKeyId", id);
        json.put("accessKeySecret", secret);
        json.put("appKey", id);
        json.put("secretKey", secret);
        json.put("securityToken", token);
        return json;
    }

    String url(String key) {
        return server.baseUrl() + BUCKET + "/" + key;
    }

    /** Stores an object the backend itself holds, as a PUT does; returns the URL it is read at. */
    String put(String key, byte[] data, String contentType) {
        handle("PUT", key, new HashMap<String, String>(), data, contentType);
        return url(key);
    }

    synchronized boolean exists(String key) {
        return objects.containsKey(key);
    }

    /** Requests signed by an OSS client, and reads of this bucket's objects. */
    boolean claims(HttpExchange exchange, String path) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String host = exchange.getRequestHeaders().getFirst("Host");
        return (auth != null && auth.startsWith("OSS "))
                || (host != null && host.startsWith(BUCKET + "."))
                || path.startsWith("/" + BUCKET + "/");
    }

    /** Reads of objects (and signed writes) that reach the API port. */
    void serve(HttpExchange exchange, String rawPath) throws IOException {
        com.sun.net.httpserver.Headers headers = exchange.getRequestHeaders();
        byte[] body = BackendServer.readAll(exchange.getRequestBody());
        BackendServer.send(exchange, serve(exchange.getRequestMethod(), rawPath, exchange.getRequestURI().getRawQuery(),
                headers.getFirst("Host"), headers.getFirst("Authorization"), headers.getFirst("x-oss-security-token"),
                headers.getFirst("Content-Type"), body));
    }

    BackendServer.Raw serve(String method, String rawPath, String rawQuery, String host, String auth, String token,
                            String contentType, byte[] body) {
        String path = BackendServer.decode(rawPath.startsWith("/") ? rawPath.substring(1) : rawPath);
        String key;
        if (host != null && host.startsWith(BUCKET + ".")) {
            key = path;
        } else if (path.startsWith(BUCKET + "/")) {
            key = path.substring(BUCKET.length() + 1);
        } else {
            key = path;
        }
        Map<String, String> query = new HashMap<>();
        BackendServer.parseForm(rawQuery, query);
        if (!method.equals("GET") && !method.equals("HEAD") && !signed(auth, token)) {
            return error(403, "InvalidAccessKeyId", "The OSS access key id you provided does not exist.");
        }
        return handle(method, key, query, body, contentType);
    }

    private synchronized boolean signed(String auth, String token) {
        if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) {
            return false;
        }
        // Only the access key id between "OSS " and the colon is looked up, and a request without
        // x-oss-security-token passes. The signature after the colon is never checked, whereas OSS
        // recomputes the request's HMAC-SHA1 signature and answers SignatureDoesNotMatch on a
        // mismatch.
        String[] issued = keys.get(auth.substring(4, auth.indexOf(':')).trim());
        return issued != null && (token == null || token.equals(issued[1]));
    }

    private synchronized BackendServer.Raw handle(String method, String key, Map<String, String> query, byte[] body, String contentType) {
        StoredObject object = objects.get(key);
        switch (method) {
            // The query is ignored for PUT, so a part upload (?partNumber=&uploadId=) or an ?acl
            // request replaces the whole object here, whereas OSS treats these as separate
            // operations. A Content-MD5 header is not checked either, unlike OSS, which rejects a
            // body whose digest differs.
            case "PUT": {
                object = new StoredObject();
                object.data = body;
                object.contentType = contentType == null ? "application/octet-stream" : contentType;
                object.modified = System.currentTimeMillis();
                objects.put(key, object);
                return described(new BackendServer.Raw(200, null, new byte[0]), object);
            }
            case "POST": {
                if (!query.containsKey("append")) {
                    return error(400, "InvalidArgument", "Only append is supported by POST.");
                }
                long position = Long.parseLong(query.getOrDefault("position", "0"));
                long length = object == null ? 0 : object.data.length;
                if (object != null && !object.appendable) {
                    return error(409, "ObjectNotAppendable", "The object is not appendable.");
                }
                if (position != length) {
                    BackendServer.Raw raw = error(409, "PositionNotEqualToLength", "Position is not equal to file length.");
                    raw.headers.put("x-oss-next-append-position", String.valueOf(length));
                    return raw;
                }
                if (object == null) {
                    object = new StoredObject();
                    object.data = new byte[0];
                    object.appendable = true;
                    object.contentType = contentType == null ? "application/octet-stream" : contentType;
                    objects.put(key, object);
                }
                byte[] joined = new byte[object.data.length + body.length];
                System.arraycopy(object.data, 0, joined, 0, object.data.length);
                System.arraycopy(body, 0, joined, object.data.length, body.length);
                object.data = joined;
                object.modified = System.currentTimeMillis();
                BackendServer.Raw raw = described(new BackendServer.Raw(200, null, new byte[0]), object);
                raw.headers.put("x-oss-next-append-position", String.valueOf(joined.length));
                return raw;
            }
            case "HEAD":
            // Range and conditional headers never reach this method, so a found object always
            // comes back whole with 200. OSS answers a Range request with 206 and the asked bytes,
            // and a matching If-None-Match with 304.
            case "GET": {
                if (object == null) {
                    return error(404, "NoSuchKey", "The specified key does not exist.");
                }
                BackendServer.Raw raw = described(new BackendServer.Raw(200, object.contentType, object.data), object);
                if (method.equals("HEAD")) {
                    raw.headers.put("Content-Length", String.valueOf(object.data.length));
                }
                return raw;
            }
            case "DELETE":
                objects.remove(key);
                return new BackendServer.Raw(204, null, null);
            default:
                return error(405, "MethodNotAllowed", "The specified method is not allowed.");
        }
    }

    private static BackendServer.Raw described(BackendServer.Raw raw, StoredObject object) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        raw.headers.put("ETag", "\"" + md5(object.data) + "\"");
        raw.headers.put("Last-Modified", format.format(new Date(object.modified)));
        raw.headers.put("x-oss-request-id", Long.toHexString(System.nanoTime()));
        raw.headers.put("x-oss-object-type", object.appendable ? "Appendable" : "Normal");
        return raw;
    }

    private static BackendServer.Raw error(int status, String code, String message) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + Long.toHexString(System.nanoTime()) + "</RequestId><HostId>" + BUCKET + "</HostId></Error>";
        BackendServer.Raw raw = new BackendServer.Raw(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
        raw.headers.put("x-oss-request-id", Long.toHexString(System.nanoTime()));
        return raw;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
