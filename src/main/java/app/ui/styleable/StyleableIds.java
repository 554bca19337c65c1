/*
 * Holds public constant int arrays of ids, each listed in ascending numeric order; several arrays
 * share values, so a change to one value may need to be made in more than one array.
 */
package app.ui.styleable;

public final class StyleableIds {

    /**
     * Its six values all reappear in STYLE_ATTRS_TEN, at different indexes.
     */
    public static final int[] STYLE_ATTRS_BASE = {
            16843247, 16843248, 16843249, 2130968877, 2130969382, 2130969383,
    };

    /**
     * Its single value is also the last entry of STYLE_ATTRS_PAIR_EXT.
     */
    public static final int[] STYLE_ATTRS_ONE = {
            2130969512,
    };

    /**
     * Equals STYLE_ATTRS_PAIR with one more value appended, so indexes 0 to 3 match in both
     * arrays.
     */
    public static final int[] STYLE_ATTRS_PAIR_EXT = {
            16842930, 16843256, 2130968919, 2130968920, 2130969512,
    };

    public static final int[] STYLE_ATTRS_PAIR = {
            16842930, 16843256, 2130968919, 2130968920,
    };

    public static final int[] STYLE_ATTRS_EXTRA = {
            16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130968870, 2130968871,
            2130968872, 2130968876, 2130969227, 2130969269,
    };

    public static final int[] STYLE_ATTRS_SEVEN = {
            16842994, 16843062, 2130968616, 2130969195, 2130969316, 2130969334, 2130969509,
    };

    /**
     * Thirty-six values; reordering any of them shifts the index of every later entry.
     */
    public static final int[] STYLE_ATTRS_LARGE = {
            16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241,
            16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130968621, 2130968623,
            2130968864, 2130968867, 2130968908, 2130968909, 2130968997, 2130969017, 2130969022, 2130969040, 2130969065,
            2130969070, 2130969239, 2130969262, 2130969319, 2130969329, 2130969340, 2130969381, 2130969476, 2130969527,
    };

    public static final int[] STYLE_ATTRS_SMALL = {
            16843239, 2130969036, 2130969240,
    };

    public static final int[] STYLE_ATTRS_QUAD = {
            16843039, 16843040, 2130969188, 2130969191,
    };

    public static final int[] STYLE_ATTRS_TEN = {
            16843247, 16843248, 16843249, 16843627, 16843628, 2130968877, 2130969382, 2130969383,
            2130969390, 2130969391,
    };

    /**
     * Same values in the same order as STYLE_ATTRS_TEN, but a separate array object, so writing
     * into one leaves the other unchanged.
     */
    public static final int[] STYLE_ATTRS_TEN_ALT = {
            16843247, 16843248, 16843249, 16843627, 16843628, 2130968877, 2130969382, 2130969383,
            2130969390, 2130969391,
    };

}
