/*
 * Converts bead patterns to and from JSON whose first project holds a snapshot of width, height
 * and a colour block made of a palette list, a base64 index body and a byte stride. decode reads
 * only that snapshot and rebuilds the cell list in row order. encode derives a sorted palette from
 * the cells, packs the 1-based indices, and renders a PNG preview that it embeds as a data URL.
 * The asset loaders read UTF-8 text through readToEnd and then either decode a pattern or parse
 * the sample index list.
 */
package com.brasatro.app.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.brasatro.app.model.BeadPattern;
import com.brasatro.app.model.PaletteColor;
import com.brasatro.app.model.SampleEntry;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼豆 JSON 编解码 (v4 格式):
 *   - v4 key-less snapshot: projects[0].pattern.snapshot.c = { p: palette[], d: base64(indices), s: stride }
 *   - 索引 Uint8Array (1 bytes/cell) 或 Uint16Array LE (2 bytes/cell)
 */
public final class PindouJsonCodec {
    /**
     * Every method is static, so this instance carries no state; the private constructor keeps it
     * the only one.
     */
    public static final PindouJsonCodec INSTANCE = new PindouJsonCodec();

    private PindouJsonCodec() {}

    /**
     * Only projects[0] is read; a missing key or an empty projects array makes the getter throw
     * JSONException.
     */
    @NonNull
    public static BeadPattern decode(@NonNull String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        JSONArray projects = root.getJSONArray("projects");
        JSONObject project = projects.getJSONObject(0);
        JSONObject patternNode = project.getJSONObject("pattern");

        // v4 key-less 快照
        JSONObject snapshotNode = patternNode.getJSONObject("snapshot");
        int width = snapshotNode.getInt("w");
        int height = snapshotNode.getInt("h");
        // Negative sizes are rejected here, and multiplyExact below turns an int overflow of width
        // times height into the same JSONException.
        if (width < 0 || height < 0) {
            throw new JSONException("Invalid snapshot size: " + width + "x" + height);
        }
        int cellCount;
        try {
            cellCount = Math.multiplyExact(width, height);
        } catch (ArithmeticException e) {
            throw new JSONException("Invalid snapshot size: " + width + "x" + height);
        }
        JSONObject colors = snapshotNode.getJSONObject("c");
        JSONArray palette = colors.getJSONArray("p");
        String[] paletteCodes = new String[palette.length()];
        for (int i = 0; i < paletteCodes.length; i++) {
            // Codes are normalized on read, as encode does before building its palette, so decoded
            // cells carry the same form encode writes.
            paletteCodes[i] = PaletteRepository.Companion.normalizeMardCode(palette.getString(i));
        }
        // A missing s means one byte per cell; any value other than 1 is read as two bytes per
        // cell.
        int stride = colors.optInt("s", 1);
        byte[] body = Base64.decode(colors.getString("d"), Base64.DEFAULT);
        ArrayList<String> cells = new ArrayList<>(cellCount);
        for (int i = 0; i < cellCount; i++) {
            int paletteIndex;
            if (stride == 1) {
                // A body shorter than the cell count pads the remaining cells with index 0, which
                // becomes an empty cell.
                paletteIndex = i < body.length ? (body[i] & 0xFF) : 0;
            } else {
                int low = i * 2;
                // Two-byte indices are little-endian: bytes 0x2C then 0x01 give 0x2C | (0x01 << 8)
                // = 300.
                paletteIndex = i < body.length / 2
                        ? ((body[low] & 0xFF) | ((body[low + 1] & 0xFF) << 8))
                        : 0;
            }
            // Indices are 1-based: 0 means no bead and an index past the palette end also gives
            // null, while index 1 maps to paletteCodes[0].
            if (paletteIndex == 0 || paletteIndex > paletteCodes.length) {
                cells.add(null);
            } else {
                cells.add(paletteCodes[paletteIndex - 1]);
            }
        }
        // The name falls back from the pattern node to the project node and then to a fixed
        // default.
        String name = patternNode.optString("name", project.optString("name", "豆绘工坊作品"));
        return new BeadPattern(name, width, height, cells);
    }

