/*
 * Packs eighteen numbered two-argument callbacks and a fallback behind one invoke method. The
 * constructor fixes mode and two captured values. Each invoke call casts those captures and its
 * two arguments to the types the chosen branch expects, then forwards them. Modes 0 to 4 return
 * whatever their delegate returns. Mode 15 returns a computed a2.k_2, mode 17 returns what
 * handler2.a returns, and every other branch returns t4.l_2.a. If the stored or passed values do
 * not match the types the mode expects, the cast throws ClassCastException.
 */
package com.brasatro.app.ui.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.view.textclassifier.TextClassification

import com.brasatro.app.model.PhotoSlot
import com.brasatro.app.ui.PindouViewModel
import com.brasatro.app.ui.portfolio.CraftStatsDashboardCardKt
import com.brasatro.app.ui.portfolio.PortfolioWorkComponentsKt
import com.brasatro.app.update.MergedUpdateSummary
import com.brasatro.app.update.UpdateManifest

import java.util.ArrayList

import n0.g0_2
import n0.n0_2

import p0.g1_2
import p0.h1_2
import p0.h5_2
import p0.m1_2
import p0.r3_2

import q2.d0_2
import q2.l0_2

import s0.b2_2
import s0.e2_2
import s0.j2_2
import s0.m_2
import s0.r1_2
import s0.t2_2
import s0.y0_2

import y.b0_2
import y.s0_2

/**
 * Implements several two-argument lambdas in one class; [mode] selects which one runs.
 */
