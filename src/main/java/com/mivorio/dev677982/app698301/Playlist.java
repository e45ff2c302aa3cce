package com.mivorio.dev677982.app698301;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The tracks of one audio screen, with the current track and the modes that choose the next one.
 * A screen and AudioService may hold the same instance, so changes made on either side show on
 * both.
 */
public class Playlist {

    enum RepeatMode {
        OFF,
        ONE_TRACK,
        ALL_TRACKS
    }

    enum ShuffleMode {
        SEQUENTIAL,
        SHUFFLE
    }

    /**
     * AUTOMATIC: built from the screen's track arrays.
     */
    enum PlaylistSource {
        AUTOMATIC
    }

    /**
     * MANUAL moves on at the listener's request; COMPLETED after a track has played to its end,
     * where the repeat mode decides.
     */
    enum AdvanceReason {
        MANUAL,
        COMPLETED
    }

    /**
     * The track type of a feed entry in the track arrays.
     */
    static final String PODCAST = "podcast";

    private static Random random;

    /**
     * The storage key of the screen the playlist belongs to.
     */
    String id;
    /**
     * The class name of the screen that owns the playlist.
     */
    String name;
    String description;
    String author;
    String category;
    String artwork;
    /**
     * The asset folder of the ASSET tracks.
     */
    String folder = "audio";
    PlaylistSource source = PlaylistSource.AUTOMATIC;
    RepeatMode repeatMode = RepeatMode.OFF;
    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    AudioService.PlaybackState playerStatus = AudioService.PlaybackState.Stopped;

    private final List<AudioItem> items;
    private int currentIndex = -1;
    /**
     * The order the tracks play in while shuffling, as indexes into items.
     */
    private int[] order;

    Playlist(String id, List<AudioItem> items) {
        this.id = id;
        this.items = new ArrayList<AudioItem>(items);
    }

    /**
     * Makes the shared random source that shuffling draws from.
     */
    static synchronized void prepare() {
        if (random == null) {
            random = new Random();
        }
    }

