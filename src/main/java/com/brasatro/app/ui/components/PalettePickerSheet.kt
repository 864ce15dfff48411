/*
 * Shows a modal sheet where the user narrows the bead palette by series and free text, then picks
 * one colour as the brush. The series and query are local remembered state, and each change to
 * either recomputes the result list through the view model. The grid marks the entry whose code
 * equals the brush code held in the UI state. A tap passes that code to the view model before the
 * dismiss callback runs.
 */
package com.brasatro.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brasatro.app.model.AppLanguage
import com.brasatro.app.ui.PindouUiState
import com.brasatro.app.ui.PindouViewModel
import com.brasatro.app.ui.theme.CraftSurface
import com.brasatro.app.ui.theme.HairlineBorder
import com.brasatro.app.ui.theme.InkCharcoal
import com.brasatro.app.ui.theme.InkMuted
import com.brasatro.app.ui.theme.TerracottaAccent
import com.brasatro.app.ui.theme.TerracottaSoft

/**
 * Bottom sheet for picking the brush colour. The series chips and the search text go through the
 * view model's searchPalette; tapping a swatch selects it as the brush and closes the sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PalettePickerSheet(state: PindouUiState, model: PindouViewModel, onDismiss: () -> Unit) {
  // Only the EN language gives English text; any other value shows the Chinese strings.
  val isEn = state.language == AppLanguage.EN
  // "ALL" is both the starting filter and the first chip. It is passed to searchPalette unchanged,
  // and only its chip label is localized.
  var series by remember { mutableStateOf("ALL") }
  var query by remember { mutableStateOf("") }
  // The list is built once per model instance. distinct keeps first-appearance order, so palette
  // series A, B, A give the chips ALL, A, B.
  val allSeries = remember(model) { listOf("ALL") + model.paletteRepo.palette.map { it.series }.distinct() }
  // The search reruns only when series or query changes. Other recompositions, such as a new brush
  // code, reuse the cached list.
  val colors = remember(series, query) { model.searchPalette(series, query) }
  ModalBottomSheet(onDismissRequest = onDismiss, containerColor = CraftSurface) {
    Column(
      modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
      verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
      Text(
        if (isEn) "Brush Color" else "选择画笔色号",
        color = InkCharcoal,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
      )
      // Each keystroke writes query, which changes the remember key above and triggers a fresh
      // search.
      OutlinedTextField(
        value = query,
        onValueChange = { query = it },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        placeholder = { Text(if (isEn) "Search code or name" else "搜索色号或名称") },
      )
      Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
      ) {
        // Exactly one chip is marked selected, the one equal to the current series. A click
        // replaces the filter and does not toggle it off.
        allSeries.forEach { s ->
          FilterChip(
            selected = series == s,
            onClick = { series = s },
            label = { Text(if (s == "ALL") (if (isEn) "All" else "全部") else s, fontSize = 12.sp) },
            colors = FilterChipDefaults.filterChipColors(
              selectedContainerColor = TerracottaSoft,
              selectedLabelColor = TerracottaAccent,
            ),
          )
        }
      }
      // The message sits above the grid, which is still composed with no items.
      if (colors.isEmpty()) {
        Text(if (isEn) "No matching colors" else "没有匹配的色号", color = InkMuted, fontSize = 12.sp)
      }
      // Columns are at least 56dp wide, and as many fit as the width allows. A 332dp row holds
      // five: five columns with four 6dp gaps take 304dp, and six would need 366dp. Height is
      // capped at 420dp, and the grid scrolls past that.
      LazyVerticalGrid(
        columns = GridCells.Adaptive(56.dp),
        modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
      ) {
        items(colors) { color ->
          val selected = color.code == state.brushCode
          Column(
            modifier = Modifier
              .clip(RoundedCornerShape(8.dp))
              .clickable {
                // The selection is handed over before onDismiss, so the brush changes before the
                // sheet closes.
                model.selectBrushCode(color.code)
                onDismiss()
              }
              .padding(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
          ) {
            // A selected swatch gets a 2dp accent border, and all others get a 1dp hairline
            // border.
            Box(
              Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(color.argb))
                .border(
                  if (selected) 2.dp else 1.dp,
                  if (selected) TerracottaAccent else HairlineBorder,
                  RoundedCornerShape(8.dp),
                ),
            )
            // The label shows the code in the current brand, on one line.
            Text(
              color.codeFor(state.brand),
              color = if (selected) TerracottaAccent else InkCharcoal,
              fontSize = 11.sp,
              fontWeight = FontWeight.SemiBold,
              fontFamily = FontFamily.Monospace,
              maxLines = 1,
            )
          }
        }
      }
    }
  }
}
