/*
 * Stand-in for Aliyun OSS, which cannot be reached from here: a small HTTP server of the JDK's own
 * for the real aliyun-sdk-oss client, which sends path-style requests to a localhost endpoint.
 * It keeps objects in memory by bucket and key and checks no signature.
 *   PUT /bucket/key  stores the body, answers 200 with an ETag
 *   GET /bucket/key  answers the stored bytes
 *   anything else    404 with an OSS error XML (Code NoSuchKey), so that the SDK raises OSSException
 * Run: java stubs/OssServer.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OssServer {

    private static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", OssServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        exchange.getResponseHeaders().set("x-oss-request-id", requestId);
        try (InputStream in = exchange.getRequestBody()) {
            if ("PUT".equals(exchange.getRequestMethod())) {
                byte[] body = in.readAllBytes();
                OBJECTS.put(path, body);
                exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                exchange.sendResponseHeaders(200, -1);
            } else if ("GET".equals(exchange.getRequestMethod()) && OBJECTS.containsKey(path)) {
                byte[] body = OBJECTS.get(path);
                exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                send(exchange, 200, body);
            } else {
                String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message><RequestId>" + requestId
                    + "</RequestId><HostId>localhost</HostId></Error>";
                exchange.getResponseHeaders().set("Content-Type", "application/xml");
                send(exchange, 404, xml.getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(byte[] body) {
        try {
            return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(body));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