class DispatchingLambda(@JvmField val mode: Int, @JvmField val f1: Any?, @JvmField val f2: Any?) :
        g5.p_2 {

    /**
     * Stores manifest as f1 and summary as f2 with mode 1, which is the order mode 1 casts them
     * back in; passing them the other way round would fail those casts.
     */
    constructor(summary: MergedUpdateSummary, manifest: UpdateManifest) : this(1, manifest, summary)

    /**
     * Any mode outside 0 to 17, negative values included, reaches the else branch.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (mode) {
            0 -> StudioDialogsKt.h(f1 as UpdateManifest, f2 as PindouViewModel, p1 as s0.n_2, p2 as Int)
            1 -> StudioDialogsKt.L(f2 as MergedUpdateSummary, f1 as UpdateManifest, p1 as s0.n_2, p2 as Int)
            2 -> CraftStatsDashboardCardKt.c(f1 as String, f2 as String, p1 as s0.n_2, p2 as Int)
            3 -> PortfolioWorkComponentsKt.b(f1 as g5.l_2, f2 as y0_2, p1 as s0.n_2, p2 as Int)
            4 -> PortfolioWorkComponentsKt.f(f1 as PhotoSlot, f2 as t2_2, p1 as s0.n_2, p2 as Int)
            5 -> {
                val data = f1 as j0.d_2
                val channel = f2 as f0.g_2
                val composer = p1 as s0.n_2
                val changed = p2 as Int
                val composerImpl = composer as s0.r
                // The second argument depends on the low bits of changed: it is false when changed
                // is 2 and true when changed is 3. When S returns false, only V runs and data and
                // channel go unused.
                if (composerImpl.S(changed and 1, (changed and 3) != 2)) {
                    val dataChanged = composerImpl.f(data)
                    var state = composerImpl.P()
                    // The value read from P() is rebuilt only when f(data) reports true or P()
                    // returned the m_2.a object itself; otherwise the state from an earlier call
                    // is reused.
                    if (dataChanged || state === m_2.a) {
                        state = s0.s_2.n(
                                g2.o_2(
                                        0,
                                        data,
                                        j0.d_2::class.java,
                                        "data",
                                        "data()Landroidx/compose/foundation/text/contextmenu/data/TextContextMenuData;",
                                        0,
                                        1
                                )
                        )
                        // Handing the new state to k0 lets the next call take the reuse path.
                        composerImpl.k0(state)
                    }
                    // The state is cast to t2_2 and its value to f0.c_2 on every pass, whether it
                    // was reused or rebuilt.
                    h0.m_2.a(channel, (state as t2_2).value as f0.c_2, composerImpl, 0)
                } else {
                    composerImpl.V()
                }
                t4.l_2.a
            }
            // Modes 6, 10, 11, 12 and 13 pass s0.s_2.F(1) in place of p2, and modes 7 and 8 pass
            // F(49), so p2 is ignored in those modes.
            6 -> {
                h0.m_2.a(
                        f1 as f0.g_2,
                        f2 as f0.c_2,
                        p1 as s0.n_2,
                        s0.s_2.F(1)
                )
                t4.l_2.a
            }
            7 -> {
                val menu = f1 as h0.q_2
                menu.a(f2 as Drawable, p1 as s0.n_2, s0.s_2.F(49))
                t4.l_2.a
            }
            8 -> {
                g0_2.a(f1 as g1.r, f2 as a1.k_2, p1 as s0.n_2, s0.s_2.F(49))
                t4.l_2.a
            }
            9 -> {
                val selectionManager = f1 as n0.y0_2
                val state = f2 as q5.u_2
                val callback = p1 as e0.a_2
                val context = p2 as Context
                val input = selectionManager.j()
                val selection = selectionManager.m()
                // text stays null when m() returns null, which later rules out both d0.b_2.a
                // calls.
                var text = selection?.e
                val offset = selectionManager.w
                // A range is built only when w is set. The upper and lower 32 bits of the packed
                // Long are each mapped through b.k and joined by d0_2.b; for example, packed
                // 0x0000000500000009 gives raw offsets 5 and 9.
                val translator = if (offset != null) {
                    val packed = offset.a
                    val mapping = selectionManager.b
                    l0_2(
                            d0_2.b(
                                    mapping.k((packed shr 32).toInt()),
                                    mapping.k((packed and 4294967295L).toInt())
                            )
                    )
                } else {
                    null
                }
                val classifier = selectionManager.j
                val addTranslator = c0.l_2(selectionManager, state, context, 8)
                // The classification path needs API level 28 or higher, non-null text and range,
                // and a classifier that is an n0.o_2. Otherwise only the addTranslator items are
                // added, followed by d0.b_2.a when text and range exist.
                if (Build.VERSION.SDK_INT >= 28 && text != null && translator != null && classifier != null && classifier is n0.o_2) {
                    val translatorImpl = translator
                    val translation = translatorImpl.a
                    val wrapper = classifier
                    val channel2 = wrapper.h
                    val handler = wrapper.e
                    var result: TextClassification? = null
                    // The cached n0_2 supplies a result only when handler.e() is true and both its
                    // range (compared with l0_2.b) and its text equal the current ones.
                    // handler.f(null) runs whether or not the cache matched.
                    if (handler.e()) {
                        val state3 = wrapper.g.value as n0_2?
                        result = if (state3 != null && l0_2.b(translation, state3.b) && text == state3.a) state3.c else null
                        handler.f(null)
                    }
                    // Without a usable cached result, no classification entries are added.
                    if (result == null) {
                        addTranslator.invoke(callback)
                    } else {
                        // Primary classification action first, then the default items, then the remaining actions
                        if (result.actions.isNotEmpty()) {
                            callback.a.a(f0.h_2(channel2, result, 0))
                        } else if ((result.icon != null || !TextUtils.isEmpty(result.label)) && (result.intent != null || result.onClickListener != null)) {
                            callback.a.a(f0.h_2(channel2, result, (-1)))
                        }
                        addTranslator.invoke(callback)
                        val actions = result.actions
                        for (index in 0 until actions.size) {
                            val action = actions[index]
                            // Index 0 was already added ahead of the addTranslator items, so this
                            // loop adds only indices 1 and up.
                            if (index > 0) {
                                callback.a.a(f0.h_2(channel2, result, index))
                            }
                        }
                    }
                    // Runs after all classification entries, with the same text and the same range
                    // value.
                    d0.b_2.a(callback, context, input, text, translatorImpl.a)
                } else {
                    addTranslator.invoke(callback)
                    if (text != null && translator != null) {
                        d0.b_2.a(callback, context, input, text, translator.a)
                    }
                }
                t4.l_2.a
            }
            10 -> {
                (f1 as p.d_2).a(f2 as p.c_2, p1 as s0.n_2, s0.s_2.F(1))
                t4.l_2.a
            }
            11 -> {
                (f1 as g1_2).a(f2 as d4.e_2, p1 as s0.n_2, s0.s_2.F(1))
                t4.l_2.a
            }
            12 -> {
                val capacity = f1 as h1_2
                val shape = f2 as r3_2
                val keyGen = p1 as s0.n_2
                capacity.a(shape, keyGen, s0.s_2.F(1))
                t4.l_2.a
            }
            13 -> {
                val slots = f1 as m1_2
                val seed = f2 as h5_2
                val contentFactory = p1 as s0.n_2
                slots.a(seed, contentFactory, s0.s_2.F(1))
                t4.l_2.a
            }
            14 -> {
                val builder = f1 as a1.r
                val intrinsic = f2 as j2_2
                val tokens = p1 as Int
                // s0.i_2 is tested first, so a value of that type never reaches the later
                // branches. e2_2 values and any type not listed fall through with no call.
                when (val nodeRef = p2) {
                    is s0.i_2 -> builder.f.b(nodeRef)
                    !is e2_2 -> when (nodeRef) {
                        is b2_2 -> {
                            // In both branches s0.s_2.B runs before the branch's own follow-up
                            // call.
                            s0.s_2.B(intrinsic, tokens, nodeRef)
                            builder.e(nodeRef)
                        }
                        is r1_2 -> {
                            s0.s_2.B(intrinsic, tokens, nodeRef)
                            nodeRef.c()
                        }
                    }
                }
                t4.l_2.a
            }
            15 -> {
                val gridSize = f1 as x.a_2
                val columns = f2 as u.e_2
                val layoutContext = p1 as c3.c_2
                val spacing = p2 as c3.a_2
                // An Int.MAX_VALUE width counts as unbounded and is reported with the message
                // below.
                if (c3.a_2.h(spacing.a) == Int.MAX_VALUE) {
                    t.b_2.a("LazyVerticalGrid's width should be bound by parent.")
                }
                // Split the available width into equal columns, spreading the remainder over the first ones
                val available = c3.a_2.h(spacing.a)
                val spacingPx = layoutContext.Q(columns.a())
                // For example, with available 1000, Q giving 10 for the spacing and 200 for the
                // cell size: (1000 + 10) / (200 + 10) = 4 columns. The max keeps at least one
                // column when a cell is wider than the space.
                val columnCount = Math.max((available + spacingPx) / (layoutContext.Q(gridSize.a) + spacingPx), 1)
                // Continuing the example: 1000 - 3 * 10 = 970 usable, weight 242, remainder 2.
                val usable = available - (columnCount - 1) * spacingPx
                val weight = usable / columnCount
                val start = usable % columnCount
                val sizes = ArrayList<Int>(columnCount)
                // compareTo(false) yields 1 for true and 0 for false, so the first start columns
                // get one extra unit: 243, 243, 242, 242, which sums to 970.
                repeat(columnCount) { index ->
                    sizes.add(((start) > index).compareTo(false) + weight)
                }
                val result = u4.m_2.o0(sizes)
                val positions = IntArray(result.size)
                // columns.b fills positions for a left-to-right layout before both arrays go into
                // the result.
                columns.b(layoutContext, available, result, c3.m_2.Ltr, positions)
                return a2.k_2(25, result, positions)
            }
            16 -> {
                val modifierNodeList = f1 as y.w_2
                val remember = f2 as y.v_2
                val composer2 = p1 as s0.n_2
                val changed2 = p2 as Int
                val composerImpl2 = composer2 as s0.r
                if (composerImpl2.S(changed2 and 1, (changed2 and 3) != 2)) {
                    val groups = modifierNodeList.b.invoke() as y.x_2
                    val keptIndex = remember.c
                    val serialized = remember.a
                    var matchedIndex = keptIndex
                    // The remembered index c is trusted only while it is in range and groups.b at
                    // that index still equals serialized; otherwise the index is searched again by
                    // value.
                    if ((matchedIndex >= groups.a()) || (groups.b(matchedIndex) != serialized)) {
                        matchedIndex = groups.d(serialized)
                        // A result of -1 leaves c unchanged, so a later call can still try the old
                        // index first.
                        if (matchedIndex != (-1)) {
                            remember.c = matchedIndex
                        }
                    }
                    if (matchedIndex != (-1)) {
                        // The two branches open with different integer keys, and p(false) closes
                        // whichever one was opened.
                        composerImpl2.a0((-1664741271))
                        y.l_2.e(groups, modifierNodeList.a, matchedIndex, remember.a, composerImpl2, 0)
                    } else {
                        composerImpl2.a0((-1668376610))
                    }
                    composerImpl2.p(false)
                    val rememberChanged = composerImpl2.h(remember)
                    var disposer = composerImpl2.P()
                    // The disposer is recreated when h(remember) reports true or P() returned
                    // m_2.a, and kept across calls otherwise.
                    if (rememberChanged || disposer === m_2.a) {
                        disposer = u4.f_2(6, remember)
                        composerImpl2.k0(disposer)
                    }
                    s0.s_2.c(serialized, disposer as g5.l_2, composerImpl2)
                } else {
                    composerImpl2.V()
                }
                t4.l_2.a
            }
            17 -> {
                val container = f1 as y.w_2
                val handler2 = f2 as w.l_2
                val consumer = p1 as d2.r1_2
                val heightData = p2 as c3.a_2
                // Unlike the other branches, this one returns whatever handler2.a returns, after
                // wrapping container and consumer in a b0_2.
                handler2.a(b0_2(container, consumer), heightData.a)
            }
            else -> {
                val pointerInteropFilter = f1 as a1.k_2
                val boxColumn = f2 as s0_2
                val nodePath = p1 as s0.n_2
                val controller = p2 as Int
                val nodePathImpl = nodePath as s0.r
                // Same bit test as mode 5: when S returns false, only V runs and
                // pointerInteropFilter is not invoked.
                if (nodePathImpl.S(controller and 1, (controller and 3) != 2)) {
                    pointerInteropFilter.invoke(boxColumn, nodePathImpl, 0)
                } else {
                    nodePathImpl.V()
                }
                t4.l_2.a
            }
        }
    }

    /**
     * The leading Int is ignored, and the call goes on exactly like the primary constructor.
     */
    constructor(@Suppress("UNUSED_PARAMETER") unused: Int, mode: Int, f1: Any?, f2: Any?) : this(mode, f1, f2)
}
