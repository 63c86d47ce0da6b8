package com.se.apps.ui.base

// Runs the given callback; kinds 0 and 1 expect it to be set, the others allow it to be missing.
class ListenerRunner(
    private val dismissListener: (() -> Unit)?,
    private val viewListenerKind: Int
) : () -> Unit {
    override fun invoke() {
        when (viewListenerKind) {
            // The !! throws NullPointerException on a null listener, so callers of kinds 0 and 1
            // must pass one.
            0 -> dismissListener!!.invoke()
            1 -> dismissListener!!.invoke()
            // Kinds from 2 up, and negative kinds, skip a null listener without error.
            2 -> {
                dismissListener?.invoke()
            }
            3 -> {
                dismissListener?.invoke()
            }
            4 -> {
                dismissListener?.invoke()
            }
            5 -> {
                dismissListener?.invoke()
            }
            else -> {
                dismissListener?.invoke()
            }
        }
    }
}
