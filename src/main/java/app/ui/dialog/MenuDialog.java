/*
 * Shows a context menu as a dialog fragment whose labels, icons, title and window placement all
 * depend on one integer menu type. newInstance puts the type, an optional title and a song into
 * the arguments. onCreateView reads them back, picks a label array and a title, trims or extends
 * the labels, and hands them to MenuAdapter, whose constructor picks an icon array that mirrors
 * the same type branches. onStart sizes and places the window by type, and onDestroyView breaks
 * the links between the view, the adapter and the fragment.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.artwork.ScreenUtils;
import app.artwork.ThemeUtils;
import app.audio.library.Song;
import app.common.PrefsWriter;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class MenuDialog extends AppCompatDialogFragment {

    /**
     * These four view-side fields are set only in onCreateView, and only when a label array was
     * chosen; otherwise they stay null, and both onDestroyView and the scroll callback allow for
     * that.
     */
    public RecyclerView.OnScrollListener scrollListener;
    public LinearLayoutManager layoutManager;
    public MenuAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Set only by newInstance and cleared in onDestroyView.
     */
    public Listener listener;

    public interface Listener {
        void onSelect(int menuId, int index);
    }

    /**
     * The menu type goes under "what", the title under "playlist_name" and the song under "audio".
     * When title is null the key is left out, so playlist types 5–8 and 10–13 later read a null
     * name and the title falls back to a plain 16 dp size with no text.
     */
    public static MenuDialog newInstance(int menuId, Song song, String title, Listener listener) {
        MenuDialog dialog = new MenuDialog();
        dialog.listener = listener;

        Bundle args = new Bundle();

        args.putInt("what", menuId);

        if (title != null) {
            args.putString("playlist_name", title);
        }

        // The song may be null. It then reads back as null, which shows the placeholder image and,
        // for playlist types, sets a nonzero background value for the adapter.
        args.putSerializable("audio", song);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The menu animation style is set only while MainActivity.bottomSheetExpanded is true;
        // otherwise the window keeps its default animations.
        if (MainActivity.bottomSheetExpanded && dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationMenu;
        }

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInst) {
        super.onCreate(savedInst);

        // The listener lives only in a field, not in the Bundle. An instance recreated from saved
        // state would have no listener, so dismiss() is called straight away.
        if (savedInst != null) {
            dismiss();
        }

        // The style is set here in onCreate, before onCreateDialog builds the dialog, because
        // DialogFragment applies the style when it creates the dialog.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_menu, container, false);

        ImageView poster = view.findViewById(R.id.image_view);
        TextView title = view.findViewById(R.id.title);
        View divTop = view.findViewById(R.id.line_top);
        View divBottom = view.findViewById(R.id.line_bottom);

        ThemeUtils.styleCard(view.findViewById(R.id.root));
        ThemeUtils.applyTextColor(title);
        ThemeUtils.styleDivider(divTop);
        ThemeUtils.styleDivider(divBottom);

        Button cancel = view.findViewById(R.id.button_cancel);
        cancel.setOnClickListener(new CloseClickListener(MenuDialog.this));
        ThemeUtils.styleButton(cancel, true);

        // The shadow view is styled and made visible only in style mode 1; in other modes it stays
        // as inflated.
        if (ThemeUtils.getStyleMode() == 1) {
            View shadow = view.findViewById(R.id.shadow_view);
            Drawable shadowDrawable = ArtworkLoader.createRoundedDrawable(0xFF303030, 5);
            shadow.setBackground(shadowDrawable);
            shadow.setVisibility(view.VISIBLE);
        }

        // These defaults survive when the arguments are missing (type stays -1) or the type
        // matches no branch. For example, type 17 leaves stringArray null, so no list or adapter
        // is built and the title is empty.
        String menuName = "";
        String[] stringArray = null;
        int backgroundAlphaForFolder = 0;

        int type = -1;
        Song song = null;
        if (getArguments() != null) {
            type = getArguments().getInt("what");
            song = (Song) getArguments().getSerializable("audio");
            if (song != null) {
                ArtworkLoader.showThumbnail(song, poster);
            } else {
                poster.setImageBitmap(ArtworkLoader.loadPlaceholder("small_placeholder"));
            }
        }

        // Type to labels: 0 is track; 1 and 14 are artist labels named by song.artistName; 2 and
        // 15 are artist labels named by song.artist; 3 and 16 are folder; 4 is playlist track; 5–8
        // are playlist; 9 is favorites; 10–13 are playlist fragment.
        if (type != -1) {
            if (type == 0) {
                stringArray = getResources().getStringArray(R.array.menu_track);

                if (song != null) {
                    menuName = song.title;
                }

            } else if (type != 1 && type != 14) {

                if (type == 2 || type == 15) {

                    stringArray = getResources().getStringArray(R.array.menu_artist);

                    if (song != null) {
                        menuName = song.artist;
                    }

                } else if (type == 3 || type == 16) {

                    stringArray = getResources().getStringArray(R.array.menu_folder);

                    if (song != null) {
                        // The title is the file name of the song's parent directory, so a song
                        // stored under a folder shows that folder's name.
                        menuName = AppUtils.getFileName(AppUtils.getParentDir(song));
                    }

                } else if (type == 4) {

                    stringArray = getResources().getStringArray(R.array.menu_playlist_track);

                    if (song != null) {
                        menuName = song.title;
                    }

                } else if (type == 5 || type == 6 || type == 7 || type == 8) {

                    stringArray = getResources().getStringArray(R.array.menu_playlist);

                    // Playlist titles come from the "playlist_name" argument, not from the song,
                    // so they can be null if newInstance received no title.
                    if (getArguments() != null) {
                        menuName = getArguments().getString("playlist_name");
                    }

                    // A null song marks the menu as being for a playlist with no track; that gives
                    // 1 here and 2 for types 10–13, and the value reaches MenuAdapter as
                    // backgroundAlpha.
                    if (song == null) {
                        backgroundAlphaForFolder = 1;
                    }
                } else if (type == 9) {

                    stringArray = getResources().getStringArray(R.array.menu_favorite);

                    menuName = getString(R.string.favorite);
                } else if (type == 10 || type == 11 || type == 12 || type == 13) {

                    stringArray = getResources().getStringArray(R.array.menu_playlist_fragment);

                    if (getArguments() != null) {
                        menuName = getArguments().getString("playlist_name");
                    }

                    if (song == null) {
                        backgroundAlphaForFolder = 2;
                    }

                }
            } else {

                stringArray = getResources().getStringArray(R.array.menu_artist);

                if (song != null) {
                    menuName = song.artistName;
                }

            }
        }

        if (menuName != null) {
            int number = menuName.length();
            // Smaller sizes apply only to types above 12 with long names. For example, type 14
            // with a 45-character name gets 15 dp, type 14 with 55 characters gets 14 dp, and type
            // 5 with 60 characters keeps 16 dp.
            int txtSizeDp = (type > 12 && number >= 40) ? (number >= 50 ? 14 : 15) : 16;
            float textSizePx = ScreenUtils.dpToPx(txtSizeDp);
            // The scale factor is asked for with a flag that is true only for names longer than 50
            // characters.
            float multiplier = ScreenUtils.getTextScale(number > 50);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx * multiplier);
        } else {
            ScreenUtils.setTextViewSize(title, 16);
        }

        title.setText(menuName);


        if (stringArray != null) {
            // The array is copied into an ArrayList because the list from Arrays.asList has a
            // fixed size, and the remove and add calls below would throw on it.
            ArrayList<String> strList = new ArrayList<>(Arrays.asList(stringArray));

            if (type != 6 && type != 7 && type != 8) {
                if (type == 14 || type == 15) {
                    // The second remove(0) takes what was originally index 1, because the list
                    // shifts after the first removal, so the first two labels are dropped.
                    strList.remove(0);
                    strList.remove(0);
                } else if (type == 16) {
                    // The last index is taken before any removal, and the last label goes first.
                    // For example, a seven-label array loses its last entry and then its first
                    // two, leaving four, which matches the four icons for type 16.
                    int last = strList.size() - 1;
                    strList.remove(last);
                    strList.remove(0);
                    strList.remove(0);
                } else if (type == 13) {
                    String editLabel = getString(R.string.dialog_edit_name_header);
                    strList.add(editLabel);
                } else if (type == 12) {
                    String timeLabel = getString(R.string.playlist_menu_set_period);
                    strList.add(timeLabel);
                } else if (type == 10 || type == 11) {
                    String timeLabel = getString(R.string.playlist_menu_set_count);
                    strList.add(timeLabel);
                }
            } else {
                // The size is re-read before each removal, so the two final labels are dropped.
                // One count or period label is then added, which makes the list one shorter
                // overall.
                int oper2 = strList.size() - 1;
                strList.remove(oper2);
                int oper3 = strList.size() - 1;
                strList.remove(oper3);
                int time = type == 8 ? R.string.playlist_menu_set_period : R.string.playlist_menu_set_count;
                String timeLabel = getString(time);
                strList.add(timeLabel);
            }

            // The adapter gets the same type, so its icon array lines up with these labels.
            adapter = new MenuAdapter(MenuDialog.this, type, strList, backgroundAlphaForFolder);
            adapter.setHasStableIds(true);
            recyclerView = view.findViewById(R.id.recycler_view);
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            // Dividers show only while more content lies beyond an edge. The top one shows when
            // the first visible position is not 0. The bottom one shows while the last visible
            // position is before the last adapter position (getItemCount() - 1).
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView scrolledView, int dx, int dy) {
                    // If layoutManager or adapter is already null, both values fall to 0 and the
                    // dividers turn invisible instead of throwing.
                    int showTop = layoutManager != null && layoutManager.findFirstVisibleItemPosition() != 0 ? 1 : 0;
                    int showBottom = layoutManager == null || adapter == null || layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1 ? 0 : 1;

                    if (divTop != null) {
                        divTop.setVisibility(showTop == 0 ? View.INVISIBLE : View.VISIBLE);
                    }

                    if (divBottom != null) {
                        divBottom.setVisibility(showBottom == 0 ? View.INVISIBLE : View.VISIBLE);
                    }

                }
            };
            recyclerView.addOnScrollListener(scrollListener);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (recyclerView != null) {
            // The adapter is detached before its items list is nulled below; otherwise a later
            // layout pass could call getItemCount() on a null list.
            recyclerView.setAdapter(null);
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView = null;
        }

        if (adapter != null) {
            // items is the same list built in onCreateView, so clearing it drops the labels along
            // with the adapter.
            if (adapter.items != null) {
                adapter.items.clear();
                adapter.items = null;
            }
            adapter.activityRef = null;
            adapter.iconIds = null;
            adapter = null;
        }

        layoutManager = null;
        scrollListener = null;
        // The listener lives only in this field, so once it is cleared here nothing restores it.
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        // Only runs once the dialog has a window and the activity is non-null.
        if (dialog != null && dialog.getWindow() != null && getActivity() != null) {
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            boolean gravityRight = false;

            if (getArguments() != null) {
                // Types 9 through 16 take the first branch; types 0–8, or missing arguments, take
                // the centered, dimmed branch.
                gravityRight = getArguments().getInt("what") > 8;
            }

            if (gravityRight) {
                window.setGravity(8388661);
                // In this branch the background is not dimmed and the width is fixed at 250 dp,
                // with the height wrapping the content.
                window.setDimAmount(0.0F);
                int dialogWidth = ScreenUtils.dpToPx(250.0F);
                window.setLayout(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                window.setGravity(17);
                window.setDimAmount(0.25F);
                Point screenSize = ScreenUtils.getScreenSize();
                boolean isPhone = AppUtils.isPhone();
                boolean landscape = ScreenUtils.isPortrait();

                float baseFraction = isPhone ? 0.87F : 0.6F;

                float targetFraction = baseFraction;

                // When ScreenUtils.isPortrait() returns true the base is the screen width (x);
                // otherwise it is the height (y).
                int screenSide = landscape ? screenSize.x : screenSize.y;
                // The width is the smaller of a fraction of the screen side and 320 dp. For
                // example, a phone with a 1080 px side gives (int)(1080 × 0.87) = 939; if
                // dpToPx(320) is 960, the width is 939. A tablet side of 2000 px gives 1200, which
                // is capped at 960.
                int dialogWidth = Math.min((int) (screenSide * targetFraction), ScreenUtils.dpToPx(320.0F));
                window.setLayout(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            }

        }
    }

    /**
     * Rows pair items.get(position) with iconIds[position]. iconIds must have at least as many
     * entries as the label list built in onCreateView for the same type.
     */
    public class MenuAdapter extends RecyclerView.Adapter {

        /**
         * The host fragment is held through a WeakReference, so the adapter does not keep it
         * reachable, and onDestroyView also clears the field.
         */
        public WeakReference<Fragment> activityRef;
        public int[] iconIds;
        public ArrayList<String> items;
        public final int menuType;
        public final int backgroundAlpha;

        public class MenuViewHolder extends RecyclerView.ViewHolder {
            /**
             * Each holder keeps its adapter, so the click listener built from the holder can reach
             * the adapter's state.
             */
            public final MenuAdapter adapter = MenuAdapter.this;
            public ImageView icon;
            public TextView label;

            public MenuViewHolder(View view) {
                super(view);

                icon = view.findViewById(R.id.image_view);

                label = view.findViewById(R.id.text_view);
                label.setTypeface(Typeface.SANS_SERIF);

                // The colors are fixed when the holder is created, from style mode 0 or any other
                // mode, so existing holders do not follow a later style change.
                int bgColor = ThemeUtils.getStyleMode() == 0 ? 0xFFF2F4F9 : 0xFF232323;
                view.findViewById(R.id.root).setBackground(ArtworkLoader.createRoundedDrawable(bgColor, 10));

                int textColor = ThemeUtils.getStyleMode() == 0 ? 0xFF13434F : 0xffffffff;
                label.setTextColor(textColor);

                view.setOnClickListener(new PlaylistPickClickListener(MenuViewHolder.this));
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = PrefsWriter.inflate(parent, R.layout.vh_dialog_menu, parent, false);
            return new MenuViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            MenuViewHolder holder = (MenuViewHolder) viewHolder;

            // This relies on iconIds having an entry for this position; tintDrawable then runs on
            // the image that was just set.
            holder.icon.setImageResource(iconIds[position]);
            ThemeUtils.tintDrawable(holder.icon);

            String text = items.get(position);
            holder.label.setText(text);

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public MenuAdapter(Fragment host, int type, ArrayList<String> stringList, int backgroundAlpha) {
            this.activityRef = new WeakReference<>(host);
            this.menuType = type;
            this.items = stringList;

            int[] iconIds;

            // The icon choice mirrors the label choice in onCreateView. For example, types 14 and
            // 15 get five icons to match the artist labels with two removed, and types 6–8 get six
            // ending in "unfold" for the appended count or period entry.
            if (type != 1 && type != 2) {
                if (type != 14 && type != 15) {

                    // Type 16's set further down is this type 3 set without its first two and last
                    // icons, which mirrors how onCreateView trims the folder labels for type 16.
                    if(type == 3) {

                        iconIds = new int[]{
                                R.drawable.ic_menu_play,
                                R.drawable.ic_menu_shuffle,
                                R.drawable.ic_menu_playlist_queue,
                                R.drawable.ic_menu_favorite,
                                R.drawable.ic_menu_playlist_add,
                                R.drawable.ic_menu_share_file,
                                R.drawable.ic_menu_block,
                        };
                    } else if (type == 16) {
                        iconIds = new int[]{
                                R.drawable.ic_menu_playlist_queue,
                                R.drawable.ic_menu_favorite,
                                R.drawable.ic_menu_playlist_add,
                                R.drawable.ic_menu_share_file
                        };
                    }
                    else if(type == 9) {
                        iconIds = new int[]{
                                R.drawable.ic_common_add,
                                R.drawable.ic_menu_playlist_add,
                                R.drawable.ic_menu_playlist_queue,
                                R.drawable.ic_menu_share_file,
                                R.drawable.ic_menu_delete
                        };
                    }  else if (type == 5) {

                        iconIds = new int[]{
                                R.drawable.ic_menu_play,
                                R.drawable.ic_menu_shuffle,
                                R.drawable.ic_menu_playlist_queue,
                                R.drawable.ic_menu_favorite,
                                R.drawable.ic_menu_share_file,
                                R.drawable.ic_menu_edit,
                                R.drawable.ic_menu_delete
                        };

                    } else if (type == 4) {
                        iconIds = new int[]{
                                R.drawable.ic_menu_playlist_queue,
                                R.drawable.ic_menu_info,
                                R.drawable.ic_menu_edit,
                                R.drawable.ic_menu_share_file
                        };
                    } else if (type == 6 || type == 7 || type == 8) {
                        iconIds = new int[]{
                                R.drawable.ic_menu_play,
                                R.drawable.ic_menu_shuffle,
                                R.drawable.ic_menu_playlist_queue,
                                R.drawable.ic_menu_favorite,
                                R.drawable.ic_menu_share_file,
                                R.drawable.ic_menu_unfold
                        };
                    } else if (type == 13) {
                        // Types 10–13 get four icons whose last one matches the label appended in
                        // onCreateView: edit for type 13, unfold for the count or period entry of
                        // types 10–12.
                        iconIds = new int[]{
                                R.drawable.ic_menu_playlist_queue,
                                R.drawable.ic_menu_favorite,
                                R.drawable.ic_menu_share_file,
                                R.drawable.ic_menu_edit
                        };
                    } else if (type == 10 || type == 11 || type == 12) {
                        iconIds = new int[]{
                                R.drawable.ic_menu_playlist_queue,
                                R.drawable.ic_menu_favorite,
                                R.drawable.ic_menu_share_file,
                                R.drawable.ic_menu_unfold
                        };
                    } else {

                        // From onCreateView, only type 0 reaches this branch, because the other
                        // unlisted types choose no labels and build no adapter.
                        iconIds = new int[]{
                                R.drawable.ic_menu_playlist_queue,
                                R.drawable.ic_menu_playlist_add,
                                R.drawable.ic_menu_info,
                                R.drawable.ic_menu_edit,
                                R.drawable.ic_menu_share_file,
                                R.drawable.ic_menu_block,
                                R.drawable.ic_menu_delete
                        };
                    }

                } else {

                    iconIds = new int[]{
                            R.drawable.ic_menu_playlist_queue,
                            R.drawable.ic_menu_favorite,
                            R.drawable.ic_menu_playlist_add,
                            R.drawable.ic_menu_share_file,
                            R.drawable.ic_menu_edit
                    };

                }
            } else {

                // Types 1 and 2 share this seven-icon set; types 14 and 15 use it without the
                // first two icons.
                iconIds = new int[]{
                        R.drawable.ic_menu_play,
                        R.drawable.ic_menu_shuffle,
                        R.drawable.ic_menu_playlist_queue,
                        R.drawable.ic_menu_favorite,
                        R.drawable.ic_menu_playlist_add,
                        R.drawable.ic_menu_share_file,
                        R.drawable.ic_menu_edit
                };

            }

            this.iconIds = iconIds;
            this.backgroundAlpha = backgroundAlpha;
        }
    }
}
