/*
 * Finds songs that look like duplicates and lists them in a RecyclerView. A DuplicateLoader
 * compares every pair of songs and posts the sorted result as an AppEvent. onDataSetChanged
 * receives it on the main thread, copies it into the static items list and crossfades the
 * fragment's views. Each bound row shows cached file info or queues a DuplicateInfoTask, whose
 * text returns as a UiEvent and is written only if the row still carries that song's key. The
 * static items, infoCache and reloadOnCreate outlive any single adapter and are reset by
 * DuplicateFragment.onDestroy.
 */
package app.favorite;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;

import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.artwork.LyricsLoader;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.event.AppEvent;
import app.event.UiEvent;
import app.library.LongTaskThread;
import app.library.MediaScanner;
import app.player.util.PlaybackUtils;
import app.common.PrefsWriter;

public class DuplicateAdapter extends RecyclerView.Adapter
{
    /**
     * Static so the found duplicates survive when the fragment builds a new adapter; each finished
     * search replaces its whole content.
     */
    public static ArrayList<Song> items;
    /**
     * Info line per Song.key, filled only when a finished info task writes a row, so rebinding
     * that song skips reading its file again.
     */
    public static LongSparseArray<String> infoCache;
    // True at first, so the first adapter runs the exact search rather than showing an empty result.
    public static boolean reloadOnCreate = true;

    /**
     * Weak so a pending search result does not keep the fragment reachable; the finished-search
     * handler reads it when results arrive.
     */
    public WeakReference<DuplicateFragment> fragmentRef;

    /**
     * Creates the static containers on first use. When reloadOnCreate is set, the constructor
     * clears it and starts the exact search. Otherwise it reuses the existing items and sets
     * alphas directly: list shown and empty text hidden when there are items, the reverse when
     * there are none, and the progress bar hidden either way.
     */
    public DuplicateAdapter(DuplicateFragment fragment) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (infoCache == null) {
            infoCache = new LongSparseArray<>();
        }

        fragmentRef = new WeakReference<>(fragment);

