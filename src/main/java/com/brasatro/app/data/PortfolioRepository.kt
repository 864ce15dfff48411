/*
 * Keeps a local portfolio of bead-pattern works. Each work's pattern file, chart thumbnail and
 * photos live in a media folder named by its id, and one JSON index file lists all works. A change
 * normally follows one path: loadAll reads and decodes the index, the list is changed in memory,
 * media files are written or deleted, and persistAll rewrites the whole index. The new list is
 * then returned for the caller to show. computeStats works only on a list passed in and touches no
 * files.
 */
package com.brasatro.app.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import com.brasatro.app.engine.ExternalBeadRecognizer
import com.brasatro.app.model.BeadBrand
import com.brasatro.app.model.BeadDiameter
import com.brasatro.app.model.BeadPattern
import com.brasatro.app.model.PhotoSlot
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.UUID
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Holds no in-memory copy of the works, so every call rereads the index and sees the file as it is
 * at that moment.
 */
class PortfolioRepository(private val context: Context) {

    /**
     * The directories are created when the repository is constructed, inside the app's internal
     * files directory, so later writes can assume they exist.
     */
    private val rootDir: File = File(context.filesDir, "portfolio").apply { mkdirs() }
    private val mediaDir: File = File(rootDir, "media").apply { mkdirs() }
    /**
     * This is the single source of truth for which works exist. A media folder that is not listed
     * here is never read.
     */
    private val indexFile: File = File(rootDir, "works_index.json")

    // ── JSON 工具 ───────────────────────────────────────────────────────────

    private fun optStrOrNull(obj: JSONObject, key: String): String? =
        obj.takeUnless { it.isNull(key) }?.optString(key, "")?.trim()?.ifEmpty { null }

    /**
     * Fills in defaults for optional keys. An index written without createdAt gets the current
     * time, so such a work sorts as the newest at every load. colorCount falls back to the number
     * of decoded breakdown entries.
     */
    private fun decodeWork(obj: JSONObject): PortfolioWork {
        // A missing colorBreakdown array gives an empty breakdown rather than an error. A
        // breakdown entry without code, argb or count still throws, and that drops the whole work.
        val breakArr = obj.optJSONArray("colorBreakdown") ?: JSONArray()
        val breakdown = ArrayList<PortfolioColorCount>(breakArr.length())
        for (i in 0 until breakArr.length()) {
            val bo = breakArr.getJSONObject(i)
            breakdown += PortfolioColorCount(
                mardCode = bo.getString("code"),
                nameZh = bo.optString("nameZh", ""),
                series = bo.optString("series", "H"),
                argb = bo.getInt("argb"),
                count = bo.getInt("count")
            )
        }
        return PortfolioWork(
            id = obj.getString("id"),
            title = obj.optString("title", "拼豆作品"),
            width = obj.optInt("width", 40),
            height = obj.optInt("height", 40),
            beadMm = obj.optDouble("beadMm", 2.6).toFloat(),
            totalBeads = obj.optInt("totalBeads", 0),
            colorCount = obj.optInt("colorCount", breakdown.size),
            createdAt = obj.optLong("createdAt", System.currentTimeMillis()),
            manualCompleted = obj.optBoolean("manualCompleted", false),
            patternFilePath = obj.getString("patternFilePath"),
            refPhotoPath = optStrOrNull(obj, "refPhotoPath"),
            chartThumbPath = optStrOrNull(obj, "chartThumbPath"),
            peggedPhotoPath = optStrOrNull(obj, "peggedPhotoPath"),
            ironedPhotoPath = optStrOrNull(obj, "ironedPhotoPath"),
            colorBreakdown = breakdown
        )
    }

