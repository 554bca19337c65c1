/*
 * Hides the fragment's popup. SnackBarFragment posts it to close the snack bar after three
 * seconds.
 */
package app.ui.handler;

public final class DismissRunnable implements Runnable {
  public final SnackBarFragment fragment;
  public DismissRunnable(SnackBarFragment fragment) {this.fragment = fragment;}

  @Override
  public final void run() {
    fragment.snackBarWindow.dismiss();
  }
}
