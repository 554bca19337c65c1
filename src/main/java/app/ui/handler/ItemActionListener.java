package app.ui.handler;

import android.view.View;

/**
 * Besides item clicks, implementers must supply onThemeChanged and onEnd, which take no arguments.
 */
public interface ItemActionListener {
  /**
   * Some action with an item.
   *
   * @param view The view item that is responsible for the action.
   */
  void onItemClick(View view, int id);

  void onThemeChanged();

  void onEnd();
}