    /**
     * Mirrors decodeWork key by key, so a field added here must also be read there. Null photo
     * paths are written as explicit JSON null, which optStrOrNull reads back as null.
     */
    private fun encodeWork(work: PortfolioWork): JSONObject {
        val o = JSONObject()
        o.put("id", work.id)
        o.put("title", work.title)
        o.put("width", work.width)
        o.put("height", work.height)
        o.put("beadMm", work.beadMm.toDouble())
        o.put("totalBeads", work.totalBeads)
        o.put("colorCount", work.colorCount)
        o.put("createdAt", work.createdAt)
        o.put("manualCompleted", work.manualCompleted)
        o.put("patternFilePath", work.patternFilePath)
        o.put("refPhotoPath", work.refPhotoPath ?: JSONObject.NULL)
        o.put("chartThumbPath", work.chartThumbPath ?: JSONObject.NULL)
        o.put("peggedPhotoPath", work.peggedPhotoPath ?: JSONObject.NULL)
        o.put("ironedPhotoPath", work.ironedPhotoPath ?: JSONObject.NULL)
        val br = JSONArray()
        for (c in work.colorBreakdown) {
            val b = JSONObject()
            b.put("code", c.mardCode)
            b.put("nameZh", c.nameZh)
            b.put("series", c.series)
            b.put("argb", c.argb)
            b.put("count", c.count)
            br.put(b)
        }
        o.put("colorBreakdown", br)
        return o
    }

    /**
     * Always writes the full list. Any entry that loadAll skipped is therefore absent from the
     * rewritten index.
     */
    private fun persistAll(list: List<PortfolioWork>) {
        val arr = JSONArray()
        for (w in list) arr.put(encodeWork(w))
        val text = arr.toString(2)
        // Writing to a temporary file and then renaming means the index is never half-written. If
        // the rename fails, the text is written straight to the index as a fallback.
        val tmp = File(rootDir, "works_index.json.tmp")
        tmp.writeText(text)
        if (!tmp.renameTo(indexFile)) indexFile.writeText(text)
    }

    /**
     * Returns the works newest first by createdAt. Callers such as saveNewWork depend on this
     * order.
     */
    fun loadAll(): List<PortfolioWork> {
        if (!indexFile.exists()) return emptyList()
        // An entry that fails to decode is skipped; the other entries are kept. A missing id or
        // patternFilePath throws in decodeWork. If the file itself cannot be read, a copy is kept
        // before an empty list is returned.
        return runCatching {
            val arr = JSONArray(indexFile.readText())
            mutableListOf<PortfolioWork>().apply {
                for (i in 0 until arr.length()) {
                    runCatching { decodeWork(arr.getJSONObject(i)) }.onSuccess { add(it) }
                }
            }.sortedByDescending { it.createdAt }
        }.getOrElse {
            // The .bak copy keeps the unreadable index. The next change would otherwise persist
            // only the edited list over it.
            runCatching { indexFile.copyTo(File(rootDir, "works_index.json.bak"), overwrite = true) }
            emptyList()
        }
    }

    /** 全图配色预览 */
    fun renderPatternPreviewBitmap(
        pattern: BeadPattern,
        repository: PaletteRepository,
        maxSize: Int = 520
    ): Bitmap {
        // The cell size is the largest that fits maxSize on the longer side, clamped to 4..16 px.
        // For example, 40×30 at 520 gives cell 13 and pad 13, so the bitmap is 546×416. At 200×200
        // the result 2 is raised to 4, giving 808×808. Padding and the clamp mean the output can
        // exceed maxSize.
        val cell = (maxSize / kotlin.math.max(1, kotlin.math.max(pattern.width, pattern.height)))
            .coerceIn(4, 16)
        val pad = maxOf(4, cell)
        val wpx = pattern.width * cell + pad * 2
        val hpx = pattern.height * cell + pad * 2
        val bmp = Bitmap.createBitmap(wpx, hpx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.rgb(250, 246, 240))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val grid = Paint().apply {
            color = Color.argb(38, 35, 31, 29)
            strokeWidth = 1f
        }
        for (y in 0 until pattern.height) {
            for (x in 0 until pattern.width) {
                val code = pattern.get(y, x)
                val src = repository.findByMardCode(code)
                val left = pad + x * cell
                val top = pad + y * cell
                // A code with no palette match is drawn as a light checkerboard, alternating on (x
                // + y) parity, so empty or unknown cells stay visible.
                val c = if (src != null) {
                    src.argb
                } else {
                    val alt = (x + y) % 2 == 0
                    if (alt) Color.rgb(245, 240, 233) else Color.rgb(238, 232, 223)
                }
                paint.color = c
                canvas.drawRect(
                    left.toFloat(),
                    top.toFloat(),
                    (left + cell).toFloat(),
                    (top + cell).toFloat(),
                    paint
                )
            }
        }
        // The grid lines are drawn after all cells so they sit on top. Using width + 1 and height
        // + 1 lines also closes the outer border.
        for (x in 0..pattern.width) {
            val px = pad + x * cell
            canvas.drawLine(px.toFloat(), pad.toFloat(), px.toFloat(), (pad + pattern.height * cell).toFloat(), grid)
        }
        for (y in 0..pattern.height) {
            val py = pad + y * cell
            canvas.drawLine(pad.toFloat(), py.toFloat(), (pad + pattern.width * cell).toFloat(), py.toFloat(), grid)
        }
        return bmp
    }

