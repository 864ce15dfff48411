/*
 * Supplies toggle handling with a checked state as an element: f builds a ToggleableNode and sets
 * enabled afterwards, since its constructor takes no such value, g pushes the properties onto an
 * existing node, and equals with hashCode compare all six properties.
 */
package app.ui.interaction

import f2.k_2
import f2.x0_2

internal class ToggleableElement(
    val enabled: Boolean,
    val interactionSource: s.j_2?,
    val indication: o.x0_2?,
    val checked: Boolean,
    val role: n2.j_2?,
    val onClick: () -> Unit,
) : x0_2<ToggleableNode>() {
    override fun f(): ToggleableNode {
        return ToggleableNode(
            interactionSource,
            indication,
            false,
            checked,
            null,
            role,
            onClick,
        ).also { it.enabled = enabled }
    }

    override fun g(node: ToggleableNode) {
        // k_2.m is called only when enabled changes; updateCommon runs on every update, passing
        // indication and checked through.
        if (node.enabled != enabled) {
            node.enabled = enabled
            k_2.m(node)
        }
        node.updateCommon(interactionSource, indication, false, checked, null, role, onClick)
    }

    override fun hashCode(): Int {
        var result = enabled.hashCode()
        result = 31 * result + (interactionSource?.hashCode() ?: 0)
        result = 31 * result + (indication?.hashCode() ?: 0)
        // the fixed false flag handed to the node
        result = 31 * result + false.hashCode()
        result = 31 * result + checked.hashCode()
        // A null role contributes 0 to the hash.
        result = 31 * result + (role?.a?.hashCode() ?: 0)
        result = 31 * result + onClick.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ToggleableElement) return false

        // onClick is compared by identity, so a new lambda instance counts as a change even with
        // the same body.
        return enabled == other.enabled &&
            interactionSource == other.interactionSource &&
            indication == other.indication &&
            checked == other.checked &&
            role == other.role &&
            onClick === other.onClick
    }
}
