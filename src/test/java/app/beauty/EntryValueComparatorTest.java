/*
 * Checks that EntryValueComparator orders map entries by ascending value: scores 30, 10 and 20
 * must sort to lips, skin, eyes. The list is copied from a HashMap, so its starting order is
 * unspecified and only the comparator fixes it.
 */
package app.beauty;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class EntryValueComparatorTest {

    @Test
    @SuppressWarnings("unchecked")
    public void sortsEntriesByValue() {
        Map<String, Integer> scores = new HashMap<>();
        scores.put("eyes", 30);
        scores.put("lips", 10);
        scores.put("skin", 20);
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(scores.entrySet());
        entries.sort(new EntryValueComparator());
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Integer> e : entries) {
            keys.add(e.getKey());
        }
        assertEquals(Arrays.asList("lips", "skin", "eyes"), keys);
    }
}
