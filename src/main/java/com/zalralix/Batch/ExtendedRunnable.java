/*
 * A Runnable that also describes itself through toString and reports whether it is still running.
 */
package com.zalralix.Batch;

public interface ExtendedRunnable extends java.lang.Runnable
{
    /** Accessor for something about the runnable */
    @Override
    public String toString();

    /** Has the request finished processing */
    public boolean running(); }
