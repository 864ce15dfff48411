/*
 * Stand-in for the app's cloud update source (the version.json on GitHub / its CDN mirrors and the
 * release APK download), which AppUpdater.fetchManifest and downloadAndVerifyApk reach.
 * Runs on 127.0.0.1 only, with the JDK alone:
 *
 *   java stubs/UpdateServer.java PORT APK VERSIONCODE VERSIONNAME [NOTES] [CODE:NAME:NOTES ...]
 *
 * PORT 0 picks a free port; the first line printed names the manifest URL, then one line per request.
 * With UPDATE_FORCE=1 in the environment the release is a forced update. Serves:
 *   /version.json      the manifest: SHA-256 of APK, downloadUrl on this server, releaseHistory of
 *                      this release and the earlier ones given as CODE:NAME:NOTES
 *   /download/latest   302 with a relative Location to /files/APKNAME (as release hosts redirect)
 *   /files/APKNAME     the APK bytes as application/vnd.android.package-archive
 *   /                  the HTML fallback download page linking to the APK
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class UpdateServer {

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: java stubs/UpdateServer.java PORT APK VERSIONCODE VERSIONNAME [NOTES] [CODE:NAME:NOTES ...]");
            System.exit(2);
        }
        Path apk = Path.of(args[1]);
        byte[] apkBytes = Files.readAllBytes(apk);
        long versionCode = Long.parseLong(args[2]);
        String versionName = args[3];
        String notes = args.length > 4 ? args[4] : "Release " + versionName;
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(apkBytes)) hex.append(String.format("%02x", b));
        String sha256 = hex.toString();
        String apkName = "brasatro-" + versionName + ".apk";

        List<String> history = new ArrayList<>();
        history.add(entry(versionCode, versionName, notes));
        for (int i = 5; i < args.length; i++) {
            String[] p = args[i].split(":", 3);
            history.add(entry(Long.parseLong(p[0]), p.length > 1 ? p[1] : p[0], p.length > 2 ? p[2] : ""));
        }

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String manifest = "{\n"
                + "  \"versionCode\": " + versionCode + ",\n"
                + "  \"versionName\": \"" + esc(versionName) + "\",\n"
                + "  \"changelog\": \"" + esc(notes) + "\",\n"
                + "  \"sha256\": \"" + sha256 + "\",\n"
                + "  \"forceUpdate\": " + "1".equals(System.getenv("UPDATE_FORCE")) + ",\n"
                + "  \"downloadUrl\": \"" + base + "/download/latest\",\n"
                + "  \"fallbackPageUrl\": \"" + base + "/\",\n"
                + "  \"repoUrl\": \"" + base + "/\",\n"
                + "  \"releaseHistory\": [" + String.join(", ", history) + "]\n"
                + "}\n";

        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            System.out.println(ex.getRequestMethod() + " " + path);
            System.out.flush();
            if (path.equals("/version.json")) {
                send(ex, 200, "application/json; charset=utf-8", manifest.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/download/latest")) {
                ex.getResponseHeaders().set("Location", "/files/" + apkName);
                send(ex, 302, "text/plain", new byte[0]);
            } else if (path.equals("/files/" + apkName)) {
                send(ex, 200, "application/vnd.android.package-archive", apkBytes);
            } else if (path.equals("/")) {
                String page = "<!doctype html><html><body><h1>" + esc(versionName) + "</h1><a href=\"/files/" + apkName
                        + "\">" + apkName + "</a> sha256 " + sha256 + "</body></html>";
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("update manifest at " + base + "/version.json (sha256 " + sha256 + ")");
        System.out.flush();
    }

    private static String entry(long code, String name, String notes) {
        return "{\"versionCode\": " + code + ", \"versionName\": \"" + esc(name) + "\", \"notes\": \"" + esc(notes) + "\"}";
    }

    private static String esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
