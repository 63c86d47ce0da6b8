/*
 * Once the Mobile Ads SDK reports that initialization is complete, runs ContextExtKt.setup with
 * the context held by the given AdsManager and ignores the status it receives.
 */
package ads;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.se.apps.util.AdsManager;
import com.se.apps.util.extension.ContextExtKt;

public final class AdsInitListener implements OnInitializationCompleteListener {
    public final AdsManager adsManager;

    public AdsInitListener(AdsManager adsManager) {
        this.adsManager = adsManager;
    }

    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
        ContextExtKt.setup(this.adsManager.getCtx());
    }
}
