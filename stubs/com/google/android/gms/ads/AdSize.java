// Stand-in for Google Mobile Ads' AdSize: a banner's size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getWidthInPixels(Context context) { return dp(context, width); }

    public int getHeightInPixels(Context context) { return dp(context, height); }

    /** Full width, 15% of the screen height kept between 50 and 90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        float density = context.getResources().getDisplayMetrics().density;
        int screenDp = (int) (context.getResources().getDisplayMetrics().heightPixels / density);
        // Google Mobile Ads sizes adaptive banners by its own device rules; this fixed formula
        // only imitates them.
        return new AdSize(width, Math.max(50, Math.min(90, screenDp * 15 / 100)));
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public String toString() { return width + "x" + height; }
}
