/*
 * Orders strings by the value AppUtils.getFileName returns for each, lowercased before comparing,
 * so letter case alone never decides the order.
 */
package app.library.list;

import app.artwork.AppUtils;

import java.util.Comparator;

public final class NameComparator implements Comparator {
    public static final NameComparator instance = new NameComparator();

    @Override public int compare(Object objA, Object objB) {
        String a = (String) objA, b = (String) objB;
        String aa = AppUtils.getFileName(a), bb = AppUtils.getFileName(b);
        return aa.toLowerCase().compareTo(bb.toLowerCase());
    }
}
