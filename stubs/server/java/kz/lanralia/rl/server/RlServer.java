/*
 * A stand-in for the app's PHP server (the rl/*.php scripts), written from the app's client code
 * for its tests and for trying the app locally. Every reply is computed from one JSON data file
 * (see FamilyStore); uploaded images go to an "uploads" folder beside it.
 *
 * The JDK HttpServer turns away request lines that java.net.URI cannot parse, and a client may
 * send some: OkHttp leaves braces raw in a query (?txt={...}). So the public port is
 * a small front door that percent-encodes such characters in the request line and hands each
 * request, one per connection, to the HttpServer on an internal loopback port.
 */
package kz.lanralia.rl.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class RlServer {
    private static final Pattern SCRIPT = Pattern.compile("/rl/(rl_[A-Za-z0-9_]+)\\.php");
    private static final String PRIVACY = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<title>Untitled</title></head><body>\n"
            + "<p>Бұл қосымша отбасы мүшелерінің аты-жөндерін, туған күндерін және фотосуреттерін"
            + " өз серверінде сақтайды.</p>\n"
            + "<p>Бұл деректер тек сол отбасының мүшелеріне шежірені көрсету үшін ғана пайдаланылады.</p>\n"
            + "<p>Деректер басқа адамдарға берілмейді және жарнамаға қолданылмайды.</p>\n"
            + "<p>Қосымшаны пайдалана отырып, сіз осы шарттармен келісесіз.</p>\n</body></html>\n";

    private final FamilyStore store;
    private final HttpServer http;
    private final ServerSocket front;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "rl-server");
        t.setDaemon(true);
        return t;
    });

    private RlServer(int port, File dataFile) throws IOException {
        try {
            store = new FamilyStore(dataFile);
        } catch (org.json.JSONException e) {
            throw new IOException("bad data file " + dataFile + ": " + e.getMessage(), e);
        }
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        front = new ServerSocket(port, 50, lo);
        http.start();
        pool.execute(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    pool.execute(() -> relay(client));
                } catch (IOException e) {
                    // closed by stop(), or a failed accept
                }
            }
        });
    }

    /** Serves dataFile (empty when it does not exist) on 127.0.0.1:port; port 0 picks a free one. */
    public static RlServer start(int port, File dataFile) throws IOException {
        return new RlServer(port, dataFile);
    }

    public int port() {
        return front.getLocalPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // already closed
        }
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/family.json");
        try {
            RlServer server = start(port, data);
            System.out.println("RlServer serving " + data + " at " + server.url());
        } catch (IOException e) {
            System.err.println("RlServer: " + e.getMessage());
            System.exit(1);
        }
    }

    // ---- the front door ----

    private void relay(Socket client) {
        try (client; Socket inner = new Socket(http.getAddress().getAddress(), http.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            String head = readHead(in);
            if (head == null) return;
            inner.getOutputStream().write(fixHead(head).getBytes(StandardCharsets.ISO_8859_1));
            pool.execute(() -> {
                try {
                    in.transferTo(inner.getOutputStream());
                } catch (IOException ignored) {
                    // the exchange is over
                }
            });
            inner.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** The request line and headers, up to the blank line, one char per byte; null at EOF. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) >= 0 && sb.length() < 65536; ) {
            sb.append((char) c);
            String end = sb.length() < 4 ? sb.toString() : sb.substring(sb.length() - 4);
            if (end.endsWith("\n\n") || end.equals("\r\n\r\n")) return sb.toString();
        }
        return null;
    }

    /** Percent-encodes what java.net.URI rejects in the target and asks to close after the reply. */
    private static String fixHead(String head) {
        String[] lines = head.split("\r?\n");
        String line = lines[0];
        int a = line.indexOf(' '), z = line.lastIndexOf(' ');
        StringBuilder sb = new StringBuilder();
        if (a > 0 && z > a) {
            sb.append(line, 0, a + 1);
            String target = line.substring(a + 1, z);
            for (int i = 0; i < target.length(); i++) {
                char c = target.charAt(i);
                if (c > ' ' && c < 0x7f && "\"<>\\^`{|}#".indexOf(c) < 0 && (c != '%' || escaped(target, i))) {
                    sb.append(c);
                } else {
                    sb.append(String.format("%%%02X", (int) c & 0xff));
                }
            }
            sb.append(line.substring(z));
        } else {
            sb.append(line);
        }
        sb.append("\r\n");
        for (int i = 1; i < lines.length; i++) {
            if (!lines[i].isEmpty() && !lines[i].regionMatches(true, 0, "connection:", 0, 11)) {
                sb.append(lines[i]).append("\r\n");
            }
        }
        return sb.append("Connection: close\r\n\r\n").toString();
    }

    /** Whether s has a "%XX" escape at i. */
    private static boolean escaped(String s, int i) {
        return s.charAt(i) == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0;
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
            }
            Matcher m = SCRIPT.matcher(path);
            if (path.equals("/rl/privacy_policy.html")) {
                send(ex, 200, "text/html; charset=utf-8", PRIVACY.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/rl/uploads/") && path.split("/").length == 5) {
                String[] parts = path.split("/");
                byte[] png;
                synchronized (store) {
                    png = store.upload(parts[3], parts[4]);
                }
                if (png == null) notFound(ex); else send(ex, 200, "image/png", png);
            } else if (m.matches()) {
                Object res;
                synchronized (store) {
                    res = store.call(m.group(1), q);
                }
                if (res == null) {
                    notFound(ex);
                } else {
                    String type = res instanceof JSONObject ? "application/json" : "text/plain";
                    send(ex, 200, type + "; charset=utf-8", res.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else {
                notFound(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] body = "{\"success\":0}".getBytes(StandardCharsets.UTF_8);
            send(ex, 500, "application/json; charset=utf-8", body);
        } finally {
            ex.close();
        }
    }

    /**
     * Splits a query or form body into decoded values, as PHP does: "+" is a space, "%XX" a byte,
     * the bytes UTF-8; a stray "%" stays as it is and a repeated name keeps its last value.
     */
    static Map<String, String> params(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq != 0 && !pair.isEmpty()) {
                String name = eq < 0 ? pair : pair.substring(0, eq);
                // Names are kept exactly as sent. PHP would turn dots and spaces in a name into
                // underscores, and would read a name ending in "[]" as an array; this stub does
                // neither.
                q.put(decode(name), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (escaped(s, i)) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (c < 0x100) {
                out.write(c);
            } else {
                out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
