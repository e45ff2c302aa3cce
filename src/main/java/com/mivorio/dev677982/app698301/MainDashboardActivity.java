package com.mivorio.dev677982.app698301;

/**
 * The launcher: the dashboard of the app's sections, under the action bar, with no content ad.
 */
public class MainDashboardActivity extends DashboardActivity {

    @Override
    protected boolean hidesActionBar() {
        return false;
    }

    @Override
    protected boolean hasContentAd() {
        return false;
    }
}
