/*
 * Shows a themed single-choice list of settings options inside a dialog window. A caller creates
 * it through newInstance with a numeric "what" code and a listener. onCreateView turns that code
 * into a string array, a title and the entry that is currently stored in the settings. It then
 * builds an OptionAdapter that highlights whichever row has the same text as that entry. A scroll
 * listener toggles the divider lines, onStart sizes and dims the window, and onDestroyView
 * releases the list, adapter and listener references.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.artwork.ScreenUtils;
import app.artwork.SettingsPrefs;
import app.artwork.ThemeUtils;
import app.common.PrefsWriter;
import app.favorite.EqualizerFragment;

import com.peldero.frannyplayer.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class OptionDialogFragment extends AppCompatDialogFragment {

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public OptionAdapter adapter;
    public OptionListener listener;

    public RecyclerView.OnScrollListener scrollListener;

    /**
     * The code is kept in the arguments Bundle, so it survives recreation, but the listener sits
     * only in a plain field and is lost when the fragment is rebuilt by the system.
     */
    public static OptionDialogFragment newInstance(int what, OptionListener listener) {
        OptionDialogFragment fragment = new OptionDialogFragment();
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putInt("what", what);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored from saved state is dismissed at once, because newInstance is the
        // only place that sets its listener, so a restored instance would have none.
        if (savedInstanceState != null) {
            dismiss();
        }
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_settings, container, false);

        TextView titleView = view.findViewById(R.id.title);
        View viewTop = view.findViewById(R.id.line_top);
        View viewBottom = view.findViewById(R.id.line_bottom);
        ThemeUtils.styleCard(view.findViewById(R.id.root));
        ThemeUtils.applyTextColor(titleView);
        ThemeUtils.styleDivider(viewTop);
        ThemeUtils.styleDivider(viewBottom);

        Button btnCancel = view.findViewById(R.id.button_cancel);
        // The cancel button only closes the dialog; it does not report any choice to the listener.
        btnCancel.setOnClickListener(new OptionDialogCloseListener(this));
        ThemeUtils.styleButton(btnCancel, true);

        int titleResId;
        String[] strings;

        // Starts at 0 and stays there for the fallback branch and when a stored value maps to
        // nothing specific.
        int selectedPosition = 0;

        Bundle arguments = getArguments();
        // Without arguments the view is returned early, with the default title and no adapter or
        // scroll listener attached.
        if (arguments == null) return view;
        // Codes 0 to 5 read stored settings, 10 to 12 are playlist options, 20 is reverb, 30 to 32
        // are duplicate options, and any other code falls through to the last branch.
        int type = arguments.getInt("what", 0);
        if (type == 0) {
            strings = getResources().getStringArray(R.array.image_quality_entries);
            selectedPosition = SettingsPrefs.getThumbnailQuality();
            titleResId = R.string.settings_performance_thumbnail_title;
        } else if (type == 1) {
            strings = getResources().getStringArray(R.array.image_quality_entries);
            selectedPosition = SettingsPrefs.getImageQuality();
            titleResId = R.string.settings_performance_image_title;
        } else if (type == 2) {
            strings = getResources().getStringArray(R.array.lang_name);
            selectedPosition = SettingsPrefs.getSecondLanguage();
            titleResId = R.string.settings_voice_search_second_lang_title;
        } else if (type == 3) {
            strings = getResources().getStringArray(R.array.lang_name);
            selectedPosition = SettingsPrefs.getThirdLanguage();
            titleResId = R.string.settings_voice_search_third_lang_title;
        } else if (type == 4) {
            strings = getResources().getStringArray(R.array.eq_type);
            selectedPosition = SettingsPrefs.getEqualizerType();
            titleResId = R.string.settings_misc_equalizer_type;
        } else if (type == 5) {
            strings = getResources().getStringArray(R.array.menu_style);
            selectedPosition = SettingsPrefs.getMenuStyle();
            titleResId = R.string.settings_misc_menu_style;
        } else if (type == 10 || type == 11) {
            strings = getResources().getStringArray(R.array.most_played_option_entries);
            // Code 10 reads the most-played count and code 11 reads the last-played count; both go
            // through the same mapping below.
            int count = type == 10 ? SettingsPrefs.getMostPlayedCount() : SettingsPrefs.getLastPlayedCount();
            // Stored counts 100 and 200 map to list positions 1 and 2, anything else to 0
            switch (count) {
                case 100:
                    selectedPosition = 1;
                    break;
                case 200:
                    selectedPosition = 2;
                    break;
                default:
                    selectedPosition = 0;
                    break;
            }
            titleResId = R.string.playlist_menu_set_count;
        } else if (type == 12) {
            strings = getResources().getStringArray(R.array.recent_added_option_entries);
            // The stored period counts from 1, so a stored 3 selects position 2, while a stored
            // value of 0 or less leaves position 0.
            int period = SettingsPrefs.getRecentAddedPeriod() - 1;
            if (period >= 0) {
                selectedPosition = period;
            }
            titleResId = R.string.playlist_menu_set_period;
        } else if (type == 20) {
            strings = getResources().getStringArray(R.array.reverb_presets);
            selectedPosition = EqualizerFragment.getReverbPreset();
            // A negative preset is clamped to the first row so the lookup by position below stays
            // in range.
            if (selectedPosition < 0) selectedPosition = 0;
            ImageButton buttonHelp = view.findViewById(R.id.button_info);
            buttonHelp.setVisibility(View.VISIBLE);
            buttonHelp.setImageResource(R.drawable.ic_menu_info);
            ThemeUtils.tintDrawable(buttonHelp);
            // Only this branch shows the info button; it stays hidden for every other code.
            buttonHelp.setOnClickListener(new InfoClickListener(this));
            titleResId = R.string.reverb_effect;
        } else if (type == 30 || type == 31 || type == 32) {
            strings = getResources().getStringArray(R.array.menu_duplicate);
            // The code itself picks the row: 30, 31 and 32 select positions 0, 1 and 2.
            selectedPosition = type - 30;
            titleResId = R.string.duplicate_option_title;
        } else {
            strings = getResources().getStringArray(R.array.lang_name);
            titleResId = R.string.settings_title;
        }

        titleView.setText(titleResId);
        // The array is copied into a resizable ArrayList because onDestroyView calls clear() on
        // it, which the fixed-size list from Arrays.asList would reject.
        ArrayList<String> items = new ArrayList<>(Arrays.asList(strings));
        // The adapter receives the selected entry as text and matches rows by equality, so
        // identical strings in one array would all be highlighted.
        String itemS = items.get(selectedPosition);
        adapter = new OptionAdapter(this, type, items, itemS);
        // Stable ids are just the positions, as returned by getItemId.
        adapter.setHasStableIds(true);
        recyclerView = view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Show the divider lines only while more items can be scrolled into view
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The top divider is shown once the first visible row is not row 0; for example,
                // after scrolling so that row 2 is at the top, it becomes visible.
                int topShown = layoutManager != null && layoutManager.findFirstVisibleItemPosition() != 0 ?
                        View.VISIBLE : View.INVISIBLE;
                // The bottom divider is shown while the last row is still out of view; for
                // example, with 8 items and row 5 as the last visible one, 5 < 7 makes it visible.
                int bottomHidden = layoutManager != null && adapter != null &&
                        layoutManager.findLastVisibleItemPosition() < adapter.getItemCount() - 1 ?
                        View.VISIBLE : View.INVISIBLE;

                if (viewTop != null) {
                    viewTop.setVisibility(topShown);
                }
                if (viewBottom != null) {
                    viewBottom.setVisibility(bottomHidden);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter and the scroll listener stops the RecyclerView from holding on to
        // them after the view is gone.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView = null;
        layoutManager = null;
        if (adapter != null) {
            // The lists and the host reference are emptied and nulled, so a holder that outlives
            // the view reaches only empty state.
            if (adapter.items != null) {
                adapter.items.clear();
                adapter.items = null;
            }
            if (adapter.descriptions != null) {
                adapter.descriptions.clear();
                adapter.descriptions = null;
            }
            adapter.hostRef = null;
            adapter = null;
        }
        scrollListener = null;
        // The listener is dropped along with the view, so a later onCreateView on the same
        // instance would run without one.
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;
        if (getActivity() == null) return;

        // A transparent window background lets the rounded card styled in onCreateView show its
        // own shape.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.25f);

        // Width is a fraction of the screen, capped at 350dp
        Point displaySize = ScreenUtils.getScreenSize();
        float percent = 0.55f;
        if (AppUtils.isPhone()) percent = 0.87f;
        // Uses x in portrait and y otherwise. For example, a phone 1080 px wide in portrait gives
        // 1080 × 0.87 = 939 px, which is then compared with the cap.
        int dialogWidth = (int) ((ScreenUtils.isPortrait() ? displaySize.x : displaySize.y) * percent);
        int maxWidth = ScreenUtils.dpToPx(350.0f);
        // The cap is 350 dp; at a density of 2 that is 700 px, so a landscape tablet value of 1600
        // × 0.55 = 880 px is cut to 700.
        if (dialogWidth > maxWidth) dialogWidth = maxWidth;

        window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * This is the type of the listener field; its arguments carry a row position, that row's text
     * and the dialog's "what" code.
     */
    public interface OptionListener {
        void onOptionSelected(int which, String selectedString, int what);
    }

    /**
     * An inner class, so it can read the fragment's resources; it holds its host only weakly
     * through hostRef.
     */
    public class OptionAdapter extends RecyclerView.Adapter {

        public WeakReference<Fragment> hostRef;

        public ArrayList<String> items;
        public ArrayList<String> descriptions = null;
        public String selectedItem;
        public final int kind;

        public OptionAdapter(Fragment host, int kind, ArrayList<String> items, String selectedItem) {
            hostRef = new WeakReference<>(host);
            this.kind = kind;
            this.items = items;
            this.selectedItem = selectedItem;
            // Only the two image-quality lists, codes 0 and 1, get a parallel array of description
            // strings.
            if (kind == 0 || kind == 1) {
                String[] descriptions = OptionDialogFragment.this.getResources()
                        .getStringArray(R.array.quality_description_entries);
                this.descriptions = new ArrayList<>(Arrays.asList(descriptions));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = PrefsWriter.inflate(parent, R.layout.vh_dialog_settings, parent, false);
            return new OptionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OptionViewHolder viewHolder = (OptionViewHolder) holder;
            String soundSource = items.get(position);
            String item = soundSource;
            // A description is appended to its label only when both lists have the same length;
            // otherwise every row shows the plain text.
            if (descriptions != null && descriptions.size() == items.size()) {
                item = PrefsWriter.builderOf(soundSource).append(descriptions.get(position)).toString();
            }
            viewHolder.label.setText(item);

            int backgroundCl;
            int textCl;
            TextView textView = viewHolder.label;
            // Selection is decided by comparing the raw item text, not the description-extended
            // label.
            if (selectedItem.equals(soundSource)) {
                // Style mode 0 uses one pair of background and text colours, and any other mode
                // uses a second pair, with separate pairs for the selected and unselected rows.
                if (ThemeUtils.getStyleMode() == 0) {
                    backgroundCl = -10465857;
                    textCl = -1;
                } else {
                    backgroundCl = -788548608;
                    textCl = -1;
                }
            } else {
                if (ThemeUtils.getStyleMode() == 0) {
                    backgroundCl = -854791;
                    textCl = -15514801;
                } else {
                    backgroundCl = -14474461;
                    textCl = -1;
                }
            }
            // Each row gets a fresh rounded background drawable with radius 10 in the chosen
            // colour on every bind.
            textView.setBackground(ArtworkLoader.createRoundedDrawable(backgroundCl, 10));
            textView.setTextColor(textCl);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class OptionViewHolder extends RecyclerView.ViewHolder {
            /**
             * Exposes the enclosing adapter so that code holding only the view holder can still
             * reach the adapter's state.
             */
            public final OptionAdapter adapter = OptionAdapter.this;
            public TextView label;

            public OptionViewHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.text_view);
                label.setTypeface(Typeface.SANS_SERIF);
                // Row clicks are handled by ItemClickListener, which receives this holder and the
                // row view.
                itemView.setOnClickListener(new ItemClickListener(this, itemView));
            }
        }
    }

}
