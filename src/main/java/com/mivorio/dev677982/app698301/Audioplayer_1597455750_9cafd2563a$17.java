package com.mivorio.dev677982.app698301;

/**
 * Fills the track-info fields for the item, then shows dialog 2 after dialog 3 is removed.
 */
final class Audioplayer_1597455750_9cafd2563a$17 implements TrackInfoCallback
{
    final Audioplayer_1597455750_9cafd2563a this$0;
    final AudioItem val$item;

    Audioplayer_1597455750_9cafd2563a$17(Audioplayer_1597455750_9cafd2563a player, AudioItem audioitem)
    {
        this$0 = player;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1597455750_9cafd2563a.access$4900(this$0);
        this$0.trackInfoTitle = val$item.title;
        // With no track info, the fields are set to empty strings so the dialog never shows values
        // left from an earlier track.
        if (trackInfo != null)
        {
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoAlbum = trackInfo.album;
            this$0.trackInfoYear = trackInfo.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Audioplayer_1597455750_9cafd2563a.access$4700(this$0);
        this$0.showingTrackInfo = true;
        Audioplayer_1597455750_9cafd2563a.access$5100(this$0);
        // All fields are set before showDialog so the dialog reads this item's values.
        this$0.showDialog(2);
    }
}
