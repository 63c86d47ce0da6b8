package app.splash

import android.animation.ValueAnimator
import com.se.apps.ui.splash.SplashActivity

class SplashProgressListener(
    private val activity: SplashActivity
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The cast requires an Int animator, for example one built with ValueAnimator.ofInt.
        val progress = animation.animatedValue as Int
        this.activity.binding.skbSplash.apply {
            setProgress(progress)
            // ProgressBar clamps setProgress to max, so values above max also count as finished.
            if (getProgress() == getMax()) {
                activity.progressFinished = true
                // A ready ad is shown only in the foreground; otherwise the app goes straight on
                // (once resumed, if paused) and the splash closes.
                if (activity.adReady && !activity.isPaused) {
                    activity.showSplashAdOrNavigate()
                } else {
                    activity.navigateToNextScreen()
                    activity.finish()
                }
            }
        }
    }
}
