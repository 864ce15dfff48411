/*
 * Draws the portfolio screen's pieces: a card for each saved work, a row of square photo-slot
 * thumbnails inside it, a full-size photo viewer dialog and a rename dialog. The thumbnails and
 * the viewer read image files from disk with BitmapFactory on Dispatchers.IO inside produceState,
 * so decoding stays off the main thread and restarts only when the path changes. None of these
 * components changes a work itself. Every action (rename, toggle, load, delete, replace, remove,
 * close) goes out through a callback. The caller decides which dialog to show and when to hide it.
 */
package com.brasatro.app.ui.portfolio

import android.graphics.BitmapFactory
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.brasatro.app.data.PortfolioWork
import com.brasatro.app.model.PhotoSlot
import com.brasatro.app.ui.theme.CraftSurface as craftSurface
import com.brasatro.app.ui.theme.HairlineBorder as hairlineBorder
import com.brasatro.app.ui.theme.InkCharcoal as inkCharcoal
import com.brasatro.app.ui.theme.InkMuted as inkMuted
import com.brasatro.app.ui.theme.ParchmentBg as parchmentBg
import com.brasatro.app.ui.theme.SageCompletion as sageCompletion
import com.brasatro.app.ui.theme.SageSoft as sageSoft
import com.brasatro.app.ui.theme.TerracottaAccent as terracottaAccent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shows one slot's photo at large size with buttons to clear it or upload a new one. The caller
 * supplies the path and must dismiss the dialog itself from onClose, onRemove or onReplace, since
 * none of them hides it here.
 */
@Composable
fun PhotoSlotLightboxDialog(
    title: String,
    slot: PhotoSlot,
    photoPath: String,
    onReplace: () -> Unit,
    onRemove: () -> Unit,
    onClose: () -> Unit
) {
    // Keyed on photoPath, so a new path cancels the running decode and starts another. The value
    // starts as null, so the first frames show the dialog without a picture.
    val bmp by produceState<androidx.compose.ui.graphics.ImageBitmap?>(initialValue = null, photoPath) {
        value = withContext(Dispatchers.IO) {
            // decodeFile yields null for unreadable files, and runCatching turns thrown errors
            // into null as well. Either way the dialog still opens with no image.
            runCatching { BitmapFactory.decodeFile(photoPath)?.asImageBitmap() }.getOrNull()
        }
    }
    // usePlatformDefaultWidth = false lifts the platform's dialog width cap, so the card's
    // fillMaxWidth(0.92f) is measured against the full window width.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Card(
            modifier = Modifier.fillMaxWidth(0.92f).padding(8.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = craftSurface)
        ) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weighted column takes the space left after the close button, so a long
                    // label or title is cut with an ellipsis instead of pushing the button off the
                    // card.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            "${slot.label} · $title",
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    TextButton(onClick = onClose) { Text("×") }
                }
                // While decoding is still running, or after it fails, no image is drawn. The remove
                // and replace buttons stay available anyway.
                bmp?.let {
                    // The fixed 340dp height with ContentScale.Fit shows the whole photo without
                    // cropping. Any space left over shows the parchment background.
                    Image(
                        it,
                        slot.label,
                        modifier = Modifier.fillMaxWidth().height(340.dp).clip(RoundedCornerShape(10.dp)).background(parchmentBg),
                        contentScale = ContentScale.Fit
                    )
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = onRemove, modifier = Modifier.weight(1f)) { Text("清除此图") }
                    Button(
                        onClick = onReplace,
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = terracottaAccent)
                    ) { Text("补传") }
                }
            }
        }
    }
}

/**
 * One square tile for a slot. It shows the decoded photo with a caption strip, or a "+"
 * placeholder with the slot label and hint when there is no usable photo.
 */
