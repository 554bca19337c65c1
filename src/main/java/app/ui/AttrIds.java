package app.ui;

/**
 * Static attribute id arrays; the entries and their order are kept exactly as listed.
 */
public final class AttrIds {
  public static final int[] layoutIds = { 2130968837 };
  public static final int[] styleIds = { 16843074, 2130969496 };
}
