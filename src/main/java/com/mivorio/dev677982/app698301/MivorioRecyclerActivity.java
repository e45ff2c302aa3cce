/*
 * Shows the app's sections as a two-column grid of tiles, one for each class-name suffix in the
 * string array. The base onCreate calls setMainLayout, which sets the layout and the column layout
 * manager; onStart then gives the list an adapter whenever it has none. The adapter labels each
 * tile, wires its tap to openEntry and fades the tiles in one after another. The screen shows no
 * ads and does nothing with the theme colours.
 */
package com.mivorio.dev677982.app698301;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

/**
 * A screen of tiles, one for each of the app's sections (R.array.activity_000_classes), laid out
 * in columns. A tile opens its section's screen, or runs the section's runIntent(Context).
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {
    /**
     * The tile at position p starts fading in p × 60 ms after it is bound, so the tile at position
     * 3 starts 180 ms in.
     */
    private static final long TILE_ANIMATION_STEP_MILLIS = 60L;

    protected DetachingRecyclerView recyclerView;

    protected String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setMainLayout() {
        setContentView(R.layout.dashboard);
        // The layout's recycler must be a DetachingRecyclerView, or this cast throws
        // ClassCastException.
        recyclerView = (DetachingRecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, 2));
    }

    @Override
    protected String getTitleText() {
        return ThemeHelper.getAppName(this, ThemeHelper.getAppNameId(this));
    }

    @Override
    protected String getScreenName() {
        return "Dashboard";
    }

    @Override
    protected boolean shouldShowAds() {
        return false;
    }

    @Override
    protected void onThemeColorsChanged(int backgroundColor, int controlColor) {
    }

    /**
     * The list lets go of its adapter when it leaves the window, so it gets one whenever the
     * screen starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // An adapter that is still attached is kept as it is, so a plain restart does not build a
        // new one.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new EntryAdapter(getActivityClassNames()));
        }
    }

    /**
     * Opens the section named by a suffix of this package.
     */
    void openEntry(String suffix) {
        try {
            // The suffix is resolved against getPackageName(), so "Foo" loads the class
            // getPackageName() + ".Foo".
            Class<?> entryClass = Class.forName(getPackageName() + "." + suffix);
            if (Activity.class.isAssignableFrom(entryClass)) {
                startActivity(new Intent(this, entryClass));
            } else {
                // Any other class needs a public no-argument constructor and a public
                // runIntent(Context); each tap makes a new instance.
                entryClass.getMethod("runIntent", Context.class).invoke(entryClass.newInstance(), this);
            }
        } catch (ReflectiveOperationException e) {
            // A missing class, constructor or method, or a runIntent that throws, surfaces here as
            // an unchecked exception.
            throw new IllegalStateException("No section " + suffix, e);
        }
    }

    private final class EntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final String[] suffixes;

        EntryAdapter(String[] suffixes) {
            this.suffixes = suffixes;
        }

        @Override
        public int getItemCount() {
            return suffixes.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dashboard_tile, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final String suffix = suffixes[position];
            TextView tile = (TextView) holder.itemView;
            // getIdentifier returns 0 when no string is named suffix + "_activity_title"; the tile
            // then shows the bare suffix.
            int titleId = getResources().getIdentifier(suffix + "_activity_title", "string", getPackageName());
            tile.setText(titleId != 0 ? getString(titleId) : suffix);
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each bind replaces the listener, so a recycled tile opens the suffix it was
                    // last bound to.
                    openEntry(suffix);
                }
            });
            tile.postDelayed(new AnimationStarter(tile, AnimationUtils.loadAnimation(MivorioRecyclerActivity.this,
                    android.R.anim.fade_in)), position * TILE_ANIMATION_STEP_MILLIS);
        }
    }
}
