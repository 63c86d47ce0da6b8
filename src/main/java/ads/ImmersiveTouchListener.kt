package ads

import android.view.MotionEvent
import android.view.View
import androidx.core.view.ViewCompat

class ImmersiveTouchListener(
    private val view: View
) : View.OnTouchListener {

    override fun onTouch(
        v: View,
        event: MotionEvent
    ): Boolean {
        ViewCompat.getWindowInsetsController(this.view)?.a()
        // Returning false leaves the touch unconsumed, so the view still handles it.
        return false
    }
}