    /**
     * True when the arrays hold a feed, whose items are only known once the playlist is expanded.
     */
    static boolean isExpandable(Context context, int typesResId, int filesResId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesResId);
        String[] files = resources.getStringArray(filesResId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (PODCAST.equals(types[i]) && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    private static String entry(String[] values, int index) {
        return index < values.length ? values[index] : "";
    }

    /**
     * The track for one entry of the arrays; a track with no title is called by its url.
     */
    private static AudioItem createItem(String[] files, String[] titles, String[] descriptions, String[] types, int index) {
        String url = files[index];
        String title = entry(titles, index);
        return new AudioItem(url, title.length() > 0 ? title : url, entry(descriptions, index),
                AudioItem.Source.valueOf(entry(types, index).toUpperCase(Locale.US)));
    }

    /**
     * The path of an asset track among the assets: in the folder, when there is one.
     */
    static String assetPath(String folder, String url) {
        return folder != null && !"".equals(folder) ? folder + "/" + url : url;
    }

    int size() {
        return items.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /**
     * The cache key of a track: its url.
     */
    String getKey(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.url : null;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        currentIndex = index;
    }

    AudioItem getCurrent() {
        return getItem(currentIndex);
    }

    boolean isCurrentAt(int index) {
        return index == currentIndex && isValidIndex(index);
    }

    int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).matches(item)) {
                return i;
            }
        }
        return -1;
    }

    int indexOfTitle(String title) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).title.equals(title)) {
                return i;
            }
        }
        return -1;
    }

    boolean isSamePlaylist(Playlist other) {
        return other != null && id != null && id.equals(other.id);
    }

    /**
     * The same playlist with the same tracks in the same places, at the same track.
     */
    boolean isEqualTo(Playlist other) {
        if (!isSamePlaylist(other) || other.size() != size() || other.currentIndex != currentIndex) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).matches(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    boolean isSameOrder(Playlist other) {
        return other != null && Arrays.equals(playOrder(), other.playOrder());
    }

    /**
     * Draws a new playing order.
     */
    void shuffle() {
        prepare();
        List<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            positions.add(i);
        }
        Collections.shuffle(positions, random);
        order = new int[positions.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = positions.get(i);
        }
    }

    private int[] playOrder() {
        if (shuffleMode == ShuffleMode.SHUFFLE) {
            if (order == null || order.length != items.size()) {
                shuffle();
            }
            return order;
        }
        int[] sequence = new int[items.size()];
        for (int i = 0; i < sequence.length; i++) {
            sequence[i] = i;
        }
        return sequence;
    }

    private static int positionOf(int[] order, int index) {
        for (int i = 0; i < order.length; i++) {
            if (order[i] == index) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Makes the next track current. A completed track plays again with ONE_TRACK, and the list
     * starts over after its last track with ALL_TRACKS; otherwise a completed last track ends it.
     * A manual move always goes round. Returns false when nothing is to play next.
     */
    boolean advance(AdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        int[] order = playOrder();
        int position = positionOf(order, currentIndex) + 1;
        if (position >= order.length) {
            if (reason == AdvanceReason.COMPLETED && repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = 0;
        }
        currentIndex = order[position];
        return true;
    }

    /**
     * Makes the track before the current one current, going round to the last one.
     */
    void previous() {
        if (items.isEmpty()) {
            return;
        }
        int[] order = playOrder();
        int position = positionOf(order, currentIndex) - 1;
        currentIndex = order[position < 0 ? order.length - 1 : position];
    }

    /**
     * Builds a playlist for a screen, from its track arrays.
     */
    static class PlaylistBuilder {
        String storageKey;
        PlaylistSource source = PlaylistSource.AUTOMATIC;
        ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        RepeatMode repeatMode = RepeatMode.OFF;
        String ownerName;
        private final List<AudioItem> tracks = new ArrayList<AudioItem>();

        PlaylistBuilder(Context context) {
        }

        PlaylistBuilder withTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
            Resources resources = context.getResources();
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] types = resources.getStringArray(typesResId);
            for (int i = 0; i < files.length; i++) {
                tracks.add(createItem(files, titles, descriptions, types, i));
            }
            return this;
        }

        Playlist build() {
            Playlist playlist = new Playlist(storageKey, tracks);
            playlist.name = ownerName;
            playlist.source = source;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            return playlist;
        }
    }

    /**
     * Where a store or an expander stands with its work.
     */
    private enum Progress {
        PENDING,
        RUNNING,
        DONE,
        FAILED
    }

    /**
     * Saves a playlist as JSON in the app's files, with the time it was saved, and loads it back.
     */
    static class PlaylistStore {
        enum CancelMode {
            NONE,
            CANCELLED
        }

        volatile CancelMode cancelMode = CancelMode.NONE;
        long timestamp;
        private volatile Progress progress = Progress.PENDING;
        private Playlist playlist;
        private JSONObject saved;

        PlaylistStore() {
        }

        PlaylistStore(Playlist playlist) {
            this.playlist = playlist;
        }

        boolean isPending() {
            return progress == Progress.PENDING;
        }

        boolean isRunning() {
            return progress == Progress.RUNNING;
        }

        boolean isCancelled() {
            return cancelMode == CancelMode.CANCELLED;
        }

        /**
         * True when the file was read but holds no playlist.
         */
        boolean hasFailed() {
            return progress == Progress.FAILED;
        }

        /**
         * Throws FileNotFoundException when nothing has been saved under the name.
         */
        void load(Context context, String fileName) throws IOException {
            progress = Progress.RUNNING;
            byte[] bytes = StorageUtils.readAll(context.openFileInput(fileName));
            if (isCancelled()) {
                return;
            }
            try {
                saved = new JSONObject(new String(bytes, "UTF-8"));
                timestamp = saved.getLong("timestamp");
                progress = Progress.DONE;
            } catch (JSONException e) {
                progress = Progress.FAILED;
            }
        }

        Playlist buildPlaylist(Context context) {
            try {
                JSONArray tracks = saved.getJSONArray("items");
                List<AudioItem> items = new ArrayList<AudioItem>();
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    AudioItem item = new AudioItem(track.getString("url"), track.getString("title"),
                            track.optString("description"), AudioItem.Source.valueOf(track.getString("source")));
                    item.artist = track.optString("artist");
                    item.album = track.optString("album");
                    item.year = track.optString("year");
                    items.add(item);
                }
                Playlist playlist = new Playlist(saved.getString("id"), items);
                playlist.name = saved.optString("name", null);
                playlist.description = saved.optString("description", null);
                playlist.author = saved.optString("author", null);
                playlist.category = saved.optString("category", null);
                playlist.artwork = saved.optString("artwork", null);
                playlist.source = PlaylistSource.valueOf(saved.getString("source"));
                return playlist;
            } catch (JSONException e) {
                progress = Progress.FAILED;
                return null;
            }
        }

        void save(Context context, String fileName) throws IOException {
            progress = Progress.RUNNING;
            try {
                JSONObject root = new JSONObject();
                root.put("timestamp", System.currentTimeMillis());
                root.put("id", playlist.id);
                root.put("name", playlist.name);
                root.put("description", playlist.description);
                root.put("author", playlist.author);
                root.put("category", playlist.category);
                root.put("artwork", playlist.artwork);
                root.put("source", playlist.source.name());
                JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.items) {
                    tracks.put(new JSONObject().put("url", item.url).put("title", item.title)
                            .put("description", item.description).put("source", item.source.name())
                            .put("artist", item.artist).put("album", item.album).put("year", item.year));
                }
                root.put("items", tracks);
                FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    out.write(root.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                progress = Progress.DONE;
            } catch (JSONException e) {
                progress = Progress.FAILED;
                throw new IOException(e);
            }
        }
    }

    /**
     * Builds a screen's playlist from its track arrays, fetching each feed entry and making one
     * track of each of its items. Feed details fill the playlist's description, author, category
     * and artwork where they are not set yet.
     */
    static class PlaylistExpander {
        String description;
        String author;
        String category;
        String artwork;
        private final String id;
        private final String name;
        private volatile Progress progress = Progress.PENDING;
        private volatile boolean cancelled;
        private final List<AudioItem> tracks = new ArrayList<AudioItem>();

        PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        boolean isPending() {
            return progress == Progress.PENDING;
        }

        boolean isRunning() {
            return progress == Progress.RUNNING;
        }

        boolean isCancelled() {
            return cancelled;
        }

        void cancel() {
            cancelled = true;
        }

        PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) {
            progress = Progress.RUNNING;
            try {
                for (int i = 0; i < files.length && !cancelled; i++) {
                    if (PODCAST.equals(entry(types, i))) {
                        readFeed(files[i]);
                    } else {
                        tracks.add(createItem(files, titles, descriptions, types, i));
                    }
                }
                progress = Progress.DONE;
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
                progress = Progress.FAILED;
            }
            return this;
        }

        /**
         * The expanded playlist, or null when expanding failed or was cancelled.
         */
        Playlist build() {
            if (progress != Progress.DONE || cancelled) {
                return null;
            }
            Playlist playlist = new Playlist(id, tracks);
            playlist.name = name;
            playlist.description = description;
            playlist.author = author;
            playlist.category = category;
            playlist.artwork = artwork;
            return playlist;
        }

        private void readFeed(String feedUrl) throws IOException, XmlPullParserException {
            HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(connection.getInputStream(), null);
                boolean inItem = false;
                String title = null;
                String text = null;
                String itemAuthor = null;
                String url = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !cancelled; event = parser.next()) {
                    String tag = parser.getName();
                    if (event == XmlPullParser.END_TAG && "item".equals(tag)) {
                        if (url != null) {
                            AudioItem item = new AudioItem(url, title != null ? title : url, text, AudioItem.Source.FILE);
                            item.artist = itemAuthor != null ? itemAuthor : "";
                            tracks.add(item);
                        }
                        inItem = false;
                    } else if (event != XmlPullParser.START_TAG) {
                        continue;
                    } else if ("item".equals(tag)) {
                        inItem = true;
                        title = text = itemAuthor = url = null;
                    } else if ("enclosure".equals(tag)) {
                        url = parser.getAttributeValue(null, "url");
                    } else if ("itunes:image".equals(tag) && artwork == null) {
                        artwork = parser.getAttributeValue(null, "href");
                    } else if ("title".equals(tag) && inItem) {
                        title = parser.nextText();
                    } else if ("description".equals(tag)) {
                        String value = parser.nextText();
                        if (inItem) {
                            text = value;
                        } else if (description == null) {
                            description = value;
                        }
                    } else if ("itunes:author".equals(tag)) {
                        String value = parser.nextText();
                        if (inItem) {
                            itemAuthor = value;
                        } else if (author == null) {
                            author = value;
                        }
                    } else if ("category".equals(tag) && category == null) {
                        category = parser.nextText();
                    }
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
