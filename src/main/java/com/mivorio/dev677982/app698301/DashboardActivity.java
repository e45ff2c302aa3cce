/*
 * Abstract base for dashboard screens; subclasses decide whether the action bar is hidden and
 * whether a content ad is shown. When the bar is shown, the activity finds its own position in
 * getActivityClassNames by comparing its full class name with the package name plus each suffix.
 * The options menu adds a share action, and other items go first to ThemeHelper and then to the
 * superclass.
 */
package com.mivorio.dev677982.app698301;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends MivorioRecyclerActivity {

    /**
     * -1 means not yet found, or no suffix matched.
     */
    int matchedIndex = -1;

    private ImageView backgroundImage;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (hidesActionBar()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } else {
            // Computed once per instance. Example: package "a.b" and suffixes {"Home", "Lists"}
            // give index 1 for class "a.b.Lists"; no match leaves -1.
            if (matchedIndex == -1) {
                String[] classNameSuffixes = getActivityClassNames();
                String className = getClass().getName();
                String activityPrefix = getPackageName() + ".";
                int found = -1;
                int n = classNameSuffixes.length;
                for (int i = 0; i < n; i++) {
                    if (className.equals(activityPrefix + classNameSuffixes[i])) {
                        found = i;
                        break;
                    }
                }
                matchedIndex = found;
            }
        }

        // Loads the ad into the layout's contentAdLayout view, so subclasses that return true need
        // that view in their content.
        if (hasContentAd()) {
            LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
            AdsHelper.loadContentAd(this, contentAdLayout);
        }
        AdsHelper.onActivityCreated();
    }

    protected abstract boolean hidesActionBar();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        if (menuInflater != null) {
            menuInflater.inflate(R.menu.dashboard_options_menu, menu);
        }

        // Added in code after the menu resource is inflated, and shown always in the bar rather
        // than in the overflow.
        MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (share != null) {
            share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                share.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.share) {
            startActivity(StoreIntentHelper.createShareIntent(this));
            return true;
        } else {
            // ThemeHelper gets the first chance at the item; only if it declines does the
            // superclass handle it.
            return ThemeHelper.handleMenuItem(this, item)
                    ||
                    super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected abstract boolean hasContentAd();
}
