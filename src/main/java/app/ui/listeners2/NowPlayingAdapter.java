/*
 * Shows the active playback queue in a custom RecyclerView and lets the user reorder rows by
 * long-press drag, remove them by swipe, and tap to play, favourite or open options. Each row
 * reads its song from PlaybackQueue by position, so onMove and onSwiped change the queue before
 * notifying the list. While attached, the adapter is registered with EventBus and rebinds on data,
 * file, favourite and UI-update events. A drag starts a 50 ms postRefresh poll that waits for
 * ActionUpListener to set pendingRefresh, a swipe schedules a PlaybackToggleTask, and detaching
 * cancels these posted runnables.
 */
package app.ui.listeners2;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.ArtworkLoader;
import app.artwork.ThemeUtils;
import app.audio.library.Song;
import app.event.AppEvent;
import app.event.PlaybackEvent;
import app.event.UiEvent;
import app.playback.PlaybackQueue;

import app.common.PrefsWriter;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.views.MyRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class NowPlayingAdapter extends RecyclerView.Adapter {
    /**
     * Weak, so the adapter does not keep the hosting fragment alive; read for the options menu and
     * the background refresh.
     */
    public final WeakReference<Fragment> activityRef;
    /**
     * Written by TouchListener on each touch down; onSwiped uses it as the index to remove.
     */
    public int lastTouchedPosition;
    /**
     * Picks light or dark row styling and menu icon in onBindViewHolder.
     */
    public boolean lightTheme;
    /**
     * Set in onAttachedToRecyclerView and nulled on detach; every delayed post in this adapter
     * goes through it.
     */
    public WeakReference<MyRecyclerView> recyclerRef;
    /**
     * Set by ActionUpListener when the finger lifts and cleared on every onMove; the postRefresh
     * poll stops once it reads true.
     */
    public boolean pendingRefresh = false;
    /**
     * A single fixed instance, so removeCallbacks can find and cancel the poll before it is posted
     * again.
     */
    private final Runnable refreshTask = this::postRefresh;
    /**
     * Swipe follow-up tasks, kept so onDetachedFromRecyclerView can cancel any still waiting.
     */
    public final ArrayList<Runnable> pendingTasks = new ArrayList<>();

    /**
     * Drag and swipe callback; the drag and swipe direction flags are given to its constructor.
     */
    public class ItemTouchCallback extends ItemTouchHelper.SimpleCallback {
        /**
         * Previous action state, kept so onSelectedChanged can detect the step from dragging to
         * idle.
         */
        public int lastActionState;

        public ItemTouchCallback(int i, int i2) {
            super(i, i2);
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            NowPlayingAdapter nowPlayingAdapter = NowPlayingAdapter.this;
            // Cleared on every move so a lift from an earlier gesture cannot end the new poll
            // early; postRefresh below restarts the poll.
            nowPlayingAdapter.pendingRefresh = false;
            int e2 = viewHolder.getAdapterPosition();
            int e3 = target.getAdapterPosition();
            ArrayList<Song> activeQueue = PlaybackQueue.getActiveQueue();
            // Example: dragging row 1 onto row 3 removes the song at 1, which shifts the later
            // songs left, then inserts it at 3, matching notifyItemMoved(1, 3).
            Song song = activeQueue.get(e2);
            activeQueue.remove(e2);
            activeQueue.add(e3, song);
            nowPlayingAdapter.notifyItemMoved(e2, e3);
            nowPlayingAdapter.postRefresh();
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Only the step from state 2 to state 0 clears the highlight and calls
            // notifyDataSetChanged(); a failure there is only printed.
            if (actionState == 2) {
                // Highlight the dragged row.
                if (viewHolder != null) {
                    viewHolder.itemView.setBackgroundColor(822083583);
                }
            } else if (this.lastActionState == 2 && actionState == 0) {
                if (viewHolder != null) {
                    viewHolder.itemView.setBackgroundColor(0);
                }
                try {
                    NowPlayingAdapter.this.notifyDataSetChanged();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // Stored after handling, so the next call compares against this state.
            this.lastActionState = actionState;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            NowPlayingAdapter nowPlayingAdapter = NowPlayingAdapter.this;
            // Uses the index recorded on touch down, not the swiped holder. An index of -1 or one
            // past the queue end removes nothing, and the list is rebound so the swiped row shows
            // again.
            int position = nowPlayingAdapter.lastTouchedPosition;
            if (position != -1 && position < PlaybackQueue.queueSize()) {
                Song songAt = PlaybackQueue.getSongAt(position);
                // Checked before removal so the follow-up task knows whether the song that was
                // playing is gone.
                boolean wasCurrent = songAt.equals(PlaybackQueue.getCurrentSong());
                // The song is removed by value from both queue and shuffledQueue.
                PlaybackQueue.queue.remove(songAt);
                PlaybackQueue.shuffledQueue.remove(songAt);
                AppEvent.post("EventsToAdapter.NOTIFY_TO_BS_PAGER_ADAPTER");
                nowPlayingAdapter.notifyItemRangeRemoved(position, 1);
                // Without an attached list the playback follow-up is skipped.
                if (!(nowPlayingAdapter.recyclerRef == null || nowPlayingAdapter.recyclerRef.get() == null)) {
                    Runnable task = new PlaybackToggleTask(nowPlayingAdapter, wasCurrent, position);
                    nowPlayingAdapter.pendingTasks.add(task);
                    // Example: swiping the current song at index 4 of a 5-song queue leaves 4
                    // songs; 500 ms later the task finds position 4 equal to the size and selects
                    // index 0.
                    nowPlayingAdapter.recyclerRef.get().postDelayed(task, 500L);
                }
            } else {
                nowPlayingAdapter.notifyDataSetChanged();
            }
        }
    }

    public NowPlayingAdapter(Fragment activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    // Polls until the drag ends, then notifies the pager and the player once.
    public final void postRefresh() {
        if (this.recyclerRef != null && this.recyclerRef.get() != null) {
            // Cancelling first keeps only one poll pending, even though onMove calls this on every
            // step of a drag.
            this.recyclerRef.get().removeCallbacks(this.refreshTask);
            if (this.pendingRefresh) {
                AppEvent.post("EventsToAdapter.NOTIFY_TO_BS_PAGER_ADAPTER");
                PlaybackEvent.post("EventsToPlayer.UPDATE_NOTIFICATION");
                // 500 ms later ColorCeaseTask stops the colour animation and refreshes the UI.
                this.recyclerRef.get().postDelayed(ColorCeaseTask.INSTANCE, 500L);
                return;
            }
            // Finger not lifted yet, so check again in 50 ms.
            this.recyclerRef.get().postDelayed(this.refreshTask, 50L);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The cast requires a MyRecyclerView; attaching to any other RecyclerView throws
        // ClassCastException.
        MyRecyclerView myRecyclerView = (MyRecyclerView) recyclerView;
        this.recyclerRef = new WeakReference<>(myRecyclerView);
        myRecyclerView.setOnActionUpListener(new ActionUpListener(this));
        // Paired with unregister in onDetachedFromRecyclerView, so events arrive only while the
        // list is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        EventBus.getDefault().unregister(this);
        if (!(this.recyclerRef == null || this.recyclerRef.get() == null)) {
            this.recyclerRef.get().setOnActionUpListener(null);
            // Without a handler the view is not attached to a window, and the cancellations are
            // skipped.
            if (this.recyclerRef.get().getHandler() != null) {
                // Ends any postRefresh poll still running, and drops the colour reset and the swipe
                // follow-ups still waiting their 500 ms.
                this.recyclerRef.get().removeCallbacks(this.refreshTask);
                this.recyclerRef.get().removeCallbacks(ColorCeaseTask.INSTANCE);
                for (Runnable task : this.pendingTasks) this.recyclerRef.get().removeCallbacks(task);
            }
        }
        // With the reference null, postRefresh and onSwiped post nothing further.
        this.recyclerRef = null;
    }

    @Override
    public int getItemCount() {
        // The count follows whichever list getActiveQueue returns, so the queue and the
        // notifications must change together.
        return PlaybackQueue.getActiveQueue().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        NowPlayingViewHolder nowPlayingViewHolder = (NowPlayingViewHolder) viewHolder;
        Song songAt = PlaybackQueue.getSongAt(i);
        nowPlayingViewHolder.imageView.setTag(String.valueOf(songAt.key));
        ArtworkLoader.showThumbnail(songAt, nowPlayingViewHolder.imageView);
        ThemeUtils.bindFavoriteRow(songAt, nowPlayingViewHolder.favoriteButton, nowPlayingViewHolder.titleText, nowPlayingViewHolder.artistText, this.lightTheme, true);
        ArtworkLoader.setButtonImage(nowPlayingViewHolder.optionsButton, this.lightTheme ? R.drawable.ic_main_activity_menu_light : R.drawable.ic_main_activity_menu_dark);
        // Clears any drag highlight left on the row.
        nowPlayingViewHolder.itemView.setBackgroundColor(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSetChanged(AppEvent appEvent) {
        String str = appEvent.name;
        // Each of these three names triggers a full rebind; other AppEvent names are ignored.
        if ((str.equals("EventsToAdapter.NOTIFY_DATA_CHANGE") || str.equals("EventsToAdapter.NOTIFY_FILE_DELETED")) || str.equals("EventsToAdapter.NOTIFY_FAVORITE_CHANGED")) {
            this.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSetChanged(UiEvent uiEvent) {
        if ("EventsToUI.UPDATE_UI".equals(uiEvent.name)) {
            this.notifyDataSetChanged();
            WeakReference<Fragment> weakReference = this.activityRef;
            // The instanceof check also fails on a cleared weak reference, so a collected fragment
            // is skipped.
            if (weakReference != null && (weakReference.get() instanceof NowPlayingFragment)) {
                ((NowPlayingFragment) this.activityRef.get()).applyBackground();
            }
        }
    }

    public NowPlayingViewHolder createHolder(ViewGroup viewGroup) {
        return new NowPlayingViewHolder(PrefsWriter.inflate(viewGroup, R.layout.vh_now_playing, viewGroup, false));
    }

    public class NowPlayingViewHolder extends RecyclerView.ViewHolder {
        // Outer adapter, used by the row listeners.
        final NowPlayingAdapter adapter = NowPlayingAdapter.this;

        public ImageButton favoriteButton;

        public ImageView imageView;

        public ImageButton optionsButton;

        public TextView artistText;

        public TextView titleText;

        @SuppressLint("ClickableViewAccessibility")
        public NowPlayingViewHolder(View view) {
            super(view);
            // Marks this holder as not recyclable, so RecyclerView does not reuse it for other
            // rows.
            setIsRecyclable(false);
            LinearLayout rootLayout = (LinearLayout) view.findViewById(R.id.root);
            this.imageView = (ImageView) view.findViewById(R.id.image_view);
            this.artistText = (TextView) view.findViewById(R.id.text_artist);
            this.titleText = (TextView) view.findViewById(R.id.text_title);
            this.favoriteButton = (ImageButton) view.findViewById(R.id.button_favorite);
            this.optionsButton = (ImageButton) view.findViewById(R.id.button_options);
            // The listeners read getAdapterPosition() when they fire, not at binding, so moved rows act
            // on their current index.
            view.setOnClickListener(new PlayClickListener(this));
            this.optionsButton.setOnClickListener(new OptionsClickListener(this));
            this.favoriteButton.setOnClickListener(new FavoriteClickListener(this));
            // Only records the touched row; it does not consume the event.
            view.setOnTouchListener(new TouchListener(this));
        }
    }
}
