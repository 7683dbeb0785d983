/*
 * Read-only view of one queued batch request: its queue key, query, begin and end times, and a
 * running flag. It also gives two string forms, one carried in status replies and one for logging.
 */
package com.zalralix.Batch;

public interface IRequestData 
{
	/**
	@return the queue id attached to this request
	*/
	public abstract String getKey();
	/**
	@return a string holding the objects data
	*/
	public abstract String encodedString();
	/**
	@return a string holding the instance data for logging
	*/
	public abstract String logString();
	/**
	@return the query for this instance
	*/
	public abstract String getQuery();
	/**
	@return a String holding the start time for this request
	*/
	public abstract String getBeginDate();

	/**
	@return a String holding the end time for this request

	*/
	public abstract String getEndDate();

	/**
	@return boolean holding the "running only" flag 
	*/
	public abstract boolean running();
}
