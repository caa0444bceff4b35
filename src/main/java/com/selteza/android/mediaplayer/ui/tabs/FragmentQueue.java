package com.selteza.android.mediaplayer.ui.tabs;

import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * Application-wide FIFO of fragments waiting to be shown, with at most one weakly held listener.
 */
public class FragmentQueue {

    /* **************************************************************************************
     * Methods
     ****************************************************************************************/

    /**
     * Used for clients to determine when the queue has changed.
     */
    public interface QueueListener {

        public void onQueueChanged();
    }

    /**
     * Returns the single instance of the FragmentQueue for this application.
     *
     * @return instance reference to the FragmentQueue
     */
    public static FragmentQueue getInstance() {

        // Created lazily on first use, under a class lock.
        if (instance == null) {
            synchronized (FragmentQueue.class) {
                if (instance == null) {
                    instance = new FragmentQueue();
                }
            }
        }
        return instance;
    }

    /**
     * Notifies the listener that the queue has changed.  Does nothing if there is no listener, or if the reference is null.
     */
    private void notifyListener() {

        // The listener is held weakly, so a collected listener is skipped silently; callers must
        // keep their own reference.
        QueueListener listener = null;
        if (this.listener != null) {
            listener = this.listener.get();
        }

        if (listener != null) {
            // Runs on the thread that changed the queue.
            listener.onQueueChanged();
        }
    }

    /**
     * Enqueues an entry built from the given fragment and values, then notifies the listener.
     */
    public void enqueue(Fragment fragment, String title, String action, String call, boolean addToBackStack) {

        // Every enqueue notifies, including when entries are already waiting.
        this.fragments.add(new QueuedFragment(fragment, title, action, call, addToBackStack));
        this.notifyListener();
    }

    /**
     * Set the listener of changes to this FragmentQueue.  Sending null for the parameter unsets the listener reference.  Unsetting
     * the listener reference will continue to queue fragments, but not tell anybody.  The listener reference only ever
     * holds one reference for one listener at a time.
     *
     * @param listener new listener to register with this queue. Pass in null to unset.
     */
    public void setListener(QueueListener listener) {

        if (listener == null) {
            this.listener = null;
        } else {
            this.listener = new WeakReference<QueueListener>(listener);
            // A new listener is told at once if entries were queued while none was listening.
            if (!this.isEmpty()) {
                this.notifyListener();
            }
        }
    }

    /**
     * Tell's the caller if the queue is empty or not.
     *
     * @return Whether the queue is empty or not
     */
    public boolean isEmpty() {

        return this.fragments.isEmpty();
    }

    /**
     * Peek at the first fragment in the queue without removing it.
     *
     * @return the first queued entry, or null if the queue is empty
     */
    public QueuedFragment peek() {

        QueuedFragment result = null;
        if (!this.isEmpty()) {
            result = this.fragments.firstElement();
        }
        return result;
    }

    /**
     * Polls the queue for the first fragment and removes it from the queue
     *
     * @return the first queued entry, or null if the queue is empty
     */
    public QueuedFragment poll() {

        QueuedFragment result = this.peek();
        if (result != null) {
            // Removes the head just peeked, keeping first-in first-out order.
            this.fragments.remove(0);
        }
        return result;
    }

    /* **************************************************************************************
     * Constructors
     ****************************************************************************************/

    private FragmentQueue() {

        this.fragments = new Vector<QueuedFragment>();
        this.listener = null;
    }

    /* **************************************************************************************
     * Fields
     ****************************************************************************************/

    private Vector<QueuedFragment> fragments;

    private WeakReference<QueueListener> listener;
    private static volatile FragmentQueue instance = null;
}
