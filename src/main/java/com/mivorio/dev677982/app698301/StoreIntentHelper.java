package com.mivorio.dev677982.app698301;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Links to the store the app came from, e-mail and sharing.
 */
final class StoreIntentHelper {
    static final String PLAY = "play";
    static final String AMAZON = "amazon";
    static final String ALTERNATE = "alternate";

    /**
     * The store this copy is for: Amazon's on Amazon devices, Play's elsewhere.
     */
    static String store = "Amazon".equalsIgnoreCase(Build.MANUFACTURER) ? AMAZON : PLAY;

    private StoreIntentHelper() {
    }

    static boolean isAmazonStore() {
        return AMAZON.equals(store);
    }

    static boolean isAlternateStore() {
        return ALTERNATE.equals(store);
    }

    /**
     * The id in a "details?id=..." link, or "" when it has none.
     */
    static String extractAppId(String sublink) {
        int start = sublink.indexOf("id=");
        if (start < 0) {
            return "";
        }
        int end = sublink.indexOf('&', start);
        return sublink.substring(start + 3, end < 0 ? sublink.length() : end);
    }

    /**
     * The alternate store's page for the app of the link, or null when that store has no address.
     */
    static String resolveLink(Context context, String sublink) {
        String base = context.getString(R.string.alternate_store_base_url);
        String appId = extractAppId(sublink);
        return base.isEmpty() || appId.isEmpty() ? null : base + appId;
    }

    /**
     * Opens the first address, or the second when nothing handles the first.
     */
    static void openUrl(Context context, String url, String fallbackUrl) {
        try {
            context.startActivity(viewIntent(url));
        } catch (ActivityNotFoundException e) {
            context.startActivity(viewIntent(fallbackUrl));
        }
    }

    private static Intent viewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    static void sendEmail(Context context, String address, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static Intent createShareIntent(Context context) {
        String link = "http://play.google.com/store/apps/details?id=" + context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text,
                ThemeHelper.getAppName(context, ThemeHelper.getAppNameId(context)), link));
        return intent;
    }
}
