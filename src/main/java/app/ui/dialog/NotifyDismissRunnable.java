/*
 * Tells the host option dialog's listener which option was picked and then dismisses that dialog.
 * The view holder gives access to its adapter, and the adapter holds a weak reference to the host
 * fragment plus the kind and selected item to report. If the host is gone or is not an
 * OptionDialogFragment, the run does nothing.
 */
package app.ui.dialog;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

public final class NotifyDismissRunnable implements Runnable {

    public final OptionDialogFragment.OptionAdapter.OptionViewHolder dialogFragmentRef;
    public final int requestCode;

    public NotifyDismissRunnable(OptionDialogFragment.OptionAdapter.OptionViewHolder holder,
                                 int requestCode) {
        dialogFragmentRef = holder;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {

        final OptionDialogFragment.OptionAdapter.OptionViewHolder holder = dialogFragmentRef;
        final int requestCode = this.requestCode;

        WeakReference<Fragment> ref = holder.adapter.hostRef;
        // The weak reference may be cleared once the fragment is collected, and the type check
        // also rejects other hosts, so neither the listener call nor dismiss runs for them.
        if(ref != null && ref.get() instanceof OptionDialogFragment) {

            // notify the listener of the selected option, then dismiss
            final OptionDialogFragment dialog = (OptionDialogFragment) holder.adapter.hostRef.get();
            // The listener is optional; without one the dialog is still dismissed.
            if(dialog.listener != null) {

                dialog.listener.
                        onOptionSelected(holder.adapter.kind, holder.adapter.selectedItem, requestCode);
            }

            dialog.dismiss();
        }
    }
}
