/*
 * Orders Map.Entry objects by the natural order of their keys; the first entry's key must be
 * Comparable.
 */
package com.selteza.android.webdata;

import java.util.Comparator;
import java.util.Map;

final class EntryKeyComparator implements Comparator{
    public int compare(Object o1, Object o2)
    {
        Comparable key1 = (Comparable)((Map.Entry)o1).getKey();
        Object key2 = ((Map.Entry)o2).getKey();
        return key1.compareTo(key2);
    }


}