        if (reloadOnCreate) {
            reloadOnCreate = false;
            loadDuplicates(false, true);
        }
        else {
            boolean isEmptyView = items.size() == 0;
            if (fragment.recyclerView != null) {
                fragment.recyclerView.setAlpha(isEmptyView ? 0f : 1f);
            }
            if (fragment.emptyText != null) {
                fragment.emptyText.setAlpha(isEmptyView ? 1f : 0f);
            }
            if (fragment.progressBar != null) {
                fragment.progressBar.setAlpha(0f);
            }
        }
    }

    @Override
    @NonNull
    public DuplicateViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        return inflateViewHolder(parent);
    }

    public DuplicateViewHolder inflateViewHolder(final ViewGroup parent) {
        @SuppressLint("InflateParams") View view = PrefsWriter.inflate(parent, R.layout.vh_duplicate, parent, false);
        return new DuplicateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final DuplicateViewHolder holder = (DuplicateViewHolder) viewHolder;

        // Positions outside items are ignored, leaving the row with whatever it showed before.
        if (AppUtils.isValidIndex(items.size(), position)) {
            final Song playlistItem = items.get(position);

            holder.thumbnail.setTag(String.valueOf(playlistItem.key));
            ArtworkLoader.showThumbnail(playlistItem, holder.thumbnail);
            holder.titleView.setText(playlistItem.title);
            holder.artistView.setText(playlistItem.artistName);
            holder.albumView.setText(playlistItem.artist);
            // Treats the song's duration field as seconds, multiplies by 1000 for Date's
            // milliseconds, and formats it as a medium date with a short time in the default
            // locale.
            holder.dateView.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(new Date(playlistItem.duration * 1000L)));

            // A cached line is shown at once. Otherwise the text is cleared and tagged with the
            // song key before the task is queued, so a result arriving after this row was rebound
            // to another song fails the key check and is dropped.
            if (infoCache.get(playlistItem.key) != null) {
                holder.infoView.setText(infoCache.get(playlistItem.key));
            }
            else {
                holder.infoView.setText("");
                holder.infoView.setTag(String.valueOf(playlistItem.key));
                PlaybackUtils.executeShortRunnable(new DuplicateInfoTask(playlistItem, holder.infoView));
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Events reach the adapter only while it is attached; registering here also delivers any
        // pending sticky search result immediately.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // DuplicateFragment.onDestroyView clears the RecyclerView's adapter, which triggers this
        // unregistration.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder) {
    }

    /**
     * Performs one duplicate search over a snapshot list and posts the outcome; exact selects
     * equality matching, and titleOnly lets the similarity search ignore artists.
     */
    public static class DuplicateLoader implements Runnable {
        public final boolean titleOnly;
        public final boolean exact;
        public ArrayList<Song> songs;

        public DuplicateLoader(ArrayList<Song> songs, boolean titleOnly, boolean exact) {
            this.titleOnly = titleOnly;
            this.exact = exact;
            this.songs = songs;
        }

        // ratio of matching characters, based on the Levenshtein distance
        public static double similarity(String s1, String s2) {
            if (s1.equals(s2)) {
                return 1.0;
            }

            String longer = s1;
            String shorter = s2;

            if (s1.length() < s2.length()) { // longer should always have greater length
                longer = s2;
                shorter = s1;
            }

            int longerLength = longer.length();

            if (longerLength == 0) {
                return 1.0;
            }

            // The equality test above is case-sensitive, but the distance uses lowercased text, so
            // strings differing only in case still score 1.0 here.
            longer = longer.toLowerCase();
            shorter = shorter.toLowerCase();

            // Single-row Levenshtein table: before costs[j-1] is overwritten it is the diagonal
            // cell, costs[j] is the cell above, and lastValue is the cell to the left in the row
            // being built.
            int[] costs = new int[shorter.length() + 1];

            for (int i = 0; i <= longer.length(); i++) {
                int lastValue = i;
                for (int j = 0; j <= shorter.length(); j++) {
                    if (i == 0) {
                        costs[j] = j;
                    } else if (j > 0) {
                        int newValue = costs[j - 1];

                        if (longer.charAt(i - 1) != shorter.charAt(j - 1))
                            newValue = Math.min(Math.min(newValue, lastValue), costs[j]) + 1;

                        costs[j - 1] = lastValue;
                        lastValue = newValue;
                    }
                }

                if (i > 0) {
                    costs[shorter.length()] = lastValue;
                }
            }

            // Example: 'Yesterday' vs 'Yesterdy' has distance 1 over a longer length of 9, giving
            // 8/9 ≈ 0.89; an empty string against 'abc' gives 0.
            return ((double) longerLength - (double) costs[shorter.length()])
                    / (double) longerLength;
        }

        @Override
        public void run() {
            // An empty snapshot triggers a query through the app's content resolver instead.
            if (songs.size() == 0) {
                songs = MediaScanner.querySongsFromDb(MyApp.instance.getContentResolver());
            }

            // The exact result is posted sticky so it still reaches an adapter that registers
            // after the search ends, as the constructor-started one does; the handler removes it
            // once consumed. The similarity result is posted plainly and reaches only adapters
            // registered at that moment.
            if (exact) {
                ArrayList<Song> dupes = findExactDuplicates(songs);
                EventBus.getDefault()
                        .postSticky(new AppEvent("EventsToAdapter.NOTIFY_LOAD_DUPLICATES_FINISH", dupes));
            }
            else {
                ArrayList<Song> dupes = findSimilarDuplicates(songs, titleOnly);
                EventBus.getDefault()
                        .post(new AppEvent("EventsToAdapter.NOTIFY_LOAD_DUPLICATES_FINISH", dupes));
            }
        }
    }

    /**
     * Compares every ordered pair, so cost grows with the square of the song count. A title score
     * above 0.8 suffices when titleOnly is set; otherwise artist names must also score above 0.8.
     * Only song1 is added, and since the score is symmetric its partner is added on its own pass,
     * so each side of a match appears once.
     */
    private static ArrayList<Song> findSimilarDuplicates(ArrayList<Song> songs, boolean titleOnly) {
        ArrayList<Song> dupes = new ArrayList<>();

        for (Song song1 : songs) {
            for (Song song2 : songs) {
                // Comparing keys skips a song against itself and also any other entry sharing its
                // key.
                if (song1.key != song2.key) {
                    double issame = DuplicateLoader.similarity(song1.title, song2.title);

                    // Strictly greater: one edit in a five-letter title scores exactly 0.8 and
                    // does not count.
                    if (issame > 0.8) {
                        if (titleOnly) {
                            if (!dupes.contains(song1)) {
                                dupes.add(song1);
                            }
                            continue;
                        }

                        String s1 = song1.artistName;
                        String s2 = song2.artistName;

                        issame = DuplicateLoader.similarity(s1, s2);

                        if (issame > 0.8) {
                            if (!dupes.contains(song1)) {
                                dupes.add(song1);
                            }
                        }
                    }
                }
            }
        }

        Collections.sort(dupes, TitleCaseComparator.INSTANCE);

        return dupes;
    }

    /**
     * Same pairwise scan, but both title and artist name must be equal, case included.
     */
    private static ArrayList<Song> findExactDuplicates(ArrayList<Song> songs) {
        ArrayList<Song> dupes = new ArrayList<>();

        for (Song song1 : songs) {
            for (Song song2 : songs) {
                if (song1.key != song2.key) {

                    if (song1.title.equals(song2.title)
                            && song1.artistName.equals(song2.artistName)
                    ) {
                        if (!dupes.contains(song1)) {
                            dupes.add(song1);
                        }
                    }
                }
            }
        }

        Collections.sort(dupes, TitleComparator2.INSTANCE);

        return dupes;
    }

    /**
     * Snapshots AudioRepository.getSongs() into a loader, run on a fresh Thread when
     * LongTaskThread reports a nonzero long-task count, otherwise through
     * PlaybackUtils.executeLongRunnable.
     */
    public void loadDuplicates(boolean titleOnly, boolean exact) {
        DuplicateLoader command = new DuplicateLoader(AudioRepository.getSongs(), titleOnly, exact);

        if (LongTaskThread.getLongTaskCount() != 0) {
            new Thread(command).start();
        }
        else {
            PlaybackUtils.executeLongRunnable(command);
        }
    }

    /**
     * Exposes the owning adapter as a field and passes this holder to each of the three click
     * listeners it installs: the whole row, the artwork overlay and the delete button.
     */
    public class DuplicateViewHolder extends RecyclerView.ViewHolder
    {
        public final DuplicateAdapter adapter = DuplicateAdapter.this;
        public ImageView thumbnail;
        public TextView artistView;
        public TextView titleView;
        public TextView albumView;
        public TextView infoView;
        public TextView dateView;
        public ImageButton deleteButton;

        public DuplicateViewHolder(@NonNull View v) {
            super(v);

            thumbnail = v.findViewById(R.id.image_view);
            artistView = v.findViewById(R.id.text_artist);
            titleView = v.findViewById(R.id.text_title);
            albumView = v.findViewById(R.id.text_album);
            infoView = v.findViewById(R.id.text_info);
            dateView = v.findViewById(R.id.text_date);
            deleteButton = v.findViewById(R.id.button_delete);

            v.setOnClickListener(new PlayTrackClickListener(this));
            View artworkOverlap = (v.findViewById(R.id.image_view_overlap));
            artworkOverlap.setOnClickListener(new EditTagClickListener(this));
            deleteButton.setOnClickListener(new TrackMenuClickListener2(this));
        }
    }

    /**
     * Sticky subscription means a search result posted before registration is handled as soon as
     * the adapter attaches; MAIN mode keeps list changes and notifications on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDataSetChanged(AppEvent event) {
        switch (event.name) {
            case "EventsToAdapter.NOTIFY_DATA_CHANGE":
                if (items == null) {
                    break;
                }

                // Removes at most one item per event: the first no longer found in
                // AudioRepository.songs. Its index is read before removal so notifyItemRemoved
                // gets the old position.
                for (Iterator<Song> it = items.iterator(); it.hasNext(); ) {
                    Song item = it.next();
                    if (!AudioRepository.songs.contains(item)) {
                        int position = items.indexOf(item);
                        it.remove();
                        notifyItemRemoved(position);
                        break;
                    }
                }
                break;
            case "EventsToAdapter.NOTIFY_SINGLE_TAG_CHANGED":
                if (items == null) {
                    return;
                }

                Song leftSong = event.payload;

                if (leftSong != null) {
                    // Copies the edited tag fields onto every entry with the same key, then
                    // refreshes all rows since the positions of changed entries are not tracked.
                    for (Song song : items) {
                        if (song.key == leftSong.key) {
                            song.title = leftSong.title;
                            song.artistName = leftSong.artistName;
                            song.artist = leftSong.artist;
                            song.year = leftSong.year;
                        }
                    }
                    notifyDataSetChanged();
                }
                break;
            case "EventsToAdapter.NOTIFY_LOAD_DUPLICATES_FINISH":
                if (items == null) {
                    items = new ArrayList<>();
                }
                // Replaces the whole list, then fades the list in and the progress bar out,
                // showing the empty text only when nothing was found. Removing the sticky event
                // keeps a later registration from applying the same result again.
                items.clear();
                items.addAll(event.items);
                notifyDataSetChanged();

                boolean isDataEmpty = items.size() == 0;
                DuplicateFragment fragment = fragmentRef.get();
                fragment.crossfadeViews(false, isDataEmpty);
                EventBus.getDefault().removeStickyEvent(event);
                break;
        }
    }

    /**
     * Reads one song's file details and sends the text back as a UiEvent. The TextView is held
     * weakly so a queued task does not keep a discarded row reachable.
     */
    public static class DuplicateInfoTask implements Runnable
    {
        public final Song item;
        public final WeakReference<TextView> textRef;

        public DuplicateInfoTask(Song item, TextView infoView) {
            this.item = item;
            textRef = new WeakReference<>(infoView);
        }

        /**
         * Keeps only digits; 1000 or more is shown in Mbps with two decimals, e.g. '1411' gives
         * '1.41Mbps ', otherwise the digits plus 'kbps ', e.g. '320' gives '320kbps '. The decimal
         * separator follows the default locale. The trailing space separates it from the encoding
         * type appended next. A digit string too long for int makes parseInt throw.
         */
        public final String formatBitrate(String bitRate) {
            // remove non-digits
            String digits = bitRate.replaceAll("[^0-9]","");
            int bitsPerSecond = digits.isEmpty() ? 0 : Integer.parseInt(digits);
            return bitsPerSecond >= 1000 ? (new StringBuilder())
                    .append(String.format(Locale.getDefault(), "%.02f", bitsPerSecond / 1000f))
                    .append("Mbps ").toString()
                    : PrefsWriter.builderOf(digits).append("kbps ").toString();
        }

        public final String formatDecimal(float value) {
            return String.format(Locale.getDefault(), "%.01f", value);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            String newInfo = "";
            // From Android Q the info comes from LyricsLoader.getFileInfo; older releases read the
            // audio header from the path stored in item.album.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                newInfo = LyricsLoader.getFileInfo(item);
            }
            else {
                try {
                    File file = new File(item.album);
                    AudioFile f = AudioFileIO.read(file);
                    AudioHeader header = f.getAudioHeader();
                    String samplingFrequency = header.getSampleRate();
                    // remove non-digits
                    samplingFrequency = samplingFrequency.replaceAll("[^0-9]","");
                    // Falling back to 0 keeps parseFloat from failing on a rate with no digits;
                    // '44100' becomes 44.1kHz.
                    if (samplingFrequency.isEmpty()) {
                        samplingFrequency = "0";
                    }
                    // Order: formatted trackNumber value, size in MB (5,242,880 bytes gives 5.0),
                    // sample rate, bitrate, then the upper-cased encoding type.
                    newInfo = (new StringBuilder())
                            .append(AppUtils.formatDuration(item.trackNumber))
                            .append(" ")
                            .append(formatDecimal(file.length() / 1024f / 1024f))
                            .append("MB ")
                            .append(formatDecimal(Float.parseFloat(samplingFrequency) / 1000f))
                            .append("kHz ")
                            .append(formatBitrate(header.getBitRate()))
                            .append(header.getEncodingType().toUpperCase())
                            .toString();
                }
                catch (Exception e) {
                    // Any read or parse failure leaves newInfo at its initial value, which is
                    // still posted like a normal result.
                    e.printStackTrace();
                }
            }

            // This can run away from the main thread, so the text is not applied here; the
            // MAIN-mode UiEvent handler runs the carried action.
            UiEvent event = new UiEvent("EventsToUI.DUPLICATE_INFO_TASK_FINISHED", new app.favorite.LabelUpdateRunnable(this, newInfo));
            EventBus.getDefault().post(event);
        }

        /**
         * Applies a finished info string: it writes and caches the text only if the view still
         * exists and its tag still equals this song's key, so a row rebound to another song keeps
         * its own text.
         */
        private static class LabelUpdateRunnable implements Runnable
        {
            private final DuplicateInfoTask task;
            private final String info;

            LabelUpdateRunnable (DuplicateInfoTask task, String info) {
                this.task = task;
                this.info = info;
            }

            @Override
            public void run() {
                TextView infoView = task.textRef.get();
                if (infoView != null) {
                    if (String.valueOf(task.item.key).equals(infoView.getTag())) {
                        infoView.setText(info);
                        infoCache.put(task.item.key, info);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSetChanged(UiEvent event) {
        if ("EventsToUI.UPDATE_UI".equals(event.name)) {
            notifyDataSetChanged();
        }
        else if ("EventsToUI.DUPLICATE_INFO_TASK_FINISHED".equals(event.name)) {
            event.action.run();
        }
    }
}
