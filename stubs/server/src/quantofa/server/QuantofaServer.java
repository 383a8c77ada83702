/*
 * A replacement server for the app's web API (/v1/...), the old scores API
 * (/api/get-competitions.php) and the news site (/api/get_*), for tests and manual runs on this
 * machine: not the real service. It keeps its state in memory, seeded from seed.json, and serves
 * uploaded files under /uploads/ and placeholder images under /img/.
 *
 * Tests: QuantofaServer s = QuantofaServer.start(0); s.url(); s.state ...
 */
package quantofa.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Runs an in-memory HTTP server on 127.0.0.1. handle turns each exchange into a Req holding
 * URL-encoded or multipart parameters and uploaded files. It serves stored uploads and generated
 * solid-colour PNGs directly. Any other request has its Bearer token resolved to a user and is
 * passed to Api, and the object Api returns is written back as JSON. The upload lookup, the token
 * lookup and the Api call each run while holding the lock on state. An ApiError becomes a JSON
 * error body with its own status, and any other exception gives status 500. Req.is matches the
 * method and a slash-separated pattern, and keeps the segments matched by "*" for arg.
 */
public class QuantofaServer {

    /** Everything the server knows; tests may read and change it (e.g. mark a user paid). */
    public final State state;
    private final HttpServer http;
    private final Api api;
    private final Map<String, byte[]> images = new HashMap<>();

    /** An error answered as {"error":{"message":..,"status_code":..}}. */
    static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** An uploaded file part. */
    static class Part {
        final String filename;
        final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    /** A parsed request: query and body parameters (the last value of a key wins), files and the token's user. */
    static class Req {
        String method, path, token;
        State.User user;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
        private final List<String> args = new ArrayList<>();

        String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        boolean has(String key) {
            return params.containsKey(key);
        }

        String arg(int k) {
            return args.get(k);
        }

        /** Whether this is a call of the method on the path pattern, where "*" stands for one segment. */
        boolean is(String method, String pattern) {
            String[] p = pattern.split("/"), s = path.split("/");
            if (!this.method.equals(method) || p.length != s.length) return false;
            List<String> found = new ArrayList<>();
            for (int k = 0; k < p.length; k++) {
                if (p[k].equals("*")) found.add(s[k]);
                else if (!p[k].equals(s[k])) return false;
            }
            args.clear();
            args.addAll(found);
            return true;
        }
    }

    private QuantofaServer(State state, int port) throws IOException {
        this.state = state;
        this.api = new Api(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 (port 0: a free one), seeded from seed.json. */
    public static QuantofaServer start(int port) {
        try {
            QuantofaServer s = new QuantofaServer(State.load(seedFile()), port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the server: " + e, e);
        }
    }

    /** The seed: the system property quantofa.seed, else stubs/server/seed.json or seed.json in the working directory. */
    static Path seedFile() {
        String p = System.getProperty("quantofa.seed");
        if (p != null && !p.isEmpty()) return Paths.get(p);
        Path repo = Paths.get("stubs", "server", "seed.json");
        return Files.exists(repo) ? repo : Paths.get("seed.json");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public static void main(String[] args) {
        QuantofaServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Replacement server listening on " + s.url());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            if (r.method.equals("GET") && r.path.startsWith("/uploads/")) {
                byte[] data;
                synchronized (state) {
                    data = state.uploads.get(r.path.substring("/uploads/".length()));
                }
                if (data == null) throw new ApiError(404, "Unknown file");
                send(ex, 200, contentType(data), data);
                return;
            }
            if (r.method.equals("GET") && r.path.matches("/img/[\\w-]+\\.png")) {
                send(ex, 200, "image/png", image(r.path.substring(5, r.path.length() - 4)));
                return;
            }
            Object out;
            synchronized (state) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth != null && auth.startsWith("Bearer ")) {
                    r.token = auth.substring(7).trim();
                    r.user = state.tokens.get(r.token);
                }
                out = api.handle(r);
            }
            send(ex, 200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
        } catch (ApiError e) {
            error(ex, e.status, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            error(ex, 500, "Server error: " + e);
        }
    }

    private void error(HttpExchange ex, int status, String message) throws IOException {
        String body = Json.write(Json.obj("error", Json.obj("message", message, "status_code", status)));
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.path = ex.getRequestURI().getPath();
        if (r.path.length() > 1 && r.path.endsWith("/")) r.path = r.path.substring(0, r.path.length() - 1);
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) multipart(body, type, r);
        else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), r.params);
        return r;
    }

    private static void form(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** multipart/form-data: text parts become parameters, parts with a file name become files. */
    private static void multipart(byte[] body, String type, Req r) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
        String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
        int pos = s.indexOf(delim);
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int start = pos + delim.length(), next = s.indexOf(delim, start);
            if (next < 0) break;
            String part = s.substring(start, next);
            if (part.startsWith("\r\n")) part = part.substring(2);
            if (part.endsWith("\r\n")) part = part.substring(0, part.length() - 2);
            int h = part.indexOf("\r\n\r\n");
            if (h >= 0) {
                String headers = part.substring(0, h), name = attribute(headers, "name"), file = attribute(headers, "filename");
                byte[] data = part.substring(h + 4).getBytes(StandardCharsets.ISO_8859_1);
                if (name != null && file != null) r.files.put(name, new Part(file, data));
                else if (name != null) r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    // ---------------------------------------------------------------- files

    /** Keeps an uploaded file and returns its path on this server. */
    String store(String prefix, Part f) {
        String ext = f.filename.toLowerCase().matches(".*\\.(png|jpe?g|gif)") ? f.filename.substring(f.filename.lastIndexOf('.')) : ".png";
        String name = prefix + "_" + (state.uploads.size() + 1) + ext.toLowerCase();
        state.uploads.put(name, f.data);
        return "/uploads/" + name;
    }

    private static String contentType(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P') return "image/png";
        if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I') return "image/gif";
        return "application/octet-stream";
    }

    /** A plain placeholder picture: one solid colour per name (banner and interstitial in ad sizes). */
    private synchronized byte[] image(String name) throws IOException {
        byte[] png = images.get(name);
        if (png != null) return png;
        int w = 320, h = name.equals("banner") ? 50 : name.equals("interstitial") ? 480 : 200;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.8f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        images.put(name, out.toByteArray());
        return images.get(name);
    }
}
