/*
 * Plugs a provider named "appbrain" into InterstitialHelperBase, but every hook answers
 * negatively: isLoaded, canLoadFor, canShowOn and isPreloadable return false and the ad type is
 * AdTypes.NONE.
 */
package com.mivorio.dev677982.app698301;

import android.app.Activity;

/**
 * Interstitial helper for AppBrain
 */
public final class AppBrainInterstitialHelper extends InterstitialHelperBase {

    @Override
    public String getProviderName() {
        return "appbrain";
    }

    @Override
    protected boolean isLoaded() {
        // Constant false, so no ad is ever reported ready; reset has no state to clear.
        return false;
    }

    @Override
    protected void reset() {
    }

    @Override
    protected boolean canLoadFor(Activity activity) {
        return false;
    }

    @Override
    protected boolean canShowOn(Activity activity) {
        return false;
    }

    @Override
    protected int getAdType() {
        return AdTypes.NONE;
    }

    @Override
    protected boolean isPreloadable() {
        return false;
    }

}
