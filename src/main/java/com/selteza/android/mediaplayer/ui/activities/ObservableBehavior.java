package com.selteza.android.mediaplayer.ui.activities;

import java.util.Observable;
import java.util.Observer;

/**
 * MainActivity's Observable class notifies its Observers about significant changes, such as a change in
 * the collection's edit mode.  Views and Fragments can implement Observers to receive notification
 * and decide when to update themselves.
 *
 */
public class ObservableBehavior extends Observable
{
    /**
     * MainActivityObservable lets Observer objects be registered and removed through addObserver and deleteObserver.
     *
     */
    public interface MainActivityObservable
	{
		void addObserver(Observer o);
		void deleteObserver(Observer o);
	}
	
	public enum OBSERVABLE_TYPE { COLLECTION_EDIT_MODE, ADAPTER_ITEMS_LOADED, REFRESH_ADAPTER };
	
	
	public ObservableBehavior()
	{
		super();
	}

	/**
	 * Observers receive the type as the data argument of update.
	 */
	public void notifyChange(OBSERVABLE_TYPE type)
	{
		// Observable.notifyObservers does nothing unless the changed flag is set, and it clears
		// the flag again afterwards.
		setChanged();
		notifyObservers(type);
	}
}
