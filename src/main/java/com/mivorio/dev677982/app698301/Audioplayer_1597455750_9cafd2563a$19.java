package com.mivorio.dev677982.app698301;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports the failure. A toast duration of 1 is Toast.LENGTH_LONG.
 */
final class Audioplayer_1597455750_9cafd2563a$19
    implements Runnable
{

    final Audioplayer_1597455750_9cafd2563a this$0;

    Audioplayer_1597455750_9cafd2563a$19(Audioplayer_1597455750_9cafd2563a player)
    {
        this$0 = player;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
