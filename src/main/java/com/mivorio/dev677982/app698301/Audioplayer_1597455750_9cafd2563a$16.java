package com.mivorio.dev677982.app698301;

/**
 * Callback for one track's metadata request, bound to the item that was requested.
 */
final class Audioplayer_1597455750_9cafd2563a$16 implements TrackMetadataLoader.TrackCallback
{
    final Audioplayer_1597455750_9cafd2563a this$0;
    final AudioItem val$item;

    Audioplayer_1597455750_9cafd2563a$16(Audioplayer_1597455750_9cafd2563a player, AudioItem audioitem)
    {
        this$0 = player;
        val$item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata trackmetadata)
    {
        Audioplayer_1597455750_9cafd2563a.access$3200(this$0, val$item, trackmetadata);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only error codes -3 and -1 keep the returned text. Other codes are ignored.
        if (i == -3 || i == -1)
        {
            this$0.lastBadHtml = s;
        }
    }
}
