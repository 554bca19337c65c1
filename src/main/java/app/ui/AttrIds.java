package app.ui;

import com.peldero.frannyplayer.R;

/**
 * Static attribute id arrays; the entries and their order are kept exactly as listed. The app's
 * attributes are named through R: the resource linker gives attrs their own type id, so fixed
 * 0x7f04... numbers would not match them.
 */
public final class AttrIds {
  public static final int[] layoutIds = { R.attr.cornerRadius };
  public static final int[] styleIds = { 16843074, R.attr.track };
}
