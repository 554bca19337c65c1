/*
 * Shows a dialog listing the favorites list and the stored playlists, where choosing one replaces
 * the playback queue with its songs, starts playback and can also start a sleep timer. Playlists
 * are loaded in the adapter's constructor, which `onCreateView` runs, and `loadPlaylists` retries
 * every 100 ms until stored playlists appear beside favorites. `playPlaylist` reaches the dialog
 * only through a weak reference. It reads the dialog's checkbox and `sleepTimerMinutes`, starts
 * playback and the optional timer, then dismisses the dialog after 150 ms. `onDestroyView` clears
 * the list and the reference, so later calls do nothing.
 */
package app.ui.dialog;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.AppStatePrefs;
import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;
import app.audio.library.Album;
import app.audio.library.AudioRepository;
import app.audio.library.Song;
import app.common.PrefsWriter;
import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.favorite.FavoriteAdapter;
import app.player.listeners.BottomSheetContent;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;
import app.ui.handler.AnimatedDialogFragment;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;
import com.peldero.frannyplayer.fragments.bottomsheet.BSContainerFragment;
import com.peldero.frannyplayer.receivers.SleepTimerReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Dialog fragment whose fields are public because `PlaylistAdapter.playPlaylist` reads
 * `sleepCheckBox` and `sleepTimerMinutes` from it when a playlist is chosen.
 */
public class AddToPlaylistDialog2 extends AnimatedDialogFragment {
    /**
     * The value 0 is used as the first queue index, the sleep-minute value that turns the timer
     * off, the lowest stored volume that is applied, and the flags passed to `setStreamVolume`.
     */
    public static final int INITIAL_STATE = 0;

    public AppCompatCheckBox sleepCheckBox;
    public RecyclerView playlistView;

    /**
     * Read once per view creation from the "sleep_timer_minute" preference, defaulting to 60; a
     * stored 0 turns the timer off in `playPlaylist`.
     */
    public int sleepTimerMinutes;

    public PlaylistAdapter adapter;

