/*
 * Runs one of five callbacks picked by kind, treating the four captured values differently in
 * each: kind 0 starts an input session for an active field, kind 1 clamps an animation's value and
 * stops it at a bound, kind 2 advances a group of animations by one frame, kinds 3 and 4 pass an
 * animation's deltas on to a scroll target, and any other kind sums item sizes along the layout
 * axis. Captured Ref objects hold running state between calls, such as the last value, the
 * consumed distance or a counter.
 */
package app.anim

import animation.AnimScope
import animation.AnimState
import animation.AnimUtils
import animation.AnimatedValue
import animation.AnimationEntry
import animation.AnimationGroup
import callback.StopCondition
import fling.ScrollConsumer
import gestures.Axis
import gestures.FlingCallback
import gestures.FloatChecks
import gestures.ScrollTarget
import gestures.ScrollingScope
import input.InputOptions
import input.InputService
import input.InputSession
import input.InputValue
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import layout.MeasuredItem
import lists.ListLayout
import runtime.MutableSizeState
import runtime.ValueState

/**
 * One function object shared by several callbacks; [kind] selects which one runs
 * and the four captured values are read according to it.
 */
class SwitchLambda(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val kind: Int,
) : (Any?) -> Any? {

    /**
     * Builds the size-summing variant with kind fixed at 5, so invoke takes the else branch, with
     * the arguments placed in the order that branch reads them.
     */
    constructor(
        arr: ArrayList<Int>?,
        counter: Ref.IntRef,
        list: List<*>,
        flags: Int,
        layout: ListLayout,
    ) : this(arr, counter, list, layout, 5)

    /**
     * Each branch casts the captured values to the types it expects, so a wrong value for a kind
     * throws ClassCastException. Kind 0 returns an InputDisposable and all other kinds return
     * Unit.
     */
    override fun invoke(obj: Any?): Any? {
        when (kind) {
            0 -> {
                val fieldState = first as FieldState
                val service = second as InputService
                val value = third as InputValue
                val options = fourth as InputOptions
                // An inactive field skips the session start but still gets a disposable back.
                if (fieldState.isActive()) {
                    val editBuffer = fieldState.editBuffer
                    val onEdit = fieldState.onEdit
                    val onAction = fieldState.onAction
                    // The Ref is handed to EditHandler while still empty and is filled only after
                    // platform.start, so the handler reaches the session through it once the
                    // session exists.
                    val sessionRef = Ref.ObjectRef<InputSession>()
                    val handler = EditHandler(editBuffer, onEdit, sessionRef)
                    val platform = service.platform
                    platform.start(value, options, handler, onAction)
                    val session = InputSession(service, platform)
                    service.currentSession.set(session)
                    sessionRef.element = session
                    fieldState.session = session
                }
                return InputDisposable()
            }
            1 -> {
                val animated = first as AnimatedValue
                val holder = second as AnimState
                val onUpdate = third as ((Any?) -> Any?)?
                val stopped = fourth as Ref.BooleanRef
                val scope = obj as AnimScope
                // The scope is synced with the animated value's state before its current value is
                // read and clamped.
                AnimUtils.syncState(scope, animated.state)
                val valueState = scope.valueState
                val clamped = AnimatedValue.clamp(animated, valueState.value)
                // A clamped value that differs means the animation passed a bound. Both states
                // take the bound, onUpdate still sees it, and the animation is then marked not
                // running, cancelled and flagged in stopped.
                if (clamped != valueState.value) {
                    animated.state.valueState.value = clamped
                    holder.valueState.value = clamped
                    onUpdate?.invoke(animated)
                    scope.runningState.value = false
                    scope.onCancel.invoke()
                    stopped.element = true
                } else if (onUpdate != null) {
                    onUpdate.invoke(animated)
                }
                return Unit
            }
            2 -> {
                val mutableSizeState = first as MutableSizeState
                val group = second as AnimationGroup
                val scaleRef = third as Ref.FloatRef
                val scope = fourth as CoroutineScope
                val frameTime = obj as Long
                val current = mutableSizeState.value as ValueState?
                val playTime = if (current != null) (current.value as Number).toLong() else frameTime
                val items = group.animations
                // The clock restarts on the first frame, while startTime is still Long.MIN_VALUE,
                // or when the duration scale has changed. Every entry is flagged so that it
                // re-anchors its own start offset below.
                if (group.startTime == Long.MIN_VALUE || scaleRef.element != AnimUtils.durationScale(scope.coroutineContext)) {
                    group.startTime = frameTime
                    val content = items.content
                    val size = items.size
                    for (index in 0 until size) {
                        (content[index] as AnimationEntry).resetStart = true
                    }
                    scaleRef.element = AnimUtils.durationScale(scope.coroutineContext)
                }
                val scale = scaleRef.element
                if (scale == 0.0f) {
                    // No animation time: jump every entry to its target value
                    val content = items.content
                    val size = items.size
                    for (index in 0 until size) {
                        val entry = content[index] as AnimationEntry
                        val target = entry.animation.targetValue
                        entry.valueState.value = target
                        entry.resetStart = true
                    }
                } else {
                    // Scaled elapsed time: play time 1500, start 1000 and scale 2.0 give 250. The
                    // Float result is truncated to Long.
                    val elapsed = ((playTime - group.startTime) / scale).toLong()
                    val content = items.content
                    val size = items.size
                    var allFinished = true
                    for (index in 0 until size) {
                        val entry = content[index] as AnimationEntry
                        if (!entry.finished) {
                            entry.parent.refreshState.value = false
                            // A flagged entry takes the current elapsed time as its offset, so its
                            // own time restarts at 0 on this frame.
                            if (entry.resetStart) {
                                entry.resetStart = false
                                entry.startOffset = elapsed
                            }
                            val entryTime = elapsed - entry.startOffset
                            val entryValue = entry.animation.valueAt(entryTime)
                            entry.valueState.value = entryValue
                            // Finished entries are skipped on later frames but still count toward
                            // allFinished.
                            entry.finished = entry.animation.isFinishedAt(entryTime)
                        }
                        if (!entry.finished) {
                            allFinished = false
                        }
                    }
                    // The group keeps running while any entry is unfinished.
                    group.runningState.value = !allFinished
                }
                return Unit
            }
            3 -> {
                val previous = first as Ref.FloatRef
                val target = second as ScrollTarget
                val velocity = third as Ref.FloatRef
                fourth as FlingCallback
                val scope = obj as AnimScope
                // Delta is the distance the animation moved since the value last handed to the
                // target.
                val delta = (scope.valueState.value as Number).toFloat() - previous.element
                val consumed = target.scrollBy(delta)
                // Previous moves to the animation value even when the target took less than the
                // full delta.
                previous.element = (scope.valueState.value as Number).toFloat()
                velocity.element = (scope.converter.toValue.invoke(scope.velocityVector) as Number).toFloat()
                // Stop when the target could not take the whole delta
                if (Math.abs(delta - consumed) > 0.5f) {
                    // A delta of 10 with 9.4 consumed leaves 0.6, which stops the fling; with 9.6
                    // consumed, 0.4 is left and it goes on.
                    scope.runningState.value = false
                    scope.onCancel.invoke()
                }
                return Unit
            }
            4 -> {
                val consumedRef = first as Ref.FloatRef
                val consumer = second as ScrollConsumer
                val scrollingScope = third as ScrollingScope
                val shouldStop = fourth as StopCondition
                val scope = obj as AnimScope
                val valueState = scope.valueState
                val onCancel = scope.onCancel
                val runningState = scope.runningState
                // Delta is measured against the running total already consumed, not against the
                // previous frame.
                val delta = (valueState.value as Number).toFloat() - consumedRef.element
                // A near-zero delta skips the consumer, but the stop condition is still checked.
                if (!FloatChecks.isNearZero(delta)) {
                    if (!FloatChecks.isNearZero(delta - consumer.consume(scrollingScope, delta))) {
                        // A partial consume cancels the animation and returns before the total
                        // grows, so the unconsumed part is never counted.
                        runningState.value = false
                        onCancel.invoke()
                        return Unit
                    }
                    consumedRef.element += delta
                }
                // The stop condition sees the running total after each frame.
                if (shouldStop.invoke(consumedRef.element) as Boolean) {
                    runningState.value = false
                    onCancel.invoke()
                }
                return Unit
            }
            else -> {
                val sizes = first as MutableList<Int>?
                val counter = second as Ref.IntRef
                val expected = third as List<*>
                val layout = fourth as ListLayout
                val item = obj as MeasuredItem
                val placeables = item.placeables
                // Missing placeables give a count of 0, so a sum of 0 is still appended.
                val count = placeables?.itemCount() ?: 0
                var sum = 0
                for (index in 0 until count) {
                    val axis = layout.orientation
                    val current = item.placeables
                    var packed = 0L
                    val extent: Long
                    // Packed size: width in the high 32 bits, height in the low 32 bits
                    if (axis == Axis.Vertical) {
                        if (current != null) {
                            packed = current.sizeAt(index)
                        }
                        // The vertical axis adds heights and any other axis adds widths. A size of
                        // width 100 and height 50 adds 50 when vertical and 100 otherwise.
                        extent = 0xffffffffL and packed
                    } else {
                        if (current != null) {
                            packed = current.sizeAt(index)
                        }
                        extent = packed shr 32
                    }
                    sum += extent.toInt()
                }
                // When sizes is null the computed sum is dropped.
                sizes?.add(sum)
                // The counter rises once per call until it equals the expected list size, and then
                // stays there.
                if (counter.element != expected.size) {
                    counter.element++
                }
                return Unit
            }
        }
    }
}
