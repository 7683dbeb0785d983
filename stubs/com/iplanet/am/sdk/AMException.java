/*
 * Stand-in for the access manager SDK's directory failure (the access manager is a sign-in service
 * that can't be had here): an entry missing, of another kind, or already there.
 */
package com.iplanet.am.sdk;

public class AMException extends Exception
{
  public AMException(String message)
  {
    super(message);
  }
}