    //region View management
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_to_playlist, container, false);

        // The layout holds two button rows, and only the single close button row is shown in this
        // dialog.
        view.findViewById(R.id.button_layout_add_to_playlist).setVisibility(View.GONE);
        view.findViewById(R.id.button_layout_playlist).setVisibility(View.VISIBLE);

        ThemeUtils.styleCard(view.findViewById(R.id.root));
        ThemeUtils.styleDivider(view.findViewById(R.id.line_top));

        TextView textView = view.findViewById(R.id.title);
        ThemeUtils.applyTextColor(textView);
        textView.setText(getString(R.string.dialog_playlist_title));

        sleepTimerMinutes = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getInt("sleep_timer_minute", 60);
        int displaySleepTimerMinutes = sleepTimerMinutes;
        // With the default of 60 the label reads the checkbox string followed by " [60" plus the
        // minute string and "]".
        String text = getString(R.string.dialog_playlist_check_box) + " [" + displaySleepTimerMinutes + getString(R.string.dialog_playlist_sleep_timer_minute) + "]";
        sleepCheckBox = view.findViewById(R.id.checkbox);
        sleepCheckBox.setText(text);
        ScreenUtils.setTextViewSize(sleepCheckBox, 15);
        // Style mode 1 gets one fixed light text color and the same tint for both checked and
        // unchecked boxes; other modes keep the layout's colors.
        if (ThemeUtils.getStyleMode() == 1) {
            sleepCheckBox.setTextColor(-2302756);
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_checked }, // checked
                    new int[] { }
            };
            int[] colors = new int[] {
                    -2302756,
                    -2302756
            };
            sleepCheckBox.setButtonTintList(new ColorStateList(states, colors));
        }

        playlistView = view.findViewById(R.id.recycler_view);
        playlistView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        playlistView.setLayoutManager(layoutManager);
        // The constructor calls `loadPlaylists` at once, so rows may already be present when the
        // adapter is attached.
        adapter = new PlaylistAdapter(this);
        playlistView.setAdapter(adapter);

        Button cancelButton = view.findViewById(R.id.button_close_playlist);
        // The close button only dismisses; the dialog otherwise closes itself after a playlist
        // starts.
        cancelButton.setOnClickListener(new DismissClickListener4(this));
        ThemeUtils.styleButton(cancelButton, true);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sleepCheckBox = null;

        // Detaching the adapter and layout manager lets the released view tree drop its references
        // to them.
        if (playlistView != null) {
            playlistView.setAdapter(null);
            playlistView.setLayoutManager(null);
            playlistView = null;
        }

        // Clearing the list and the weak reference makes any later `playPlaylist` call on this
        // adapter fail its `dialogRef` check and do nothing.
        if (adapter != null) {
            if (adapter.playlists != null) {
                adapter.playlists.clear();
                adapter.playlists = null;
            }
            adapter.dialogRef = null;
            adapter = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The window is sized here, after the dialog exists, and only while it is attached to an
        // activity.
        if (dialog != null && dialog.getWindow() != null && getActivity() != null) {
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
            Point screenSize = ScreenUtils.getScreenSize();
            boolean phone = AppUtils.isPhone();
            float widthPercent;
            // Width is a share of the shorter screen side: 92% on phones and 65% on other devices.
            if (!phone) widthPercent = 0.65f;
            else        widthPercent = 0.92f;
            float heightPercent;
            // Height is a share of the full screen height: phones use 83% in portrait, other
            // devices 65%, and both use 90% in landscape.
            if (!phone) heightPercent = ScreenUtils.isPortrait() ? 0.65f : 0.90f;
            else        heightPercent = ScreenUtils.isPortrait() ? 0.83f : 0.90f;
            int screenWidth   = screenSize.x;
            int cappedWidthPx = ScreenUtils.dpToPx(390f);
            // Example: a phone at 1080x2340 in portrait gives min(cap, 993) px wide and 1942 px
            // high, where the cap is 390 dp converted to pixels.
            window.setLayout(Math.min(cappedWidthPx, (int) (Math.min(screenWidth, screenSize.y) * widthPercent)),
                    (int) (screenSize.y * heightPercent));
        }
    }
    //endregion

    public static class PlaylistAdapter extends RecyclerView.Adapter {
        /**
         * Rows shown by the list, rebuilt by `loadPlaylists`; `onDestroyView` sets it to null.
         */
        public ArrayList<Album> playlists =  new ArrayList<>();
        /**
         * Weak, so a pending click or delayed retry does not keep a closed dialog alive.
         */
        public WeakReference<AddToPlaylistDialog2> dialogRef;

        public class PlaylistViewHolder extends RecyclerView.ViewHolder {
            /**
             * Gives the listeners built below access to the owning adapter.
             */
            public final PlaylistAdapter adapter = PlaylistAdapter.this;
            public LinearLayout root;
            public ImageView imageView;
            public TextView titleView, descriptionView;

            public PlaylistViewHolder(View view) {
                super(view);
                root = view.findViewById(R.id.root);
                imageView = view.findViewById(R.id.image_view);
                titleView = view.findViewById(R.id.text_app_bar_title);
                descriptionView = view.findViewById(R.id.text_description);

                imageView.setBackground(ArtworkLoader.createRoundedDrawable(Color.TRANSPARENT, 8));
                imageView.setClipToOutline(true);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setTypeface(Typeface.DEFAULT);

                // A tap on the row and a tap on the shuffle button each get their own listener
                // holding this holder.
                view.setOnClickListener(new TagSaveListener(this));

                ImageButton shuffleButton = view.findViewById(R.id.button_shuffle);
                shuffleButton.setImageResource(R.drawable.ic_menu_shuffle);
                shuffleButton.setVisibility(View.VISIBLE);
                shuffleButton.setOnClickListener(new ActionClickListener2(this));

                // The shuffle icon is tinted by style mode: style 0 gets one fixed color and every
                // other mode another.
                int iconColor = ThemeUtils.getStyleMode() == 0 ? -5263441 : -11184811;
                Drawable shuffleDrawable = shuffleButton.getDrawable();
                if (shuffleDrawable != null) {
                    Drawable wrapped = DrawableCompat.wrap(shuffleDrawable);
                    wrapped.setTint(iconColor);
                }
            }
        }

        /**
         * Builds a new list so the shown rows only change when loading succeeded: favorites always
         * go first, then the stored playlists.
         */
        public final void loadPlaylists() {
            ArrayList<Album> allPlaylists = new ArrayList<>();

            // always display favorite list
            if (FavoriteAdapter.queue == null) {
                // Loads favorites on first use so the copy below has a queue to read.
                FavoriteAdapter.refreshFavorites(false);
            }
            ArrayList<Song> favoriteSongs = new ArrayList<>(FavoriteAdapter.queue);
            String favoriteTitle = MyApp.getResourceString(R.string.favorite_title);
            // The favorites entry gets id -777, which is not among the ids filtered out below, so
            // it is always kept.
            allPlaylists.add(new Album(-777L, favoriteTitle, favoriteSongs));

            ArrayList<Album> loadedAlbums = app.library.list.PlaylistAdapter.getPlaylists(false);
            allPlaylists.addAll(loadedAlbums);
            // Only favorites were found, meaning the stored playlists are not ready yet. Loading
            // is posted again on the main thread after 100 ms, and this repeats until more than
            // one entry is found.
            if (allPlaylists.size() == 1) {
                // try loading playlists again
                new Handler(Looper.getMainLooper()).postDelayed(this::loadPlaylists, 100);
            }

            // The shown list is replaced only when stored playlists were found, so a failed
            // attempt keeps the earlier rows on screen.
            if (playlists != null && allPlaylists.size() > 1) {
                playlists.clear();
                for (Album playlist : allPlaylists) {
                    // Entries with the ids -2000, -1000 and -3000 are left out of the dialog.
                    if (playlist.id != -2000L
                            && playlist.id != -1000L
                            && playlist.id != -3000L) {
                        playlists.add(playlist);
                    }
                }
                notifyDataSetChanged();
            }
        }

        public PlaylistAdapter(AddToPlaylistDialog2 dialog) {
            this.dialogRef = new WeakReference<>(dialog);
            loadPlaylists();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = PrefsWriter.inflate(parent, R.layout.vh_add_to_playlist, parent,false);
            return new PlaylistViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            PlaylistViewHolder holder = (PlaylistViewHolder) viewHolder;
            // The index check skips binding for a position the current list no longer holds.
            if (AppUtils.isValidIndex(playlists.size(), position)) {
                Album album  = playlists.get(position);
                Song firstSong = album.firstSong();
                // The artwork comes from the first song, and an empty playlist gets the small
                // placeholder bitmap instead.
                if (firstSong != null) {
                    ArtworkLoader.showThumbnail(firstSong, holder.imageView);
                } else {
                    Bitmap bitmap = ArtworkLoader.loadPlaceholder("small_placeholder");
                    holder.imageView.setImageBitmap(bitmap);
                }
                holder.titleView.setText(album.title);

                int totalDuration = 0;
                for (Song song : album.songs) totalDuration += song.trackNumber;
                // The text is the song count, the song string, a middle dot, then the total that
                // `AppUtils.formatDuration` makes from the summed field.
                String durationStringBuilder = album.songs.size() + MyApp.getResourceString(R.string.song) + "·" +
                        AppUtils.formatDuration(totalDuration);
                holder.descriptionView.setText(durationStringBuilder);

                LinearLayout root = holder.root;
                TextView titleView = holder.titleView;
                TextView descriptionView = holder.descriptionView;
                // Row background and text colors follow style mode: style 0 gets one light pair
                // and every other mode a dark pair.
                int backgroundColor = ThemeUtils.getStyleMode() == 0
                        ? -854791 : -14474461;
                int textColor = ThemeUtils.getStyleMode() == 0
                        ? -15514801 : -1;
                root.setBackground(ArtworkLoader.createRoundedDrawable(backgroundColor, 10));
                titleView.setTextColor(textColor);
                descriptionView.setTextColor(textColor);
            }
        }

        @Override
        public int getItemCount() {
            return playlists.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Runs for a tapped row: `index` is the row position, and `shuffled` sets the shuffle
         * state that the new queue must end up in.
         */
        public static void playPlaylist(PlaylistAdapter adapter, int index, boolean shuffled) {
            // Rapid repeated taps and indexes outside the list are ignored, and so are taps after
            // the dialog is gone.
            if (!AppUtils.isRapidClick() && AppUtils.isValidIndex(adapter.playlists.size(), index)) {
                if (adapter.dialogRef != null && adapter.dialogRef.get() != null) {
                    Album album = adapter.playlists.get(index);
                    // An empty playlist only shows a toast and leaves the dialog open.
                    if (album.songs.size() == 0) {
                        String emptyPlaylist = MyApp.getResourceString(R.string.dialog_playlist_empty);
                        UiEvent.showToast(emptyPlaylist);
                    } else {
                        ArrayList<Song> librarySongs = new ArrayList<>();
                        for (Song playlistSong : album.songs) {
                            // Each playlist song picks up the library copy's checked, blocked and
                            // color fields by key. The playlist song itself is queued even when
                            // the library has no match.
                            Song song = AudioRepository.findById(playlistSong.key);
                            if (song != null) {
                                playlistSong.checked = song.checked;
                                playlistSong.blocked = song.blocked;
                                playlistSong.colorPortrait = song.colorPortrait;
                                playlistSong.colorLandScape = song.colorLandScape;
                            }
                            librarySongs.add(playlistSong);
                        }
                        boolean playbackStarted = false;
                        if (librarySongs.size() > 0) {
                            // The queue is replaced first, then adjusted, so shuffle and the
                            // current song act on the new source.
                            PlaybackQueue.setSourceWithId(librarySongs, album.title, album.id, false);
                            // Toggles only when the wanted and current shuffle states differ. For
                            // example, asking for shuffle while `PlaybackQueue.shuffled` is false
                            // toggles once, and asking for shuffle while it is already true does
                            // nothing.
                            if (shuffled && !PlaybackQueue.shuffled || !shuffled && PlaybackQueue.shuffled) {
                                PlaybackQueue.toggleShuffle();
                            }
                            // Playback starts from the first song of the queue as it stands after
                            // any shuffle toggle.
                            PlaybackQueue.setCurrentSong(PlaybackQueue.getSongAt(AddToPlaylistDialog2.INITIAL_STATE));
                            // Inside the bottom-sheet container, the content's view pager is
                            // hidden unless the content has been swapped.
                            if (adapter.dialogRef.get().getParentFragment() instanceof BSContainerFragment) {
                                BSContainerFragment fragment = (BSContainerFragment) adapter.dialogRef.get().getParentFragment();
                                if (fragment != null && !fragment.contentSwapped) {
                                    BottomSheetContent container = fragment.contentFragment;
                                    if (container != null) container.hideViewPager();
                                }
                            }
                            PlaybackEvent.post("EventsToPlayer.PLAY");
                            playbackStarted = true;
                        }
                        // set sleep timer
                        AddToPlaylistDialog2 dialog = adapter.dialogRef.get();
                        // A timer is set only after playback started and while the minute setting
                        // is nonzero. The checkbox must also be ticked and an activity present.
                        if (playbackStarted && dialog.sleepTimerMinutes != AddToPlaylistDialog2.INITIAL_STATE) {
                            if (dialog.sleepCheckBox != null && dialog.sleepCheckBox.isChecked()
                                    && dialog.getActivity() != null) {     // enable sleep timer
                                // With the default 60 minutes this is now + 3,600,000 ms.
                                long alarmTime = System.currentTimeMillis() + dialog.sleepTimerMinutes * 60 * 1000;
                                Intent intent = new Intent(dialog.getActivity(), SleepTimerReceiver.class);
                                // The same intent and request code 0 give an equal PendingIntent
                                // each time, so a new alarm replaces any earlier sleep alarm.
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(dialog.getActivity(),
                                        0, intent, PendingIntent.FLAG_IMMUTABLE);
                                AlarmManager alarmManager = (AlarmManager) dialog.getActivity().getSystemService(Context.ALARM_SERVICE);
                                if (alarmManager != null) {
                                    // Fires 5 s early: with 60 minutes, at now + 3,595,000 ms.
                                    // Without the user's exact-alarm grant (Android 12+) setExact throws.
                                    if (android.os.Build.VERSION.SDK_INT >= 31 && !alarmManager.canScheduleExactAlarms())
                                        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime - 5000, pendingIntent);
                                    else
                                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime - 5000, pendingIntent);
                                    String sleepStartMessage = MyApp.getResourceString(R.string.dialog_playlist_sleep_timer_started);
                                    UiEvent.showToast(sleepStartMessage);
                                }

                                // set system volume as option
                                int volume = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getInt("sleep_timer_volume", -1);
                                if (volume >= AddToPlaylistDialog2.INITIAL_STATE) {
                                    AudioManager audioManager = (AudioManager) dialog.getActivity().getSystemService(Context.AUDIO_SERVICE);
                                    if (audioManager != null) {
                                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AddToPlaylistDialog2.INITIAL_STATE);
                                    }
                                }
                                // The alarm time is kept on the activity and in the app state
                                // preferences. A finish-last-track preference, defaulting to true,
                                // then sets `PlaybackController.sleepTimerEnabled`.
                                if (dialog.getActivity() instanceof MainActivity) {
                                    MainActivity activity = (MainActivity) dialog.getActivity();
                                    activity.alarmTime = alarmTime;
                                }
                                AppStatePrefs.setAlarmTime(alarmTime);
                                PlaybackController.sleepTimerEnabled = PreferenceManager.getDefaultSharedPreferences(MyApp.instance).getBoolean("sleep_timer_finish_last_track", true);
                            }
                        }
                        // The dialog closes 150 ms after any non-empty playlist is chosen, whether
                        // or not playback or the timer started.
                        new Handler(Looper.getMainLooper()).postDelayed(new DismissRunnable(dialog), 150);
                    }
                }
            }
        }
    }
}
