/*
 * Reports a tag error to the page: the code becomes the request's error number, and the message
 * is logged at debug level (the tags log it as an error themselves).
 */
package com.zalralix.framework.util;

import COM.FutureTense.Interfaces.ICS;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ErrorCode
{
  private static final Log _log = LogFactory.getLog(ErrorCode.class);

  /**
   * Method Set
   *
   *
   * @param ics
   * @param iCode
   * @param sMessage
   *
   */
  public static void Set(ICS ics, int iCode, String sMessage)
  {
    _log.debug("errno " + iCode + ": " + sMessage);
    ics.SetErrno(iCode);
  }
}
