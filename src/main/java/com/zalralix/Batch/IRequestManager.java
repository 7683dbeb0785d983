/*
 * Lifecycle callbacks: one invoked as a manager starts, one as it shuts down.
 */
package com.zalralix.Batch;

public interface IRequestManager 
{
	/**
	Called when the manager is starting.
	*/
	public abstract void starting();
	/**
	Called when the manager is shutting down.
	*/
	public abstract void done();		
}
