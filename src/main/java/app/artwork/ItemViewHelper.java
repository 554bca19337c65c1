/*
 * Voice-search helpers and playback starters for list screens. search normalizes a spoken title
 * and finds a song by exact substring match. When approximate search is enabled, it falls back on
 * a toJamo key for Hangul targets under a ko locale, or on a two-letter fuzzy score otherwise.
 * Small lists are searched inline; large ones are handed to a SearchRunnable that posts
 * VOICE_SEARCH_COMPLETED. The match's RecyclerHolder is then scrolled to and later bound, and
 * playMode decides whether binding starts playback or only bounces the row. Every matcher reads
 * song text through one property selector, and Hangul keys are memoized in two static maps.
 */
package app.artwork;

import org.greenrobot.eventbus.EventBus;
import androidx.preference.PreferenceManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.library.Album;
import app.audio.library.AudioRepository;
import app.audio.library.RecyclerHolder;
import app.audio.library.Song;
import app.event.AppEvent;
import app.event.ComplexEvent;
import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.favorite.DuplicateAdapter;
import app.library.LongTaskThread;
import app.library.list.SongAdapter;
import app.playback.PlaybackQueue;
import app.player.util.PlaybackUtils;
import app.common.PrefsWriter;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class ItemViewHelper {

    /**
     * Pixels subtracted from the centering offset in scrollToCenter for every which value other
     * than 1.
     */
    public static final int scrollPadding = ScreenUtils.dpToPx(7.0F);

    /**
     * Default locale string, read once at class load; findBestMatch checks its first two letters
     * for ko.
     */
    public static String locale = Locale.getDefault().toString();

    public static ArrayList<Album> pendingItems;

    /**
     * -1 marks that the stored index has not been read yet.
     */
    public static int helpTextIndex = -1;
    /**
     * Read by bindPlayItem, bindSearchItem and playMatch: 1 or 2 starts playback and 2 also
     * shuffles; any other value, including -1, only animates the row.
     */
    public static int playMode = -1;

    /**
     * Hangul keys of song titles keyed by song.key, created lazily by getJamoKey; this class adds
     * entries and removes none.
     */
    public static ConcurrentHashMap<Long, String> jamoCache;

    /**
     * Hangul keys of artist, artist-name and folder strings, keyed by the text itself and filled
     * by getCachedJamo.
     */
    public static ConcurrentHashMap<String, String> jamoTextCache;

    public static String[] helpTexts = null;

    public static int getHelpTextIndex() {
        // Reads the preference on first use, defaulting to 0 when it is absent, and serves the
        // field afterwards.
        if (helpTextIndex == -1) {
            helpTextIndex = PreferenceManager.getDefaultSharedPreferences(MyApp.instance)
                    .getInt("voice_search_help_text_index", 0);
        }
        return helpTextIndex;
    }

    /**
     * Worker for large lists: it applies the same normalization and matching as the inline path to
     * the holder's list. It stores the match in the holder, or null if any exception is thrown.
     */
    public static class SearchRunnable implements Runnable
    {
        public final RecyclerHolder request;

        public SearchRunnable (RecyclerHolder request)
        {
            this.request = request;
        }

        @Override
        public void run() {

            if (request == null) {
                return;
            }

            String target = request.title.replaceAll("\\W+", "").toLowerCase();

            try {
                Song match = findBestMatch(request.songs, target, request.position);
                request.song = match;
            } catch (Exception e) {
                e.printStackTrace();
                request.song = null;
            }

            // Posted whether or not a song was found, so the receiver always gets the holder back.
            EventBus.getDefault().post(new UiEvent("EventsToUI.VOICE_SEARCH_COMPLETED", request));
        }
    }

    /**
     * which selects the song property searched (1 artist, 2 artistName, 3 parent folder, title
     * otherwise) and is also stored as the holder's position, which playMatch reads.
     */
    public static void search(RecyclerView view, final ArrayList<Song> songs, String title, int which) {

        // Lists under 300 songs are matched and scrolled on the calling thread; larger ones pass
        // through AppUtils.copyTracks into a holder with no song yet.
        if (songs.size() < 300) {
            String target = title.replaceAll("\\W+", "").toLowerCase();
            Song match = findBestMatch(songs, target, which);
            RecyclerHolder holder = new RecyclerHolder(view, songs, title, which, match, false);
            scrollToMatch(holder);

        } else {

            ArrayList<Song> copy = AppUtils.copyTracks(songs);
            RecyclerHolder holder = new RecyclerHolder(view, copy, title, which, null, true);

            // When LongTaskThread reports no long task, the search is posted to the long-task
            // runner via the event bus; otherwise a new thread runs it.
            if (LongTaskThread.getLongTaskCount() == 0) {
                EventBus.getDefault().post(new ComplexEvent(
                        "EventsToLongTask.EXECUTE_LONG_RUNNABLE", new SearchRunnable(holder)));
            } else {
                (new Thread(new SearchRunnable(holder))).start();
            }
        }
    }

    /**
     * A failed match is reported as a formatted toast and the holder is released. A match is
     * scrolled to only while the RecyclerView reference still resolves.
     */
    public static void scrollToMatch(RecyclerHolder holder) {

        Song match = holder.song;

        if (match == null) {
            String msg = String.format(
                    MyApp.getResourceString(R.string.voice_search_no_match_found), holder.title);
            UiEvent.showToast(msg);
            holder.release();
            return;
        }

        WeakReference<RecyclerView> recyclerRef = holder.recyclerRef;
        if (recyclerRef != null && recyclerRef.get() != null) {

            int index = holder.songs.indexOf(match);
            RecyclerView view = holder.recyclerRef.get();
            view.scrollToPosition(index);

            // scroll again once the item has been laid out
            view.postDelayed(new ItemScrollRetryRunnable(view, index, holder), 150L);
        }
    }

    /**
     * property picks the text compared (see getSearchText), and target must already be normalized
     * the same way. The longest matching text length bounds the tie-breaking offset scan. Example:
     * target love against titles Loveme and MyLove makes both candidates with bound 6; at offset 0
     * only loveme starts with love, so it wins.
     */
    public static Song findBestMatch(ArrayList<Song> songs, String target, int property) {

        int matchingLength = 0;
        ArrayList<Song> candidates = new ArrayList<>();

        candidates.clear();
        for (Song song : songs) {
            String normalized = getSearchText(song, property);
            if (normalized.contains(target)) {
                matchingLength = Math.max(normalized.length(), matchingLength);
                candidates.add(song);
            }
        }
        if (candidates.size() == 0) {
            // With no exact hit and the approximate setting off, the search fails with null.
            if (SettingsPrefs.isVoiceSearchApproximate()) {
                // Under a ko locale, a target containing Hangul is matched on toJamo keys, using
                // the same candidate and tie-break logic as the exact pass; a target without
                // Hangul goes to fuzzyMatch.
                if (locale.length() >= 2 && locale.substring(0, 2).equals("ko")) {
                    String korean = target
                            .replaceAll("[^ㄱ-ㅎㅏ-ㅣ가-힣]", "");
                    if (korean.isEmpty()) {
                        return fuzzyMatch(songs, target, property);
                    } else {
                        String jamo = toJamo(target);
                        int jamoMatchingLength = 0;
                        ArrayList<Song> more = new ArrayList<>();
                        for (Song song : songs) {
                            String check = getJamoKey(song, property);
                            if (check.contains(jamo)) {
                                jamoMatchingLength = Math.max(check.length(), jamoMatchingLength);
                                more.add(song);
                            }
                        }
                        if (more.size() == 0) {
                            return null;
                        } else if (more.size() == 1) {
                            return more.get(0);
                        } else {
                            return findByJamoPrefix(
                                    more, jamo, 0, jamoMatchingLength, property);
                        }
                    }
                }
                return fuzzyMatch(songs, target, property);
            }
            return null;
        }
        if (candidates.size() == 1) {
            return candidates.get(0);
        }
        return findByTextPrefix(candidates, target, 0, matchingLength, property);
    }

    /**
     * Recursive search for the earliest offset at which some song's text holds target; songs are
     * tried in list order at each offset. Once start plus target length passes end, no offset is
     * left and the first song is returned as the default.
     */
    public static Song findByTextPrefix(ArrayList<Song> songs,
                                        String target, int start, int end, int property) {

        if (target.length() + start > end) {
            return songs.get(0);
        }

        // find a song whose text holds target at this offset
        for (Song song : songs) {
            String normalized = getSearchText(song, property);
            if (normalized.substring(start, start + target.length()).equals(target)) {
                return song;
            }
        }

        // try the next offset
        return findByTextPrefix(songs, target, start + 1, end, property);
    }

    /**
     * Same offset scan as findByTextPrefix, applied to normalized album titles.
     */
    public static Album findAlbumByTextPrefix(ArrayList<Album> albums,
                                              String target, int start, int end, int property) {

        if (target.length() + start > end) {
            return albums.get(0);
        }

        for (Album album : albums) {
            if (normalize(album.title).substring(start, start + target.length()).equals(target)) {
                return album;
            }
        }

        return findAlbumByTextPrefix(albums, target, start + 1, end, property);
    }

    /**
     * Same offset scan as findByTextPrefix, comparing getJamoKey values instead of normalized
     * text.
     */
    public static Song findByJamoPrefix(
            ArrayList<Song> songs, String target, int start, int end, int property) {
        if (target.length() + start > end) {
            return songs.get(0);
        }

        for (Song song : songs) {
            String key = getJamoKey(song, property);
            if (key.substring(start, start + target.length()).equals(target)) {
                return song;
            }
        }
        return findByJamoPrefix(songs, target, start + 1, end, property);
    }

    /**
     * Properties 1 to 3 go through the text-keyed cache. Any other value uses the title cache
     * keyed by song.key, so songs with equal titles still get separate entries.
     */
    public static String getJamoKey(Song song, int property) {
        switch (property) {
            case 1:
                return getCachedJamo(song.artist);
            case 2:
                return getCachedJamo(song.artistName);
            case 3:
                return getCachedJamo(AppUtils
                        .getFileName(AppUtils.getParentDir(song)));
            default:
                if (jamoCache == null) {
                    jamoCache = new ConcurrentHashMap<>();
                }
                if (!jamoCache.containsKey(song.key)) {
                    jamoCache.put(song.key, toJamo(song.title));
                }
                return jamoCache.get(song.key);
        }
    }

    /**
     * Normalized text for a property: 1 artist, 2 artistName, 3 name of the song's parent folder,
     * anything else the title.
     */
    public static String getSearchText(Song song, int property) {
        switch (property) {
            case 1:
                return normalize(song.artist);
            case 2:
                return normalize(song.artistName);
            case 3:
                return normalize(AppUtils.getFileName(AppUtils
                        .getParentDir(song)));
        }
        return normalize(song.title);
    }

    /**
     * Computes the key the first time a text is requested and returns the stored value afterwards.
     */
    public static String getCachedJamo(String text) {
        if (jamoTextCache == null) {
            jamoTextCache = new ConcurrentHashMap<>();
        }
        if (!jamoTextCache.containsKey(text)) {
            jamoTextCache.put(text, toJamo(text));
        }
        return jamoTextCache.get(text);
    }

    /**
     * Removes every run of non-word characters and lower-cases the rest; for example, Don't Stop!
     * becomes dontstop.
     */
    public static String normalize(String str) {
        return str.replaceAll("\\W+", "").toLowerCase();
    }

    /**
     * Each call builds its result in its own buffer, so concurrent calls don't share state.
     */
    public static String toJamo(String str) {
        StringBuilder jamoBuffer = new StringBuilder();

        // Only characters in the Hangul letter and syllable ranges are kept; each one is mapped
        // through AppUtils.getHangulInitial and appended.
        str = str.replaceAll("[^ㄱ-ㅎㅏ-ㅣ가-힣]", "");
        for (int i = 0; i < str.length(); i++) {
            jamoBuffer.append(AppUtils
                    .getHangulInitial(str.substring(i, i + 1), true));
        }
        return jamoBuffer.toString();
    }

    // gather songs which are similar to input
    // 2-letter prefix matching is most important
    // return the first match if multiple songs found
    public static Song fuzzyMatch(ArrayList<Song> songs, String key, int property) {

        Song bestMatch = null;
        ArrayList<Song> candidates = new ArrayList<>();

        // count matching 2-letter chunks
        int length = key.length();

        // An empty key cannot match. A one-character key has no two-letter chunk, so no song
        // becomes a candidate and the result is null. Any candidate therefore implies a key of at
        // least 2 characters, which substring(0, 2) below relies on.
        if (length == 0) {
            return null;
        }

        // The number of chunks required grows with key length: 1 below 5 characters, 2 for 5 to 9,
        // 3 from 10. Example: key hello has chunks he, el, ll and lo, so a song text holding he
        // and lo reaches 2 and becomes a candidate.
        int need = 1;
        if (length >= 5) {
            need = 2;
        }
        if (length >= 10) {
            need = 3;
        }

        int matchCount;
        Iterator<Song> iterator = songs.iterator();
        while (iterator.hasNext()) {
            Song song = iterator.next();
            String source = getSearchText(song, property);
            matchCount = 0;
            for (int i = 0; i < length - 1; i++) {
                if (source.contains(key.substring(i, i + 2))) {
                    matchCount++;
                }
                if (matchCount >= need) {
                    candidates.add(song);
                    break;
                }
            }
        }

        if (candidates.size() == 0) {
            return null;
        }

        ArrayList<Song> similar = new ArrayList<>();

        // comparing key with a chunk found in each candidate
        // it will be the best match when 2-letter prefixes are same
        final String prefix = key.substring(0, 2);
        String fuzzy;
        double score;
        for (Song song : candidates) {

            StringBuilder jamoBuffer = new StringBuilder();

            // Hangul is stripped, a trailing space is added, and the text is padded with spaces to
            // at least the key length, so at least one key-length window always exists.
            fuzzy = getSearchText(song, property)
                    .replaceAll("[ㄱ-ㅎㅏ-ㅣ가-힣]", "");
            jamoBuffer.append(fuzzy).append(" ");
            if (length > jamoBuffer.length()) {
                for (int i = jamoBuffer.length(); i < length; i++) {
                    jamoBuffer.append(" ");
                }
            }
            fuzzy = jamoBuffer.toString();
            int fuzzyLength = fuzzy.length();

            // Slides a key-length window over the text; the first window scoring at least 0.65
            // decides the song. If the text shares the key's first two letters, the whole search
            // ends with this song; otherwise the song joins similar and the next candidate is
            // tried.
            for (int i = 0; i <= fuzzyLength - length; i++) {
                score = DuplicateAdapter.DuplicateLoader.similarity(key, fuzzy.substring(i, i + length));
                if (score >= 0.65) {
                    if (prefix.equals(fuzzy.substring(0, 2))) {
                        bestMatch = song;
                        break;
                    } else {
                        similar.add(song);
                        break;
                    }
                }
            }

            if (bestMatch != null) {
                break;
            }
        }

        if (bestMatch != null) {
            return bestMatch;
        }

        if (similar.size() == 0) {
            return null;
        }

        // Tie-break among similar songs: the earliest key position at which some song has the same
        // character wins, with songs checked in list order. For example, key abcd against texts
        // xbcd and zzcd picks xbcd at position 1. A text shorter than the position reached throws,
        // and the method then returns null.
        try {
            String keyChar;
            String found;
            for (int i = 0; i < length; i++) {
                keyChar = key.substring(i, i + 1);
                for (Song song : similar) {
                    found = getSearchText(song, property)
                            .substring(i, i + 1);
                    if (found.equals(keyChar)) {
                        bestMatch = song;
                        break;
                    }
                }
                if (bestMatch != null) {
                    break;
                }
            }
        } catch (Exception e) {
            return null;
        }

        // return the first match if multiple songs found
        if (bestMatch == null) {
            return similar.get(0);
        }

        return bestMatch;
    }

    /**
     * Centers the bound row, then either plays the album's songs when playMode is 1 or 2 or
     * bounces the row.
     */
    public static void bindPlayItem(
            RecyclerView.ViewHolder viewHolder, RecyclerView view, int position, int which, Album item) {
        scrollToCenter(view, viewHolder, position, which);
        if (playMode == 1 || playMode == 2) {
            playPending(item);
        } else {
            animateBounce(viewHolder);
        }
    }

    /**
     * The offset puts the item's center at the view's center, raised by the padding unless which
     * is 1. Example: a 1000 px view, a 100 px item and 21 px of padding give 500 - 50 - 21 = 429.
     * Nothing scrolls when the layout manager is null.
     */
    public static void scrollToCenter(
            RecyclerView view, RecyclerView.ViewHolder viewHolder, int position, int which) {

        int padding;

        if (which == 1) {
            padding = 0;
        } else {
            padding = scrollPadding;
        }

        int dy = view.getHeight() / 2 - viewHolder.itemView.getHeight() / 2 - padding;

        LinearLayoutManager llm = (LinearLayoutManager) view.getLayoutManager();
        if (llm != null) {
            llm.scrollToPositionWithOffset(position, dy);
        }
    }

    /**
     * Centers the matched row. With playMode 1 or 2, playMatch takes the holder; otherwise the
     * holder is released here before the bounce.
     */
    public static void bindSearchItem(
            RecyclerView.ViewHolder viewHolder, RecyclerHolder holder, int position) {
        scrollToCenter(holder.recyclerRef.get(), viewHolder, position, holder.position);
        if (playMode == 1 || playMode == 2) {
            playMatch(holder);
        } else {
            holder.release();
            animateBounce(viewHolder);
        }
    }

    /**
     * Builds the play queue from holder.position. 0 uses all library songs. 1 to 3 use lists from
     * PlaybackUtils.getSortedRelatedTracks with codes 100 to 102, titled by artist, artistName or
     * parent folder. 5 to 7 use the holder's own list under the same titles. 8 hands off through
     * SPEECH_RECOGNIZER_PLAY. Nothing happens when the list is empty or no song matched.
     */
    public static void playMatch(RecyclerHolder holder) {

        ArrayList<Song> songs = holder.songs;
        Song song = holder.song;
        int position = holder.position;

        if (songs == null || songs.size() == 0 || song == null) {
            return;
        }

        switch (position) {
            case 0:
                songs = AudioRepository.songs;
                PlaybackQueue.setSource(songs, SongAdapter.allListTitle, PlaybackQueue.allListTitle, false);
                break;
            case 1:
                // No break: the related list falls through to case 5, where it becomes the queue
                // source.
                songs = PlaybackUtils.getSortedRelatedTracks(song, 100);
            case 5:
                PlaybackQueue.setSource(
                        songs, song.artist, PlaybackQueue.albumTitle, false);
                break;
            case 2:
                songs = PlaybackUtils.getSortedRelatedTracks(song, 101);
            case 6:
                PlaybackQueue.setSource(
                        songs, song.artistName, PlaybackQueue.artistTitle, false);
                break;
            case 3:
                songs = PlaybackUtils.getSortedRelatedTracks(song, 102);
            case 7:
                // folder
                PlaybackQueue.setSource(
                        songs, AppUtils.getFileName(AppUtils
                                .getParentDir(song)), PlaybackQueue.folderTitle, false);
                break;

            case 8:

                boolean shuffled = playMode == 2;

                EventBus.getDefault().post(new AppEvent(
                        "EventsToAdapter.SPEECH_RECOGNIZER_PLAY", song, shuffled));
                return;
        }

        PlaybackQueue.shuffled = playMode == 2;

        // For positions 0 and 5 and above the matched song plays first; for 1 to 3 the queue's
        // first song plays.
        if (position == 0 || position >= 5) {
            PlaybackQueue.setCurrentSong(song);
        } else {
            PlaybackQueue.setCurrentSong(PlaybackQueue.getSongAt(0));
        }

        PlaybackEvent.post("EventsToPlayer.PLAY");
        AppEvent.post("EventsToAdapter.NOTIFY_TO_BS_PAGER_ADAPTER");
        holder.release();
    }

    /**
     * Grows the row from zero to full size over 750 ms; the end listener sets scale 1 explicitly
     * so the row is left at full size.
     */
    public static void animateBounce(RecyclerView.ViewHolder holder) {
        holder.itemView.setScaleX(0f);
        holder.itemView.setScaleY(0f);
        holder.itemView.animate().scaleX(1f).scaleY(1f).setDuration(750)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator a) {
                        super.onAnimationEnd(a);
                        holder.itemView.setScaleX(1f);
                        holder.itemView.setScaleY(1f);
                    }
                });
    }

    /**
     * Queues the whole album under its title and id and plays from its first song, shuffled when
     * playMode is 2.
     */
    public static void playPending(Album song) {
        PlaybackQueue.setSourceWithId(song.songs, song.title, song.id, false);
        PlaybackQueue.shuffled = playMode == 2;
        PlaybackQueue.setCurrentSong(PlaybackQueue.getSongAt(0));
        PrefsWriter.postEvent("EventsToPlayer.PLAY", EventBus.getDefault());
    }

    /**
     * Like playPending, but the caller supplies the list, start song and shuffle flag, and the
     * pager adapter is also notified.
     */
    public static void playFromList(
            ArrayList<Song> songs, Song song, Album item, boolean shuffled) {
        PlaybackQueue.setSourceWithId(songs, item.title, item.id, false);
        PlaybackQueue.shuffled = shuffled;
        PlaybackQueue.setCurrentSong(song);
        PlaybackEvent.post("EventsToPlayer.PLAY");
        AppEvent.post("EventsToAdapter.NOTIFY_TO_BS_PAGER_ADAPTER");
    }

}
