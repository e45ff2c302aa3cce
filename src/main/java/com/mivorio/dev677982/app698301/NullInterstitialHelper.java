/*
 * Implements every InterstitialHelperBase hook with a fixed negative answer, so nothing is
 * reported loadable, preloadable, loaded or showable.
 */
package com.mivorio.dev677982.app698301;

import android.app.Activity;

/**
 * This interstitial handler does nothing
 */
public final class NullInterstitialHelper extends InterstitialHelperBase {


    @Override
    protected boolean isLoaded() {
        return false;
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
        // AdTypes.NONE matches the fact that this helper never loads an ad.
        return AdTypes.NONE;
    }

    @Override
    protected boolean isPreloadable() {
        return false;
    }

    /**
     * Left empty because the class keeps no fields to clear.
     */
    @Override
    protected void reset() {
    }

}
