/*
 * Supplies click handling as an element: f builds a fresh ClickableNode from the five properties,
 * g copies them onto an existing node, and equals with hashCode decide whether an element counts
 * as changed.
 */
package app.ui.interaction

import f2.k_2
import f2.x0_2

internal class ClickableElement(
    val enabled: Boolean,
    val interactionSource: s.j_2?,
    val autoInvalidate: Boolean,
    val role: n2.j_2,
    val onClick: (Boolean) -> Unit,
) : x0_2<ClickableNode>() {
    override fun f(): ClickableNode {
        return ClickableNode(enabled, interactionSource, autoInvalidate, role, onClick)
    }

    /**
     * k_2.m runs only when enabled actually changes; onClick and the other settings are reapplied
     * on every update.
     */
    override fun g(node: ClickableNode) {
        if (node.enabled != enabled) {
            node.enabled = enabled
            k_2.m(node)
        }
        node.onClick = onClick
        // the node's own wrapper is passed on as the click action
        val onClickInvoker = node.onClickInvoker
        node.updateCommon(interactionSource, null, false, autoInvalidate, null, role, onClickInvoker)
    }

    override fun hashCode(): Int {
        var result = enabled.hashCode()
        result = 31 * result + (interactionSource?.hashCode() ?: 0)
        // no indication
        result = 31 * result + 0
        // the fixed false flag handed to the node
        result = 31 * result + false.hashCode()
        result = 31 * result + autoInvalidate.hashCode()
        result = 31 * result + role.a.hashCode()
        result = 31 * result + onClick.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClickableElement) return false

        // onClick is compared by identity, so a new lambda with the same body makes two elements
        // unequal.
        return enabled == other.enabled &&
            interactionSource == other.interactionSource &&
            autoInvalidate == other.autoInvalidate &&
            role == other.role &&
            onClick === other.onClick
    }
}
