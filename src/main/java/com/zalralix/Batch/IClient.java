/*
 * Defines the client side of batch dispatch: submitting a class or page request under a queue key
 * and later reading its outcome by that key. A caller first picks the request type and sync mode
 * with one initClient overload, then calls dispatch or dispatchAndWait, then uses getStatus or
 * getList. Afterwards getStatusCode, getError, getResponse and getRequestData read what that last
 * call produced. In LocalClient the String-password and extra-argument overloads all funnel into
 * the char[] form that takes type and sync flag. Results live in the implementation between calls,
 * so each reading method reflects only the most recent dispatch or status query.
 */
package com.zalralix.Batch;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Util.ftStatusCode;

import java.util.List;

import javax.servlet.http.Cookie;

public interface IClient {

	/**
	 	Initializes the client for requests of the given type.

	 	@param server		:
								Canonical name of the server where the request will be executed.
	 	@param username 	:
								Login name for the request
	 	@param passwd 		:
								Password for the request
	 	@param type			:
		 						The type of request: CLASS or PAGE
		
	 	@exception IllegalArgumentException :
	 							Recognized exception...deserves a detail message.
	*/
	abstract void initClient(String server, String username, char[] passwd, int type)
														throws IllegalArgumentException;
	/**
	 	Initializes the client for requests of the given type.

	 	@param server		:
								Canonical name of the server where the request will be executed.
	 	@param username 	:
								Login name for the request
	 	@param passwd 		:
								Password for the request
	 	@param type			:
		 						The type of request: CLASS or PAGE
		 @param synchronous	:
		 						dispatch request blocks until processing is complete when set true.
		  						false means it gets queued up and processed later.
		
	 	@exception IllegalArgumentException :
	 							Recognized exception...deserves a detail message.
	*/
	abstract void initClient(String server, String username, char[] passwd, int type, boolean synchronous)
														throws IllegalArgumentException;
	/**
	 	Initializes the client for requests of the given type.

	 	@param server		:
								Canonical name of the server where the request will be executed.
	 	@param username 	:
								Login name for the request
	 	@param passwd 		:
								Password for the request
	 	@param type			:
		 						The type of request: CLASS or PAGE
	 	@param bSync	:
		 						dispatch request blocks until processing is complete when set true.
		  						false means it gets queued up and processed later.
	 	@param sAppId	:
		 						Future use... it's ignored.
	 	@exception IllegalArgumentException :
	 							Recognized exception...deserves a detail message.
	*/
	abstract void initClient(String server, String username, char[] passwd, int type, boolean bSync, 
                                                String sAppId) throws IllegalArgumentException;
	/**
	 	Initializes the client for requests of the given type.

	 	@param server		:
								Canonical name of the server where the request will be executed.
	 	@param username 	:
								Login name for the request
	 	@param passwd 		:
								Password for the request
	 	@param type			:
		 						The type of request: CLASS or PAGE
	 	@param bSync	:
		 						dispatch request blocked until processing is complete when set true.
	 	@param sAppId	:
		 						Future use... it's ignored.
	 	@param sProto  	:
		 						Future use... it's ignored.
	 	@exception IllegalArgumentException :
	 							Recognized exception...deserves a detail message.
	*/
	abstract void initClient(String server, String username, char[] passwd, int type, boolean bSync, 
                                                String sAppId, String sProto) throws IllegalArgumentException;
	/**
	 	Initializes the client for requests of the given type.

	 	@param server		:
								Canonical name of the server where the request will be executed.
	 	@param username 	:
								Login name for the request
	 	@param passwd 		:
								Password for the request
	 	@param type			:
		 						The type of request: CLASS or PAGE
		 @param synchronous	:
		 						dispatch request blocks until processing is complete when set true.
		  						false means it gets queued up and processed later.
		
	 	@exception IllegalArgumentException :
	 							Recognized exception...deserves a detail message.
	*/
	abstract void initClient(String server, String username, String passwd, int type, boolean synchronous)
														throws IllegalArgumentException;
	/**
	 	Initializes the client for requests of the given type.

	 	@param server		:
								Canonical name of the server where the request will be executed.
	 	@param username 	:
								Login name for the request
	 	@param passwd 		:
								Password for the request
	 	@param type			:
		 						The type of request: CLASS or PAGE
	 	@param bSync	:
		 						dispatch request blocks until processing is complete when set true.
		  						false means it gets queued up and processed later.
	 	@param sAppId	:
		 						Future use... it's ignored.
	 	@exception IllegalArgumentException :
	 							Recognized exception...deserves a detail message.
	*/
	abstract void initClient(String server, String username, String passwd, int type, boolean bSync, 
                                                String sAppId) throws IllegalArgumentException;
	/**
	 	Initializes the client for requests of the given type.

	 	@param server		:
	 							Canonical name of the server where the request will be executed.
	 	@param username 	:
	 							Login name for the request
	 	@param passwd 		:
	 							Password for the request
	 	@param type			:
		 						The type of request: CLASS or PAGE
		 @param bSync	:
		 						dispatch request blocked until processing is complete when set true.
	 	@param sAppId	:
		 						Future use... it's ignored.
	 	@param sProto  	:
		 						Future use... it's ignored.
		
	 	@exception IllegalArgumentException :
	 							Recognized exception...deserves a detail message.
	*/
	abstract void initClient(String server, String username, String passwd, int type, boolean bSync, 
                                                String sAppId, String sProto) throws IllegalArgumentException;
	/**
	 	Dispatches a class or page request under the supplied queue ID.

	 	@param sClazz 		:
								 Class or page name for the request.
	 	@param sKey		:
								Queue id for this request, used later to get the result.
		@param oParams		:
								Name=value pairs of request parameters...the parameters
								are the same as used in a servlet programming.
		@param oFiles		:
								RequestData implementation of any upload files.
	*/
	abstract boolean dispatch(String sClazz, String sKey, FTValList oParams, 
                                  FTValList oFiles);
	/**
	 	Dispatches a class or page request under the supplied queue ID.

	 	@param sClazz 		:
								 Class or page name for the request.
	 	@param sKey		:
								 Queue id for this request, used later to get the result.
		@param oParams		:
								 Name=value pairs of request parameters...the parameters
								 are the same as used in a servlet programming.
		@param oFiles		:
								 RequestData implementation of any upload files.
       @param oCookies          :
                                 RequestData implementation of any cookies.
	*/
	abstract boolean dispatch(String sClazz, String sKey, FTValList oParams, 
                                  FTValList oFiles, Cookie[]oCookies);
	/**
	 	Dispatches a class or page request under the supplied queue ID
	 	and waits for it.

	 	@param sClazz 		:
								 Class or page name for the request.
	 	@param sKey		:
								 Queue id for this request, used later to get the result.
		@param oParams		:
								 Name=value pairs of request parameters...the parameters
								 are the same as used in a servlet programming.
		@param oFiles		:
								 RequestData implementation of any upload files.
		@param iTimeout		:
	   							 Time to wait before abandoning the client side
	*/
	abstract boolean dispatchAndWait(String sClazz, String sKey, FTValList oParams, 
                                         FTValList oFiles, int iTimeout);

