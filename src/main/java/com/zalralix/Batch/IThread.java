/*
 * Periodic callback contract: wakeup is invoked repeatedly and returns a boolean.
 */
package com.zalralix.Batch;

public interface IThread {
	/**
	 * Call at regular intervals.  Implementations should be careful to re-entrant protect themselves.
	 */
	public boolean wakeup();
}
