/*
 * Expandable list that keeps its own record of the focused child and reasserts that focus on every
 * draw, while D-pad keys move focus between views. initialize sets the starting item once, and key
 * handling updates the record as focus moves.
 */
package com.selteza.android.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

public class ExpandableFocusableListView extends ExpandableListView {

	private View mFocusedItem = null;
	private boolean mInitialized = false;
	
	public ExpandableFocusableListView(Context context) {
		super(context);
	}
	
	public ExpandableFocusableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ExpandableFocusableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Gives the focus to an item, once only
	 * 
	 * @param initialFocus The item to be focused
	 */
	public void initialize(View initialFocus) {
		if (!mInitialized) {
			mFocusedItem = initialFocus;
			mFocusedItem.requestFocus();
			
			mInitialized = true;
		}
	}
	
	/**
	 * Gives focus to the next focusable view from the currently focused one. When the superclass
	 * already handled an up or down key and the target's grandparent is not this list, the move is
	 * refused. Otherwise the result is true only if a target was found.
	 */
	private boolean navigate(int direction, boolean resultOfSuperKeyDown) {
	    boolean result = false;
	    View focused = findFocus();
	    
	    View next = focused.focusSearch(direction);
        if (next != null) {
        	result = true;

        	if (next.getParent() instanceof View) {
        		View parentView = (View)next.getParent();
        		if (parentView.getParent() instanceof View) {
        			View parentViewParent = (View)parentView.getParent();
        			
        			if (resultOfSuperKeyDown && parentViewParent != this)
        				return false;
        		}
        	}
        	
        	mFocusedItem = next;
        	next.requestFocus();
        }
		return result;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Reasserts focus only while the tracked view still sits two levels under this list.
		if (mFocusedItem != null && mFocusedItem.getParent() != null
				&& mFocusedItem.getParent().getParent() == this)
			mFocusedItem.requestFocus();
		
		super.onDraw(canvas);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every D-pad key returns true whether or not focus moved; up and down first run the
		// superclass handling.
		switch(keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				boolean resultOfSuperKeyDown = super.onKeyDown(keyCode, event);
				navigate(View.FOCUS_UP, resultOfSuperKeyDown);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				resultOfSuperKeyDown = super.onKeyDown(keyCode, event);
				navigate(View.FOCUS_DOWN, resultOfSuperKeyDown);
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				navigate(View.FOCUS_LEFT, false);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				navigate(View.FOCUS_RIGHT, false);
				break;
			default:
				return super.onKeyDown(keyCode, event);
		}
		
		return true;
	}
}
