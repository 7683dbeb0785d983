/*
 * Declares the single access check run before a batch request executes; an implementation returns
 * false to refuse the request.
 */
package com.zalralix.Batch;

import COM.FutureTense.Interfaces.ICS;

public interface IBatchSecurity {
	/**
	 	Before executing a request, any implementation of this interface will be called.
	 	If this method returns false, make sure you write some logging information

		@param ics standard SITES CS servlet context

		@return boolean	:
					true to allow the script. 
					false = the security class failed to authenticate client	 
	 */
	public boolean checkAccess(ICS ics);
}
