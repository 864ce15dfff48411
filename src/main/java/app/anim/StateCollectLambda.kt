package app.anim

import geometry.PointOffset
import gestures.PressScope
import interaction.PressInteractions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import runtime.MutableSizeState

/**
 * Press handler: starts the press work for the pressed offset, waits until the
 * pointer is released or cancelled and then hands the outcome on.
 */
class StateCollectLambda(
    val scope: CoroutineScope,
    val animSpec: MutableSizeState,
    val onDone: PressInteractions,
) : suspend (PressScope, PointOffset) -> Unit {

    override suspend fun invoke(pressScope: PressScope, offset: PointOffset) {
        scope.launch(block = AnimateSizeBlock(animSpec, offset.packedValue, onDone, null, 0))
        val released = pressScope.awaitRelease()
        scope.launch(block = FinishAnimation(animSpec, released, onDone, null))
    }
}