    /** 保存新作品：图纸、图表缩略图及可选的实景照片 */
    fun saveNewWork(
        pattern: BeadPattern,
        diameter: BeadDiameter,
        repository: PaletteRepository,
        refPhoto: Bitmap? = null,
        peggedPhoto: Bitmap? = null,
        ironedPhoto: Bitmap? = null,
        manualCompleted: Boolean = false
    ): List<PortfolioWork> {
        // The id is the first 12 characters of a random UUID string, which includes the hyphen
        // after the eighth character. It also names the media folder.
        val workId = UUID.randomUUID().toString().take(12)
        val workDir = File(mediaDir, workId).apply { mkdirs() }

        val patternFile = File(workDir, "pattern.pindou.json")
        // The pattern file is written first. Its absolute path is stored in the index, and
        // loadPattern and renameWork reopen it from there.
        patternFile.writeText(PindouJsonCodec.encode(pattern, repository))

        val chartThumb = File(workDir, "chart.png")
        // The thumbnail is rendered at maxSize 440. A 40-cell-wide pattern gets 11 px cells.
        renderCrispChartThumb(pattern, repository, chartThumb)

        val refPath = refPhoto?.let { photo ->
            File(workDir, "ref.jpg").also { saveCompressedBitmap(photo, it) }.absolutePath
        }
        val peggedPath = peggedPhoto?.let { photo ->
            File(workDir, "pegged.jpg").also { saveCompressedBitmap(photo, it) }.absolutePath
        }
        val ironedPath = ironedPhoto?.let { photo ->
            File(workDir, "ironed.jpg").also { saveCompressedBitmap(photo, it) }.absolutePath
        }

        // The bill of materials is computed for the MARD brand, which is why each breakdown entry
        // stores its code as mardCode.
        val bom = repository.computeBom(pattern, BeadBrand.MARD, diameter)
        val breakdown = bom.items.map { usage ->
            PortfolioColorCount(
                mardCode = usage.mardCode,
                nameZh = usage.color.nameZh,
                series = usage.color.series,
                argb = usage.color.argb,
                count = usage.count
            )
        }

        // A blank pattern name falls back to a fixed placeholder title.
        val title = pattern.name.ifBlank { "未命名拼豆作品" }
        val work = PortfolioWork(
            id = workId,
            title = title,
            width = pattern.width,
            height = pattern.height,
            beadMm = diameter.mm,
            totalBeads = bom.totalBeads,
            colorCount = bom.colorCount,
            createdAt = System.currentTimeMillis(),
            manualCompleted = manualCompleted,
            patternFilePath = patternFile.absolutePath,
            refPhotoPath = refPath,
            chartThumbPath = chartThumb.absolutePath,
            peggedPhotoPath = peggedPath,
            ironedPhotoPath = ironedPath,
            colorBreakdown = breakdown
        )
        // Prepending keeps the list newest first, matching loadAll, because this work has the
        // latest createdAt.
        val next = listOf(work) + loadAll()
        persistAll(next)
        return next
    }

    /** 图表缩略图：以 440 尺寸渲染并保存为 PNG */
    private fun renderCrispChartThumb(
        pattern: BeadPattern,
        repository: PaletteRepository,
        dest: File
    ) {
        // For PNG, the quality value of 100 has no effect because the format is lossless. The
        // bitmap is recycled once the file is written.
        val bmp = renderPatternPreviewBitmap(pattern, repository, maxSize = 440)
        dest.outputStream().use { out ->
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
        }
        bmp.recycle()
    }

