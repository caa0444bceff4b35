package com.selteza.android.controls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A custom ViewPager class to handler MotionEvent Exceptions
 * When an error is thrown, simply record the event and then discard it  
 */
public class ImagePlayViewPager extends ViewPager {

	public ImagePlayViewPager(Context context) {
		super(context);
	}
	
	public ImagePlayViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		// On a caught exception the pager declines to intercept, leaving the event to its
		// children.
		boolean retVal = false;
		try {
			 retVal = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// A failed touch event still reports as consumed, so the rest of the gesture keeps
		// arriving here.
		boolean retVal = true;
		try {
			retVal = super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		return retVal;
	}
}
