package com.mivorio.dev677982.app698301;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player settings shared by the audio screens.
 */
final class PodcastPreferences {
    private static final String PREFS_NAME = "com.mivorio.dev677982.app698301.PodcastPreferences";
    private static final String PLAYER_TYPE = "PLAYER_TYPE";

    private PodcastPreferences() {
    }

    /**
     * STREAM unless another type has been stored.
     */
    static PlayerType getPlayerType(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return PlayerType.valueOf(preferences.getString(PLAYER_TYPE, PlayerType.STREAM.name()));
    }
}
