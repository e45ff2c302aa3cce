package com.mivorio.dev677982.app698301;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Base of the app's screens: sets the screen's layout and title, loads its ads where the ad
 * policy allows them, and hands it the theme's colours once its views exist.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract void setMainLayout();

    protected abstract String getTitleText();

    protected abstract String getScreenName();

    protected abstract boolean shouldShowAds();

    /**
     * Called with the theme's primary colour for the controls' background, and -1 for the
     * colour of the controls, which the screen takes from its toolbar theme.
     */
    protected abstract void onThemeColorsChanged(int backgroundColor, int controlColor);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainLayout();
        setTitle(getTitleText());
        if (shouldShowAds()) {
            loadAds();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onThemeColorsChanged(ThemeUtils.resolveColor(this, R.attr.colorPrimary), -1);
    }

    /**
     * The base screen has no ad of its own; screens add theirs.
     */
    public void loadAds() {
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    protected boolean createOptionsMenu(MenuInflater menuInflater, Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Whether an interstitial of the named provider may be shown on an activity.
     */
    public static class AdDisplayPolicy {
        public boolean shouldShow(Activity activity, String providerName) {
            return InterstitialHelperBase.forProvider(providerName).canShow(activity);
        }
    }
}
