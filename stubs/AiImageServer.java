/*
 * Stand-in for the AI image endpoints AiPixelRedrawClient speaks to: the Gemini generateContent
 * API, the OpenAI images/edits and chat/completions APIs (or a compatible relay), and the managed
 * paid token gateway. Runs on 127.0.0.1 only, with the JDK alone:
 *
 *   java stubs/AiImageServer.java PORT
 *
 * PORT 0 picks a free port; the first line printed names the base URLs to put in the AI settings:
 *   Gemini native       http://127.0.0.1:PORT/v1beta   (POST models/MODEL:generateContent, GET models/MODEL)
 *   OpenAI images/chat  http://127.0.0.1:PORT/v1       (POST images/edits, POST chat/completions, GET models)
 *   Managed gateway     http://127.0.0.1:PORT/gateway/v1  (refuses every token as unpaid: HTTP 402)
 * Each call must carry a key (x-goog-api-key / ?key= for Gemini, Authorization: Bearer otherwise).
 * The sent image is decoded and answered with a pixel-art version computed from it: averaged down
 * to a small grid, reduced to a few colours (median cut) and scaled back up with hard cell edges.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AiImageServer {

    private static final int GRID = 32;
    private static final int COLOURS = 8;
    private static final Pattern DATA_URI = Pattern.compile("data:image/[a-zA-Z0-9.+-]+;base64,([A-Za-z0-9+/=]+)");
    private static final Pattern INLINE_DATA = Pattern.compile("\"data\"\\s*:\\s*\"([A-Za-z0-9+/=]+)\"");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", AiImageServer::handle);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.out.println("AI image stand-in at " + base + " (gemini " + base + "/v1beta, openai " + base + "/v1, gateway " + base + "/gateway/v1)");
        System.out.flush();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            boolean gemini = path.startsWith("/v1beta/");
            String key = gemini ? ex.getRequestHeaders().getFirst("x-goog-api-key") : bearer(ex.getRequestHeaders().getFirst("Authorization"));
            // Any non-blank key is accepted, from the header or from a key= query parameter,
            // whereas the real Gemini and OpenAI services check the key and reject unknown ones.
            if (gemini && (key == null || key.isBlank()) && query != null && query.matches("(.*&)?key=[^&]+.*")) key = "query";
            if (key == null || key.isBlank()) {
                error(ex, 401, gemini ? "API key not valid. Please pass a valid API key." : "You didn't provide an API key.");
                return;
            }
            if (path.startsWith("/gateway/")) {
                error(ex, 402, "Token not paid: this token has no purchased quota on the managed gateway. Buy a plan to use it.");
                return;
            }
            // The prompt and every other part of the request are ignored, and only the first
            // base64 "data" value is pixelated; the real model generates from the prompt and all
            // given images, and the reply text here is always the same sentence.
            if (gemini && path.endsWith(":generateContent") && ex.getRequestMethod().equals("POST")) {
                String json = new String(body, StandardCharsets.UTF_8).replace("\\/", "/");
                Matcher m = INLINE_DATA.matcher(json);
                if (!m.find()) { error(ex, 400, "No inline image data in request."); return; }
                String out = pixelate(m.group(1));
                json(ex, 200, "{\"candidates\":[{\"content\":{\"role\":\"model\",\"parts\":[{\"text\":\"Here is the pixel art.\"},"
                        + "{\"inlineData\":{\"mimeType\":\"image/png\",\"data\":\"" + out + "\"}}]},\"finishReason\":\"STOP\"}]}");
            } else if (gemini && path.startsWith("/v1beta/models/") && ex.getRequestMethod().equals("GET")) {
                // Any model name is reported as existing, with only its name and generateContent,
                // where the real models.get refuses unknown models and returns more fields.
                String model = path.substring("/v1beta/".length());
                json(ex, 200, "{\"name\":\"" + model + "\",\"supportedGenerationMethods\":[\"generateContent\"]}");
            } else if (path.equals("/v1/images/edits") && ex.getRequestMethod().equals("POST")) {
                byte[] image = multipartFile(ex.getRequestHeaders().getFirst("Content-Type"), body);
                if (image == null) { error(ex, 400, "Missing image file part."); return; }
                // Only the image part is read; the prompt, size and other form fields are ignored,
                // and the result keeps the input's pixel dimensions.
                String out = pixelate(Base64.getEncoder().encodeToString(image));
                json(ex, 200, "{\"created\":" + System.currentTimeMillis() / 1000 + ",\"data\":[{\"b64_json\":\"" + out + "\"}]}");
            } else if (path.equals("/v1/chat/completions") && ex.getRequestMethod().equals("POST")) {
                String json = new String(body, StandardCharsets.UTF_8).replace("\\/", "/");
                Matcher m = DATA_URI.matcher(json);
                if (!m.find()) { error(ex, 400, "No image_url data URI in messages."); return; }
                String out = pixelate(m.group(1));
                json(ex, 200, "{\"id\":\"chatcmpl-stub\",\"object\":\"chat.completion\",\"choices\":[{\"index\":0,\"message\":{\"role\":\"assistant\","
                        + "\"content\":\"![pixel art](data:image/png;base64," + out + ")\"},\"finish_reason\":\"stop\"}]}");
            } else if (path.equals("/v1/models") && ex.getRequestMethod().equals("GET")) {
                // A fixed two-entry list, whatever models the key could really use.
                json(ex, 200, "{\"object\":\"list\",\"data\":[{\"id\":\"gpt-image-1\",\"object\":\"model\"},{\"id\":\"gemini-2.5-flash-image\",\"object\":\"model\"}]}");
            } else {
                error(ex, 404, "Unknown endpoint " + ex.getRequestMethod() + " " + path);
            }
        } catch (Exception e) {
            // Every failure while handling, including an image that cannot be decoded, is answered
            // as 400 here.
            error(ex, 400, "Bad request: " + e);
        }
    }

    /** Averages the image down to a GRID-cell grid, reduces it to COLOURS colours, scales it back up. */
    private static String pixelate(String b64) throws IOException {
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64)));
        if (src == null) throw new IOException("image could not be decoded");
        int w = src.getWidth(), h = src.getHeight();
        int cell = Math.max(1, (Math.max(w, h) + GRID - 1) / GRID);
        int gw = (w + cell - 1) / cell, gh = (h + cell - 1) / cell;
        double[][] cells = new double[gw * gh][3];
        for (int gy = 0; gy < gh; gy++) {
            for (int gx = 0; gx < gw; gx++) {
                double r = 0, g = 0, b = 0;
                int n = 0;
                for (int y = gy * cell; y < Math.min(h, (gy + 1) * cell); y++) {
                    for (int x = gx * cell; x < Math.min(w, (gx + 1) * cell); x++) {
                        int p = src.getRGB(x, y);
                        r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF; n++;
                    }
                }
                cells[gy * gw + gx] = new double[]{r / n, g / n, b / n};
            }
        }
        // Median cut: split the box with the widest channel range at its median until COLOURS boxes.
        List<List<double[]>> boxes = new ArrayList<>();
        boxes.add(new ArrayList<>(Arrays.asList(cells)));
        while (boxes.size() < COLOURS) {
            List<double[]> widest = null;
            int channel = 0;
            double widestRange = 0;
            for (List<double[]> box : boxes) {
                for (int j = 0; j < 3; j++) {
                    double lo = Double.MAX_VALUE, hi = -1;
                    for (double[] c : box) { lo = Math.min(lo, c[j]); hi = Math.max(hi, c[j]); }
                    if (box.size() > 1 && hi - lo > widestRange) { widestRange = hi - lo; widest = box; channel = j; }
                }
            }
            if (widest == null) break;
            final int ch = channel;
            widest.sort(Comparator.comparingDouble(c -> c[ch]));
            int mid = widest.size() / 2;
            boxes.remove(widest);
            boxes.add(new ArrayList<>(widest.subList(0, mid)));
            boxes.add(new ArrayList<>(widest.subList(mid, widest.size())));
        }
        double[][] palette = new double[boxes.size()][3];
        for (int b = 0; b < boxes.size(); b++) {
            for (double[] c : boxes.get(b)) for (int j = 0; j < 3; j++) palette[b][j] += c[j] / boxes.get(b).size();
        }
        double[][] nearest = new double[cells.length][];
        for (int i = 0; i < cells.length; i++) {
            double bestD = Double.MAX_VALUE;
            for (double[] p : palette) {
                double d = sq(cells[i][0] - p[0]) + sq(cells[i][1] - p[1]) + sq(cells[i][2] - p[2]);
                if (d < bestD) { bestD = d; nearest[i] = p; }
            }
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double[] c = nearest[(y / cell) * gw + x / cell];
                out.setRGB(x, y, ((int) Math.round(c[0]) << 16) | ((int) Math.round(c[1]) << 8) | (int) Math.round(c[2]));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static double sq(double v) {
        return v * v;
    }

    /** Returns the bytes of the multipart part named image (or image[]), or null. */
    private static byte[] multipartFile(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int headStart = pos + delim.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, delim, headStart);
            if (headEnd < 0 || next < 0) return null;
            String headers = new String(body, headStart, headEnd - headStart, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"image\"") || headers.contains("name=\"image[]\"")) {
                int start = headEnd + 4;
                int end = next - 2; // the part ends with CRLF before the delimiter
                byte[] part = new byte[end - start];
                System.arraycopy(body, start, part, 0, part.length);
                return part;
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String bearer(String auth) {
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        return auth.substring(7).trim();
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        json(ex, code, "{\"error\":{\"code\":" + code + ",\"message\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}");
    }

    private static void json(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
