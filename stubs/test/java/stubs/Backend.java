/*
 * Stand-in for the app's backend server, which cannot be had here. It answers the app's POSTs to user.php,
 * smtp.php, upload.php, friend.php and challenge.php from its own state (users, friends, challenges, rides,
 * portraits) and serves the uploaded portraits.
 *
 * It listens where the run's settings point the app: http.proxyHost:http.proxyPort. The JVM sends every http
 * request there as to a proxy, and every https request as a CONNECT tunnel, which the stand-in answers with TLS
 * itself (the certificate is made at build time and trusted through javax.net.ssl.trustStore). Apache's
 * DefaultHttpClient, which ignores proxies, reaches it through jdk.net.hosts.file. Requests are routed on the
 * last path segment, whatever the host.
 */
package stubs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class Backend {
    private static Backend running;

    final List<User> users = new ArrayList<>();
    final Map<String, String> mailbox = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final UserPhp userPhp = new UserPhp(this);
    final FriendPhp friendPhp = new FriendPhp(this);
    final ChallengePhp challengePhp = new ChallengePhp(this);
    private long clockOffset;
    private SSLContext tls;

    /** Starts the stand-in once per run, where the run's proxy setting points. */
    public static synchronized Backend start() {
        if (running == null) {
            try {
                Backend backend = new Backend();
                String password = System.getProperty("javax.net.ssl.trustStorePassword");
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                    keys.load(in, password.toCharArray());
                }
                KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                factory.init(keys, password.toCharArray());
                backend.tls = SSLContext.getInstance("TLS");
                backend.tls.init(factory.getKeyManagers(), null, null);
                final ServerSocket server = new ServerSocket(Integer.parseInt(System.getProperty("http.proxyPort")), 50,
                        InetAddress.getByName(System.getProperty("http.proxyHost")));
                Thread accept = new Thread(() -> backend.accept(server), "backend");
                accept.setDaemon(true);
                accept.start();
                running = backend;
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in", e);
            }
        }
        return running;
    }

    /** The last mail the stand-in sent to this address (smtp.php), or null. */
    public String mail(String email) {
        synchronized (this) {
            return mailbox.get(email);
        }
    }

    /** Lets time pass on the stand-in's clock, so that challenges run out. */
    public void passTime(long seconds) {
        synchronized (this) {
            clockOffset += seconds;
        }
    }

    long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    User userById(String id) {
        for (User user : users) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    User userByToken(String token) {
        for (User user : users) {
            if (user.token.equals(token)) {
                return user;
            }
        }
        return null;
    }

    static JSONObject ok() {
        return put(new JSONObject(), "status", "0");
    }

    static JSONObject error(String message) {
        return put(put(new JSONObject(), "status", "1"), "error", message);
    }

    static JSONObject put(JSONObject object, String name, Object value) {
        try {
            return object.put(name, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void accept(ServerSocket server) {
        while (true) {
            try {
                final Socket socket = server.accept();
                Thread serve = new Thread(() -> serve(socket), "backend-request");
                serve.setDaemon(true);
                serve.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            Request request = Request.read(new BufferedInputStream(socket.getInputStream()));
            if (request.method.equals("CONNECT")) {
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
                secure.setUseClientMode(false);
                socket = secure;
                request = Request.read(new BufferedInputStream(socket.getInputStream()));
            }
            byte[] body;
            String type = "application/json; charset=utf-8";
            String name = request.path.substring(request.path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
            synchronized (this) {
                if (name.endsWith(".php")) {
                    body = route(name, request).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    body = files.get(request.path.substring(1));
                    type = "image/png";
                }
            }
            OutputStream out = socket.getOutputStream();
            String status = body == null ? "404 Not Found" : "200 OK";
            body = body == null ? new byte[0] : body;
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
        } catch (IOException e) {
            // the app gave up on this request
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private JSONObject route(String name, Request request) {
        Map<String, String> p = request.params;
        switch (name) {
            case "user.php":
                return userPhp.handle(p.get("method"), p);
            case "smtp.php":
                return userPhp.smtp(p.get("email"));
            case "upload.php":
                return userPhp.upload(p.get("token"), request.files.get("upfile"));
            case "friend.php":
                return friendPhp.handle(p.get("method"), p);
            case "challenge.php":
                return challengePhp.handle(p.get("method"), p);
            default:
                return error("no such endpoint: " + name);
        }
    }

    /** One user of the backend, with what the other endpoints keep of them. */
    static class User {
        String id, nickName, email, phone, password, token, age, facebookId, portraitUrl = "", carNumber, prize;
        double totalMileage, topSpeed;
        int cheer, taunt;
    }

    /** An HTTP request as it came in: form fields (or multipart text parts) and multipart files. */
    static class Request {
        String method, path;
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        static Request read(InputStream in) throws IOException {
            Request request = new Request();
            String[] line = readLine(in).split(" ");
            request.method = line[0];
            request.path = line[1].replaceFirst("^https?://[^/]*", "");
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                int colon = header.indexOf(':');
                request.headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
            }
            byte[] body = readBody(in, request.headers);
            String type = request.headers.getOrDefault("content-type", "");
            if (type.startsWith("multipart/")) {
                request.readMultipart(body);
            } else if (body.length > 0) {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    request.params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            return request;
        }

        private void readMultipart(byte[] body) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = text.substring(0, text.indexOf("\r\n"));
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String data = part.substring(split + 4, part.length() - 2);
                String name = head.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) {
                    files.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    params.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (headers.containsKey("content-length")) {
                body.write(readBytes(in, Integer.parseInt(headers.get("content-length"))));
            }
            return body.toByteArray();
        }

        private static byte[] readBytes(InputStream in, int size) throws IOException {
            byte[] bytes = new byte[size];
            for (int read = 0; read < size; ) {
                int n = in.read(bytes, read, size - read);
                if (n < 0) {
                    throw new IOException("closed");
                }
                read += n;
            }
            return bytes;
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int c = in.read(); c != '\n'; c = in.read()) {
                if (c < 0) {
                    throw new IOException("closed");
                }
                if (c != '\r') {
                    line.write(c);
                }
            }
            return line.toString("UTF-8");
        }
    }
}
