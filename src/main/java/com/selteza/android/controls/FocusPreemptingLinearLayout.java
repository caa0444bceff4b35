package com.selteza.android.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * "Route focus to the last selected item".  A customization which allows linear layouts to
 * handle selections better.  Limitations:
 * 
 * - Currently only supports my two-deep hierarchy -- a layout within a layout.. so the <code>onKeyListener</code> must have
 * only the leaf nodes assigning the actual listener.  (Or each element in the heirarchy must have the listener).
 * 
 * - Does not handle bubbling focus requirements up the hierarchy -- don't *think* we need this for this list (just hard
 * coded two levels) -- but if so, keep bubbling and clear bubbling when we stop receiving focus.  Be careful of letting
 * focus settle in the middle.
 *
 */
public class FocusPreemptingLinearLayout extends LinearLayout {

	/**
	 * Installed on every child as it is added.
	 */
	private View.OnKeyListener keyListener = new FocusPreemptingKeyListener(this);
	
	/**
	 * Package-visible so the key listener can set it. It covers only the next requestChildFocus
	 * call, which always clears it.
	 */
	boolean savingFocus = false;
	private View pendingFocusView = null;
	
	public FocusPreemptingLinearLayout(Context context) {
		super(context);
	}
	
	public FocusPreemptingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FocusPreemptingLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	//#########################################################################
	// ViewGroup Override
	//#########################################################################
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {

		super.addView(child, index, params);
		child.setOnKeyListener(keyListener);
	}	
	
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {

		super.addView(child, params);
		child.setOnKeyListener(keyListener);
	}

	//#########################################################################
	// ViewParent Override
	//#########################################################################
	
	@Override
	public void requestChildFocus(View child, View focused) {

		// Super runs first so the focus change completes before focus is redirected.
		super.requestChildFocus(child, focused);		
		
		//Capture the last focus item that we gained focus, except during a "save opertion"
		if (!savingFocus) {
			
			// Outside a save, focus moves back to the remembered child. Before any save nothing is
			// remembered, so focus stays where it landed.
			if (pendingFocusView != null) {
				pendingFocusView.requestFocus();
			}			
		}
		else {
			// During a save, the child gaining focus becomes the one that later requests return
			// to.
			pendingFocusView = child;			
		}
		
		savingFocus = false;
	}	
	
}
