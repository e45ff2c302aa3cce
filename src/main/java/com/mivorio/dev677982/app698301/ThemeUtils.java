/*
 * Reads colours, resource ids and layout settings from a context's theme and resources. Colours go
 * through one private helper that asks a theme for a single attribute and falls back to a given
 * value, so each public colour method differs only in the theme, attribute and fallback it passes.
 */
package com.mivorio.dev677982.app698301;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

/**
 * Reads the values of the app's theme.
 */
final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * The resource an attribute of the context's theme points at, or 0.
     */
    static int resolveAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        // With reference resolution on, an attribute that points at another attribute is followed
        // to its final value; an attribute the theme lacks gives 0.
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.resourceId;
        }
        return 0;
    }

    static Resources.Theme resolveTheme(Context context, int themeResId) {
        Resources.Theme theme = context.getResources().newTheme();
        theme.applyStyle(themeResId, true);
        return theme;
    }

    /**
     * The theme's primary text colour, the colour of what stands on its background.
     */
    static int themeColor(Resources.Theme theme) {
        return themeColor(theme, 0xFF000000);
    }

    static int themeColor(Resources.Theme theme, int fallback) {
        return color(theme, android.R.attr.textColorPrimary, fallback);
    }

    static int resolveColor(Context context, int attr) {
        // A missing attribute yields 0, which as an ARGB colour is fully transparent.
        return color(context.getTheme(), attr, 0);
    }

    private static int color(Resources.Theme theme, int attr, int fallback) {
        TypedArray values = theme.obtainStyledAttributes(new int[]{attr});
        try {
            return values.getColor(0, fallback);
        } finally {
            values.recycle();
        }
    }

    static boolean usesAdaptiveColumns(Context context) {
        return context.getResources().getBoolean(R.bool.adaptive_columns);
    }

    static int getBaseLayoutWidth(Context context) {
        return context.getResources().getInteger(R.integer.base_layout_width);
    }
}