    /**
     * Shrinks the longer side to at most 1280 px and saves as JPEG at quality 88. A 4000×3000
     * photo gives a scale of 0.32 and becomes 1280×960. A 1290 px side gives about 0.992, which is
     * at least 0.99, so it is kept unscaled.
     */
    private fun saveCompressedBitmap(bitmap: Bitmap, dest: File) {
        val maxSide = maxOf(bitmap.width, bitmap.height)
        val scale = (1280f / maxSide).coerceAtMost(1f)
        val output = if (scale < 0.99f) {
            val w = (bitmap.width * scale).roundToInt().coerceAtLeast(1)
            val h = (bitmap.height * scale).roundToInt().coerceAtLeast(1)
            Bitmap.createScaledBitmap(bitmap, w, h, true)
        } else {
            bitmap
        }
        dest.outputStream().use { out ->
            output.compress(Bitmap.CompressFormat.JPEG, 88, out)
            out.flush()
        }
        // Only a scaled copy is recycled here. The caller's bitmap is left for the caller to
        // release.
        if (output != bitmap) output.recycle()
    }

    /**
     * Returns null both when the file is gone and when decoding throws, so callers cannot tell
     * these cases apart.
     */
    fun loadPattern(work: PortfolioWork): BeadPattern? {
        val f = File(work.patternFilePath)
        if (!f.exists()) return null
        return runCatching { PindouJsonCodec.decode(f.readText()) }.getOrNull()
    }

    /**
     * An unknown id leaves every work unchanged, but the index is still rewritten.
     */
    fun toggleCompleted(workId: String): List<PortfolioWork> {
        val next = loadAll().map { w ->
            if (w.id == workId) w.copy(manualCompleted = !w.manualCompleted) else w
        }
        persistAll(next)
        return next
    }

    fun attachPhotoFromUri(workId: String, slot: PhotoSlot, uri: Uri): List<PortfolioWork> {
        val all = loadAll()
        val work = all.find { it.id == workId } ?: return all
        val dir = File(mediaDir, workId).apply { mkdirs() }
        // The timestamp makes each attachment a new file name, so the file being replaced can be
        // deleted without touching the new one.
        val dest = when (slot) {
            PhotoSlot.REFERENCE -> File(dir, "ref_${System.currentTimeMillis()}.jpg")
            PhotoSlot.CHART -> File(dir, "chart_${System.currentTimeMillis()}.jpg")
            PhotoSlot.PEGGED -> File(dir, "pegged_${System.currentTimeMillis()}.jpg")
            PhotoSlot.IRONED -> File(dir, "ironed_${System.currentTimeMillis()}.jpg")
        }
        // A null decode returns the list untouched before any file is written.
        val bmp = ExternalBeadRecognizer.decodeBoundedBitmap(context, uri, 2048)
            ?: return all
        // The decoded bitmap is recycled in finally, so it is released even if saving throws.
        try {
            saveCompressedBitmap(bmp, dest)
        } finally {
            bmp.recycle()
        }
        // The previous file for this slot is deleted only after the new one is saved. Replacing
        // CHART can remove the chart.png written by saveNewWork. Delete errors are ignored.
        work.photoPathFor(slot)?.let { old ->
            runCatching {
                val oldFile = File(old)
                if (oldFile.exists() && oldFile.absolutePath != dest.absolutePath) {
                    oldFile.delete()
                }
            }
        }
        val next = all.map { w ->
            if (w.id != workId) w else when (slot) {
                PhotoSlot.REFERENCE -> w.copy(refPhotoPath = dest.absolutePath)
                PhotoSlot.CHART -> w.copy(chartThumbPath = dest.absolutePath)
                PhotoSlot.PEGGED -> w.copy(peggedPhotoPath = dest.absolutePath)
                PhotoSlot.IRONED -> w.copy(ironedPhotoPath = dest.absolutePath)
            }
        }
        persistAll(next)
        return next
    }

    /**
     * Deletes the slot's file, ignoring errors, and clears only the path for that slot. An unknown
     * id changes nothing, but the index is still rewritten.
     */
    fun removePhotoSlot(workId: String, slot: PhotoSlot): List<PortfolioWork> {
        val all = loadAll()
        val next = all.map { w ->
            if (w.id != workId) return@map w
            w.photoPathFor(slot)?.let { old ->
                runCatching { File(old).delete() }
            }
            when (slot) {
                PhotoSlot.REFERENCE -> w.copy(refPhotoPath = null)
                PhotoSlot.CHART -> w.copy(chartThumbPath = null)
                PhotoSlot.PEGGED -> w.copy(peggedPhotoPath = null)
                PhotoSlot.IRONED -> w.copy(ironedPhotoPath = null)
            }
        }
        persistAll(next)
        return next
    }

