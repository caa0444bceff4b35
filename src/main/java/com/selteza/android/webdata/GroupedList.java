/*
 * Keeps Keyed items in natural order and groups them by key into lists that are returned in key
 * order. The add method re-sorts the whole list on every call, and getKey depends on that sort to
 * place items with equal keys next to each other.
 */
package com.selteza.android.webdata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GroupedList<T extends Keyed>{
	
	ArrayList<T> items=new ArrayList<T>();
	
    @SuppressWarnings("unchecked")
	private static Map sortByKey(Map map)
    {
        List list = new LinkedList(map.entrySet());
        Collections.sort(list, new EntryKeyComparator());
    
        Map result = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry)it.next();
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

	public Map<String, ArrayList<T>> getKey(){
		Map<String, ArrayList<T>> sections=new HashMap<String, ArrayList<T>>();
		ArrayList<T> list=null;
		String currentKey=null;
		for(T item:items){
			// A new list starts whenever the key differs from the previous item's key, so a key
			// that appears again after another key has been seen replaces its earlier list in the
			// map. An item with a null key throws.
			if(!item.getKey().equals(currentKey)){
				list=new ArrayList<T>();
				currentKey=item.getKey();
				sections.put(currentKey,list);
			}
			list.add(item);
		}
		sections=(Map<String, ArrayList<T>>) sortByKey(sections);
		return sections;
	}

	/**
	 * Each add sorts the entire list again, which costs O(n log n) per insertion.
	 */
	public void add(T item) {
		items.add(item);
		Collections.sort(items);			
	}
}
