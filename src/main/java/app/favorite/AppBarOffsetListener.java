/*
 * Switches the toolbar look of an artist screen as its app bar collapses. Past a set fraction of
 * the scroll range, it shows plain back and option icons, whose colour follows the fragment's
 * isLightColor flag, and reveals the title. Below that fraction, it shows shadowed white icons and
 * hides the title.
 */
package app.favorite;

import android.view.View;
import android.widget.ImageButton;

import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.fragments.subs.ArtistFragment;
import com.google.android.material.appbar.AppBarLayout;

public final class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    public final ArtistFragment fragment;
    public final ImageButton backButton;
    public final ImageButton optionButton;

    public AppBarOffsetListener(ArtistFragment fragment, ImageButton backButton, ImageButton optionButton) {
        this.fragment = fragment;
        this.backButton = backButton;
        this.optionButton = optionButton;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        final ArtistFragment fragment = this.fragment;
        final ImageButton backButton = this.backButton;
        final ImageButton optionButton = this.optionButton;
        // The offset is divided as floats, so a zero scroll range gives NaN or infinity rather
        // than throwing. Example: an offset of -450 over a range of 500 gives 0.9, which is above
        // 0.815, so the collapsed branch runs; -300 gives 0.6, so the expanded branch runs.
        if (Math.abs(((float) verticalOffset) / appBarLayout.getTotalScrollRange()) > 0.815) {
            final int backIcon = fragment.isLightColor ? R.drawable.ic_common_ios_back_white : R.drawable.ic_common_ios_back_black;
            final int iconRes = fragment.isLightColor ? R.drawable.ic_option_white : R.drawable.ic_option_black;
            backButton.setImageResource(backIcon);
            optionButton.setImageResource(iconRes);
            if (fragment.toolbarTitle != null) {
                fragment.toolbarTitle.setVisibility(View.VISIBLE);
            }
        } else {
            backButton.setImageResource(R.drawable.ic_common_ios_back_white_shadowed);
            optionButton.setImageResource(R.drawable.ic_option_white_shadowed);
            if (fragment.toolbarTitle != null) {
                fragment.toolbarTitle.setVisibility(View.INVISIBLE);
            }
        }
    }
}