    /**
     * 编码为 v4 JSON.
     * {@code repository} 用于渲染预览 PNG 的颜色, 不参与索引编码.
     */
    @NonNull
    public static String encode(@NonNull BeadPattern pattern, @NonNull PaletteRepository repository) {
        // 收集去重并排序的拼豆色码 (作为 palette 顺序)
        ArrayList<String> normalizedCells = new ArrayList<>();
        // Empty cells are skipped so they never enter the palette.
        for (String code : pattern.getCells()) {
            if (code == null) continue;
            normalizedCells.add(PaletteRepository.Companion.normalizeMardCode(code));
        }
        // LinkedHashSet drops duplicate codes and sorting then puts them in natural string order,
        // which fixes the 1-based indices assigned below.
        ArrayList<String> paletteCodes = new ArrayList<>(new LinkedHashSet<>(normalizedCells));
        Collections.sort(paletteCodes);
        // 1-base index
        java.util.Map<String, Integer> indexByCode = new java.util.LinkedHashMap<>();
        for (int i = 0; i < paletteCodes.size(); i++) indexByCode.put(paletteCodes.get(i), i + 1);
        // With fewer than 255 colours the largest index is at most 254 and fits one byte; 255
        // colours or more switch to two bytes per cell, since e.g. 300 colours need index 300.
        int stride = paletteCodes.size() < 0xFF ? 1 : 2;
        byte[] body = new byte[pattern.getWidth() * pattern.getHeight() * stride];
        // 预览 PNG
        Bitmap preview = Bitmap.createBitmap(
                Math.max(1, pattern.getWidth()),
                Math.max(1, pattern.getHeight()),
                Bitmap.Config.ARGB_8888);
        // The preview was made at least 1x1 because Bitmap.createBitmap rejects zero sizes; for an
        // empty pattern these loops never run and that pixel stays unset.
        for (int y = 0; y < pattern.getHeight(); y++) {
            for (int x = 0; x < pattern.getWidth(); x++) {
                // Row-major order, the same order in which decode fills its cell list.
                int packedIdx = y * pattern.getWidth() + x;
                String code = pattern.get(y, x);
                code = code == null ? null : PaletteRepository.Companion.normalizeMardCode(code);
                // Empty cells are written as index 0, the value decode reads as no bead.
                int paletteIdx = code == null ? 0 : indexByCode.getOrDefault(code, 0);
                if (stride == 1) {
                    // The cast keeps the low 8 bits; decode reads it back with & 0xFF, so 254
                    // comes back as 254 rather than -2.
                    body[packedIdx] = (byte) paletteIdx;
                } else {
                    int low = packedIdx * stride;
                    // Low byte first, then high byte, matching decode's little-endian read.
                    body[low] = (byte) (paletteIdx & 0xFF);
                    body[low + 1] = (byte) ((paletteIdx >>> 8) & 0xFF);
                }
                // 同时渲染预览 PNG
                if (code != null) {
                    // A code the repository cannot find leaves its preview pixel unset, though its
                    // index is still encoded.
                    PaletteColor color = repository.findByMardCode(code);
                    if (color != null) {
                        preview.setPixel(x, y, color.getArgb());
                    }
                }
            }
        }
        ByteArrayOutputStream pngOut = new ByteArrayOutputStream();
        preview.compress(Bitmap.CompressFormat.PNG, 100, pngOut);
        // Once the PNG bytes are in pngOut the pixels are no longer needed, so the bitmap's memory
        // is released here.
        preview.recycle();
        byte[] pngBytes = pngOut.toByteArray();

        // One timestamp feeds exportedAt, both createdAt fields and updatedAt, so they all match.
        String now = Instant.now().toString();
        try {
            JSONObject payload = new JSONObject();
            payload.put("schemaVersion", 4);
            payload.put("exportedAt", now);
            JSONArray sources = new JSONArray();
            sources.put("data:image/png;base64," + Base64.encodeToString(pngBytes, Base64.NO_WRAP));
            payload.put("sources", sources);

            JSONArray projects = new JSONArray();
            JSONObject project = new JSONObject();
            // Fresh random ids, together with the timestamp, mean encoding the same pattern twice
            // does not give identical JSON.
            project.put("id", UUID.randomUUID().toString());
            project.put("name", pattern.getName());
            project.put("createdAt", now);
            project.put("updatedAt", now);
            project.put("sourceName", pattern.getName() + ".png");
            project.put("source", 0);
            JSONObject settings = new JSONObject();
            settings.put("longestEdge", Math.max(pattern.getWidth(), pattern.getHeight()));
            // maxColors records the actual number of distinct codes used.
            settings.put("maxColors", paletteCodes.size());
            settings.put("paletteSize", 221);
            settings.put("processingMode", "domestic_standard");
            settings.put("mode", "android_native");
            project.put("settings", settings);

            JSONObject patternNode = new JSONObject();
            patternNode.put("id", UUID.randomUUID().toString());
            patternNode.put("name", pattern.getName());
            patternNode.put("createdAt", now);
            JSONObject snapshot = new JSONObject();
            snapshot.put("w", pattern.getWidth());
            snapshot.put("h", pattern.getHeight());
            JSONObject colors = new JSONObject();
            // Of the snapshot, decode reads back only w, h and c; the origin block and the other
            // project fields are written but not read on import.
            colors.put("p", new JSONArray(paletteCodes));
            colors.put("d", Base64.encodeToString(body, Base64.NO_WRAP));
            colors.put("s", stride);
            snapshot.put("c", colors);
            JSONObject origin = new JSONObject();
            origin.put("x", 0);
            origin.put("y", 0);
            origin.put("width", pattern.getWidth());
            origin.put("height", pattern.getHeight());
            snapshot.put("o", origin);
            patternNode.put("snapshot", snapshot);
            project.put("pattern", patternNode);
            projects.put(project);
            payload.put("projects", projects);
            return payload.toString();
        } catch (JSONException e) {
            // encode declares no checked exception, so a JSONException from put is rethrown
            // unchecked through sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    /**
     * I/O and parse failures leave with their original checked types despite no throws clause, and
     * try-with-resources closes the reader and stream in either case.
     */
    @NonNull
    public static BeadPattern loadFromAsset(@NonNull Context context, @NonNull String relativePath) {
        try (InputStream stream = context.getAssets().open(relativePath);
             BufferedReader reader = new BufferedReader(
                     new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String json = readToEnd(reader);
            return decode(json);
        } catch (IOException | JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Expects a top-level array of objects that each carry id, title, subtitle and file strings; a
     * missing key throws JSONException, and an empty array gives an empty list.
     */
    @NonNull
    public static List<SampleEntry> loadSamplesIndex(@NonNull Context context)
            throws IOException, JSONException {
        try (InputStream stream = context.getAssets().open("samples/index.json");
             BufferedReader reader = new BufferedReader(
                     new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String json = readToEnd(reader);
            JSONArray array = new JSONArray(json);
            ArrayList<SampleEntry> entries = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                entries.add(new SampleEntry(
                        item.getString("id"),
                        item.getString("title"),
                        item.getString("subtitle"),
                        item.getString("file")));
            }
            return entries;
        }
    }

    /**
     * Reads 8192 chars at a time until read returns -1, gathering the whole stream into one
     * string.
     */
    private static String readToEnd(BufferedReader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        char[] chunk = new char[8192];
        int read;
        while ((read = reader.read(chunk)) != -1) {
            builder.append(chunk, 0, read);
        }
        return builder.toString();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets T be inferred as RuntimeException at call sites; the method
        // never returns, and its RuntimeException return type lets callers write throw
        // sneakyThrow(e) so the compiler treats that branch as ending.
        throw (T) thrown;
    }
}
