package com.selteza.android.source;

import com.selteza.android.constants.Constants;
import com.selteza.android.structure.MediaObject;
import com.selteza.android.structure.MediaRoot;

import java.util.Stack;
import java.util.Vector;

/**
 * Walks a media tree as a stack of nodes. The bottom is the root and the top node's sub-items are
 * the current choices. The highlight is -1 when nothing at this level is selected.
 */
public class MediaSourceBrowser {
    private Constants.MEDIA_TYPE        mMediaType;
    private Stack<MediaObject>          mSelections;
    private int                         mHighlightedItem;

    public MediaSourceBrowser(Constants.MEDIA_TYPE type) {
        this(type, null);
    }

    public MediaSourceBrowser(Constants.MEDIA_TYPE type, Stack<MediaObject> selections) {
        mMediaType = type;

        // A null or empty stack is replaced by one holding a new MediaRoot. A given stack is used
        // as is, not copied.
        if ((selections != null) && (selections.size() > 0)) {
            mSelections = selections;
        } else {
            mSelections = new Stack<MediaObject>();
            mSelections.push(new MediaRoot(type));
        }

        setHighlightedItem(-1);
    }

    /**
     * A choice in range selects a child. -1 goes back one level, and returns false at the root. If
     * the popped node is not among its parent's sub-items, indexOf gives -1, so nothing is
     * highlighted.
     */
    public boolean select(int choice) {
        boolean moved = false;
        MediaObject current_node = mSelections.lastElement();

        // Example: with 3 sub-items, choices 0 to 2 are accepted. A leaf, with null sub-items, is
        // only highlighted and still returns true.
        if ((choice >= 0) && (choice < (current_node.getSubItems().size()))) {
            MediaObject next_sub_node = current_node.getSubItems().elementAt(choice);

            if (next_sub_node.getSubItems() == null) {
                // leaf node, so just highlight the current selection
                setHighlightedItem(choice);
            } else {

                // push next node on the selected stack
                mSelections.push(current_node.getSubItems().elementAt(choice));

                // there is no selection at this level, a non-leaf menu has been navigated to.
                setHighlightedItem(-1);
            }
            moved = true;
        } else if ((choice == -1) && (mSelections.size() > 1)) {

            // Remove the currently selected sub node from the node stack
            MediaObject child_node = mSelections.pop();

            // get the parent node now at the top of the stack
            MediaObject my_node = mSelections.lastElement();

            // after moving back to a previous node, find the same
            // sub item as previously selected.  Not processing a choice.
            // Just making easy for user
            setHighlightedItem(my_node.getSubItems().indexOf(child_node));
            moved = true;
        }
        return moved;
    }

    /**
     * Returns the live stack, so changes to it affect this browser.
     */
    public final Stack<MediaObject> getSelections() {
        return mSelections;
    }

    public final Vector<MediaObject> getChoices() {
        MediaObject current_node = mSelections.lastElement();
        return current_node.getSubItems();
    }

    // final methods cannot be overridden by subclasses.
    public final Constants.MEDIA_TYPE getType() {
        return mMediaType;
    }

    private void setHighlightedItem(int i) {
        mHighlightedItem = i;
    }

    public int getHighlightedItem() {
        return mHighlightedItem;
    }

    /**
     * Out-of-range choices, including -1, report false.
     */
    public boolean isSubItemALeaf(int choice) {
        boolean is_leaf = false;
        MediaObject current_node = mSelections.lastElement();

        if ((choice >= 0) && (choice < (current_node.getSubItems().size()))) {
            MediaObject next_sub_node = current_node.getSubItems().elementAt(choice);
            is_leaf = (next_sub_node.getSubItems() == null);
        }
        return is_leaf;
    }
}
