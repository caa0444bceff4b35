/*
 * Combines several list adapters into one list in which each section is preceded by a header row
 * drawn from an ArrayAdapter of section titles. Positions are resolved by walking the sections in
 * insertion order and subtracting each section's row count plus one for its header. View type 0 is
 * reserved for headers, each section's own view types are shifted past those of the sections
 * before it, and header rows are disabled.
 */
package com.selteza.android.webdata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.selteza.android.mediaplayer.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedAdapter extends BaseAdapter {

	  public final Map<String,Adapter> sections = new LinkedHashMap<String,Adapter>();
	  public final ArrayAdapter<String> headers;


		public SectionedAdapter(Context context) {

	      headers = new ArrayAdapter<String>(context,R.layout.list_header);
	  }

	  /**
	   * Headers and sections are kept in matching insertion order, which getView relies on to find
	   * a header by index.
	   */
	  public void addSection(String section, Adapter adapter) {
	      this.headers.add(section);
	      this.sections.put(section,adapter);
	  }

	  /**
	   * Sections of 3 and 2 rows give 3+1+2+1 = 7 positions.
	   */
	  public int getCount() {
	      int total = 0;
	      for(Adapter adapter : this.sections.values())
	     	 total += adapter.getCount() + 1;
	      return total;
	  }

	  /**
	   * With sections A of 3 rows and B of 2, position 5 passes A's 4 positions to leave 1, which
	   * is B's item 0; a position beyond the end returns null.
	   */
	  public Object getItem(int position) {
	      for(Object section : this.sections.keySet()) {
	          Adapter adapter = sections.get(section);
	          int size = adapter.getCount() + 1;
	          if(position == 0) return section;
	          if(position < size) return adapter.getItem(position - 1);
	          position -= size;
	      }
	      return null;
	  }

	  public long getItemId(int position) {
		  return position;
	  }

	  public int getItemViewType(int position) {
		  int type = 1;
		  for(Object section : this.sections.keySet()) {
			  Adapter adapter = sections.get(section);
			  int size = adapter.getCount() + 1;
			  if(position == 0) return 0;
			  // If A has 2 view types, its rows use types 1 and 2 and B's types start at 3; a
			  // position beyond the end gives -1.
			  if(position < size) return type + adapter.getItemViewType(position - 1);
			  position -= size;
			  type += adapter.getViewTypeCount();
		  }
		  return -1;
	  }

	  public boolean isEnabled(int position) {
		  // Only headers use type 0, so headers cannot be selected; an out-of-range position gives
		  // -1 and counts as enabled.
		  return (getItemViewType(position) != 0);
	  }

	  public int getViewTypeCount() {
		  int total = 1; // views for headers
		  for(Adapter adapter : this.sections.values())
			  total += adapter.getViewTypeCount();
		  return total;
	  }

	  public View getView(int position, View convertView, ViewGroup parent) {
	      int sectionIndex = 0;
	      for(Object section : this.sections.keySet()) {
	          Adapter adapter = sections.get(section);
	          int size = adapter.getCount() + 1;
	          // The header view is taken from the headers adapter by section index, not by list
	          // position.
	          if(position == 0) return headers.getView(sectionIndex, convertView, parent);
	          if(position < size) return adapter.getView(position - 1, convertView, parent);
	          position -= size;
	          sectionIndex++;
	      }
	      return null;
	  }

}
