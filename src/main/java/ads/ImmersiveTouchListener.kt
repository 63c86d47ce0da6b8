/*
 * Touch listener that hides the navigation bars of the given view's window on each touch.
 */
package ads

import android.view.MotionEvent
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class ImmersiveTouchListener(
    private val view: View
) : View.OnTouchListener {

    override fun onTouch(
        v: View,
        event: MotionEvent
    ): Boolean {
        ViewCompat.getWindowInsetsController(this.view)?.hide(WindowInsetsCompat.Type.navigationBars())
        // Returning false leaves the event unconsumed, so the touched view still handles it.
        return false
    }
}
