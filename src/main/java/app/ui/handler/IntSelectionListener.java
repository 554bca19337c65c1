package app.ui.handler;

/**
 * Listener for selection of integer numbers.
 */
public interface IntSelectionListener {
  /**
   * Receives the selected value. This interface enforces no range.
   */
  void onSelect(int number);
}
