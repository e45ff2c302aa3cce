package com.mivorio.dev677982.app698301;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

/**
 * The app's name, and the menu items that every screen handles alike.
 */
final class ThemeHelper {

    private ThemeHelper() {
    }

    static int getAppNameId(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    /**
     * The name under the given id, or the application's label when the id is not set.
     */
    static String getAppName(Context context, int appNameId) {
        if (appNameId > 0) {
            return context.getString(appNameId);
        }
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * The home (up) item goes back.
     */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.onBackPressed();
            return true;
        }
        return false;
    }
}