@Composable
private fun PhotoSlotThumbnail(slot: PhotoSlot, path: String?, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val bmp by produceState<androidx.compose.ui.graphics.ImageBitmap?>(initialValue = null, path) {
        // A null or blank path skips decoding entirely, so bmp stays null and the placeholder is
        // drawn. A path whose file fails to decode ends the same way.
        value = path?.takeIf { it.isNotBlank() }?.let { p ->
            withContext(Dispatchers.IO) { runCatching { BitmapFactory.decodeFile(p)?.asImageBitmap() }.getOrNull() }
        }
    }
    // aspectRatio(1f) makes the tile square from whatever width the parent gives it. The border
    // turns accent-coloured only once a bitmap is present.
    Surface(
        onClick = onClick,
        modifier = modifier.aspectRatio(1f),
        shape = RoundedCornerShape(8.dp),
        color = parchmentBg,
        border = BorderStroke(1.dp, if (bmp != null) terracottaAccent.copy(alpha = 0.35f) else hairlineBorder)
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            if (bmp != null) {
                // bmp is a delegated property, so Kotlin cannot smart-cast it after the null
                // check, and the value is read again with !!.
                Image(bmp!!, slot.label, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
                // Caption strip over the bottom of the photo
                Box(
                    modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color(0x99231F1D)).padding(vertical = 2.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(slot.label, fontSize = 9.5.sp, color = Color.White, fontWeight = FontWeight.Bold)
                }
            } else {
                Column(modifier = Modifier.fillMaxSize().padding(4.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                    Box(modifier = Modifier.size(18.dp).clip(CircleShape).background(craftSurface).border(1.dp, hairlineBorder, CircleShape), contentAlignment = Alignment.Center) {
                        Text("+", fontSize = 12.sp, color = terracottaAccent, fontWeight = FontWeight.SemiBold)
                    }
                    Spacer(modifier = Modifier.height(3.dp))
                    Text(slot.label, fontSize = 10.sp, color = inkCharcoal, fontWeight = FontWeight.Bold, maxLines = 1)
                    // optionalHint is always drawn below the label, with no line limit, so on a
                    // narrow tile it may wrap.
                    Text(slot.optionalHint, fontSize = 9.sp, color = inkMuted)
                }
            }
        }
    }
}

/**
 * Summary card for one work. It shows the title and stats, a completion chip, one thumbnail per
 * PhotoSlot entry and text buttons for rename, load into canvas and delete.
 */
@Composable
fun PortfolioWorkCard(
    work: PortfolioWork,
    onPhotoSlotClick: (PhotoSlot) -> Unit,
    onToggleCompleted: () -> Unit,
    onRenameClick: () -> Unit,
    onLoadCanvasClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    // createdAt is read as epoch milliseconds through Date(long) and formatted without a year. For
    // example, a time of 7 March at 14:05 becomes "03-07 14:05". remember keeps the formatter from
    // running again unless createdAt changes.
    val createdLabel = remember(work.createdAt) { SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(work.createdAt)) }
    Card(colors = CardDefaults.cardColors(containerColor = craftSurface), border = BorderStroke(1.dp, hairlineBorder)) {
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Tapping the title area fires the same rename callback as the rename text button.
                Column(modifier = Modifier.weight(1f).clickable { onRenameClick() }) {
                    Text(
                        "${work.title} ✎",
                        fontSize = 14.sp,
                        color = inkCharcoal,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // For example, a 29 by 29 grid with 512 beads in 12 colours reads "03-07 14:05
                    // · 29×29格 · 512颗 (12色)".
                    Text(
                        text = "${createdLabel} · ${work.width}×${work.height}格 · ${work.totalBeads}颗 (${work.colorCount}色)",
                        fontSize = 11.sp,
                        color = inkMuted,
                        fontFamily = FontFamily.Monospace
                    )
                }
                // The chip only reports the tap through onToggleCompleted. Its colours and label
                // follow work.isCompleted, so it changes only after the caller passes in an
                // updated work.
                Surface(
                    onClick = onToggleCompleted,
                    shape = RoundedCornerShape(99.dp),
                    color = if (work.isCompleted) sageSoft else parchmentBg,
                    border = BorderStroke(1.dp, if (work.isCompleted) sageCompletion else hairlineBorder)
                ) {
                    Text(
                        text = if (work.isCompleted) "✓ 已完工" else "待拼豆",
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                        fontSize = 11.sp,
                        color = if (work.isCompleted) sageCompletion else inkMuted,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each slot gets an equal share of the row through weight(1f), and its square
                // aspect ratio sets the tile height from that width. Tapping a tile passes that
                // slot back through onPhotoSlotClick whether or not it has a photo.
                PhotoSlot.entries.forEach { slot ->
                    PhotoSlotThumbnail(slot = slot, path = work.photoPathFor(slot), onClick = { onPhotoSlotClick(slot) }, modifier = Modifier.weight(1f))
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("点击槽位看图 / 补传", fontSize = 10.5.sp, color = inkMuted)
                Row(horizontalArrangement = Arrangement.spacedBy(0.dp)) {
                    TextButton(onClick = onRenameClick, contentPadding = PaddingValues(horizontal = 6.dp, vertical = 2.dp)) { Text("重命名") }
                    TextButton(onClick = onLoadCanvasClick, contentPadding = PaddingValues(horizontal = 6.dp, vertical = 2.dp)) { Text("载入画布") }
                    TextButton(onClick = onDeleteClick, contentPadding = PaddingValues(horizontal = 6.dp, vertical = 2.dp)) { Text("删除") }
                }
            }
        }
    }
}

/**
 * Asks for a new title, starting from the current one. The typed text is handed to onConfirm, and
 * closing the dialog is left to the caller.
 */
@Composable
fun RenameWorkDialog(title: String, onConfirm: (String) -> Unit, onDismiss: () -> Unit) {
    // Keyed on title, so the draft resets to a new title if one is passed in while the dialog is
    // composed. Edits otherwise persist across recompositions.
    var text by remember(title) { mutableStateOf(title) }
    // The confirm button is enabled only when the text is non-blank after trimming, yet onConfirm
    // gets the text exactly as typed, spaces included. For example, "  Koi " is sent unchanged.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = { onConfirm(text) },
                enabled = text.trim().isNotEmpty(),
                colors = ButtonDefaults.buttonColors(containerColor = terracottaAccent)
            ) { Text("确定") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text("重命名") },
        text = {
            TextField(
                value = text,
                onValueChange = { text = it },
                label = { Text("作品名称") },
                placeholder = { Text("输入新名称") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
        },
        containerColor = craftSurface
    )
}
