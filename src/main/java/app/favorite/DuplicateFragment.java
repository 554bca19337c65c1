/*
 * Shows the duplicate-song list and switches between progress indicator, list and empty message.
 * onCreateView builds a DuplicateAdapter once per fragment instance and reuses it on later view
 * creations, and the adapter calls crossfadeViews when a search finishes. onStop saves the scroll
 * position and onStart restores it. onEnd and onSelect set dataReady before navigating away; only
 * then does onDestroy wipe the adapter's shared results so the next screen searches again.
 */
package app.favorite;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldero.frannyplayer.R;

import java.util.ArrayList;

import app.artwork.FragmentNavigator;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;
import app.audio.library.Song;
import app.player.util.PlaybackUtils;
import app.ui.handler.IntSelectionListener;
import app.ui.handler.ItemActionListener;

/**
 * Scroll position lives in static fields so it survives recreation of this fragment; onDestroy() resets it
 * along with the adapter's static lists.
 */
public class DuplicateFragment extends Fragment
    implements ItemActionListener, IntSelectionListener
{
    public LinearLayout appBar;
    /**
     * Kept across view recreation so a returning view reuses it instead of starting a new search.
     */
    public DuplicateAdapter adapter;
    public View progressBar;
    public TextView emptyText;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public static int savedState;
    public static int savedFirstPosition;
    public static int savedTopOffset;
    /**
     * Set by onEnd and onSelect; onDestroy clears the shared results only when true.
     */
    public boolean dataReady = false;
    /**
     * Set in onStop and cleared in onDestroyView, so each new view starts unpaused.
     */
    public boolean paused = false;

    @Override
    public void onEnd() {
        // dataReady marks that leaving this screen should discard the loaded duplicates; onDestroy() acts
        // on it.
        dataReady = true;
        FragmentNavigator.ensureTabFragment(getParentFragmentManager());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_duplicate, container, false);

        ScreenUtils.setAppBarTopPadding(root == null ? getView() : root, getActivity(), -1);
        FragmentNavigator.refreshMainActivity(getActivity());
        ThemeUtils.applyAppBarTheme(root, getActivity());
        appBar = root.findViewById(R.id.appBarLinear);
        progressBar = root.findViewById(R.id.progress_bar);
        emptyText = root.findViewById(R.id.text_view);
        recyclerView = root.findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // A new adapter decides the three views' alphas in its constructor; a reused one gets the
        // list shown and the other two hidden directly.
        if (adapter == null) {
            adapter = new DuplicateAdapter(this);
        }
        else {
            progressBar.setAlpha(0f);
            emptyText.setAlpha(0f);
            recyclerView.setAlpha(1f);
        }
        recyclerView.setAdapter(adapter);

        ImageButton settings = root.findViewById(R.id.button_options);
        settings.setOnClickListener(new SettingsClickListener(this));

        ImageButton menu = root.findViewById(R.id.button_back);
        menu.setOnClickListener(new ToggleFlagClickListener(this));

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing the adapter makes RecyclerView call its onDetachedFromRecyclerView, which
        // unregisters it from EventBus. The view fields are nulled so crossfadeViews and pending
        // animation callbacks skip views of the destroyed layout.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null);
            recyclerView = null;
        }
        progressBar = null;
        emptyText = null;
        paused = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without dataReady the static results and reloadOnCreate stay as they are, so a recreated
        // fragment shows the old results without searching.
        if (dataReady && adapter != null) {
            ArrayList<Song> items = DuplicateAdapter.items;
            if (items != null) {
                items.clear();
                DuplicateAdapter.items = null;
            }
            LongSparseArray<String> infoCache = DuplicateAdapter.infoCache;
            if (infoCache != null) {
                infoCache.clear();
                DuplicateAdapter.infoCache = null;
            }
            // Makes the next DuplicateAdapter run the exact search from its constructor.
            DuplicateAdapter.reloadOnCreate = true;
            adapter.fragmentRef = null;
            adapter = null;
            savedState = 0;
            savedFirstPosition = 0;
            savedTopOffset = 0;
        }
        FragmentNavigator.refreshMainActivity(getActivity());
    }

    @Override
    public void onThemeChanged() {
        ThemeUtils.applyAppBarTheme(getView(), getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentNavigator.refreshMainActivity(getActivity());
        // The app bar fades in on resume only when onStop has not run since the view was created.
        if (!paused && appBar != null) {
            PlaybackUtils.animateViewsAlpha(new View[]{appBar}, 500);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        ScreenUtils.setAppBarTopPadding(getView(), getActivity(), position);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (layoutManager != null) {
            // Restores the position and offset saved in onStop; both are 0 after onDestroy().
            layoutManager.scrollToPositionWithOffset(savedFirstPosition, savedTopOffset);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        paused = true;
        if (layoutManager != null && recyclerView != null) {
            // Saves the first visible row and its top edge in pixels, e.g. row 12 scrolled 40px up
            // gives 12 and -40, which onStart passes to scrollToPositionWithOffset. When that
            // row's holder is not found, the previous offset is kept.
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            savedFirstPosition = firstVisiblePosition;
            RecyclerView.ViewHolder targetViewHolder
                    = recyclerView.findViewHolderForLayoutPosition(firstVisiblePosition);
            if (targetViewHolder != null) {
                View firstVisibleItem = targetViewHolder.itemView;
                savedTopOffset = firstVisibleItem.getTop();
            }
        }
    }

    @Override
    public void onSelect(int position) {
        // Marks the loaded results for discard before navigating to the chosen destination.
        dataReady = true;
        FragmentNavigator.openDestination(position, getParentFragmentManager());
    }

    /**
     * crossfadeIn true fades the list out and the progress bar in; false does the reverse.
     * fadeInText fades the empty message in over the same 500 ms, otherwise any running fade is
     * canceled and the message hidden at once. The adapter calls this with false when a search
     * finishes.
     */
    public void crossfadeViews(boolean crossfadeIn, boolean fadeInText) {
        final float recyclerAlpha = crossfadeIn ? 0f : 1f;
        final float progressAlpha = crossfadeIn ? 1f : 0f;
        if (recyclerView != null) {
            // The end listener sets the final alpha again after re-checking the field, which
            // onDestroyView may have nulled while the animation ran.
            recyclerView.animate().alpha(recyclerAlpha).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (recyclerView != null) {
                        recyclerView.setAlpha(recyclerAlpha);
                    }
                }
            });
        }
        if (progressBar != null) {
            progressBar.animate().alpha(progressAlpha).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (progressBar != null) {
                        progressBar.setAlpha(progressAlpha);
                    }
                }
            });
        }
        if (emptyText != null) {
            if (fadeInText) {
                emptyText.animate().alpha(1f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (emptyText != null) {
                            emptyText.setAlpha(1f);
                        }
                    }
                });
            }
            else {
                // Canceling first stops an earlier fade-in from raising the alpha after it is set
                // to 0.
                emptyText.animate().cancel();
                emptyText.setAlpha(0f);
            }
        }
    }
}
