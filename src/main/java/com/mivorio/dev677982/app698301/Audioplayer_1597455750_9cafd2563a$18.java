package com.mivorio.dev677982.app698301;

/**
 * Fallback that shows only the item's title and description, with every other track-info field
 * blank.
 */
final class Audioplayer_1597455750_9cafd2563a$18
    implements Runnable
{

    final Audioplayer_1597455750_9cafd2563a this$0;
    final AudioItem val$item;

    Audioplayer_1597455750_9cafd2563a$18(Audioplayer_1597455750_9cafd2563a player, AudioItem audioitem)
    {
        this$0 = player;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1597455750_9cafd2563a.access$4900(this$0);
        Audioplayer_1597455750_9cafd2563a.access$5100(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Audioplayer_1597455750_9cafd2563a.access$4700(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
