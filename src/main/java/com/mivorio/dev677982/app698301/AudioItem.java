package com.mivorio.dev677982.app698301;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Its url is a file name in the playlist's asset folder for an asset,
 * and an http address otherwise; two items are the same track when their urls are equal.
 */
public class AudioItem implements Parcelable {

    /**
     * Where a track comes from, named as in the track-type arrays.
     */
    enum Source {
        ASSET,
        FILE,
        STREAM;

        boolean isLiveStream() {
            return this == STREAM;
        }
    }

    private static final AudioItem EMPTY = new AudioItem("", "", "", Source.FILE);

    final String url;
    final String title;
    final String description;
    final Source source;
    String artist = "";
    String album = "";
    String year = "";

    AudioItem(String url, String title, String description, Source source) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.source = source;
    }

    static AudioItem empty() {
        return EMPTY;
    }

    boolean isAsset() {
        return source == Source.ASSET;
    }

    boolean isRemote() {
        return source != Source.ASSET;
    }

    /**
     * Only remote files can be downloaded and kept.
     */
    boolean isCacheable() {
        return source == Source.FILE && url.length() > 0;
    }

    boolean matches(AudioItem other) {
        return other != null && url.equals(other.url);
    }

    static boolean isSameTrack(AudioItem a, AudioItem b) {
        return a != null && a.matches(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(url);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(source.name());
        parcel.writeString(artist);
        parcel.writeString(album);
        parcel.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel parcel) {
            AudioItem item = new AudioItem(parcel.readString(), parcel.readString(), parcel.readString(),
                    Source.valueOf(parcel.readString()));
            item.artist = parcel.readString();
            item.album = parcel.readString();
            item.year = parcel.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
