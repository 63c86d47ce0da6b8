// Stand-in for Google Mobile Ads' AdView: a banner that fills as a blank view on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) { super(context); }

    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public String getAdUnitId() { return adUnitId; }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }

    public AdSize getAdSize() { return adSize; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public AdListener getAdListener() { return adListener; }

    /** A non-blank unit id is filled (onAdLoaded); a blank one fails (onAdFailedToLoad). */
    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        // No request is made: any non-blank unit id loads, with no child view added, whereas the
        // real SDK fetches and shows an ad.
        boolean filled = !adUnitId.trim().isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || adListener == null) return;
            if (filled) adListener.onAdLoaded();
            else adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid request: blank ad unit id", "com.google.android.gms.ads"));
        });
    }

    /**
     * Both are no-ops here.
     */
    public void pause() {}

    public void resume() {}

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
