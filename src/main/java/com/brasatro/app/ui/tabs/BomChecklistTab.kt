/*
 * Renders the bill-of-materials tab as one scrolling list: a header item summarizing the physical
 * spec, bead totals and list actions, then one card per color entry from state.bom.items. Every
 * value shown is read from PindouUiState, and nothing is computed or stored here beyond labels.
 * The only outputs are the callbacks; the color and swap callbacks receive an entry's mardCode,
 * and the others take no arguments. Any language other than AppLanguage.EN gets the Chinese
 * labels.
 */
package com.brasatro.app.ui.tabs

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brasatro.app.model.AppLanguage
import com.brasatro.app.model.BeadBrand
import com.brasatro.app.ui.PindouUiState
import com.brasatro.app.ui.i18n.AppStrings
import com.brasatro.app.ui.theme.CraftSurface
import com.brasatro.app.ui.theme.HairlineBorder
import com.brasatro.app.ui.theme.InkCharcoal
import com.brasatro.app.ui.theme.InkMuted
import com.brasatro.app.ui.theme.ParchmentBg
import com.brasatro.app.ui.theme.TerracottaAccent
import com.brasatro.app.ui.theme.TerracottaSoft

/**
 * Stateless composable: the caller owns the state and must handle each callback, for example by
 * updating highlightCode so the list recomposes with the new highlight.
 */
