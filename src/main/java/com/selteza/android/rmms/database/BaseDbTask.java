/*
 * Base for database result callbacks; isCancelled returns true unless a subclass overrides it.
 */
package com.selteza.android.rmms.database;

public abstract class BaseDbTask<Result> implements ResultCallback<Result> {
    
    @Override
    public boolean isCancelled() {
        return true;
    }
}
