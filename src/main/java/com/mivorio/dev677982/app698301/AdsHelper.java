package com.mivorio.dev677982.app698301;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network, which is not part of this app: it shows no ad. A content ad's
 * place is kept hidden, and the create and refresh hooks have nothing to load.
 */
final class AdsHelper {

    private AdsHelper() {
    }

    static void loadContentAd(Activity activity, LinearLayout contentAdLayout) {
        if (contentAdLayout != null) {
            contentAdLayout.setVisibility(View.GONE);
        }
    }

    static void onActivityCreated() {
    }

    static void refresh() {
    }
}