    /**
     * A title that is blank after trimming returns the list without persisting anything.
     */
    fun renameWork(workId: String, newTitle: String): List<PortfolioWork> {
        val title = newTitle.trim()
        val all = loadAll()
        if (title.isEmpty()) return all
        val work = all.find { it.id == workId }
        work?.let { w ->
            runCatching {
                val pf = File(w.patternFilePath)
                if (pf.exists()) {
                    val obj = JSONObject(pf.readText())
                    // Rewrites the name inside the pattern file at projects[0].pattern.name. If
                    // this path is missing or the write fails, runCatching swallows the error, and
                    // the index title is updated anyway.
                    obj.getJSONArray("projects").getJSONObject(0).getJSONObject("pattern").put("name", title)
                    pf.writeText(obj.toString(2))
                }
            }
        }
        val next = all.map { w ->
            if (w.id == workId) w.copy(title = title) else w
        }
        persistAll(next)
        return next
    }

    /**
     * Removes the whole media folder named by the id, including any pattern file inside it.
     * Failures there are ignored, and the index is rewritten without the work.
     */
    fun deleteWork(workId: String): List<PortfolioWork> {
        val next = loadAll().filterNot { it.id == workId }
        runCatching {
            File(mediaDir, workId).deleteRecursively()
        }
        persistAll(next)
        return next
    }

