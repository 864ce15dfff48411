package com.brasatro.app.ui.portfolio

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brasatro.app.data.CraftAchievement
import com.brasatro.app.data.PortfolioStats
import com.brasatro.app.model.BeadBrand
import com.brasatro.app.ui.PindouViewModel
import com.brasatro.app.ui.theme.CraftSurface
import com.brasatro.app.ui.theme.HairlineBorder
import com.brasatro.app.ui.theme.InkCharcoal
import com.brasatro.app.ui.theme.InkMuted
import com.brasatro.app.ui.theme.ParchmentBg
import com.brasatro.app.ui.theme.SageCompletion
import com.brasatro.app.ui.theme.SageSoft
import com.brasatro.app.ui.theme.TerracottaAccent
import com.brasatro.app.ui.theme.TerracottaSoft
import kotlin.math.roundToInt

/**
 * Main card body, in order: header with rank chip, rank progress bar, two rows of figures, the
 * chain summary, achievement badges, then the ring, work bars and top colours. Each of the last
 * three appears only when its data is present.
 */
@Composable
fun CraftStatsDashboardCard(
    stats: PortfolioStats,
    brand: BeadBrand,
    viewModel: PindouViewModel,
    isEn: Boolean = false
) {
    Card(
        colors = CardDefaults.cardColors(containerColor = CraftSurface),
        border = BorderStroke(1.dp, HairlineBorder)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Header: title, subtitle and rank chip
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = if (isEn) "My Bead Craft Dashboard" else "\u6211\u7684\u62fc\u8c46\u6218\u7ee9\u7edf\u8ba1\u76d8",
                        color = InkCharcoal,
                        fontSize = 15.5.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The subtitle counts down to the next rank while total beads are strictly
                    // below the goal. Example: goal 5000 and total 3200 give "1800 beads to next
                    // rank". Reaching or passing the goal, including a goal of 0, shows the
                    // top-milestone text.
                    val subtitle = if (stats.totalBeads < stats.rankNextGoal) {
                        val remaining = stats.rankNextGoal - stats.totalBeads
                        if (isEn) "$remaining beads to next rank"
                        else "\u8ddd\u4e0b\u4e00\u79f0\u53f7\u8fd8\u5dee $remaining \u9897\u8c46"
                    } else {
                        if (isEn) "Top Craft Milestone Unlocked!"
                        else "\u5df2\u767b\u9876\u6700\u9ad8\u624b\u4f5c\u91cc\u7a0b\u7891\uff01"
                    }
                    Text(text = subtitle, color = InkMuted, fontSize = 11.5.sp)
                }
                // Rank chip text: a star, then the rank title, translated only when isEn is set.
                Surface(shape = RoundedCornerShape(99.dp), color = TerracottaSoft) {
                    Text(
                        text = "\u2605 " + localizedRankTitle(stats.rankTitle, isEn),
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                        color = TerracottaAccent,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Rank bar progress is read straight from stats, with no scaling here.
            LinearProgressIndicator(
                progress = { stats.rankProgress },
                modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(99.dp)),
                color = TerracottaAccent,
                trackColor = ParchmentBg
            )

            // First row of key figures. Planned beads come first, then completed beads. The
            // English text has no unit, while the other language appends one. Example:
            // "3200 / 1500".
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                StatKpiBox(
                    label = if (isEn) "Planned / Completed" else "\u603b\u89c4\u5212 / \u5df2\u5b8c\u5de5\u62fc\u8c46",
                    value = if (isEn) "${stats.totalBeads} / ${stats.completedBeads}"
                            else "${stats.totalBeads} / ${stats.completedBeads} \u9897",
                    modifier = Modifier.weight(1f)
                )
                StatKpiBox(
                    label = if (isEn) "Saved / Finished" else "\u6536\u5f55\u4f5c\u54c1 / \u5df2\u5b8c\u5de5",
                    value = if (isEn) "${stats.totalWorks} / ${stats.completedWorks}"
                            else "${stats.totalWorks} / ${stats.completedWorks} \u4ef6",
                    modifier = Modifier.weight(1f)
                )
            }

            // Second row of key figures. The doubles keep their plain string form, so whole values
            // keep a ".0". Example: 1234.0 and 3.5 give "1234.0cm² · 3.5m".
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                StatKpiBox(
                    label = if (isEn) "Area / Bead Chain" else "\u7d2f\u8ba1\u9762\u79ef / \u8c46\u94fe\u603b\u957f",
                    value = "${stats.totalAreaCm2}cm\u00b2 \u00b7 ${stats.chainMeters}" + if (isEn) "m" else "\u7c73",
                    modifier = Modifier.weight(1f)
                )
                StatKpiBox(
                    label = if (isEn) "Colors / Photos" else "\u9a7e\u9a6d\u8272\u53f7 / \u8fc7\u7a0b\u56fe\u96c6",
                    value = if (isEn) "${stats.uniqueColorsUsed} shades \u00b7 ${stats.documentedPhotos}"
                            else "${stats.uniqueColorsUsed} \u8272 \u00b7 ${stats.documentedPhotos} \u5f20",
                    modifier = Modifier.weight(1f)
                )
            }

            // The chain summary box appears only when some beads are planned. Both values are
            // concatenated as-is, so doubles keep their plain string form.
            if (stats.totalBeads > 0L) {
                Surface(
                    shape = RoundedCornerShape(9.dp),
                    color = SageSoft,
                    border = BorderStroke(1.dp, SageCompletion.copy(alpha = 0.28f))
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 7.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = if (isEn) "${stats.chainMeters}m bead chain \u00b7 \u2248${stats.equivalentBoards52} 52\u00d752 pegboards"
                                   else "\u6392\u6210\u4e00\u6392\u957f\u8fbe ${stats.chainMeters} \u7c73 \u00b7 \u7ea6\u5360 ${stats.equivalentBoards52} \u5757 52\u00d752 \u6807\u51c6\u62fc\u677f",
                            color = SageCompletion,
                            fontSize = 11.5.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
            HorizontalDivider(color = HairlineBorder)

            // Achievement badges, with the "x / y" unlocked count in the header
            val unlockedCount = stats.achievements.count { it.unlocked }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = if (isEn) "Achievement Badges" else "\u62fc\u8c46\u6210\u5c31\u52cb\u7ae0\u5899",
                    color = InkCharcoal,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = (if (isEn) "Unlocked " else "\u5df2\u70b9\u4eae ") + "$unlockedCount / ${stats.achievements.size}",
                    color = TerracottaAccent,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
            }
            // Rows of three badges; only the last row can hold fewer.
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                stats.achievements.chunked(3).forEach { rowAchievements ->
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        rowAchievements.forEach { achievement ->
                            AchievementBadgeTile(achievement = achievement, isEn = isEn, modifier = Modifier.weight(1f))
                        }
                    }
                }
            }

            // Color fingerprint ring with its legend. It needs both series data and a positive bead
            // total; either one missing skips the whole block, divider included.
            if (stats.seriesStats.isNotEmpty() && stats.totalBeads > 0L) {
                HorizontalDivider(color = HairlineBorder)
                Text(
                    text = if (isEn) "Color Fingerprint Ring" else "\u4e2a\u4eba\u914d\u8272\u6307\u7eb9\u73af\u5f62\u56fe",
                    color = InkCharcoal,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.Bold
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(modifier = Modifier.size(110.dp), contentAlignment = Alignment.Center) {
                        Canvas(modifier = Modifier.fillMaxSize()) {
                            val strokeWidth = 22.dp.toPx()
                            // The stroke is centred on the arc path, so the arc bounds are pulled
                            // in by half the stroke plus 2 on every side to keep the ring inside
                            // the canvas.
                            val inset = strokeWidth / 2f + 2f
                            val arcSize = Size(size.width - inset * 2f, size.height - inset * 2f)
                            // A zero total is raised to 1 so the sweep division stays finite.
                            val total = stats.seriesStats.sumOf { it.count }.coerceAtLeast(1L)
                            // The first series in the list begins at the top of the ring.
                            var startAngle = -90f
                            stats.seriesStats.forEach { stat ->
                                val sweep = stat.count.toFloat() / total * 360f
                                val arcColor = if (stat.sampleArgb == -1) Color(0xFFD6CDC0) else Color(stat.sampleArgb)
                                // Each arc is drawn 2.2 degrees shorter than its share to leave a
                                // gap, but never shorter than 2 degrees, so tiny series stay
                                // visible.
                                drawArc(
                                    color = arcColor,
                                    startAngle = startAngle,
                                    sweepAngle = (sweep - 2.2f).coerceAtLeast(2f),
                                    useCenter = false,
                                    topLeft = Offset(inset, inset),
                                    size = arcSize,
                                    style = Stroke(width = strokeWidth, cap = StrokeCap.Butt)
                                )
                                // The start advances by the full sweep, not the drawn one.
                                startAngle += sweep
                            }
                        }
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // The ring centre shows the number of distinct colours used.
                            Text(
                                text = if (isEn) stats.uniqueColorsUsed.toString() else "${stats.uniqueColorsUsed}\u8272",
                                color = InkCharcoal,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = FontFamily.Monospace
                            )
                            Text(
                                text = if (isEn) "Shades" else "\u914d\u8272\u6307\u7eb9",
                                color = InkMuted,
                                fontSize = 9.5.sp
                            )
                        }
                    }
                    // A series total below 1 falls back to 1, so every share then comes out as 0.
                    val divisor = stats.seriesStats.sumOf { it.count }.coerceAtLeast(1L)
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        stats.seriesStats.forEach { stat ->
                            val percent = (stat.count * 100.0 / divisor).roundToInt()
                            val swatchColor = if (stat.sampleArgb == -1) Color(0xFFD6CDC0) else Color(stat.sampleArgb)
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Box(modifier = Modifier.size(9.dp).clip(CircleShape).background(swatchColor))
                                    Text(text = stat.label, color = InkCharcoal, fontSize = 11.5.sp)
                                }
                                // Example: a 30 percent share of 120 beads shows "30% (120)".
                                Text(
                                    text = "$percent% (${stat.count})",
                                    color = InkMuted,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    fontFamily = FontFamily.Monospace
                                )
                            }
                        }
                    }
                }
            }

            // Bead usage per work. The largest bead count sets the bar scale, raised to at least 1.
            if (stats.workBars.isNotEmpty()) {
                HorizontalDivider(color = HairlineBorder)
                Text(
                    text = if (isEn) "Bead Usage Ranking (Green=Done)"
                           else "\u4f5c\u54c1\u7528\u8c46\u91cf\u6392\u884c\u5bf9\u6bd4\uff08\u7eff=\u5df2\u5b8c\u5de5 \u00b7 \u6a59=\u5f85\u62fc\u8c46\uff09",
                    color = InkCharcoal,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.Bold
                )
                val barScale = maxOf(1, stats.workBars.maxOf { it.beads })
                Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                    stats.workBars.forEach { bar ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = bar.title,
                                modifier = Modifier.width(108.dp),
                                color = InkCharcoal,
                                fontSize = 11.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                            Box(
                                modifier = Modifier.weight(1f).height(10.dp).clip(RoundedCornerShape(99.dp)).background(ParchmentBg)
                            ) {
                                // Completed works fill in the completion colour, pending works in
                                // the accent colour. Example: 450 beads against 1800 gives 0.25.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth((bar.beads.toFloat() / barScale).coerceIn(0.08f, 1f))
                                        .height(10.dp)
                                        .clip(RoundedCornerShape(99.dp))
                                        .background(if (bar.completed) SageCompletion else TerracottaAccent)
                                )
                            }
                            // Only the non-English text appends a unit to the bead count.
                            Text(
                                text = if (isEn) bar.beads.toString() else "${bar.beads}\u9897",
                                color = if (bar.completed) SageCompletion else InkCharcoal,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = FontFamily.Monospace
                            )
                        }
                    }
                }
            }

            // Most used colors, with codes in the selected brand
            if (stats.topColors.isNotEmpty()) {
                HorizontalDivider(color = HairlineBorder)
                Text(
                    text = if (isEn) "Top Shades (" + brand.localizedLabel(true) + ")"
                           else "\u6700\u7231\u795e\u4ed9\u8272\u53f7\u6392\u884c\uff08" + brand.label + " \u5bf9\u7167\uff09",
                    color = InkCharcoal,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.Bold
                )
                // Colour bars are scaled against the first (largest) count, floored at 1.
                val colorScale = maxOf(1, stats.topColors.first().count)
                Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                    stats.topColors.take(6).forEach { colorCount ->
                        // The stored colour code is translated into the selected brand's code.
                        val code = viewModel.paletteRepo.translateCode(colorCount.mardCode, brand)
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Box(
                                modifier = Modifier
                                    .size(15.dp)
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(Color(colorCount.argb))
                                    .border(1.dp, HairlineBorder, RoundedCornerShape(4.dp))
                            )
                            Text(
                                text = code,
                                modifier = Modifier.width(46.dp),
                                fontSize = 11.5.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = FontFamily.Monospace,
                                maxLines = 1
                            )
                            Text(
                                text = colorCount.nameZh,
                                modifier = Modifier.width(54.dp),
                                color = InkMuted,
                                fontSize = 11.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                            Box(
                                modifier = Modifier.weight(1f).height(9.dp).clip(RoundedCornerShape(99.dp)).background(ParchmentBg)
                            ) {
                                // A colour of -1 swaps in a fallback fill, other than the ring's.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth((colorCount.count.toFloat() / colorScale).coerceIn(0.08f, 1f))
                                        .height(9.dp)
                                        .clip(RoundedCornerShape(99.dp))
                                        .background(if (colorCount.argb == -1) Color(0xFFD2C8BC) else Color(colorCount.argb))
                                )
                            }
                            // The raw count is shown with no unit in either language.
                            Text(
                                text = colorCount.count.toString(),
                                color = InkCharcoal,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.SemiBold,
                                fontFamily = FontFamily.Monospace
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * A small bordered box with a label above a value.
 */
@Composable
private fun StatKpiBox(label: String, value: String, modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(10.dp),
        color = ParchmentBg,
        border = BorderStroke(1.dp, HairlineBorder)
    ) {
        // The label on one line, then the value on one line in a monospaced face.
        Column(modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp)) {
            Text(text = label, color = InkMuted, fontSize = 10.5.sp, maxLines = 1)
            Text(
                text = value,
                color = InkCharcoal,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
                maxLines = 1
            )
        }
    }
}

/**
 * One achievement tile, with a different fill and border depending on whether it is unlocked.
 */
@Composable
private fun AchievementBadgeTile(achievement: CraftAchievement, isEn: Boolean = false, modifier: Modifier = Modifier) {
    val (title, desc) = localizedAchievement(achievement, isEn)
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(10.dp),
        color = if (achievement.unlocked) TerracottaSoft else ParchmentBg,
        border = BorderStroke(1.dp, if (achievement.unlocked) TerracottaAccent.copy(alpha = 0.65f) else HairlineBorder)
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 7.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Only unlocked titles carry the star prefix.
            Text(
                text = if (achievement.unlocked) "\u2605 $title" else title,
                color = if (achievement.unlocked) TerracottaAccent else InkMuted,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
            Text(text = desc, color = InkMuted, fontSize = 9.5.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
            // Unlocked tiles show a fixed "unlocked" word in the chosen language. Locked tiles show
            // the achievement's own progress text, which is not localized here.
            Text(
                text = if (achievement.unlocked) (if (isEn) "Unlocked" else "\u5df2\u89e3\u9501") else achievement.progressText,
                color = if (achievement.unlocked) SageCompletion else InkMuted,
                fontSize = 9.5.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace
            )
        }
    }
}

/**
 * Non-English returns the stored title and description unchanged. English maps the known ids to
 * fixed texts; unknown ids fall back to the stored texts.
 */
private fun localizedAchievement(achievement: CraftAchievement, isEn: Boolean): Pair<String, String> {
    if (!isEn) return achievement.title to achievement.desc
    return when (achievement.id) {
        "first_done" -> "First Finish" to "Finish 1st build"
        "first_work" -> "First Pattern" to "Archive 1st chart"
        "master_5k" -> "5K Master" to "Place 5,000 beads"
        "photo_album" -> "Archivist" to "Save \u22656 photos"
        "kilo_beads" -> "1K Beads" to "Place 1,000 beads"
        "color_hunter" -> "Colorist" to "Use \u226518 shades"
        else -> achievement.title to achievement.desc
    }
}

/**
 * Non-English returns the rank title unchanged. English matches the stored titles exactly; any
 * title not listed shows as "Bead Novice".
 */
private fun localizedRankTitle(rankTitle: String, isEn: Boolean): String {
    if (!isEn) return rankTitle
    return when (rankTitle) {
        "\u9ad8\u4ea7\u624b\u4f5c\u4eba" -> "Pro Builder"
        "\u5168\u80fd\u62fc\u8c46\u5e08" -> "Master Crafter"
        "\u6bbf\u5802\u7ea7\u62fc\u8c46\u5b97\u5e08" -> "Grandmaster"
        "\u5165\u5751\u8c46\u53cb" -> "Hobbyist"
        "\u719f\u7ec3\u8c46\u5320" -> "Skilled Crafter"
        else -> "Bead Novice"
    }
}
