/*
 * Packs three untyped values and an integer tag into one no-argument function; invoke casts the
 * values to the types its tag selects and runs the matching branch. Tags 1 to 6 hand the three
 * values to app-level handlers, while the other branches do their work in place: a compare-and-set
 * loop on a counter, conditional calls on a scope, draining pending requests from a queue,
 * swapping a target's fields around a call, assembling an entry list and computing a rectangle.
 * Each slot must hold the type its tag expects, or the cast throws ClassCastException.
 */
package app.ui.convert

import android.graphics.Bitmap
import com.brasatro.app.model.ConvertMode
import com.brasatro.app.model.ConvertStyle
import com.brasatro.app.model.PaletteColor
import com.brasatro.app.model.PaperFormat
import com.brasatro.app.model.SampleEntry
import com.brasatro.app.ui.PindouUiState
import com.brasatro.app.ui.PindouViewModel
import com.brasatro.app.ui.components.loadSampleAction
import com.brasatro.app.ui.components.renameConfirmAction
import com.brasatro.app.ui.components.replaceColorGlobally
import com.brasatro.app.ui.components.selectPaperFormat
import com.brasatro.app.ui.onCellWidthSelected
import com.brasatro.app.ui.tabs.updateConvertModeAndStyle
import f2.e1_2
import n0.g0_2
import p0.e8
import p0.f5_2
import p0.g5_2
import p0.w2_2
import q.u2_2
import q5.w_2
import s0.e0_2
import s0.f2_2
import s0.j2_2
import s0.v0_2
import s0.y0_2
import t0.k0_2

class DispatchingLambda(val first: Any?, val second: Any?, val third: Any?, val tag: Int) : () -> Any? {

    /**
     * Fixes the tag at 10 and stores target, changes and slots in the three slots; state is
     * accepted but not kept.
     */
    constructor(
        target: s0.r,
        changes: t0.a_2,
        slots: f2_2,
        @Suppress("UNUSED_PARAMETER") state: v0_2,
    ) : this(target, changes, slots, 10)

