/*
 * Sets a duplicate item's info label on its text view and caches it by item key. This happens only
 * if the view still exists and its tag matches that key, so a view recycled for another item keeps
 * its text and no cache entry is written.
 */
package app.favorite;

public final class LabelUpdateRunnable implements Runnable {
    public final DuplicateAdapter.DuplicateInfoTask holder;
    public final String label;

    public LabelUpdateRunnable(DuplicateAdapter.DuplicateInfoTask holder, String label) {
        this.holder = holder;
        this.label = label;
    }

    @Override
    public void run() {
        final DuplicateAdapter.DuplicateInfoTask holder = this.holder;
        final String label = this.label;
        String tag = holder.item.key + "";
        if (holder.textRef.get() != null
                && holder.textRef.get().getTag().equals(tag)) {
            holder.textRef.get().setText(label);
            if (DuplicateAdapter.infoCache != null) {
                DuplicateAdapter.infoCache.put(holder.item.key, label);
            }
        }
    }
}
