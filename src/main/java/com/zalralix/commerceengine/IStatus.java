/*
 * Status property list returned by the service calls in this package. OK and FAILED are the two
 * predefined codes, and each setErrorStatus overload records an error and returns an IError.
 */
package com.zalralix.commerceengine;

/**
   <p>IStatus is a standard property list for expressing status such as service
   results.</p>
   
 */
public interface IStatus extends IPropertyList {
  
  /**
   * OK is 0 and FAILED is -1, so success and failure differ in sign.
   */
  public static final int OK                = 0;
  public static final int FAILED            = -1;
  public static final String STATUS_CODE    = "statusCode";
  public static final String ERROR          = "error";
  
  /**
   * Each overload takes the status as a String or an int, optionally followed by user and system
   * messages.
   */
  public IError setErrorStatus( String status, String msg );
  public IError setErrorStatus( int status, String msg );
  public IError setErrorStatus( String status, String msg, String user );
  public IError setErrorStatus( int status, String msg, String user );
  public IError setErrorStatus( String status, String msg, String user, String system );
  public IError setErrorStatus( int status, String msg, String user, String system );
  /**
   * Unlike the other error setters, this one returns an int; it names a list key and an index
   * within that list.
   */
  public int setErrorStatusForList( String listKeyName, int listKeyIndex, String errMsg );
}