	/**
	 * Looks up the request queued under sKey. In LocalClient this always sends Status, adds
	 * Retrieve when oData is not null and Flush when bRemove is true, and appends the stored
	 * result bytes to oData. It returns false when the manager cannot be built or its reply does
	 * not parse as a status code. Example: getStatus("r1", buf, true) sends Status, Retrieve,
	 * Flush in that order.
	 */
	abstract boolean getStatus(String sKey, StringBuffer oData, boolean bRemove);
	
	/**
	Retrieves a List of IRequestData objects parsed from an output buffer
	Caller should know how to check the buffer results _before_ calling this
	to avoid parsing errors
	@return
		List of IRequestData objects, null if the list could not be retrieved
	*/
	abstract List getList();

	/**
	 * First item parsed from the last status reply, or null when none was parsed; LocalClient
	 * clears it at the start of every status or list query.
	 */
	abstract IRequestData getRequestData();

	/**
	 * Status code of the most recent call; LocalClient replaces it with a new object on each
	 * dispatch and status query, so a reference kept from an earlier call is not updated by later
	 * ones.
	 */
	abstract ftStatusCode getStatusCode();

	/**
	 * Error number of the most recent call; LocalClient resets it to 0 on each dispatch and status
	 * query, and sets -10100 when dispatch runs before initClient built its engine.
	 */
	abstract int getError();

	/**
	 * Text result of the most recent call; LocalClient joins the status buffer, a
	 * processing-results marker and the retrieved bytes once, then returns that cached text until
	 * the next call clears it.
	 */
	abstract String getResponse();

	/**
	 * Values for initClient's type argument; LocalClient sends a CLASS name as the "class"
	 * parameter and a PAGE name as "pagename", and rejects any other value with
	 * IllegalArgumentException.
	 */
	public static final int CLASS = 0;
	public static final int PAGE = 1;

}
