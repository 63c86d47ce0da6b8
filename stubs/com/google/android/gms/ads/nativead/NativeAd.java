// Stand-in for Google Mobile Ads' NativeAd: a blank native ad (empty texts, no images, no video).
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;

public abstract class NativeAd {
    private final VideoController videoController = new VideoController();
    private final MediaContent mediaContent = new MediaContent() {
        @Override public VideoController getVideoController() { return videoController; }

        @Override public boolean hasVideoContent() { return false; }
    };

    protected NativeAd() {}

    /**
     * Texts are fixed as empty strings and other assets as null here, whereas the library returns
     * the loaded ad's assets.
     */
    public String getHeadline() { return ""; }

    public String getBody() { return ""; }

    public String getCallToAction() { return ""; }

    public Image getIcon() { return null; }

    public String getPrice() { return null; }

    public String getStore() { return null; }

    public Double getStarRating() { return null; }

    public String getAdvertiser() { return null; }

    public MediaContent getMediaContent() { return mediaContent; }

    public void destroy() {}

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