@Composable
fun BomChecklistTab(
    state: PindouUiState,
    onChangeSpecClick: () -> Unit,
    onColorClick: (String) -> Unit,
    onClearClick: () -> Unit,
    onCopyClick: () -> Unit,
    onPaletteClick: () -> Unit,
    onSubstituteClick: (String) -> Unit,
) {
    // Only EN counts as English, so any other AppLanguage value falls through to the Chinese
    // strings in every label below.
    val isEn = state.language == AppLanguage.EN
    // Read once so the header's text expressions share the same physical summary object.
    val physical = state.bom.physical

    // Spacing of 8.dp applies between lazy items only, so the header card and action row below,
    // which share one item, need their own top padding.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Header: physical spec summary followed by the list actions
        item {
            // The spec card and the action row live in a single item, so they scroll together as
            // one unit above the color list.
            Card(
                colors = CardDefaults.cardColors(containerColor = CraftSurface),
                border = BorderStroke(1.dp, HairlineBorder),
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) lets the label column take the leftover width, so the Change
                        // Spec button keeps its natural size.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = "${state.brand.localizedLabel(isEn)} · ${state.diameter.shortLabel}",
                                color = InkCharcoal,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                            // Both branches show width×height first; the Chinese one adds the
                            // grid-unit word, and the headline text is delegated to AppStrings
                            // with the matching English flag.
                            Text(
                                text = if (isEn) {
                                    "${physical.width}×${physical.height} · ${AppStrings.formatPhysicalHeadline(physical, true)}"
                                } else {
                                    "${physical.width}×${physical.height} 格 · ${AppStrings.formatPhysicalHeadline(physical, false)}"
                                },
                                color = InkMuted,
                                fontSize = 11.5.sp,
                            )
                        }
                        // Surface with onClick makes the whole rounded chip clickable; softWrap =
                        // false and maxLines = 1 keep its label on one line.
                        Surface(
                            onClick = onChangeSpecClick,
                            shape = RoundedCornerShape(7.dp),
                            color = TerracottaSoft,
                        ) {
                            Text(
                                text = if (isEn) "Change Spec" else "切换规格",
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
                                color = TerracottaAccent,
                                fontSize = 11.5.sp,
                                fontWeight = FontWeight.SemiBold,
                                softWrap = false,
                                maxLines = 1,
                            )
                        }
                    }
                    // The +10% in the English label is fixed text, while the spare figure itself
                    // comes from state.bom.totalSpareBeads, so the two stay consistent only if the
                    // BOM computes spares that way.
                    val summary = if (isEn) {
                        "${state.bom.totalBeads} beads (+10%: ${state.bom.totalSpareBeads}) · ${physical.totalBoards}× ${physical.boardSize}p board"
                    } else {
                        "共 ${state.bom.totalBeads} 颗（含备豆 ${state.bom.totalSpareBeads} 颗）· ${physical.totalBoards} 块 ${physical.boardSize} 拼板"
                    }
                    Text(
                        text = summary,
                        color = TerracottaAccent,
                        fontSize = 11.5.sp,
                        fontFamily = FontFamily.Monospace,
                    )
                }
            }

            // Top padding stands in for the list spacing that does not apply inside this shared
            // header item.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) with ellipsis lets the color-count text shrink and truncate first, so
                // the action buttons on the right are never squeezed.
                Text(
                    text = if (isEn) {
                        "${state.bom.colorCount} Colors · Tap to highlight"
                    } else {
                        "共 ${state.bom.colorCount} 色 · 点击定位"
                    },
                    modifier = Modifier.weight(1f),
                    color = InkMuted,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The Clear button exists only while some code is highlighted, so the action
                    // row is one button shorter when nothing is highlighted.
                    if (state.highlightCode != null) {
                        Surface(
                            onClick = onClearClick,
                            shape = RoundedCornerShape(6.dp),
                            color = Color.White,
                        ) {
                            Text(
                                text = if (isEn) "Clear" else "取消高亮",
                                modifier = Modifier.padding(horizontal = 5.dp, vertical = 4.dp),
                                color = InkCharcoal,
                                fontSize = 12.sp,
                                softWrap = false,
                                maxLines = 1,
                            )
                        }
                    }
                    Surface(
                        onClick = onCopyClick,
                        shape = RoundedCornerShape(6.dp),
                        color = TerracottaSoft,
                    ) {
                        Text(
                            text = if (isEn) "Copy BOM" else "复制清单",
                            modifier = Modifier.padding(horizontal = 7.dp, vertical = 4.dp),
                            color = TerracottaAccent,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                            softWrap = false,
                            maxLines = 1,
                        )
                    }
                    Surface(
                        onClick = onPaletteClick,
                        shape = RoundedCornerShape(6.dp),
                        color = Color.White,
                    ) {
                        Text(
                            text = if (isEn) "Palette" else "全色卡",
                            modifier = Modifier.padding(horizontal = 5.dp, vertical = 4.dp),
                            color = InkCharcoal,
                            fontSize = 12.sp,
                            softWrap = false,
                            maxLines = 1,
                        )
                    }
                }
            }
        }

        // Items are keyed by mardCode, and Compose requires lazy keys to be unique, so the BOM
        // must not hold two entries with the same mardCode; stable keys also keep each card's
        // identity when the list reorders.
        items(
            state.bom.items,
            key = { item -> item.mardCode },
        ) { item ->
            val isHighlighted = state.highlightCode != null &&
                (state.highlightCode == item.mardCode || item.mergedMardCodes.contains(state.highlightCode))

            // A card is highlighted when highlightCode equals its own mardCode or appears in its
            // mergedMardCodes; for example, highlightCode "A1" marks an entry with mardCode "A2"
            // and merged codes ["A1", "A2"]. The null check comes first, so no card is highlighted
            // when nothing is selected. Tapping the card reports the entry's mardCode, not its
            // displayCode.
            Card(
                onClick = { onColorClick(item.mardCode) },
                colors = CardDefaults.cardColors(
                    containerColor = if (isHighlighted) TerracottaSoft else CraftSurface,
                ),
                border = BorderStroke(1.dp, if (isHighlighted) TerracottaAccent else HairlineBorder),
            ) {
                // The swatch is clipped before its background is drawn so the fill takes the
                // rounded shape, and the border reuses the same 7.dp shape to trace that outline.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Color swatch
                    Box(
                        modifier = Modifier
                            .size(28.dp)
                            .clip(RoundedCornerShape(7.dp))
                            .background(Color(item.color.argb))
                            .border(1.dp, HairlineBorder, RoundedCornerShape(7.dp)),
                    )

                    // weight(1f) gives this text column the width left after the swatch, the
                    // counts and the Swap button.
                    Column(modifier = Modifier.weight(1f)) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = item.displayCode,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold,
                                fontFamily = FontFamily.Monospace,
                            )

                            // The MARD reference line is shown only when the selected brand is not
                            // MARD, since for MARD the display code already is that code.
                            if (state.brand != BeadBrand.MARD) {
                                // Two or more merged codes are joined with "+", for example ["A1",
                                // "A3"] becomes "MARD A1+A3"; with one code or none, the entry's
                                // own mardCode is shown instead.
                                val merged = if (item.mergedMardCodes.size > 1) {
                                    item.mergedMardCodes.joinToString("+")
                                } else item.mardCode
                                Text(
                                    text = "MARD $merged",
                                    color = InkMuted,
                                    fontSize = 11.sp,
                                    fontFamily = FontFamily.Monospace,
                                )
                            }
                        }

                        // Chinese text with a non-overseas brand lists COCO, 漫漫 and Perler codes;
                        // every other case, including English with any brand, lists Perler, Hama
                        // and ARTKAL_C. Each value is a map lookup, so a brand key absent from
                        // item.color.brands is rendered by the string template as the text null.
                        val brandsText = if (!isEn && !state.brand.isOverseas) {
                            "COCO:${item.color.brands["COCO"]} · 漫漫:${item.color.brands["漫漫"]} · Perler:${item.color.brands["PERLER"]}"
                        } else {
                            "Perler:${item.color.brands["PERLER"]} · Hama:${item.color.brands["HAMA"]} · C:${item.color.brands["ARTKAL_C"]}"
                        }
                        // maxLines = 1 with ellipsis keeps this name-and-brands line from growing
                        // the card when many codes are present.
                        Text(
                            text = "${item.color.localizedName(isEn)} · $brandsText",
                            color = InkMuted,
                            fontSize = 11.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }

                    // The count and spare values are right-aligned; English shows the bare count
                    // and "+spare", and Chinese adds its unit and spare labels.
                    Column(horizontalAlignment = Alignment.End) {
                        Text(
                            text = if (isEn) "${item.count}" else "${item.count} 颗",
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = FontFamily.Monospace,
                        )
                        Text(
                            text = if (isEn) "+${item.spareCount}" else "备 ${item.spareCount}",
                            color = InkMuted,
                            fontSize = 11.sp,
                            fontFamily = FontFamily.Monospace,
                        )
                    }

                    // Swap is a separate clickable Surface inside the clickable card and passes
                    // the same mardCode as the card does.
                    Surface(
                        onClick = { onSubstituteClick(item.mardCode) },
                        shape = RoundedCornerShape(7.dp),
                        color = ParchmentBg,
                        border = BorderStroke(1.dp, HairlineBorder),
                    ) {
                        Text(
                            text = if (isEn) "Swap" else "平替",
                            modifier = Modifier.padding(horizontal = 7.dp, vertical = 4.dp),
                            color = TerracottaAccent,
                            fontSize = 11.5.sp,
                            fontWeight = FontWeight.Medium,
                            softWrap = false,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}
