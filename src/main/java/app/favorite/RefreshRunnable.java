/*
 * Runnable that tells a search adapter its whole data set changed, so a full redraw can be posted
 * to run later.
 */
package app.favorite;

public final class RefreshRunnable implements Runnable {
    public final SearchFragment.SearchAdapter holder;

    @Override
    public final void run() {
        // notify the list that its data changed
        this.holder.notifyDataSetChanged();
    }

    public RefreshRunnable(SearchFragment.SearchAdapter searchAdapter) {
        this.holder = searchAdapter;
    }
}
