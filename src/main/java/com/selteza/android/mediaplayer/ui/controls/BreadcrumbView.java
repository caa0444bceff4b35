/*
 * Keeps a row of breadcrumb buttons in step with a list of titles, reusing existing buttons and
 * adding or removing only at the end. Index 0 is an image button with no text, and later indexes
 * are text buttons. Each button gets a BreadcrumbItem tag holding its shown text and index, so one
 * shared click listener can tell which button was pressed. The focus-left id set for the main
 * button is stored, so a main button created later gets it as well.
 */
package com.selteza.android.mediaplayer.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.selteza.android.mediaplayer.BreadcrumbItem;
import com.selteza.android.mediaplayer.R;

import java.util.Vector;

/**
 * Contains breadcrumb holding controls for BreadcrumbFragment.
 *
 */
public class BreadcrumbView extends LinearLayout
{
	private static String TAG = BreadcrumbView.class.getName();
	
	/**
	 * Buttons in display order; button i matches title i from the last reload, and index 0 is
	 * always the main image button.
	 */
	private Vector<View> mBreadcrumbButtons = new Vector<View>();
	/**
	 * Applied to the main button each time it is created; -1 leaves it unset until
	 * breadcrumbMainButtonSetNextFocusLeftId is called.
	 */
	private int nextFocusLeftId = -1;
	
	public BreadcrumbView(Context context)
	{
		super(context);
	}

	public BreadcrumbView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void reload(Vector<String> breadcrumbStrings, View.OnClickListener clickListener)
	{
		boolean removedControlHasFocus = false;
		
		// The main button is made only when the row is empty, which keeps it at index 0; an empty
		// title list creates no button.
		if (mBreadcrumbButtons.size() == 0 && breadcrumbStrings.size() > 0)
		{
			// Add the MainActivity breadcrumb control
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ImageButton b = (ImageButton) inflater.inflate(R.layout.breadcrumb_main_button, this, false);
			b.setOnClickListener(clickListener);
			b.setNextFocusLeftId(nextFocusLeftId);
			// Breadcrumb buttons can take focus only when shouldUseActionbar is false.
			b.setFocusable(SafeActionBar.shouldUseActionbar() == false);
			mBreadcrumbButtons.add(b);

			addView(b);
		}
		
		// Trims from the end until there are as many buttons as titles; e.g. 4 buttons and 2
		// titles removes index 3, then index 2.
		while (mBreadcrumbButtons.size() > breadcrumbStrings.size())
		{
			View v = mBreadcrumbButtons.lastElement();
			// Records whether any removed button held focus, so focus can be given back to a
			// remaining button.
			removedControlHasFocus |= v.hasFocus();
			
			removeView(v);
			mBreadcrumbButtons.remove(v);
		}
		
		if (removedControlHasFocus && mBreadcrumbButtons.size() > 0)
		{
			// If we removed a control that had input focus, set focus on the last (remaining) breadcrumb button
			mBreadcrumbButtons.lastElement().requestFocus();
		}
		
		
		// Titles beyond the existing buttons get new text buttons appended, then every button has
		// its text and tag refreshed.
		for (int i = 0; i < breadcrumbStrings.size(); i++)
		{
			if (i >= mBreadcrumbButtons.size())
			{
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				Button b = (Button) inflater.inflate(R.layout.breadcrumb_button, this, false);
				b.setOnClickListener(clickListener);
				b.setFocusable(SafeActionBar.shouldUseActionbar() == false);
				mBreadcrumbButtons.add(b);
				
				addView(b);
			}
			
			View thisButton = mBreadcrumbButtons.get(i);
			String bc_str = breadcrumbStrings.get(i);
			// Every title but the last gets a " > " separator; e.g. titles Main Menu and Albums
			// become "Main Menu > " and "Albums".
			if (i < (breadcrumbStrings.size()-1))
				bc_str += " > ";
			
			// The first entry is the main image button, which has no text
			if (i > 0)
			{
				Button b = (Button)thisButton;
				b.setText(bc_str);
			}
			
			// The index stored here is read on click as the position to pop the back stack to.
			BreadcrumbItem bc_item = new BreadcrumbItem(bc_str, i);
			
			
			thisButton.setTag(bc_item);
		}
		
	}
	
	/**
	 * Sets the id on the current main button and stores it, so a main button rebuilt by reload
	 * gets the same id.
	 */
	public void breadcrumbMainButtonSetNextFocusLeftId(int id)
	{
		View v = findViewById(R.id.breadcrumb_main_button);
		v.setNextFocusLeftId(id);
		nextFocusLeftId = id;
	}
}
