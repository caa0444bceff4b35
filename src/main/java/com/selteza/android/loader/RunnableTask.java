/*
 * A Runnable that adds a separate perform() entry point for implementers.
 */
package com.selteza.android.loader;

public interface RunnableTask extends Runnable
{
	public void perform();
}
