/*
 * Orders Map.Entry objects by their values' natural ordering; arguments that are not entries, or
 * whose values are not Comparable, raise ClassCastException.
 */
package app.beauty;

import java.util.Comparator;
import java.util.Map;

public final class EntryValueComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        return ((Comparable) ((Map.Entry) obj1).getValue()).compareTo(((Map.Entry) obj2).getValue());
    }
}