    /**
     * Each branch returns its own value: Unit for tags 0, 8 and 9, true for tag 7, the handler's
     * result for tags 1 to 6, and a nullable rectangle for any tag above 12 or below 0.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (tag) {
        0 -> {
            val releasable = first as Releasable
            val holder = second as CounterHolder
            val ref = third as kotlin.jvm.internal.v_2
            releasable.release()
            val counter = holder.counter as AtomicCounter
            val expected = ref.d
            // If another thread changes the counter between get and compareAndSet, the set fails
            // and the loop rereads; when the owner field differs, the same value is written back,
            // so the loop still ends. Example: current 402653189 (3 shl 27 plus 5) with expected 3
            // becomes 402653188.
            do {
                val current = counter.get()
                // bits 27..30 hold the owner; only that owner decrements
            } while (!counter.compareAndSet(current, if (((current ushr 27) and 0xf) == expected) current - 1 else current))
            Unit
        }
        1 -> onCellWidthSelected(first as Int?, second as PindouViewModel, third as Bitmap)
        2 -> loadSampleAction(first as () -> Unit, second as PindouViewModel, third as SampleEntry)
        3 -> renameConfirmAction(first as (String) -> Unit, second as () -> Unit, third as y0_2)
        4 -> replaceColorGlobally(first as PindouViewModel, second as String, third as PaletteColor)
        5 -> selectPaperFormat(first as PindouUiState, second as PaperFormat, third as PindouViewModel)
        6 -> updateConvertModeAndStyle(first as PindouViewModel, second as ConvertMode, third as ConvertStyle)
        7 -> {
            val state = first as f5_2
            val scope = second as q5.u_2
            val target = third as f5_2
            // w_2.p is called only when the state's check against g5_2.Expanded returns true; the
            // branch yields true either way.
            if (state.c.d.invoke(g5_2.Expanded) as Boolean) {
                w_2.p(scope, null, w2_2(target, null, 6), 3)
            }
            true
        }
        8 -> {
            val node = first as q.i_2
            val holder = second as u2_2
            val request = third as q.d_2
            val queue = node.v
            // Works from the end of the queue: each request whose rectangle is null, or passes M0,
            // is removed and resumed with success, and the loop stops at the first one M0 rejects
            // or when the queue is empty.
            while (true) {
                val requests = queue.a
                var size = requests.f
                if (size == 0) {
                    break
                }
                if (size == 0) {
                    throw NoSuchElementException("MutableVector is empty.")
                }
                size--
                val rect = (requests.d[size] as q.g_2).a.invoke() as m1.c_2?
                if (rect != null && !q.i_2.M0(node, rect, 0L, 0L, 3)) {
                    break
                }
                val pending = queue.a
                (pending.k(pending.f - 1) as q.g_2).b.resumeWith(Result.success(Unit))
            }
            // The node's flag is cleared only once its own rectangle is non-null and passes the
            // same M0 check.
            if (node.w) {
                val rect = node.u.invoke() as m1.c_2?
                if (rect != null && q.i_2.M0(node, rect, 0L, 0L, 3)) {
                    node.w = false
                }
            }
            holder.e = q.i_2.L0(node, request, 0L)
            Unit
        }
        9 -> {
            val state = first as e8
            val scope = second as q5.u_2
            val visible = third as y0_2
            // Only when state.b() is true are w_2.p called and the visible flag cleared; otherwise
            // nothing changes.
            if (state.b()) {
                w_2.p(scope, null, n0.m_2(state, null, 1), 3)
                visible.value = false
            }
            Unit
        }
        10 -> {
            val target = first as s0.r
            val changes = second as t0.a_2
            val slots = third as f2_2
            val writer = target.M
            val previousChanges = writer.b
            // Each field is saved before being replaced and restored in a finally block, innermost
            // first, so the target and writer get their earlier values back even when the body
            // throws.
            try {
                writer.b = changes
                val previousSlots = target.G
                val previousInts = target.o
                val previousMap = target.v
                target.o = null
                target.v = null
                try {
                    target.G = slots
                    val previousFlag = writer.e
                    try {
                        writer.e = false
                        throw NullPointerException()
                    } finally {
                        writer.e = previousFlag
                    }
                } finally {
                    target.G = previousSlots
                    target.o = previousInts
                    target.v = previousMap
                }
            } finally {
                writer.b = previousChanges
            }
        }
        11 -> {
            val anchor = first as s0.a_2?
            val slots = second as j2_2
            val keys = third as k0_2
            // With an anchor, slots.a receives the anchor's position from c minus the current t.
            if (anchor != null) {
                slots.a(slots.c(anchor) - slots.t)
            }
            val current = slots.t
            val entries = i5.b_2.k(slots, null, current, null)
            val last = u4.m_2.g0(entries) as f1.c_2?
            val index: Int? = last?.b
            var extra = keys.f(index)
            // When the last entry has an index and keys.f returns items, the first item is rebuilt
            // with its own key and that index, and the rest follow unchanged; the result joins
            // entries and these items.
            if (index != null && !extra.isEmpty()) {
                val head = u4.m_2.Z(extra) as f1.c_2
                val rest = u4.m_2.W(extra, 1)
                val headKey = head.a
                extra = u4.m_2.i0(g0_2.C(f1.c_2(headKey, null, index)), rest)
            }
            f1.a_2(u4.m_2.i0(entries, extra))
        }
        12 -> {
            val state = first as e0_2
            val owner = second as w.u_2
            val scope = third as w.d_2
            val value = state.value as w.i_2
            val pair = e1.y_2(owner.e.f.value as l5.d_2, value)
            w.j_2(owner, value, scope, pair)
        }
        else -> {
            val node = first as z.h_2
            val rect = z.h_2.L0(node, second as e1_2, third as a2.e_2)
            val result: m1.c_2?
            if (rect != null) {
                val scroller = node.r
                // c3.l_2.a compares the scroller's x with 0L; on a match t.b_2.c is called with
                // the message before the offset is computed.
                if (c3.l_2.a(scroller.x, 0L)) {
                    t.b_2.c("Expected BringIntoViewRequester to not be used before parents are placed.")
                }
                // flips the sign bit of both packed 32-bit halves
                result = rect.i(scroller.O0(rect, scroller.x, 0L) xor (Long.MIN_VALUE or 0x80000000L))
            } else {
                result = null
            }
            result
        }
    }
}
