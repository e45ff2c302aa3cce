package com.mivorio.dev677982.app698301;

/**
 * The kinds of ad an interstitial helper can show.
 */
final class AdTypes {
    static final int NONE = 0;

    private AdTypes() {
    }
}