    /**
     * Aggregates one pass over the list into totals, per-colour and per-series counts, the largest
     * work, achievements and a rank.
     */
    fun computeStats(list: List<PortfolioWork>): PortfolioStats {
        val colorMap = HashMap<String, PortfolioColorCount>()
        val seriesMap = HashMap<String, Pair<Long, Int>>()
        var totalBeads = 0L
        var completedBeads = 0L
        var completed = 0
        var photos = 0
        var areaCm2 = 0.0
        var lengthMm = 0.0
        var biggest: String? = null
        var biggestBeads = 0

        list.forEach { work ->
            totalBeads += work.totalBeads
            if (work.isCompleted) {
                completed++
                completedBeads += work.totalBeads
            }
            // Counts every non-blank path as a photo. It does not check whether the file still
            // exists.
            if (!work.refPhotoPath.isNullOrBlank()) photos++
            if (!work.chartThumbPath.isNullOrBlank()) photos++
            if (!work.peggedPhotoPath.isNullOrBlank()) photos++
            if (!work.ironedPhotoPath.isNullOrBlank()) photos++

            areaCm2 += work.beadMm * work.beadMm / 100.0 * work.totalBeads
            lengthMm += work.totalBeads * work.beadMm
            // The comparison is strict, so on a tie the earlier work in the list stays the
            // largest. If every work has zero beads, no title is recorded.
            if (work.totalBeads > biggestBeads) {
                biggestBeads = work.totalBeads
                biggest = work.title
            }

            work.colorBreakdown.forEach { c ->
                val key = c.mardCode
                val prev = colorMap[key]
                // Merges counts by code. The first entry seen for a code supplies the name, series
                // and colour.
                colorMap[key] = prev?.copy(count = prev.count + c.count) ?: c
                val s = c.series
                val cur = seriesMap[s]
                val count = ((cur?.first ?: 0L) + c.count)
                // The series keeps its existing sample colour unless an incoming colour's count
                // exceeds the series total so far. For example, a total of 300 and a new colour
                // with 500 switches the sample to the new colour.
                val argb = cur?.second?.takeIf { (cur?.first ?: 0L) >= c.count } ?: c.argb
                seriesMap[s] = count to argb
            }
        }

        // Keeps the 8 colours with the most beads across all works.
        val topColors = colorMap.values.sortedByDescending { it.count }.take(8)

        val seriesNames = mapOf(
            "A" to "A 黄橙系", "B" to "B 绿系", "C" to "C 蓝系", "D" to "D 紫系",
            "E" to "E 粉系", "F" to "F 红系", "G" to "G 棕肤系", "H" to "H 黑白灰",
            "M" to "M 灰阶", "P" to "P 特珠"
        )
        // The top 5 series are shown by count. Any remaining series are summed into one OTHER
        // entry.
        val seriesStats = seriesMap.entries
            .sortedByDescending { it.value.first }
            .take(5)
            .map { e ->
                val (count, argb) = e.value
                SeriesStat(
                    series = e.key,
                    label = seriesNames[e.key] ?: "${e.key} 系",
                    count = count,
                    sampleArgb = argb
                )
            }
            .let { top ->
                val rest = seriesMap.entries.sortedByDescending { it.value.first }.drop(5)
                if (rest.isEmpty()) top
                else {
                    val others = rest.sumOf { it.value.first }
                    // Index 5 always exists in this branch because rest is non-empty. The OTHER
                    // entry takes the sample colour of the sixth-largest series.
                    val baseline = seriesMap.entries.sortedByDescending { it.value.first }[5].value.second
                    top + SeriesStat("OTHER", "其他色系", others, baseline)
                }
            }

        val topWorks = list
            .sortedByDescending { it.totalBeads }
            .take(5)
            .map { w ->
                WorkBeadBar(
                    id = w.id,
                    title = w.title,
                    beads = w.totalBeads,
                    colorCount = w.colorCount,
                    completed = w.isCompleted
                )
            }

        // Each achievement's progress text caps the numerator at its target. For example, 1200
        // beads shows 1000/1000 for the thousand-bead goal.
        val ach1 = CraftAchievement(
            "first_work", "初入豆坑", "收录第1份图纸", list.isNotEmpty(),
            progressText = "${minOf(list.size, 1)}/1"
        )
        val ach2 = CraftAchievement(
            "first_done", "实物完工", "点亮第1件成品", completed >= 1,
            progressText = "${minOf(completed, 1)}/1"
        )
        val ach3 = CraftAchievement(
            "kilo_beads", "千豆成画", "累计 1,000 颗豆", totalBeads >= 1000,
            progressText = "${minOf(totalBeads, 1000L)}/1000"
        )
        val ach4 = CraftAchievement(
            "color_hunter", "色彩玩家", "驾驭 ≥18 种色号", colorMap.size >= 18,
            progressText = "${minOf(colorMap.size, 18)}/18"
        )
        val ach5 = CraftAchievement(
            "photo_album", "四图档案家", "收集 ≥6 张过程图", photos >= 6,
            progressText = "${minOf(photos, 6)}/6"
        )
        val ach6 = CraftAchievement(
            "master_5k", "五千豆达成", "累计 5,000 颗豆", totalBeads >= 5000,
            progressText = "${minOf(totalBeads, 5000L)}/5000"
        )

        // 等级名称、本级起点、本级目标
        val (levelName, levelMin, levelMax) = when {
            totalBeads >= 40000L -> Triple("殿堂级拼豆宗师", 40000L, 40000L)
            totalBeads >= 15000L -> Triple("全能拼豆师", 15000L, 40000L)
            totalBeads >= 5000L -> Triple("高产手作人", 5000L, 15000L)
            totalBeads >= 1500L -> Triple("熟练豆匠", 1500L, 5000L)
            totalBeads >= 500L -> Triple("入坑豆友", 500L, 1500L)
            else -> Triple("拼豆萌新", 0L, 500L)
        }
        // Progress is the fraction of the current rank's span already covered. At 3000 beads the
        // rank spans 1500..5000, giving 1500/3500 ≈ 0.43. The top rank has min equal to max and is
        // reported as 1.
        val levelProgress = if (levelMax > levelMin) {
            ((totalBeads - levelMin).toFloat() / (levelMax - levelMin)).coerceIn(0f, 1f)
        } else {
            1f
        }

        return PortfolioStats(
            totalWorks = list.size,
            completedWorks = completed,
            documentedPhotos = photos,
            totalBeads = totalBeads,
            completedBeads = completedBeads,
            uniqueColorsUsed = colorMap.size,
            totalAreaCm2 = (areaCm2 * 10).roundToLong() / 10.0,
            equivalentBoards52 = (totalBeads / (52.0 * 52.0) * 10).roundToLong() / 10.0,
            chainMeters = ((lengthMm / 1000.0) * 10).roundToLong() / 10.0,
            largestWorkTitle = biggest,
            largestWorkBeads = biggestBeads,
            rankTitle = levelName,
            rankNextGoal = levelMax,
            rankProgress = levelProgress,
            topColors = topColors,
            seriesStats = seriesStats,
            workBars = topWorks,
            achievements = listOf(ach1, ach2, ach3, ach4, ach5, ach6)
        )
    }
}
