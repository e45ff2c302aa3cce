package com.mivorio.dev677982.app698301;

import android.app.Activity;

/**
 * Base of the interstitial helpers. An ad is shown only when the helper can show on the activity
 * and has one loaded; a helper that cannot load for the activity is reset instead.
 */
public abstract class InterstitialHelperBase {

    public String getProviderName() {
        return "none";
    }

    protected abstract boolean isLoaded();

    protected abstract boolean canLoadFor(Activity activity);

    protected abstract boolean canShowOn(Activity activity);

    protected abstract int getAdType();

    protected abstract boolean isPreloadable();

    protected abstract void reset();

    /**
     * True when an ad of some type is loaded and may be shown on the activity.
     */
    public final boolean canShow(Activity activity) {
        if (!canLoadFor(activity)) {
            reset();
            return false;
        }
        return getAdType() != AdTypes.NONE && canShowOn(activity) && isLoaded();
    }

    /**
     * The helper for a provider name; unknown names get the helper that shows nothing.
     */
    static InterstitialHelperBase forProvider(String providerName) {
        InterstitialHelperBase appBrain = new AppBrainInterstitialHelper();
        if (appBrain.getProviderName().equals(providerName)) {
            return appBrain;
        }
        return new NullInterstitialHelper();
    }
}
