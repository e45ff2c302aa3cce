/*
 * Robolectric tests of the main dashboard. They launch MainDashboardActivity, read its four-tile
 * RecyclerView through tiles(), and click rows or the share menu item. Each test then checks the
 * Intent that the click started, read from a shadow's next started activity. One test swaps the
 * static StoreIntentHelper.store and puts it back in a finally block, so later tests see the store
 * they expect. The last test reads a private Glide field to confirm that the app's decode format
 * is in effect.
 */
package com.mivorio.dev677982.app698301;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends AppTestBase {

    /**
     * Looks the grid up by id on each call, so the RecyclerView returned belongs to the activity
     * passed in.
     */
    private RecyclerView tiles(MainDashboardActivity dashboard) {
        return (RecyclerView) dashboard.findViewById(R.id.recycler);
    }

    @Test
    public void listsTheSectionsAndOpensAScreen() {
        MainDashboardActivity dashboard = launch(MainDashboardActivity.class).get();
        RecyclerView list = tiles(dashboard);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Audio Player", ((TextView) row(list, 0)).getText().toString());
        assertEquals("More Audio", ((TextView) row(list, 1)).getText().toString());

        row(list, 1).performClick();
        // This tile's screen is started from the dashboard activity, so the intent is read from
        // the activity's shadow. The contact and store tiles below are read from the application's
        // shadow instead.
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Audioplayer_1597455750_9cafd2563a.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w1080dp")
    public void aWideGridKeepsItsColumnsWhenAttachedAgain() {
        RecyclerView list = tiles(launch(MainDashboardActivity.class).get());
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        // Base width 600 over the two requested columns: 300 is nearest at four.
        assertEquals(4, grid.getSpanCount());
        // Removing the list from its parent and adding it back detaches and reattaches it. The
        // second assertion checks that reattaching leaves the span count at four.
        ViewGroup parent = (ViewGroup) list.getParent();
        parent.removeView(list);
        parent.addView(list);
        assertEquals(4, grid.getSpanCount());
    }

    @Test
    public void contactEntryComposesTheEmail() {
        MainDashboardActivity dashboard = launch(MainDashboardActivity.class).get();
        row(tiles(dashboard), 2).performClick();
        Intent email = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The recipient travels in the intent's data rather than in an extra, so its
        // scheme-specific part is the bare address.
        assertEquals("contact@example.com", email.getData().getSchemeSpecificPart());
        assertEquals("About Mivorio Audio", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello,", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storeEntryOpensThePlayLink() {
        MainDashboardActivity dashboard = launch(MainDashboardActivity.class).get();
        row(tiles(dashboard), 3).performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=com.mivorio.dev677982.app698301", link.getData().toString());
    }

    @Test
    public void storeLinkFollowsTheStore() {
        // store is static and shared by every test, so its value is saved here and restored in
        // finally even when an assertion fails.
        String store = StoreIntentHelper.store;
        try {
            StoreIntentHelper.store = StoreIntentHelper.AMAZON;
            // runIntent is called directly with the application context and no dashboard, so the
            // started intent is read from the application's shadow.
            new Market151457().runIntent(app);
            assertEquals("amzn://apps/com.mivorio.dev677982.app698301", shadowOf(app).getNextStartedActivity().getData().toString());

            // The alternate store has no address in this build: nothing opens.
            StoreIntentHelper.store = StoreIntentHelper.ALTERNATE;
            new Market151457().runIntent(app);
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            StoreIntentHelper.store = store;
        }
    }

    @Test
    public void shareItemSharesTheApp() {
        MainDashboardActivity dashboard = launch(MainDashboardActivity.class).get();
        // clickMenuItem fires the share options item on the activity; the resulting send intent is
        // then found on the application's shadow.
        shadowOf(dashboard).clickMenuItem(R.id.share);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listen with Mivorio Audio: http://play.google.com/store/apps/details?id=com.mivorio.dev677982.app698301",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void glideAppliesTheModule() {
        Glide glide = Glide.get(app);
        // decodeFormat is private in Glide, so ReflectionHelpers reads it. PREFER_ARGB_8888 shows
        // that the app's own configuration was applied when Glide.get built the singleton.
        assertEquals(DecodeFormat.PREFER_ARGB_8888, ReflectionHelpers.getField(glide, "decodeFormat"));
    }
}
